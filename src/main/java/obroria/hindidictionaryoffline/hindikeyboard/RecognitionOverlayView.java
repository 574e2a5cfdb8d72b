/*
 * Shows speech recognition in progress. It inflates a layout and exposes setters for the
 * recognized text, a status line and a microphone bar whose height follows the input level.
 */
package obroria.hindidictionaryoffline.hindikeyboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

// the custom view for when speech recognition is in progress
public class RecognitionOverlayView extends RelativeLayout {
    private final TextView recognizedTextView;
    private final TextView statusTextView;
    private final View microphoneView;
    private final int microphoneBaseHeight;

    public RecognitionOverlayView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.sratetalktime_view, this, true);
        this.recognizedTextView = findViewById(R.id.recognized_text);
        this.statusTextView = findViewById(R.id.status_text);
        this.microphoneView = findViewById(R.id.microphone_foreground);
        // The bar's height right after inflation is taken as its full-scale height for setRms.
        this.microphoneBaseHeight = this.microphoneView.getLayoutParams().height;
    }

    public void setRecognizedText(CharSequence charSequence) {
        this.recognizedTextView.setText(charSequence);
    }

    public void setRms(double rms) {
        // Clamps the level into the range -2 to 10, so the bar stays between empty and full
        // height.
        if (rms < -2.0d) {
            rms = -2.0d;
        } else if (rms > 10.0d) {
            rms = 10.0d;
        }

        ViewGroup.LayoutParams layoutParams = this.microphoneView.getLayoutParams();
        // Maps that span of 12 onto zero to base height: with base 120, rms 4 gives (4 + 2) * 120
        // / 12 = 60.
        layoutParams.height = (int) (((rms + 2.0d) * this.microphoneBaseHeight) / 12.0d);
        // Without a layout request the new height would not be applied.
        this.microphoneView.requestLayout();
    }

    public void setStatusText(CharSequence charSequence) {
        this.statusTextView.setText(charSequence);
    }
}
