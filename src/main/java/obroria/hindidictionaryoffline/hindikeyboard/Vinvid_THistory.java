/*
 * Lists saved translation pairs read as JSON from the "History" key of the "mPref" preferences. A
 * tap reopens a pair in Vinvid_Translator, and a long press deletes it after a confirmation.
 * onCreate loads the JSON into historyItems, copies each entry into displayItems for the
 * HistoryAdapter, and calls setupAds last, which may show a Facebook native ad. The two lists stay
 * index-aligned: a deletion removes the same position from both and writes historyItems back. The
 * static hostActivity and currentActivity point at the live instance and are cleared in onDestroy.
 */
package obroria.hindidictionaryoffline.hindikeyboard;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import prefs.util.shared.store.PreferenceStore;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import obroria.hindidictionaryoffline.hindikeyboard.adapter.HistoryAdapter;
import obroria.hindidictionaryoffline.hindikeyboard.history.RecyclerItemClickListener;
import obroria.hindidictionaryoffline.hindikeyboard.model.HistoryItem;

import java.util.ArrayList;
import java.util.List;

public class Vinvid_THistory extends AppCompatActivity {
    RecyclerView historyList;
    HistoryAdapter historyAdapter;
    TextView emptyText;
    /**
     * The stored list as Gson rebuilt it; null when nothing was saved.
     */
    ArrayList<HistoryItem> historyItems;
    /**
     * Typed as Object for the adapter, but only HistoryItem entries are added here, and
     * onItemClick relies on that when it casts.
     */
    ArrayList<Object> displayItems = new ArrayList<>();
    public static Activity hostActivity;
    private NativeAdLayout nativeAdContainer;
    private NativeAd nativeAd;
    private LinearLayout adUnitView;
    public static Activity currentActivity;
    /**
     * Only looked up in the branch that hides it, so it stays null when ads are allowed.
     */
    RelativeLayout adLayout;

    private void setupAds() {
        // Either the stored remove-ads flag or a lack of network ends all ad work here.
        if (PreferenceStore.getInstance().getBoolean("REMOVE_ADS") || !AdHelper.isOnline(this)) {
            this.adLayout = findViewById(R.id.ad_layout);
            // The hidden ad area takes no space.
            this.adLayout.setVisibility(View.GONE);
            return;
        }
        // EEA users have to give their ad consent before any ad is loaded
        if (PreferenceStore.getInstance().getBoolean("EEA_USER") && !PreferenceStore.getInstance().getBoolean("ADS_CONSENT_SET")) {
            // currentActivity was set at the start of onCreate, so it refers to this activity;
            // this method loads no ad on this path.
            AdHelper.showConsentForm(this, currentActivity);
        } else {
            loadNativeAd();
        }
    }

    /**
     * Builds a new HistoryItem with the same two texts, so displayItems holds separate objects
     * from historyItems.
     */
    private void addHistoryItem(String text1, String text2) {
        HistoryItem item = new HistoryItem();
        item.setText1(text1);
        item.setText2(text2);
        this.displayItems.add(item);
    }

    /**
     * Worked case: with three entries, confirming at position 1 removes index 1 from both lists,
     * saves the remaining two as JSON and rebuilds the list; the empty text appears once the count
     * reaches zero.
     */
    private void confirmDelete(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want do delete this text?");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Same index in both lists; this is correct only because displayItems was filled
                // from historyItems in the same order.
                Vinvid_THistory.this.historyItems.remove(position);
                Vinvid_THistory.this.displayItems.remove(position);
                SharedPreferences.Editor edit = Vinvid_THistory.this.getSharedPreferences("mPref", MODE_PRIVATE).edit();
                // The whole remaining list replaces the stored JSON; apply() writes it in the
                // background.
                edit.putString("History", new Gson().toJson(Vinvid_THistory.this.historyItems));
                edit.apply();
                // A new adapter over the shortened list replaces the old one, which redraws every
                // row.
                Vinvid_THistory.this.historyAdapter = new HistoryAdapter(Vinvid_THistory.this, Vinvid_THistory.this.displayItems);
                Vinvid_THistory.this.historyList.setAdapter(Vinvid_THistory.this.historyAdapter);
                if (Vinvid_THistory.this.historyAdapter.getItemCount() > 0) {
                    Vinvid_THistory.this.emptyText.setVisibility(View.GONE);
                } else {
                    Vinvid_THistory.this.emptyText.setVisibility(View.VISIBLE);
                }
                dialog.cancel();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Binds a loaded ad to a freshly inflated native_ad_unit view inside nativeAdContainer.
     * unregisterView runs first so the ad is not left tied to a view from an earlier binding.
     */
    private void inflateNativeAd(NativeAd nativeAd) {
        try {
            nativeAd.unregisterView();
            // Inflated without attaching, then added on the next line, so it gets the container's
            // layout params but is attached only once.
            this.adUnitView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.native_ad_unit, this.nativeAdContainer, false);
            this.nativeAdContainer.addView(this.adUnitView);
            LinearLayout linearLayout = this.adUnitView.findViewById(R.id.ad_choices_container);
            AdOptionsView adOptionsView = new AdOptionsView(this, nativeAd, this.nativeAdContainer);
            // Clears the choices container so only the one AdOptionsView for this ad sits at index
            // 0.
            linearLayout.removeAllViews();
            linearLayout.addView(adOptionsView, 0);
            AdIconView nativeAdIcon = this.adUnitView.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = this.adUnitView.findViewById(R.id.native_ad_title);
            MediaView nativeAdMedia = this.adUnitView.findViewById(R.id.native_ad_media);
            TextView nativeSocialContext = this.adUnitView.findViewById(R.id.native_ad_social_context);
            TextView nativeAdBody = this.adUnitView.findViewById(R.id.native_ad_body);
            TextView sponsoredLabel = this.adUnitView.findViewById(R.id.native_ad_sponsored_label);
            Button nativeAdCallToAction = this.adUnitView.findViewById(R.id.native_ad_call_to_action);
            nativeAdTitle.setText(nativeAd.getAdvertiserName());
            nativeAdBody.setText(nativeAd.getAdBodyText());
            nativeSocialContext.setText(nativeAd.getAdSocialContext());
            // INVISIBLE, so the button keeps its space when the ad has no call to action.
            nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
            sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
            // Only the title and call-to-action are registered as clickable views; the media and
            // icon views are passed to registerViewForInteraction separately.
            List<View> arrayList = new ArrayList<>();
            arrayList.add(nativeAdTitle);
            arrayList.add(nativeAdCallToAction);
            nativeAd.registerViewForInteraction(this.adUnitView, nativeAdMedia, nativeAdIcon, arrayList);
        } catch (Exception e) {
        }
    }

    private void loadNativeAd() {
        this.nativeAd = new NativeAd(this, AppConfig.facebookInterstitialId);
        this.nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores callbacks from any ad object other than the one this activity currently
                // holds.
                if (Vinvid_THistory.this.nativeAd != null && Vinvid_THistory.this.nativeAd == ad) {
                    Vinvid_THistory.this.inflateNativeAd(Vinvid_THistory.this.nativeAd);
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }
        });
        // Loading is asynchronous; the result arrives in onAdLoaded above.
        this.nativeAd.loadAd();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Clearing the statics stops them keeping a reference to the destroyed activity, and the
        // native ad's own resources are released next.
        hostActivity = null;
        currentActivity = null;
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vinvid_history);
        currentActivity = this;
        this.historyList = findViewById(R.id.rv_historylist);
        this.emptyText = findViewById(R.id.txt_empty);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vinvid_THistory.this.onBackPressed();
            }
        });
        hostActivity = this;
        this.historyList.hasFixedSize();
        this.historyList.setLayoutManager(new LinearLayoutManager(this));
        // The empty default makes Gson return null when nothing is stored; the null check below
        // handles that.
        String json = getSharedPreferences("mPref", MODE_PRIVATE).getString("History", "");
        this.nativeAdContainer = findViewById(R.id.native_ad_container);
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds HistoryItem
        // objects rather than generic maps.
        this.historyItems = new Gson().fromJson(json, new TypeToken<ArrayList<HistoryItem>>() {
        }.getType());
        if (this.historyItems != null) {
            this.displayItems.clear();
            for (int i = 0; i < this.historyItems.size(); i++) {
                addHistoryItem(this.historyItems.get(i).getText1(), this.historyItems.get(i).getText2());
            }
        }
        this.historyAdapter = new HistoryAdapter(this, this.displayItems);
        this.historyList.setAdapter(this.historyAdapter);
        // The same toggle as after a deletion: the empty text shows only when there are no
        // entries.
        if (this.historyAdapter.getItemCount() > 0) {
            this.emptyText.setVisibility(View.GONE);
        } else {
            this.emptyText.setVisibility(View.VISIBLE);
        }
        this.historyList.addOnItemTouchListener(new RecyclerItemClickListener(this, this.historyList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The cast holds because addHistoryItem is the only thing that fills displayItems.
                HistoryItem item = (HistoryItem) Vinvid_THistory.this.displayItems.get(position);
                Intent intent = new Intent(Vinvid_THistory.this, Vinvid_Translator.class);
                // Appending "" turns a null text into the string "null" rather than passing a null
                // extra.
                intent.putExtra("text1", item.getText1() + "");
                intent.putExtra("text2", item.getText2() + "");
                Vinvid_THistory.this.startActivity(intent);
            }

            @Override
            public void onLongItemClick(View view, int position) {
                // A long press only opens the confirmation; the entry is removed only if "Yes" is
                // chosen.
                Vinvid_THistory.this.confirmDelete(position);
            }
        }));
        // Runs last, after the list is on screen and currentActivity is set, which the consent
        // form path depends on.
        setupAds();
    }
}
