package com.netease.nim.uikit.common.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the NIM UI kit's dialog helper (not served by any registry): one shared progress
 * dialog at a time.
 */
public class DialogMaker {

    private static EasyProgressDialog dialog;

    /** Replaces any progress dialog still shown and returns the new one, shown. */
    public static EasyProgressDialog showProgressDialog(Context context, String title, String message,
            boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        dismissProgressDialog();
        dialog = new EasyProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    public static void dismissProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
