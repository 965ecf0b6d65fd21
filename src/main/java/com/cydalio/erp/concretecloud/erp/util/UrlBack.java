/*
 * Static helpers for URLs: one splits a query string into a key-value map, and one expires every
 * cookie stored for a URL across its host variants.
 */
package com.cydalio.erp.concretecloud.erp.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.webkit.CookieManager;

import com.tencent.smtt.sdk.CookieSyncManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class UrlBack{
    /**
     * 分离url中的参数，并封装成map
     * @return Map
     */
    public static Map<String, String> urlSplit(String URL){
        // Expects the query part only, for example "a=1&b&c=x=y" gives a→1, b→"" and c→x, because
        // text after a second "=" is dropped. When a key repeats, the last value wins.
        Map<String, String> mapRequest = new HashMap<String, String>();

        String[] arrSplit=null;

        //每个键值为一组
        arrSplit=URL.split("[&]");
        for(String strSplit:arrSplit){
            String[] arrSplitEqual=null;
            arrSplitEqual= strSplit.split("[=]");

            //解析出键值
            if(arrSplitEqual.length>1){
                //正确解析
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);

            }else{
                // Empty segments from "&&" or an empty input are skipped, but "=3" still maps the
                // empty key to "3".
                if(!arrSplitEqual[0].isEmpty()){
                    //只有参数没有值，值记为空
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        return mapRequest;
    }



    /**
     * Expires each cookie seen for the URL by setting its name with an empty value and a past
     * expiry on every form of the domain. The sync is done after all the setCookie calls.
     */
    public static void deleteCookiesForDomain(Context context, String url)
    {
        CookieManager cookieManager = CookieManager.getInstance();
        if (cookieManager == null) {
            return;
        }
        // Below Honeycomb a leading dot is stripped before the lookup.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) && (url.startsWith("."))) {
            url = url.substring(1);
        }
        String cookies = cookieManager.getCookie(url);
        if (cookies != null)
        {
            String[] cookiePairs = cookies.split(";");

            for (int i = 0; i < cookiePairs.length; i++)
            {
                // Only the name part is used; the old value is discarded.
                String[] nameAndValue = cookiePairs[i].split("=");
                for (String domain : getDomainSet(url)) {
                    cookieManager.setCookie(domain, nameAndValue[0].trim() + "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
                }
            }
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * For "a.b.example.com" the set holds "a.b.example.com", ".a.b.example.com" and
     * ".b.example.com"; a host with a single dot, such as "example.com", gets only its first two
     * forms.
     */
    public static HashSet<String> getDomainSet(String url)
    {
        HashSet<String> domains = new HashSet<>();
        String host = Uri.parse(url).getHost();
        domains.add(host);
        domains.add("." + host);
        if (host.indexOf(".") != host.lastIndexOf("."))
        {
            // Drops the first label but keeps the leading dot, giving the parent-domain form.
            host = host.substring(host.indexOf('.'));
            domains.add(host);
        }
        return domains;
    }
}
