/*
 * Shows stores in a RecyclerView with image, rating, description, an estimated delivery time and a
 * delivery fare. Each bind first computes the great-circle distance from the store to the user's
 * current location, which sets travelTime and the distance fields; it then fills the text views,
 * adds the store's location to shared app state, recomputes distances for every stored location to
 * set distanceKm, and derives the fare from that. Most intermediate values live in adapter fields
 * shared by all rows, so each bind overwrites what the previous one left and the order of steps
 * matters.
 */
package app.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.models.datamodels.BrafoLocation;
import com.renlaro.rider.mart.models.datamodels.Distances;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.feres.user.R;

import java.util.ArrayList;
import java.util.List;

import app.network.ResponseProcessor;
import state.AppState;
import app.util.AppLogger;
import app.util.AppPreferences;
import app.util.AppUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import location.LocationStore;

public class TopRatedStoresAdapter extends RecyclerView.Adapter<TopRatedStoresAdapter.StoreViewHolder> {
    private ArrayList<Store> stores;
    private Context context;
    private Typeface exoLightFont, interFont, interMediumFont;
    private ResponseProcessor formatter;

    public TopRatedStoresAdapter(ArrayList<Store> stores, Context context) {
        this.stores = stores;
        this.context = context;
        // The formatter, app state and preferences singletons are fetched once, and the three
        // fonts are loaded from assets once here so every holder reuses them.
        formatter = ResponseProcessor.getInstance();
        appState = AppState.getInstance();
        prefs = AppPreferences.getInstance(context);
        exoLightFont = Typeface.createFromAsset(context.getAssets(), "fonts/Exo2-Light.ttf");
        interFont = Typeface.createFromAsset(context.getAssets(), "fonts/inter.ttf");
        interMediumFont = Typeface.createFromAsset(context.getAssets(), "fonts/inter_medium.ttf");
    }

    /**
     * Running totals added to by addDistance on every bind; nothing here resets them, so they keep
     * growing, including on rebinds of recycled rows.
     */
    public int totalTime = 0;
    public int count = 0;
    public double totalDistance = 0;
    double estimatedTime;
    public AppState appState;
    public ArrayList<Distances> distances;
    public AppPreferences prefs;

    /**
     * Haversine distance with an earth radius of 6371 km; squaring the meters and taking the root
     * again leaves the magnitude, and dividing by 1000 gives kilometers at float precision. Travel
     * time assumes 25 km/h, so 5 km gives 5 / 25 * 60 = 12 minutes. The distance is recorded in km
     * when above 1 km and in meters otherwise, so 0.4 km is stored as 400 m.
     */
    private void calculateDistances(double sourceLatitude, double destLatitude, double sourceLongitude, double destLongitude) {

        int R = 6371; // Radius of the earth
        double latDistance = Math.toRadians(destLatitude - sourceLatitude);
        double lonDistance = Math.toRadians(destLongitude - sourceLongitude);
        double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                + Math.cos(Math.toRadians(sourceLatitude)) * Math.cos(Math.toRadians(destLatitude))
                * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double distance = R * c * 1000; // convert to meters
        distance = Math.pow(distance, 2);
        double distanceOfStores = (float) Math.sqrt(distance) / 1000;
        double avgSpeedCheckInput = 25;
        double travelTime = (distanceOfStores / avgSpeedCheckInput) * 60;
        setTravelTime(travelTime);
        if (distanceOfStores > 1) {
            setDistance(distanceOfStores, "km");
        } else {
            setDistance(distanceOfStores * 1000, "m");
        }

    }

    private void calculateStoreDistances() {
        // Walks every location gathered so far in app state and recomputes its distance to the
        // user, so distanceKm ends holding the value of the last location in that list. Each pass
        // replaces the distances list with a new one holding a single entry and adds that entry's
        // time and distance to the running totals.
        ArrayList<BrafoLocation> locations = appState.getLocations();
        for (BrafoLocation locationData : locations) {
            try {
                int R = 6371; // Radius of the earth
                double latDistance = Math.toRadians(LocationStore.getInstance().getLatLng().latitude - locationData.getLat());
                double lonDistance = Math.toRadians(LocationStore.getInstance().getLatLng().longitude - locationData.getLng());
                double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                        + Math.cos(Math.toRadians(locationData.getLat())) * Math.cos(Math.toRadians(LocationStore.getInstance().getLatLng().latitude))
                        * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
                double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
                double distance = R * c * 1000; // convert to meters
                distance = Math.pow(distance, 2);
                distanceKm = (float) Math.sqrt(distance) / 1000;
                double avgSpeedCheckInput = 25;
                double travelTime = (distanceKm / avgSpeedCheckInput) * 60;
                distances = new ArrayList<>();
                Distances distanceC = new Distances();
                distanceC.setDurationText("km");
                distanceC.setDuration(distanceKm);
                distanceC.setValue(travelTime);
                distanceC.setText("min");
                addDistance(travelTime, distanceKm, distanceC);

            } catch (Exception e) {
                AppLogger.log("catch", e + "");
            }
        }

    }

    double travelTime = 0.0;
    double tempValue = 0.0;

    private void setTravelTime(double travelTime) {
        this.travelTime = travelTime;
    }

    double adminDeliveryTime;
    double kitchenTime;


    @Override
    public void onBindViewHolder(StoreViewHolder holder, int position) {
        // The store location must hold latitude at index 0 and longitude at index 1; a list
        // shorter than two throws here, before any view is filled.
        Store store = stores.get(position);
        List<Double> location = store.getLocation();
        Double lat = location.get(0);
        Double lon = location.get(1);
        // Sets travelTime, read below for the delivery estimate, and the distance value and unit.
        calculateDistances(lat, LocationStore.getInstance().getLatLng().latitude, lon, LocationStore.getInstance().getLatLng().longitude);
        // Any runtime exception in the image, rating, text or time steps is caught and ignored,
        // skipping the rest of this block; the location and fare steps below still run.
        try {
            // Images load only when the preference allows it; an empty URL is replaced by an
            // android.resource URI pointing at the bundled no-image drawable.
            if (AppPreferences.getInstance(context).isLoadImages()) {
                String imageList = store.getImageUrl();
                if (imageList.equals("")) {
                    imageList = String.valueOf(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.drawable.ic_no_image));
                }

                com.bumptech.glide.Glide.with(context).load(imageList).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                        .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.ic_no_image).fallback(R.drawable.ic_no_image))
                        .into(holder.adImage);
            }
            // The rate is rounded to one decimal before the zero check, so a rate that formats to
            // 0.0 shows the rate-stores prompt and hides the star, while any other rate shows its
            // formatted value.
            rating = Double.parseDouble(AppUtils.formatOneDecimal(store.getRate()));
            if (rating == 0.0) {
                holder.ratingText.setText(context.getResources().getText(R.string.text_rate_stores));
                holder.rateImage.setVisibility(View.GONE);
            } else {
                holder.ratingText.setText(AppUtils.formatOneDecimal(store.getRate()));
                holder.rateImage.setVisibility(View.VISIBLE);
            }
            holder.nameText.setText(store.getName());
            holder.descriptionText.setText(store.getDiscriptions());
            kitchenTime = store.getkitchen_time();
            adminDeliveryTime = store.getadmin_delivery_time();
            // The estimate is kitchen time plus admin delivery time plus the formatted travel
            // time, floored to whole minutes: with 10, 5 and a 12-minute trip that the formatter
            // keeps as 12, it shows 27 followed by the minutes unit.
            formattedTravelTime = Double.parseDouble(formatter.integerFormat.format(travelTime));
            estimatedTime = Double.parseDouble(String.valueOf(kitchenTime + adminDeliveryTime + formattedTravelTime));
            int updatedEst = (int) Math.floor(estimatedTime);
            holder.deliveryTimeText.setText(String.valueOf(updatedEst) + " " + context.getResources().getString(R.string.unit_mins));

            // A positive discount sets the text as the percentage followed by the off label; the
            // offers layout is hidden in both branches.
            if (store.getDiscount() > 0) {
                holder.offersLayout.setVisibility(View.GONE);
                holder.discountText.setText(store.getDiscount() + "%" + context.getResources().getText(R.string.text_off));
            } else {
                holder.offersLayout.setVisibility(View.GONE);
            }
        } catch (RuntimeException e) {
        }

        BrafoLocation locationData = new BrafoLocation();
        // Stores the store's point in app state and recomputes distanceKm before the fare below
        // reads it; when this step does not run, distanceKm keeps the value from the previous
        // bind.
        if (store.getLocation().size() > 0) {
            locationData.setLat(store.getLocation().get(0));
            locationData.setLng(store.getLocation().get(1));
            appState.addLocation(locationData);
            calculateStoreDistances();
        }

        // Beyond the base distance the fare is base price plus extra distance times the per-unit
        // price: 5 km with base distance 3, unit price 2 and base price 10 gives 10 + 2 * 2 = 14.
        // With the delivery discount on at 10 percent it becomes 14 - 10 * 14 * 0.01 = 12.6, and
        // originalFare keeps 14 for the struck-through label. Within the base distance the minimum
        // fare is used and no original fare is kept.
        if (distanceKm > store.getBase_price_distance()) {
            extraDistance = distanceKm - store.getBase_price_distance();
            extraFare = extraDistance * (store.getPrice_per_unit_distance());
            if (store.getDelivery_is_discount() == 1 && store.getDelivery_discounts() > 0) {
                baseFare = (extraFare + store.getBase_price());
                fare = baseFare;
                originalFare = fare;
                fare -= store.getDelivery_discounts() * fare * Float.parseFloat("0.01");
            } else {
                fare = (extraFare + store.getBase_price());
                originalFare = 0;
            }
        } else {
            fare = store.getMin_fare();
            originalFare = 0;
        }

        // The old price shows only when the discount lowered the fare, with a red rounded
        // background, white text and strike-through; otherwise the holder's saved default
        // background and colors are restored so a recycled row does not stay red.
        if (originalFare > fare) {
            holder.oldPriceText.setVisibility(View.VISIBLE);
            holder.pricingText.setBackground(context.getResources().getDrawable(R.drawable.round_red));
            holder.pricingText.setTextColor(context.getResources().getColor(R.color.white));
            holder.oldPriceText.setText(AppPreferences.getInstance(context).getCurrencySymbol() + AppUtils.formatInteger(originalFare));
            holder.pricingText.setText(prefs.getCurrencySymbol() + "\t" + AppUtils.formatInteger(fare));
            holder.pricingText.setTextColor(context.getResources().getColor(R.color.whiteColor));
            holder.oldPriceText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.oldPriceText.setVisibility(View.GONE);
            holder.pricingText.setBackground(holder.defaultPriceBackground);
            holder.pricingText.setTextColor(holder.defaultPriceColors);
            holder.pricingText.setText(prefs.getCurrencySymbol() + "\t" + AppUtils.formatInteger(fare));
        }
    }

    private float distanceKm = 0.0f, extraDistance = 0.0f, extraFare = 0.0f, fare = 0.0f, originalFare = 0.0f, baseFare = 0.0f;
    double rating;
    double formattedTravelTime;

    /**
     * Adds one location's time and distance to the running totals; totalTime is an int, so the
     * compound assignment truncates each added time toward zero.
     */
    private void addDistance(double travelTime, double distance, Distances distance1) {
        totalDistance += distance;
        totalTime += travelTime;
        distances.add(distance1);

    }


    @Override
    public int getItemCount() {
        return stores.size();
    }

    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.top_rated_layout, parent, false);
        return new StoreViewHolder(view);
    }

    double distanceValue = 0;
    String distanceUnit;

    /**
     * Called from calculateDistances with the latest distance, in km above 1 km and in m
     * otherwise.
     */
    public void setDistance(double distance, String unit) {
        distanceValue = distance;
        distanceUnit = unit;
    }

    protected class StoreViewHolder extends RecyclerView.ViewHolder {

        MyFontTextView nameText, ratingText, descriptionText, deliveryTimeText, discountText, pricingText, oldPriceText, tagText, reopenTimeText;
        ImageView adImage, rateImage;
        LinearLayout discountLayout, storeClosedLayout, offersLayout;
        TextView distanceText;
        Drawable defaultPriceBackground;
        ColorStateList defaultPriceColors;

        /**
         * Fonts are applied once when the holder is created, and the price label's original
         * background and text colors are saved before any bind changes them, so the non-discount
         * branch can restore them.
         */
        public StoreViewHolder(View itemView) {
            super(itemView);
            storeClosedLayout = itemView.findViewById(R.id.llStoreClosed);
            nameText = itemView.findViewById(R.id.tvStoreName);
            nameText.setTypeface(exoLightFont);
            ratingText = itemView.findViewById(R.id.tvStoreRatings);
            ratingText.setTypeface(exoLightFont);
            descriptionText = itemView.findViewById(R.id.tvdescriptions);
            descriptionText.setTypeface(exoLightFont);
            deliveryTimeText = itemView.findViewById(R.id.tvDeliveryTime);
            deliveryTimeText.setTypeface(interMediumFont);
            adImage = itemView.findViewById(R.id.ivAds);
            rateImage = itemView.findViewById(R.id.rateImage);
            discountLayout = itemView.findViewById(R.id.llDiscountx);
            discountText = itemView.findViewById(R.id.tvDiscount);
            discountText.setTypeface(interMediumFont);
            pricingText = itemView.findViewById(R.id.tvProductPricing);
            pricingText.setTypeface(interMediumFont);
            defaultPriceBackground = pricingText.getBackground();
            defaultPriceColors = pricingText.getTextColors();
            distanceText = itemView.findViewById(R.id.tvdistance);
            oldPriceText = itemView.findViewById(R.id.tvitem_oldprice);
            tagText = itemView.findViewById(R.id.tvTag);
            reopenTimeText = itemView.findViewById(R.id.tvStoreReOpenTime);
            discountLayout = itemView.findViewById(R.id.llDiscountx);
            // Strike-through is added to the old price label's existing paint flags here, while
            // bind sets that flag alone, replacing any other flags.
            oldPriceText.setPaintFlags(oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            offersLayout = itemView.findViewById(R.id.layout_offers);

        }

    }

}
