package obroria.hindidictionaryoffline.hindikeyboard;

import android.os.Build;

/**
 * Carries one notification's fields and hands them to FireMsgService.showNotification when run.
 */
final class ServiceMessageTask implements Runnable {
    final String body;

    final String channel;

    final int notificationId;

    final String icon;

    final String title;

    final String url;
    final String tag;

    final FireMsgService service;

    /**
     * Parameter order matches showNotification; swapping two String arguments would still compile.
     */
    ServiceMessageTask(FireMsgService service, String title, String body, String icon, String channel, String tag, String url, int notificationId) {
        this.service = service;
        this.title = title;
        this.body = body;
        this.icon = icon;
        this.channel = channel;
        this.tag = tag;
        this.url = url;
        this.notificationId = notificationId;
    }

    @Override
    public final void run() {
        // Only shown on Android 8.0 (API 26) and newer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.service.showNotification(this.title, this.body, this.icon, this.channel, this.tag, this.url, this.notificationId);
        }
    }
}
