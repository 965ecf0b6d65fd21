package com.hyphenate.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.hyphenate.chat.EMClient;

import java.io.File;

/**
 * Stand-in for the Hyphenate IM SDK's file helper (the SDK cannot run here): turns stored paths
 * into URIs and reads a file's name and length, for file paths and content URIs alike (content
 * URIs through the context given to EMClient.init).
 */
public class EMFileHelper {

    private static final EMFileHelper INSTANCE = new EMFileHelper();

    public static EMFileHelper getInstance() {
        return INSTANCE;
    }

    /** A "scheme://" string is parsed as a URI, anything else is taken as a file path. */
    public Uri formatInUri(String uri) {
        if (uri == null || uri.isEmpty()) {
            return null;
        }
        return uri.contains("://") ? Uri.parse(uri) : Uri.fromFile(new File(uri));
    }

    public long getFileLength(Uri uri) {
        File file = asFile(uri);
        if (file != null) {
            return file.length();
        }
        String size = query(uri, OpenableColumns.SIZE);
        return size == null ? 0 : Long.parseLong(size);
    }

    public String getFilename(Uri uri) {
        File file = asFile(uri);
        if (file != null) {
            return file.getName();
        }
        String name = query(uri, OpenableColumns.DISPLAY_NAME);
        return name != null ? name : uri == null ? null : uri.getLastPathSegment();
    }

    private static File asFile(Uri uri) {
        if (uri == null || uri.getScheme() != null && !"file".equals(uri.getScheme())) {
            return null;
        }
        return uri.getPath() == null ? null : new File(uri.getPath());
    }

    private static String query(Uri uri, String column) {
        Context context = EMClient.getInstance().getContext();
        if (uri == null || context == null) {
            return null;
        }
        try (Cursor c = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            return c != null && c.moveToFirst() && !c.isNull(0) ? c.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
