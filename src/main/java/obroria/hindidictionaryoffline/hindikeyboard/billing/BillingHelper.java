package obroria.hindidictionaryoffline.hindikeyboard.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;

/**
 * Buys in-app items from the store app. The store is asked with an Intent started for result
 * under the caller's request code, and its answer comes back through handleActivityResult:
 * RESPONSE_CODE (0 bought, 7 already owned, anything else a failure) and, for a purchase,
 * INAPP_PURCHASE_DATA. Without a store on the device, set-up reports billing unavailable and a
 * purchase fails at once.
 */
public class BillingHelper {
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    public static final String STORE_PACKAGE = "com.android.vending";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ERROR = 6;

    public interface SetupFinishedListener {
        void onSetupFinished(PurchaseResult result);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(PurchaseResult result, Purchase info);
    }

    private final Context context;
    private boolean setupDone;
    private int requestCode;
    private PurchaseFinishedListener purchaseListener;

    /** No key is used: the store's answer is taken as it comes. */
    public BillingHelper(Context context, String base64PublicKey) {
        this.context = context;
    }

    public void startSetup(SetupFinishedListener listener) {
        setupDone = context.getPackageManager().resolveActivity(purchaseIntent("", ""), 0) != null;
        listener.onSetupFinished(setupDone
                ? new PurchaseResult(OK, "Setup successful.")
                : new PurchaseResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener, String extraData) {
        if (!setupDone) {
            listener.onPurchaseFinished(new PurchaseResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."), null);
            return;
        }
        this.requestCode = requestCode;
        this.purchaseListener = listener;
        activity.startActivityForResult(purchaseIntent(sku, extraData), requestCode);
    }

    /** Takes the store's answer to the pending purchase; any other result is left to the caller (false). */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != this.requestCode) {
            return false;
        }
        PurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        int response = data == null ? ERROR : resultCode != Activity.RESULT_OK ? USER_CANCELED : data.getIntExtra(RESPONSE_CODE, ERROR);
        Purchase purchase = null;
        if (response == OK) {
            try {
                purchase = new Purchase(data.getStringExtra(INAPP_PURCHASE_DATA));
            } catch (JSONException e) {
                response = ERROR;
            }
        }
        listener.onPurchaseFinished(new PurchaseResult(response, response == OK ? "Purchase successful." : "Purchase not completed."), purchase);
        return true;
    }

    private Intent purchaseIntent(String sku, String extraData) {
        return new Intent(ACTION_PURCHASE)
                .setPackage(STORE_PACKAGE)
                .putExtra("ITEM_ID", sku)
                .putExtra("ITEM_TYPE", "inapp")
                .putExtra("DEVELOPER_PAYLOAD", extraData);
    }
}
