package com.hyphenate.easeui.utils;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.domain.EaseUser;

/**
 * Stand-in for EaseIMKit's common helpers (the Hyphenate UI kit, not runnable here): a one-line
 * digest of a message and a user's index letter.
 */
public class EaseCommonUtils {

    /**
     * Context unused here; the kit's own version reads these labels from string resources.
     */
    public static String getMessageDigest(EMMessage message, Context context) {
        if (message.getBody() instanceof EMTextMessageBody) {
            return ((EMTextMessageBody) message.getBody()).getMessage();
        } else if (message.getType() == EMMessage.Type.IMAGE) {
            return "[图片]";
        } else if (message.getBody() instanceof EMFileMessageBody) {
            return "[文件]" + ((EMFileMessageBody) message.getBody()).getFileName();
        } else if (message.getType() == EMMessage.Type.CUSTOM) {
            return "[自定义消息]";
        }
        return "";
    }

    /** A-Z from the pinyin of the nickname (or the user name), "#" for anything else. */
    public static void setUserInitialLetter(EaseUser user) {
        String name = !TextUtils.isEmpty(user.getNickname()) ? user.getNickname() : user.getUsername();
        String letter = "#";
        if (!TextUtils.isEmpty(name)) {
            char c = Character.toUpperCase(HanziToPinyin.getPinyin(name.substring(0, 1)).charAt(0));
            if (c >= 'A' && c <= 'Z') {
                letter = String.valueOf(c);
            }
        }
        user.setInitialLetter(letter);
    }
}
