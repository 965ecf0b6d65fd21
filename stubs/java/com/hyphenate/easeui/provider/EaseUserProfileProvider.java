package com.hyphenate.easeui.provider;

import com.hyphenate.easeui.domain.EaseUser;

/**
 * Stand-in for EaseIMKit (the Hyphenate UI kit, not runnable here): the app's source of user
 * profiles for the kit's views.
 */
public interface EaseUserProfileProvider {

    EaseUser getUser(String username);

    /** A member's profile within a group; by default the same as getUser. */
    default EaseUser getGroupUser(String groupId, String username) {
        return getUser(username);
    }
}
