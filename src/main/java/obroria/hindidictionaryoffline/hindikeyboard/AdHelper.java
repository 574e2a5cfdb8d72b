/*
 * Static helpers any screen can call with a Context: toasts, a connectivity check, a consent
 * dialog, and intents that open the developer page or share the store link. The class keeps no
 * state of its own. The consent answer goes both to the ad consent library and to PreferenceStore,
 * so PreferenceStore.init must have run before a button is tapped, because getInstance returns
 * null until then.
 */
package obroria.hindidictionaryoffline.hindikeyboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import prefs.util.shared.store.PreferenceStore;

/**
 * Helpers the screens share: toasts, the network check that gates ads, the ad consent question,
 * and the more-apps and share-app links.
 */
public class AdHelper {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showErrorToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /** Whether a network is connected; ads are only requested when it is. */
    public static boolean isOnline(Context context) {
        // getActiveNetworkInfo gives null when there is no network, so the null check makes
        // offline read false instead of throwing.
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Asks for personalised or non-personalised ads and stores the answer as the start screen's
     * consent dialog does.
     */
    public static void showConsentForm(final Context context, Activity activity) {
        // Not cancelable, so back or an outside tap cannot close the dialog; it closes only
        // through a button that stores an answer.
        new AlertDialog.Builder(context)
                .setTitle(AppConfig.appName)
                .setMessage("Can we continue to use your data to tailor ads for you?\n\n" + AppConfig.consentMessage)
                .setCancelable(false)
                .setPositiveButton("Yes, continue to see relevant ads", (dialog, which) -> storeConsent(context, ConsentStatus.PERSONALIZED))
                .setNegativeButton("No, see ads that are less relevant", (dialog, which) -> storeConsent(context, ConsentStatus.NON_PERSONALIZED))
                .show();
    }

    /**
     * Sets the library status, then three flags: ads stay on, SHOW_NON_PERSONALIZE_ADS is true
     * only for the No answer, and ADS_CONSENT_SET records that the question was answered.
     */
    private static void storeConsent(Context context, ConsentStatus status) {
        ConsentInformation.getInstance(context).setConsentStatus(status);
        PreferenceStore.getInstance().putBoolean("REMOVE_ADS", false);
        PreferenceStore.getInstance().putBoolean("SHOW_NON_PERSONALIZE_ADS", status == ConsentStatus.NON_PERSONALIZED);
        PreferenceStore.getInstance().putBoolean("ADS_CONSENT_SET", true);
    }

    public static void openMoreApps(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.developerUrl)));
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is the store URL prefix followed by this app's package name.
        intent.putExtra(Intent.EXTRA_TEXT, AppConfig.playStoreUrlPrefix + context.getPackageName());
        context.startActivity(Intent.createChooser(intent, "Share app"));
    }
}
