/*
 * Dictionary screen that translates English or Hindi text and shows the result either as plain
 * text or as a word list. The text can come from typing, a share, the text-selection menu, a
 * speech result or a history entry. SearchTask splits the query with TextSplitter and translates
 * each piece on a background thread, then hands every non-empty piece to showResult, which appends
 * it to outputText and adds a history entry. languageMode, saved through SettingsStore, sets the
 * direction for both the task and the result list. History is a list of HistoryItem kept as JSON
 * under "DictHistory" in the "mPref" preferences, loaded in onCreate and reloaded in onResume,
 * while ad setup runs once from onCreate.
 */
package obroria.hindidictionaryoffline.hindikeyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import obroria.hindidictionaryoffline.hindikeyboard.model.HistoryItem;
import obroria.hindidictionaryoffline.hindikeyboard.util.LanguageUtils;
import obroria.hindidictionaryoffline.hindikeyboard.util.ResultItem;
import obroria.hindidictionaryoffline.hindikeyboard.util.SettingsStore;
import obroria.hindidictionaryoffline.hindikeyboard.util.TextSplitter;
import obroria.hindidictionaryoffline.hindikeyboard.util.TranslateApi;
import prefs.util.shared.store.PreferenceStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Vinvid_Dictonary extends AppCompatActivity {


    /**
     * Both statics are assigned in onCreate, so they point at the most recently created instance;
     * currentContext is the Toast context and currentActivity goes to the consent form.
     */
    public static Activity currentActivity;
    public static Context currentContext;
    /**
     * outputText and inputText are static and reached by SearchTask through the class name; every
     * onCreate replaces them with the new instance's views.
     */
    @SuppressLint("StaticFieldLeak")
    public static TextView outputText;
    public static EditText inputText;
    RecyclerView outputList;
    RelativeLayout adLayout;
    AdView admobAdView;
    AdRequest interstitialRequest;
    AdRequest adRequest;
    SpeechRecognizer speechRecognizer;
    ScrollView outputScroll;
    /**
     * The last started task; startSearch cancels it before replacing it, so only the newest search
     * keeps publishing pieces.
     */
    private SearchTask searchTask;
    /**
     * Raised once per search in onPreExecute and reset on reaching 10, so it stays within 0 to 9;
     * from 2 it goes 3, 4 … 9, then 10 becomes 0.
     */
    int searchCount = 2;
    String hindiLangCode = "hi";
    String englishLangCode = "en";
    ProgressBar progressBar;
    /**
     * 1 means English to Hindi and any other value means Hindi to English; onCreate reads it from
     * SettingsStore, and a history entry's "taal" extra can override it.
     */
    int languageMode;
    ArrayList<String> speechResults;
    /**
     * In-memory history; filled in onCreate, replaced in onResume when stored JSON is non-empty,
     * and extended by showResult, which rewrites the whole list each time.
     */
    ArrayList<HistoryItem> list = new ArrayList<>();
    int speechRequestCode = 1;
    /**
     * Set to English in onCreate and by the search button; onActivityResult compares it with
     * hindiLangCode to pick the next mode.
     */
    private String speechLang;
    ImageView searchImg;
    /**
     * Created during construction on the main thread, so posted ad steps run there; onBackPressed
     * and onDestroy remove the pending ones.
     */
    Handler handler = new Handler();
    /**
     * Shows a non-cancelable indeterminate dialog; setupAds posts it a second before adRunnable,
     * so the dialog is up when the ad load starts.
     */
    Runnable progressRunnable = new Runnable() {
        public void run() {
            progressDialog = ProgressDialog.show(Vinvid_Dictonary.this, "", "Ads Loading. Please wait...", true);
        }
    };
    Runnable adRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run builds a fresh interstitial; its listener closes the dialog on load or
            // error and shows the ad right after it loads.
            facebookInterstitial = new InterstitialAd(Vinvid_Dictonary.this, AppConfig.facebookInterstitialId);
            facebookInterstitial.setAdListener(
                    new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {

                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            // Closes the dialog left by progressRunnable so a failed load does not
                            // leave the screen blocked.
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {

                            progressDialog.dismiss();
                            facebookInterstitial.show();

                        }

                        @Override
                        public void onAdClicked(Ad ad) {

                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                        }

                    });
            facebookInterstitial.loadAd();
        }
    };
    /**
     * Latest Facebook interstitial built by adRunnable; destroyed in onDestroy.
     */
    InterstitialAd facebookInterstitial;
    ProgressDialog progressDialog;
    /**
     * Stays false until back navigation, then decides what the AdMob close callback does.
     */
    boolean exitAfterAd = false;
    /** Set while restoreState shows a saved result again, which is not a new search for history. */
    boolean restoring = false;
    /**
     * Null until loadAdRequests succeeds; back and history check isLoaded before showing it, and
     * fall back to their normal action otherwise.
     */
    com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    /**
     * Reads the activity's fields such as inputText, progressBar and languageMode directly; the
     * weak reference is only checked before each UI step.
     */
    @SuppressLint("StaticFieldLeak")
    public class SearchTask extends AsyncTask<Void, String, Boolean> {
        private WeakReference<Vinvid_Dictonary> activityReference;
        /**
         * query and both language codes are set in onPreExecute on the main thread, and only while
         * the activity reference is live, then read by doSearch.
         */
        private String query;
        private String fromLanguage;
        private String toLanguage;

        SearchTask(Vinvid_Dictonary activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override

        protected Boolean doInBackground(Void... params) {
            // Delegates to doSearch; the params array is passed along but not read.
            return doSearch(params);
        }

        @SuppressLint("WrongThread")
        Boolean doSearch(Void[]... params) {

            boolean success = false;
            for (String s : TextSplitter.split(query, 300)) {
                String translated = TranslateApi.translate(s, fromLanguage, toLanguage);
                // An empty translation is neither published nor counted as success.
                if (translated.length() > 0) {
                    success = true;
                    if (!isCancelled()) {
                        publishProgress(translated);
                    } else {
                        break;
                    }
                }
            }
            return !isCancelled() && success;
        }

        /**
         * Hides the progress bar either way; on a false result the pieces already published stay
         * on screen. Exceptions from syncOutput are only printed.
         */
        void onSearchDone(Boolean result) {
            Vinvid_Dictonary activity = activityReference.get();
            if (activity != null) {
                activity.progressBar.setVisibility(View.GONE);
                try {
                    if (result) {
                        syncOutput();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Each call appends, because showResult adds the piece to the text already in outputText.
         */
        void onSearchProgress(String... progress) {
            Vinvid_Dictonary activity = activityReference.get();
            if (activity != null) {
                showResult(progress[0]);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onSearchDone(result);
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // doSearch publishes one string per call, so progress[0] is that whole piece.
            onSearchProgress(progress[0]);
        }

        @SuppressLint("WrongThread")
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doSearch. It captures the query now, so later edits
            // do not change a running search. It also clears the text and tag, so the new pieces
            // start from empty output and no dictionary tag from an earlier result remains.
            Context context = activityReference.get();
            if (context != null) {
                query = inputText.getText().toString();
                LanguageUtils.hideKeyboard(context, inputText);
                progressBar.setVisibility(View.VISIBLE);

                Vinvid_Dictonary.outputText.setText("");
                Vinvid_Dictonary.outputText.setTag(null);
                // The list stays hidden unless showResult finds the dictionary marker in a piece.
                outputList.setVisibility(View.GONE);
                searchCount++;
                if (searchCount >= 10) {
                    searchCount = 0;
                }

                // Mode 1 translates English to Hindi; any other mode reverses the pair.
                if (languageMode == 1) {
                    toLanguage = hindiLangCode;
                    fromLanguage = englishLangCode;
                } else {
                    toLanguage = englishLangCode;
                    fromLanguage = hindiLangCode;
                }
            }
        }
    }

    // Banner ads are loaded for the first six opens; after that a Facebook interstitial is shown instead.
    private void setupAds() {
        // REMOVE_ADS or no connection hides ad_layout. EEA users without saved consent get the
        // consent form and no ads this time. Otherwise AppConfig.adCount decides: at 5 it becomes
        // 6 and AdMob loads, and on the next call at 6 the delayed dialog and Facebook load are
        // posted without raising the count.
        if (!PreferenceStore.getInstance().getBoolean("REMOVE_ADS")) {
            if (AdHelper.isOnline(this)) {

                if (PreferenceStore.getInstance().getBoolean("EEA_USER")) {

                    if (PreferenceStore.getInstance().getBoolean("ADS_CONSENT_SET")) {
                        if (AppConfig.adCount < 6) {

                            AppConfig.adCount++;
                            loadAdRequests();

                        } else {
                            // Dialog after 2 s and ad load after 3 s; both are removed by
                            // onBackPressed and onDestroy if still pending.
                            handler.postDelayed(progressRunnable, 2000);
                            handler.postDelayed(adRunnable, 3000);
                        }

                    } else {
                        AdHelper.showConsentForm(this, currentActivity);
                    }
                } else {
                    if (AppConfig.adCount < 6) {

                        AppConfig.adCount++;
                        loadAdRequests();

                    } else {
                        handler.postDelayed(progressRunnable, 2000);
                        handler.postDelayed(adRunnable, 3000);
                    }

                }
            } else {
                adLayout = findViewById(R.id.ad_layout);
                adLayout.setVisibility(View.GONE);
            }
        } else {
            adLayout = findViewById(R.id.ad_layout);
            adLayout.setVisibility(View.GONE);
        }
    }

    private void closeScreen() {
        finish();

    }

    /**
     * Builds separate banner and interstitial requests, both carrying the extras bundle when
     * SHOW_NON_PERSONALIZE_ADS is set. It then loads the banner and starts loading the AdMob
     * interstitial. An exception is only printed and may leave mInterstitialAd null, in which case
     * back simply closes the screen.
     */
    private void loadAdRequests() {

        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            extras.putInt("rdp", 1);

            if (PreferenceStore.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS")) {
                AdRequest.Builder builderAd = new AdRequest.Builder();
                builderAd.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                adRequest = builderAd.build();

                AdRequest.Builder builderAd1 = new AdRequest.Builder();
                builderAd1.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                interstitialRequest = builderAd1.build();
            } else {
                adRequest = new AdRequest.Builder().build();
                interstitialRequest = new AdRequest.Builder().build();
            }
            admobAdView = findViewById(R.id.adView);
            admobAdView.loadAd(adRequest);
            mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
            mInterstitialAd.setAdUnitId(AppConfig.adMobUnitId);

            mInterstitialAd.loadAd(interstitialRequest);
            mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    // exitAfterAd is set only by back navigation, so this callback either finishes or
                    // opens the history screen depending on how it was reached.
                    if (exitAfterAd) {
                        finish();
                    } else {
                        Intent i = new Intent(Vinvid_Dictonary.this, Vinvid_DHistory.class);
                        startActivity(i);
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When an ad is shown, finishing happens later in onAdClosed, since exitAfterAd is already
     * true on this path.
     */
    private void showInterstitialOrExit() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            closeScreen();
        }
    }

    /**
     * onSaveInstanceState always writes "etInput", so the key check mainly skips a first launch.
     * "etOutput" may be the raw dictionary text, which lets showResult rebuild the word list.
     * Output is cleared first because showResult appends.
     */
    private void restoreState(Bundle state) {

        if (state == null || !state.containsKey("etInput")) {
            return;
        }
        inputText.setText(state.getCharSequence("etInput"));
        String status = state.getString("etOutput");
        outputText.setText("");
        restoring = true;
        showResult(status);
        restoring = false;
    }

    /**
     * Splits on a blank line followed by ###dict. "A\n\n###dictB\nC" gives list items A, B and C,
     * displays "A\n\nB\nC", and keeps the raw string as the tag so saving and restoring can
     * rebuild the list.
     */
    private void showResult(String updateText) {

        String outputLanguage;
        // Result items are tagged with the target language, Hindi in mode 1.
        if (languageMode == 1) {
            outputLanguage = hindiLangCode;
        } else {
            outputLanguage = englishLangCode;
        }

        if (updateText != null && updateText.length() > 0) {
            // A dictionary result carries its word list after the ###dict marker.
            String[] parts = updateText.split("\n\n" + "###dict");
            if (parts.length > 1) {
                outputList.setVisibility(View.VISIBLE);
                outputScroll.setVisibility(View.GONE);
                List<ResultItem> items = new ArrayList<>();
                items.add(new ResultItem(parts[0], outputLanguage));
                parts = parts[1].split("\n");
                for (String part : parts) {
                    items.add(new ResultItem(part, outputLanguage));
                }
                TranslationAdapter adapter = new TranslationAdapter(items, LanguageUtils.isSpeakable(LanguageUtils.otherLanguage(languageMode)), this);
                outputList.setAdapter(null);
                outputList.setAdapter(adapter);
                outputText.setTag(updateText);
            } else {
                outputScroll.setVisibility(View.VISIBLE);
            }

            // If the input's first character equals its upper-case form, such as a capital, digit
            // or uncased letter, the first character of the whole output is upper-cased; input
            // "Run" with output "daud" shows "Daud".
            CharSequence input = outputText.getText() + updateText.replace("\n\n" + "###dict", "\n\n");
            CharSequence output;

            if (inputText.getText().length() > 0) {
                if ((inputText.getText().toString().substring(0, 1)).toUpperCase(Locale.getDefault()).equals(inputText.getText().toString().substring(0, 1)))
                    output = Character.toString(input.charAt(0)).toUpperCase(Locale.getDefault()) + input.subSequence(1, input.length());
                else
                    output = input;
            } else
                output = input;


            outputText.setText(output);

            if (restoring) {
                return;
            }
            // Every shown result but a restored one adds one history entry, and the whole list is
            // written back to "DictHistory" in "mPref" as a single JSON string.
            HistoryItem item = new HistoryItem();
            // text2 is the whole output at this moment, so a two-piece search adds two entries,
            // and the second holds both pieces.
            item.setText1(inputText.getText().toString());
            item.setText2(outputText.getText().toString());
            list.add(item);
            Gson gson1 = new Gson();
            String hJson = gson1.toJson(list);
            SharedPreferences sp = getSharedPreferences("mPref", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("DictHistory", hJson);
            editor.apply();
        }
    }

    /**
     * Text chosen from another app's selection menu, available from API 23, is searched in the
     * current languageMode.
     */
    private void handleProcessText() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CharSequence query = getIntent().getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
            if (query != null) {
                inputText.setText(query.toString());
                startSearch();
            }
        }
    }

    /**
     * entry prefers the tag, the raw dictionary text, over the displayed text, following the same
     * rule as onSaveInstanceState.
     */
    private void syncOutput() {
        String query = inputText.getText().toString();
        String entry;
        if (outputText.getTag() != null) {
            entry = outputText.getTag().toString();
        } else {
            entry = outputText.getText().toString();
        }

    }

    /**
     * cancel(true) also interrupts the old thread. execute uses AsyncTask's serial executor, so
     * the new task waits until the old doInBackground returns.
     */
    private void startSearch() {
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        searchTask = new SearchTask(this);
        searchTask.execute();
    }


    /**
     * onCreate calls this only for ACTION_SEND with text/plain; a missing EXTRA_TEXT changes
     * nothing.
     */
    void handleSharedText(Intent i) {
        String sharedText = i.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            inputText.setText(sharedText);
            startSearch();
        }
    }

    /**
     * Mode 0 makes English the target; with empty input only the saved mode changes.
     */
    public void selectEnglishMode() {
        languageMode = 0;
        SettingsStore.getInstance(this).setLanguageMode(languageMode);
        if (inputText.getText().toString().length() != 0) {

            startSearch();
        }
    }

    /**
     * The search button calls this, so pressing it always searches English to Hindi.
     */
    public void selectHindiMode() {
        languageMode = 1;
        SettingsStore.getInstance(this).setLanguageMode(languageMode);
        if (inputText.getText().toString().length() != 0) {
            startSearch();
        }
    }


    @SuppressLint("SetTextI18n")
    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception from stopping the recognizer is swallowed so the speech result is still
        // handled.
        super.onActivityResult(requestCode, resultCode, data);

        try {
            speechRecognizer.stopListening();
            speechRecognizer.cancel();
        } catch (Exception ignored) {
        }


        // The first recognition result is appended with no separator, so "hello" plus "world"
        // becomes "helloworld", and the cursor moves to the end.
        if (requestCode == speechRequestCode && resultCode == RESULT_OK) {
            speechResults = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String text = speechResults.get(0);
            if (inputText.getText().toString().length() > 0) {
                inputText.setText(inputText.getText().toString() + text);
            } else {
                inputText.setText(text);
            }
            inputText.setSelection(inputText.length());

            // Speech in Hindi selects mode 0; anything else selects mode 1. Either call
            // saves the mode and searches again when the input is non-empty.
            if (speechLang.equals(hindiLangCode)) {
                selectEnglishMode();
            } else {
                selectHindiMode();
            }


        }
    }

    @Override
    public void onBackPressed() {
        exitAfterAd = true;
        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
            handler.removeCallbacks(adRunnable);
        }
        if (!PreferenceStore.getInstance().getBoolean("REMOVE_ADS")) {
            showInterstitialOrExit();
        } else
            closeScreen();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vinvid_dictionary);
        currentContext = this;
        currentActivity = this;
        // Order matters: views and history come first, then ads and listeners, then the saved mode
        // at 579 before any incoming intent is searched.
        ImageView backImg = findViewById(R.id.img_back);
        ImageView getHistory = findViewById(R.id.img_history);
        inputText = findViewById(R.id.etInput);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // exitAfterAd is set here as well as in onBackPressed; either way the AdMob close
                // callback finishes the screen.
                exitAfterAd = true;
                onBackPressed();

            }
        });
        getHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A loaded ad is shown first, and its close callback opens the history screen
                // unless back was pressed earlier.
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Intent i = new Intent(Vinvid_Dictonary.this, Vinvid_DHistory.class);
                    startActivity(i);
                }

            }
        });
        SharedPreferences sp = getSharedPreferences("mPref", MODE_PRIVATE);
        // The empty default makes Gson return null on first run, which the null check covers.
        String json = sp.getString("DictHistory", "");
        Gson gson = new Gson();
        ArrayList<HistoryItem> arrayList = gson.fromJson(json, new TypeToken<ArrayList<HistoryItem>>() {
        }.getType());
        if (arrayList != null) {
            list.addAll(arrayList);
        }
        outputList = findViewById(R.id.rvOutputWords);
        outputScroll = findViewById(R.id.svOutput);
        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        outputList.setLayoutManager(manager);
        searchImg = findViewById(R.id.cv_search);
        outputText = findViewById(R.id.etOutput);
        progressBar = findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.GONE);
        speechLang = englishLangCode;
        setupAds();
        searchImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Empty input only shows a toast. Otherwise selectHindiMode saves mode 1 and,
                // since the input is non-empty, starts a search.
                String queryword = inputText.getText().toString();
                if (queryword.equals("")) {
                    Toast toast = Toast.makeText(currentContext, "Please enter keyword.", Toast.LENGTH_LONG);
                    toast.show();
                } else {

                    speechLang = englishLangCode;

                    selectHindiMode();

                }
            }

        });
        languageMode = SettingsStore.getInstance(this).getLanguageMode();

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        inputText.addTextChangedListener(new TextWatcher() {
            @Override

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        // Only acts when the enter-to-translate setting is on. Enter key-down is then consumed
        // even with empty input, so no newline is inserted, and other keys pass through.
        inputText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (SettingsStore.getInstance(Vinvid_Dictonary.this).isEnterToTranslate() && (event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {


                    if (inputText.getText().toString().length() != 0) {

                        startSearch();
                    }

                    return true;
                }
                return false;
            }
        });

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && "text/plain".equals(type)) {
            handleSharedText(intent);
        }
        // The saved size applies to both input and output text.
        int textSize = SettingsStore.getInstance(this).getTextSize();
        inputText.setTextSize(textSize);

        outputText.setTextSize(textSize);


        Bundle b1 = getIntent().getExtras();

        // Extras from the history screen: "text1" is the input, "text2" the output, and "taal"
        // must hold a decimal integer. showResult runs before "taal" is read, so the list uses the
        // previously saved mode's language.
        if (b1 != null) {
            if (b1.containsKey("text1")) {

                inputText.setText(b1.getString("text1"));
                String status = b1.getString("text2");
                outputText.setText("");
                showResult(status);
                languageMode = Integer.parseInt(b1.getString("taal"));
                SettingsStore.getInstance(this).setLanguageMode(languageMode);
            }
        }

        // Saved state is applied after any history extras and replaces their output;
        // handleProcessText may then start a search.
        restoreState(savedInstanceState);
        handleProcessText();


    }

    @Override
    protected void onDestroy() {
        // Pending ad steps would show their dialog on the closed screen.
        handler.removeCallbacks(progressRunnable);
        handler.removeCallbacks(adRunnable);
        // The dialog exists only if progressRunnable already ran.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Replaces the in-memory list with the stored one, so entries saved while away are picked
        // up; an empty string keeps the current list.
        SharedPreferences sp = getSharedPreferences("mPref", MODE_PRIVATE);
        String json1 = sp.getString("DictHistory", "");
        if (!json1.equals("")) {
            Gson gson1 = new Gson();
            list = gson1.fromJson(json1, new TypeToken<ArrayList<HistoryItem>>() {
            }.getType());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // Stores the input and either the raw dictionary tag or the shown text, the two keys
        // restoreState reads back.
        outState.putCharSequence("etInput", inputText.getText());
        outState.putString("etOutput", outputText.getTag() != null ? outputText.getTag().toString() : outputText.getText().toString());

    }

    @Override
    public void onStop() {
        // Only defers to the platform; no work is paused here.
        super.onStop();
    }
}
