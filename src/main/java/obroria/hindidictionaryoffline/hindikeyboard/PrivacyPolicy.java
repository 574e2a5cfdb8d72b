/*
 * Shows the privacy policy: after setting the layout, it loads AppConfig.privacyPolicyUrl into the
 * privacy_webview WebView, which must exist in that layout.
 */
package obroria.hindidictionaryoffline.hindikeyboard;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/** Shows the privacy policy page. */
public class PrivacyPolicy extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy);
        ((WebView) findViewById(R.id.privacy_webview)).loadUrl(AppConfig.privacyPolicyUrl);
    }
}
