/*
 * Displays SuggestedPlace names in a RecyclerView and reports taps through the abstract
 * onPlaceSelected, which subclasses implement. Each PlaceHolder registers itself as its row's
 * click listener and, as an inner class, calls back into the adapter that created it. The list is
 * held by reference, so callers must notify the adapter after changing it.
 */
package app.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import models.SuggestedPlace;

/**
 * The map's list of suggested destinations, one row per place name. A tap goes to
 * onPlaceSelected with the row's position.
 */
public abstract class SuggestedPlacesAdapter extends RecyclerView.Adapter<SuggestedPlacesAdapter.PlaceHolder> {

    private final Context context;
    private final ArrayList<SuggestedPlace> places;

    public SuggestedPlacesAdapter(Context context, ArrayList<SuggestedPlace> places) {
        this.context = context;
        this.places = places;
    }

    /**
     * Receives the row's adapter position at tap time, which indexes the places list at that
     * moment.
     */
    public abstract void onPlaceSelected(int position);

    @NonNull
    @Override
    public PlaceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new PlaceHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PlaceHolder holder, int position) {
        holder.nameText.setText(places.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    /**
     * Non-static so that onClick can reach the enclosing adapter's onPlaceSelected.
     */
    class PlaceHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView nameText;

        PlaceHolder(View view) {
            super(view);
            nameText = view.findViewById(android.R.id.text1);
            // Set once per holder, so a recycled row keeps its listener without being rebound.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time, not at bind time, because positions shift as
            // items are inserted or removed. NO_POSITION means the position is not currently
            // known, and the tap is dropped.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                onPlaceSelected(position);
            }
        }
    }
}
