package com.hyphenate.easecallkit.base;

/**
 * Stand-in for EaseCallKit (the Hyphenate call kit, not runnable here): told when the logged-in
 * account is invited to a call and when a call screen hangs up.
 */
public interface EaseCallKitListener {

    default void onReceivedCall(EaseCallType callType, String fromUserId) {
    }

    default void onEndCall(EaseCallType callType, String channelName) {
    }
}
