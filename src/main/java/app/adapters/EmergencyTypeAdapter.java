/*
 * Shows a list of EmergencyType entries in a RecyclerView, one row per entry, using the platform's
 * one-line list layout. The adapter keeps a reference to the caller's list rather than a copy, so
 * a change to that list shows only after the caller notifies the adapter.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.models.EmergencyType;

/**
 * The emergency service types offered on the map (EmergencyType from the type list), one row with
 * the type name each.
 */
public class EmergencyTypeAdapter extends RecyclerView.Adapter<EmergencyTypeAdapter.TypeHolder> {

    private final Context context;
    private final ArrayList<EmergencyType> types;

    public EmergencyTypeAdapter(Context context, ArrayList<EmergencyType> types) {
        this.context = context;
        this.types = types;
    }

    @NonNull
    @Override
    public TypeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds each row to the parent itself.
        return new TypeHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TypeHolder holder, int position) {
        // The position must lie within the list; a null type name leaves the row blank.
        holder.nameText.setText(types.get(position).getTypeName());
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    static class TypeHolder extends RecyclerView.ViewHolder {
        final TextView nameText;

        TypeHolder(View view) {
            super(view);
            // text1 is the text view inside simple_list_item_1; a layout without that id would
            // leave nameText null.
            nameText = view.findViewById(android.R.id.text1);
        }
    }
}
