/*
 * Robolectric tests of the remove-ads purchase through BillingHelper, both from the home and
 * settings screens and on the helper alone. installStore makes the purchase Intent resolve, which
 * is what makes startSetup succeed. storeAnswer builds the result Intent the store would return.
 * buy taps a screen's remove-ads view, checks the Intent it started and feeds back an answer.
 * Without installStore, set-up reports billing unavailable and no purchase screen starts.
 */
package obroria.hindidictionaryoffline.hindikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import obroria.hindidictionaryoffline.hindikeyboard.billing.BillingHelper;
import obroria.hindidictionaryoffline.hindikeyboard.billing.PurchaseResult;
import prefs.util.shared.store.PreferenceStore;

/** The remove-ads purchase. Only these tests play the store; the app has none. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Purchase reads productId from this JSON; a success whose data lacked it would turn into
     * response ERROR.
     */
    private static final String PURCHASE_DATA = "{\"productId\":\"ads.free.ads\",\"purchaseToken\":\"token-1\"}";

    @Before
    public void setUp() {
        AppConfig.adCount = 1;
    }

    /** Makes the store's purchase Intent resolve, as it would with the store app installed. */
    private static void installStore() {
        // The entry is registered for an Intent with only the action and package, the fields that
        // decide which activity the purchase Intent resolves to, so resolveActivity in startSetup
        // finds it.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = BillingHelper.STORE_PACKAGE;
        store.activityInfo.name = "StorePurchaseActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(BillingHelper.ACTION_PURCHASE).setPackage(BillingHelper.STORE_PACKAGE), store);
    }

    private static Intent storeAnswer(int responseCode) {
        // Both extras are always set, so only the response code differs between answers; 7 is the
        // already-owned code that BillingHelper's summary lists.
        return new Intent().putExtra("RESPONSE_CODE", responseCode).putExtra("INAPP_PURCHASE_DATA", PURCHASE_DATA);
    }

    /** Taps remove-ads and answers the store's purchase screen with the response code. */
    private static void buy(Activity screen, int removeAdsView, int responseCode) {
        screen.findViewById(removeAdsView).performClick();
        // receiveResult hands the answer to the screen's onActivityResult under the request code
        // the screen used, as the store would.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(BillingHelper.ACTION_PURCHASE, request.intent.getAction());
        assertEquals(AppConfig.adFreePackage, request.intent.getStringExtra("ITEM_ID"));
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, storeAnswer(responseCode));
    }

    @Test
    public void buyingRemoveAdsOnHomeStoresItAndHidesTheAds() {
        installStore();
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        // Response 0 is a completed purchase, so REMOVE_ADS is stored and both the ad area and the
        // remove-ads row are hidden.
        buy(home, R.id.setting_rel_adfree, 0);
        assertTrue(PreferenceStore.getInstance().getBoolean("REMOVE_ADS"));
        assertEquals(View.GONE, home.findViewById(R.id.ad_layout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.setting_rel_adfree).getVisibility());
    }

    @Test
    public void anItemAlreadyOwnedRemovesTheAdsInSettings() {
        installStore();
        AppSettings settings = Robolectric.buildActivity(AppSettings.class).setup().get();
        // Response 7 must also count as owning the item: REMOVE_ADS is stored and the settings ad
        // area and setting_view_1 are hidden.
        buy(settings, R.id.setting_rel_adfree, 7);
        assertTrue(PreferenceStore.getInstance().getBoolean("REMOVE_ADS"));
        assertEquals(View.GONE, settings.findViewById(R.id.ad_layout).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.setting_view_1).getVisibility());
    }

    @Test
    public void withoutAStoreRemoveAdsStartsNothingAndAdsStay() {
        // No store is installed here, so set-up reports billing unavailable and neither tap starts
        // a purchase screen.
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        AppSettings settings = Robolectric.buildActivity(AppSettings.class).setup().get();
        home.findViewById(R.id.setting_rel_adfree).performClick();
        settings.findViewById(R.id.setting_rel_adfree).performClick();
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        assertNull(shadowOf(settings).getNextStartedActivityForResult());
        assertFalse(PreferenceStore.getInstance().getBoolean("REMOVE_ADS"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ad_layout).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ad_layout).getVisibility());
    }

    @Test
    public void onlyTheStoresAnswerToThePendingPurchaseIsTakenAndACanceledOneFails() {
        installStore();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<PurchaseResult> results = new ArrayList<>();
        BillingHelper helper = new BillingHelper(activity, "");
        helper.startSetup(results::add);
        assertTrue(results.remove(0).isSuccess());
        // 10001 becomes the pending request code, and handleActivityResult takes only a result
        // carrying that code.
        helper.launchPurchaseFlow(activity, AppConfig.adFreePackage, 10001, (result, info) -> results.add(result), "");

        // 10002 is not pending, so the call returns false and no listener runs. A canceled result
        // under 10001 becomes USER_CANCELED (1), a failure, and clears the pending listener. The
        // same answer sent again therefore returns false.
        assertFalse(helper.handleActivityResult(10002, Activity.RESULT_OK, storeAnswer(0)));
        assertTrue(results.isEmpty());
        assertTrue(helper.handleActivityResult(10001, Activity.RESULT_CANCELED, storeAnswer(0)));
        assertTrue(results.get(0).isFailure());
        assertFalse(helper.handleActivityResult(10001, Activity.RESULT_OK, storeAnswer(0)));
    }
}
