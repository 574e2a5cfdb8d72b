/*
 * Robolectric tests cover HomePage's cards, its popup menu, the exit dialog and the remote config
 * that Home reads from the server. config copies StubServer.CONFIG, replaces the update flag and
 * the ad count, and returns the copy's path for TestSupport.useServer. The TemporaryFolder rule
 * holds that copy and removes it after each test. The update tests wait on home.hasUpdate or on
 * AppConfig.adCount, because the config arrives asynchronously.
 */
package obroria.hindidictionaryoffline.hindikeyboard;

import static obroria.hindidictionaryoffline.hindikeyboard.StartFlowTest.assertOpened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.nio.file.Files;
import java.nio.file.Path;

import stubserver.StubServer;

/** Home, the remote config and the update prompt. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        AppConfig.adCount = 1;
        TestSupport.useServer();
    }

    @Test
    public void cardsAndMenuOpenTheirScreensAndBackAsksBeforeLeaving() {
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        // cards and screens are parallel arrays in which the card at index i must open screens[i],
        // so both need the same length and order.
        int[] cards = {R.id.cv_translator, R.id.cv_dicitonary, R.id.setting_btn, R.id.histort_btn, R.id.setting_img};
        Class<?>[] screens = {Vinvid_Translator.class, Vinvid_Dictonary.class, TypingActivity.class, Vinvid_THistory.class, AppSettings.class};
        for (int i = 0; i < cards.length; i++) {
            home.findViewById(cards[i]).performClick();
            assertOpened(screens[i], shadowOf(home).getNextStartedActivity());
        }

        home.findViewById(R.id.img_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The menu listener is called directly with each item, which avoids clicking the popup's
        // views.
        PopupMenu.OnMenuItemClickListener menu = shadowOf(popup).getOnMenuItemClickListener();
        menu.onMenuItemClick(popup.getMenu().findItem(R.id.more_app_item));
        assertEquals(AppConfig.developerUrl, shadowOf(home).getNextStartedActivity().getData().toString());
        menu.onMenuItemClick(popup.getMenu().findItem(R.id.privacy_item));
        assertOpened(PrivacyPolicy.class, shadowOf(home).getNextStartedActivity());
        menu.onMenuItemClick(popup.getMenu().findItem(R.id.share_item));
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The text being shared ends with the app's package name.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith(home.getPackageName()));
        // Rate first shows a dialog, and only its positive button opens the market page for this
        // package.
        menu.onMenuItemClick(popup.getMenu().findItem(R.id.rate_app_item));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("market://details?id=" + home.getPackageName(), shadowOf(home).getNextStartedActivity().getData().toString());

        // Back does not leave at once; only the exit dialog's yes button finishes Home.
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.btn_dl_yes).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aConfigAnnouncingAnUpdateShowsTheDialogThatOpensTheTenthApp() throws Exception {
        // With the update flag true and an ad count of 3, Home sets hasUpdate and shows the update
        // dialog. Its positive button opens the store page for com.example.app10, and the ad count
        // becomes 3.
        TestSupport.useServer(config("true", 3));
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        TestSupport.waitUntil(() -> home.hasUpdate);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.app10", shadowOf(home).getNextStartedActivity().getData().toString());
        assertEquals(3, AppConfig.adCount);
    }

    @Test
    public void aConfigWithoutAnUpdateOnlySetsTheAdCount() throws Exception {
        // With the flag false, hasUpdate never turns true, so the test waits on the ad count
        // reaching 4 and then expects that no dialog was shown.
        TestSupport.useServer(config("false", 4));
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        TestSupport.waitUntil(() -> AppConfig.adCount == 4);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(!home.hasUpdate);
    }

    /** The replacement server's config with the update flag and ad count given. */
    private Path config(String update, int adCount) throws Exception {
        // String.replace matches the exact spacing of each key and value; if the file's text
        // differs, the copy is left unchanged without any error.
        String json = new String(Files.readAllBytes(StubServer.CONFIG), "UTF-8")
                .replace("\"hinditoenglish\": false", "\"hinditoenglish\": " + update)
                .replace("\"hindienglishadscount\": 1", "\"hindienglishadscount\": " + adCount);
        // newFile throws if the file already exists, so config can be called only once per test.
        Path file = folder.newFile("moreapp.json").toPath();
        Files.write(file, json.getBytes("UTF-8"));
        return file;
    }
}
