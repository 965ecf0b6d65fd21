package com.hyphenate.chat;

import android.net.Uri;

import com.hyphenate.util.EMFileHelper;

/**
 * Stand-in for the Hyphenate IM SDK (the SDK cannot run here): a message that carries a file. The
 * in-process service keeps the sender's local URI (no upload), so every account reads the same file.
 */
public abstract class EMFileMessageBody extends EMMessageBody {

    private final String localUri;
    private final String fileName;
    private final long fileSize;

    protected EMFileMessageBody(Uri localUri) {
        this.localUri = localUri == null ? null : localUri.toString();
        fileName = EMFileHelper.getInstance().getFilename(localUri);
        fileSize = EMFileHelper.getInstance().getFileLength(localUri);
    }

    public Uri getLocalUri() {
        return localUri == null ? null : Uri.parse(localUri);
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }
}
