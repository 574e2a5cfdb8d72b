/*
 * Drives the Vinvid_Translator activity through Robolectric. Most tests type or deliver text,
 * click a language button, and wait through TestSupport.waitUntil until progressBar is GONE, which
 * marks the background translation as finished. Results are then read from outputText, the
 * outputRecycler adapter, the clipboard, started intents, files in the cache dir and the "mPref"
 * SharedPreferences. setUp resets the static state that would otherwise carry from test to test:
 * AppConfig.adCount, AppConfig.serverUrl and Mp3Player's instance field. Some tests point
 * serverUrl at port 1 or at an HttpServer of their own.
 */
package obroria.hindidictionaryoffline.hindikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The Translator screen against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class TranslatorTest {

    @Before
    public void setUp() throws Exception {
        // AppConfig.adCount is static and outlives a single test, so it is set again before each
        // activity is built.
        AppConfig.adCount = 1;
        TestSupport.useServer();
        // Each test is a new start of the app: the player is made again with this test's context.
        java.lang.reflect.Field player = Mp3Player.class.getDeclaredField("instance");
        // setAccessible lets reflection write the field whatever its access modifier.
        player.setAccessible(true);
        player.set(null, null);
    }

    /** Types the text, taps the language button and waits for the translation to finish. */
    static void translate(Vinvid_Translator translator, String text, int languageButton) {
        translator.inputText.setText(text);
        translator.findViewById(languageButton).performClick();
        // waitUntil runs the main looper so the UI updates posted by the background work take
        // effect; it fails after 15 seconds.
        TestSupport.waitUntil(() -> translator.progressBar.getVisibility() == View.GONE);
    }

    static String history(Context context, String key) {
        // Mode 0 is MODE_PRIVATE; a missing key gives "", so contains checks also work before any
        // history is saved.
        return context.getSharedPreferences("mPref", 0).getString(key, "");
    }

    @Test
    public void englishToHindiShowsTheMeaningsCopiesSharesSpeaksAndSavesHistory() throws Exception {
        Vinvid_Translator translator = Robolectric.buildActivity(Vinvid_Translator.class).setup().get();
        translate(translator, "water", R.id.btn_lang1);
        String output = translator.outputText.getText().toString();
        assertTrue(output, output.startsWith("पानी"));
        assertEquals(View.VISIBLE, translator.outputRecycler.getVisibility());
        RecyclerView.Adapter<?> rows = translator.outputRecycler.getAdapter();
        // The row count for the dictionary part of "water" is fixed at 4, so a change in how
        // meanings become rows changes this number.
        assertEquals(4, rows.getItemCount());
        // History is stored as JSON text, with the source text under "text1".
        assertTrue(history(translator, "History").contains("\"text1\":\"water\""));

        translator.copyButton.performClick();
        ClipboardManager clipboard = (ClipboardManager) translator.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the whole output text on the primary clip, including anything after the first
        // line.
        assertEquals(output, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        translator.shareButton.performClick();
        Intent chooser = shadowOf(translator).getNextStartedActivity();
        // Share starts a chooser, and the text sits in the intent wrapped under EXTRA_INTENT.
        assertEquals(output, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        assertEquals(View.VISIBLE, translator.speak2Button.getVisibility());
        translator.speak2Button.performClick();
        // The wait is for a cache file starting with "playback" that is longer than 44 bytes, the
        // size of a canonical WAV header, so it holds data beyond the header.
        TestSupport.waitUntil(() -> Arrays.stream(translator.getCacheDir().listFiles()).anyMatch(f -> f.getName().startsWith("playback") && f.length() > 44));
        File audio = Arrays.stream(translator.getCacheDir().listFiles()).filter(f -> f.getName().startsWith("playback")).findFirst().get();
        assertEquals("RIFF", new String(Files.readAllBytes(audio.toPath()), 0, 4, "US-ASCII"));
    }

    @Test
    public void theTranslationSurvivesRecreationAndTranslateMoreOpensTranslatorPage() {
        ActivityController<Vinvid_Translator> controller = Robolectric.buildActivity(Vinvid_Translator.class).setup();
        translate(controller.get(), "water", R.id.btn_lang1);
        // recreate destroys and rebuilds the activity, so input, output and rows must come back
        // from saved state.
        Vinvid_Translator recreated = controller.recreate().get();
        assertEquals("water", recreated.inputText.getText().toString());
        assertTrue(recreated.outputText.getText().toString().startsWith("पानी"));
        assertEquals(4, recreated.outputRecycler.getAdapter().getItemCount());
        // Splitting with limit -1 and subtracting one counts occurrences: for example, "a X b"
        // split on X gives 2 pieces, which is 1 occurrence. Exactly 1 means recreation added no
        // second history entry.
        assertEquals(1, history(recreated, "History").split("\"text1\":\"water\"", -1).length - 1);

        recreated.findViewById(R.id.translatemore).performClick();
        // Runs whatever the click posted to the main looper before the started activity is read.
        TestSupport.idle();
        StartFlowTest.assertOpened(TranslatorPage.class, shadowOf(recreated).getNextStartedActivity());
    }

    /** The language buttons name the language translated into; Enter and speech follow the mode. */
    @Test
    public void enterTranslatesEnglishIntoHindiSpeechFollowsTheModeAndEnTranslatesHindiIntoEnglish() throws Exception {
        Vinvid_Translator translator = Robolectric.buildActivity(Vinvid_Translator.class).setup().get();
        translator.inputText.setText("water");
        // With no language button tapped yet, Enter translates English into Hindi.
        translator.inputText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        TestSupport.waitUntil(() -> translator.progressBar.getVisibility() == View.GONE);
        assertTrue(translator.outputText.getText().toString().startsWith("पानी"));

        // A server of the test's own records which language each speech request asks for.
        List<String> asked = new CopyOnWriteArrayList<>();
        // Port 0 takes a free port. The handler records the query and answers 200 with length -1,
        // meaning no body.
        HttpServer speech = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        speech.createContext("/tts", exchange -> {
            asked.add(exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        speech.start();
        // Speech requests now go to this server; TestSupport.useServer further down points the app
        // back.
        AppConfig.serverUrl = "http://localhost:" + speech.getAddress().getPort() + "/";
        translator.speak1Button.performClick();
        TestSupport.waitUntil(() -> asked.size() == 1);
        translator.speak2Button.performClick();
        TestSupport.waitUntil(() -> asked.size() == 2);
        speech.stop(0);
        // getQuery returns the decoded query, so the line break and Devanagari text are compared
        // as plain text: speak1 asks in English for the input, and speak2 asks in Hindi for the
        // output.
        assertEquals("tl=en&q=water", asked.get(0));
        assertTrue(asked.get(1), asked.get(1).startsWith("tl=hi&q=\nपानी"));

        TestSupport.useServer();
        translate(translator, "पानी", R.id.btn_lang2);
        // btn_lang2 translates Hindi into English; the screen shows a capital "Water", while
        // TranslateApi.translate returned lowercase text in TranslationRulesTest.
        assertTrue(translator.outputText.getText().toString().startsWith("Water"));
    }

    @Test
    public void textLongerThanOneRequestIsTranslatedOnce() {
        Vinvid_Translator translator = Robolectric.buildActivity(Vinvid_Translator.class).setup().get();
        // 60 words of 5 characters plus 59 spaces make 359 characters, more than the limit of 300
        // used with TextSplitter in TranslationRulesTest.
        String text = String.join(" ", java.util.Collections.nCopies(60, "water"));
        translate(translator, text, R.id.btn_lang1);
        String output = translator.outputText.getText().toString();
        // Exactly 60 occurrences means each piece was translated once, with none lost or repeated.
        assertEquals(60, output.split("पानी", -1).length - 1);
    }

    @Test
    public void aVoiceResultIsAppendedAndTranslatedIntoTheLanguageOfTheButton() {
        Vinvid_Translator translator = Robolectric.buildActivity(Vinvid_Translator.class).setup().get();
        translate(translator, "good", R.id.btn_lang1);
        assertEquals("en", SettingsAndTypingTest.speak(translator, R.id.btnVoice, " water"));
        // The voice result " water" keeps its leading space and is appended to "good".
        assertEquals("good water", translator.inputText.getText().toString());
        TestSupport.waitUntil(() -> translator.progressBar.getVisibility() == View.GONE);
        assertEquals("अच्छा पानी", translator.outputText.getText().toString());

        translator.inputText.setText("");
        // Tapping btn_lang2 with empty input switches the mode without translating, so the next
        // voice request asks for Hindi.
        translator.findViewById(R.id.btn_lang2).performClick();
        assertEquals("hi", SettingsAndTypingTest.speak(translator, R.id.btnVoice, "पानी"));
        TestSupport.waitUntil(() -> translator.progressBar.getVisibility() == View.GONE);
        assertTrue(translator.outputText.getText().toString().startsWith("Water"));
    }

    @Test
    public void clearingDropsTheWordListForGoodAndPasteTakesAClipItemWithoutText() {
        ActivityController<Vinvid_Translator> controller = Robolectric.buildActivity(Vinvid_Translator.class).setup();
        translate(controller.get(), "water", R.id.btn_lang1);
        controller.get().removeOrPasteButton.performClick();
        assertEquals(View.GONE, controller.get().outputRecycler.getVisibility());
        // After a clear, recreation brings back neither output nor rows, so the cleared state is
        // saved too.
        Vinvid_Translator recreated = controller.recreate().get();
        assertEquals("", recreated.outputText.getText().toString());
        assertEquals(View.GONE, recreated.outputRecycler.getVisibility());

        ClipboardManager clipboard = (ClipboardManager) recreated.getSystemService(Context.CLIPBOARD_SERVICE);
        // A raw URI clip carries no text; paste still turns it into the URI string.
        clipboard.setPrimaryClip(ClipData.newRawUri("", Uri.parse("https://example.com/water")));
        recreated.removeOrPasteButton.performClick();
        assertEquals("https://example.com/water", recreated.inputText.getText().toString());
    }

    @Test
    public void speakingAgainReleasesThePlayerOfTheLastClip() {
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        // The media info provider lets ShadowMediaPlayer accept any data source, and the create
        // listener collects each MediaPlayer in order of creation.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Vinvid_Translator translator = Robolectric.buildActivity(Vinvid_Translator.class).setup().get();
        translate(translator, "water", R.id.btn_lang1);
        translator.speak2Button.performClick();
        TestSupport.waitUntil(() -> players.size() == 1 && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);
        translator.speak2Button.performClick();
        TestSupport.waitUntil(() -> players.size() == 2 && shadowOf(players.get(1)).getState() == ShadowMediaPlayer.State.STARTED);
        // END is the state ShadowMediaPlayer enters after release, so the first player was
        // released when the second clip started.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void sharedTextIsTranslatedAtOnce() {
        // A plain-text ACTION_SEND intent is given at build time; translation starts with no
        // button click.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "water");
        Vinvid_Translator translator = Robolectric.buildActivity(Vinvid_Translator.class, send).setup().get();
        TestSupport.waitUntil(() -> translator.progressBar.getVisibility() == View.GONE);
        assertTrue(translator.outputText.getText().toString().startsWith("पानी"));
    }

    @Test
    public void withTheServerDownNothingIsShown() {
        // Set before the activity is built, so its first and only request fails.
        AppConfig.serverUrl = "http://localhost:1/";
        Vinvid_Translator translator = Robolectric.buildActivity(Vinvid_Translator.class).setup().get();
        translate(translator, "water", R.id.btn_lang1);
        assertEquals("", translator.outputText.getText().toString());
        assertEquals(View.GONE, translator.copyButton.getVisibility());
        // A failed translation leaves no history entry.
        assertFalse(history(translator, "History").contains("water"));
    }
}
