package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

/**
 * Stand-in for the NIM SDK (not served by any registry): the attachment of a message.
 */
public interface MsgAttachment extends Serializable {
}
