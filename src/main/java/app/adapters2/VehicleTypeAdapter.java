/*
 * Shows delivery types as a RecyclerView list of icons with names and highlights every type whose
 * selected flag is set. Each bind loads the type's image by adding its image name to a fixed base
 * address. It then sets the icon background and the name colour from selected. The selection lives
 * on the DeliveryType objects, and the adapter only reads it during binding.
 */
package app.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import models.DeliveryType;
import com.bumptech.glide.Glide;

import com.feres.user.R;

import java.util.ArrayList;

public class VehicleTypeAdapter extends RecyclerView.Adapter<VehicleTypeAdapter.VehicleViewHolder> {

	private Context context;

	private ArrayList<DeliveryType> vehicles;

	private int minSize;

	private int maxSize;

	public VehicleTypeAdapter(Context context, ArrayList<DeliveryType> vehicle) {
		this.context = context;
		vehicles = vehicle;
		// getDimension returns pixels as a float, and the cast truncates it, so 56.6 becomes 56.
		maxSize = (int) context.getResources().getDimension(R.dimen.vehicle_type_list_size_max);
		minSize = (int) context.getResources().getDimension(R.dimen.vehicle_type_list_size_min);
	}

	public class VehicleViewHolder extends RecyclerView.ViewHolder {

		TextView nameText;

		ImageView iconView;

		LinearLayout container;

		public VehicleViewHolder(View view) {
			super(view);

			iconView = (ImageView) view.findViewById(R.id.ivVehicle);
			nameText = (TextView) view.findViewById(R.id.tvVehicleTypeFancy);
			container = (LinearLayout) view.findViewById(R.id.llVehicalImage);

		}
	}

	@Override
	public VehicleTypeAdapter.VehicleViewHolder onCreateViewHolder(
			ViewGroup viewGroup, int viewType) {
		View view;
		view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_vehicle, viewGroup, false);
		return new VehicleTypeAdapter.VehicleViewHolder(view);
	}

	@Override
	public void onBindViewHolder(VehicleTypeAdapter.VehicleViewHolder holder,
			int position) {
		// The ellipse drawable is shown if the image fails to load.
		Glide.with(context).load("https://media.example/ride/" + vehicles.get(position).getImage()).error(R.drawable.ellipse).into(holder.iconView);
		holder.nameText.setText(vehicles.get(position).getName());
		// Both branches set the background and the text colour, so a recycled row never keeps the
		// styling of the item it showed before.
		if (vehicles.get(position).selected) {
			holder.iconView.setBackground(context.getResources().getDrawable(R.drawable.delivery_selected_bg));
			holder.nameText.setTextColor(androidx.core.content.res.ResourcesCompat.getColor(context.getResources(),
					R.color.color_black, null));
		} else {
			// Resource id 0 removes the background.
			holder.iconView.setBackgroundResource(0);
			holder.nameText.setTextColor(androidx.core.content.res.ResourcesCompat.getColor(context.getResources(),
					R.color.color_delivery_not_selected, null));
		}
	}

	@Override
	public int getItemCount() {
		return vehicles.size();
	}
}
