/*
 * Binds a list of history entries to RecyclerView rows. Each row inflates history_item, and
 * binding copies an entry's two strings into the row's two TextViews. The adapter keeps the
 * caller's list by reference, so changes the caller makes to that list reach the adapter directly
 * and must be followed by a notify call.
 */
package obroria.hindidictionaryoffline.hindikeyboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import obroria.hindidictionaryoffline.hindikeyboard.R;
import obroria.hindidictionaryoffline.hindikeyboard.model.HistoryItem;

/** Shows HistoryItem rows (history_item): the typed text above the result. */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ItemHolder> {
    private final Context context;
    /**
     * Typed as Object, but onBindViewHolder casts every element to HistoryItem, so an element of
     * any other type throws ClassCastException when its row is bound.
     */
    private final List<Object> items;

    public HistoryAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.history_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        HistoryItem item = (HistoryItem) items.get(position);
        holder.text1.setText(item.getText1());
        holder.text2.setText(item.getText2());
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView text1;
        final TextView text2;

        ItemHolder(View itemView) {
            super(itemView);
            text1 = itemView.findViewById(R.id.txt_text1);
            text2 = itemView.findViewById(R.id.txt_text2);
        }
    }
}
