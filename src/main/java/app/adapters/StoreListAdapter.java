/*
 * Binds a Gson array of stores into RecyclerView rows and, on tap, opens a product screen for the
 * store. Each row shows the store's name, image, category, distance from the device location,
 * delivery fare, estimated delivery time, rating and discount. A Filter narrows the shown rows by
 * name while the full list stays in stores. Binding adds each store's coordinates to the shared
 * AppState location list. Distance, fare and time go into adapter fields shared by all rows, so
 * each bind overwrites them, and a row missing some keys shows values left over from an earlier
 * bind.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.network.ResponseProcessor;
import location.LocationStore;
import state.AppState;
import app.util.AppLogger;
import app.util.AppPreferences;
import app.util.AppUtils;
import com.bumptech.glide.Glide;

import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.EProductActivity;
import com.renlaro.rider.mart.models.datamodels.BrafoLocation;
import com.renlaro.rider.mart.models.datamodels.Distances;
import com.feres.user.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;

public class StoreListAdapter extends RecyclerView.Adapter<StoreListAdapter.StoreViewHolder> implements Filterable {

    /**
     * Filled by calculateLocationDistances, which replaces the list before each add, so it holds
     * at most the latest entry.
     */
    public ArrayList<Distances> distances;
    /**
     * Running sums kept by addDistance over every bind. They are never reset, so they grow as rows
     * are bound again.
     */
    public int totalMinutes = 0;
    public float maxDistance = 0.0f;
    public double totalDistance = 0.0d;
    /**
     * Rows the list shows. It starts as the same array object as stores, and publishResults
     * replaces it with the filter's result.
     */
    JsonArray cachedStores = null;
    ArrayList<String> names = new ArrayList<>();
    double formattedDistance = 0.0d;
    /**
     * Minutes of travel at 25 km/h. Each bind resets it to zero, and calculateDistance sets it
     * before the delivery time is built from it.
     */
    double travelMinutes = 0.0d;
    AppPreferences settings;
    JsonArray stores;
    double totalTime;
    double kitchenTime;
    double adminDeliveryTime;
    double travelTime;
    double userRateCount;
    JsonObject rootObject;
    JsonArray displayedStores;
    private Typeface interFont;
    private Typeface exoLightFont;
    private Typeface interMediumFont;
    Double distanceValue;
    String distanceUnit;
    private ResponseProcessor formatter;
    public AppState appState;
    /**
     * Distance in km from the last loop of calculateLocationDistances. It drives the fare and the
     * distance text, and a bind that computes no new distance keeps the previous row's value.
     */
    private float distanceKm = 0.0f;
    private float excessDistance = 0.0f;
    private float distanceFare = 0.0f;
    private float deliveryFare = 0.0f;
    private float originalFare;
    /**
     * Price before the delivery discount. It is shown struck through only when it is above
     * deliveryFare, and it is zero when no discount applies.
     */
    private float strikePrice;
    Context context;

    /**
     * The constructor loads the three fonts once, so every view holder reuses them instead of
     * reading the assets again for each row.
     */
    public StoreListAdapter(Context context, JsonArray jsonArray, JsonObject jsonObject) {
        this.context = context;
        this.stores = jsonArray;
        this.rootObject = jsonObject;
        this.displayedStores = jsonArray;
        this.formatter = ResponseProcessor.getInstance();
        this.appState = AppState.getInstance();
        this.settings = AppPreferences.getInstance(context);
        this.exoLightFont = Typeface.createFromAsset(context.getAssets(), "fonts/Exo2-Light.ttf");
        this.interFont = Typeface.createFromAsset(context.getAssets(), "fonts/inter.ttf");
        this.interMediumFont = Typeface.createFromAsset(context.getAssets(), "fonts/inter_medium.ttf");
    }

    /**
     * Adds one leg to the running totals. The distances list must already exist;
     * calculateLocationDistances creates it just before calling. The (int) cast drops the fraction
     * of each sum, so 3 plus 12.9 minutes gives 15.
     */
    private void addDistance(double duration, double distance, Distances distanceObj) {
        this.totalDistance += distance;
        this.totalMinutes = (int) (this.totalMinutes + duration);
        this.distances.add(distanceObj);
    }

    /**
     * Haversine great-circle distance with an earth radius of 6,371,000 m, converted to km. The
     * formula is symmetric, so the order of store and device points does not matter. Example: 5 km
     * gives 5 / 25 * 60 = 12 travel minutes, and 0.42 km is stored as 420 with unit "m".
     */
    private void calculateDistance(double lat1, double lon1, double lat2, double lon2) {
        double deltaLat = Math.toRadians(lat2 - lat1);
        double deltaLon = Math.toRadians(lon2 - lon1);
        double a = (Math.sin(deltaLat / 2.0d) * Math.sin(deltaLat / 2.0d)) +
                (Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(deltaLon / 2.0d) * Math.sin(deltaLon / 2.0d));
        double c = 2.0d * Math.atan2(Math.sqrt(a), Math.sqrt(1.0d - a));
        double distanceInKm = (float) (c * 6371000.0d) / 1000.0f;
        this.formattedDistance = Double.parseDouble(AppUtils.formatThreeDecimalsFloor(distanceInKm)); // in km
        setTravelMinutes((distanceInKm / 25) * 60); // travel time in minutes
        if (distanceInKm > 1) {
            setDistance(distanceInKm, "km");
        } else {
            setDistance(distanceInKm * 1000.0d, "m");
        }
    }

    /**
     * Recomputes the distance from the device to every location in AppState, one after another.
     * Each pass replaces distanceKm and the distances list, so only the last location visited is
     * kept. If LocationStore has no location, that pass throws, the error is only logged, and
     * distanceKm keeps its old value.
     */
    private void calculateLocationDistances() {
        for (BrafoLocation brafoLocation : this.appState.getLocations()) {
            try {
                double deltaLat = Math.toRadians(LocationStore.getInstance().getLocation().latitude - brafoLocation.getLat());
                double deltaLon = Math.toRadians(LocationStore.getInstance().getLocation().longitude - brafoLocation.getLng());

                double a = (Math.sin(deltaLat / 2.0d) * Math.sin(deltaLat / 2.0d)) +
                        (Math.cos(Math.toRadians(brafoLocation.getLat())) * Math.cos(Math.toRadians(LocationStore.getInstance().getLocation().latitude)) *
                                Math.sin(deltaLon / 2.0d) * Math.sin(deltaLon / 2.0d));

                double c = 2.0d * Math.atan2(Math.sqrt(a), Math.sqrt(1.0d - a));
                this.distanceKm = (float) (c * 6371000.0d) / 1000.0f;

                // At 25 km/h, 10 km takes 0.4 h, which setValue stores as 24 minutes.
                double duration = this.distanceKm / 25; // 25 km/h
                this.distances = new ArrayList<>();
                Distances distance = new Distances();
                distance.setDurationText("km");
                distance.setDuration(this.distanceKm);
                distance.setValue((duration * 60)); // duration in minutes
                distance.setText("min");
                addDistance((duration * 60), this.distanceKm, distance);
            } catch (Exception ex) {
                AppLogger.log("Ecommercetore_Exception", "" + ex.getMessage());
            }
        }
    }

    /**
     * Passes the store details to EProductActivity as string extras. The receiving screen reads
     * them under these keys, so renaming a key here breaks that screen.
     */
    private void openStoreActivity(String categoryId, String imageUrl, String storeName, String timeMax, String deliverTime, String rateCount, String storeId, String storeTime) {
        Intent intent = new Intent(this.context, EProductActivity.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("image_url", imageUrl);
        intent.putExtra("name", storeName);
        intent.putExtra("storeId", storeId);
        intent.putExtra("image_url", imageUrl);
        intent.putExtra("delivery_time_max", timeMax);
        intent.putExtra("delivery_time", deliverTime);
        intent.putExtra("time_store", storeTime);
        intent.putExtra("user_rate_count", rateCount);
        this.context.startActivity(intent);
    }

    private void setTravelMinutes(double minutes) {
        this.travelMinutes = minutes;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String query = constraint.toString();
                JsonArray result;
                if (query.isEmpty()) {
                    // An empty query returns the full stores array itself, not a copy.
                    result = StoreListAdapter.this.stores;
                } else {
                    JsonArray filteredArray = new JsonArray();
                    for (int i2 = 0; i2 < StoreListAdapter.this.stores.size(); i2++) {
                        JsonObject item = StoreListAdapter.this.stores.get(i2).getAsJsonObject();
                        String name = item.get("name").getAsString();
                        if (name.toLowerCase().contains(query.toLowerCase())) {
                            filteredArray.add(item);
                        }
                    }
                    result = filteredArray;
                }
                FilterResults results = new FilterResults();
                results.values = result;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread, so the adapter's array is swapped and redrawn there.
                StoreListAdapter.this.displayedStores = (JsonArray) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return this.displayedStores.size();
    }

    @Override
    public void onBindViewHolder(StoreViewHolder holder, int position) {
        JsonObject item = this.displayedStores.get(position).getAsJsonObject();
        // Resetting here keeps a store without coordinates from taking the travel time of the row
        // bound before it.
        setTravelMinutes(0.0d);
        if (item.has("main_categories")) {
            JsonObject mainCategory = item.get("main_categories").getAsJsonObject();
            holder.storePathView.setText(context.getResources().getText(R.string.text_service_service) + mainCategory.get("category_name").getAsString());
        }
        if (item.has("image_url")) {
            // The fixed size and centerCrop keep cached bitmaps small. The no-image drawable
            // covers loading, errors and null URLs.
            Glide.with(this.context).asBitmap().load(item.get("image_url").getAsString()).fallback(R.drawable.ic_no_image).override(context.getResources().getInteger(R.integer.size_200), context.getResources().getInteger(R.integer.size_200)).centerCrop().placeholder(R.drawable.ic_no_image).error(R.drawable.ic_no_image).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(holder.storeImageView);
        }
        if (item.has("location")) {
            JsonArray locationArray = item.get("location").getAsJsonArray();
            BrafoLocation brafoLocation = new BrafoLocation();
            // A non-empty location array must hold the latitude at index 0 and the longitude at
            // index 1. A one-element array throws on index 1.
            if (locationArray.size() > 0) {
                brafoLocation.setLat(locationArray.get(0).getAsDouble());
                brafoLocation.setLng(locationArray.get(1).getAsDouble());
                this.appState.addLocation(brafoLocation);
                calculateLocationDistances();
            }
            Double latitude = locationArray.size() > 0 ? locationArray.get(0).getAsDouble() : null;
            Double longitude = locationArray.size() > 0 ? locationArray.get(1).getAsDouble() : null;
            // The distance label shows only when both the store and the device have coordinates.
            // Otherwise it is hidden, though the fare below still uses distanceKm.
            if (latitude != null && LocationStore.getInstance().getLocation() != null) {
                holder.distanceView.setVisibility(View.VISIBLE);
                calculateDistance(latitude, longitude, LocationStore.getInstance().getLocation().latitude, LocationStore.getInstance().getLocation().longitude);
            } else {
                holder.distanceView.setVisibility(View.GONE);
            }
            if (this.distanceKm > 0.0f) {
                this.maxDistance = this.distanceKm;
            }
            // The fare is charged by distance once the distance passes base_price_distance.
            // Example: 7 km with a base distance of 5, a price_per_unit_distance of 2 and a
            // base_price of 10 gives an excess of 2, a distance fare of 4 and a fare of 14. At or
            // under the base distance, min_fare is charged instead. Every store with "location"
            // must carry these keys.
            if (this.distanceKm > item.get("base_price_distance").getAsFloat()) {
                this.excessDistance = this.distanceKm - item.get("base_price_distance").getAsFloat();
                this.distanceFare = this.excessDistance * item.get("price_per_unit_distance").getAsFloat();
                // The discount applies only when delivery_is_discount is 1 and delivery_discounts
                // is positive. It is read as a percent: 10 off a 14 fare gives 14 - 1.4 = 12.6,
                // with 14 kept as the struck price.
                if (item.has("delivery_is_discount") && item.get("delivery_is_discount").getAsInt() == 1 && item.has("delivery_discounts") && item.get("delivery_discounts").getAsFloat() > 0.0f) {
                    this.originalFare = this.distanceFare + item.get("base_price").getAsFloat();
                    this.deliveryFare = this.originalFare;
                    this.strikePrice = this.originalFare;
                    this.deliveryFare = this.originalFare - item.get("delivery_discounts").getAsFloat() * this.originalFare * 0.01f;
                } else {
                    this.deliveryFare = this.distanceFare + item.get("base_price").getAsFloat();
                    this.strikePrice = 0.0f;
                }
            } else {
                this.deliveryFare = item.get("min_fare").getAsFloat();
                this.strikePrice = 0.0f;
            }
            // The old price shows only for a discounted fare. Hiding it otherwise matters because
            // the holder may be recycled from a discounted row.
            if (this.strikePrice > this.deliveryFare) {
                holder.oldPriceView.setVisibility(View.VISIBLE);
                holder.oldPriceView.setText("" + AppPreferences.getInstance(this.context).getCurrencySymbol() + AppUtils.formatInteger(this.strikePrice));
                holder.pricingView.setText(this.settings.getCurrencySymbol() + "\t" + AppUtils.formatInteger(this.deliveryFare) + " .");
                holder.oldPriceView.setPaintFlags(16);
            } else {
                holder.oldPriceView.setVisibility(View.GONE);
                holder.pricingView.setText(this.settings.getCurrencySymbol() + "\t" + AppUtils.formatInteger(this.deliveryFare) + " .");
            }
            // The label is built from distanceKm, not from distanceValue and distanceUnit.
            // Distances up to 1 km are shown in metres: 0.42 becomes 420 m.
            if (this.distanceKm > 1.0f) {
                holder.distanceView.setText(String.format("%s %s", this.formatter.decimalFormat.format(this.distanceKm), "km") + "  . ");
            } else {
                holder.distanceView.setText(String.format("%s %s", this.formatter.decimalFormat.format(this.distanceKm * 1000.0f), "m") + "  . ");
            }
        }
        if (item.has("name")) {
            holder.storeNameView.setText(item.get("name").getAsString());
        }
        if (item.has("Description")) {
            holder.descriptionView.setText(item.get("Description").getAsString());
        }
        // Delivery time is kitchen_time plus admin_delivery_time plus the travel minutes, floored.
        // Example: 15 + 10 + 12 gives "37" followed by the minutes unit. A store with kitchen_time
        // must also have admin_delivery_time, or this throws.
        if (item.has("kitchen_time")) {
            this.kitchenTime = item.get("kitchen_time").getAsFloat();
            this.adminDeliveryTime = item.get("admin_delivery_time").getAsFloat();
            // The travel minutes go through the shared integer format and back to a double before
            // they are added.
            this.travelTime = Double.parseDouble(this.formatter.integerFormat.format(this.travelMinutes));
            this.totalTime = Double.parseDouble(String.valueOf(this.kitchenTime + this.adminDeliveryTime + this.travelTime));
            int displayTime = (int) Math.floor(this.totalTime);
            holder.deliveryTimeView.setText(displayTime + " " + this.context.getResources().getString(R.string.unit_mins));
        } else if (item.has("admin_delivery_time")) {
            // Without kitchen_time no kitchen time is added; travelMinutes comes from this bind.
            this.kitchenTime = 0.0d;
            this.adminDeliveryTime = item.get("admin_delivery_time").getAsFloat();
            this.travelTime = Double.parseDouble(this.formatter.integerFormat.format(this.travelMinutes));
            this.totalTime = Double.parseDouble(String.valueOf(this.kitchenTime + this.adminDeliveryTime + this.travelTime));
            int displayTime = (int) Math.floor(this.totalTime);
            holder.deliveryTimeView.setText(displayTime + " " + this.context.getResources().getString(R.string.unit_mins) + "  - ");
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR));
        calendar.get(Calendar.DAY_OF_WEEK);
        if (item.has("user_rate_count")) {
            // The rating is formatted to one decimal before the zero test, so a value that formats
            // to 0.0 shows the rate-this-store text and hides the rate icon.
            this.userRateCount = Double.parseDouble(AppUtils.formatOneDecimal(item.get("user_rate_count").getAsDouble()));
            if (this.userRateCount == 0.0d) {
                holder.ratingsView.setText(this.context.getResources().getText(R.string.text_rate_stores));
                holder.rateImageView.setVisibility(View.GONE);
            } else {
                holder.rateImageView.setVisibility(View.VISIBLE);
                holder.ratingsView.setText(AppUtils.formatOneDecimal(item.get("user_rate_count").getAsDouble()));
            }
        }
        if (item.has("discount")) {
            // Both discount texts get the same "upto … off" wording with the raw discount amount.
            if (item.get("discount").getAsDouble() > 0.0d) {
                holder.discountLayout.setVisibility(View.VISIBLE);
                holder.discountOneView.setText(this.context.getResources().getText(R.string.text_upto) + " " + this.settings.getCurrencySymbol() + " " + item.get("discount").getAsDouble() + " " + context.getResources().getText(R.string.text_off));
                holder.discountTwoView.setText(this.context.getResources().getText(R.string.text_upto) + " " + this.settings.getCurrencySymbol() + " " + item.get("discount").getAsDouble() + " " + context.getResources().getText(R.string.text_off));
            } else {
                holder.discountLayout.setVisibility(View.GONE);
            }
        }
        // Taken from the shared totalTime field. If this store has neither time key, it holds the
        // time of the previously bound row.
        final String storeTime = String.valueOf(this.totalTime);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every key read here must exist on the item, or the click throws. storeTime is
                // taken when this item is bound.
                openStoreActivity(item.get("category_id").getAsString(), item.get("image_url").getAsString(), item.get("name").getAsString(), item.get("delivery_time_max").getAsString(), item.get("delivery_time").getAsString(), item.get("user_rate_count").getAsString(), item.get("_id").getAsString(), storeTime);
            }
        });
        // Cleared first because holders are recycled. Without this, a row with no discount would
        // keep the badge of the row bound before it.
        holder.discountBadge.setText("");
        if (item.has("is_discount")) {
            if (item.get("is_discount").getAsInt() != 0) {
                // The badge reads "discount" as an int, so a store with is_discount set must also
                // carry that key.
                holder.discountBadge.setText(item.get("discount").getAsInt() + "%" + this.context.getResources().getText(R.string.text_off));
            }
        }
    }

    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.restaurant_item_mart_home, parent, false);
        return new StoreViewHolder(view);
    }

    /**
     * Keeps the value and unit worked out by calculateDistance. Under 1 km the value is in metres,
     * so 0.42 km is stored as 420 with "m".
     */
    public void setDistance(double distance, String unit) {
        this.distanceValue = Double.valueOf(distance);
        this.distanceUnit = unit;
    }

    /**
     * Looks up every row view once per holder and sets the shared fonts, so binding only has to
     * set text and visibility.
     */
    public class StoreViewHolder extends RecyclerView.ViewHolder {
        LinearLayout discountContainer;
        MyFontTextView oldPriceView;
        MyFontTextView storeNameView;
        MyFontTextView distanceView;
        LinearLayout discountLayout;
        MyFontTextView discountOneView;
        MyFontTextView discountTwoView;
        MyFontTextView pricingView;
        TextView storePathView;
        ImageView storeImageView;
        MyFontTextView storeDistanceView;
        MyFontTextView deliveryTimeView;
        MyFontTextView descriptionView;
        MyFontTextView discountBadge;
        MyFontTextView ratingsView;
        ImageView rateImageView;

        public StoreViewHolder(View view) {
            super(view);
            this.discountContainer = (LinearLayout) view.findViewById(R.id.llDiscountx);
            this.oldPriceView = (MyFontTextView) view.findViewById(R.id.tvitem_oldprice);
            // The paint flag is OR-ed onto the current flags so the others stay set. Binding sets
            // the flags on this view again whenever the old price is shown.
            this.oldPriceView.setPaintFlags(this.oldPriceView.getPaintFlags() | 16);
            this.oldPriceView.setTypeface(StoreListAdapter.this.interFont);
            this.storeNameView = (MyFontTextView) view.findViewById(R.id.tvStoreName);
            this.storeNameView.setTypeface(StoreListAdapter.this.exoLightFont);
            this.distanceView = (MyFontTextView) view.findViewById(R.id.tvdistance);
            this.distanceView.setTypeface(StoreListAdapter.this.interFont);
            this.discountLayout = (LinearLayout) view.findViewById(R.id.layoutDiscount);
            this.discountOneView = (MyFontTextView) view.findViewById(R.id.txtDiscountOne);
            this.discountTwoView = (MyFontTextView) view.findViewById(R.id.txtDiscountTwo);
            this.pricingView = (MyFontTextView) view.findViewById(R.id.tvProductPricing);
            this.pricingView.setTypeface(StoreListAdapter.this.interFont);
            this.storePathView = (TextView) view.findViewById(R.id.store_path);
            this.storeImageView = (ImageView) view.findViewById(R.id.ivStoreImage);
            this.storeDistanceView = (MyFontTextView) view.findViewById(R.id.store_distance);
            this.deliveryTimeView = (MyFontTextView) view.findViewById(R.id.delivery_time);
            this.deliveryTimeView.setTypeface(StoreListAdapter.this.interFont);
            this.descriptionView = (MyFontTextView) view.findViewById(R.id.tvdescription);
            this.descriptionView.setTypeface(StoreListAdapter.this.interFont);
            this.discountBadge = (MyFontTextView) view.findViewById(R.id.llDiscount);
            this.ratingsView = (MyFontTextView) view.findViewById(R.id.tvStoreRatings);
            this.rateImageView = (ImageView) view.findViewById(R.id.rateImage);
            this.ratingsView.setTypeface(StoreListAdapter.this.exoLightFont);
        }
    }

}
