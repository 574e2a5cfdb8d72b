/*
 * Robolectric tests check that HomePage subscribes to messaging topics and that FireMsgService
 * posts or skips a custom notification for a promoted app. setUp starts a local HttpServer on a
 * free port that answers every path with the launcher PNG and counts the requests, and it
 * registers PicassoProvider so Picasso can start under Robolectric. message builds a data map
 * whose icon and feature URLs point at that server. receive builds the service, hands it a
 * RemoteMessage and idles the main looper. tearDown stops the server.
 */
package obroria.hindidictionaryoffline.hindikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** Topic subscription on Home and FireMsgService's notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Package of the promoted app; installing it suppresses the notification.
     */
    private static final String APP = "com.example.wordgame";
    /**
     * The count is atomic because the server's handler thread updates it while the test thread
     * reads it.
     */
    private final AtomicInteger imageRequests = new AtomicInteger();
    private HttpServer images;

    @Before
    public void setUp() throws Exception {
        AppConfig.adCount = 1;
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/mipmap-mdpi/ic_launcher.png"));
        // Port 0 lets the system pick a free port, which message reads back through getAddress.
        images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", exchange -> {
            imageRequests.incrementAndGet();
            // The declared length equals the PNG's size, so each response is sent with a fixed
            // length.
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        images.start();
        // Registers Picasso's content provider, which Picasso uses to get its context when the
        // notification's images are loaded.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, so each test gets a new port.
        images.stop(0);
    }

    private Map<String, String> message() {
        // These six keys are what the tests send; removing app_feature is enough to suppress the
        // notification.
        String base = "http://localhost:" + images.getAddress().getPort();
        Map<String, String> data = new HashMap<>();
        data.put("icon_url", base + "/icon.png");
        data.put("app_title", "Word Game");
        data.put("short_desc", "Play with Hindi words");
        data.put("long_desc", "A game of Hindi and English words.");
        data.put("app_feature", base + "/feature.png");
        data.put("app_url", AppConfig.playStoreUrlPrefix + APP);
        return data;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void receive(Map<String, String> data) {
        Robolectric.buildService(FireMsgService.class).create().get().onMessageReceived(new RemoteMessage(data));
        TestSupport.idle();
    }

    @Test
    public void openingHomeSubscribesToTheTopics() {
        Robolectric.buildActivity(HomePage.class).setup();
        // Subscription is checked through Firebase Messaging's log output mentioning the topic
        // "hinditoenglishfree".
        TestSupport.waitUntil(() -> ShadowLog.getLogsForTag("FirebaseMessaging").stream().anyMatch(log -> log.msg.contains("hinditoenglishfree")));
    }

    @Test
    public void aMessageForAnAppNotInstalledPostsTheCustomNotification() {
        receive(message());
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        // The notification channel id equals the app title from the message.
        assertEquals("Word Game", notification.getChannelId());
        // Applying the RemoteViews inflates the custom layout, so its text views can be read.
        View content = notification.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals("Word Game", ((TextView) content.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Play with Hindi words", ((TextView) content.findViewById(R.id.tv_short_desc)).getText().toString());
        // Tapping the notification opens the app_url from the message.
        assertEquals(AppConfig.playStoreUrlPrefix + APP, shadowOf(notification.contentIntent).getSavedIntent().getDataString());
        // Requests for both the icon and the feature image have to reach the server.
        TestSupport.waitUntil(() -> imageRequests.get() >= 2);
    }

    @Test
    public void anInstalledAppOrAMissingFieldPostsNothing() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = APP;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = APP;
        installed.applicationInfo.enabled = true;
        // Registers the promoted package with the shadow package manager, so the service treats it
        // as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        receive(message());

        Map<String, String> incomplete = message();
        // This message names a different app that is not installed but has no app_feature, so
        // nothing may be posted for either message.
        incomplete.put("app_url", AppConfig.playStoreUrlPrefix + "com.example.other");
        incomplete.remove("app_feature");
        receive(incomplete);
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }
}
