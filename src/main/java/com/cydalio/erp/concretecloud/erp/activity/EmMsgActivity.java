/*
 * Shows two arrow rows that open the message-receive settings and the common settings screens.
 * Both rows use the activity as their click listener, and clicks are handled in
 * onNonFastDoubleClick by view id.
 */
package com.cydalio.erp.concretecloud.erp.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.easeim.section.me.activity.CommonSettingsActivity;
import com.cydalio.erp.concretecloud.erp.easeim.section.me.activity.MessageReceiveSetActivity;
import com.cydalio.erp.concretecloud.erp.easeim.widget.ArrowItemView;

public class EmMsgActivity extends BaseActivity {

    private ArrowItemView itemNotification;
    private ArrowItemView itemCommonSet;

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, EmMsgActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        itemNotification = findViewById(R.id.item_notification);
        itemCommonSet = findViewById(R.id.item_common_set);
        itemNotification.setOnClickListener(this);
        itemCommonSet.setOnClickListener(this);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void onNonFastDoubleClick(View v, int id) {
        // The base handling runs first. Ids other than the two rows fall through the switch and do
        // nothing here.
        super.onNonFastDoubleClick(v, id);
        switch (id) {
            case R.id.item_common_set:
                CommonSettingsActivity.actionStart(mContext);
                break;
            case R.id.item_notification:
                MessageReceiveSetActivity.actionStart(mContext);
                break;
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getContentLayout() {
        return R.layout.em_msg_activity;
    }

}
