package com.hyphenate.easeui.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.hyphenate.util.EMLog;

import java.io.File;
import java.util.Locale;

/**
 * Stand-in for EaseIMKit's platform helpers (the Hyphenate UI kit, not runnable here): opens a
 * file in another app. A File is shared through the app's FileProvider, authority
 * "<packageName>.fileProvider".
 */
public class EaseCompat {

    private static final String TAG = "EaseCompat";

    public static void openFile(Context context, File file) {
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        } catch (IllegalArgumentException e) {
            EMLog.e(TAG, "cannot share " + file + ": " + e.getMessage());
            return;
        }
        open(context, uri, file.getName());
    }

    public static void openFile(Context context, Uri uri) {
        open(context, uri, EaseFileUtils.getFileNameByUri(context, uri));
    }

    private static void open(Context context, Uri uri, String name) {
        String type = context.getContentResolver().getType(uri);
        if (type == null && name != null && name.lastIndexOf('.') >= 0) {
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, type == null ? "*/*" : type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            EMLog.e(TAG, "no app opens " + uri);
        }
    }
}
