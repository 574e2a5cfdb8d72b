/*
 * Robolectric tests check that Vinvid_THistory and Vinvid_DHistory list the entries that real
 * translations and dictionary searches saved. touch sends a down and an up event at a row's
 * centre, and between them it can idle the main looper for a second so the press counts as long. A
 * long press leads to a confirmation dialog, which confirmDelete accepts. The h1000dp qualifier
 * gives a tall screen so that every row is laid out as a child, which getChildAt and getChildCount
 * rely on.
 */
package obroria.hindidictionaryoffline.hindikeyboard;

import static obroria.hindidictionaryoffline.hindikeyboard.StartFlowTest.assertOpened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The history screens read what the Translator and the Dictionary saved. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HistoryTest {

    @Before
    public void setUp() throws Exception {
        AppConfig.adCount = 1;
        TestSupport.useServer();
    }

    /** Touches a row at its centre; held long enough, the touch is a long press. */
    private static void touch(RecyclerView list, int row, boolean longPress) {
        View child = list.getChildAt(row);
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        // Both events share this down time, so the view treats them as one gesture.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            // One second of looper time runs the callback that Android's long-press timeout posts,
            // well before the up event arrives.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Idling after the up event lets the click or the long-press dialog take effect before the
        // caller asserts.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.idle();
    }

    /**
     * Presses the positive button of the most recent dialog, which is the delete confirmation.
     */
    private static void confirmDelete() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    @Test
    public void translationHistoryListsReopensAndDeletesTranslations() {
        Vinvid_Translator translator = Robolectric.buildActivity(Vinvid_Translator.class).setup().get();
        // Two translations from btn_lang1 give two history rows, "water" first.
        TranslatorTest.translate(translator, "water", R.id.btn_lang1);
        TranslatorTest.translate(translator, "good", R.id.btn_lang1);

        Vinvid_THistory history = Robolectric.buildActivity(Vinvid_THistory.class).setup().get();
        TestSupport.idle();
        assertEquals(View.GONE, history.emptyText.getVisibility());
        assertEquals(2, history.historyList.getChildCount());

        // A short tap on row 0 reopens Vinvid_Translator. Building it from that same intent must
        // show "water" and its meaning, so the rows run in saving order.
        touch(history.historyList, 0, false);
        Intent reopen = shadowOf(history).getNextStartedActivity();
        assertOpened(Vinvid_Translator.class, reopen);
        Vinvid_Translator shown = Robolectric.buildActivity(Vinvid_Translator.class, reopen).setup().get();
        assertEquals("water", shown.inputText.getText().toString());
        assertTrue(shown.outputText.getText().toString().startsWith("पानी"));

        // Long-pressing row 1 and confirming deletes "good". A freshly built history screen also
        // finds one entry, so the deletion is persisted and not just dropped from the adapter.
        touch(history.historyList, 1, true);
        confirmDelete();
        assertEquals(1, history.historyAdapter.getItemCount());
        Vinvid_THistory reopened = Robolectric.buildActivity(Vinvid_THistory.class).setup().get();
        TestSupport.idle();
        assertEquals(1, reopened.historyAdapter.getItemCount());
    }

    @Test
    public void withNoHistoryTheEmptyHintShows() {
        Vinvid_THistory history = Robolectric.buildActivity(Vinvid_THistory.class).setup().get();
        assertEquals(View.VISIBLE, history.emptyText.getVisibility());
    }

    @Test
    public void dictionaryHistoryPutsATappedWordBackAndDeletes() {
        Vinvid_Dictonary dictionary = Robolectric.buildActivity(Vinvid_Dictonary.class).setup().get();
        DictionaryAndPageTest.search(dictionary, "water");
        DictionaryAndPageTest.search(dictionary, "good");
        // Clearing the input means that "good" appearing there later can only come from the tapped
        // history row.
        Vinvid_Dictonary.inputText.setText("");

        Vinvid_DHistory history = Robolectric.buildActivity(Vinvid_DHistory.class).setup().get();
        TestSupport.idle();
        assertEquals(2, history.recyclerView.getChildCount());
        touch(history.recyclerView, 0, true);
        confirmDelete();
        assertEquals(1, history.historyAdapter.getItemCount());
        // Deleting the first row removes "water" from the stored DictHistory and keeps "good".
        assertTrue(TranslatorTest.history(dictionary, "DictHistory").contains("good"));
        assertTrue(!TranslatorTest.history(dictionary, "DictHistory").contains("water"));

        TestSupport.idle();
        // Tapping the remaining row writes "good" into the static dictionary input and finishes
        // the history screen.
        touch(history.recyclerView, 0, false);
        assertEquals("good", Vinvid_Dictonary.inputText.getText().toString());
        assertTrue(history.isFinishing());
    }
}
