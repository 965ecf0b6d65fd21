/*
 * Binds organization rows for a popup, showing only each tenant name.
 */
package com.cydalio.erp.concretecloud.erp.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.cucc.httprequestlib.temp.entity.Organization;
import com.cydalio.cucc.httprequestlib.temp.entity.TokenPayload;
import com.cydalio.erp.concretecloud.R;

import java.util.List;

public class OrganizationListInPopupAdapter extends BaseQuickAdapter<Organization, BaseViewHolder> {
    public OrganizationListInPopupAdapter(int layoutResId, @Nullable List<Organization> data) {
        super(layoutResId, data);
    }

    public OrganizationListInPopupAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, Organization organization) {
        // The token payload serves only as a gate: without a token, or with a null organization,
        // the name is not set.
        TokenPayload tokenPayload = ErpUserInfoTemp.getInstance().getTokenPayload();
        if (tokenPayload == null || organization == null) {
            return;
        }
        baseViewHolder.setText(R.id.tv_organization_name, organization.getTenantName());
    }
}
