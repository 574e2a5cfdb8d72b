/*
 * Robolectric tests drive the Vinvid_Dictonary screen and TranslatorPage against the server that
 * TestSupport.useServer selects before each test. The static search helper types a word, clicks
 * the search card and blocks until the progress bar is gone, so the assertions after it read a
 * finished lookup; HistoryTest reuses it. Between them the tests cover an empty search, meanings
 * and saved history, copying a tapped row, the lookup direction set on the translator screen,
 * shared text, recreation and long input. The TranslatorPage tests cover translating, copying,
 * sharing, speaking, language radio buttons and the offline dialog.
 */
package obroria.hindidictionaryoffline.hindikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** The Dictionary and TranslatorPage against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryAndPageTest {

    /**
     * HomeTest changes the static AppConfig.adCount through remote config, and static fields
     * outlive a single test, so each test starts it back at 1 before pointing the app at the
     * server.
     */
    @Before
    public void setUp() throws Exception {
        AppConfig.adCount = 1;
        TestSupport.useServer();
    }

    /**
     * inputText is a static field read off the class rather than off the dictionary passed in, so
     * the typed word goes to whichever view that field holds. The progress bar turning GONE is the
     * only sign the helper takes that the lookup has ended.
     */
    static void search(Vinvid_Dictonary dictionary, String word) {
        Vinvid_Dictonary.inputText.setText(word);
        dictionary.findViewById(R.id.cv_search).performClick();
        TestSupport.waitUntil(() -> dictionary.progressBar.getVisibility() == View.GONE);
    }

    @Test
    public void aSearchShowsTheMeaningsSavesHistoryAndATappedRowIsCopied() {
        Vinvid_Dictonary dictionary = Robolectric.buildActivity(Vinvid_Dictonary.class).setup().visible().get();
        // The click comes before any lookup with the input still empty, so the latest toast can
        // only be the prompt for a keyword.
        dictionary.findViewById(R.id.cv_search).performClick();
        assertEquals("Please enter keyword.", ShadowToast.getTextOfLatestToast());

        search(dictionary, "water");
        // Saved history sits in a preference under "DictHistory" as JSON, so the check looks for
        // the searched word in a "text1" field.
        assertTrue(Vinvid_Dictonary.outputText.getText().toString().startsWith("पानी"));
        assertTrue(TranslatorTest.history(dictionary, "DictHistory").contains("\"text1\":\"water\""));

        // Idling lets the RecyclerView lay out its rows; without it getChildAt could return null.
        TestSupport.idle();
        RecyclerView rows = dictionary.outputList;
        // "water" yields four meaning rows from the server, and tapping the third one (index 2)
        // must put exactly that row's text, "सींचना", on the clipboard.
        assertEquals(4, rows.getAdapter().getItemCount());
        rows.getChildAt(2).performClick();
        ClipboardManager clipboard = (ClipboardManager) dictionary.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("सींचना", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The history icon must start Vinvid_DHistory.
        dictionary.findViewById(R.id.img_history).performClick();
        TestSupport.idle();
        StartFlowTest.assertOpened(Vinvid_DHistory.class, shadowOf(dictionary).getNextStartedActivity());
    }

    @Test
    public void afterTheTranslatorsEnButtonEnterLooksAHindiWordUpInEnglish() {
        // btn_lang2 is clicked on a throwaway Vinvid_Translator, and a fresh Vinvid_Dictonary then
        // translates Hindi into English, so that choice has to outlive the translator instance
        // that set it.
        Robolectric.buildActivity(Vinvid_Translator.class).setup().get().findViewById(R.id.btn_lang2).performClick();
        Vinvid_Dictonary dictionary = Robolectric.buildActivity(Vinvid_Dictonary.class).setup().get();
        Vinvid_Dictonary.inputText.setText("पानी");
        // A key-down Enter on the input starts the lookup the same way the search card does.
        Vinvid_Dictonary.inputText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        TestSupport.waitUntil(() -> dictionary.progressBar.getVisibility() == View.GONE);
        assertTrue(Vinvid_Dictonary.outputText.getText().toString().startsWith("Water"));
    }

    @Test
    public void sharedTextIsLookedUpAtOnceAndTheResultSurvivesRecreation() {
        // An ACTION_SEND intent of type text/plain carrying "water" makes the screen look the word
        // up during setup, with no click.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "water");
        ActivityController<Vinvid_Dictonary> controller = Robolectric.buildActivity(Vinvid_Dictonary.class, send).setup();
        TestSupport.waitUntil(() -> controller.get().progressBar.getVisibility() == View.GONE);
        assertTrue(Vinvid_Dictonary.outputText.getText().toString().startsWith("पानी"));

        // After recreate the test waits again before checking that the input still reads "water"
        // and that the list still has its four rows.
        Vinvid_Dictonary recreated = controller.recreate().get();
        TestSupport.waitUntil(() -> recreated.progressBar.getVisibility() == View.GONE);
        assertEquals("water", Vinvid_Dictonary.inputText.getText().toString());
        assertEquals(4, recreated.outputList.getAdapter().getItemCount());
    }

    @Test
    public void textLongerThanOneRequestIsLookedUpOnceAndARecreatedResultIsNoNewHistory() {
        ActivityController<Vinvid_Dictonary> controller = Robolectric.buildActivity(Vinvid_Dictonary.class).setup();
        // Sixty copies of "water" joined by spaces make 359 characters. Splitting on "पानी" with
        // limit -1 yields one piece more than the number of matches, so 60 matches mean each word
        // was translated once, with none dropped or doubled.
        search(controller.get(), String.join(" ", java.util.Collections.nCopies(60, "water")));
        assertEquals(60, Vinvid_Dictonary.outputText.getText().toString().split("पानी", -1).length - 1);

        // After "good" is searched, recreating the screen must leave exactly one "good" entry in
        // the history, so showing a result again does not save it again.
        search(controller.get(), "good");
        Vinvid_Dictonary recreated = controller.recreate().get();
        assertEquals(1, TranslatorTest.history(recreated, "DictHistory").split("\"text1\":\"good\"", -1).length - 1);
    }

    @Test
    public void translatorPageTranslatesCopiesSharesAndSpeaksTheTarget() {
        TranslatorPage page = Robolectric.buildActivity(TranslatorPage.class).setup().get();
        TestSupport.idle();
        // radioButton2 sets the static AppState.sourceLanguage to "en" and unchecks radioButton1.
        page.findViewById(R.id.radioButton2).performClick();
        assertEquals("en", AppState.sourceLanguage);
        RadioButton hindi = page.findViewById(R.id.radioButton1);
        assertFalse(hindi.isChecked());
        ((TextView) page.findViewById(R.id.src_text)).setText("good water");
        TextView target = page.findViewById(R.id.trg_text);
        page.findViewById(R.id.translate_button).performClick();
        // The target is empty until the translation arrives, so any text at all marks the end of
        // the request; "good water" becomes "अच्छा पानी".
        TestSupport.waitUntil(() -> target.getText().length() > 0);
        assertEquals("अच्छा पानी", target.getText().toString());

        Toolbar targetBar = page.findViewById(R.id.trg_toolbar);
        // The copy, share and audio actions are run through the target toolbar's menu. Share
        // starts a chooser whose EXTRA_INTENT carries the translated text.
        targetBar.getMenu().performIdentifierAction(R.id.action_copy, 0);
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("अच्छा पानी", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        targetBar.getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals("अच्छा पानी", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // The speech engine (the host's) reports it is ready.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Speaking only after onInit reports SUCCESS; the shadow then records the last text handed
        // to the engine.
        targetBar.getMenu().performIdentifierAction(R.id.action_trg_audio, 0);
        assertEquals("अच्छा पानी", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        // English to Hindi and the text survive a recreate; one known word shows its translation alone.
        ActivityController<TranslatorPage> controller = Robolectric.buildActivity(TranslatorPage.class).setup();
        // A second page, separate from the first, is switched to English before its source text is
        // set.
        controller.get().findViewById(R.id.radioButton2).performClick();
        ((TextView) controller.get().findViewById(R.id.src_text)).setText("water");
        // The source text and the English-to-Hindi choice must survive recreate. The comparisons
        // trim, so surrounding whitespace does not count.
        TranslatorPage recreated = controller.recreate().get();
        TextView recreatedSource = recreated.findViewById(R.id.src_text);
        assertEquals("water", recreatedSource.getText().toString().trim());
        TextView recreatedTarget = recreated.findViewById(R.id.trg_text);
        recreated.findViewById(R.id.translate_button).performClick();
        TestSupport.waitUntil(() -> recreatedTarget.getText().length() > 0);
        assertEquals("पानी", recreatedTarget.getText().toString().trim());

        // hindi is the radio button of the first page. Clicking it sets the static source language
        // back to "hi" and unchecks that page's radioButton2.
        hindi.performClick();
        assertEquals("hi", AppState.sourceLanguage);
        assertFalse(((RadioButton) page.findViewById(R.id.radioButton2)).isChecked());
    }

    @Test
    public void translatorPageOfflineShowsTheOfflineDialog() {
        TranslatorPage page = Robolectric.buildActivity(TranslatorPage.class).setup().get();
        // With no active network the page counts as offline.
        shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((TextView) page.findViewById(R.id.src_text)).setText("water");
        page.findViewById(R.id.translate_button).performClick();
        // Instead of a translation the page shows an AlertDialog with a visible positive button,
        // and the target text stays empty.
        AlertDialog offline = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offline.isShowing());
        assertEquals(View.VISIBLE, offline.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals("", ((TextView) page.findViewById(R.id.trg_text)).getText().toString());
    }
}
