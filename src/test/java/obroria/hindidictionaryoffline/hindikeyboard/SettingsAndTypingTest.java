/*
 * Robolectric tests cover AppSettings, PrivacyPolicy, AboutActivity and TypingActivity. The speak
 * helper, which other tests can call, taps a microphone, checks the recognizer request that was
 * started for a result, answers it with one string and returns the language the request asked for.
 * Typing is tested through two voice paths: results returned to the activity, and
 * ShadowSpeechRecognizer's results sent to the activity's recognitionListener. Only the ad count
 * is reset here, because these screens make no server calls.
 */
package obroria.hindidictionaryoffline.hindikeyboard;

import static obroria.hindidictionaryoffline.hindikeyboard.StartFlowTest.assertOpened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Typing, Settings, and the Privacy policy and About screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndTypingTest {

    @Before
    public void setUp() {
        AppConfig.adCount = 1;
    }

    @Test
    public void settingsShowsItsTitleAndOpensLicencesPrivacyPolicyAndAbout() {
        AppSettings settings = Robolectric.buildActivity(AppSettings.class).setup().get();
        // The action bar title reads "Settings", and the ad consent row is hidden.
        assertEquals("Settings", settings.getSupportActionBar().getTitle());
        assertEquals(View.GONE, settings.findViewById(R.id.setting_rel_admobconsent).getVisibility());

        // The licences row shows a dialog.
        settings.findViewById(R.id.setting_rel_license).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        settings.findViewById(R.id.setting_rel_privacy).performClick();
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        assertOpened(PrivacyPolicy.class, privacy);
        PrivacyPolicy page = Robolectric.buildActivity(PrivacyPolicy.class, privacy).setup().get();
        // The privacy screen's WebView loads AppConfig.privacyPolicyUrl.
        assertEquals(AppConfig.privacyPolicyUrl, shadowOf((WebView) page.findViewById(R.id.privacy_webview)).getLastLoadedUrl());

        settings.findViewById(R.id.about_rel).performClick();
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertOpened(AboutActivity.class, about);
        // Building About from the intent only checks that the screen starts without throwing.
        Robolectric.buildActivity(AboutActivity.class, about).setup();
    }

    @Test
    public void typingAppendsVoiceResultsEditsCopiesAndKeepsItsText() {
        ActivityController<TypingActivity> controller = Robolectric.buildActivity(TypingActivity.class).setup();
        TypingActivity typing = controller.get();
        EditText box = typing.findViewById(R.id.txtText);

        // Copying an empty box shows a toast and copies nothing.
        typing.findViewById(R.id.copy).performClick();
        assertEquals("Please add some text..", ShadowToast.getTextOfLatestToast());

        // Each result is appended exactly as heard, so the second one's leading space gives
        // "नमस्ते दुनिया".
        speak(typing, R.id.micro, "नमस्ते");
        speak(typing, R.id.micro, " दुनिया");
        assertEquals("नमस्ते दुनिया", box.getText().toString());

        typing.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) typing.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("नमस्ते दुनिया", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Clear removes one char from the end, here the trailing vowel sign, which leaves "नमस्ते
        // दुनिय".
        typing.findViewById(R.id.clear).performClick();
        assertEquals("नमस्ते दुनिय", box.getText().toString());

        // The activity is fully destroyed and a new one still shows the text, so the text is
        // stored outside the activity.
        controller.pause().stop().destroy();
        TypingActivity reopened = Robolectric.buildActivity(TypingActivity.class).setup().get();
        EditText reopenedBox = reopened.findViewById(R.id.txtText);
        assertEquals("नमस्ते दुनिय", reopenedBox.getText().toString());

        // Delete asks first, and only the positive button empties the box.
        reopened.findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("", reopenedBox.getText().toString());

        // Speech the in-app recognizer hears follows the typed text after a space.
        reopenedBox.setText("नमस्ते");
        reopened.findViewById(R.id.micro).performClick();
        // The listener gets onBeginningOfSpeech before the results, in the order a real recognizer
        // uses.
        reopened.recognitionListener.onBeginningOfSpeech();
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("दुनिया")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        assertEquals("नमस्ते दुनिया", reopenedBox.getText().toString());
    }

    /** Taps a screen's microphone, answers the recognizer with the text and gives the language it listened in. */
    static String speak(Activity screen, int microphone, String text) {
        screen.findViewById(microphone).performClick();
        // The click must have started an activity for result, and its intent must be
        // ACTION_RECOGNIZE_SPEECH.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(text)));
        // The result reaches the screen's onActivityResult as RESULT_OK with the text in
        // EXTRA_RESULTS.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, result);
        // Null when the request set no EXTRA_LANGUAGE.
        return request.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE);
    }
}
