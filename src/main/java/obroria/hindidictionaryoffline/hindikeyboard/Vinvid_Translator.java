/*
 * Translates text between English and Hindi. Text arrives by typing, clipboard paste, voice
 * recognition, a share or process-text intent, or extras from another screen. startTranslation
 * runs a TranslateTask that translates the text chunk by chunk off the UI thread and hands each
 * chunk to showTranslation, which appends it, builds a word list when a dictionary marker appears
 * and saves history to shared preferences. languageMode is the shared state that picks source and
 * target codes, speech codes and row tags, and SettingsStore keeps it across launches. Ads are set
 * up at creation, back navigation may show a loaded interstitial before finishing, and
 * onSaveInstanceState with restoreState carries the screen across recreation.
 */
package obroria.hindidictionaryoffline.hindikeyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import obroria.hindidictionaryoffline.hindikeyboard.model.HistoryItem;
import obroria.hindidictionaryoffline.hindikeyboard.util.LanguageUtils;
import obroria.hindidictionaryoffline.hindikeyboard.util.ResultItem;
import obroria.hindidictionaryoffline.hindikeyboard.util.SettingsStore;
import obroria.hindidictionaryoffline.hindikeyboard.util.TextSplitter;
import obroria.hindidictionaryoffline.hindikeyboard.util.TranslateApi;
import prefs.util.shared.store.PreferenceStore;

public class Vinvid_Translator extends AppCompatActivity {
    /**
     * Posted with a 2 s delay by setupAds; it opens the modal dialog that
     * showInterstitialRunnable's listener later dismisses, so it must run first.
     */
    Runnable showLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            adProgressDialog = ProgressDialog.show(Vinvid_Translator.this, "", "Ads Loading. Please wait...", true);
        }
    };
    /**
     * Posted 3 s after setupAds, one second after showLoadingRunnable, so adProgressDialog is
     * already set when the listener dismisses it.
     */
    Runnable showInterstitialRunnable = new Runnable() {
        @Override
        public void run() {
            interstitialAd = new InterstitialAd(Vinvid_Translator.this, AppConfig.facebookBannerId);
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // A failed load dismisses the dialog too, or the screen would stay blocked by
                    // it.
                    adProgressDialog.dismiss();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    adProgressDialog.dismiss();
                    // The ad is shown only from the loaded callback, after the dialog is gone.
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
    InterstitialAd interstitialAd;
  /**
   * Set in onCreate and passed to AdHelper.showConsentForm for users who still need to give ad
   * consent.
   */
  public  static   Activity currentActivity;
    Handler handler = new Handler();
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;

    /**
     * 1 means English into Hindi, any other value Hindi into English; onCreate reads the saved
     * value from SettingsStore after setupAds has run.
     */
    int languageMode;
    InputMethodManager inputMethodManager;
    ProgressDialog adProgressDialog;
    ImageView copyButton;
    RelativeLayout adLayout;
    /**
     * Read by the AdMob interstitial's close handler: true finishes the screen, false opens
     * TranslatorPage.
     */
    boolean exitAfterAd = false;
   public EditText inputText;
    public TextView outputText;
    Button lang1Button, lang2Button;
    ProgressBar progressBar;
    AdRequest adRequest, secondAdRequest;
    com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    AdView bannerAdView;
    ImageView removeOrPasteButton, shareButton;
    ImageView voiceButton;
    ImageView speak1Button;
    ImageView speak2Button;
    /**
     * Starts at 2, goes up by one per translation and wraps to 0 on reaching 10, so it stays in
     * 0..9.
     */
    int translateCount = 2;
    RecyclerView outputRecycler;
    ScrollView outputScroll;
    /**
     * The latest task; startTranslation cancels it before starting a new one, so only one task
     * publishes output at a time.
     */
    private TranslateTask translateTask;
    /**
     * Language code passed to speech recognition. It defaults to "en", and the language and speak
     * buttons change it; onActivityResult also uses it to choose the translation direction after
     * voice input.
     */
    private String currentLang;
    String hindiLangCode = "hi";
    String englishLangCode = "en";
    /**
     * Filled from the saved JSON in onCreate and appended by showTranslation, which writes the
     * whole list back each time.
     */
    ArrayList<HistoryItem> historyList = new ArrayList<>();
    /** Set while restoreState shows a saved result again, which is not a new translation for history. */
    boolean restoring = false;
    SpeechRecognizer speechRecognizer;
    Intent speechIntent;
    /**
     * Final so it can serve as the case label in onActivityResult.
     */
    final int speechRequestCode = 1;
    ArrayList<String> speechResults;
    RecognitionListener recognitionListener;
    /**
     * Fetches audio for the text in the given language and passes it to the shared Mp3Player. It
     * runs on its own thread, off the UI thread.
     */
    class SpeakThread extends Thread {
        final Vinvid_Translator activity;
        final String langCode;
        final String text;

        SpeakThread(Vinvid_Translator activity, String langCode, String text) {
            this.activity = activity;
            this.langCode = langCode;
            this.text = text;
        }

        @Override
        public void run() {
            // TranslateApi.fetchAudio is called here, on this thread, so the UI thread does not
            // wait for the audio.
            Mp3Player.getInstance(this.activity).playAudio(TranslateApi.fetchAudio(this.langCode, this.text));
        }
    }
    /**
     * onPreExecute reads the input and sets the languages on the UI thread, translateChunks runs
     * in the background, and each chunk comes back through onProgressUpdate to showTranslation.
     * onPostExecute then shows the result buttons.
     */
    public class TranslateTask extends AsyncTask<Void, String, Boolean> {
        /**
         * Each UI callback first checks this reference for null and skips its work when the
         * activity is gone.
         */
        private WeakReference<Vinvid_Translator> activityRef;
        /**
         * Captured in onPreExecute on the UI thread; if the activity was gone at that point, these
         * stay null.
         */
        private String sourceText;
        private String sourceLang, targetLang;

        TranslateTask(Vinvid_Translator vw) {
            activityRef = new WeakReference<>(vw);
        }

        @Override
        protected Boolean doInBackground(Void... param){
            return translateChunks(param);

        }

        /**
         * Splits the source text with 300 as the size argument and translates each piece in order.
         * Empty translations are skipped, and cancellation is checked before each publish.
         * Example: three pieces where the second translates to "" publish two updates and return
         * true. A cancelled task returns false even if pieces were already published.
         */
        Boolean translateChunks(Void[]... param) {
            boolean result = false;
            for (String q : TextSplitter.split(sourceText, 300)) {
                String translated = TranslateApi.translate(q, sourceLang, targetLang);
                if (translated.length() > 0) {
                    if (isCancelled()) {
                        break;
                    }
                    publishProgress(translated);
                    result = true;
                }
            }
            return !isCancelled() && result;
        }

        /**
         * A cancelled AsyncTask gets onCancelled instead of onPostExecute, so only a finished task
         * reaches here and hides the progress bar.
         */
        void showResult(Boolean result) {
            Vinvid_Translator input = this.activityRef.get();
            if (input != null) {
                input.progressBar.setVisibility(View.GONE);
                try {
                    if (result) {
                        input.shareButton.setVisibility(View.VISIBLE);
                        input.copyButton.setVisibility(View.VISIBLE);
                        // speak1 reads the input, which is in the languageMode language; speak2
                        // reads the output, which is in the other language. Each is shown only
                        // when LanguageUtils reports that language as speakable.
                        if (LanguageUtils.isSpeakable(input.languageMode)) {
                            input.speak1Button.setVisibility(View.VISIBLE);
                        }
                        if (LanguageUtils.isSpeakable(LanguageUtils.otherLanguage(input.languageMode))) {
                            input.speak2Button.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Runs on the UI thread; each publishProgress call carries exactly one translated chunk.
         */
        protected void showPartialResult(String... pResult) {
            if(this.activityRef.get() !=null) {
                Vinvid_Translator.this.showTranslation(pResult[0]);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showResult(result);
        }

        @Override
        protected void onProgressUpdate(String[] pResult) {
            showPartialResult(pResult);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so reading the EditText and changing
            // views is allowed here.
            Context activity = this.activityRef.get();
            if (activity != null) {
                sourceText = Vinvid_Translator.this.inputText.getText().toString();
                LanguageUtils.hideKeyboard(activity, Vinvid_Translator.this.inputText);
                Vinvid_Translator.this.progressBar.setVisibility(View.VISIBLE);
                Vinvid_Translator.this.shareButton.setVisibility(View.GONE);
                Vinvid_Translator.this.copyButton.setVisibility(View.GONE);
                Vinvid_Translator.this.speak1Button.setVisibility(View.GONE);
                Vinvid_Translator.this.speak2Button.setVisibility(View.GONE);
                // showTranslation appends to outputText, so it must start empty. The tag is
                // cleared too, or onSaveInstanceState would save the previous dictionary text.
                Vinvid_Translator.this.outputText.setText("");
                Vinvid_Translator.this.outputText.setTag(null);
                Vinvid_Translator.this.outputRecycler.setVisibility(View.GONE);
                if(++ Vinvid_Translator.this.translateCount >= 10){
                    Vinvid_Translator.this.translateCount = 0;
                }
                // Mode 1 translates English into Hindi; any other mode Hindi into English.
                if (Vinvid_Translator.this.languageMode == 1) {
                    targetLang = Vinvid_Translator.this.hindiLangCode;
                    sourceLang = Vinvid_Translator.this.englishLangCode;
                } else {
                    targetLang = Vinvid_Translator.this.englishLangCode;
                    sourceLang = Vinvid_Translator.this.hindiLangCode;
                }
            }
        }

    }
    /**
     * With REMOVE_ADS set or no connection, it only hides the ad layout. An EEA user without
     * stored consent gets the consent form and no ad load in this call.
     */
    private void setupAds() {
        // AppConfig.adCount is static and stops counting at 6. The first six runs of this method
        // in the process load AdMob; every later run schedules the Facebook interstitial.
        if (!PreferenceStore.getInstance().getBoolean("REMOVE_ADS") && AdHelper.isOnline(this)) {
            // AdMob ads for the first six screens, afterwards the Facebook interstitial
            if (PreferenceStore.getInstance().getBoolean("EEA_USER")) {
                if (PreferenceStore.getInstance().getBoolean("ADS_CONSENT_SET")) {
                    if (AppConfig.adCount < 6){
                        AppConfig.adCount++;
                        loadAdRequests();
                    }else {
                        // Dialog after 2 s, interstitial request after 3 s; onBackPressed and
                        // onDestroy remove both callbacks if they are still pending.
                        handler.postDelayed(showLoadingRunnable, 2000);
                        handler.postDelayed(showInterstitialRunnable, 3000);
                    }
                } else {
                    AdHelper.showConsentForm(this, currentActivity);
                }
            } else {
                if (AppConfig.adCount < 6){
                    AppConfig.adCount++;
                    loadAdRequests();
                }
                else{
                    handler.postDelayed(showLoadingRunnable, 2000);
                    handler.postDelayed(showInterstitialRunnable, 3000);
                }
            }
        } else {
            // Looked up here because setupAds runs in onCreate before the other views are found.
            adLayout = findViewById(R.id.ad_layout);
            adLayout.setVisibility(View.GONE);
        }
    }

    private void closeScreen() {
        finish();
    }

    /**
     * Builds one request for the banner and one for the interstitial. When
     * SHOW_NON_PERSONALIZE_ADS is set, both carry the AdMob extras "npa" (non-personalized ads)
     * and "rdp" (restricted data processing).
     */
    private void loadAdRequests() {
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            extras.putInt("rdp", 1);

            if (PreferenceStore.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS")) {
                AdRequest.Builder builder = new AdRequest.Builder();
                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                adRequest = builder.build();

                AdRequest.Builder builder1 = new AdRequest.Builder();
                builder1.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                secondAdRequest = builder1.build();
            } else {
                adRequest = new AdRequest.Builder().build();
                secondAdRequest = new AdRequest.Builder().build();
            }

            bannerAdView = findViewById(R.id.adView);
            bannerAdView.loadAd(adRequest);
            adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
            adMobInterstitial.setAdUnitId(AppConfig.adMobUnitId);
            adMobInterstitial.loadAd(secondAdRequest);
            // The close handler decides what follows an interstitial: finish after a back press,
            // otherwise open TranslatorPage as the "translate more" button does.
            adMobInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    if (exitAfterAd) {
                        finish();
                    } else {
                        Intent intent = new Intent(Vinvid_Translator.this, TranslatorPage.class);
                        startActivity(intent);
                    }
                }
            });
        } catch (Exception e) {
            // When anything above throws, adMobInterstitial may stay null; showInterstitialOrExit
            // and the "translate more" button both check for that.
            e.printStackTrace();
        }
    }

    /**
     * With no loaded ad, the screen closes at once. Otherwise it closes later in onAdClosed,
     * because onBackPressed set exitAfterAd first.
     */
    private void showInterstitialOrExit() {
        if (adMobInterstitial == null || !adMobInterstitial.isLoaded()) {
            closeScreen();
        } else {
            adMobInterstitial.show();
        }
    }

    /**
     * Any previous recognizer is destroyed so only one exists. The same intent starts the
     * in-process recognizer, whose listener only logs, and the system recognition activity, whose
     * result in onActivityResult fills the input.
     */
    private void startVoiceInput() {
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getApplicationContext());
        speechRecognizer.setRecognitionListener(recognitionListener);
        speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // currentLang is "en" unless a language or speak button has changed it.
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, currentLang);
        speechIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, Vinvid_Translator.class.getPackage().getName());
        speechIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak Now...");
        speechRecognizer.startListening(speechIntent);
        try {
            startActivityForResult(speechIntent, speechRequestCode);
        } catch (Exception e) {
            Log.e("Speech recognizer", e.toString());
            Toast.makeText(getApplicationContext(), "Your device is not registered with TextToSpeech engine, please register through your device settings.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Mode 0 speaks the input in the source language; any other mode speaks the output in the
     * target language.
     */
    private void speak(int mode) {
        SpeakThread speakThread;
        if (mode == 0) {
            String langCode;
            StringBuilder sb;
            try {
                String text = inputText.getText().toString();
                if (languageMode == 1) {
                    langCode = englishLangCode;
                    sb = new StringBuilder(text);
                } else {
                    langCode = hindiLangCode;
                    sb = new StringBuilder(text);
                }
                speakThread = new SpeakThread(this, langCode, sb.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
        } else {
            String text2 = outputText.getText().toString();
            String langCode2;
            StringBuilder sb2;
            if (languageMode == 1) {
                langCode2 = hindiLangCode;
                sb2 = new StringBuilder(text2);
            } else {
                langCode2 = englishLangCode;
                sb2 = new StringBuilder(text2);
            }
            // Only the first ten lines are spoken
            String[] temp = sb2.toString().split("\n");
            // Example: a 14-line output gives 10 parts, each preceded by "\n", so the spoken text
            // starts with a line break.
            int len = temp.length;
            if (len > 10) {
                len = 10;
            }
            StringBuilder sb3 = new StringBuilder();
            for (int i = 0; i < len; i++) {
                sb3.append("\n");
                sb3.append(temp[i]);
            }
            speakThread = new SpeakThread(this, langCode2, sb3.toString());
        }
        speakThread.start();
    }

    /**
     * Runs only when onSaveInstanceState saved "etInput". Because "etOutput" can hold the raw text
     * with the dictionary marker, showTranslation rebuilds the word list as well.
     */
    private void restoreState(Bundle bundle) {
        if (bundle != null && bundle.containsKey("etInput")) {
            inputText.setText(bundle.getCharSequence("etInput"));
            String text2 = bundle.getString("etOutput");
            outputText.setText("");
            restoring = true;
            showTranslation(text2);
            restoring = false;
            // The ints are the View visibility constants saved by onSaveInstanceState, so each
            // button comes back exactly as it was.
            copyButton.setVisibility(bundle.getInt("btnCopy"));
            shareButton.setVisibility(bundle.getInt("btnShare"));
            speak1Button.setVisibility(bundle.getInt("btnSpeak1"));
            speak2Button.setVisibility(bundle.getInt("btnSpeak2"));
        }
    }

    /**
     * Appends to whatever outputText already shows, so callers clear it first. Every call but one
     * from restoreState also adds one history entry and rewrites the whole list as JSON under
     * "History" in "mPref", so each progress update of a translation adds its own entry.
     */
    public void showTranslation(String pResult) {
        // This local shadows the currentLang field and only tags the result rows.
        String currentLang;
        // Rows are tagged Hindi in mode 1 and English otherwise, the same codes speak()
        // uses to speak the output.
        if (languageMode == 1) {
            currentLang = hindiLangCode;
        } else {
            currentLang = englishLangCode;
        }
        if (pResult != null) {
            if (pResult.length() > 0) {
                // Dictionary entries follow the marker, one per line
                String[] dictItems = pResult.split("\n\n###dict");
                // Example: "hello\n\n###dictA\nB" splits into "hello" and "A\nB", giving rows
                // hello, A, B. Only the part after the first marker becomes rows.
                if (dictItems.length > 1) {
                    outputRecycler.setVisibility(View.VISIBLE);
                    outputScroll.setVisibility(View.GONE);
                    List<ResultItem> list = new ArrayList<>();
                    list.add(new ResultItem(dictItems[0], currentLang));
                    for (String s : dictItems[1].split("\n")) {
                        list.add(new ResultItem(s, currentLang));
                    }
                    // The adapter's speak flag is for the output language, the language other than
                    // languageMode.
                    TranslationAdapter adapter = new TranslationAdapter(list, LanguageUtils.isSpeakable(LanguageUtils.otherLanguage(languageMode)), this);
                    outputRecycler.setAdapter(null);
                    outputRecycler.setAdapter(adapter);
                    // The raw text, marker included, is kept on the tag so onSaveInstanceState
                    // saves it and a restore can rebuild the list.
                    outputText.setTag(pResult);
                } else {
                    outputScroll.setVisibility(View.VISIBLE);
                }
                // In the plain text view the marker turns into a blank line.
                CharSequence result = outputText.getText() + pResult.replace("\n\n###dict", "\n\n");
                // If the input's first character equals its upper-case form, the output's first
                // character is upper-cased. Example: input "Hello" and output "xyz" give "Xyz".
                // result is never empty here because pResult has at least one character.
                if (inputText.getText().length() > 0 && inputText.getText().toString().substring(0, 1).toUpperCase(Locale.getDefault()).equals(inputText.getText().toString().substring(0, 1))) {
                    String resultSec = Character.toString(result.charAt(0)).toUpperCase(Locale.getDefault());
                    result = resultSec + String.valueOf(result).substring(1);
                }
                outputText.setText(result);
                // A restore shows saved text again, so it returns before the history step.
                if (restoring) {
                    return;
                }
                HistoryItem show = new HistoryItem();
                show.setText1(inputText.getText().toString());
                show.setText2(outputText.getText().toString());
                historyList.add(show);
                String jsonInput = new Gson().toJson(historyList);
                SharedPreferences.Editor prefEditor = getSharedPreferences("mPref", MODE_PRIVATE).edit();
                prefEditor.putString("History", jsonInput);
                prefEditor.apply();

            }
        }
    }

    private void handleProcessTextIntent() {
        // EXTRA_PROCESS_TEXT, sent by the text-selection menu, exists only from API 23 (M).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CharSequence converted = getIntent().getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
            if (converted != null) {
                inputText.setText(converted.toString());
                startTranslation();
            }
        }
    }

    /**
     * cancel(true) interrupts the old task, and its loop publishes nothing after cancellation, so
     * output from two tasks is not mixed.
     */
    private void startTranslation() {
        if (translateTask != null) {
            translateTask.cancel(true);
        }
        translateTask = new TranslateTask(this);
        translateTask.execute();
    }

    void handleSendIntent(Intent inputIntent) {
        String text = inputIntent.getStringExtra(Intent.EXTRA_TEXT);
        if (text != null) {
            inputText.setText(text);
            startTranslation();
        }
    }

    /**
     * Mode 0 is Hindi into English. It is saved at once, and a non-empty input is translated again
     * in the new direction.
     */
    public void selectEnglishMode() {
        languageMode = 0;
        SettingsStore.getInstance(this).setLanguageMode(languageMode);
        if (inputText.getText().toString().length() != 0) {
            startTranslation();
        }
    }

    /**
     * Mode 1 is English into Hindi, saved and applied to any current input.
     */
    public void selectHindiMode() {
        languageMode = 1;
        SettingsStore.getInstance(this).setLanguageMode(languageMode);
        if (inputText.getText().toString().length() != 0) {
            startTranslation();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        try{
            // Stops the recognizer that startVoiceInput started alongside the activity. Any
            // exception here, such as when none was created, is ignored.
            speechRecognizer.stopListening();
            speechRecognizer.cancel();
        }catch(Exception e){}
        switch (requestCode)
        {
            case speechRequestCode:
            {
                if (resultCode == RESULT_OK)
                {
                    speechResults =  data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // The first result is appended without a separator. Example: input "good" and
                    // speech "morning" give "goodmorning".
                    String appendTxt = speechResults.get(0);
                    if(inputText.getText().toString().length()>0){
                        appendTxt = (inputText.getText().toString())+appendTxt;
                        inputText.setText(appendTxt);
                    }else{
                        inputText.setText(appendTxt);
                    }
                    inputText.setSelection(inputText.length());
                    // Speech recognized as Hindi selects Hindi into English; any other language
                    // selects English into Hindi. Either call translates the new input.
                    if (currentLang.equals(hindiLangCode)) {
                        selectEnglishMode();
                    } else {
                        selectHindiMode();
                    }
                }
                break;
            }
        }
    }



    @Override
    public void onBackPressed() {
        // Set first so that closing the interstitial finishes the screen instead of opening
        // TranslatorPage.
        exitAfterAd = true;
        if (handler != null) {
            // Removes pending ad steps so the loading dialog cannot appear while the screen is
            // closing.
            handler.removeCallbacks(showLoadingRunnable);
            handler.removeCallbacks(showInterstitialRunnable);
        }
        if (!PreferenceStore.getInstance().getBoolean("REMOVE_ADS")) {
            showInterstitialOrExit();
        } else {
            closeScreen();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vinvid_translator);
        Vinvid_Translator.appContext = this;
        Vinvid_Translator.currentActivity = this;
        // Shows a loaded interstitial, whose close handler opens TranslatorPage because
        // exitAfterAd is still false; otherwise it opens TranslatorPage directly.
        findViewById(R.id.translatemore).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
                    adMobInterstitial.show();
                } else {
                    Intent intent = new Intent(Vinvid_Translator.this, TranslatorPage.class);
                    startActivity(intent);
                }
            }
        });
        // Runs before the views below are looked up, which is why setupAds finds ad_layout itself.
        setupAds();
        inputText = findViewById(R.id.etInput);
        copyButton = findViewById(R.id.btnCopy);
        removeOrPasteButton = findViewById(R.id.btnRemovePaste);
        shareButton = findViewById(R.id.btnShare);
        voiceButton = findViewById(R.id.btnVoice);
        speak1Button = findViewById(R.id.btnSpeak1);
        speak2Button = findViewById(R.id.btnSpeak2);
        ImageView imgBack = findViewById(R.id.img_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                exitAfterAd = true;
                onBackPressed();
            }
        });
        Type type = new TypeToken<ArrayList<HistoryItem>>() {
        }.getType();
        SharedPreferences prefs = getSharedPreferences("mPref", MODE_PRIVATE);
        // When nothing is saved, Gson parses the empty default to null, so the list is checked
        // before use.
        ArrayList<HistoryItem> list = new Gson().fromJson(prefs.getString("History", ""), type);
        if (list != null) {
            historyList.addAll(list);
        }

        outputRecycler = findViewById(R.id.rvOutputWords);
        outputScroll = findViewById(R.id.svOutput);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        outputRecycler.setLayoutManager(layoutManager);
        lang1Button = findViewById(R.id.btn_lang1);
        lang2Button = findViewById(R.id.btn_lang2);
        outputText = findViewById(R.id.etOutput);
        progressBar = findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.GONE);
        // The buttons are labelled with the language codes, and neither is highlighted until one
        // is tapped.
        lang1Button.setText(hindiLangCode);
        lang2Button.setText(englishLangCode);
        currentLang = englishLangCode;
        lang1Button.setBackgroundResource(R.drawable.vinvid_button_normal);
        lang1Button.setTextColor(getResources().getColor(R.color.actionbar_color));
        lang2Button.setBackgroundResource(R.drawable.vinvid_button_normal);
        lang2Button.setTextColor(getResources().getColor(R.color.actionbar_color));
        copyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LanguageUtils.copyToClipboard(Vinvid_Translator.this, outputText.getText().toString());
            }
        });
        removeOrPasteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Empty input pastes from the clipboard, otherwise the input is cleared
                if (inputText.getText().length() == 0) {
                    ClipData cd = ((ClipboardManager) Vinvid_Translator.this.getSystemService(CLIPBOARD_SERVICE)).getPrimaryClip();
                    if (cd != null) {
                        if (cd.getItemCount() != 0) {
                            ClipData.Item item = cd.getItemAt(0);
                            String clipboardtext = item.coerceToText(Vinvid_Translator.this).toString();
                            if (!clipboardtext.equals("")) {
                                inputText.setText(clipboardtext);
                                inputText.setSelection(inputText.length());
                            } else {
                                Toast.makeText(Vinvid_Translator.this.getApplicationContext(), "Clipboard is Empty.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A clip with no items leaves the input unchanged.
                            return;
                        }
                    }
                    return;
                }
                // Clearing resets the output and its tag and hides the result buttons, matching
                // the state before any translation.
                shareButton.setVisibility(View.GONE);
                copyButton.setVisibility(View.GONE);
                speak1Button.setVisibility(View.GONE);
                speak2Button.setVisibility(View.GONE);
                inputText.setText("");
                outputText.setText("");
                outputText.setTag(null);
                outputRecycler.setVisibility(View.GONE);
                inputText.requestFocus();
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(inputText, 0);
                }

            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String message = outputText.getText().toString();
                if (message.length() > 0) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, message);
                    startActivity(Intent.createChooser(share, ""));
                }

            }
        });
        voiceButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startVoiceInput();
            }
        });
        // Selects English input: speech is recognized as English and translated into Hindi.
        lang1Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                lang1Button.setBackgroundResource(R.drawable.vinvid_language_button_press);
                lang1Button.setTextColor(Color.WHITE);
                lang2Button.setBackgroundResource(R.drawable.vinvid_button_normal);
                lang2Button.setTextColor(getResources().getColor(R.color.actionbar_color));
                currentLang = englishLangCode;
                selectHindiMode();
            }
        });
        // Selects Hindi input: speech is recognized as Hindi and translated into English.
        lang2Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                lang2Button.setBackgroundResource(R.drawable.vinvid_language_button_press);
                lang2Button.setTextColor(Color.WHITE);
                lang1Button.setBackgroundResource(R.drawable.vinvid_button_normal);
                lang1Button.setTextColor(getResources().getColor(R.color.actionbar_color));
                currentLang = hindiLangCode;
                selectEnglishMode();
            }
        });
        speak1Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Also changes currentLang, which the next voice input uses as its recognition
                // language.
                currentLang = hindiLangCode;
                speak(0);
            }
        });
        speak2Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentLang = englishLangCode;
                speak(1);
            }
        });
        // Read only now, so a share intent or extras handled below use the saved mode, and the
        // "taal" extra can override it.
        languageMode = SettingsStore.getInstance(this).getLanguageMode();
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        copyButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        speak1Button.setVisibility(View.GONE);
        speak2Button.setVisibility(View.GONE);
        inputText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable arg0) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The icon matches what the button will do: paste when the input is empty, clear
            // otherwise.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (inputText.getText().toString().length() == 0) {
                    removeOrPasteButton.setImageResource(R.drawable.ic_content_paste);
                } else {
                    removeOrPasteButton.setImageResource(R.drawable.ic_close);
                }
            }
        });
        inputText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter key translates when enabled in the settings
                if (!SettingsStore.getInstance(Vinvid_Translator.this).isEnterToTranslate() || event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_ENTER) {
                    return false;
                }
                if (inputText.getText().toString().length() != 0) {
                    startTranslation();
                }
                // Enter is consumed even with empty input, so no newline is added to the text.
                return true;
            }
        });
        Intent intent = getIntent();
        String action = intent.getAction();
        String type2 = intent.getType();
        // Shared plain text is placed in the input and translated right away.
        if (Intent.ACTION_SEND.equals(action) && "text/plain".equals(type2)) {
            handleSendIntent(intent);
        }
        int size = SettingsStore.getInstance(this).getTextSize();
        inputText.setTextSize(size);
        outputText.setTextSize(size);
        final Bundle bundle = getIntent().getExtras();
        // Extras "text1", "text2" and "taal" reopen a saved translation. showTranslation runs
        // outside a restore here, so it also appends a history entry.
        if (!(bundle == null || !bundle.containsKey("text1"))) {
            inputText.setText(bundle.getString("text1"));
            final String str = bundle.getString("text2");
            outputText.setText("");
            showTranslation(str);
            shareButton.setVisibility(View.VISIBLE);
            copyButton.setVisibility(View.VISIBLE);
            try {
                // A missing or non-numeric "taal" makes parseInt throw NumberFormatException,
                // which falls back to mode 1.
                languageMode = Integer.parseInt(bundle.getString("taal"));
            } catch (NumberFormatException e) {
                languageMode = 1;
            }
            if (LanguageUtils.isSpeakable(languageMode)) {
                speak1Button.setVisibility(View.VISIBLE);
            }
            if (LanguageUtils.isSpeakable(LanguageUtils.otherLanguage(languageMode))) {
                speak2Button.setVisibility(View.VISIBLE);
            }
            SettingsStore.getInstance(this).setLanguageMode(languageMode);
        }
        // Saved instance state is applied after the intent extras, so on recreation it replaces
        // what they set.
        restoreState(savedInstanceState);
        handleProcessTextIntent();
        // Assigned at the end of onCreate; startVoiceInput only runs after a tap, by which time
        // the listener exists.
        recognitionListener = new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {

            }

            @Override
            public void onBeginningOfSpeech() {

            }

            @Override
            public void onRmsChanged(float rmsdB) {

            }

            @Override
            public void onBufferReceived(byte[] buffer) {

            }

            @Override
            public void onEndOfSpeech() {

            }

            @Override
            public void onError(int error) {

            }

            @Override
            public void onResults(Bundle results) {
                // Results from the in-process recognizer are only logged; the input is filled from
                // onActivityResult.
                Log.d("SPEECH RESULTS", ">>> onResults" + results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION).toString());
            }

            @Override
            public void onPartialResults(Bundle partialResults) {

            }

            @Override
            public void onEvent(int eventType, Bundle params) {

            }
        };
    }
    @Override
    protected void onDestroy() {
        // Pending ad steps would show their dialog on the closed screen.
        handler.removeCallbacks(showLoadingRunnable);
        handler.removeCallbacks(showInterstitialRunnable);
        if (adProgressDialog != null) {
            adProgressDialog.dismiss();
        }
        if (speechRecognizer != null) {
            // Releases the recognizer that startVoiceInput created last.
            speechRecognizer.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle icicle) {
        super.onSaveInstanceState(icicle);
        icicle.putCharSequence("etInput", inputText.getText());
        String outputTag = "etOutput";
        // A non-null tag holds the raw dictionary text, which restoreState needs to rebuild the
        // word list; otherwise the plain output is saved.
        if (outputText.getTag() != null) {
            icicle.putString(outputTag, outputText.getTag().toString());
        } else {
            icicle.putString(outputTag, outputText.getText().toString());
        }
        // Saved as visibility constants and set back unchanged by restoreState.
        icicle.putInt("btnCopy", copyButton.getVisibility());
        icicle.putInt("btnShare", shareButton.getVisibility());
        icicle.putInt("btnSpeak1", speak1Button.getVisibility());
        icicle.putInt("btnSpeak2", speak2Button.getVisibility());
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
