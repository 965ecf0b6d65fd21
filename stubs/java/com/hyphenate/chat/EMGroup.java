package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Hyphenate IM SDK group (the SDK cannot run here): a group in the in-process
 * store; the owner is a member.
 */
public class EMGroup {

    private final String groupId;
    private final String groupName;
    private final String description;
    private final String owner;
    final EMGroupOptions options;
    final List<String> members = new ArrayList<>();

    EMGroup(String groupId, String groupName, String description, String owner, EMGroupOptions options) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.description = description;
        this.owner = owner;
        this.options = options;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getDescription() {
        return description;
    }

    public String getOwner() {
        return owner;
    }

    public List<String> getMembers() {
        synchronized (EMStore.class) {
            return new ArrayList<>(members);
        }
    }

    public int getMemberCount() {
        return getMembers().size();
    }
}
