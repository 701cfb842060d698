/*
 * Shows the rider's trip history as a recycler list that mixes date separator rows with trip rows.
 * The caller supplies the trips list and a sorted set of positions that should render as date
 * headers. getItemViewType marks those positions 1 and all others 0, and onCreateViewHolder
 * inflates the matching layout. Both kinds of row index the same trips list, so a header takes its
 * date from the trip entry at its own position, and the list must hold one entry per row. Dates
 * are parsed and compared with the shared ResponseParser date format. Tapping a trip row opens the
 * trip detail screen with the trip's id, unit and currency.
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

import com.renlaro.rider.TripHistoryActivity;
import com.renlaro.rider.TripHistoryDetailActivity;
import com.renlaro.rider.components.MyFontTextView;
import com.feres.user.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeSet;

import app.network2.ResponseParser;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.AppLogger;
import com.bumptech.glide.Glide;
import app.models.Trip;

public class TripHistoryAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private ArrayList<Trip> trips;
    private TripHistoryActivity activity;
    /**
     * Holds positions, not trip ids. contains is called on every getItemViewType, so the values
     * must match indices of the trips list as given.
     */
    private TreeSet<Integer> dateHeaderPositions;
    private ResponseParser settings;
    private AppPreferences config;
    /**
     * Taken from ResponseParser.dateFormat. Trip date strings are parsed with it and compared
     * against today's and yesterday's dates formatted with it, so stored dates must use the same
     * pattern.
     */
    private SimpleDateFormat df2;

    public TripHistoryAdapter2(TripHistoryActivity activity, ArrayList<Trip> myTrips, TreeSet<Integer> datePositions) {
        this.activity = activity;
        this.trips = myTrips;
        this.dateHeaderPositions = datePositions;
        settings = ResponseParser.getInstance();
        settings.initialize(activity);
        df2 = settings.dateFormat;
        config = AppPreferences.getInstance(activity);
    }

    @Override
    public int getItemViewType(int position) {
        if (dateHeaderPositions.contains(position))
            return 1;
        return 0;
    }

    @Override
    public int getItemCount() {
        return trips.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // A trip row. Anything else is a DateViewHolder, the only other kind onCreateViewHolder
        // makes.
        if (holder instanceof TripViewHolder) {
            TripViewHolder tripHolder = ((TripViewHolder) holder);

            Trip trip = trips.get(position);

            Glide.with(activity)
                    .load(trip.getDriverPhoto())
                    .error(R.drawable.ellipse)
                    .override(200, 200)
                    .placeholder(R.drawable.ellipse)
                    .into(tripHolder.driverPhoto);

            // The three name parts are joined with single spaces, so an empty middle name gives
            // two spaces in a row.
            tripHolder.driverName.setText(trip.getDriverFirstName() + " " + trip.getDriverMiddleName() + " " + trip.getDriverLastName());
            tripHolder.pickupText.setText(trip.getPickupAddress().trim());

            // With a currency code, the converted total (total times rate) goes through
            // formatOptionalOneDecimal after the code and a space. Otherwise the symbol is
            // prefixed to the raw double: total 10, rate 1.5 and symbol "$" give "$15.0".
            if (trip.getCurrency() != null)
                tripHolder.costText.setText(trip.getCurrency() + " " + AppUtils.formatOptionalOneDecimal(trip.getTotal() * trip.getCurrencyRate()));

            else
                tripHolder.costText.setText(trip.getCurrencySymbol() + String.valueOf(trip.getTotal() * trip.getCurrencyRate()));

            try {
                Date c = Calendar.getInstance().getTime();
                Date c2 = Calendar.getInstance().getTime();

                String todaysDate = df2.format(c);
                // The trip's date string is parsed with df2 and rewritten as an ordinal day, then
                // the month and year, then the trip's own time string.
                Date agoDate = df2.parse(trips.get(position).getDate());

                String day = AppUtils.ordinalSuffixLocalized(activity, Integer.valueOf(settings.dayOfMonthFormat.format(agoDate)));
                String month = (settings.monthYearFormat.format(agoDate));
                tripHolder.timeText.setText(day + " " + month + " " + trip.getTime());
            } catch (ParseException e) {
                AppLogger.logError("TripHistoryAdaptor", e);
            }

            // User cancellation is checked first, so a trip flagged by both user and driver shows
            // as cancelled by the user. Any value other than 1 in both flags counts as completed.
            if (trips.get(position).getCancelledByUser() == 1) {
                tripHolder.canceledText.setText(activity.getResources().getString(R.string.text_canceled_by_user));
                tripHolder.canceledText.setTextColor(activity.getResources().getColor(R.color.color_cancel));
            } else if (trips.get(position).getCancelledByDriver() == 1) {
                tripHolder.canceledText.setText(activity.getResources().getString(R.string.text_canceled_by_driver));
                tripHolder.canceledText.setTextColor(activity.getResources().getColor(R.color.color_cancel));
            } else {
                tripHolder.canceledText.setText(activity.getResources().getString(R.string.text_completed));
                tripHolder.canceledText.setTextColor(activity.getResources().getColor(R.color.color_finished));
            }

        } else {
            final DateViewHolder dateHolder = ((DateViewHolder) holder);
            // Date separator: today, yesterday or the full date
            Date c = Calendar.getInstance().getTime();
            Date currentDate = Calendar.getInstance().getTime();
            String todaysDate = df2.format(c);
            // String equality with today's date in df2 format selects "today". The yesterdayKey
            // check runs only when that comparison fails.
            if (trips.get(position).getDate().equals(todaysDate)) {
                dateHolder.dateText.setText(activity.getString(R.string.text_today));
            } else if (trips.get(position).getDate().equals(yesterdayKey())) {
                dateHolder.dateText.setText(activity.getString(R.string.text_yesterday));
            } else {
                try {
                    Date agoDate = df2.parse(trips.get(position).getDate());

                    String day = AppUtils.ordinalSuffixLocalized(activity, Integer.valueOf(settings.dayOfMonthFormat.format(agoDate)));
                    String month = (settings.monthYearFormat.format(agoDate));

                    dateHolder.dateText.setText(day + " " + month);
                } catch (ParseException e) {
                    AppLogger.logError("TripHistoryAdaptor", e);
                }
            }


        }
    }

    /**
     * Calendar.add rolls over month and year boundaries, so on the first of March this returns the
     * last day of February in df2's pattern.
     */
    private String yesterdayKey() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return df2.format(cal.getTime());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only 0 or 1, so one of the branches below always assigns the
        // holder.
        RecyclerView.ViewHolder viewHolder = null;
        View rootView;
        if (viewType == 0) {
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trip_history, parent, false);
            viewHolder = new TripViewHolder(rootView);
        } else if (viewType == 1) {
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_history_date, parent, false);
            viewHolder = new DateViewHolder(rootView);
        }
        return viewHolder;
    }

    private class DateViewHolder extends RecyclerView.ViewHolder {

        MyFontTextView dateText;

        public DateViewHolder(View itemView) {
            super(itemView);

            dateText = (MyFontTextView) itemView.findViewById(R.id.tvDateSeparator);

        }
    }

    private class TripViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView driverName,
                costText,
                pickupText,
                timeText,
                canceledText;

        ImageView driverPhoto;
        LinearLayout container;

        public TripViewHolder(View itemView) {
            super(itemView);

            driverName = (TextView) itemView.findViewById(R.id.tvHistoryDriverName);
            pickupText = (TextView) itemView.findViewById(R.id.tvHistorypickup);
            costText = (TextView) itemView.findViewById(R.id.tvHistoryTripCost);
            timeText = (TextView) itemView.findViewById(R.id.tvHistoryTripTime);
            canceledText = (TextView) itemView.findViewById(R.id.tvCanceledBy);
            driverPhoto = (ImageView) itemView.findViewById(R.id.ivDriverPhotoDialog);
            container = (LinearLayout) itemView.findViewById(R.id.llHistory);
            container.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.llHistory) {

                int itemIndex = getAdapterPosition();
                // A click can arrive after the row was removed or while the adapter is updating.
                // NO_POSITION means there is no trip to open.
                if (itemIndex == RecyclerView.NO_POSITION)
                    return;
                openTripDetail(trips.get(itemIndex).getTripId(), trips.get(itemIndex).getUnit(), trips.get(itemIndex).getCurrency());
            }

        }
    }

    /**
     * currencySymbolType carries the trip's unit under the "unit" extra. A null currency code is
     * replaced with "$", so the detail screen always receives a currency extra.
     */
    private void openTripDetail(String tripId, int currencySymbolType, String currencyCode) {

        Intent i = new Intent(activity, TripHistoryDetailActivity.class);
        i.putExtra("trip_id", tripId);
        i.putExtra("unit", currencySymbolType);
        if (currencyCode != null)
            i.putExtra("currency", currencyCode);
        else
            i.putExtra("currency", "$");

        activity.startActivity(i);

    }
}
