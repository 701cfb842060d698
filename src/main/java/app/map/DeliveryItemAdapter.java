/*
 * Lists values of any type in a RecyclerView, one single-line platform row each, showing every
 * value as its String.valueOf text. The list is held by reference, so changes to it show only
 * after the caller notifies the adapter.
 */
package app.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The items of the chosen delivery type (DeliveryType.getItems, one JSON value each), one text row
 * per item.
 */
public class DeliveryItemAdapter extends RecyclerView.Adapter<DeliveryItemAdapter.ItemHolder> {

    private final Context context;
    /**
     * Elements may be of any type: a JSON object or array shows as its JSON text, and a null
     * element shows as the word null.
     */
    private final List<?> items;

    public DeliveryItemAdapter(Context context, List<?> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        holder.text.setText(String.valueOf(items.get(position)));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ItemHolder(View view) {
            super(view);
            // text1 is the text view inside simple_list_item_1.
            text = view.findViewById(android.R.id.text1);
        }
    }
}
