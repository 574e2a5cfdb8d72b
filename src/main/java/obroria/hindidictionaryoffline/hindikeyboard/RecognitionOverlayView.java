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
        View inflate = LayoutInflater.from(context).inflate(R.layout.sratetalktime_view, this, true);
        this.recognizedTextView = inflate.findViewById(R.id.recognized_text);
        this.statusTextView = inflate.findViewById(R.id.status_text);
        View findViewById = inflate.findViewById(R.id.microphone_foreground);
        this.microphoneView = findViewById;
        // Captured once so every later resize scales from the layout's original height, not from
        // the last resized value.
        this.microphoneBaseHeight = findViewById.getLayoutParams().height;
    }

    public void setRecognizedText(CharSequence charSequence) {
        this.recognizedTextView.setText(charSequence);
    }

    /**
     * Clamps rms to -2..10 and maps that range linearly onto 0..base height. For example, with a
     * base of 120 px, rms 4 gives (4+2)*120/12 = 60 px, and rms 10 or more gives the full 120.
     */
    public void setRms(double d) {
        double d2 = -2.0d;
        if (d < -2.0d) {
            d = -2.0d;
        } else if (d > 10.0d) {
            d = 10.0d;
        }

        ViewGroup.LayoutParams layoutParams = this.microphoneView.getLayoutParams();
        double d3 = this.microphoneBaseHeight;
        Double.isNaN(d3);

        layoutParams.height = (int) (((d - d2) * d3) / 12.0d);
        // Changing LayoutParams alone does not re-measure the view, so a layout pass is requested.
        this.microphoneView.requestLayout();
    }

    public void setStatusText(CharSequence charSequence) {
        this.statusTextView.setText(charSequence);
    }
}
