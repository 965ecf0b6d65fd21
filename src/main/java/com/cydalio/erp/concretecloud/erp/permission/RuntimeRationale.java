/*
 * Shows a non-cancelable dialog that explains a runtime permission request, and lets the user
 * either continue or cancel it through the supplied executor.
 */
package com.cydalio.erp.concretecloud.erp.permission;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.cydalio.erp.concretecloud.R;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.List;

public final class RuntimeRationale implements Rationale<List<String>> {

    @Override
    public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
        // The permission names are turned into readable text, one per line, and placed into the
        // rationale string resource. This lists every pending permission in the dialog.
        String message = context.getString(R.string.message_permission_rationale,
                TextUtils.join("\n", Permission.transformText(context, permissions)));
        // Because the dialog cannot be cancelled, the user has to press a button. So exactly one
        // of execute or cancel reaches the executor.
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确定", (dialog, which) -> executor.execute())
                .setNegativeButton("取消", (dialog, which) -> executor.cancel())
                .show();
    }
}
