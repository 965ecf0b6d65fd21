package com.cydalio.erp.concretecloud.erp.viewholder;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemQuickAdapter;

/**
 * A row of a NIM super-team session: drawn as a team row.
 */
public class ErpSuperErpTeamRecentViewHolder extends ErpTeamRecentViewHolder {

    public ErpSuperErpTeamRecentViewHolder(BaseMultiItemQuickAdapter adapter) {
        super(adapter);
    }
}
