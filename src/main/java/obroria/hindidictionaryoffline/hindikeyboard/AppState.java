package obroria.hindidictionaryoffline.hindikeyboard;

import android.app.Application;

/**
 * Static values shared across the app; nothing here sets them, so each starts null.
 */
public class AppState extends Application {
    public static String appLabel;
    public static String shareUrl;
    public static String apiKey;
    public static String apiSecret;
}
