package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate IM SDK options (the SDK cannot run here): whether read acks are
 * asked for and whether thumbnails of received images are fetched by themselves.
 */
public class EMOptions {

    private boolean requireAck = true;
    private boolean autodownloadThumbnail = true;

    public boolean getRequireAck() {
        return requireAck;
    }

    public void setRequireAck(boolean requireAck) {
        this.requireAck = requireAck;
    }

    public boolean getAutodownloadThumbnail() {
        return autodownloadThumbnail;
    }

    public void setAutodownloadThumbnail(boolean autodownloadThumbnail) {
        this.autodownloadThumbnail = autodownloadThumbnail;
    }
}
