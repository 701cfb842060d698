/*
 * Shows size options as selectable chips. The selected chip gets a stroked background, and its
 * name is written to AppPreferences as the selected size. selectedIndex starts at 0, so the first
 * size is highlighted and saved as soon as it binds.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.models.SizeOption;
import app.util.AppLogger;
import app.util.AppPreferences;
import com.renlaro.rider.components.MyFontTextView;
import com.feres.user.R;

import java.util.ArrayList;

public class SizeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<SizeOption> sizes;
    private Context context;
    private int selectedIndex;
    public AppPreferences settings;


    public SizeAdapter(ArrayList<SizeOption> sizes, Context context) {
        this.sizes = sizes;
        this.context = context;
        settings = AppPreferences.getInstance(context);
        AppLogger.log("item_idx13---", "" + 1112);

    }

    @Override
    public int getItemCount() {
        return sizes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        SizeViewHolder holder = (SizeViewHolder) viewHolder;
        final SizeOption size = sizes.get(position);
        size.getName();
        // A null name clears the label text.
        if (size.getName() != null) {
            holder.label.setText(size.getName());
        } else {
            holder.label.setText("");
        }
        // The listener captures this bind's position and option. A tap stores the choice and
        // rebinds every row, so only the newly chosen row keeps the stroke.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedIndex = position;
                settings.setSelectedSize(size.getName());
                notifyDataSetChanged();
            }
        });
        // Binding the selected row saves its name again, so the stored size follows whichever row
        // is highlighted, including after rebinds.
        if (selectedIndex == position) {
            holder.container.setBackgroundResource(R.drawable.all_strock);
            settings.setSelectedSize(size.getName());
        } else {
            holder.container.setBackgroundResource(R.drawable.round_f9);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sizes_layout, parent, false);
        return new SizeViewHolder(itemView);

    }

    protected class SizeViewHolder extends RecyclerView.ViewHolder {

        MyFontTextView label;
        LinearLayout container;

        public SizeViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.view_colors);
            container = itemView.findViewById(R.id.layout_imgs);
        }
    }

}
