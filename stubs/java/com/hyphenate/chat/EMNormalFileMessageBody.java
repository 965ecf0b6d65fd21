package com.hyphenate.chat;

import android.net.Uri;

/**
 * Stand-in for the Hyphenate IM SDK (the SDK cannot run here): the content of a file message.
 */
public class EMNormalFileMessageBody extends EMFileMessageBody {

    public EMNormalFileMessageBody(Uri localUri) {
        super(localUri);
    }
}
