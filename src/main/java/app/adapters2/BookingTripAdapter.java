/*
 * Shows booked trips in a RecyclerView, one row per Trip, each row giving the booking date and
 * time and the pickup address. The adapter stores a reference to the caller's list rather than a
 * copy, so later edits to that list appear once the adapter is notified.
 */
package app.adapters2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.models.Trip;

import com.renlaro.rider.components.MyFontTextView;
import com.feres.user.R;

import java.util.ArrayList;

public class BookingTripAdapter extends RecyclerView.Adapter<BookingTripAdapter.BookingViewHolder> {

    private ArrayList<Trip> trips;

    public BookingTripAdapter(ArrayList<Trip> trips) {
        this.trips = trips;
    }

    @Override
    public BookingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_booking_trip, parent, false);

        return new BookingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BookingViewHolder holder, int position) {
        // Date and time are joined with a comma and a space, so a date D and a time T show as "D,
        // T".
        holder.dateText.setText(String.format("%s, %s", this.trips.get(position).getBookingDate(), this.trips.get(position).getBookingTime()));
        holder.addressText.setText(this.trips.get(position).getPickupAddress());
    }

    @Override
    public int getItemCount() {
        return trips.size();
    }

    /**
     * Holds the two text views of one row, looked up once when the row is created so that binding
     * does not search the layout again.
     */
    protected class BookingViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView dateText, addressText;

        public BookingViewHolder(View view) {
            super(view);

            dateText = (MyFontTextView) view.findViewById(R.id.tvBookingDate);
            addressText = (MyFontTextView) view.findViewById(R.id.tvBookingAddress);
        }

    }
}
