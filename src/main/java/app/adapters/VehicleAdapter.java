/*
 * Lists service vehicles by name and highlights the row at the selected position passed to the
 * constructor. Each holder records its layout's default background and text colors when created.
 * Binding restores those defaults on rows that are not selected, which a recycled holder may
 * previously have shown as selected. Nothing here changes the selection after construction.
 */
package app.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.mart.models.datamodels.Service;
import com.feres.user.R;

import java.util.List;

public class VehicleAdapter extends RecyclerView.Adapter<VehicleAdapter.VehicleViewHolder> {

    private List<Service> services;
    private Context context;
    /**
     * Index of the highlighted row; a value outside the list highlights no row.
     */
    private int selectedPosition;
    public VehicleAdapter(Context context, List<Service> services, int pos) {
        this.services = services;
        this.context = context;
        this.selectedPosition = pos;
    }


    @Override
    public void onBindViewHolder(VehicleAdapter.VehicleViewHolder holder, int position) {
        Service service = services.get(position);
        try {
            // The selected row gets the rounded white background and green name text.
            if (selectedPosition == position) {
                holder.vehicleLayout.setBackground(context.getResources().getDrawable(R.drawable.whitebgrounded));
                holder.vehicleName.setTextColor(context.getResources().getColor(R.color.new_green));

            } else {
                // Defaults are restored because a recycled holder may still carry the highlight.
                holder.vehicleLayout.setBackground(holder.defaultBackground);
                holder.vehicleName.setTextColor(holder.defaultTextColors);
            }
            holder.vehicleName.setText(service.getVehicle_name());

        } catch (Exception e) {
            // A failure while styling is only logged, and the row may be left without its name.
            Log.e("nClickLister", "" + e.getMessage());
        }
    }

    @Override
    public VehicleAdapter.VehicleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.services_layout, parent, false);
        return new VehicleViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return services.size();
    }

    public class VehicleViewHolder extends RecyclerView.ViewHolder {

        MyAppTitleFontTextView vehicleName;
        LinearLayout vehicleLayout;
        Drawable defaultBackground;
        ColorStateList defaultTextColors;

        public VehicleViewHolder(View itemView) {
            super(itemView);
            vehicleName = (MyAppTitleFontTextView) itemView.findViewById(R.id.tvVehicle);
            vehicleLayout = (LinearLayout) itemView.findViewById(R.id.llVehicles);
            // Read before any bind changes them, so these are the layout's own values.
            defaultBackground = vehicleLayout.getBackground();
            defaultTextColors = vehicleName.getTextColors();
        }
    }
}
