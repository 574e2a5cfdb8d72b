/*
 * Shows the saved dictionary lookup history as a list and lets the user reopen or delete entries,
 * with a Facebook native ad beneath it. onCreate uses Gson to read the JSON under DictHistory in
 * the mPref preferences, copies each entry into displayedItems and hands that list to
 * HistoryAdapter. A tap writes the entry's first text into Vinvid_Dictonary.inputText and closes
 * the screen. A long press leads to confirmDeleteItem, which removes the entry from both lists,
 * rewrites the JSON and rebuilds the adapter. loadAds decides whether the native ad is requested
 * or the ad area is hidden.
 */
package obroria.hindidictionaryoffline.hindikeyboard;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import prefs.util.shared.store.PreferenceStore;
import obroria.hindidictionaryoffline.hindikeyboard.adapter.HistoryAdapter;
import obroria.hindidictionaryoffline.hindikeyboard.history.RecyclerItemClickListener;
import obroria.hindidictionaryoffline.hindikeyboard.model.HistoryItem;

public class Vinvid_DHistory extends AppCompatActivity {


    RecyclerView recyclerView;
    HistoryAdapter historyAdapter;
    TextView emptyText;
    public static Activity activity;
    /**
     * Entries as stored in preferences. They stay index-aligned with displayedItems because each
     * entry is copied there in order and a delete removes the same position from both lists.
     */
    ArrayList<HistoryItem> historyItems;
    /**
     * List the adapter renders, typed Object; onItemClick casts each element back to HistoryItem.
     */
    ArrayList<Object> displayedItems = new ArrayList<>();

    RelativeLayout adLayout;
    private LinearLayout nativeAdView;
    private NativeAd nativeAd;
    private NativeAdLayout nativeAdLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vinvid_history);

        recyclerView = findViewById(R.id.rv_historylist);
        emptyText = findViewById(R.id.txt_empty);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView.hasFixedSize();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        SharedPreferences pref = getSharedPreferences("mPref", Context.MODE_PRIVATE);
        String json = pref.getString("DictHistory", "");
        nativeAdLayout = findViewById(R.id.native_ad_container);
        // Gson returns null for the empty default string, meaning no history has been saved yet;
        // the null check below then leaves the list empty.
        historyItems = new Gson().fromJson(json, new TypeToken<ArrayList<HistoryItem>>() {
        }.getType());

        if (historyItems != null) {
            displayedItems.clear();
            for (int i = 0; i < historyItems.size(); i++) {
                addHistoryItem(historyItems.get(i).getText1(), historyItems.get(i).getText2());
            }
        }
        historyAdapter = new HistoryAdapter(this, displayedItems);
        recyclerView.setAdapter(historyAdapter);
        // With no entries, the empty message is shown instead of a blank list.
        if (historyAdapter.getItemCount() > 0) {
            emptyText.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
        }

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(
                this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                HistoryItem item = (HistoryItem) displayedItems.get(position);
                // inputText is a static field of Vinvid_Dictonary, so the chosen word lands in
                // that screen's input before this one finishes.
                Vinvid_Dictonary.inputText.setText(item.getText1());
                finish();
            }

            @Override
            public void onLongItemClick(View view, int position) {
                confirmDeleteItem(position);
            }
        }));
        loadAds();
    }

    @Override
    public void onBackPressed() {
        closeScreen();
    }

    @Override
    protected void onDestroy() {
        // Releases the native ad if one was created; nativeAd stays null when loadAds hid the ad
        // area.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    private void closeScreen() {
        finish();
    }

    /**
     * Copies the word and meaning into a fresh HistoryItem and appends it, keeping the stored
     * order.
     */
    private void addHistoryItem(String word, String meaning) {
        HistoryItem historyItem = new HistoryItem();
        historyItem.setText1(word);
        historyItem.setText2(meaning);

        displayedItems.add(historyItem);
    }

    private void confirmDeleteItem(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want do delete this text?");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Removes the entry from both lists at the same position, then saves the whole
                // remaining list as JSON; deleting position 1 of three entries stores the first
                // and third.
                historyItems.remove(position);
                displayedItems.remove(position);
                Gson gson = new Gson();
                String jsonHistoryList = gson.toJson(historyItems);
                SharedPreferences pref = getSharedPreferences("mPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("DictHistory", jsonHistoryList);
                editor.apply();

                // A new adapter is set rather than notifying the old one. The empty message is
                // then checked again, since the last entry may just have been deleted.
                historyAdapter = new HistoryAdapter(Vinvid_DHistory.this, displayedItems);
                recyclerView.setAdapter(historyAdapter);
                if (historyAdapter.getItemCount() > 0) {
                    emptyText.setVisibility(View.GONE);
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                }
                dialog.cancel();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Requests the native ad unless REMOVE_ADS is set or AdHelper.isOnline reports offline; EEA
     * users without stored consent get the consent form instead. With ads off, the whole ad_layout
     * is hidden.
     */
    private void loadAds() {
        if (!PreferenceStore.getInstance().getBoolean("REMOVE_ADS") && AdHelper.isOnline(this)) {
            if (PreferenceStore.getInstance().getBoolean("EEA_USER")) {
                if (!PreferenceStore.getInstance().getBoolean("ADS_CONSENT_SET")) {
                    AdHelper.showConsentForm(this, activity);
                    return;
                } else {
                    loadNativeAd();
                    return;
                }
            } else {
                loadNativeAd();
                return;
            }
        } else {
            adLayout = findViewById(R.id.ad_layout);
            adLayout.setVisibility(View.GONE);
        }
    }

    private void loadNativeAd() {
        nativeAd = new NativeAd(this, AppConfig.facebookInterstitialId);
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Inflates only when the callback is for the ad this screen currently holds.
                if (nativeAd != null && nativeAd == ad) {
                    inflateNativeAd(nativeAd);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        nativeAd.setAdListener(nativeAdListener);
        nativeAd.loadAd();

    }

    /**
     * unregisterView first clears any earlier registration of this ad. The layout is inflated
     * without attaching and then added, so it goes into nativeAdLayout once. Any exception, such
     * as a missing view id, is swallowed and the container stays as it is.
     */
    private void inflateNativeAd(NativeAd nativeAd) {
        try {
            nativeAd.unregisterView();
            LayoutInflater inflater = LayoutInflater.from(this);
            nativeAdView = (LinearLayout) inflater.inflate(R.layout.native_ad_unit, nativeAdLayout, false);
            nativeAdLayout.addView(nativeAdView);
            LinearLayout adChoicesContainer = nativeAdView.findViewById(R.id.ad_choices_container);
            AdOptionsView adOptionsView = new AdOptionsView(this, nativeAd, nativeAdLayout);
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);
            // Create native UI using the ad metadata.
            AdIconView nativeAdIcon = nativeAdView.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
            MediaView nativeAdMedia = nativeAdView.findViewById(R.id.native_ad_media);
            TextView nativeAdSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
            TextView nativeAdBody = nativeAdView.findViewById(R.id.native_ad_body);
            TextView sponsoredLabel = nativeAdView.findViewById(R.id.native_ad_sponsored_label);
            Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);

            // Set the Text.
            nativeAdTitle.setText(nativeAd.getAdvertiserName());
            nativeAdBody.setText(nativeAd.getAdBodyText());
            nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
            // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
            // call to action.
            nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
            sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

            // Register the Title and CTA button to listen for clicks.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdCallToAction);

            // Need to register a view for interaction
            nativeAd.registerViewForInteraction(
                    nativeAdView,
                    nativeAdMedia,
                    nativeAdIcon,
                    clickableViews);

        } catch (Exception exception) {
        }
    }
}
