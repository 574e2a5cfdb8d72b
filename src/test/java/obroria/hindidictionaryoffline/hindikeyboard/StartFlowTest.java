/*
 * Robolectric tests run Splash as launched and check where it goes next. The default locale takes
 * the path outside the EEA. The de-rDE and fr-rFR qualifiers put the device in the EEA, so a
 * consent dialog comes first. Each choice is checked through flags in PreferenceStore and through
 * the status that storedConsent reads back from the consent SDK. assertOpened is shared with the
 * other test classes.
 */
package obroria.hindidictionaryoffline.hindikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import prefs.util.shared.store.PreferenceStore;

/** The start flow and the consent dialog, run from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * A null intent fails with a readable message instead of a NullPointerException; otherwise the
     * target class name must match.
     */
    static void assertOpened(Class<?> screen, Intent intent) {
        assertNotNull("no screen was opened", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void outsideTheEeaSplashShowsTheInterstitialAndOpensHome() {
        // Outside the EEA, Splash opens HomePage and finishes without asking, and EEA_USER stays
        // false.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        TestSupport.idle();
        assertOpened(HomePage.class, shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
        assertFalse(PreferenceStore.getInstance().getBoolean("EEA_USER"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void inTheEeaTheConsentDialogStoresPersonalisedAdsAndIsNotAskedAgain() {
        // With a German locale, Splash shows the consent dialog, whose text names the app. It
        // marks the user EEA_USER and opens nothing until a choice is made.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        TestSupport.idle();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertTrue(((TextView) consent.findViewById(R.id.eudialog_txt_desc)).getText().toString().contains("anytime for Hindi English Translator in the app settings"));
        assertTrue(PreferenceStore.getInstance().getBoolean("EEA_USER"));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Continue stores personalised consent, sets ADS_CONSENT_SET, leaves
        // SHOW_NON_PERSONALIZE_ADS and REMOVE_ADS false, and opens Home.
        consent.findViewById(R.id.eudialog_rel_continue).performClick();
        TestSupport.idle();
        assertOpened(HomePage.class, shadowOf(splash).getNextStartedActivity());
        assertEquals(ConsentStatus.PERSONALIZED, storedConsent());
        assertTrue(PreferenceStore.getInstance().getBoolean("ADS_CONSENT_SET"));
        assertFalse(PreferenceStore.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS"));
        assertFalse(PreferenceStore.getInstance().getBoolean("REMOVE_ADS"));

        // Clearing the dialog record makes the null check prove that the second Splash showed no
        // dialog, because consent is already set.
        ShadowDialog.reset();
        Splash again = Robolectric.buildActivity(Splash.class).setup().get();
        TestSupport.idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertOpened(HomePage.class, shadowOf(again).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void inTheEeaLessRelevantAdsStoreNonPersonalisedConsent() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        TestSupport.idle();
        // Choosing less relevant ads stores non-personalised consent and sets
        // SHOW_NON_PERSONALIZE_ADS.
        ShadowDialog.getLatestDialog().findViewById(R.id.eudialog_rel_irrelevant).performClick();
        TestSupport.idle();
        assertOpened(HomePage.class, shadowOf(splash).getNextStartedActivity());
        assertEquals(ConsentStatus.NON_PERSONALIZED, storedConsent());
        assertTrue(PreferenceStore.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS"));
        assertTrue(PreferenceStore.getInstance().getBoolean("ADS_CONSENT_SET"));
    }

    @Test
    public void withAdsRemovedSplashOpensHomeAfterItsDelayWithoutAnAd() {
        // With REMOVE_ADS true, idling alone opens nothing. Home opens only once three seconds of
        // looper time have passed, and no ad request is built.
        PreferenceStore.getInstance().putBoolean("REMOVE_ADS", true);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        TestSupport.idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertOpened(HomePage.class, shadowOf(splash).getNextStartedActivity());
        assertNull(splash.adRequest);
    }

    private static ConsentStatus storedConsent() {
        // A one-element array lets the anonymous listener hand back the status. The result is null
        // if the failure callback runs or if no callback comes by the time the looper is idled.
        ConsentStatus[] status = new ConsentStatus[1];
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).requestConsentInfoUpdate(new String[0], new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                status[0] = consentStatus;
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
            }
        });
        TestSupport.idle();
        return status[0];
    }
}
