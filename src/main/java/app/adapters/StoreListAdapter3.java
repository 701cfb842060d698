/*
 * Lists stores with an image, name, distance, delivery time, rating, delivery price, and closed
 * and discount badges, shows a loading row for each null entry, and filters the list by store
 * name. onBindViewHolder finds the distance from the user's current location with the haversine
 * formula, derives a travel time at 25 km/h, and uses that distance and the store's pricing fields
 * to choose a delivery fee and, when a discount applies, a struck-through price. These results
 * pass through instance fields such as distance, travelTime, finalPrice and strikePrice, which
 * every bind overwrites. Subclasses supply onItemClick, which runs when a row's data layout is
 * tapped.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.models.datamodels.BrafoLocation;
import com.renlaro.rider.mart.models.datamodels.Distances;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.feres.user.R;

import location.LocationStore;
import app.network.ResponseProcessor;
import state.AppState;
import app.util.AppLogger;
import app.util.AppPreferences;
import app.util.AppUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class StoreListAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * View-type codes: a non-null store uses TYPE_ITEM, and a null entry uses TYPE_LOADING and
     * gets a progress row.
     */
    private final int TYPE_ITEM = 1;
    private final int TYPE_LOADING = 0;

    /**
     * stores is the list that is displayed and the one that filter results replace; the filter
     * works from its own copy, taken when the filter is first created.
     */
    private ArrayList<Store> stores;
    private ArrayList<Store> allStores;
    private ArrayList<Store> backupStores;
    private StoreFilter storeFilter;
    private ArrayList<Store> filteredStores;

    private Context context;
    private ResponseProcessor formatHelper;
    private Typeface font;
    String distanceUnit;
    private String query;
    Double distanceKm;
    public AppPreferences preferences;
    public AppState appState;
    public String ratingText;
    public ArrayList<Distances> distances;

    double travelTime = 0.0;
    double roundedDistance = 0.0;
    /**
     * The current time of day as milliseconds, taken by formatting the clock and parsing it back;
     * it stays 0 if parsing fails.
     */
    private long currentTime;
    public double totalDistance = 0.0;
    double roundedTravelTime;
    double totalTime;
    double ratingCount;
    double kitchenTime, adminDeliveryTime;
    private int defaultLimit = 6;
    public int totalMinutes = 0;
    public int distanceKmInt = 0;


    public abstract void onItemClick(View view, int position);

    public StoreListAdapter3(Context context, ArrayList<Store> storeArrayList, ArrayList<Store> allStores, RecyclerView recyclerView) {
        this.context = context;
        this.stores = storeArrayList;
        this.backupStores = this.allStores;
        this.formatHelper = ResponseProcessor.getInstance();
        this.appState = AppState.getInstance();

        this.allStores = allStores;
        this.preferences = AppPreferences.getInstance(context);

        // Formatting and then parsing back keeps only the fields that clockTimeFormat's pattern
        // holds, so the value is a time on the parser's default date, not an absolute timestamp.
        String time = formatHelper.clockTimeFormat.format(System.currentTimeMillis());

        try {
            currentTime = formatHelper.clockTimeFormat.parse(time).getTime();
            AppLogger.log(StoreListAdapter3.class.getName(), "currentTime=" + currentTime);
        } catch (ParseException e) {
            AppLogger.logError(StoreListAdapter3.class.getName(), e);
        }

        filteredStores = new ArrayList<>();
        // The font is loaded from assets once here, and each StoreViewHolder applies it to its
        // description text.
        font = Typeface.createFromAsset(context.getAssets(), "fonts/Exo2-Light.ttf");


    }

   @Override
    public int getItemViewType(int position) {
        // A null entry in stores is drawn as the loading row instead of a store card.
        return stores.get(position) != null ? TYPE_ITEM : TYPE_LOADING;
    }

    public ArrayList<Store> getStores() {
        return stores;
    }


    @Override
    public Filter getFilter() {
        // The filter is created on first use and copies stores at that moment. Later changes to
        // stores do not reach it, and each filtering run replaces stores with the results.
        if (storeFilter == null)
            storeFilter = new StoreFilter(stores);

        return storeFilter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View v;
        if (viewType == TYPE_ITEM) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.restaurant_item_mart, parent, false);
            viewHolder = new StoreViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_store, parent, false);
            viewHolder = new LoadingViewHolder(v);
        }
        return viewHolder;
    }

    public String getQuery() {
        return query;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading holders need no binding; only store rows are filled in.
        if (holder instanceof StoreViewHolder) {
            StoreViewHolder storeHolder = (StoreViewHolder) holder;

            Store store = stores.get(position);

            com.bumptech.glide.Glide.with(context)
                    .load(store.getImageUrl())
                    .centerCrop()
                    .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.ic_no_image).fallback(R.drawable.ic_no_image))
                    .into(storeHolder.storeImage);


            BrafoLocation location = new BrafoLocation();
            // Each bind of a store with a location appends that location to appState and
            // re-runs calculateDistances over every location collected so far.
            if ((store.getLocation()).size() > 0) {
                location.setLat(store.getLocation().get(0));
                location.setLng(store.getLocation().get(1));

                appState.addLocation(location);
                calculateDistances();
            }

            // Index 0 is read as latitude and index 1 as longitude; a store with fewer than two
            // values gets a distance and travel time of 0.
            double x2, y2;
            List<Double> coords = store.getLocation();
            if (coords.size() > 1) {
                x2 = coords.get(0);
                y2 = coords.get(1);
                // The store's point goes first and the current location second. The call writes
                // the distance and travelTime fields that the lines below read.
                calculateDistance(x2, y2, LocationStore.getInstance().getCurrentLocation().latitude, LocationStore.getInstance().getCurrentLocation().longitude);
            } else {
                this.distance = 0f;
                setTravelTime(0);
            }
            float distance = this.distance;
            // distanceKmInt keeps the whole-kilometre part of the last positive distance; a
            // distance of 0 leaves the previous row's value in place.
            if (distance > 0) {
                distanceKmInt = (int) distance;
            }
            // Within the store's base distance the fee is the minimum fare and no strike price is
            // set. Beyond it, the extra distance times the rate per unit is added to the base
            // price. For example, a distance of 5, a base distance of 3, a rate of 2 and a base
            // price of 10 give (5 - 3) * 2 + 10 = 14.
            if (distance > store.getBase_price_distance()) {
                distanceOverBase = distance - store.getBase_price_distance();
                priceFromDistance = distanceOverBase * store.getPrice_per_unit_distance();
                // When a discount percentage is set, strikePrice keeps the full fee and finalPrice
                // is reduced by that percentage: a discount of 10 on 14 gives 14 - 1.4 = 12.6.
                if (store.getDelivery_discounts() > 0) {
                    float x = priceFromDistance + store.getBase_price();
                    this.originalPrice = x;
                    this.finalPrice = x;
                    this.strikePrice = x;
                    float deliveryDiscount;

                    // Multiplying by 0.01 turns the discount percentage into a fraction of the
                    // original price.
                    deliveryDiscount = store.getDelivery_discounts() * originalPrice * Float.parseFloat("0.01");

                    finalPrice = finalPrice - deliveryDiscount;
                } else {
                    finalPrice = priceFromDistance + store.getBase_price();
                    strikePrice = 0;
                }

            } else {
                finalPrice = store.getMin_fare();
                strikePrice = 0;
            }
            float distanceUnit = (float) this.distance;
            // Distances above 1 are shown in km; otherwise they are converted to metres, so 0.45
            // is shown as 450 m.
            if (distanceUnit > 1) {

                storeHolder.distanceText.setText(String.format("%s %s", formatHelper.decimalFormat.format(distanceUnit), "km"));
            } else {
                float meters = distanceUnit * 1000;
                storeHolder.distanceText.setText(String.format("%s %s", formatHelper.decimalFormat.format(meters), "m"));
            }
            storeHolder.nameText.setText(store.getName());
            kitchenTime = store.getkitchen_time();
            adminDeliveryTime = store.getadmin_delivery_time();
            // The travel time is rounded through integerFormat and parsed back, then the kitchen
            // time and the admin delivery time are added, and the sum is floored for display. For
            // example, 5 km at 25 km/h is 12 minutes, and with a kitchen time of 15 and an admin
            // time of 10 the row shows 37 mins.
            roundedTravelTime = Double.parseDouble(formatHelper.integerFormat.format(travelTime));
            totalTime = Double.parseDouble(String.valueOf(kitchenTime + adminDeliveryTime + roundedTravelTime));
            int intDeliveryTime = (int) Math.floor(totalTime);
            storeHolder.deliveryTimeText.setText(String.valueOf(intDeliveryTime) + " " + context.getResources().getString(R.string.unit_mins));
            store.getStoreTime();

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR));

            calendar.get(Calendar.DAY_OF_WEEK);
            ratingCount = store.getRate();
            // A rating of exactly 0 shows the rate-stores prompt and hides the star; any other
            // rating is shown with one decimal.
            if (ratingCount == 0) {
                storeHolder.ratingText.setText(context.getResources().getText(R.string.text_rate_stores));
                storeHolder.rateImage.setVisibility(View.GONE);
            } else {
                storeHolder.rateImage.setVisibility(View.VISIBLE);
                storeHolder.ratingText.setText(AppUtils.formatOneDecimal(store.getRate()));
            }
            // This public field holds the rating of whichever store was bound last.
            ratingText = AppUtils.formatOneDecimal(store.getRate());
            storeHolder.descriptionText.setText(store.getDiscriptions());

            // The strike layout appears only when strikePrice is above finalPrice, which needs the
            // discount branch with a positive fee; every other branch sets strikePrice to 0.
            if (strikePrice > finalPrice) {
                storeHolder.oldPriceText.setVisibility(View.VISIBLE);
                storeHolder.priceText.setBackground(context.getResources().getDrawable(R.drawable.round_red));
                storeHolder.priceText.setTextColor(context.getResources().getColor(R.color.white));

                storeHolder.oldPriceText.setText(AppPreferences.getInstance(context).getCurrencySymbol() + AppUtils.formatInteger(strikePrice));
                storeHolder.priceText.setText(preferences.getCurrencySymbol() + "\t" + AppUtils.formatInteger(finalPrice));
                storeHolder.priceText.setTextColor(context.getResources().getColor(R.color.whiteColor));
                storeHolder.oldPriceText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                // Restores the background and text colours saved when the holder was built,
                // removing any red discount styling a recycled row may still carry.
                storeHolder.oldPriceText.setVisibility(View.GONE);
                storeHolder.priceText.setBackground(storeHolder.priceBackground);
                storeHolder.priceText.setTextColor(storeHolder.priceTextColors);

                storeHolder.priceText.setText(preferences.getCurrencySymbol() + "\t" + AppUtils.formatInteger(finalPrice));

            }

            // A closed store shows the closed overlay and tag; the reopen time is written into its
            // text view, but that view stays hidden.
            if (store.isStoreClosed()) {
                storeHolder.closedLayout.setVisibility(View.VISIBLE);
                storeHolder.tagText.setText(context.getResources().getText(R.string.text_store_closed));
                storeHolder.reopenTimeText.setVisibility(View.GONE);
                storeHolder.reopenTimeText.setText(store.getReOpenTime());
            } else {
                storeHolder.closedLayout.setVisibility(View.GONE);
            }
            // Any non-zero discount flag shows the offers badge with the discount percentage and
            // the text_off string.
            if (store.get_Is_Discount() != 0) {
                storeHolder.offersLayout.setVisibility(View.VISIBLE);
                storeHolder.discountText.setText(store.getDiscount() + "%" + context.getResources().getText(R.string.text_off));
            } else {
                storeHolder.offersLayout.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return stores != null ? stores.size() : 0;
    }


    /**
     * Stores the distance for display together with its unit; calculateDistance passes kilometres
     * for distances above 1 km and metres otherwise.
     */
    public void setDistance(double distance, String unit) {
        this.distanceKm = distance;
        this.distanceUnit = unit;

    }

    private void setTravelTime(double mins) {
        this.travelTime = mins;

    }

    /**
     * State shared by calculateDistance, calculateDistances and the pricing steps in
     * onBindViewHolder; each bind overwrites these fields, so they hold the values for the most
     * recent row.
     */
    private float distance = 0.0f;
    private float distanceOverBase = 0.0f;
    private float priceFromDistance = 0.0f;
    private float strikePrice = 0.0f;
    private float originalPrice = 0.0f;
    private float finalPrice = 0.0f;


    // haversine distance in km between the two points
    private void calculateDistance(double x1, double y1, double x2, double y2) {

        // The radius is in metres, and the result is divided by 1000 to give kilometres. Travel
        // time assumes 25 km/h, so 5 km / 25 * 60 gives 12 minutes.
        double r_earth = 6371 * 1000;
        double dLat = Math.toRadians(x2 - x1);
        double dLng = Math.toRadians(y2 - y1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(x1)) * Math.cos(Math.toRadians(x2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        float distance1 = (float) (r_earth * c) / 1000;

        distance = distance1;
        // roundedDistance is the distance formatted by formatThreeDecimalsFloor and parsed back to
        // a double.
        roundedDistance = Double.parseDouble(AppUtils.formatThreeDecimalsFloor((float) distance));

        double travelVelocity = 25; // km/h
        double travelTime1 = distance1 / travelVelocity;
        double travelTime = travelTime1 * 60;

        setTravelTime(travelTime);
        if (distance > 1) {
            setDistance(distance, "km");
        } else {
            setDistance(distance * 1000, "m");
        }

    }


    /**
     * Sums the distance and travel time from the current location to each location held in
     * appState. The totals are reset first, so each call recalculates over the whole list instead
     * of adding to earlier results. The distances list is recreated inside the loop, so after the
     * call it holds an entry for the last location only.
     */
    private void calculateDistances() {

        ArrayList<BrafoLocation> cartLocations = appState.getLocations();
        totalDistance = 0.0;
        totalMinutes = 0;

        for (BrafoLocation location : cartLocations) {
            try {


                double r_earth = 6371 * 1000;
                double dLat = Math.toRadians((LocationStore.getInstance().getCurrentLocation().latitude) - location.getLat());
                double dLng = Math.toRadians((LocationStore.getInstance().getCurrentLocation().longitude) - location.getLng());
                double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(location.getLat())) * Math.cos(Math.toRadians(LocationStore.getInstance().getCurrentLocation().latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
                double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
                // This writes the shared distance field. onBindViewHolder calls calculateDistance,
                // or resets distance to 0, after this method, so the row's own distance is the one
                // that gets displayed.
                distance = (float) (r_earth * c) / 1000;

                int travelVelocity = 25; // km/h
                double travelTime1 = distance / travelVelocity;
                double travelTime = travelTime1 * 60;

                distances = new ArrayList<>();
                Distances distance1 = new Distances();

                distance1.setDurationText("km");
                distance1.setDuration(distance);
                distance1.setValue(travelTime);
                distance1.setText("min");

                addDistance(travelTime, distance, distance1);

            } catch (Exception e) {
                // An exception for one location is logged, and the loop goes on to the next
                // location.
                AppLogger.log("catch", "" + e);
            }
        }
    }

    /**
     * totalMinutes is an int, so the compound += cuts each travel time down toward zero: 12.9
     * minutes adds 12.
     */
    private void addDistance(double travelTime, double distance, Distances Distances) {

        totalDistance += distance;
        totalMinutes += travelTime;
        distances.add(Distances);
    }


    /**
     * The progress row shown in place of a null store entry.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public LoadingViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar3);
        }
    }

    /**
     * priceBackground and priceTextColors save the price view's original look so that
     * onBindViewHolder can restore it on rows with no discount.
     */
    protected class StoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout closedLayout, dataLayout, discountLayout, cardLayout;
        ImageView storeImage, rateImage;
        MyFontTextView oldPriceText, descriptionText;
        MyFontTextView discountText;
        MyFontTextView priceText;

        MyFontTextView tagText;
        MyFontTextView nameText;
        MyFontTextView storeDistanceText, deliveryTimeText;
        MyFontTextView ratingText, reopenTimeText;
        TextView distanceText;
        LinearLayout offersLayout;
        Drawable priceBackground;
        ColorStateList priceTextColors;


        public StoreViewHolder(View v) {
            super(v);
            closedLayout = (LinearLayout) v.findViewById(R.id.llStoreClosed);
            dataLayout = (LinearLayout) v.findViewById(R.id.llData);
            discountLayout = (LinearLayout) v.findViewById(R.id.llDiscountx);
            cardLayout = (LinearLayout) v.findViewById(R.id.llStoreCard);
            storeImage = (ImageView) v.findViewById(R.id.ivStoreImage);
            rateImage = (ImageView) v.findViewById(R.id.rateImage);
            nameText = (MyFontTextView) v.findViewById(R.id.tvStoreName);
            distanceText = (TextView) v.findViewById(R.id.tvdistance);
            ratingText = (MyFontTextView) v.findViewById(R.id.tvStoreRatings);
            oldPriceText = (MyFontTextView) v.findViewById(R.id.tvitem_oldprice);
            // The strike-through flag is added to the existing paint flags, not used to replace
            // them.
            oldPriceText.setPaintFlags(oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            reopenTimeText = (MyFontTextView) v.findViewById(R.id.tvStoreReOpenTime);
            storeDistanceText = (MyFontTextView) v.findViewById(R.id.store_distance);
            descriptionText = (MyFontTextView) v.findViewById(R.id.tvdescription);
            descriptionText.setTypeface(font);
            deliveryTimeText = (MyFontTextView) v.findViewById(R.id.delivery_time);
            discountText = (MyFontTextView) v.findViewById(R.id.llDiscount);
            offersLayout = (LinearLayout) v.findViewById(R.id.layout_offers);
            priceText = (MyFontTextView) v.findViewById(R.id.tvProductPricing);
            priceBackground = priceText.getBackground();
            priceTextColors = priceText.getTextColors();
            // Both the root view and the data layout use this holder as their click listener, but
            // onClick acts only on the data layout's id, so taps on the root itself do nothing.
            v.setOnClickListener(this);

            dataLayout.setOnClickListener(this);
            tagText = (MyFontTextView) v.findViewById(R.id.tvTag);

        }

        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.llData:
                    // getAdapterPosition returns RecyclerView.NO_POSITION when the holder has no
                    // current position, and that value is passed on to onItemClick unchanged.
                    onItemClick(v, getAdapterPosition());
                    break;
            }
        }
    }

    /**
     * Matches stores whose names contain the query, ignoring case, and searches the copy of the
     * list taken when the filter was built.
     */
    private class StoreFilter extends Filter {

        private ArrayList<Store> allStores = new ArrayList<>();

        StoreFilter(ArrayList<Store> stores) {
            synchronized (this) {
                allStores.addAll(stores);
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String charString = constraint.toString();

            FilterResults filterResults = new FilterResults();
            charString = charString.trim();

            // A blank query returns every store in the filter's copy, so publishResults shows the
            // full list again.
            if (charString.length() > 0) {
                filteredStores = new ArrayList<>();

                if (!charString.isEmpty()) {
                    for (Store store : allStores) {
                        // Null entries (loading rows) are skipped, and both sides are upper-cased,
                        // so "piz" matches "Pizza".
                        if (store != null && store.getName().toUpperCase().contains(charString.toUpperCase()))
                            filteredStores.add(store);
                    }
                }

                filterResults.count = filteredStores.size();
                filterResults.values = filteredStores;
            } else {
                filterResults.count = allStores.size();
                filterResults.values = new ArrayList<>(allStores);
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // The displayed list is replaced by the result list, and notifyDataSetChanged redraws
            // every row, since no finer change events are sent.
            stores = (ArrayList<Store>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
