/*
 * Turns incoming push messages into one system notification. onMessageReceived reads the
 * notification's title and body, plus three optional data keys (channel_name, link and no_sound),
 * and passes them to showNotification. showNotification builds the tap intent, picks a channel id
 * and posts the notification. Messages with no notification part, or with an empty title or body,
 * are dropped. Any exception during handling is swallowed, so a malformed message produces no
 * notification and no crash.
 */
package com.landaria.videoeditor.videotomp3.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.landaria.videoeditor.videotomp3.R;

import java.util.Map;

import unnamed.StringUtils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            final RemoteMessage.Notification notification = remoteMessage.getNotification();
            if (notification == null) {
                return;
            }

            final String title = notification.getTitle();
            final String body = notification.getBody();
            if (StringUtils.isEmpty(title) || StringUtils.isEmpty(body)) {
                return;
            }

            // These defaults apply when the data payload is missing or empty: the "News" channel,
            // no link, and sound on.
            String channelName = "News";
            String link = null;
            boolean noSound = false;
            final Map<String, String> data = remoteMessage.getData();
            if (data != null && !data.isEmpty()) {
                final String channel = data.get("channel_name");
                // An empty channel_name keeps the "News" default, so the channel is never named
                // with an empty string.
                if (!StringUtils.isEmpty(channel)) {
                    channelName = channel;
                }
                link = data.get("link");
                // parseBoolean is true only for "true" in any letter case. A missing key gives
                // null, which parses to false. For example, "yes" gives false, so the sound stays
                // on.
                noSound = Boolean.parseBoolean(data.get("no_sound"));
            }

            showNotification(title, body, channelName, link, noSound);
        } catch (Exception e) {
        }
    }

    private void showNotification(String title, String body, String channelName, String landingUrl, boolean noSound) {
        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        final Intent intent;
        if (!StringUtils.isEmpty(landingUrl) && (landingUrl.startsWith("market://") || landingUrl.startsWith("http://") || landingUrl.startsWith("https://"))) {
            // Website Link
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(landingUrl));
        } else {
            // App Link
            intent = new Intent(this, SplashActivity.class);
        }

        // NEW_TASK lets the intent start an activity from outside an existing task. SINGLE_TOP
        // reuses the target if it is already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        // From Android O the channel's sound wins, so silent messages go to a silent channel.
        final String channelId = getString(R.string.default_notification_channel_id) + (noSound ? "_silent" : "");
        // setAutoCancel removes the notification when it is tapped, even though setOngoing keeps
        // it from being swiped away.
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setOngoing(true) // true = ko cho swipe
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body));

        // Below Android O the builder's sound is what plays, so a silent message just sets none.
        if (!noSound) {
            notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        // The channel id does not depend on channelName. A later message with a different
        // channel_name therefore renames the same channel instead of creating a new one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel channel = new NotificationChannel(channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            if (noSound) channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 2 makes each new message replace the previous notification instead of
        // stacking.
        notificationManager.notify(2, notificationBuilder.build());
    }
}
