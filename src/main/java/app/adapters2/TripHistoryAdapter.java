/*
 * Shows past trips with the driver's photo and name, the pickup address, the cost, the date, and
 * whether the trip was cancelled or completed. Tapping a row opens a detail screen. Every row has
 * view type 0, so onCreateViewHolder always inflates item_trip_history and onBindViewHolder casts
 * each holder to TripHistoryViewHolder. Date formats come from the ResponseParser singleton, which
 * the constructor initializes with the activity before reading its dateFormat. A tap sends the
 * trip id, unit and currency to TripHistoryDetailActivity in an intent.
 */
package app.adapters2;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.models.Trip;

import app.network2.ResponseParser;

import app.util.AppLogger;
import app.util.AppPreferences;
import app.util.AppUtils;
import com.bumptech.glide.Glide;

import com.renlaro.rider.HistoryActivity;
import com.renlaro.rider.TripHistoryDetailActivity;
import com.feres.user.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeSet;

public class TripHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private HistoryActivity activity;

	private ArrayList<Trip> trips;

	/**
	 * Shared parser singleton that also supplies the day-of-month and month-year formats used when
	 * binding.
	 */
	private ResponseParser formats;

	private SimpleDateFormat dateFormat;

	private AppPreferences session;

	private TreeSet<Integer> selectedIds;


	public TripHistoryAdapter(HistoryActivity activity, ArrayList<Trip> trips,
							  TreeSet<Integer> selectedIds) {
		super();
		this.activity = activity;
		this.trips = trips;
		this.selectedIds = selectedIds;
		// initialize runs before dateFormat is read, so the field is taken only after the parser
		// has been set up with this activity.
		formats = ResponseParser.getInstance();
		formats.initialize(activity);
		dateFormat = formats.dateFormat;

		session = AppPreferences.getInstance(activity);
	}

	/**
	 * Starts the detail screen with the extras trip_id, unit and currency; a null currency is sent
	 * as "$", so the currency extra is always present.
	 */
	private void openTripDetail(String tripId, int timeUnit, String currency) {

		Intent intent = new Intent(activity, TripHistoryDetailActivity.class);
		intent.putExtra("trip_id", tripId);
		intent.putExtra("unit", timeUnit);
		if (currency != null) {
			intent.putExtra("currency", currency);
		} else {
			intent.putExtra("currency", "$");
		}
		activity.startActivity(intent);
	}

	@Override
	public int getItemCount() {
		return trips.size();
	}

	@Override
	public int getItemViewType(int position) {
		// All rows share view type 0, the only type onCreateViewHolder builds.
		int result = 0;

		return result;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		TripHistoryViewHolder holder1 = (TripHistoryViewHolder) holder;

		Trip trip = trips.get(position);
		Glide.with(activity).load(trip.getDriverPicture()).error(R.drawable.ellipse).override(200, 200).placeholder(R.drawable.ellipse).into(holder1.photoView);
		// The three name parts are joined with single spaces, so an empty middle name leaves two
		// spaces between the first and last names.
		holder1.driverNameText.setText(trip.getDriverFirstName()
				+ " "
				+ trip.getDriverMiddleName()
				+ " "
				+ trip.getDriverLastName());
		holder1.pickupText.setText(trip.getPickupAddress().trim());

		// With a currency set, the cost is the currency, a space, and total times rate passed
		// through formatOptionalOneDecimal. Otherwise the currency sign is put directly before the
		// raw product, so sign S, a total of 10.0 and a rate of 1.5 give "S15.0".
		if (trip.getCurrency() != null) {
			holder1.costText.setText(trip.getCurrency() + " "
					+ AppUtils.formatOptionalOneDecimal(
					(trip.getTotal() * trip.getCurrencyRate())));
		} else {
			holder1.costText.setText(trip.getCurrencySign()
					+ String.valueOf(trip.getTotal() * trip.getCurrencyRate()));
		}

		try {
			Date today = new Date();
			new Date();
			dateFormat.format(today);
			// The trip date is parsed with the shared dateFormat and shown as the localized
			// ordinal of its day of month, the month-year text and the trip time. A date that
			// fails to parse is logged, and the time text keeps whatever it showed before.
			Date tripDate = dateFormat.parse(trips.get(position).getTripDate());
			String dateTime = AppUtils.ordinalSuffixLocalized(activity,
					Integer.valueOf(formats.dayOfMonthFormat.format(tripDate)));
			holder1.timeText.setText(dateTime
					+ " "
					+ formats.monthYearFormat.format(tripDate) + " " + trip.getTripTime());

		} catch (ParseException e) {
			AppLogger.handleException("TripHistoryAdaptor", e);
		}
		// Cancelled by the user takes precedence over cancelled by the driver; only when neither
		// flag is 1 is the trip shown as completed, in the finished colour.
		if (trips.get(position).getCancelledByUser() == 1) {
			holder1.canceledByText.setText(activity.getResources()
					.getString(R.string.text_canceled_by_user));
			holder1.canceledByText.setTextColor(activity.getResources()
					.getColor(R.color.color_cancel));
		} else if (trips.get(position).getCancelledByDriver() == 1) {
			holder1.canceledByText.setText(activity.getResources()
					.getString(R.string.text_canceled_by_driver));
			holder1.canceledByText.setTextColor(activity.getResources()
					.getColor(R.color.color_cancel));
		} else {
			holder1.canceledByText.setText(activity.getResources()
					.getString(R.string.text_completed));
			holder1.canceledByText.setTextColor(activity.getResources()
					.getColor(R.color.color_finished));

		}

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		View view;
		// Only view type 0 produces a holder.
		if (viewType == 0) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trip_history, parent, false);
			holder = new TripHistoryAdapter.TripHistoryViewHolder(view);
		} else {
			holder = null;
		}
		return holder;
	}


	private class TripHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		TextView driverNameText;

		TextView pickupText;

		TextView costText;

		TextView timeText;

		TextView canceledByText;

		ImageView photoView;

		LinearLayout container;

		public TripHistoryViewHolder(View view) {
			super(view);

			driverNameText = (TextView) view.findViewById(R.id.tvHistoryDriverName);
			pickupText = (TextView) view.findViewById(R.id.tvHistorypickup);
			costText = (TextView) view.findViewById(R.id.tvHistoryTripCost);
			timeText = (TextView) view.findViewById(R.id.tvHistoryTripTime);
			canceledByText = (TextView) view.findViewById(R.id.tvCanceledBy);
			photoView = (ImageView) view.findViewById(R.id.ivDriverPhotoDialog);

			container = (LinearLayout) view.findViewById(R.id.llHistory);
			container.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {

			int id = view.getId();
			if (id == R.id.llHistory) {
				int position = getAdapterPosition();
				// A tap during a layout change can have no position; returning here keeps
				// trips.get from being called with -1.
				if (position == RecyclerView.NO_POSITION) {
					return;
				}
				openTripDetail(trips.get(position).getTripId(), trips.get(position).getUnit(), trips.get(position).getCurrency());
			}
		}
	}

}
