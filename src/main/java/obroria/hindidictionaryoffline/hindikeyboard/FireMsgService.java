/*
 * Turns Firebase data messages that describe another app into a custom notification that opens
 * that app's URL, but only when the named package is missing or disabled on the device.
 * onMessageReceived checks the required keys, derives the package name from the URL and asks
 * isAppEnabled. It then posts a ServiceMessageTask to the main looper, with a fresh id from the
 * shared counter. showNotification builds the notification from RemoteViews and posts it, then
 * lets Picasso fill in the icon and feature image and re-post under the same id.
 */
package obroria.hindidictionaryoffline.hindikeyboard;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class FireMsgService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);

        Log.d("Msg" , "Message received ["+ remoteMessage +"]");

        Map<String, String> data = remoteMessage.getData();
        // A message with only a notification payload has an empty data map and skips everything
        // below.
        if (data != null && !data.isEmpty()) {

            String iconUrl = data.get("icon_url");
            String title = data.get("app_title");
            String shortDesc = data.get("short_desc");
            String longDesc = data.get("long_desc");
            String featureUrl = data.get("app_feature");
            String launchUrl = data.get("app_url");
            // The id is drawn before the key check, so a dropped message still advances the
            // counter.
            int notificationId = nextNotificationId();

            // long_desc is the only optional key; the other five must all be present.
            if (iconUrl != null && title != null && shortDesc != null && featureUrl != null && launchUrl != null) {
                try {
                    // The package name follows the store address prefix of the app URL
                    String appId = launchUrl.substring(AppConfig.playStoreUrlPrefix.length());
                    boolean isEnabled = isAppEnabled(appId, this);
                    if (!isEnabled) {
                        // onMessageReceived runs off the main thread, so the task is posted to the
                        // main looper.
                        Handler handler = new Handler(this.getMainLooper());
                        handler.post(new ServiceMessageTask(this,iconUrl, title, shortDesc, longDesc, featureUrl, launchUrl, notificationId));
                    }
                } catch (Exception exception) {

                }
            }
        }

       remoteMessage.getNotification();
    }

    /**
     * A package that is not installed throws NameNotFoundException and counts as not enabled, so
     * its message gets a notification.
     */
    private final boolean isAppEnabled(String packageName, Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            return applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @SuppressLint("WrongConstant")
    public final void showNotification(String icon, String title, String description, String longDesc, String bigImage, String launchUrl, int notificationId) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(launchUrl));
        // Uses request code 0 with FLAG_UPDATE_CURRENT, so a notification for the same URL reuses
        // and updates the existing PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_app);
        remoteViews.setTextViewText(R.id.tv_title, title);
        remoteViews.setTextViewText(R.id.tv_short_desc, description);
        remoteViews.setTextViewText(R.id.tv_long_desc, longDesc);
        // The long description is set but hidden, and the same views serve as both the collapsed
        // and the expanded layout.
        remoteViews.setViewVisibility(R.id.tv_long_desc, View.GONE);

        // The message title is the channel id, so each distinct title gets its own channel.
        Notification.Builder notificationBuilder = new Notification.Builder(this, title)
                .setSound(defaultSoundUri)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setOnlyAlertOnce(true)
                .setCustomContentView(remoteViews)
                .setCustomBigContentView(remoteViews);

        Object systemService = getSystemService(NOTIFICATION_SERVICE);
        if (systemService != null) {
            NotificationManager notificationManager = (NotificationManager) systemService;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel with an existing id leaves that channel in place, so every
                // message can make this call.
                notificationManager.createNotificationChannel(new NotificationChannel(title, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT));
            }
            // The first post has no images. Each Picasso load below re-posts under the same id
            // once its image arrives, and setOnlyAlertOnce keeps those updates silent.
            notificationManager.notify(notificationId, notificationBuilder.build());

            Picasso.get().load(icon).into(remoteViews, R.id.iv_icon, notificationId, notificationBuilder.build());
            Picasso.get().load(bigImage).into(remoteViews, R.id.iv_feature, notificationId, notificationBuilder.build());
        }
    }


    /**
     * Static and atomic, so ids are unique across threads in the process; the counter starts at 0,
     * so the first id is 1.
     */
    public static final AtomicInteger notificationIdCounter = new AtomicInteger();

    public final int nextNotificationId() {
        return notificationIdCounter.incrementAndGet();
    }
}
