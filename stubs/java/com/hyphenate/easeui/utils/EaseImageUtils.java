package com.hyphenate.easeui.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;

/**
 * Stand-in for EaseIMKit's image helpers (the Hyphenate UI kit, not runnable here): the size an
 * image message is shown at (its longer side 150dp, keeping its shape), and showing it with Glide.
 */
public class EaseImageUtils {

    public static ViewGroup.LayoutParams getImageShowSize(Context context, EMMessage message) {
        int max = (int) (150 * context.getResources().getDisplayMetrics().density);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(max, max);
        if (message.getBody() instanceof EMImageMessageBody) {
            EMImageMessageBody body = (EMImageMessageBody) message.getBody();
            if (body.getWidth() > 0 && body.getHeight() > 0) {
                float scale = (float) max / Math.max(body.getWidth(), body.getHeight());
                params.width = Math.max(1, Math.round(body.getWidth() * scale));
                params.height = Math.max(1, Math.round(body.getHeight() * scale));
            }
        }
        return params;
    }

    public static void showImage(Context context, ImageView imageView, EMMessage message) {
        if (!(message.getBody() instanceof EMImageMessageBody)) {
            return;
        }
        ViewGroup.LayoutParams size = getImageShowSize(context, message);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params != null) {
            params.width = size.width;
            params.height = size.height;
            imageView.setLayoutParams(params);
        }
        Glide.with(context).load(((EMImageMessageBody) message.getBody()).getLocalUri()).into(imageView);
    }
}
