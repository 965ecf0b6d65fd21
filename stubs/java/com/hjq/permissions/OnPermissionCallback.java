package com.hjq.permissions;

import java.util.List;

/**
 * Stand-in for XXPermissions (not served by any registry): the answer to a permission request.
 * onGranted gets the granted permissions (all = nothing was denied); onDenied the denied ones
 * (never = at least one of them may not be asked for again).
 */
public interface OnPermissionCallback {

    void onGranted(List<String> permissions, boolean all);

    default void onDenied(List<String> permissions, boolean never) {
    }
}
