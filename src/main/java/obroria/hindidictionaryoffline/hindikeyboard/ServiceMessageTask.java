/*
 * Carries one notification's fields and, when run, passes them to FireMsgService.showNotification,
 * so the display step can be handed to a thread or handler as a Runnable.
 */
package obroria.hindidictionaryoffline.hindikeyboard;

import android.os.Build;

final class ServiceMessageTask implements Runnable {
    final String title;

    final String longDesc;

    final int notificationId;

    final String description;

    final String icon;

    final String launchUrl;
    final String bigImage;

    final FireMsgService service;

    /**
     * Arguments after the service are in the same order that showNotification takes them.
     */
    ServiceMessageTask(FireMsgService service, String icon, String title, String description, String longDesc, String bigImage, String launchUrl, int notificationId) {
        this.service = service;
        this.icon = icon;
        this.title = title;
        this.description = description;
        this.longDesc = longDesc;
        this.bigImage = bigImage;
        this.launchUrl = launchUrl;
        this.notificationId = notificationId;
    }

    @Override
    public final void run() {
        // Only shown on Android 8.0 (API 26) and newer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On versions older than Android 8.0 the task does nothing, so the message is dropped
            // without notice.
            this.service.showNotification(this.icon, this.title, this.description, this.longDesc, this.bigImage, this.launchUrl, this.notificationId);
        }
    }
}
