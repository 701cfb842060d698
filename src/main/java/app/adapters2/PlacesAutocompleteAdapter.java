/*
 * Supplies place suggestions to an autocomplete text field from one of three sources: a local map
 * query, a search-collection query, or Google Places predictions. During filtering, the source is
 * chosen from the shared flags AppUtils.isProcessing and AppUtils.defaultFlag together with the
 * saved search type. getCount, getItem and getView repeat the same three-way test to decide which
 * list they read. Replies from the network arrive in onResponse2, which fills localResults and
 * resultsJson, or falls back to Places and rewrites those flags, so a later filter pass may switch
 * source. getCountryInfo and getLatLng map a chosen suggestion string back to its entry in
 * resultsJson.
 */
package app.adapters2;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import app.network2.ApiRequest2;
import app.util.AppLogger;
import app.util.AppPreferences;
import app.util.AppUtils;

import com.renlaro.rider.components.MyFontTextView;
import com.feres.user.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import listener.ResponseListener;
import location.LocationStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacesAutocompleteAdapter extends BaseAdapter implements Filterable, ResponseListener {

    /**
     * Holds display strings in the form "name, vicinity", built from the most recent local or
     * collection reply.
     */
    private ArrayList<String> localResults = new ArrayList<>();
    /**
     * Places predictions, replaced as a whole on each successful Places reply.
     */
    private ArrayList<AutocompletePrediction> predictions;
    /**
     * A single session token is created for the adapter's lifetime and sent with every Places
     * request.
     */
    private AutocompleteSessionToken sessionToken;
    private PlacesClient placesClient;
    private LayoutInflater inflater;
    private Context context;
    private AppPreferences prefs;
    private CharacterStyle typeStyle = new StyleSpan(Typeface.BOLD);
    /**
     * The constraint from the last filter pass that met the minimum length. It is used for prefix
     * highlighting and as the text for the Places fallback.
     */
    private CharSequence lastInput;
    private RectangularBounds locationBias;
    private List<Place.Field> placeFields;
    private String query;
    /**
     * The raw result array from the last reply; row positions index into it. Local entries are
     * flat objects, while collection hits wrap their fields in "document".
     */
    private JSONArray resultsJson;
    /**
     * These cache the last lookup results, so when no entry matches, the lookup methods return the
     * previous value.
     */
    private String countryInfo, latLngResult;
    /**
     * A single shared field, holding whichever row holder getView last built or reused.
     */
    private PlaceViewHolder viewHolder;

    public PlacesAutocompleteAdapter(Context context) {
        // Places must be initialized before createClient is called below.
        Places.initialize(context, context.getResources().getString(R.string.GOOGLE_ANDROID_API_KEY));
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        placesClient = Places.createClient(context);
        sessionToken = AutocompleteSessionToken.newInstance();
        predictions = new ArrayList<>();
        localResults = new ArrayList<>();
        placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG);
        prefs = AppPreferences.getInstance(context);
    }

    /**
     * Posts the query, the user's id and token, and the LocationStore country and city to the
     * local map service. The reply returns to onResponse2 under code 212000. A null text sends
     * nothing.
     */
    private void searchLocal(CharSequence text) {
        if (text != null) {
            try {
                JSONObject jsp = new JSONObject();
                jsp.accumulate("user_id", prefs.getUserId());
                jsp.accumulate("token", prefs.getSessionToken());
                jsp.accumulate("query", text);
                jsp.accumulate("device_type", "android");
                jsp.accumulate("type", 1);
                jsp.accumulate("country_name", LocationStore.getInstance().getCountryName());
                jsp.accumulate("city_name", LocationStore.getInstance().getCityName());
                jsp.accumulate("country_code", LocationStore.getInstance().getCountryCode());
                jsp.accumulate("key", context.getResources().getString(R.string.GOOGLE_ANDROID_API_KEY));
                new ApiRequest2(context, "https://mp.rideapp.example/query", jsp, 212000, this, "POST");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks Places for predictions biased toward locationBias and restricted to five country codes.
     * On success, predictions is replaced and the list refreshed. On failure, the error is only
     * logged and the old predictions stay in place.
     */
    private void searchGooglePlaces(CharSequence constraint) {
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setLocationBias(locationBias)
                .setCountries("sd", "ke", "ug", "tz", "so")
                .setSessionToken(sessionToken)
                .setQuery(constraint.toString())
                .build();
        placesClient.findAutocompletePredictions(request)
                .addOnSuccessListener(new OnSuccessListener<FindAutocompletePredictionsResponse>() {
                    @Override
                    public void onSuccess(FindAutocompletePredictionsResponse response) {
                        predictions.clear();
                        predictions.addAll(response.getAutocompletePredictions());
                        notifyDataSetChanged();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        AppLogger.logError("AutoComplete", e);
                    }
                });
    }

    private void searchTypeSense(CharSequence query) {
        if (query != null) {
            // Despite the variable's name, the filter value is the saved city.
            String countryName = prefs.getCity();
            // The search is filtered by city and capped at the saved result limit, and results are
            // ranked by text match and then by searched count. The reply returns to onResponse2
            // under code 793.
            String typeSenseUrl = "https://ts.rideapp.example/collections/" + prefs.getCollectionName().toLowerCase() +
                    "/documents/search?q=" + query + "&per_page=" +
                    prefs.getSearchResultLimit() + "&filter_by=city:" +
                    countryName + "&query_by=name&split_join_tokens=always&typo_tokens_threshold=10&sort_by=_text_match(buckets: 20):desc,searched_count:desc";
            new ApiRequest2(context, typeSenseUrl, null, 793, this, "GET");
        }

    }

    @Override
    public void onResponse2(String response, int serviceCode) {
        // Empty or null replies are dropped, leaving the results and flags unchanged.
        if (TextUtils.isEmpty(response)) return;
        JSONObject jsonObject;
        JSONArray resultJSonArray;
        // 793: TypeSense search, 212000: local map search
        switch (serviceCode) {
            case 793:
                AppLogger.log("Const.ServiceCode.TYPE_SENSE", response);
                try {
                    notifyDataSetChanged();
                    jsonObject = new JSONObject(response);
                    // A found count of zero or less falls back to Places when enabled, and
                    // otherwise clears the earlier results. Clearing both flags makes the adapter
                    // read predictions afterwards. If "found" is absent, the getInt below throws,
                    // and the exception is only printed.
                    if (jsonObject.has("found") && jsonObject.getInt("found") <= 0) {
                        if (prefs.isGoogleSearchEnabled()) {
                            searchGooglePlaces(lastInput);
                            AppUtils.isProcessing = AppUtils.defaultFlag = false;
                        } else {
                            localResults.clear();
                            notifyDataSetChanged();
                        }
                    } else if (jsonObject.getInt("found") > 0) {
                        localResults.clear();
                        resultJSonArray = jsonObject.getJSONArray("hits");
                        resultsJson = resultJSonArray;
                        for (int i = 0; i < resultJSonArray.length(); i++) {
                            JSONObject jsonobj = resultJSonArray.getJSONObject(i).getJSONObject("document");
                            String name = jsonobj.get("name") + ", " + jsonobj.get("vicinity");
                            localResults.add(name);
                        }
                        // Setting isProcessing to false and defaultFlag to true makes getCount,
                        // getItem and getView read localResults only while the search type is 2.
                        AppUtils.isProcessing = false;
                        AppUtils.defaultFlag = true;
                        notifyDataSetChanged();
                    } else {
                        if (prefs.isGoogleSearchEnabled()) {
                            searchGooglePlaces(lastInput);
                            AppUtils.isProcessing = AppUtils.defaultFlag = false;
                        } else {
                            localResults.clear();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            case 212000:
                AppLogger.log("LOCAL_MAP", response);
                try {
                    notifyDataSetChanged();

                    // The local service reports no match as a plain string rather than JSON, so it
                    // is compared before parsing.
                    if (response.equals("no data is found")) {
                        if (prefs.isGoogleSearchEnabled()) {
                            searchGooglePlaces(lastInput);
                            AppUtils.isProcessing = AppUtils.defaultFlag = false;
                        } else {
                            localResults.clear();
                            notifyDataSetChanged();
                        }
                    } else {
                        jsonObject = new JSONObject(response);
                        // On success, entries are read straight from "data" as flat objects.
                        // isProcessing is set to true and defaultFlag to false, so search type 1
                        // keeps reading the local list.
                        if (jsonObject.getBoolean("success")) {
                            localResults.clear();
                            resultJSonArray = jsonObject.getJSONArray("data");
                            resultsJson = resultJSonArray;
                            for (int i = 0; i < resultJSonArray.length(); i++) {
                                String name = resultJSonArray.getJSONObject(i).get("name") + ", " + resultJSonArray.getJSONObject(i).get("vicinity");
                                localResults.add(name);
                            }
                            AppUtils.isProcessing = true;
                            AppUtils.defaultFlag = false;
                            notifyDataSetChanged();
                        } else {
                            // A false "success" is handled like no data: fall back to Places if
                            // enabled, otherwise just empty localResults.
                            if (prefs.isGoogleSearchEnabled()) {
                                searchGooglePlaces(lastInput);
                                AppUtils.isProcessing = AppUtils.defaultFlag = false;
                            } else {
                                localResults.clear();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public int getCount() {

        // For example, isProcessing true with type 1 reads localResults, and defaultFlag true with
        // type 2 also reads localResults. Any other mix, such as isProcessing true with type 2,
        // reads predictions.
        if (AppUtils.isProcessing && prefs.getSearchType() == 1)
            return localResults.size();
        else if (AppUtils.defaultFlag && prefs.getSearchType() == 2)
            return localResults.size();
        else
            return predictions.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is returned on each call. Android runs performFiltering on a worker thread
        // and publishResults on the UI thread.
        return new Filter() {

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Choosing a Places prediction fills the field with its full text. Local entries
                // are Strings, and the default conversion returns them as they are.
                if (resultValue instanceof AutocompletePrediction) {
                    return ((AutocompletePrediction) resultValue).getFullText(null);
                } else {
                    return super.convertResultToString(resultValue);
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                // The trimmed text must reach the saved minimum length. With a minimum of 3, "ab "
                // trims to 2 characters, so the results stay empty with count 0 and publishResults
                // invalidates the list.
                if (constraint != null && constraint.toString().trim().length() >= prefs.getMinSearchLength()) {
                    // This is stored before any request starts, so a later reply falls back to
                    // Places with this same text.
                    lastInput = constraint;
                    if (AppUtils.isProcessing && prefs.getSearchType() == 1) {
                        // The request is asynchronous, so results report localResults as left by
                        // the previous reply. The reply handler refreshes the list itself when
                        // this query's data arrives.
                        searchLocal(constraint);
                        if (localResults != null) {
                            results.values = localResults;
                            results.count = localResults.size();
                        }
                    } else if (AppUtils.defaultFlag && prefs.getSearchType() == 2) {
                        searchTypeSense(constraint);
                        if (localResults != null) {
                            results.values = localResults;
                            results.count = localResults.size();
                        }
                    } else {
                        searchGooglePlaces(constraint);
                        if (predictions != null) {
                            results.values = predictions;
                            results.count = predictions.size();
                        }
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A positive count refreshes the rows; zero or null results invalidate the list.
                if (results != null && results.count > 0)
                    notifyDataSetChanged();
                else
                    notifyDataSetInvalidated();
            }
        };
    }

    @Override
    public Object getItem(int position) {
        // The test matches getCount, so this returns a String for the local sources and an
        // AutocompletePrediction otherwise.
        Object object = null;
        if (AppUtils.isProcessing && prefs.getSearchType() == 1) {
            object = localResults.get(position);
        } else if (AppUtils.defaultFlag && prefs.getSearchType() == 2) {
            object = localResults.get(position);
        } else {
            object = predictions.get(position);
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A row is inflated once, and its views and fonts are cached in a holder stored as the
        // tag. Reused rows read the holder back from the tag.
        if (row == null) {
            row = inflater.inflate(R.layout.item_autocomplete_list, parent, false);
            viewHolder = new PlaceViewHolder();
            viewHolder.nameView = (MyFontTextView) row.findViewById(R.id.tvPlaceName);
            viewHolder.addressView = (MyFontTextView) row.findViewById(R.id.tvPlaceAddress);
            viewHolder.divider = (View) row.findViewById(R.id.viewDiveCountry);
            viewHolder.latLngView = (MyFontTextView) row.findViewById(R.id.tvPlaceLatLng);
            viewHolder.addressView.setTypeface(Typeface.createFromAsset(context.getAssets(),
                    "fonts/SF_Pro_Text_Regular.otf"));
            viewHolder.nameView.setTypeface(Typeface.createFromAsset(context.getAssets(),
                    "fonts/sf-pro-display.ttf"));
            row.setTag(viewHolder);
        } else {
            viewHolder = (PlaceViewHolder) row.getTag();
        }

        // Local rows take their text from resultsJson by position, not from localResults. Both are
        // filled from the same reply, so their positions line up.
        if (AppUtils.isProcessing && prefs.getSearchType() == 1) {

            try {

                JSONObject object = resultsJson.getJSONObject(position);
                String srt = object.getString("name");
                // A case-insensitive prefix match colors the typed part. For example, typing "ma"
                // over "Main Street" colors the first 2 characters with the hint color.
                if (srt.toLowerCase().startsWith(lastInput.toString().toLowerCase())) {
                    SpannableString spannable = new SpannableString(srt);
                    int length = lastInput.toString().length();
                    spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.hint_color)), 0, length, 0);
                    viewHolder.nameView.setText(spannable, TextView.BufferType.SPANNABLE);
                } else {
                    viewHolder.nameView.setText(srt);
                }
               viewHolder.addressView.setText(object.getString("vicinity"));

                AppLogger.log("LOCAL_MAP", object.toString());
                // Only the last row hides its divider. Both states are set because rows are
                // reused.
                if (resultsJson.length() - 1 == position)
                    viewHolder.divider.setVisibility(View.GONE);
                else
                    viewHolder.divider.setVisibility(View.VISIBLE);
            } catch (JSONException e) {

            }
        } else if (AppUtils.defaultFlag && prefs.getSearchType() == 2) {
            try {
                // Collection hits nest their fields under "document". The two geo_points values
                // are shown joined by a comma, so [1.5, 32.4] displays as "1.5,32.4".
                JSONObject jsonObject = resultsJson.getJSONObject(position).getJSONObject("document");
                String srt = jsonObject.getString("name");
                if (srt.toLowerCase().startsWith(lastInput.toString().toLowerCase())) {
                    SpannableString spannable = new SpannableString(srt);
                    int length = lastInput.toString().length();
                    spannable.setSpan(new ForegroundColorSpan(context.getResources()
                            .getColor(R.color.hint_color)), 0, length, 0);
                    viewHolder.nameView.setText(spannable, TextView.BufferType.SPANNABLE);
                } else {
                    viewHolder.nameView.setText(srt);
                }
                viewHolder.addressView.setText(jsonObject.getString("vicinity"));
                JSONArray geoPoints = jsonObject.getJSONArray("geo_points");
                AppLogger.log("RRRRRRRRRRRRRRRRRRRRRRRRR", geoPoints.getString(0) + "," + geoPoints.getString(1));
                viewHolder.latLngView.setText(geoPoints.getString(0) + "," + geoPoints.getString(1));

                if (resultsJson.length() - 1 == position)
                    viewHolder.divider.setVisibility(View.GONE);
                else
                    viewHolder.divider.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                AppLogger.log("TypeSenseLog", e.getMessage());
            }
        } else {
            // Places rows use the primary text as the name and the secondary text as the address.
            // The bold typeStyle marks matched text, but converting the primary text to a String
            // here drops that styling.
            AutocompletePrediction prediction = (AutocompletePrediction) getItem(position);
            String srt = prediction.getPrimaryText(typeStyle).toString();
            if (srt.toLowerCase().startsWith(lastInput.toString().toLowerCase())) {
                SpannableString spannable = new SpannableString(srt);
                int length = lastInput.toString().length();
                spannable.setSpan(new ForegroundColorSpan(context.getResources()
                        .getColor(R.color.hint_color)), 0, length, 0);
                viewHolder.nameView.setText(spannable, TextView.BufferType.SPANNABLE);
            } else {
                viewHolder.nameView.setText(srt);
            }
            viewHolder.addressView.setText(prediction.getSecondaryText(typeStyle));
        }
        return row;
    }


    /**
     * Scans resultsJson for the flat entry whose "name, vicinity" equals srtLoc and returns
     * "country,city,code" from it. There is no break, so the last match wins. On any JSON or
     * runtime error, it returns the value kept from an earlier call, or null if there is none.
     */
    public String getCountryInfo(String srtLoc) {
        try {
            for (int i = 0; i < resultsJson.length(); i++) {
                JSONObject object = resultsJson.getJSONObject(i);
                final String customeLoc = object.getString("name") + ", " + object.getString("vicinity");
                if (customeLoc.equals(srtLoc)) {
                    countryInfo = object.getString("country_name") + "," +
                            object.getString("city_name") + "," + object.getString("country_code");
                }
            }
        } catch (JSONException e) {

        } catch (RuntimeException e) {

        }
        return countryInfo;
    }

    /**
     * When isProcessing is set, flat local entries are read and their geometry.location gives
     * "lat,lng". Otherwise, when defaultFlag is set, collection documents are read and geo_points
     * gives the value, stopping at the first match. If resultsJson is null or neither flag is set,
     * the previous value is returned.
     */
    public String getLatLng(String srtLoc) {
        try {
            if (resultsJson != null && AppUtils.isProcessing) {
                for (int i = 0; i < resultsJson.length(); i++) {
                    JSONObject object = resultsJson.getJSONObject(i);
                    final String customeLoc = object.getString("name") + ", " + object.getString("vicinity");
                    if (customeLoc.equals(srtLoc)) {
                        latLngResult = object.getJSONObject("geometry").getJSONObject("location").
                                getString("lat") + "," + object.getJSONObject("geometry").getJSONObject("location").
                                getString("lng");
                    }
                }
            } else if (resultsJson != null && AppUtils.defaultFlag) {
                for (int i = 0; i < resultsJson.length(); i++) {
                    JSONObject jsonobj = resultsJson.getJSONObject(i).getJSONObject("document");
                    String name = jsonobj.get("name") + ", " + jsonobj.get("vicinity");
                    if (name.equals(srtLoc)) {
                        latLngResult = jsonobj.getJSONArray("geo_points").get(0) + "," +
                                jsonobj.getJSONArray("geo_points").get(1);
                        break;
                    }
                }
            }
        } catch (JSONException e) {

        } catch (RuntimeException e) {

        }
        return latLngResult;
    }

    /**
     * The bias applies to the next Places request that is built.
     */
    public void setLocationBias2(RectangularBounds location) {
        locationBias = location;
    }

    public void setSearchQuery(String query) {
        this.query = query;
    }

    private class PlaceViewHolder {
        MyFontTextView nameView, addressView, latLngView;
        View divider;
    }
}
