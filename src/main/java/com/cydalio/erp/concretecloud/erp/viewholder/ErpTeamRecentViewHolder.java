package com.cydalio.erp.concretecloud.erp.viewholder;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemQuickAdapter;

/**
 * A row of a NIM team session: the team id with the team marker.
 */
public class ErpTeamRecentViewHolder extends ErpCommonRecentViewHolder {

    public ErpTeamRecentViewHolder(BaseMultiItemQuickAdapter adapter) {
        super(adapter);
    }

    @Override
    protected boolean isTeam() {
        return true;
    }
}
