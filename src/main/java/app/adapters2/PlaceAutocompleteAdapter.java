/*
 * Supplies place suggestions to a text field. The filter sends typed text of more than two
 * non-blank characters to the Places SDK, and each response replaces the shared predictions list
 * that getCount, getItem and getView read. The constructor must run first: it initializes Places
 * with the API key string resource, creates the client and opens one session token that every
 * request reuses. Requests run asynchronously. The success callback swaps the list under a lock on
 * the list itself and notifies the adapter, while failures are only logged.
 */
package app.adapters2;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.renlaro.rider.components.MyFontTextView;
import com.feres.user.R;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.AppLogger;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public class PlaceAutocompleteAdapter extends BaseAdapter implements Filterable {

    /**
     * One bold span shared by every row. It is passed to the prediction text getters so the
     * matched parts of the primary and secondary text are drawn in bold.
     */
    private CharacterStyle boldStyle = new StyleSpan(Typeface.BOLD);
    private LayoutInflater inflater;
    /**
     * Written by the success callback and copied by the filter, both inside
     * synchronized(predictions). The list object is never reassigned after the constructor, so
     * every block locks the same object.
     */
    private ArrayList<AutocompletePrediction> predictions;

    private Context context;
    private RectangularBounds bounds;
    private Typeface typeface;
    PlacesClient placesClient;
    private List<Place.Field> placeFields;
    /**
     * Created once here and reused for every query made through this adapter.
     */
    private AutocompleteSessionToken sessionToken;

    public PlaceAutocompleteAdapter(Context context) {
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Exo2-Light.ttf");
        Places.initialize(context, context.getResources().getString(R.string.GOOGLE_ANDROID_API_KEY));
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        placesClient = Places.createClient(context);

        sessionToken = AutocompleteSessionToken.newInstance();
        predictions = new ArrayList<AutocompletePrediction>();
        placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG);
    }

    private void autocomplete(CharSequence query) {
        // Results are biased toward bounds and limited to the five listed country codes. The query
        // is the constraint text as typed; it is trimmed only for the length check.
        FindAutocompletePredictionsRequest request =
                FindAutocompletePredictionsRequest.builder().setLocationBias(bounds).setCountries("sd", "ke", "ug", "tz", "so")
                        .setSessionToken(sessionToken)
                        .setQuery(query.toString()).build();
        placesClient.findAutocompletePredictions(request)
                .addOnSuccessListener(new OnSuccessListener<FindAutocompletePredictionsResponse>() {
                    @Override
                    public void onSuccess(FindAutocompletePredictionsResponse findAutocompletePredictionsResponse) {
                        // Clearing and refilling happen in one locked block, so the filter thread
                        // never copies a half-filled list.
                        synchronized (predictions) {
                            predictions.clear();
                            predictions.addAll(findAutocompletePredictionsResponse.getAutocompletePredictions());
                        }
                        // Redraws the rows from the new list. This call, not publishResults, is
                        // what makes a response's predictions visible.
                        notifyDataSetChanged();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        AppLogger.logError("AutoComplete", e);
                    }
                });
    }

    @Override
    public AutocompletePrediction getItem(int position) {
        return predictions.get(position);
    }

    @Override
    public int getCount() {
        return predictions.size();
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                if (resultValue instanceof AutocompletePrediction) {
                    // When a suggestion is picked, the prediction's full text goes into the field;
                    // passing null asks for it without style spans.
                    return ((AutocompletePrediction) resultValue).getFullText(null);
                } else {
                    return super.convertResultToString(resultValue);
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults filterResults = new FilterResults();
                // Example: "ab " trims to 2 characters, sends no request and leaves count 0, while
                // "abc" triggers a request.
                if (constraint != null && constraint.toString().trim().length() > 2) {
                    // The request returns at once and completes later. The copy below therefore
                    // holds predictions from an earlier response, or none on the first query.
                    autocomplete(constraint);
                    // Assign the data to the FilterResults
                    if (predictions != null) {
                        synchronized (predictions) {
                            filterResults.values = new ArrayList<AutocompletePrediction>(predictions);
                            filterResults.count = predictions.size();
                        }
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only count is read; values is ignored because rows are drawn from predictions. A
                // count of 0, which includes input that is too short, invalidates the list.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private PlaceViewHolder holder;
    private class PlaceViewHolder {

        MyFontTextView name;
        MyFontTextView address;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_nearbyplace_autocomplete_list, parent, false);

            holder = new PlaceViewHolder();
            holder.name = (MyFontTextView) convertView.findViewById(R.id.tvPlaceName);
            holder.address = (MyFontTextView) convertView.findViewById(R.id.tvPlaceAddress);

            convertView.setTag(holder);
        } else {
            holder = (PlaceViewHolder) convertView.getTag();
        }

        // getItem reads predictions directly, so the position must be below the current getCount.
        AutocompletePrediction item = getItem(position);

        // The primary text is shown as the name and the secondary text as the address, each with
        // matched parts in bold.
        holder.name.setText(item.getPrimaryText(boldStyle));
        holder.address.setText(item.getSecondaryText(boldStyle));

        return convertView;
    }
}
