/*
 * Robolectric tests of how screens decide on ads from PreferenceStore flags and the shared static
 * AppConfig.adCount counter. Each test builds real screens and lets the main looper run through
 * TestSupport.idle. It then checks the ad views, the interstitial fields, the stored flags and the
 * counter. Because adCount is static and outlives a test, setUp resets it to 1 before each test.
 */
package obroria.hindidictionaryoffline.hindikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.Function;

import prefs.util.shared.store.PreferenceStore;

/** The ad rules the screens share: ads removed, EEA users without consent, the six-screen counter. */
@RunWith(RobolectricTestRunner.class)
public class AdGatingTest {

    @Before
    public void setUp() {
        AppConfig.adCount = 1;
    }

    @Test
    public void removedAdsHideTheAdAreaAndLoadNothing() {
        // With REMOVE_ADS set, the translator screen must hide its ad area, create no interstitial
        // and leave adCount at 1.
        PreferenceStore.getInstance().putBoolean("REMOVE_ADS", true);
        Vinvid_Translator translator = Robolectric.buildActivity(Vinvid_Translator.class).setup().get();
        TestSupport.idle();
        assertEquals(View.GONE, translator.findViewById(R.id.ad_layout).getVisibility());
        assertNull(translator.adMobInterstitial);
        assertEquals(1, AppConfig.adCount);
    }

    @Test
    public void anEeaUserWithoutConsentIsAskedOnTheScreenAndTheAnswerIsStored() {
        // EEA_USER without ADS_CONSENT_SET makes the typing screen hold back its interstitial and
        // show the consent dialog instead.
        PreferenceStore.getInstance().putBoolean("EEA_USER", true);
        TypingActivity typing = Robolectric.buildActivity(TypingActivity.class).setup().get();
        TestSupport.idle();
        assertNull(typing.interstitialAdMob);
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        // The negative button is the less-relevant-ads answer, so both ADS_CONSENT_SET and
        // SHOW_NON_PERSONALIZE_ADS must read true afterwards.
        form.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertTrue(PreferenceStore.getInstance().getBoolean("ADS_CONSENT_SET"));
        assertTrue(PreferenceStore.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS"));

        // A fresh screen now finds consent stored and builds its interstitial.
        TypingActivity next = Robolectric.buildActivity(TypingActivity.class).setup().get();
        TestSupport.idle();
        assertNotNull(next.interstitialAdMob);
    }

    @Test
    public void theFirstSixScreensUseAdMobAndLaterOnesTheFacebookInterstitial() {
        // From 5, the translator screen moves the counter to 6 and loads its first interstitial.
        // The dictionary screen, seeing 6, leaves the counter there and sets up the other
        // interstitial only after a delay, with its loading dialog closed by then.
        AppConfig.adCount = 5;
        Vinvid_Translator translator = Robolectric.buildActivity(Vinvid_Translator.class).setup().get();
        TestSupport.idle();
        assertEquals(6, AppConfig.adCount);
        assertTrue(translator.adMobInterstitial.isLoaded());
        assertTrue(((TextView) translator.findViewById(R.id.adView)).getText().toString().contains("Stand-in"));

        Vinvid_Dictonary dictionary = Robolectric.buildActivity(Vinvid_Dictonary.class).setup().get();
        TestSupport.idle();
        assertEquals(6, AppConfig.adCount);
        assertNull(dictionary.mInterstitialAd);
        // idleFor advances the looper clock by three seconds, running the work each screen posted
        // with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(dictionary.facebookInterstitial);
        assertFalse(dictionary.progressDialog.isShowing());
    }

    @Test
    public void aScreenClosedBeforeItsLateInterstitialStepsRunShowsNoLoadingDialog() {
        assertNoLoadingDialogAfterClosing(Vinvid_Translator.class, screen -> screen.adProgressDialog);
        assertNoLoadingDialogAfterClosing(Vinvid_Dictonary.class, screen -> screen.progressDialog);
        assertNoLoadingDialogAfterClosing(TypingActivity.class, screen -> screen.loadingDialog);
        assertNoLoadingDialogAfterClosing(AppSettings.class, screen -> screen.progressDialog);
    }

    private static <T extends Activity> void assertNoLoadingDialogAfterClosing(Class<T> screen, Function<T, ProgressDialog> loadingDialog) {
        // A count of 6 puts each screen on the delayed-interstitial path. Destroying the screen
        // before the delay passes must leave its loading-dialog field null once the posted steps
        // have run.
        AppConfig.adCount = 6;
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(screen.getSimpleName(), loadingDialog.apply(controller.get()));
    }
}
