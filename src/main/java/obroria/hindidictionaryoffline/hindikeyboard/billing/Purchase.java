package obroria.hindidictionaryoffline.hindikeyboard.billing;

import org.json.JSONException;
import org.json.JSONObject;

/** One bought item, as the store describes it in its purchase data (a JSON object). */
public class Purchase {
    private final String sku;
    private final String originalJson;

    public Purchase(String json) throws JSONException {
        if (json == null) {
            throw new JSONException("No purchase data");
        }
        sku = new JSONObject(json).getString("productId");
        originalJson = json;
    }

    @Override
    public String toString() {
        return "Purchase of " + sku + ": " + originalJson;
    }
}
