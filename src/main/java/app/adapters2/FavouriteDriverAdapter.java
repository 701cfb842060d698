/*
 * Shows favourite drivers with a name, distance text, rate and photo, and reports a tap on a row
 * through onDriverClicked. The adapter is abstract, so the code that creates it supplies the click
 * handling. The FavouriteDriver activity passed in is also used for string resources and image
 * loading. onCreateViewHolder always builds a FavouriteDriverViewHolder, which is why
 * onBindViewHolder can cast every holder to that class.
 */
package app.adapters2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.models.FavouriteDriver2;
import com.bumptech.glide.Glide;

import com.renlaro.rider.FavouriteDriver;
import com.renlaro.rider.components.MyFontTextView;
import com.feres.user.R;

import java.util.ArrayList;

abstract public class FavouriteDriverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private FavouriteDriver activity;

	private ArrayList<FavouriteDriver2> drivers;

	public FavouriteDriverAdapter(FavouriteDriver activity, ArrayList<FavouriteDriver2> drivers) {
		super();
		this.activity = activity;
		this.drivers = drivers;
	}

	@Override
	public int getItemCount() {
		return drivers.size();
	}

	@Override
	public FavouriteDriverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
		view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favourite_driver, parent, false);
		return new FavouriteDriverViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		FavouriteDriverAdapter.FavouriteDriverViewHolder holder1 = (FavouriteDriverAdapter.FavouriteDriverViewHolder) holder;
		holder1.nameText.setText(drivers.get(position).getName());
		// Builds the distance text as the "away" label, a space, the distance, a space and the
		// unit label, so labels L and U with a distance of 3.5 give "L 3.5 U".
		holder1.etaText.setText(activity.getResources().getString(
				R.string.text_km_away)
				+ " "
				+ drivers.get(position).getDistance()
				+ " "
				+ activity.getResources().getString(R.string.text_unit_km));
		holder1.rateText.setText(drivers.get(position).getRate());
		// Loads the picture at 200 by 200 pixels, with fav_driver shown while loading and on
		// failure; dontAnimate shows the result without a transition.
		Glide.with(activity).load(drivers.get(position).getPicture()).error(R.drawable.fav_driver).placeholder(R.drawable.fav_driver).override(200, 200).dontAnimate().into(holder1.imageView);
	}

	private class FavouriteDriverViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		MyFontTextView nameText;

		MyFontTextView etaText;

		MyFontTextView rateText;

		ImageView imageView;

		LinearLayout container;

		public FavouriteDriverViewHolder(View view) {
			super(view);

			nameText = (MyFontTextView) view.findViewById(R.id.tvDriverName);
			etaText = (MyFontTextView) view.findViewById(R.id.tvDriverETA);
			rateText = (MyFontTextView) view.findViewById(R.id.tvDriverRate);
			imageView = (ImageView) view.findViewById(R.id.ivDriverImage);

			container = (LinearLayout) view.findViewById(R.id.llFavDriver);
			// Only the row container listens for clicks, and onClick checks its id before
			// reporting.
			container.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {

			int id = view.getId();
			if (id == R.id.llFavDriver) {
				// The position can be RecyclerView.NO_POSITION if the row is no longer bound.
				onDriverClicked(getAdapterPosition());

			}
		}
	}

	abstract public void onDriverClicked(int position);
}
