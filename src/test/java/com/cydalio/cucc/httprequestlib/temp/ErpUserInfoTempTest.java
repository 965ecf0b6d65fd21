/*
 * Checks that JWTDecode reads the claims from the middle segment of a dot-separated token into the
 * singleton's TokenPayload. It also checks that no claims are left for a token that lacks that
 * segment, or for null.
 */
package com.cydalio.cucc.httprequestlib.temp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import com.cydalio.cucc.httprequestlib.temp.entity.TokenPayload;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * How the claims of a login token are read.
 */
@RunWith(RobolectricTestRunner.class)
public class ErpUserInfoTempTest {

    /**
     * Encodes the way JWT segments are encoded: URL-safe alphabet, no padding and no line breaks.
     */
    private static String part(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    @Test
    public void thePayloadOfATokenBecomesTheUsersClaims() {
        // The name makes the URL-safe alphabet matter: this payload's Base64 holds a '-' and a '_'.
        String payload = "{\"sub\":\"13800000001\",\"Name\":\"张三?>\",\"User_Type\":\"2\",\"TenantName\":\"一号站\",\"AuthorizationVersion\":\"2\"}";
        // Header, payload and signature segments are joined by dots, and only the claims are
        // asserted.
        String token = part("{\"alg\":\"HS256\"}") + "." + part(payload) + ".c2ln";
        ErpUserInfoTemp temp = ErpUserInfoTemp.getInstance();
        temp.JWTDecode(token);
        TokenPayload claims = temp.getTokenPayload();
        assertEquals("13800000001", claims.getSub());
        assertEquals("张三?>", claims.getName());
        assertEquals("2", claims.getUser_Type());
        assertEquals("一号站", claims.getTenantName());
        assertEquals("2", claims.getAuthorizationVersion());
    }

    @Test
    public void aTokenWithoutPayloadLeavesNoClaims() {
        ErpUserInfoTemp temp = ErpUserInfoTemp.getInstance();
        // With a single segment there is no payload, so the claims are null after the call. A null
        // token likewise leaves none and raises nothing.
        temp.JWTDecode(part("{\"alg\":\"HS256\"}"));
        assertNull(temp.getTokenPayload());
        temp.JWTDecode(null);
        assertNull(temp.getTokenPayload());
    }
}
