package com.hyphenate.chat;

import android.text.TextUtils;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Hyphenate IM SDK group manager (the SDK cannot run here): groups in the
 * in-process store, as seen by the logged-in account. Invitations need no confirmation here:
 * invited users become members at once.
 */
public class EMGroupManager {

    public enum EMGroupStyle {
        EMGroupStylePrivateOnlyOwnerInvite, EMGroupStylePrivateMemberCanInvite,
        EMGroupStylePublicJoinNeedApproval, EMGroupStylePublicOpenJoin
    }

    private static String me() throws HyphenateException {
        String me = EMClient.getInstance().getCurrentUser();
        if (TextUtils.isEmpty(me)) {
            throw new HyphenateException(201, "User is not login");
        }
        return me;
    }

    /** A new group owned by the logged-in account, with it and the given members. */
    public EMGroup createGroup(String groupName, String desc, String[] allMembers, String reason, EMGroupOptions option)
            throws HyphenateException {
        // The reason argument is ignored here; the SDK sends it with the invitations.
        String me = me();
        EMGroup group = new EMGroup(UUID.randomUUID().toString(), groupName, desc, me,
                option == null ? new EMGroupOptions() : option);
        synchronized (EMStore.class) {
            group.members.add(me);
            add(group, allMembers);
            EMStore.GROUPS.put(group.getGroupId(), group);
        }
        return group;
    }

    public EMGroup getGroup(String groupId) {
        synchronized (EMStore.class) {
            return EMStore.GROUPS.get(groupId);
        }
    }

    /** The groups the logged-in account is a member of, oldest first. */
    public List<EMGroup> getAllGroups() {
        String me = EMClient.getInstance().getCurrentUser();
        List<EMGroup> groups = new ArrayList<>();
        synchronized (EMStore.class) {
            for (EMGroup g : EMStore.GROUPS.values()) {
                if (g.members.contains(me)) {
                    groups.add(g);
                }
            }
        }
        return groups;
    }

    /** One page (pageIndex from 0) of getAllGroups(). */
    public List<EMGroup> getJoinedGroupsFromServer(int pageIndex, int pageSize) throws HyphenateException {
        me();
        List<EMGroup> all = getAllGroups();
        int from = Math.min(Math.max(pageIndex, 0) * pageSize, all.size());
        return new ArrayList<>(all.subList(from, Math.min(from + pageSize, all.size())));
    }

    /** Owner only. */
    public void addUsersToGroup(String groupId, String[] newMembers) throws HyphenateException {
        EMGroup group = existing(groupId);
        if (!me().equals(group.getOwner())) {
            throw new HyphenateException(603, "Only the owner can add members");
        }
        synchronized (EMStore.class) {
            add(group, newMembers);
        }
    }

    /** The owner, or any member when the group's style lets members invite. */
    public void inviteUser(String groupId, String[] beInvitedUsernames, String reason) throws HyphenateException {
        EMGroup group = existing(groupId);
        String me = me();
        boolean allowed = me.equals(group.getOwner())
                || group.options.style == EMGroupStyle.EMGroupStylePrivateMemberCanInvite && group.getMembers().contains(me);
        if (!allowed) {
            throw new HyphenateException(603, "No permission to invite");
        }
        synchronized (EMStore.class) {
            add(group, beInvitedUsernames);
        }
    }

    private EMGroup existing(String groupId) throws HyphenateException {
        EMGroup group = getGroup(groupId);
        if (group == null) {
            throw new HyphenateException(600, "No group " + groupId);
        }
        return group;
    }

    private static void add(EMGroup group, String[] users) throws HyphenateException {
        List<String> added = new ArrayList<>(group.members);
        for (String user : users == null ? new String[0] : users) {
            if (!TextUtils.isEmpty(user) && !added.contains(user)) {
                added.add(user);
            }
        }
        if (added.size() > group.options.maxUsers) {
            throw new HyphenateException(604, "Group is full");
        }
        group.members.clear();
        group.members.addAll(added);
    }
}
