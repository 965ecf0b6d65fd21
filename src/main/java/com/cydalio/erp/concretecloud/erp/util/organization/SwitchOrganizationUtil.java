/*
 * Keeps the app's list of organizations (tenants) and the one the user is in, and asks the server
 * to move the session to another. init must run first with an activity, and it records the current
 * tenant from the token payload. refreshTempOrganization or addAllTenant then fills the list,
 * since switchOrganization refuses to run on an empty one. switchOrganization checks its input and
 * passes valid requests to switchTenant. On success, switchTenant writes the new tenant into the
 * token payload and replaces the auth headers before calling the listener.
 */
package com.cydalio.erp.concretecloud.erp.util.organization;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONArray;
import com.hjq.http.EasyConfig;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.cucc.httprequestlib.temp.entity.Organization;
import com.cydalio.cucc.httprequestlib.temp.entity.TokenPayload;
import com.cydalio.erp.concretecloud.erp.entity.LoginApi;
import com.cydalio.erp.concretecloud.erp.entity.SwitchTenantApi;
import com.cydalio.erp.concretecloud.erp.util.LoginUtil;
import com.netease.nim.uikit.common.ui.dialog.EasyProgressDialog;
import com.netease.nim.uikit.common.util.log.LogUtil;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

public class SwitchOrganizationUtil {
    private static final String TAG = "SwitchOrganizationUtil";
    /**
     * Created eagerly when the class loads, so all callers share its list, current organization
     * and context.
     */
    private static final SwitchOrganizationUtil ourInstance = new SwitchOrganizationUtil();
    /**
     * Null until init runs; once refreshTempOrganization fills it, it holds the current
     * organization first and then the others.
     */
    private ArrayList<Organization> mOrganizations;
    /**
     * 记录当前组织
     */
    private Organization mCurrentOrganization;

    private EasyProgressDialog mProgressDialog;
    private CompositeDisposable mDisposables;
    /**
     * Used both to build the progress dialog and as the host passed to EasyHttp, where it is cast,
     * so it must be an AppCompatActivity.
     */
    private Context mContext;

    public static SwitchOrganizationUtil getInstance() {
        return ourInstance;
    }

    private SwitchOrganizationUtil() {

    }

    /**
     * Every call replaces the list with an empty one, so a fill method must follow before
     * switching. Without a token payload, the current organization keeps any earlier value.
     */
    public void init(Context activity) {
        mContext = activity;
        mOrganizations = new ArrayList<>();
        mDisposables = new CompositeDisposable();

        //获取当前组织
        TokenPayload tokenPayload = ErpUserInfoTemp.getInstance().getTokenPayload();
        if (tokenPayload != null) {
            mCurrentOrganization = new Organization();
            mCurrentOrganization.setTenantId(tokenPayload.getTenantId());
            mCurrentOrganization.setTenantName(tokenPayload.getTenantName());
            mCurrentOrganization.setTenantCode(tokenPayload.getTenantCode());
            mCurrentOrganization.setTenantLogo(tokenPayload.getTenantLogo());
        }
    }

    /**
     * Checks run in a fixed order, and the first one that fails ends the call with a single
     * onFailed message: null target, missing init, empty list, target already current (same tenant
     * id), then empty tenant id. The listener must not be null. The target is not looked up in the
     * list; only its own fields are used.
     */
    public void switchOrganization(Organization targetOrganization, OnSwitchOrganizationListener listener) {
        if (targetOrganization == null) {
            listener.onFailed("选择的组织数据为空");
            return;
        }
        if (mContext == null || mOrganizations == null) {
            listener.onFailed("数据未初始化");
            LogUtil.e(TAG, "switchOrganization: you must init first");
            return;
        }
        if (mOrganizations.isEmpty()) {//从内存中获取组织信息列表
            listener.onFailed("无法获取到您的组织列表,请稍后再试");
            return;
        }
        String tenantId = targetOrganization.getTenantId();
        // TextUtils.equals treats two null ids as equal, so a null target id matches a current
        // organization whose id is also null.
        if (mCurrentOrganization != null && TextUtils.equals(mCurrentOrganization.getTenantId(), tenantId)) {
            listener.onFailed("您已在该组织！");
            return;
        }
        if (!TextUtils.isEmpty(tenantId)) {
            switchTenant(targetOrganization, listener);
        } else {
            listener.onFailed("无法切换组织，因为组织ID为空");
        }
    }

    /**
     * 刷新临时组织信息
     */
    public void refreshTempOrganization() {
        // Uses mOrganizations directly without a null check, so init must have run.
        mOrganizations.clear();
        //获取当前组织
        TokenPayload tokenPayload = ErpUserInfoTemp.getInstance().getTokenPayload();
        if (tokenPayload != null) {
            mCurrentOrganization = new Organization();
            mCurrentOrganization.setTenantId(tokenPayload.getTenantId());
            mCurrentOrganization.setTenantName(tokenPayload.getTenantName());
            mCurrentOrganization.setTenantCode(tokenPayload.getTenantCode());
            mCurrentOrganization.setTenantLogo(tokenPayload.getTenantLogo());
            //添加Erp自身组织
            mOrganizations.add(mCurrentOrganization);
            //添加其他组织
            String otherTenant = tokenPayload.getOtherTenant();
            if (!TextUtils.isEmpty(otherTenant)) {
                // otherTenant is a JSON array string; for example, two objects in it give a list
                // of three, with the current tenant first.
                List<Organization> organizations = JSONArray.parseArray(otherTenant, Organization.class);
                if (organizations != null) {
                    mOrganizations.addAll(organizations);
                }
            }
        }
    }

    /**
     * Replaces the contents in place, keeping the list object that getAllOrganizations hands out;
     * it needs init first and a non-null argument.
     */
    public void addAllTenant(List<Organization> organization) {
        mOrganizations.clear();
        mOrganizations.addAll(organization);
    }

    /**
     * 请求切换组织
     *
     * @param targetOrganization 被选中的目标组织
     */
    private void switchTenant(Organization targetOrganization, OnSwitchOrganizationListener listener) {
        LogUtil.i(TAG, "switchTenant: tenantId--> " + targetOrganization.getTenantId());
        // A new dialog is made for each request and kept in the field so both callbacks can
        // dismiss it.
        mProgressDialog = new EasyProgressDialog(mContext);
        mProgressDialog.setMessage("正在为您切换组织...");
        mProgressDialog.show();
        // The session's current token header value is handed to the switch request.
        String token = EasyConfig.getInstance().getHeaders().get("token");
        EasyHttp.post((AppCompatActivity) mContext).api(new SwitchTenantApi()
                .setToken(token)
                .setTenantId(targetOrganization.getTenantId()))
                .request(new OnHttpListener<LoginApi.Bean>() {
                    @Override
                    public void onHttpSuccess(LoginApi.Bean data) {
                        mProgressDialog.dismiss();
                        // A non-empty error field means the server refused even though the HTTP
                        // call succeeded, and nothing is saved then.
                        if (!TextUtils.isEmpty(data.getError())) {
                            listener.onFailed(data.getError());
                        } else {
                            //切换成功之后保存信息
                            TokenPayload tokenPayload = ErpUserInfoTemp.getInstance().getTokenPayload();
                            tokenPayload.setTenantId(targetOrganization.getTenantId());
                            tokenPayload.setTenantLogo(targetOrganization.getTenantLogo());
                            tokenPayload.setTenantName(targetOrganization.getTenantName());
                            tokenPayload.setTenantCode(targetOrganization.getTenantCode());
                            LoginUtil.getInstance().updateErpUserInfoTemp(data, tokenPayload);
                            //每次请求都要携带
                            EasyConfig.getInstance().addHeader("Authorization", data.getToken_type() + " " + data.getAccess_token());
                            EasyConfig.getInstance().addHeader("token", data.getAccess_token());
                            listener.onSuccess();
                        }
                    }

                    @Override
                    public void onHttpFail(Exception e) {
                        mProgressDialog.dismiss();
                        // The exception's message can be null, and the listener then receives
                        // null.
                        listener.onFailed(e.getMessage());
                    }
                });
    }


    /**
     * A class with empty bodies rather than an interface, so callers override only the callbacks
     * they need.
     */
    public static class OnSwitchOrganizationListener {

        public void onSuccess() {
        }

        public void onFailed(String errorMsg) {
        }
    }

    /**
     * Returns the live list rather than a copy, so callers that change it change the shared state.
     */
    public ArrayList<Organization> getAllOrganizations() {
        if (mOrganizations == null) mOrganizations = new ArrayList<>();
        return mOrganizations;
    }

    /**
     * When none is set, a blank Organization is stored, so later calls see the same object.
     */
    public Organization getCurrentOrganization() {
        if (mCurrentOrganization == null) mCurrentOrganization = new Organization();
        return mCurrentOrganization;
    }

    /**
     * Disposes only a set that is non-empty and not yet disposed; a disposed set cannot hold new
     * work until init makes a new one.
     */
    public void onDestroy() {
        if (mDisposables != null && mDisposables.size() > 0 && !mDisposables.isDisposed()) {
            mDisposables.dispose();
            mDisposables.clear();
        }
    }
}
