/*
 * Lists vehicle types for a ride as recycler rows. Each row shows an image, a name, the capacity,
 * the fare, any higher old fare struck through, and a drop-off time. The row whose CityType has
 * selected set is drawn with the larger image width, detail icon, capacity and a highlighted
 * background; the other rows are drawn smaller and plain. The drop-off time is computed at bind
 * time from the estimate held on the MapFragment singleton, and currency text comes from the
 * activity's preferenceManager, so both must be ready before the list binds.
 */
package app.adapters2;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.MainDrawerActivity;
import com.feres.user.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.map.MapFragment;
import com.bumptech.glide.Glide;
import models.CityType;

public class VehicleTypeAdapter2 extends RecyclerView.Adapter<VehicleTypeAdapter2.VehicleViewHolder> {

    private ArrayList<CityType> vehicles;
    private MainDrawerActivity activity;
    /**
     * Pixel sizes read once from dimension resources. The selected row's image gets maxIconSize as
     * its width and the other rows get minIconSize.
     */
    private int maxIconSize, minIconSize;
    private Typeface typeface;


    public VehicleTypeAdapter2(MainDrawerActivity activity, ArrayList<CityType> vehicles) {
        this.activity = activity;
        this.vehicles = vehicles;
        maxIconSize = (int) activity.getResources().getDimension(R.dimen.vehicle_type_list_size_max);
        minIconSize = (int) activity.getResources().getDimension(R.dimen.vehicle_type_list_size_min);
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto_Bold.ttf");

    }

    @Override
    public void onBindViewHolder(VehicleViewHolder holder, int position) {


        String dropoffTime = "";
        double estimatedMinutes;

        // Without a MapFragment instance, or with an estimate of 0 or less, dropoffTime stays
        // empty. The time text then shows only the drop-off label, or nothing for unselected rows.
        if (MapFragment.getInstance() != null && (estimatedMinutes = MapFragment.getInstance().estimatedMinutes) > 0) {

            long nowInMillis = Calendar.getInstance().getTimeInMillis();
            // The cast truncates before the multiplication: an estimate of 12.7 becomes 12, which
            // adds 12000 ms to the current time.
            Date arrivalTimeDate = new Date(nowInMillis + (int) estimatedMinutes * 1000);
            // The hh pattern is a 12-hour clock with no AM or PM marker, so 14:05 shows as 02:05.
            dropoffTime = new SimpleDateFormat("hh:mm").format(arrivalTimeDate);
        }

        Glide.with(activity).load(vehicles.get(position).getTypeImageUrl())
                .error(R.drawable.ellipse)
                .into(holder.vehicleImage);
        holder.typeName.setTypeface(typeface);
        holder.typeName.setText(vehicles.get(position).getTypeName());

        holder.feeText.setTypeface(typeface);
        holder.capacityText.setText((vehicles.get(position).getMaxSpace()) + "");
        double fare = vehicles.get(position).getTotal();

        // The fare is appended as a raw double: currency "USD" and total 250 give "USD 250.0".
        holder.feeText.setText(activity.preferenceManager.getCurrency() + " " + fare);

        // The old fare is shown only when it is strictly above the current total, struck through
        // by the paint flag set in the view holder. Equal fares hide it.
        if (vehicles.get(position).getOldFare() > vehicles.get(position).getTotal()) {
            holder.oldFeeText.setText(activity.preferenceManager.getCurrency() + " " + vehicles.get(position).getOldFare());
            holder.oldFeeText.setVisibility(View.VISIBLE);
        } else {
            holder.oldFeeText.setVisibility(View.GONE);
        }

        // Both branches set the same image width, detail icon, capacity, time text and background,
        // so a recycled holder does not keep the other state.
        if (vehicles.get(position).selected) {
            holder.vehicleImage.getLayoutParams().width = maxIconSize;
            holder.vehicleImage.getLayoutParams().width = maxIconSize;


            holder.detailIcon.setVisibility(View.VISIBLE);
            holder.capacityText.setVisibility(View.VISIBLE);

            holder.timeText.setText(dropoffTime + " " + activity.getResources().getString(R.string.text_dropoff));
            holder.timeText.setVisibility(View.VISIBLE);

            holder.dataLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_selected_service));
        } else {


            holder.vehicleImage.getLayoutParams().width = minIconSize;
            holder.vehicleImage.getLayoutParams().width = minIconSize;

            holder.timeText.setText(dropoffTime);

            holder.detailIcon.setVisibility(View.GONE);
            holder.capacityText.setVisibility(View.GONE);
            holder.timeText.setVisibility(View.VISIBLE);
            holder.dataLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_white));
        }

        holder.divider.setBackgroundColor(activity.getResources().getColor(R.color.color_gray_demo));

    }

    @Override
    public VehicleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle_new, parent, false);
        return new VehicleViewHolder(rootView);
    }

    @Override
    public int getItemCount() {
        return vehicles.size();
    }

    public class VehicleViewHolder extends RecyclerView.ViewHolder {

        ImageView vehicleImage, detailIcon;
        TextView typeName, typeNameAlt, feeText, oldFeeText, timeText, capacityText;
        LinearLayout dataLayout;
        View divider;

        public VehicleViewHolder(View v) {
            super(v);
            vehicleImage = (ImageView) v.findViewById(R.id.ivVehicle);
            detailIcon = (ImageView) v.findViewById(R.id.IvIconDetail);
            typeName = (TextView) v.findViewById(R.id.tvVehicleTypeFancy);
            typeNameAlt = (TextView) v.findViewById(R.id.tvVehicleTypeFancy);
            feeText = (TextView) v.findViewById(R.id.tvEstimationFee);
            oldFeeText = (TextView) v.findViewById(R.id.tvEstimationFeeOld);
            // The strike-through is added once, when the holder is created. Binding changes only
            // text and visibility, so the strike-through persists through recycling.
            oldFeeText.setPaintFlags(oldFeeText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            timeText = (TextView) v.findViewById(R.id.tvEstimationTime);
            capacityText = (TextView) v.findViewById(R.id.tvTypeCapacity);
            dataLayout = (LinearLayout) v.findViewById(R.id.llData);
            divider = v.findViewById(R.id.vwDivider);

        }
    }

}
