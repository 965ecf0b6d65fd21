/*
 * Shows the groups DemoHelper's group manager holds, with member counts, and a tap opens the
 * group's chat. initData uses the adapter that initView creates, so initView must run first.
 */
package com.cydalio.erp.concretecloud.erp.easeim.section.group.activity;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.activity.BaseActivity;
import com.cydalio.erp.concretecloud.erp.easeim.DemoHelper;
import com.cydalio.erp.concretecloud.erp.easeim.section.chat.activity.ChatActivity;
import com.cydalio.erp.concretecloud.erp.easeim.section.contact.adapter.GroupContactAdapter;

/**
 * All the groups the user is in; a tap opens the group chat.
 */
public class GroupAllActivity extends BaseActivity {

    private GroupContactAdapter adapter;

    public static void actionStart(Context context) {
        context.startActivity(new Intent(context, GroupAllActivity.class));
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_group_all;
    }

    @Override
    protected void initView() {
        RecyclerView rvGroups = findViewById(R.id.rv_group_all);
        rvGroups.setLayoutManager(new LinearLayoutManager(this));
        // TYPE_GROUP_CHAT makes every row show its member count.
        adapter = new GroupContactAdapter(GroupContactAdapter.TYPE_GROUP_CHAT);
        rvGroups.setAdapter(adapter);
        // The click reads the group at that position from the adapter and opens its chat as type
        // 2, the group type the conversation list also uses.
        adapter.setOnItemClickListener((view, position) ->
                ChatActivity.actionStart(this, adapter.getItem(position).getGroupId(), 2));
    }

    @Override
    protected void initData() {
        // getAllGroups returns the groups the manager already holds and makes no server call, so
        // the list is only as fresh as the last sync.
        adapter.setData(DemoHelper.getInstance().getGroupManager().getAllGroups());
    }
}
