package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate IM SDK (the SDK cannot run here): the settings of a new group.
 */
public class EMGroupOptions {

    public int maxUsers = 200;
    public boolean inviteNeedConfirm;
    public EMGroupManager.EMGroupStyle style = EMGroupManager.EMGroupStyle.EMGroupStylePrivateOnlyOwnerInvite;
}
