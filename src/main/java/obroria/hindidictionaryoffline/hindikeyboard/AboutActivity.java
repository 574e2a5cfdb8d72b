/*
 * Shows the about screen; creating it only inflates the about layout and adds no behaviour of its
 * own.
 */
package obroria.hindidictionaryoffline.hindikeyboard;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Says what the app is. */
public class AboutActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
    }
}
