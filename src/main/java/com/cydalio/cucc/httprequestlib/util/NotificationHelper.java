/*
 * Posts and cancels status-bar notifications that open a given Activity when tapped. It remembers
 * which ids it has posted, so a repeat activation does not alert again. activateNotification
 * checks the remembered ids against what the system still shows, then builds the notification
 * through buildCallingNotification and makeNotification. makeNotification picks a channel from the
 * ring and vibrate flags. The built Notification and channelId are kept in fields between building
 * and notify, so these calls share instance state.
 */
package com.cydalio.cucc.httprequestlib.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Stack;

/**
 * Describe: 通知栏事件
 */
public class NotificationHelper {

    private static final String TAG = "NotificationHelper";

    private Context context;
    private NotificationManagerCompat notificationManagerCompat;
    private String channelId;

    private Notification notification;

    /**
     * Ids posted by this instance, as decimal strings. Only add, remove and contains are used, so
     * the Stack serves as a plain list, and an id is added only when absent, so it never holds
     * duplicates.
     */
    private Stack<String> notifiedMap;

    public NotificationHelper(Context context) {
        this.context = context;
        notificationManagerCompat = NotificationManagerCompat.from(this.context);

        notifiedMap = new Stack<>();
    }

    /**
     * Description: 激活Notification
     *
     * @param activation     是否开启或取消通知栏
     * @param notificationId 通知栏id，唯一
     * @param ticker         通知栏标题
     * @param title          通知栏内容
     * @param smallIcon      图标
     * @param cls            跳转的Activity类
     */
    public void activateNotification(boolean activation, int notificationId, String ticker, String title,
                                     int smallIcon, boolean ring, boolean vibrate, Class<? extends Activity> cls) {
        if (notificationManagerCompat != null) {
            // Ids are turned into strings, e.g. 7 becomes "7", so remove picks remove(Object) and
            // removes that element rather than the element at index 7.
            String notificationFlag = "" + notificationId;
            if (activation) {
                // A repeat activation for an id that is already posted is ignored, so title or
                // text changes are not shown until that id is cancelled. An id the user tapped or
                // swiped away (auto-cancel) is no longer posted.
                if (!isPosted(notificationId)) {
                    notifiedMap.remove(notificationFlag);
                }
                // After the stale entry is dropped, contains is true only for an id this helper
                // posted that the system still shows. Below Android 6 isPosted is always true, so
                // an id stays remembered until it is cancelled through this helper.
                if (!notifiedMap.contains(notificationFlag)) {
                    buildCallingNotification(notificationId, ticker, title, smallIcon, ring, vibrate, cls);
                    notificationManagerCompat.notify(notificationId, notification);
                    // Recorded only after notify returns, so if building or posting throws, the id
                    // is not remembered and the next activation tries again.
                    notifiedMap.add(notificationFlag);
                }
            } else {
                notificationManagerCompat.cancel(notificationId);
                notifiedMap.remove(notificationFlag);
            }
        }
    }

    /**
     * Description: 清除通知栏,在主动清除通知栏的地方调用
     *
     * @param notificationId 通知栏id
     */
    public void cancelNotification(int notificationId) {
        if (notificationManagerCompat != null) {
            notificationManagerCompat.cancel(notificationId);
            notifiedMap.remove("" + notificationId);
        }
    }

    /** Whether the id still shows; below Android 6, where this cannot be asked, it counts as shown. */
    private boolean isPosted(int notificationId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Returns only this app's notifications, so an id used by another app cannot match.
        for (StatusBarNotification posted : ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
            if (posted.getId() == notificationId) {
                return true;
            }
        }
        return false;
    }

    private void buildCallingNotification(int notificationId, String ticker, String title, int smallIcon, boolean ring, boolean vibrate, Class<? extends Activity> cls) {
        String contentInfo = title;
        Intent intent = new Intent();
        intent.setClass(context, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Using notificationId as the request code gives each id its own PendingIntent;
        // FLAG_UPDATE_CURRENT reuses and updates it when that id is built again.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Arguments map by position: the ticker parameter becomes the content title, and title
        // becomes both the content text and the ticker text.
        notification = makeNotification(pendingIntent, ticker, title, contentInfo, smallIcon, ring, vibrate);
    }

    private Notification makeNotification(PendingIntent pendingIntent,
                                          String notificationTitle, String notificationMessage, String ticker,
                                          int iconSmallId, boolean ring, boolean vibrate) {
        // Example: with package "a.b", ring off and vibrate on gives channel "a.bOnlyVibrate".
        // Both off gives "a.bSilent", and both on keeps "a.b". The three ifs below never overlap.
        channelId = context.getPackageName();
        String channelDescription = "MsgRingAndVibrate";
        if (ring && !vibrate) {
            channelId += "OnlyRing";
            channelDescription = "MsgOnlyRing";
        }
        if (!ring && vibrate) {
            channelId += "OnlyVibrate";
            channelDescription = "MsgOnlyVibrate";
        }
        if (!ring && !vibrate) {
            channelId += "Silent";
            channelDescription = "MsgSilent";
        }
        Uri uri = Uri.parse("android.resource://"+context.getPackageName() + "/raw/msg");
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId);
        mBuilder.setContentTitle(notificationTitle)
                .setContentText(notificationMessage)
                .setAutoCancel(true)
                .setPriority(ring ? Notification.PRIORITY_DEFAULT : Notification.PRIORITY_LOW)
                .setContentIntent(pendingIntent)
                .setTicker(ticker)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconSmallId))
                .setSmallIcon(iconSmallId);
        if (ring) mBuilder.setSound(uri);
        // DEFAULT_SOUND is left out, so the only sound is the raw/msg one set above when ring is
        // true.
        mBuilder.setDefaults(vibrate?(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE):(Notification.DEFAULT_LIGHTS));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManagerCompat.getNotificationChannel(channelId);
            // Each ring and vibrate combination has its own channel id, so changing the flags
            // moves to another channel instead of editing an existing one. The id also serves as
            // the channel name users see.
            NotificationChannel mChannel = new NotificationChannel(channelId, channelId, ring?NotificationManager.IMPORTANCE_DEFAULT:NotificationManager.IMPORTANCE_LOW);
            mChannel.setDescription(channelDescription);
            mChannel.enableVibration(vibrate);
            if (ring) mChannel.setSound(uri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            // 渠道属性需在创建前设置，创建后修改不会生效
            notificationManagerCompat.createNotificationChannel(mChannel);
            mBuilder.setChannelId(channelId);
        }
        return mBuilder.build();
    }

}
