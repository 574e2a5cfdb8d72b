/*
 * Settings screen that shows ads, sells an ad-removal purchase, and opens the consent, privacy,
 * license and about screens. onCreate runs setupViews, which binds the layout, rows and billing,
 * and then setupAds. setupAds either hides the ad area or loads a Facebook banner plus one
 * interstitial, based on the stored flags REMOVE_ADS, EEA_USER and ADS_CONSENT_SET. The
 * interstitial is either an AdMob one kept for the back press, or a Facebook one shown by two
 * delayed runnables on the shared handler. Leaving through back or the up button cancels those
 * runnables, and onDestroy releases the ads and the progress dialog.
 */
package obroria.hindidictionaryoffline.hindikeyboard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.mediation.admob.AdMobAdapter;

import de.psdev.licensesdialog.LicensesDialog;
import obroria.hindidictionaryoffline.hindikeyboard.billing.BillingHelper;
import obroria.hindidictionaryoffline.hindikeyboard.billing.Purchase;
import obroria.hindidictionaryoffline.hindikeyboard.billing.PurchaseResult;
import prefs.util.shared.store.PreferenceStore;

public class AppSettings extends AppCompatActivity {


    /**
     * adLayout is looked up only when the ad area is hidden, in setupAds or after a purchase; the
     * other rows are bound in setupViews.
     */
    RelativeLayout adLayout, adFreeLayout, adMobConsentLayout, privacyLayout, licenseLayout, aboutLayout;
    TextView adFreeLabel, adMobConsentLabel, privacyLabel, licenseLabel;
    View divider1, divider3;

    com.google.android.gms.ads.AdRequest adMobRequest;
    /**
     * Created by loadInterstitialAd only on the AdMob path; it stays null on the delayed Facebook
     * path, so a back press then exits directly.
     */
    com.google.android.gms.ads.InterstitialAd adMobInterstitial;

    private AdView bannerAdView;
    /**
     * Built at the three-second step of the Facebook path; onDestroy destroys it if set.
     */
    InterstitialAd interstitialAd;

    /**
     * Set to this screen in setupViews and passed as the second argument to
     * AdHelper.showConsentForm.
     */
    public static Activity currentActivity;

    private BillingHelper billingHelper;

    /**
     * Created with the activity on the main thread, so the delayed runnables run on the UI thread,
     * where the dialog and the ad are shown.
     */
    Handler handler = new Handler();
    /**
     * Set by showProgressRunnable and dismissed by the Facebook ad listener and in onDestroy.
     */
    ProgressDialog progressDialog;
    boolean isEeaUser = false;

    private void exitActivity() {
        finish();
    }

    /**
     * Scheduled 3000 ms after setupAds, one second after showProgressRunnable, so progressDialog
     * is already set when onError or onAdLoaded dismisses it.
     */
    Runnable showInterstitialRunnable = new Runnable() {
        @Override
        public void run() {

            interstitialAd = new InterstitialAd(AppSettings.this, AppConfig.facebookInterstitialId);

            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    progressDialog.dismiss();
                }

                // The ad is shown as soon as it loads; the dialog is dismissed first so it does
                // not stay over the ad.
                @Override
                public void onAdLoaded(Ad ad) {
                    progressDialog.dismiss();
                    interstitialAd.show();
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });

            interstitialAd.loadAd();

        }
    };

    Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            progressDialog = ProgressDialog.show(AppSettings.this, "", "Ads Loading. Please wait...", true);
        }
    };

    /**
     * Needs setupViews to have run first, because the no-ads branch hides adFreeLayout and
     * divider1, which are bound there.
     */
    private void setupAds() {
        // Having no connection also takes the else branch, which hides the ad area and the ad-free
        // purchase row for this visit.
        if (!PreferenceStore.getInstance().getBoolean("REMOVE_ADS") && AdHelper.isOnline(AppSettings.this)) {


            if (!PreferenceStore.getInstance().getBoolean("EEA_USER")) {

                bannerAdView = new AdView(this, AppConfig.facebookNativeId, AdSize.RECTANGLE_HEIGHT_250);
                LinearLayout adContainer = findViewById(R.id.banner_container);
                adContainer.addView(bannerAdView);
                bannerAdView.loadAd();


                // The first visits prepare an AdMob interstitial; later ones show the Facebook interstitial after a delay
                if (AppConfig.adCount < 6) {
                    // AppConfig.adCount is static and nothing here lowers it. At 5 it becomes 6
                    // and an AdMob ad loads; from then on every visit takes the delayed Facebook
                    // path.
                    AppConfig.adCount = AppConfig.adCount + 1;
                    loadInterstitialAd();
                } else {
                    // The dialog appears at 2000 ms and the ad at 3000 ms; onBackPressed and
                    // onDestroy cancel both if the user leaves first.
                    handler.postDelayed(showProgressRunnable, 2000);
                    handler.postDelayed(showInterstitialRunnable, 3000);
                }



            } else {


                // EEA users without stored consent see only the consent form on this visit, and no
                // banner or interstitial is loaded.
                if (!PreferenceStore.getInstance().getBoolean("ADS_CONSENT_SET")) {
                    AdHelper.showConsentForm(this, currentActivity);
                } else {
                    // Once consent is stored, the EEA path matches the non-EEA one above,
                    // including the adCount rule.
                    bannerAdView = new AdView(this, AppConfig.facebookNativeId, AdSize.RECTANGLE_HEIGHT_250);
                    LinearLayout adContainer = findViewById(R.id.banner_container);
                    adContainer.addView(bannerAdView);
                    bannerAdView.loadAd();

                    if (AppConfig.adCount < 6) {
                        AppConfig.adCount = AppConfig.adCount + 1;
                        loadInterstitialAd();

                    } else {

                        handler.postDelayed(showProgressRunnable, 2000);
                        handler.postDelayed(showInterstitialRunnable, 3000);
                    }


                }

            }

        } else {
            // Reached when REMOVE_ADS is set or no connection is found.
            adLayout = findViewById(R.id.ad_layout);
            adLayout.setVisibility(View.GONE);
            adFreeLayout.setVisibility(View.GONE);
            divider1.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the purchase with request code 10001; the result reaches billingHelper through
     * onActivityResult.
     */
    private void launchPurchase(String id) {
        billingHelper.launchPurchaseFlow(AppSettings.this, id, 10001, new BillingHelper.PurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(PurchaseResult result, Purchase info) {
                try {
                    // Success and the already-owned response both store REMOVE_ADS, so later
                    // visits take the no-ads branch of setupAds and the back press skips the
                    // interstitial.
                    if (result.isSuccess()) {
                        AdHelper.showToast(AppSettings.this, "Ads removed successfully.");
                        PreferenceStore.getInstance().putBoolean("REMOVE_ADS", true);
                        adLayout = findViewById(R.id.ad_layout);
                        adLayout.setVisibility(View.GONE);
                        adFreeLayout.setVisibility(View.GONE);
                        divider1.setVisibility(View.GONE);
                    } else {

                        // 7: the item is already owned
                        if (result.getResponse() == 7) {
                            AdHelper.showToast(AppSettings.this, "Item already purchased.");
                            PreferenceStore.getInstance().putBoolean("REMOVE_ADS", true);
                            adLayout = findViewById(R.id.ad_layout);
                            adLayout.setVisibility(View.GONE);
                            adFreeLayout.setVisibility(View.GONE);
                            divider1.setVisibility(View.GONE);
                        }

                    }

                } catch (Exception e) {
                    // Exceptions from the toast, the store or the view updates are only logged.
                    e.printStackTrace();
                }

            }
        }, "");
    }

    private void showLicense() {
        LicensesDialog.Builder builder = new LicensesDialog.Builder(this);
        builder.setNotices(R.raw.license);
        builder.build().show();
    }

    /**
     * Only loads the ad. showInterstitialThenExit shows it on back press, and the close listener
     * below then finishes the activity.
     */
    private void loadInterstitialAd() {
        try {

            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            extras.putInt("rdp", 1);

            // The npa and rdp extras reach AdMob through AdMobAdapter only when
            // SHOW_NON_PERSONALIZE_ADS is stored as true; otherwise a plain request is built.
            if (PreferenceStore.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS")) {
                adMobRequest = new com.google.android.gms.ads.AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                adMobRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
            }

            adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
            adMobInterstitial.setAdUnitId(AppConfig.adMobUnitId);

            adMobInterstitial.loadAd(adMobRequest);

            adMobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    exitActivity();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openPrivacyPolicy() {
        Intent intent = new Intent(this, PrivacyPolicy.class);
        startActivity(intent);
    }

    /**
     * If the ad is loaded, finishing waits for onAdClosed from the listener set in
     * loadInterstitialAd. If the ad is missing or not yet loaded, the screen closes at once.
     */
    private void showInterstitialThenExit() {
        if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
            adMobInterstitial.show();
        } else {
            exitActivity();
        }
    }


    /**
     * All setup runs in one try block, so an exception is logged and the steps after it are
     * skipped.
     */
    private void setupViews() {
        try {
            setContentView(R.layout.vinvid_settings);

            final ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Settings");
            currentActivity = AppSettings.this;

            // The setup result is only logged, and the ad-free row stays clickable either way.
            billingHelper = new BillingHelper(AppSettings.this, "");
            billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
                @Override
                public void onSetupFinished(PurchaseResult result) {
                    Log.e("InApp", !result.isSuccess() ? "Failed: " + result : "In-app set up OK");
                }
            });

            adFreeLabel = findViewById(R.id.setting_lbl_adfree);
            adMobConsentLabel = findViewById(R.id.setting_lbl_admobconsent);
            privacyLabel = findViewById(R.id.setting_lbl_privacy);
            licenseLabel = findViewById(R.id.setting_lbl_license);

            adFreeLayout = findViewById(R.id.setting_rel_adfree);
            adMobConsentLayout = findViewById(R.id.setting_rel_admobconsent);
            privacyLayout = findViewById(R.id.setting_rel_privacy);
            licenseLayout = findViewById(R.id.setting_rel_license);

            aboutLayout = findViewById(R.id.about_rel);

            divider1 = findViewById(R.id.setting_view_1);
            divider3 = findViewById(R.id.setting_view_3);


            // EEA_USER decides whether the consent row and its divider show; setupAds reads the
            // same flag again.
            isEeaUser = PreferenceStore.getInstance().getBoolean("EEA_USER");
            if (!isEeaUser) {
                adMobConsentLayout.setVisibility(View.GONE);
                divider3.setVisibility(View.GONE);
            } else {
                adMobConsentLayout.setVisibility(View.VISIBLE);
                divider3.setVisibility(View.VISIBLE);
            }


            aboutLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(AppSettings.this , AboutActivity.class);
                    startActivity(i);
                }
            });

            adFreeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchPurchase(AppConfig.adFreePackage);
                }
            });

            adMobConsentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The consent form needs a connection, so users without one get an error toast
                    // instead.
                    if (AdHelper.isOnline(AppSettings.this)) {
                        AdHelper.showConsentForm(AppSettings.this, currentActivity);
                    } else {
                        AdHelper.showErrorToast(AppSettings.this, "Please enable your internet connection!");
                    }
                }
            });

            privacyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPrivacyPolicy();
                }
            });


            licenseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showLicense();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // billingHelper stays null if setupViews failed before creating it; the result is then
        // dropped without calling super.
        if (billingHelper == null) {
            return;
        }

        // A false return means billingHelper did not take the result, so the default handling gets
        // it.
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Cancelling first keeps the delayed dialog and the Facebook ad from appearing while the
        // screen closes.
        if (handler != null) {
            handler.removeCallbacks(showProgressRunnable);
            handler.removeCallbacks(showInterstitialRunnable);
        }
        // Ad-free users leave at once; others go through the AdMob interstitial check.
        if (!PreferenceStore.getInstance().getBoolean("REMOVE_ADS")) {
            showInterstitialThenExit();
        } else {
            exitActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupViews();
        // The order matters, because setupAds uses views that setupViews binds.
        setupAds();

    }

    @Override
    protected void onDestroy() {
        // Pending ad steps would show their dialog on the closed screen.
        handler.removeCallbacks(showProgressRunnable);
        handler.removeCallbacks(showInterstitialRunnable);
        // Stays null when the Facebook path never reached its first step.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }

        if (interstitialAd != null) {
            interstitialAd.destroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up button goes through onBackPressed, so it cancels pending ads and may show the
        // interstitial before finishing.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
