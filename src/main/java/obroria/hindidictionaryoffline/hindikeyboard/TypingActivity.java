/*
 * Runs a text-entry screen where the user types, dictates by voice, copies, shares and deletes
 * text, with ads shown around it. onCreate restores the last text from the saveVoiceText
 * preferences, wires each button and builds the RecognitionListener that startVoiceRecognition
 * later attaches; onPause writes the text back under the same key. Spoken text can reach textBox
 * two ways: through the listener's onResults and through onActivityResult. showAds either loads
 * AdMob, whose interstitial is shown on back, or schedules a loading dialog and a Facebook
 * interstitial on the shared handler. onBackPressed and onDestroy cancel those scheduled tasks.
 */
package obroria.hindidictionaryoffline.hindikeyboard;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;

import prefs.util.shared.store.PreferenceStore;

/**
 * Handles the back and share buttons through its own onClick; the other buttons get anonymous
 * listeners in onCreate.
 */
public class TypingActivity extends AppCompatActivity
        implements View.OnClickListener {

    private EditText textBox;
    ImageView shareButton, clearButton, deleteButton;
    private ImageView copyButton;
    ImageView backButton;
    /**
     * Holds the last text copied or shared; shareText and the copy button set it, and only the
     * clipboard call reads it.
     */
    private String sharedText;
    public Button micButton;
    /**
     * year, month and day start at today's date in onCreate and are replaced by dateSetListener;
     * month is zero-based as Calendar.MONTH gives it, which DatePickerDialog also expects.
     */
    private int year;
    SharedPreferences preferences;
    ArrayList<String> spokenResults;
    Intent recognizerIntent;
    RecognitionListener recognitionListener;
    String spokenText;
    private int day;
    private int month;
    /**
     * Request code passed to startActivityForResult; onActivityResult only handles results
     * carrying this same value, 1.
     */
    int speechRequestCode = 1;
    /**
     * Text present when speech began, plus a trailing space; onResults puts it in front of the
     * recognized words so dictation adds to the text instead of replacing it.
     */
    private String previousText = "";

    SpeechRecognizer speechRecognizer;
    AdView bannerAdView;
    com.google.android.gms.ads.InterstitialAd interstitialAdMob;
    com.google.android.gms.ads.AdRequest bannerAdRequest, adRequest;
    InterstitialAd facebookInterstitial;
    ProgressDialog loadingDialog;
    /**
     * Created while the activity is built on the main thread, so the posted ad tasks run on the UI
     * thread and can show dialogs.
     */
    Handler handler = new Handler();

    /**
     * Ads are skipped when REMOVE_ADS is set or AdHelper.isOnline is false. EEA users without
     * stored consent get only the consent form. Otherwise the static AppConfig.adCount picks the
     * network: each call below 6 increments it and loads AdMob. From 0, calls one to six use AdMob
     * and the seventh onward schedules the Facebook interstitial.
     */
    private void showAds() {
        if (!PreferenceStore.getInstance().getBoolean("REMOVE_ADS")
                && AdHelper.isOnline(this)) {
            if (PreferenceStore.getInstance().getBoolean("EEA_USER")) {
                if (!PreferenceStore.getInstance().getBoolean("ADS_CONSENT_SET")) {
                    AdHelper.showConsentForm(this, this);
                    return;
                } else if (AppConfig.adCount < 6) {
                    ++AppConfig.adCount;
                    loadAdMobAds();
                    return;
                }
            } else if (AppConfig.adCount < 6) {
                ++AppConfig.adCount;
                loadAdMobAds();
                return;
            }
            // Shows the loading dialog after 2 seconds and starts the Facebook load one second
            // later, so loadingDialog is already set when that ad's listener dismisses it.
            handler.postDelayed(showLoadingTask, 2000);
            handler.postDelayed(showInterstitialTask, 3000);
        }
    }

    private void closeActivity() {
        this.finish();
    }

    /**
     * Builds a banner request and an interstitial request, attaching the extras bundle to both
     * only when SHOW_NON_PERSONALIZE_ADS is set. It then loads the banner in adVieww and starts
     * loading the interstitial. Any exception is printed and swallowed, so an ad failure does not
     * stop onCreate.
     */
    private void loadAdMobAds() {
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            extras.putInt("rdp", 1);
            if (PreferenceStore.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS")) {
                com.google.android.gms.ads.AdRequest.Builder bannerBuilder = new com.google.android.gms.ads.AdRequest.Builder();
                bannerBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                bannerAdRequest = bannerBuilder.build();
                com.google.android.gms.ads.AdRequest.Builder interstitialBuilder = new com.google.android.gms.ads.AdRequest.Builder();
                interstitialBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                adRequest = interstitialBuilder.build();
            } else {
                bannerAdRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
                adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
            }
            bannerAdView = findViewById(R.id.adVieww);
            bannerAdView.loadAd(bannerAdRequest);
            interstitialAdMob = new com.google.android.gms.ads.InterstitialAd(this);
            interstitialAdMob.setAdUnitId(AppConfig.adMobUnitId);
            interstitialAdMob.loadAd(adRequest);
            // Closing the interstitial finishes the activity, completing the exit that
            // onBackPressed began through showInterstitialOrClose.
            interstitialAdMob.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Show interstitial admob ads*/
    private void showInterstitialOrClose() {
        // interstitialAdMob stays null when showAds never chose AdMob, and isLoaded is false while
        // loading is still under way; in either case the screen closes at once.
        if (interstitialAdMob != null && interstitialAdMob.isLoaded()) {
            interstitialAdMob.show();
        } else {
            closeActivity();
        }
    }

    /* Start Voice Recognition Process*/
    private void startVoiceRecognition() {
        // Destroys any earlier recognizer first, so repeated taps on the mic keep only one
        // instance bound to recognitionListener.
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getApplicationContext());
        speechRecognizer.setRecognitionListener(recognitionListener);
        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "hi");
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, TypingActivity.class.getPackage().getName());
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak Now...");
        // The same intent is used twice: the in-process recognizer starts listening and reports to
        // recognitionListener, and the intent also launches the system recognition activity, whose
        // result comes back in onActivityResult.
        speechRecognizer.startListening(recognizerIntent);
        try {
            // startActivityForResult throws when no activity handles the speech intent; the
            // exception is logged and the user gets a long toast.
            startActivityForResult(recognizerIntent, speechRequestCode);
        } catch (Exception e) {
            Log.e("Speech recognizer", e.toString());
            Toast.makeText(getApplicationContext(),
                    "Your device is not registered with TextToSpeech engine, please register through your device settings.",
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    /* Start Share Functionality */
    private void shareText() {
        // Sends the current text through a text/plain ACTION_SEND chooser; an empty box is shared
        // as an empty string.
        sharedText = this.textBox.getText().toString();
        Intent localIntent = new Intent();
        localIntent.setType("text/plain");
        localIntent.setAction(Intent.ACTION_SEND);
        localIntent.putExtra(Intent.EXTRA_TEXT, this.textBox.getText().toString());
        TypingActivity.this.startActivity(Intent.createChooser(localIntent, "Share"));
    }

    /* Delete the last character */
    public void deleteLastChar() {
        // Example: for "abc", index is 2, so the box becomes "ab" and the cursor goes to position
        // 2, its end. On an empty box index would be -1, so the length check skips both calls.
        String locStr = textBox.getText().toString();
        int index = locStr.length() - 1;
        if (locStr.length() > 0) {
            textBox.setText(locStr.substring(0, index));
            textBox.setSelection(index);
        }
    }

    /* Confirm before delete all text*/
    public void confirmClearText() {
        // Only the Yes button empties the box; No or cancelling leaves the text untouched.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(
                "Are you sure you want to clear text?");

        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        textBox.setText("");
                    }
                });

        builder.setNegativeButton(
                "No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /* Toggle the soft keyboard */
    @SuppressLint("WrongConstant")
    public void keyboardClicked(View v) {
        // toggleSoftInput hides the keyboard if it is showing and otherwise shows it with
        // SHOW_FORCED.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Stores the picked date in the fields so the next DatePickerDialog from onCreateDialog opens
     * on it.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
            TypingActivity.this.year = year;
            TypingActivity.this.month = month;
            TypingActivity.this.day = day;
        }
    };

    /* Append the recognized speech to the text box */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Stops and cancels the in-process recognizer started alongside the system activity;
            // any exception, for instance when speechRecognizer is null, is ignored.
            speechRecognizer.stopListening();
            speechRecognizer.cancel();
        } catch (Exception e) {

        }
        if (requestCode == speechRequestCode && resultCode == RESULT_OK) {
            spokenResults = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            // Only the first hypothesis is used, and it is appended with no separator: a box
            // holding "ab" and a result "cd" becomes "abcd".
            String text = spokenResults.get(0);
            if (textBox.getText().toString().length() > 0) {
                textBox.setText(textBox.getText().toString() + text);
            } else {
                textBox.setText(text);
            }
        }
    }

    /* Finish current activity*/
    @Override
    public void onBackPressed() {
        // Cancels the pending loading-dialog and Facebook tasks so neither fires after the user
        // has chosen to leave.
        if (handler != null) {
            handler.removeCallbacks(showLoadingTask);
            handler.removeCallbacks(showInterstitialTask);
        }
        // With ads enabled, the exit may wait for the AdMob interstitial, whose close listener
        // calls finish.
        if (!PreferenceStore.getInstance().getBoolean("REMOVE_ADS"))
            showInterstitialOrClose();
        else
            this.closeActivity();
    }

    @Override
    public void onClick(View paramView) {
        // Only the back and share ids are handled; any other view passed here is ignored.
        switch (paramView.getId()) {
            case R.id.img_back:
                onBackPressed();
                break;

            case R.id.share:
                shareText();
                break;
        }
    }

    @SuppressLint({"WrongViewCast", "WrongConstant"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_typing);

        /** Text Box**/
        textBox = findViewById(R.id.txtText);

        // Runs after setContentView because loadAdMobAds looks up adVieww in the layout; the
        // buttons are not needed yet.
        showAds();
        /** Button Initialization **/
        micButton = findViewById(R.id.micro);
        copyButton = findViewById(R.id.copy);
        shareButton = findViewById(R.id.share);
        deleteButton = findViewById(R.id.delete);
        clearButton = findViewById(R.id.clear);

        shareButton.setOnClickListener(this);
        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(this);

        // Copies only non-empty text; an empty box gets a prompt toast and leaves the clipboard
        // unchanged.
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!textBox.getText().toString().equals("")) {
                    sharedText = textBox.getText().toString();

                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(sharedText);

                    /** Display Toast **/
                    Toast.makeText(getApplicationContext(), "Text Copied successfully", Toast.LENGTH_SHORT).show();
                } else {
                    /** Display Toast **/
                    Toast.makeText(TypingActivity.this, "Please add some text..", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The clear view removes one character, while the delete view below asks before emptying
        // the whole box.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteLastChar();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmClearText();
            }
        });

        // Restores the text onPause saved under savedDesc, or leaves the box empty on first run.
        preferences = this.getSharedPreferences("saveVoiceText", MODE_PRIVATE);
        textBox.setText(preferences.getString("savedDesc", ""));
        // Seeds the date fields with today so onCreateDialog has a valid starting date before any
        // pick.
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        micButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceRecognition();
            }
        });

        // Assigned during onCreate, so it is set by the time a mic tap runs startVoiceRecognition
        // and hands it to the recognizer.
        recognitionListener = new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle bundle) {

            }

            /* Start Listen*/
            @Override
            public void onBeginningOfSpeech() {
                // Sets previousText to the current text plus one space, or to nothing when the box
                // is empty.
                previousText = "";
                if (!textBox.getText().toString().isEmpty()) {
                    previousText = textBox.getText().toString() + " ";
                }
            }

            @Override
            public void onRmsChanged(float v) {

            }

            @Override
            public void onBufferReceived(byte[] bytes) {

            }

            @Override
            public void onEndOfSpeech() {

            }

            @Override
            public void onError(int errorCode) {
            }

            /* Get Voice Results*/
            @Override
            public void onResults(Bundle bundle) {
                // Takes the first hypothesis and moves the cursor to the end: previousText "hello
                // " and result "world" give "hello world" with the cursor at 11.
                ArrayList<String> results = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                spokenText = results.get(0);
                /** Getting the EditText **/
                textBox.setText(previousText + spokenText);
                textBox.setSelection(textBox.getText().length());
            }

            @Override
            public void onPartialResults(Bundle bundle) {

            }

            @Override
            public void onEvent(int i, Bundle bundle) {

            }
        };

        textBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only dialog id 0 is defined; it opens on the stored year, month and day, and any other
        // id yields no dialog.
        if (id == 0) {
            return new DatePickerDialog(this, dateSetListener, year, month, day);
        }
        return null;
    }

    /* Load Ads Progress Show */
    Runnable showLoadingTask = new Runnable() {
        @Override
        public void run() {
            // Indeterminate dialog with an empty title; it stays up until the Facebook listener
            // dismisses it on load or on error.
            loadingDialog = ProgressDialog.show(TypingActivity.this,
                    "", "Ads Loading. Please wait...", true);
        }
    };

    /* Load Ads */
    Runnable showInterstitialTask = new Runnable() {
        @Override
        public void run() {
            // Creates a new Facebook interstitial on each run; onAdLoaded shows it right after
            // dismissing the loading dialog.
            facebookInterstitial = new InterstitialAd(TypingActivity.this,
                    AppConfig.facebookBannerId);

            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Stay on the current activity
                    loadingDialog.dismiss();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    loadingDialog.dismiss();
                    facebookInterstitial.show();
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            };

            facebookInterstitial.setAdListener(interstitialAdListener);

            facebookInterstitial.loadAd();
        }
    };

    @Override
    protected void onDestroy() {
        // Pending ad steps would show their dialog on the closed screen.
        handler.removeCallbacks(showLoadingTask);
        handler.removeCallbacks(showInterstitialTask);
        // loadingDialog exists only if showLoadingTask has run.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Releases the recognizer and the Facebook ad, each only if it was created.
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves on every pause so the text survives leaving the screen; onCreate reads it back.
        preferences.edit().putString("savedDesc", textBox.getText().toString()).apply();
    }
}
