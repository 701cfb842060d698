/*
 * Binds store cards for a recommended-stores RecyclerView: image, rating, name, description,
 * estimated delivery time, discount badge, closed or busy state and a delivery fare. Each bind
 * first computes the straight-line distance from the user's current position to the store and
 * turns it into travel minutes at 25 km/h. It then records the store's location in AppState and
 * recomputes distances to every stored location; the fare comes from the distance left in the
 * distanceKm field. Intermediate results live in adapter fields rather than locals, so each step
 * reads what an earlier step of the same bind wrote, and the order of steps matters.
 */
package app.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import location.LocationStore;
import app.network.ResponseProcessor;
import state.AppState;
import app.util.AppLogger;
import app.util.AppPreferences;
import app.util.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.models.datamodels.BrafoLocation;
import com.renlaro.rider.mart.models.datamodels.Distances;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.feres.user.R;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class RecommendedStoresAdapter extends RecyclerView.Adapter<RecommendedStoresAdapter.StoreViewHolder> {

    /**
     * Set by setDistance: the distance to the store in km when above 1 km, otherwise in metres.
     */
    String distanceUnit;
    double distanceValue, kitchenTime,
            adminDeliveryTime, formattedDistance,
            totalDeliveryTime, rate;
    private Context context;
    private ArrayList<Store> stores;
    private ResponseProcessor responseProcessor;
    public AppState appState;
    /**
     * Rebuilt by each calculateDistancesToLocations pass, with one entry per location that could
     * be measured.
     */
    public ArrayList<Distances> distances;
    public AppPreferences userPrefs;
    /**
     * Running totals fed by addDistance; they are not reset when distances is rebuilt.
     */
    public int totalDuration = 0, storeCount = 0;
    public double totalDistanceKm = 0;
    /**
     * distanceKm holds the last distance from calculateDistancesToLocations and drives the fare;
     * the other values are working results of the fare calculation in onBindViewHolder.
     */
    private float distanceKm = 0, distanceDifference = 0, surcharge = 0, fare = 0, originalFare = 0,
            discountedFare = 0;
    private Typeface lightTypeface, interTypeface, interMediumTypeface;
    double durationMinutes = 0;
    double duration = 0;

    public RecommendedStoresAdapter(ArrayList<Store> stores, Context context) {
        this.stores = stores;
        this.context = context;
        this.responseProcessor = ResponseProcessor.getInstance();
        this.appState = AppState.getInstance();
        userPrefs = AppPreferences.getInstance(context);
        // Fonts are loaded once per adapter and shared by every holder it creates.
        lightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Exo2-Light.ttf");
        interTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/inter.ttf");
        interMediumTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/inter_medium.ttf");
    }

    /**
     * Appends the entry to distances and adds to the running totals.
     */
    private void addDistance(double value, double duration, Distances distances) {
        this.totalDistanceKm += duration;
        this.totalDuration += value;
        this.distances.add(distances);
    }

    /**
     * Haversine great-circle distance with an earth radius of 6,371,000 m, converted to km. Travel
     * time assumes 25 km/h, so minutes = km / 25 * 60; for example, 5 km gives 12 minutes. The
     * result goes into durationMinutes and, through setDistance, into distanceValue and
     * distanceUnit.
     */
    private void calculateDistance(double home_lat, double home_lang, double currentlat,
                                   double currentlon) {

        double earthRadius = 6371000;

        double dLat = Math.toRadians(currentlat - home_lat);
        double dLng = Math.toRadians(currentlon - home_lang);
        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);
        double a = sindLat * sindLat + Math.cos(Math.toRadians(home_lat)) * Math.cos(Math.toRadians(currentlat)) * sindLng * sindLng;
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        // This local shadows the distanceKm field, so nothing computed here reaches the fare
        // calculation.
        float distanceKm = (float) (earthRadius * c);
        distanceKm = distanceKm / 1000;
        double val = 60;
        double time;
        double Speed = 25;

        time = distanceKm / Speed;
        time = time * val;
        setDurationMinutes(time);
        // Distances of 1 km or less switch to metres: 0.8 km is stored as 800 with unit "m".
        if (distanceKm > 1) {
            setDistance(distanceKm, "km");
        } else {
            setDistance(distanceKm * 1000.0, "m");
        }
    }

    /*
    calculate distance
  */
    private void calculateDistancesToLocations() {

        // Each pass measures from the current position to every location in AppState, including
        // the one onBindViewHolder just added. The distanceKm field ends with the value for the
        // last location in that list.
        distances = new ArrayList<>();
        for (BrafoLocation location : appState.getLocations()) {

            try {
                double homelatPoint = LocationStore.getInstance().getCurrentLatLng().latitude;
                double homelongPoint = LocationStore.getInstance().getCurrentLatLng().longitude;
                double cartlatPoint = location.getLat();
                double cartlongPoint = location.getLng();

                double earthRadius = 6371000;

                double dLat = Math.toRadians(homelatPoint - cartlatPoint);
                double dLng = Math.toRadians(homelongPoint - cartlongPoint);
                double sindLat = Math.sin(dLat / 2);
                double sindLng = Math.sin(dLng / 2);
                // Same haversine formula as calculateDistance, with the stored location as the
                // first point.
                double a = sindLat * sindLat + Math.cos(Math.toRadians(cartlatPoint))
                        * Math.cos(Math.toRadians(LocationStore.getInstance().getCurrentLatLng().latitude)) * sindLng * sindLng;
                double b = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
                // Cast to float, so the metres value has float precision before it is divided by
                // 1000.
                double distance = (float) (earthRadius * b);

                this.distanceKm = (float) distance / 1000;
                double time = 60;

                int speed = 25;

                double timee = distanceKm / speed;
                timee = timee * time;
                // Each entry stores the distance in km under duration, labelled "km", and the
                // travel minutes under value, labelled "min".
                Distances distance1 = new Distances();
                distance1.setDurationText("km");
                distance1.setDuration(distanceKm);

                distance1.setValue(timee);
                distance1.setText("min");
                addDistance(timee, this.distanceKm, distance1);
            } catch (Exception e) {
                AppLogger.log("catch", "" + e);
            }
        }
    }

    private void setDurationMinutes(double time) {

        durationMinutes = time;
    }

    @Override
    public void onBindViewHolder(RecommendedStoresAdapter.StoreViewHolder holder, int position) {
        // The store location is a list of [latitude, longitude], and both index 0 and index 1 must
        // exist here.
        Store store = stores.get(position);
        List<Double> latLongList = store.getLocation();
        Double latPoint = latLongList.get(0);
        Double longPoint = latLongList.get(1);
        // Sets durationMinutes for the delivery-time line further down.
        calculateDistance(latPoint, longPoint, LocationStore.getInstance().getCurrentLatLng().latitude,
                LocationStore.getInstance().getCurrentLatLng().longitude);

        try {
            if (AppPreferences.getInstance(context).isShowImage()) {
                String image;
                // A missing image URL is replaced by an android.resource URI for ic_no_image, so
                // Glide still has something to load.
                if (TextUtils.isEmpty(store.getImageUrl()))
                    image = String.valueOf(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.drawable.ic_no_image));
                else
                    image = store.getImageUrl();
                Glide.with(context).load(image).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                        .apply(new RequestOptions().placeholder(R.drawable.ic_no_image).fallback(R.drawable.ic_no_image)).into(holder.storeImage);
            }

            // The rating is rounded to one decimal first. A rate that formats as 0 therefore shows
            // the text_rate_stores prompt and hides the star instead of showing "0.0".
            rate = Double.parseDouble(AppUtils.formatOneDecimal(store.getRate()));
            if (rate == 0) {
                holder.ratings.setText(context.getResources().getText(R.string.text_rate_stores));
                holder.rateImage.setVisibility(View.GONE);
            } else {
                holder.ratings.setText(AppUtils.formatOneDecimal(store.getRate()));
                holder.rateImage.setVisibility(View.VISIBLE);
            }

            holder.storeName.setText(store.getName());
            holder.description.setText(store.getDiscriptions());

            kitchenTime = store.getkitchen_time();
            adminDeliveryTime = store.getadmin_delivery_time();
            // Travel minutes pass through integerFormat and are parsed back. They are then added
            // to the store's kitchen and admin delivery times and floored: kitchen 15, admin 10
            // and travel 12 give "37" followed by the unit_mins string.
            formattedDistance = Double.parseDouble(this.responseProcessor.integerFormat.format(durationMinutes));
            totalDeliveryTime = Double.parseDouble(String.valueOf(this.kitchenTime + this.adminDeliveryTime +
                    formattedDistance));
            int time = (int) Math.floor(totalDeliveryTime);

            holder.deliveryTime.setText("" + time + " " + context.getResources().getString(R.string.unit_mins));

            // Any non-zero discount flag shows the offers badge; for example, a discount of 20
            // reads "20%" followed by text_off.
            if (store.get_Is_Discount() != 0) {
                holder.offersLayout.setVisibility(View.VISIBLE);
                holder.discount.setText(store.getDiscount() + "%" + context.getResources().
                        getText(R.string.text_off));
            } else {
                holder.offersLayout.setVisibility(View.GONE);

            }

            // Closed takes precedence over busy. Both reuse closedLayout with a different tag, and
            // only the closed state shows the reopen time.
            if (store.isStoreClosed()) {

                holder.closedLayout.setVisibility(View.VISIBLE);
                holder.tag.setText(context.getResources().getText(R.string.text_store_closed));
                holder.reopenTime.setVisibility(View.VISIBLE);
                holder.reopenTime.setText(store.getReOpenTime());

            } else {
                if (store.isBusy()) {
                    holder.reopenTime.setVisibility(View.GONE);
                    holder.closedLayout.setVisibility(View.VISIBLE);
                    holder.tag.setText(context.getResources().getText(R.string.text_store_busy));
                    holder.reopenTime.setVisibility(View.GONE);
                } else {
                    holder.closedLayout.setVisibility(View.GONE);
                }


            }

        } catch (RuntimeException e) {

        }

        // The store's position is added to AppState and all distances are recomputed before the
        // fare, because the fare reads the distanceKm field that calculateDistancesToLocations
        // sets.
        BrafoLocation brafoLocation = new BrafoLocation();

        if (store.getLocation().size() > 0) {

            brafoLocation.setLat(store.getLocation().get(0));
            brafoLocation.setLng(store.getLocation().get(1));
            appState.addLocation(brafoLocation);
            calculateDistancesToLocations();
        }

        //Price calculation...............................................................'

        if (distanceKm > store.getBase_price_distance()) {

            // Beyond the base distance, the fare is the base price plus the extra distance times
            // the per-unit price: base distance 3, distance 5, unit price 10 and base price 20
            // give 20 + 20 = 40.
            distanceDifference = distanceKm - store.getBase_price_distance();
            surcharge = distanceDifference * store.getPrice_per_unit_distance();
            // With a delivery discount, originalFare keeps the full price and fare is cut by the
            // percentage: a discount of 25 turns 40 into 30.
            if (store.getDelivery_is_discount() == 1 && store.getDelivery_discounts() > 0) {
                discountedFare = surcharge + store.getBase_price();
                fare = discountedFare;
                originalFare = discountedFare;
                fare = fare - fare * store.getDelivery_discounts() * Float.parseFloat("0.01");
            } else {
                originalFare = 0;
                fare = surcharge + store.getBase_price();
            }
        } else {
            // Within the base distance, the store's minimum fare applies and no old price is
            // shown.
            originalFare = 0;
            fare = store.getMin_fare();
        }

        // originalFare exceeds fare only after a discount, so the struck-through old price and the
        // red price badge appear only then.
        if (originalFare > fare) {

            holder.oldPrice.setVisibility(View.VISIBLE);
            holder.productPrice.setBackground(context.getResources().
                    getDrawable(R.drawable.round_red));
            holder.productPrice.setTextColor(context.getResources().getColor(R.color.white));
            holder.oldPrice.setText(AppPreferences.getInstance(context).getCurrencySign()
                    + AppUtils.formatInteger(originalFare));

            holder.productPrice.setText(userPrefs.getCurrencySign() + "\t" +
                    AppUtils.formatInteger(fare));
            holder.productPrice.setTextColor(context.getResources().getColor(R.color.whiteColor));
            holder.oldPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        } else {
            holder.oldPrice.setVisibility(View.GONE);
            // Holders are recycled, so the background and text colours saved in the holder
            // constructor are restored here. Without this, a row that once showed a discount would
            // keep the red badge.
            holder.productPrice.setBackground(holder.priceBackground);
            holder.productPrice.setTextColor(holder.priceColors);
            holder.productPrice.setText(userPrefs.getCurrencySign() + "\t" +
                    AppUtils.formatInteger(fare));

        }

    }

    @Override
    public int getItemCount() {
        return stores.size();
    }

    @Override
    public RecommendedStoresAdapter.StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recommended_ads_layout, parent,
                false);
        RecommendedStoresAdapter.StoreViewHolder holder = new
                RecommendedStoresAdapter.StoreViewHolder(view);


        return holder;
    }

    /**
     * Stores a distance with its unit; calculateDistance passes km above 1 km and metres
     * otherwise.
     */
    public void setDistance(double distanceKm, String unit) {
        this.distanceValue = distanceKm;
        this.distanceUnit = unit;
    }

    protected class StoreViewHolder extends RecyclerView.ViewHolder {
        TextView distance;
        ImageView storeImage, rateImage;
        MyFontTextView ratings, storeName, description, productPrice, deliveryTime, discount,
                oldPrice, tag, reopenTime;
        LinearLayout discountLayout, closedLayout, offersLayout;
        Drawable priceBackground;
        ColorStateList priceColors;

        public StoreViewHolder(View itemView) {
            super(itemView);

            closedLayout = itemView.findViewById(R.id.llStoreClosed);
            storeName = itemView.findViewById(R.id.tvStoreName);
            storeName.setTypeface(lightTypeface);
            ratings = itemView.findViewById(R.id.tvStoreRatings);
            ratings.setTypeface(lightTypeface);
            description = itemView.findViewById(R.id.tvdescriptions);
            description.setTypeface(lightTypeface);
            deliveryTime = itemView.findViewById(R.id.tvDeliveryTime);
            deliveryTime.setTypeface(interMediumTypeface);
            storeImage = itemView.findViewById(R.id.ivAds);
            rateImage = itemView.findViewById(R.id.rateImage);
            discountLayout = itemView.findViewById(R.id.llDiscountx);
            discount = itemView.findViewById(R.id.tvDiscount);
            discount.setTypeface(interMediumTypeface);
            productPrice = itemView.findViewById(R.id.tvProductPricing);
            productPrice.setTypeface(interMediumTypeface);
            // The layout's own background and text colours are captured before any bind changes
            // them, so the non-discounted case can restore them.
            priceBackground = productPrice.getBackground();
            priceColors = productPrice.getTextColors();
            distance = itemView.findViewById(R.id.tvdistance);
            oldPrice = itemView.findViewById(R.id.tvitem_oldprice);
            tag = itemView.findViewById(R.id.tvTag);
            reopenTime = itemView.findViewById(R.id.tvStoreReOpenTime);
            discountLayout = itemView.findViewById(R.id.llDiscountx);
            // Strike-through is added once here, on top of the existing paint flags.
            oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            offersLayout = itemView.findViewById(R.id.layout_offers);
        }
    }
}
