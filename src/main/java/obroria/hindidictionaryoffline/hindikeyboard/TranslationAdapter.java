/*
 * Shows a list of ResultItem texts in a RecyclerView, one tran_item row each, and hands a tapped
 * row's text to LanguageUtils.handleWordClick. The enlarged flag, fixed at construction, decides
 * for each new holder whether the row takes the stored text size with a play control scaled to it,
 * or hides the play control and indents the word. Sizing happens once, when a holder is created,
 * so a text size changed later only reaches holders created after the change.
 */
package obroria.hindidictionaryoffline.hindikeyboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import obroria.hindidictionaryoffline.hindikeyboard.util.LanguageUtils;
import obroria.hindidictionaryoffline.hindikeyboard.util.ResultItem;
import obroria.hindidictionaryoffline.hindikeyboard.util.SettingsStore;

import java.util.List;

public class TranslationAdapter extends RecyclerView.Adapter<TranslationAdapter.WordViewHolder> {
    private List<ResultItem> translations;
    private boolean enlarged;
    private Context context;

    public TranslationAdapter(List<ResultItem> translations, boolean enlarged, Context context) {
        this.translations = translations;
        this.enlarged = enlarged;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the list, so the list passed in must not be null.
        return this.translations.size();
    }

    @Override
    public TranslationAdapter.WordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tran_item, parent, false);
        return new TranslationAdapter.WordViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TranslationAdapter.WordViewHolder holder, int position) {
        // Held in a final local so each row's click listener keeps its own item instead of looking
        // up a position that may have changed.
        final ResultItem item = this.translations.get(position);
        holder.wordName.setText(item.getText());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LanguageUtils.handleWordClick(context, item.getText());
            }
        });
    }

    /**
     * A non-static inner class, so it can read the adapter's context and enlarged flag while
     * sizing its views.
     */
    class WordViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar playProgress;
        private TextView wordName;
        private RelativeLayout playLayout;
        private ImageButton playButton;

        public WordViewHolder(View itemView) {
            super(itemView);
            this.wordName = itemView.findViewById(R.id.tvWordName);
            this.playProgress = itemView.findViewById(R.id.progressPlayWord);
            this.playLayout = itemView.findViewById(R.id.rlPlayWord);
            this.playButton = itemView.findViewById(R.id.btnPlayWord);
            // Worked numbers: if toPixels turns the stored size into 40 px, the play icon is 60 px
            // square and its padding 10 px on each side.
            float textSize = SettingsStore.getInstance(context).getTextSize();
            int playIconSize = ((int) (LanguageUtils.toPixels(textSize, context) * 1.5d));
            int playIconPadding = playIconSize / 6;
            if (enlarged) {
                this.wordName.setTextSize(textSize);
                this.playButton.getLayoutParams().height = playIconSize;
                this.playButton.getLayoutParams().width = playIconSize;
                this.playButton.setPadding(playIconPadding, playIconPadding, playIconPadding, playIconPadding);
                this.playProgress.getLayoutParams().height = playIconSize;
                this.playProgress.getLayoutParams().width = playIconSize;
                this.playProgress.setPadding(playIconPadding, playIconPadding, playIconPadding, playIconPadding);
                // Returning here keeps the play layout visible; only rows that are not enlarged
                // reach the hiding step below.
                return;
            }
            this.playLayout.setVisibility(View.GONE);
            // With the earlier numbers the word gets a 20 px left indent, standing in for the
            // hidden play control.
            this.wordName.setPadding(playIconPadding * 2, 0, 0, 0);
        }
    }
}
