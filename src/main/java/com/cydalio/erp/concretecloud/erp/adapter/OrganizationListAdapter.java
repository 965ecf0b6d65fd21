/*
 * Binds one organization per row and marks the one matching the tenant in the current token. Each
 * bind reads the token payload from ErpUserInfoTemp, so rows reflect whatever token is held when
 * they are bound.
 */
package com.cydalio.erp.concretecloud.erp.adapter;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.cucc.httprequestlib.temp.entity.Organization;
import com.cydalio.cucc.httprequestlib.temp.entity.TokenPayload;
import com.cydalio.erp.concretecloud.R;

import java.util.List;

public class OrganizationListAdapter extends BaseQuickAdapter<Organization, BaseViewHolder> {
    public OrganizationListAdapter(int layoutResId, @Nullable List<Organization> data) {
        super(layoutResId, data);
    }

    public OrganizationListAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, Organization organization) {
        TokenPayload tokenPayload = ErpUserInfoTemp.getInstance().getTokenPayload();
        // With no token payload or no organization, nothing in the row is set.
        if (tokenPayload == null || organization == null) {
            return;
        }
        // The check mark shows only when the token's tenant id equals the row's; TextUtils.equals
        // also treats two null ids as equal. The person name comes from the token, so every row
        // shows the same name.
        baseViewHolder.setVisible(R.id.iv_current_organization, TextUtils.equals(tokenPayload.getTenantId(),
                organization.getTenantId())).setText(R.id.tv_company, organization.getTenantName())
                .setText(R.id.tv_person_name, tokenPayload.getName());
    }

}
