/*
 * Runs the launch screen and decides whether an interstitial ad is shown before the home page.
 * onCreate calls initialize, which starts billing setup and branches on stored preference flags.
 * Ad-free users reach the home page after 3 seconds, online users with no stored consent go
 * through a consent lookup, and everyone else goes straight to the ad flow. The consent lookup may
 * show a dialog whose buttons record consent, buy ad removal or exit. After startAdFlow, the
 * shared waitingForAd flag lets the first of ad loaded, ad failed or the 20-second timeout open
 * the home page, and the later ones do nothing.
 */
package obroria.hindidictionaryoffline.hindikeyboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import prefs.util.shared.store.PreferenceStore;
import obroria.hindidictionaryoffline.hindikeyboard.billing.BillingHelper;
import obroria.hindidictionaryoffline.hindikeyboard.billing.Purchase;
import obroria.hindidictionaryoffline.hindikeyboard.billing.PurchaseResult;

public class Splash extends Activity {
    String tag = "SplashActivity :";
    AdRequest adRequest;
    private InterstitialAd interstitial;
    /**
     * True from the moment an ad request is sent until the home page is opened. The timeout, the
     * load-failure delay and onAdLoaded each check it, so only one of them navigates.
     */
    boolean waitingForAd = false;
    /**
     * Created in initialize. onActivityResult and purchaseRemoveAds both rely on it.
     */
    private BillingHelper billingHelper;

    /**
     * requestConsent passes false, so back presses and outside taps cannot dismiss the dialog; the
     * user must pick one of its four actions.
     */
    public void showConsentDialog(boolean cancelable) {
        final Dialog dialog = new Dialog(this, R.style.TransparentBackground);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.vinvid_consent);
        dialog.setCancelable(cancelable);

        TextView txt_appname = dialog.findViewById(R.id.eudialog_txt_appname);
        TextView txt_care = dialog.findViewById(R.id.eudialog_txt_care);
        TextView txt_askcontinue = dialog.findViewById(R.id.eudialog_txt_askcontinue);
        TextView txt_desc = dialog.findViewById(R.id.eudialog_txt_desc);
        TextView txt_learnmore = dialog.findViewById(R.id.eudialog_lbl_learnmore);
        RelativeLayout rel_continue = dialog.findViewById(R.id.eudialog_rel_continue);
        RelativeLayout rel_irrelevant = dialog.findViewById(R.id.eudialog_rel_irrelevant);
        RelativeLayout rel_removeads = dialog.findViewById(R.id.eudialog_rel_removeads);
        RelativeLayout rel_exit = dialog.findViewById(R.id.eudialog_rel_exit);

        txt_appname.setText(AppConfig.appName);
        txt_care.setText("We care about your privacy & data security.We keep this app free by showing ads.");
        txt_askcontinue.setText("Can we continue to use yor data to tailor ads for you?");
        txt_desc.setText(AppConfig.consentMessage);

        // Records personalized consent in both the consent SDK and the preferences. Setting
        // ADS_CONSENT_SET makes initialize skip the consent lookup on later launches.
        rel_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                String thankyou = getString(R.string.thank_you);
                AdHelper.showToast(Splash.this, thankyou);
                ConsentInformation.getInstance(Splash.this).setConsentStatus(ConsentStatus.PERSONALIZED);
                PreferenceStore.getInstance().putBoolean("REMOVE_ADS", false);
                PreferenceStore.getInstance().putBoolean("SHOW_NON_PERSONALIZE_ADS", false);
                PreferenceStore.getInstance().putBoolean("ADS_CONSENT_SET", true);

                startAdFlow();
            }
        });

        rel_irrelevant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                String thankyou = getString(R.string.thank_you);
                AdHelper.showToast(Splash.this, thankyou);
                ConsentInformation.getInstance(Splash.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                PreferenceStore.getInstance().putBoolean("REMOVE_ADS", false);
                // SHOW_NON_PERSONALIZE_ADS = true makes loadInterstitialAd attach the
                // non-personalized extras bundle to the request.
                PreferenceStore.getInstance().putBoolean("SHOW_NON_PERSONALIZE_ADS", true);
                PreferenceStore.getInstance().putBoolean("ADS_CONSENT_SET", true);

                startAdFlow();
            }
        });

        // No ad flow or timer is started here, so what happens next depends only on the purchase
        // listener's result.
        rel_removeads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

                purchaseRemoveAds(AppConfig.adFreePackage);
            }
        });

        rel_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                exitApp();
            }
        });

        txt_learnmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the privacy policy externally and leaves the dialog showing.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.privacyPolicyUrl));
                startActivity(browserIntent);
            }
        });
        dialog.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When billing was never created this returns without calling super.
        if (billingHelper == null) return;

        // The helper gets the first chance at the result, which includes the 10001 request code
        // used by purchaseRemoveAds; super handles it only if the helper declines.
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        exitApp();
    }

    /**
     * Moves the task back, finishes, then kills the whole process, so pending Handler callbacks
     * such as the ad timeout never run.
     */
    private void exitApp() {
        moveTaskToBack(true);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    private void openHomePage() {
        waitingForAd = false;
        startActivity(new Intent(this, HomePage.class));
        finish();
    }

    /**
     * Unlike openHomePage this keeps the splash alive, so an interstitial shown from it appears
     * above the home page; onAdClosed finishes the splash later.
     */
    private void openHomeWithoutFinish() {
        waitingForAd = false;
        startActivity(new Intent(this, HomePage.class));
    }

    /**
     * The timer is armed before loading. Example: if the ad loads at 5 s, onAdLoaded clears
     * waitingForAd, and the check at 20 s does nothing.
     */
    private void startAdFlow() {
        // Fallback: go on to the home page if the ad has not been shown in time
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (waitingForAd)
                    openHomePage();
            }
        }, 20000);

        loadInterstitialAd();
    }

    /**
     * Not gated by waitingForAd; it is used only on paths where no ad is loaded.
     */
    private void goHomeAfterDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                openHomePage();
            }
        }, 3000);
    }

    private void requestConsent() {
        String[] publisherIds = {AppConfig.adMobPublisherId};
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        // The lookup is asynchronous, so the splash stays on screen until one of these callbacks
        // picks the next step.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // True for users inside the EEA and also when location cannot be determined, so
                // both are treated the same way.
                if (ConsentInformation.getInstance(Splash.this).isRequestLocationInEeaOrUnknown()) {
                    Log.e(tag, "User is from EEA!");
                    PreferenceStore.getInstance().putBoolean("EEA_USER", true);
                    if (consentStatus == ConsentStatus.PERSONALIZED) {
                        Log.e("Consent Status :", "User approve PERSONALIZED Ads!");
                        ConsentInformation.getInstance(Splash.this).setConsentStatus(ConsentStatus.PERSONALIZED);
                        PreferenceStore.getInstance().putBoolean("REMOVE_ADS", false);
                        PreferenceStore.getInstance().putBoolean("SHOW_NON_PERSONALIZE_ADS", false);
                    } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                        Log.e(tag, "User approve NON_PERSONALIZED Ads!");
                        ConsentInformation.getInstance(Splash.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                        PreferenceStore.getInstance().putBoolean("REMOVE_ADS", false);
                        PreferenceStore.getInstance().putBoolean("SHOW_NON_PERSONALIZE_ADS", true);
                    } else {
                        // For UNKNOWN the dialog's buttons continue the flow. The return skips
                        // both ADS_CONSENT_SET and startAdFlow, so the ad flow cannot start twice.
                        if (consentStatus == ConsentStatus.UNKNOWN) {
                            Log.e(tag, "User has neither granted nor declined sample_consent!");
                            showConsentDialog(false);
                        }
                        return;
                    }
                    PreferenceStore.getInstance().putBoolean("ADS_CONSENT_SET", true);
                } else {
                    // No consent flags are written here, so ADS_CONSENT_SET stays false and the
                    // lookup runs again on the next online launch.
                    Log.e(tag, "User is not from EEA!");
                    PreferenceStore.getInstance().putBoolean("EEA_USER", false);
                }
                startAdFlow();
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                Log.e("Consent Status :", "Status Failed :" + errorDescription);
                // Without fresh consent data this falls back on the stored ad-free flag alone.
                if (!PreferenceStore.getInstance().getBoolean("REMOVE_ADS")) {
                    startAdFlow();
                } else {
                    goHomeAfterDelay();
                }
            }
        });
    }

    private void purchaseRemoveAds(String productId) {
        // Success and the already-owned response both store REMOVE_ADS, so later launches take
        // initialize's ad-free branch. A failure exits the app, and exceptions from the listener
        // are only logged.
        billingHelper.launchPurchaseFlow(Splash.this, productId, 10001,
                new BillingHelper.PurchaseFinishedListener() {
                    @Override
                    public void onPurchaseFinished(PurchaseResult result, Purchase info) {
                        try {
                            if (result.isSuccess()) {
                                AdHelper.showToast(Splash.this, "Ads removed successfully!");
                                PreferenceStore.getInstance().putBoolean("REMOVE_ADS", true);
                                goHomeAfterDelay();
                            } else if (result.getResponse() == 7) {
                                // 7: the item is already owned
                                AdHelper.showToast(Splash.this, "Item already purchased.");
                                PreferenceStore.getInstance().putBoolean("REMOVE_ADS", true);
                                goHomeAfterDelay();
                            } else if (result.isFailure()) {
                                Log.e(tag, "In-App purchase failed!");
                                exitApp();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, "");
    }

    private void loadInterstitialAd() {
        Bundle extras = new Bundle();
        // These extras are attached only when SHOW_NON_PERSONALIZE_ADS is set; otherwise a default
        // request is built.
        extras.putString("npa", "1");
        extras.putInt("rdp", 1);

        if (PreferenceStore.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS")) {
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            adRequest = new AdRequest.Builder()
                    .build();
        }

        interstitial = new InterstitialAd(Splash.this);
        interstitial.setAdUnitId(AppConfig.adMobUnitId);
        interstitial.loadAd(adRequest);

        waitingForAd = true;

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The home page was already started underneath in onAdLoaded, so closing the ad
                // only needs to remove the splash.
                finish();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Waits 3 seconds before going home, and only if the timeout has not already done
                // so.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (waitingForAd)
                            openHomePage();
                    }
                }, 3000);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                // Open the home page underneath, then show the ad on top of it
                if (interstitial.isLoaded() && waitingForAd) {
                    openHomeWithoutFinish();
                    // openHomeWithoutFinish already clears the flag. Clearing it again before
                    // show() keeps the pending timeout from opening a second home page.
                    waitingForAd = false;

                    interstitial.show();
                    // Turns off the transition animation so the ad appears without a visible
                    // switch.
                    overridePendingTransition(0, 0);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    private void initialize() {
        // Set before anything else because the consent dialog's title reads AppConfig.appName.
        AppConfig.appName = getApplicationContext().getString(R.string.app_name);

        billingHelper = new BillingHelper(this, "");
        // The setup result is only logged and is not awaited, so the consent and ad flow below
        // start at once.
        billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(PurchaseResult result) {
                if (!result.isSuccess()) {
                    Log.e(tag, "In-App setup Failed: " + result);
                } else {
                    Log.e(tag, "In-app setup OK");
                }
            }
        });

        if (!PreferenceStore.getInstance().getBoolean("REMOVE_ADS")) {
            // When offline, or when consent was stored earlier, this goes straight to the ad flow
            // with the stored personalization choice.
            if (AdHelper.isOnline(this) && !PreferenceStore.getInstance().getBoolean("ADS_CONSENT_SET")) {
                requestConsent();
            } else {
                startAdFlow();
            }
        } else {
            goHomeAfterDelay();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Initialized before initialize, which may start loading an interstitial right away.
        MobileAds.initialize(this);
        setContentView(R.layout.page_splash);

        initialize();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
