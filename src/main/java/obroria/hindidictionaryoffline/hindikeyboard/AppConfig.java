/*
 * Holds app-wide settings as static fields: the app name, store and privacy links, ad placement
 * IDs, the server base URL and the consent text. Its onCreate sets up PreferenceStore when the
 * process starts. consentMessage is built once, when the class loads, from the value appName has
 * at that moment.
 */
package obroria.hindidictionaryoffline.hindikeyboard;

import android.app.Application;

import prefs.util.shared.store.PreferenceStore;

public class AppConfig extends Application {
    /**
     * consentMessage reads this at class load, so a later change here does not reach that text.
     */
    public static String appName = "Hindi English Translator";
    public static String playStoreUrlPrefix = "https://play.google.com/store/apps/details?id=";
    public static String developerUrl = "https://play.google.com/store/apps/developer?id=Example Studio";
    public static String facebookBannerId = "YOUR_FACEBOOK_BANNER_PLACEMENT_ID";
    public static String facebookInterstitialId = "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID";
    public static String facebookNativeId = "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID";
    public static String adMobPublisherId = "YOUR_ADMOB_PUBLISHER_ID";
    public static String adMobUnitId = "YOUR_ADMOB_AD_UNIT_ID";
    public static String adFreePackage = "ads.free.ads";
    public static int adCount = 1;
    /** The translation, speech and config server; a run points it at the replacement server on this machine. */
    public static String serverUrl = "http://localhost:8080/";
    public static String privacyPolicyUrl = "https://privacy.example/policy.htm";
    /**
     * Final and computed from appName when the class initialises; changing appName at runtime
     * leaves this string unchanged.
     */
    public static final String consentMessage = "You can change your choice anytime for " + AppConfig.appName + " in the app settings.Our partners collect data and use a unique identifier on your device to show you ads.";

    @Override
    public void onCreate() {
        super.onCreate();
        // When this class is the process's Application, this runs before any activity, so later
        // PreferenceStore.getInstance() calls, such as those in Vinvid_THistory, find the store
        // ready.
        PreferenceStore.init(this);
    }
}
