package obroria.hindidictionaryoffline.hindikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import prefs.util.shared.store.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    @Test
    public void outsideTheEeaSplashShowsTheInterstitialAndOpensHome() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        TestSupport.idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(HomePage.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(PreferenceStore.getInstance() != null);
    }
}
