/*
 * Runs a two-card Hindi and English translation screen: the top card holds the text to translate,
 * and the bottom card shows the result that TranslateApi fetches in the background. Each card's
 * content area holds one child at a time, swapped by showInSrcPanel and showInTrgPanel. Every
 * swap, card toggle, keyboard change or connectivity broadcast ends in updateSrcToolbar or
 * updateTrgToolbar, so the menu items follow what is shown. The translation direction lives in
 * static AppState fields, which the radio buttons set and which translation and speech input read.
 * The inputText field is shared: the translate button and both audio actions write it just before
 * TranslateTask or TtsSpeaker reads it.
 */
package obroria.hindidictionaryoffline.hindikeyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import java.util.ArrayList;

import obroria.hindidictionaryoffline.hindikeyboard.util.TranslateApi;

/**
 * Activity that serves as its own click and toolbar-menu listener. onCreate must run first,
 * because every handler relies on the views it looks up and on the three views it builds in code.
 */
@SuppressWarnings("deprecation")
public class TranslatorPage extends AppCompatActivity implements View.OnClickListener, Toolbar.OnMenuItemClickListener {

	/**
	 * Watched by the global layout listener in onCreate; comparing its height with the root view's
	 * height reveals the soft keyboard.
	 */
	private LinearLayout rootLayout;

	/**
	 * showInSrcPanel keeps a single child here (srcText, keyboardView or srcProgress); the toolbar
	 * and translate-button logic compare getChildAt(0) against those views.
	 */
	private LinearLayout srcContent;
	private CardView srcCard;
	private Toolbar srcToolbar;
	private Button translateButton;

	/**
	 * Holds trgTextScroll or trgProgress, one at a time, as set by showInTrgPanel.
	 */
	private LinearLayout trgContent;
	private CardView trgCard;
	private Toolbar trgToolbar;

	private EditText srcText;
	private RecognitionOverlayView keyboardView;
	private ProgressBar srcProgress;

	private ScrollView trgTextScroll;
	private TextView trgText;
	private ProgressBar trgProgress;
	private RadioButton hindiRadio;
	private RadioButton englishRadio;
	private RadioGroup languageGroup;
	TranslateTask translateTask;
	/**
	 * Written just before use by the translate button and both audio actions; TranslateTask and
	 * speakInput read it, so the last writer wins.
	 */
	String inputText;
	/**
	 * Result of the last TranslateTask with any dictionary section cut off; null after a failed
	 * call.
	 */
	String translatedText;
	TtsSpeaker ttsPlayer = null;
	/**
	 * Set by the global layout listener rather than by the input method; true while the measured
	 * gap exceeds 150 dp.
	 */
	private boolean keyboardVisible = false;
	Intent speechIntent;
	SpeechRecognizer speechRecognizer;
	ArrayList<String> speechResults;
	/**
	 * onActivityResult matches this code to recognise the result of the speech activity started
	 * from the mic action.
	 */
	int speechRequestCode = 1;
	RecognitionListener speechListener;

	/**
	 * Refreshes both toolbars on each connectivity change; it is registered in onResume and
	 * unregistered in onPause, so it only runs while the screen is in the foreground.
	 */
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context,
				Intent intent) {
			TranslatorPage.this.updateSrcToolbar();
			TranslatorPage.this.updateTrgToolbar();
		}

	};

	/**
	 * Returns true at once when a network is up. Otherwise it shows a dialog with the given title
	 * and message and a single OK button, then returns false so callers skip their network work.
	 */
	private boolean ensureOnline(String title, String message) {
		if (isNetworkConnected())
			return true;
		AlertDialog.Builder builder = new AlertDialog.Builder(
				this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
		return false;
	}

	/**
	 * Asks the input method to hide the keyboard for the window that holds srcText.
	 */
	private void hideKeyboard() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(this.srcText.getApplicationWindowToken(),0);
	}

	/**
	 * Counts only an active network that reports itself connected; with no active network the
	 * result is false.
	 */
	private boolean isNetworkConnected() {
		NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if ((networkInfo != null) && (networkInfo.isConnected()))
			return true;
		return false;
	}

	/**
	 * Swaps the source panel's only child, skipping the swap if the view is already shown. Text
	 * sits at the top and other views are centred.
	 */
	private void showInSrcPanel(View view) {
		if (view != this.srcContent.getChildAt(0)) {
			this.srcContent.removeAllViews();
			LinearLayout panel = this.srcContent;
			int gravity = Gravity.CENTER;
			if (view == this.srcText)
				gravity = Gravity.TOP;
			panel.setGravity(gravity);
			this.srcContent.addView(view);
		}
		// The translate button stays disabled while either panel shows its progress bar, so the
		// button cannot start a second translation during the first.
		boolean enabled = false;
		if (view != this.srcProgress)
			if (this.trgContent.getChildAt(0) == this.trgProgress)
				enabled = false;
			else
				enabled = true;
		this.translateButton.setEnabled(enabled);
		updateSrcToolbar();
	}

	/**
	 * Applies the same swap rule as showInSrcPanel to the target card: the scrolling text sits at
	 * the top and the progress bar is centred.
	 */
	private void showInTrgPanel(View view) {
		if (view != this.trgContent.getChildAt(0)) {
			this.trgContent.removeAllViews();
			LinearLayout panel = this.trgContent;
			int mGravity = Gravity.CENTER;
			if (view == this.trgTextScroll)
				mGravity = Gravity.TOP;
			panel.setGravity(mGravity);
			this.trgContent.addView(view);
		}
		
		// Enabled only when neither side shows a progress bar; passing trgProgress here disables
		// translation until onPostExecute swaps the text back in.
		boolean flag = false;
		if ((this.srcContent.getChildAt(0) != this.srcProgress)
				&& (view != this.trgProgress))
			flag = true;
		this.translateButton.setEnabled(flag);
		updateTrgToolbar();
	}

	/**
	 * The icon alpha is 122 only when an item is both active and enabled, otherwise 61, so
	 * disabled items look dimmer; visibility and enabled state are always applied.
	 */
	private void setMenuItemState(MenuItem item, boolean visible,
			boolean active, boolean enabled) {
		item.setVisible(visible);
		if (active)
			if (enabled) {
				item.getIcon().setAlpha(122);
				item.setEnabled(enabled);
				return;
			}
		item.getIcon().setAlpha(61);
		item.setEnabled(enabled);
	}

	/**
	 * Rebuilds the source toolbar from three things: what srcContent shows, whether the target
	 * card is open, and whether the soft keyboard is up.
	 */
	private void updateSrcToolbar() {
		View child = this.srcContent.getChildAt(0);
		boolean isVisible = false;
		boolean isEnable = false;
		// The keyboard action appears only while the overlay view is shown, and it lets the user
		// return to the text field.
		if (child == this.keyboardView) {
			isVisible = true;
		}
		if (child == this.srcText) {
			isEnable = true;
		}
		this.srcToolbar.setTitle(AppState.sourceLabel);
		// The icon points down while the target card is open, right while that card is hidden with
		// the keyboard up, and up otherwise.
		int icon = R.drawable.ic_expander_up;
		if (this.trgCard.getVisibility() == View.VISIBLE)
			icon = R.drawable.ic_expander_down;
		else if (this.keyboardVisible)
			icon = R.drawable.ic_expander_right;

		this.srcToolbar.setNavigationIcon(icon);
		this.srcToolbar.getNavigationIcon().setAlpha(114);

		setMenuItemState(
				this.srcToolbar.getMenu().findItem(R.id.action_src_audio),
				true, true, true);
		setMenuItemState(this.srcToolbar.getMenu().findItem(R.id.action_mic),
				true, true, true);
		setMenuItemState(
				this.srcToolbar.getMenu().findItem(R.id.action_keyboard),
				isVisible, true, true);
		// Clear is offered only while typing, that is, with the text field shown and the keyboard
		// visible.
		setMenuItemState(this.srcToolbar.getMenu().findItem(R.id.action_clear),
				isEnable && this.keyboardVisible, true, true);

		// The loading indicator is always hidden here and the separator always shown.
		this.srcToolbar.findViewById(R.id.loading_indicator).setVisibility(View.GONE);
		this.srcToolbar.findViewById(R.id.menu_separator).setVisibility(View.VISIBLE);
	}

	/**
	 * Rebuilds the target toolbar. Audio, copy and share appear while a translation is in progress
	 * or shown, but only become usable once the text is shown.
	 */
	private void updateTrgToolbar() {
		View child = this.trgContent.getChildAt(0);

		boolean isAudioVisible = false;
		boolean isEnable = false;
		boolean isShareVisible = false;
		boolean isShareEnable = false;
		boolean isCopyVisible = false;
		boolean isCopyEnable = false;

		if (child == this.trgProgress || child == this.trgTextScroll)
			isAudioVisible = true;
		else
			isAudioVisible = false;
		if (child == this.trgTextScroll)
			isEnable = true;
		else
			isEnable = false;

		if (child == this.trgProgress || child == this.trgTextScroll)
			isShareVisible = true;
		else
			isShareVisible = false;
		if (child == this.trgTextScroll)
			isShareEnable = true;
		else
			isShareEnable = false;

		if (child == this.trgProgress || child == this.trgTextScroll)
			isCopyVisible = true;
		else
			isCopyVisible = false;
		if (child == this.trgTextScroll)
			isCopyEnable = true;
		else
			isCopyEnable = false;

		// Set together with sourceLabel wherever the language changes.
		this.trgToolbar.setTitle(AppState.targetLabel);
		int icon = R.drawable.ic_expander_down;
		if (this.srcCard.getVisibility() == View.VISIBLE)
			icon = R.drawable.ic_expander_up;
		this.trgToolbar.setNavigationIcon(icon);
		this.trgToolbar.getNavigationIcon().setAlpha(114);
		setMenuItemState(this.trgToolbar.getMenu()
				.findItem(R.id.action_trg_audio), isAudioVisible, true,
				isEnable);
		setMenuItemState(this.trgToolbar.getMenu().findItem(R.id.action_copy),
				isCopyVisible, true, isCopyEnable);

		setMenuItemState(this.trgToolbar.getMenu().findItem(R.id.action_share),
				isShareVisible, true, isShareEnable);

		this.trgToolbar.findViewById(R.id.loading_indicator).setVisibility(View.GONE);
		// All three visibility flags take the same value, so the separator shows exactly when the
		// panel holds the progress bar or the text.
		this.trgToolbar.findViewById(R.id.menu_separator).setVisibility(
				(isCopyVisible || isShareVisible || isAudioVisible) ? View.VISIBLE : View.GONE);

	}

	/**
	 * Speaks whatever inputText last held; the audio actions set it just before calling this.
	 */
	protected void speakInput() {
		ttsPlayer.speak(inputText);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Stops the recognizer started by the mic action. Any exception, including one from a null
		// recognizer, is ignored so the result below is still handled.
		try {
			speechRecognizer.stopListening();
			speechRecognizer.cancel();
		} catch (Exception e) {

		}
		// The first recognition result is appended after a space, so an empty field ends up
		// starting with a space.
		if (requestCode == this.speechRequestCode && resultCode == RESULT_OK) {
			// Example: with the field holding "hello" and a top result of "world", the text
			// becomes "hello world" and the cursor moves after it.
			this.speechResults = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			this.srcText.setText(String.valueOf(this.srcText.getText()
					.toString())
					+ " "
					+ data
							.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
							.get(0));
			this.srcText.setSelection(this.srcText.getText().length());
		}
	}

	/**
	 * finish runs before the default back handling, closing this screen.
	 */
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	public void onClick(View view) {

		// ensureOnline runs only for the translate button, because && short-circuits for other
		// views; when offline, the dialog appears and nothing else happens.
		if ((view == this.translateButton)
				&& (ensureOnline(
						getResources().getString(
								R.string.offline_on_translate_error_title),
						getResources().getString(
								R.string.offline_on_translate_error_message)))) {
			if (srcContent.getChildAt(0) == keyboardView) {
				showInTrgPanel(this.trgProgress);
			}

			else if (srcContent.getChildAt(0) == srcText) {
				// The keyboard is hidden first, which also lets the layout listener give the
				// target card back its earlier visibility.
				if (this.keyboardVisible == true) {
					hideKeyboard();
				}
				// The progress bar goes in before the task starts, which disables the translate
				// button until onPostExecute.
				showInTrgPanel(this.trgProgress);
				inputText = this.srcText.getText().toString();
				if (isNetworkConnected()) {
					translateTask = new TranslateTask();
					this.translateTask.execute();
				}
			}

		} else if ((view == this.srcToolbar) && (!this.keyboardVisible)) {
			this.trgCard
					.setVisibility(this.trgCard.getVisibility() == View.VISIBLE ? View.GONE
							: View.VISIBLE);
			updateSrcToolbar();
		} else if (view == this.trgToolbar) {
			this.srcCard
					.setVisibility(this.srcCard.getVisibility() == View.VISIBLE ? View.GONE
							: View.VISIBLE);
			updateTrgToolbar();
		}
	}

	/**
	 * Finds the layout views, builds the overlay and two progress bars in code, sets the Hindi to
	 * English default and wires all listeners before any shared text is read.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.translator_page);
		this.ttsPlayer = new TtsSpeaker();
		// The TtsSpeaker is set up here and released in onDestroy.
		this.ttsPlayer.initTts(this,"");

		this.rootLayout = findViewById(R.id.activity_main);
		
		this.languageGroup = findViewById(R.id.radioGroup);
		this.srcCard = findViewById(R.id.src_card);
		this.srcToolbar = findViewById(R.id.src_toolbar);
		this.srcToolbar.inflateMenu(R.menu.vinvid_first_card);
		this.srcToolbar.setOnMenuItemClickListener(this);
		this.srcToolbar.setOnClickListener(this);
		this.srcContent = findViewById(R.id.src_content);
		this.translateButton = findViewById(R.id.translate_button);
		this.translateButton.setOnClickListener(this);
		this.trgCard = findViewById(R.id.trg_card);
		this.trgToolbar = findViewById(R.id.trg_toolbar);
		this.trgToolbar.inflateMenu(R.menu.vinvid_second_card);
		this.trgToolbar.setOnMenuItemClickListener(this);
		this.trgToolbar.setOnClickListener(this);
		this.trgContent = findViewById(R.id.trg_content);
		this.srcText = findViewById(R.id.src_text);
		// These three views are not in the layout; they enter the panels only through
		// showInSrcPanel or showInTrgPanel.
		this.keyboardView = new RecognitionOverlayView(getApplicationContext());
		this.srcProgress = new ProgressBar(getApplicationContext());
		this.srcProgress.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.trgTextScroll = findViewById(R.id.trg_text_scroll);
		this.trgText = findViewById(R.id.trg_text);
		this.trgProgress = new ProgressBar(getApplicationContext());
		this.trgProgress.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.hindiRadio = findViewById(R.id.radioButton1);
		this.englishRadio = findViewById(R.id.radioButton2);
		// Defaults to Hindi to English.
		this.hindiRadio.setChecked(true);
		AppState.sourceLabel = "Hindi";
		AppState.targetLabel = "English";
		AppState.sourceLanguage = "hi";
		AppState.targetLanguage = "en";
		// A large gap between the root view and the layout height means the soft keyboard is shown
		this.rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					private int lastTrgVisibility;

					public void onGlobalLayout() {
						// Example: a 2000 px root view, a 1100 px layout and densityDpi 480 give
						// (2000 - 1100) / 3 = 300 dp, which is above 150, so the keyboard counts
						// as shown.
						int i = (int) ((TranslatorPage.this.rootLayout
								.getRootView().getHeight() - TranslatorPage.this.rootLayout
								.getHeight()) / (TranslatorPage.this
								.getResources().getDisplayMetrics().densityDpi / 160.0F));
						// When the keyboard appears, the target card's visibility is saved and the
						// card is hidden; when it goes away, that visibility is restored and
						// srcText loses focus. A gap of exactly 150 dp, or no change of state,
						// returns without touching the toolbar.
						if ((i > 150)
								&& (!TranslatorPage.this.keyboardVisible)) {
							TranslatorPage.this.keyboardVisible = true;
							this.lastTrgVisibility = TranslatorPage.this.trgCard
									.getVisibility();
							TranslatorPage.this.trgCard
									.setVisibility(View.GONE);
						} else if ((i < 150)
								&& (TranslatorPage.this.keyboardVisible)) {
							TranslatorPage.this.keyboardVisible = false;
							TranslatorPage.this.trgCard
									.setVisibility(this.lastTrgVisibility);
							TranslatorPage.this.srcText.clearFocus();
						} else {
							return;
						}
						TranslatorPage.this.updateSrcToolbar();
					}
				});
		// Both radio listeners write the same four AppState fields, so whichever runs last sets
		// the direction; only the checked branch clears both texts.
		this.hindiRadio
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (hindiRadio.isChecked()) {
							englishRadio.setChecked(false);
							AppState.sourceLabel = "Hindi";
							AppState.targetLabel = "English";
							AppState.sourceLanguage = "hi";
							AppState.targetLanguage = "en";
							updateSrcToolbar();
							updateTrgToolbar();
							srcText.setText("");
							trgText.setText("");
						} else {
							hindiRadio.setChecked(true);
							AppState.sourceLabel = "English";
							AppState.targetLabel = "Hindi";
							AppState.sourceLanguage = "en";
							AppState.targetLanguage = "hi";
							updateSrcToolbar();
							updateTrgToolbar();
						}
					}
				});

		this.englishRadio
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (englishRadio.isChecked()) {
							hindiRadio.setChecked(false);
							AppState.sourceLabel = "English";
							AppState.targetLabel = "Hindi";
							AppState.sourceLanguage = "en";
							AppState.targetLanguage = "hi";
							updateSrcToolbar();
							updateTrgToolbar();
							srcText.setText("");
							trgText.setText("");

						} else {
							englishRadio.setChecked(true);
							AppState.sourceLabel = "Hindi";
							AppState.targetLabel = "English";
							AppState.sourceLanguage = "hi";
							AppState.targetLanguage = "en";
							updateSrcToolbar();
							updateTrgToolbar();
						}
					}
				});

		// Every callback is empty; the recognised text arrives through onActivityResult instead.
		this.speechListener = new RecognitionListener() {

			@Override
			public void onBeginningOfSpeech() {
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
			public void onEvent(int eventType, Bundle params) {
			}

			@Override
			public void onPartialResults(Bundle partialResults) {
			}

			@Override
			public void onReadyForSpeech(Bundle params) {
			}

			@Override
			public void onResults(Bundle results) {
			}

			@Override
			public void onRmsChanged(float rmsdB) {
			}

		};

		// An ACTION_SEND share of type text/plain fills the source field with the shared text.
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();

		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if ("text/plain".equals(type)) {
				String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
				srcText.setText(sharedText);
			}
		}

	}

	/**
	 * Releases the speech engine and any recognizer before the activity is destroyed.
	 */
	protected void onDestroy() {
		this.ttsPlayer.shutdown();
		if (speechRecognizer != null) {
			speechRecognizer.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Each handled action returns true; unknown ids return false.
	 */
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		default:
			return false;
		case R.id.action_keyboard:
			showInSrcPanel(this.srcText);
			return true;
	    case R.id.action_mic:
			Toast toastUnavailableSttOffline;
			// Speech input needs a network here; when offline, a toast is shown and nothing
			// starts.
			if (isNetworkConnected() == false) {
				toastUnavailableSttOffline = Toast.makeText(
						getApplicationContext(),
						R.string.toast_unavailable_stt_offline,
						Toast.LENGTH_SHORT);
				toastUnavailableSttOffline.show();
				return true;
			}
			if (this.keyboardVisible) {

				hideKeyboard();
			}
			 
			// Any earlier recognizer is destroyed so only one exists at a time; the new one
			// listens in AppState.sourceLanguage.
			if (speechRecognizer != null) {
				speechRecognizer.destroy();
			}
			speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this
					.getApplicationContext());
			speechRecognizer.setRecognitionListener(speechListener);
			speechIntent = new Intent(
					RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
					AppState.sourceLanguage);
			speechIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
					TranslatorPage.class.getPackage().getName());
			speechRecognizer.startListening(speechIntent);

			// The same intent also starts the speech activity, whose result comes back in
			// onActivityResult with speechRequestCode; if starting it throws, a toast is shown
			// instead.
			try {
				startActivityForResult(speechIntent,
						this.speechRequestCode);
			} catch (Exception e) {
				Toast.makeText(
						getApplicationContext(),
						"Your device is not registered with TextToSpeech engine, please register through your device settings.",
						Toast.LENGTH_SHORT).show();
			}
			return true;

		case R.id.action_copy:
			// Copies the target text as shown, through the text-package ClipboardManager this file
			// imports.
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			CharSequence copiedText = this.trgText.getText();
			clipboard.setText(copiedText);
			Toast toastTranslationCopied;
			toastTranslationCopied = Toast.makeText(getApplicationContext(),
					R.string.translation_copied, Toast.LENGTH_SHORT);
			toastTranslationCopied.show();
			return true;
		case R.id.action_clear:
			this.srcText.setText("");
			return true;
		// Both audio actions first store their panel's text in inputText; a tap while speech is
		// playing stops it, and otherwise the text is spoken.
		case R.id.action_src_audio:
			inputText = this.srcText.getText().toString();
			if (ttsPlayer.isSpeaking()) {
				ttsPlayer.stop();
			} else {
				speakInput();
			}
			return true;
		case R.id.action_trg_audio:
			inputText = this.trgText.getText().toString();
			if (ttsPlayer.isSpeaking()) {
				ttsPlayer.stop();
			} else {
				speakInput();
			}
			return true;

		// Shares the translation as plain text through the system chooser.
		case R.id.action_share:
			Intent intent2 = new Intent(Intent.ACTION_SEND);
			intent2.setType("text/plain");
			intent2.putExtra(Intent.EXTRA_TEXT, trgText.getText().toString());
			startActivity(Intent.createChooser(intent2,
					getResources().getText(R.string.share_with)));
			return true;
		}
	}

	/**
	 * Must stay paired with registerReceiver in onResume, because unregistering a receiver that is
	 * not registered throws.
	 */
	protected void onPause() {
		super.onPause();
		unregisterReceiver(this.connectivityReceiver);
	}

	/**
	 * Only the two one-card states are restored: source open with target hidden, or the reverse;
	 * any other pair leaves both cards as laid out.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		int i = savedInstanceState.getInt("SRC_CARD_VISIBILITY");
		int j = savedInstanceState.getInt("TRG_CARD_VISIBILITY");
		if ((i == View.VISIBLE) && (j == View.GONE))
			this.trgCard.setVisibility(View.GONE);
		else if ((i == View.GONE) && (j == View.VISIBLE))
			this.srcCard.setVisibility(View.GONE);
		// The texts were saved as HTML, so they are read back through Html.fromHtml.
		this.srcText.setText(Html.fromHtml(savedInstanceState
				.getString("SRC_TEXT")));
		this.trgText.setText(Html.fromHtml(savedInstanceState
				.getString("TRG_TEXT")));
		updateSrcToolbar();
		updateTrgToolbar();
	}

	/**
	 * Toolbars are refreshed on each return to the foreground, as the receiver does on later
	 * connectivity changes.
	 */
	protected void onResume() {
		super.onResume();
		registerReceiver(this.connectivityReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		updateSrcToolbar();
		updateTrgToolbar();
	}

	/**
	 * Saves both card visibilities, and both texts as HTML, for onRestoreInstanceState.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("SRC_CARD_VISIBILITY",
				this.srcCard.getVisibility());
		outState.putInt("TRG_CARD_VISIBILITY",
				this.trgCard.getVisibility());
		outState.putString("SRC_TEXT", Html.toHtml(this.srcText.getText()));
		outState.putString("TRG_TEXT",
				Html.toHtml(this.trgText.getEditableText()));
	}

	/**
	 * Runs TranslateApi.translate off the main thread and puts the result into trgText. It ignores
	 * its params and reads inputText and the AppState languages when it runs, not when it is
	 * created.
	 */
	public class TranslateTask extends AsyncTask<String, Void, String> {
		public TranslateTask() {
		}

		/**
		 * Example: a reply of "hello\n\n###dict..." keeps only "hello", while a reply without the
		 * marker is kept whole.
		 */
		protected String doInBackground(String[] params) {
			try {
				// No word list here: only the text before the dictionary marker is shown.
				translatedText = TranslateApi.translate(inputText,
						AppState.sourceLanguage, AppState.targetLanguage).split("\n\n###dict")[0];
				return translatedText;
			} catch (Exception e) {
				e.printStackTrace();
				// No earlier translation stands in for this one.
				translatedText = null;
			}
			return translatedText;
		}

		/**
		 * Runs on the main thread, where view updates are allowed. Swapping in trgTextScroll
		 * refreshes the target toolbar and re-enables the translate button unless the source panel
		 * shows its progress bar.
		 */
		protected void onPostExecute(String result) {
			// A failed first translation leaves no text to show
			trgText.setText(translatedText == null ? "" : Html.fromHtml(translatedText));
			showInTrgPanel(TranslatorPage.this.trgTextScroll);
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

}
