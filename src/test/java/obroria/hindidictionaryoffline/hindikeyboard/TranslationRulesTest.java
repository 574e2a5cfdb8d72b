/*
 * Calls TextSplitter and TranslateApi directly, with no activity, and checks only what they
 * return: the pieces of a split, the raw translation text, and the bytes of fetched audio. Before
 * each test, AppConfig.serverUrl is pointed at the local server that TestSupport starts.
 */
package obroria.hindidictionaryoffline.hindikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import obroria.hindidictionaryoffline.hindikeyboard.util.TextSplitter;
import obroria.hindidictionaryoffline.hindikeyboard.util.TranslateApi;

/** The rules the Translator and Dictionary rest on: splitting, the "###dict" format, a server that is down. */
@RunWith(RobolectricTestRunner.class)
public class TranslationRulesTest {

    @Before
    public void setUp() throws Exception {
        // This runs before every test because aServerThatIsDownGivesNoTranslationAndNoAudio
        // overwrites the static AppConfig.serverUrl with port 1, and test order is not fixed.
        TestSupport.useServer();
    }

    @Test
    public void splittingCutsAfterWhiteSpaceKeepsEveryCharacterAndCutsOverlongWords() {
        assertTrue(TextSplitter.split("", 300).isEmpty());
        assertEquals(Arrays.asList("water"), TextSplitter.split("water", 300));
        List<String> pieces = TextSplitter.split("good water flows down", 12);
        // With limit 12, "good water " is 11 characters and adding "flows" would reach 16, so the
        // cut falls after the space; the space stays on the first piece, so joining the pieces
        // gives back the input.
        assertEquals(Arrays.asList("good water ", "flows down"), pieces);
        // With no white space, the text is cut at exactly the limit: 4 + 4 + 2 characters.
        assertEquals(Arrays.asList("abcd", "efgh", "ij"), TextSplitter.split("abcdefghij", 4));
    }

    @Test
    public void oneKnownWordCarriesItsMeaningsAfterTheDictMarkerAndASentenceNone() {
        // A single known word gives its translation, a blank line, "###dict" and one meaning per
        // line; the two-word sentence below carries no marker.
        assertEquals("पानी\n\n###dictपानी\nसींचना\nपानी आना", TranslateApi.translate("water", "en", "hi"));
        assertEquals("अच्छा पानी", TranslateApi.translate("good water", "en", "hi"));
        assertEquals("water", TranslateApi.translate("पानी", "hi", "en").split("\n\n###dict")[0]);
    }

    @Test
    public void aServerThatIsDownGivesNoTranslationAndNoAudio() {
        // A port where the test expects no server; the calls must return empty values instead of
        // throwing.
        AppConfig.serverUrl = "http://localhost:1/";
        assertEquals("", TranslateApi.translate("water", "en", "hi"));
        assertEquals(0, TranslateApi.fetchAudio("hi", "पानी").length);
    }
}
