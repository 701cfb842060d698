/*
 * Requests the signed-in rider's trip history from the server each time the view is created, then
 * fills a RecyclerView from the reply. The trips list is created once and handed to
 * TripHistoryAdapter, so onResponse2 refills that same list in place and notifies the adapter. The
 * fragment is its own ResponseListener, and REQUEST_TRIP_HISTORY tags the request so that only its
 * reply is handled.
 */
package app.map;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.feres.user.R;
import com.renlaro.rider.HistoryActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.TreeSet;

import app.adapters2.TripHistoryAdapter;
import app.models.Trip;
import app.network2.ApiRequest2;
import app.network2.ResponseParser;
import app.util.AppLogger;
import app.util.AppPreferences;
import listener.ResponseListener;

/**
 * The taxi tab of HistoryActivity (next to the food, service and delivery order tabs): the rider's
 * past trips (userhistory), newest first, one TripHistoryAdapter row each; a row opens
 * TripHistoryDetailActivity. With no trips the empty text shows instead of the list.
 */
public class TaxiFragment extends Fragment implements ResponseListener {

    static final int REQUEST_TRIP_HISTORY = 18;

    /**
     * Final and shared with the adapter; assigning a new list here would leave the adapter showing
     * the old one.
     */
    private final ArrayList<Trip> trips = new ArrayList<>();
    private RecyclerView tripList;
    private View emptyText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_taxi_history, container, false);
        tripList = view.findViewById(R.id.rcvTaxiHistory);
        emptyText = view.findViewById(R.id.tvTaxiHistoryEmpty);
        tripList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The host must be a HistoryActivity, or this cast throws ClassCastException. An empty
        // TreeSet is passed as the adapter's third argument.
        tripList.setAdapter(new TripHistoryAdapter((HistoryActivity) getActivity(), trips, new TreeSet<Integer>()));
        // Called on every onCreateView, so a recreated view fetches the history again.
        loadTrips();
        return view;
    }

    private void loadTrips() {
        AppPreferences prefs = AppPreferences.getInstance(getActivity());
        JSONObject params = new JSONObject();
        try {
            // The credentials come from AppPreferences. If a put fails, the exception is only
            // logged and the request is still sent with the fields already added.
            params.put("user_id", prefs.getUserId());
            params.put("token", prefs.getToken());
            params.put("start_date", "");
            params.put("end_date", "");
        } catch (JSONException e) {
            AppLogger.logException("TaxiFragment", e);
        }
        // Sent as a POST with this fragment as the listener; the reply comes back through
        // onResponse2 with REQUEST_TRIP_HISTORY.
        new ApiRequest2(getActivity(), "https://api.ridehail.example/userhistory", params, REQUEST_TRIP_HISTORY, this, "POST");
    }

    @Override
    public void onResponse2(String response, int requestCode) {
        // Replies with another request code, with an empty or null body, or arriving after the
        // fragment's view is gone are ignored, and the list stays as it was.
        if (requestCode != REQUEST_TRIP_HISTORY || TextUtils.isEmpty(response) || getView() == null) {
            return;
        }
        // Cleared first so that a new reply replaces the earlier rows instead of being appended to
        // them.
        trips.clear();
        ResponseParser parser = ResponseParser.getInstance();
        parser.initialize(getActivity());
        parser.parseTripHistory(response, trips);
        tripList.getAdapter().notifyDataSetChanged();
        // Exactly one of the list and the empty text is visible at a time.
        tripList.setVisibility(trips.isEmpty() ? View.GONE : View.VISIBLE);
        emptyText.setVisibility(trips.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
