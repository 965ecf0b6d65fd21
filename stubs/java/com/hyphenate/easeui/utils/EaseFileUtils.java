package com.hyphenate.easeui.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.hyphenate.util.EMFileHelper;

import java.io.File;

/**
 * Stand-in for EaseIMKit's file helpers (the Hyphenate UI kit, not runnable here): for file paths
 * and content URIs alike.
 */
public class EaseFileUtils {

    /** Keeps read access to a content URI across restarts, where the provider grants it. */
    public static void takePersistableUriPermission(Context context, Uri uri) {
        if (uri != null && "content".equals(uri.getScheme())) {
            try {
                context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (SecurityException ignored) {
                // not a persistable grant: access lasts as long as the current one
            }
        }
    }

    public static boolean isFileExistByUri(Context context, Uri uri) {
        if (uri == null) {
            return false;
        }
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return uri.getPath() != null && new File(uri.getPath()).exists();
        }
        try (ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(uri, "r")) {
            return fd != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getFileNameByUri(Context context, Uri uri) {
        return EMFileHelper.getInstance().getFilename(uri);
    }
}
