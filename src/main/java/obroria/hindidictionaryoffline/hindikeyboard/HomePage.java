/*
 * Runs the app's home screen, where cards open the typing, translator, dictionary, history and
 * settings screens and a popup menu offers more apps, privacy policy, rating and sharing. onCreate
 * wires these up and starts several background jobs in turn: Firebase topic subscription once an
 * instance id arrives, billing setup, Audience Network initialization, then setupAds and
 * fetchAppConfig. Ads appear only while the REMOVE_ADS preference is unset and the device is
 * online. The purchase flow sets that preference, so the next setupAds hides the ad views. A
 * remote JSON config sets AppConfig.adCount and can raise a non-cancelable update dialog, which
 * onResume shows again through the hasUpdate flag.
 */
package obroria.hindidictionaryoffline.hindikeyboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.cardview.widget.CardView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import prefs.util.shared.store.PreferenceStore;
import obroria.hindidictionaryoffline.hindikeyboard.billing.BillingHelper;
import obroria.hindidictionaryoffline.hindikeyboard.billing.Purchase;
import obroria.hindidictionaryoffline.hindikeyboard.billing.PurchaseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePage extends AppCompatActivity {
    /**
     * Set in onCreate and passed to the consent form; it points at the last created HomePage until
     * another one replaces it.
     */
    public static Activity currentActivity = null;
    private BillingHelper billingHelper;
    Dialog exitDialog;
    /**
     * Set only by fetchAppConfig when the remote flag is true; onResume then reshows the update
     * dialog each time the activity comes back to the foreground.
     */
    boolean hasUpdate = false;
    RelativeLayout adFreeLayout;
    RelativeLayout adLayout;
    CardView historyCard;
    private NativeAd nativeAd;
    private NativeAdLayout nativeAdContainer;
    /**
     * Filled from the tenth entry of the remote config's data array; the update button opens
     * whatever it holds at the moment it is pressed.
     */
    String playStoreLink = "";
    /**
     * Mirrors the remote "hinditoenglish" flag and falls back to false when that key is absent or
     * not a boolean.
     */
    boolean hindiToEnglishEnabled = false;
    CardView typingCard;
    CardView dictionaryCard;
    CardView translatorCard;
    Button yesButton,noButton;

    /**
     * The order of the checks matters: an ad-free or offline user gets the ad views hidden and
     * never reaches the consent check, an EEA user with no recorded consent gets the form and no
     * ad load here, and only the remaining case loads a native ad.
     */
    private void setupAds() {
        if (PreferenceStore.getInstance().getBoolean("REMOVE_ADS") || !AdHelper.isOnline(this)) {
            adLayout = findViewById(R.id.ad_layout);
            adLayout.setVisibility(View.GONE);
            adFreeLayout.setVisibility(View.GONE);
        } else if (PreferenceStore.getInstance().getBoolean("EEA_USER") && !PreferenceStore.getInstance().getBoolean("ADS_CONSENT_SET")) {
            AdHelper.showConsentForm(this, currentActivity);
        } else {
            loadNativeAd();
        }
    }
    /**
     * Request code 10001 ties this flow to onActivityResult, which hands the result to
     * billingHelper and from there to this listener. Success and the already-owned code both store
     * REMOVE_ADS and hide the ad views at once; any other response leaves everything unchanged.
     */
    private void purchaseItem(String item) {
        this.billingHelper.launchPurchaseFlow(this, item, 10001, new BillingHelper.PurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(PurchaseResult result, Purchase info) {
                // A failure while updating views is printed and swallowed, so REMOVE_ADS may
                // already be stored even if the layout change did not happen.
                try {
                    if (result.isSuccess()) {
                        AdHelper.showToast(HomePage.this, "Ads removed successfully.");
                        PreferenceStore.getInstance().putBoolean("REMOVE_ADS", true);
                        adLayout = findViewById(R.id.ad_layout);
                        adLayout.setVisibility(View.GONE);
                        adFreeLayout.setVisibility(View.GONE);
                    } else if (result.getResponse() == 7) {
                        // 7: the item is already owned
                        AdHelper.showToast(HomePage.this, "Item already purchased.");
                        PreferenceStore.getInstance().putBoolean("REMOVE_ADS", true);
                        adLayout = findViewById(R.id.ad_layout);
                        adLayout.setVisibility(View.GONE);
                        adFreeLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "");
    }
    /**
     * Binds a loaded ad into nativeAdContainer: inflates the ad unit, fills its text views, and
     * registers it for clicks. unregisterView first drops any earlier binding of the same ad
     * object. Any exception is ignored, which can leave the container empty or partly filled.
     */
    private void displayNativeAd(NativeAd nativeAdInfo) {
        try {
            nativeAdInfo.unregisterView();
            // The view is inflated without attaching and then added by hand; each call appends
            // another view because the container is never cleared.
            LinearLayout adView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.native_ad_unit, this.nativeAdContainer, false);
            this.nativeAdContainer.addView(adView);
            LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
            AdOptionsView adOptionsView = new AdOptionsView(this, nativeAdInfo, this.nativeAdContainer);
            // Clearing first keeps at most one AdChoices view in its slot.
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);
            AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
            MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
            TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
            TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
            TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
            Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
            nativeAdTitle.setText(nativeAdInfo.getAdvertiserName());
            nativeAdBody.setText(nativeAdInfo.getAdBodyText());
            nativeAdSocialContext.setText(nativeAdInfo.getAdSocialContext());
            // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
            // call to action.
            nativeAdCallToAction.setVisibility(nativeAdInfo.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            nativeAdCallToAction.setText(nativeAdInfo.getAdCallToAction());
            sponsoredLabel.setText(nativeAdInfo.getSponsoredTranslation());
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdCallToAction);
            // Only the title and call-to-action button react to clicks; the media and icon views
            // are passed so the SDK can render into them.
            nativeAdInfo.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
        } catch (Exception ignored) {
        }
    }

    private void openPlayStore() {
        // The market: scheme with this app's own package name opens the store page; with no app
        // able to handle it, the catch shows a toast instead of crashing.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    private void loadNativeAd() {
        // Kept in a field so onAdLoaded can compare against it and onDestroy can release it.
        this.nativeAd = new NativeAd(this, AppConfig.facebookInterstitialId);
        this.nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The identity check makes sure the callback belongs to the ad currently held, not
                // to an earlier instance.
                if (HomePage.this.nativeAd != null && HomePage.this.nativeAd == ad) {
                    HomePage.this.displayNativeAd(HomePage.this.nativeAd);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        // Loading is asynchronous, and errors are ignored in onError, so a failed load just leaves
        // the container empty.
        this.nativeAd.loadAd();
    }

    /**
     * Example: a response of {"data":[ten or more
     * entries],"hindienglishadscount":3,"hinditoenglish":true} sets adCount to 3, sets hasUpdate,
     * shows the update dialog and takes playStoreLink from data[9].playstorLink. Volley runs the
     * GET on its own queue and delivers the response on the main thread.
     */
    private void fetchAppConfig() {
        String url = AppConfig.serverUrl + "moreapp.json";
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String str) {
                    Log.d("str", ">>" + str);
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        // The data array is required: without it the outer catch is reached before
                        // anything is read, so adCount and the update flag keep their earlier
                        // values.
                        JSONArray data = jsonObject.getJSONArray("data");
                        try {
                            AppConfig.adCount = jsonObject.getInt("hindienglishadscount");
                        } catch (JSONException e) {
                            // A missing or non-integer count falls back to 1.
                            AppConfig.adCount = 1;
                        }
                        try {
                            HomePage.this.hindiToEnglishEnabled = jsonObject.getBoolean("hinditoenglish");
                        } catch (JSONException e) {
                            HomePage.this.hindiToEnglishEnabled = false;
                        }
                        if (HomePage.this.hindiToEnglishEnabled) {
                            HomePage.this.hasUpdate = true;
                            HomePage.this.showUpdateDialog();
                            // Index 9 is the tenth entry; with fewer entries this throws into the
                            // outer catch after the dialog is already showing, and playStoreLink
                            // keeps its previous value.
                            JSONObject app = data.getJSONObject(9);
                            HomePage.this.playStoreLink = app.getString("playstorLink");
                        }
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                // Network failures are ignored, leaving hasUpdate, adCount and playStoreLink as
                // they were.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        Volley.newRequestQueue(this).add(request);
    }

    public void showRateDialog(Context ctx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle("Rate this app");
        builder.setMessage("If you enjoy using this app,would you mind taking a moment to rate it?It won't take more than a minute.Thank you for your support!");
        builder.setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HomePage.this.openPlayStore();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * A new dialog is built on every back press; yes closes the activity and no only dismisses the
     * dialog.
     */
    void showExitDialog() {
        exitDialog = new Dialog(this, R.style.TransparentBackground);
        exitDialog.setContentView(R.layout.exit_dialog);
        noButton = exitDialog.findViewById(R.id.btn_dl_no);
        yesButton = exitDialog.findViewById(R.id.btn_dl_yes);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish only schedules the activity's teardown, so the dismiss on the next line
                // still runs and closes the dialog window first.
                finish();
                exitDialog.dismiss();
            }
        });
        exitDialog.show();
    }

    /**
     * The dialog cannot be closed with back or an outside touch; its single button dismisses it
     * and opens playStoreLink.
     */
    public void showUpdateDialog() {
        AlertDialog.Builder builder2 = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme44));
        builder2.setTitle(getResources().getString(R.string.youAreNotUpdatedTitle));
        // The message is the two string resources with " 2" placed between them.
        builder2.setMessage(getResources().getString(R.string.youAreNotUpdatedMessage) + " 2" + getResources().getString(R.string.youAreNotUpdatedMessage1));
        builder2.setCancelable(false);
        builder2.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HomePage.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(HomePage.this.playStoreLink)));
            }
        });
        builder2.show();
    }

    public final boolean subscribeToTopics() {
        try {
            // A null or empty FCM token means the device is not registered yet, so the method
            // returns false without touching any topic.
            if (FirebaseInstanceId.getInstance() == null || FirebaseInstanceId.getInstance().getToken() == null || FirebaseInstanceId.getInstance().getToken().length() == 0) {
                return false;
            }
            // Joins the free app's topic and leaves "test_app"; any exception from either call is
            // logged and reported as false.
            FirebaseMessaging.getInstance().subscribeToTopic("hinditoenglishfree");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("test_app");
            return true;
        } catch (Exception e) {
            Log.e("FirebaseMessaging", e.toString());
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no billing helper yet, the result is dropped and not passed to super either.
        if (this.billingHelper == null) {
            return;
        }
        // handleActivityResult returns true when it consumed the result, such as the purchase
        // flow's 10001 request; otherwise the default handling runs.
        if (!this.billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; only the exit dialog's
        // yes button does.
        showExitDialog();
    }

    @Override
    protected void onDestroy() {
        // nativeAd is null when setupAds never loaded one, for example for ad-free or offline
        // users.
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the layout is set before any findViewById, currentActivity before
        // setupAds hands it to the consent form, and adFreeLayout is looked up before setupAds
        // hides it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_page);
        currentActivity = this;
        // The activity-scoped listener is removed when the activity stops, so a token arriving
        // after that does not trigger a subscription.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult firebaseInstanceIdResult) {
                Log.e("fcmToken", firebaseInstanceIdResult.getToken());
                HomePage.this.subscribeToTopics();
            }
        });
        this.billingHelper = new BillingHelper(this, "");
        // Setup runs asynchronously and only logs its outcome; nothing waits for it before the
        // ad-free button becomes clickable.
        this.billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(PurchaseResult result) {
                Log.e("InApp", !result.isSuccess() ? "Failed: " + result : "In-app set up OK");
            }
        });
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        // Initializing the Audience Network here comes before setupAds may create and load a
        // NativeAd.
        AudienceNetworkAds.initialize(this);
        this.nativeAdContainer = findViewById(R.id.native_ad_container);
        this.adFreeLayout = findViewById(R.id.setting_rel_adfree);
        translatorCard = findViewById(R.id.cv_translator);
        dictionaryCard = findViewById(R.id.cv_dicitonary);
        typingCard = findViewById(R.id.setting_btn);
        ImageView menuButton = findViewById(R.id.img_menu);
        this.typingCard.setOnClickListener(v -> {
            Intent intent = new Intent(HomePage.this, TypingActivity.class);
            startActivity(intent);
        });
        findViewById(R.id.setting_img).setOnClickListener(v -> {
            Intent intent = new Intent(HomePage.this, AppSettings.class);
            startActivity(intent);
        });
        historyCard = findViewById(R.id.histort_btn);
        historyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomePage.this.startActivity(new Intent(HomePage.this, Vinvid_THistory.class));
            }
        });
        this.translatorCard.setOnClickListener(v -> {
            Intent intent = new Intent(HomePage.this, Vinvid_Translator.class);
            startActivity(intent);
        });
        this.dictionaryCard.setOnClickListener(v -> {
            Intent intent = new Intent(HomePage.this, Vinvid_Dictonary.class);
            startActivity(intent);
        });
        adFreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the purchase of the ad-free product named in AppConfig.
                HomePage.this.purchaseItem(AppConfig.adFreePackage);
            }
        });
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(HomePage.this, v);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each known menu id consumes the click; any other id returns false so the
                        // event is not consumed.
                        switch (item.getItemId()) {
                            case R.id.more_app_item:
                                AdHelper.openMoreApps(HomePage.this);
                                return true;
                            case R.id.privacy_item:
                                HomePage.this.startActivity(new Intent(HomePage.this, PrivacyPolicy.class));
                                return true;
                            case R.id.rate_app_item:
                                HomePage.this.showRateDialog(HomePage.this);
                                return true;
                            case R.id.share_item:
                                AdHelper.shareApp(HomePage.this);
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                popup.inflate(R.menu.vinvid_popup_menu);
                popup.show();
            }
        });
        // The ad decision is made from stored preferences right away, while the remote config
        // arrives later and may raise the update dialog at any point.
        setupAds();
        fetchAppConfig();
    }

    @Override
    protected void onResume() {
        // Because hasUpdate stays true once set, a user who returns from the store page without
        // updating sees the dialog again.
        if (this.hasUpdate) {
            showUpdateDialog();
        }
        super.onResume();
    }
}
