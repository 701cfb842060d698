/*
 * Shows color swatches in a RecyclerView and keeps one of them selected. The selection is held in
 * selectedPosition and also written to AppPreferences as the chosen color string. A tap updates
 * both and rebinds the whole list so only the chosen swatch keeps its border.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.feres.user.R;

import java.util.ArrayList;

import app.util.AppLogger;
import app.util.AppPreferences;

public class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<app.models.ColorOption> colors;
    private Context context;
    /**
     * Starts at 0, so the first swatch is shown as selected, and its color stored, as soon as it
     * is bound.
     */
    private int selectedPosition;
    public AppPreferences preferences;

    public ColorAdapter(ArrayList<app.models.ColorOption> colors, Context context) {
        this.colors = colors;
        this.context = context;
        preferences=AppPreferences.getInstance(context);
        AppLogger.log("item_idx12---","1112l;");

    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final ColorViewHolder viewHolder = (ColorViewHolder) holder;
        final app.models.ColorOption option = colors.get(position);
        String viewColor = option.getColor();
        // Tints the swatch's background drawable with the option's color. Color.parseColor throws
        // IllegalArgumentException on a string it cannot parse, such as one without a leading '#'.
        viewHolder.colorView.getBackground().setColorFilter(Color.parseColor(viewColor), PorterDuff.Mode.SRC_ATOP);

        viewHolder.colorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedPosition = position;
                preferences.setSelectedColor(option.getColor());

                // A full rebind is needed so that the previously selected row also loses its
                // border, not just the new one gaining it.
                notifyDataSetChanged();
            }


        });

        // The selected swatch gets a border and its color is stored
        if (selectedPosition == position)
        {
            viewHolder.colorLayout.setBackgroundResource(R.drawable.all_strock);
            // Binding the selected row stores its color again, which is how the default selection
            // at 0 reaches the preferences without any tap.
            preferences.setSelectedColor(option.getColor());
        }
        else
            viewHolder.colorLayout.setBackgroundResource(R.color.white_color);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.colors_layout, parent, false);

        return new ColorViewHolder(itemView);
    }

    protected class ColorViewHolder extends RecyclerView.ViewHolder {

        View colorView;
        LinearLayout colorLayout;

        public ColorViewHolder(View itemView) {
            super(itemView);

            colorView = itemView.findViewById(R.id.view_colors);
            colorLayout = itemView.findViewById(R.id.layout_imgs);
        }
    }
}
