/*
 * Shows a paged, searchable list of stores. Each row has an image, distance, estimated delivery
 * time, delivery fare and status tags, and any null entry becomes a progress row. Binding a row
 * computes the great-circle distance from the current location to the store and writes it into
 * shared adapter fields; the fare and delivery time are then derived from those fields, so they
 * describe the most recently bound row. A scroll listener asks the load-more listener for data
 * near the end and blocks further requests until finishLoading is called. Search runs through
 * StoreFilter, which matches against its own copy of the list and swaps the matches in as the
 * displayed list; subclasses supply onItemClick.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import location.LocationStore;
import app.network.ResponseProcessor;
import state.AppState;
import app.listeners.OnLoadMoreListener;
import app.util.AppLogger;
import app.util.AppPreferences;
import app.util.AppUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.models.datamodels.Ads;
import com.renlaro.rider.mart.models.datamodels.BrafoLocation;
import com.renlaro.rider.mart.models.datamodels.Distances;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.feres.user.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class StoreListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    public static final String TAG = StoreListAdapter2.class.getName();
    /**
     * Rebuilt by updateDistances from every location in AppState each time a row with coordinates
     * is bound.
     */
    public ArrayList<Distances> distances;
    private String title;
    /**
     * Set by the scroll listener to the layout manager's total item count, not to a position.
     */
    private int firstVisibleItem;
    private int lastVisibleItem;
    double totalTime, rating, kitchenTime, adminDeliveryTime, formattedDistance;
    Double distance;
    public String rateText;
    double estimatedTime = 0.0D;
    double distanceKm = 0.0D;
    /**
     * Running totals fed by addDistance. totalMinutes is an int, so each compound += narrows the
     * sum to a whole number.
     */
    public int totalMinutes = 0;
    public int intDistance = 0;
    public double totalDistance = 0.0D;
    /**
     * Distance in km from the latest haversine run. calculateDistance, updateDistances and the
     * fare and distance code in onBindViewHolder all share it.
     */
    private float lastDistance = 0;

    private float extraDistance = 0;

    /**
     * Fare working values, overwritten on every bind; originalFare stays 0 unless a delivery
     * discount applies.
     */
    private float extraFare = 0;
    private float originalFare = 0;
    private float fareBeforeDiscount = 0;
    private float finalFare = 0;
    /**
     * getItemViewType returns these and onCreateViewHolder checks them: 1 for a store row, 0 for
     * the progress row.
     */
    private final int viewTypeStore = 1;
    private final int viewTypeLoading = 0;
    /**
     * True from a load-more request until finishLoading; while set, the scroll listener makes no
     * new request.
     */
    private boolean loading;
    private Handler slideHandler;
    /**
     * Index the slider scrolls to next; it wraps back to 0 after the last ad.
     */
    private int sliderIndex = 0;
    private List<Ads> ads;
    private int slideCount = 0;
    private OnLoadMoreListener loadMoreListener;
    private StoreFilter filter;
    /**
     * How many rows before the end the scroll listener starts a load.
     */
    private int loadMoreThreshold = 6;
    private RecyclerView recyclerView;
    /**
     * stores is the displayed list, and filter results replace it. filteredStores sets the upper
     * bound for the load-more check.
     */
    private ArrayList<Store> stores, originalStores, filteredStores;
    private ResponseProcessor responseProcessor;
    public AppState appState;
    private long currentTime;
    public AppPreferences appSettings;
    String distanceUnit;

    private Context context;
    private Typeface lightTypeface;
    private Typeface regularTypeface;
    private boolean sliderRunning;
    private ScheduledExecutorService scheduler;
    public ArrayList<Store> getStores() {
        return stores;
    }

    private ArrayList<Store> searchResults;

    public StoreListAdapter2(Context context, ArrayList<Store> stores, ArrayList<Store> filteredStores, RecyclerView recyclerView) {
        this.context = context;
        this.stores = stores;
        this.originalStores = this.filteredStores;
        this.responseProcessor = ResponseProcessor.getInstance();
        this.appState = AppState.getInstance();
        this.filteredStores = filteredStores;
        this.appSettings = AppPreferences.getInstance(context);
        // Formatting now with clockTimeFormat and parsing the text back keeps only the fields that
        // format carries and drops the rest of the timestamp.
        String timeStr = responseProcessor.clockTimeFormat.format(System.currentTimeMillis());
        try {
            currentTime = responseProcessor.clockTimeFormat.parse(timeStr).getTime();
            AppLogger.debug(StoreListAdapter2.class.getName(), "currentTime=" + currentTime);
        } catch (ParseException e) {
            AppLogger.error(StoreListAdapter2.class.getName(), e);
        }
        searchResults = new ArrayList<>();
        this.initSlideHandler();

        // The scroll listener is attached only for a LinearLayoutManager; any other layout never
        // triggers onLoadMore.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Because this holds the item count, the check below fires once the last
                    // visible position is within loadMoreThreshold of the end. For example, 20
                    // items with position 14 visible gives 20 <= 14 + 6.
                    StoreListAdapter2.this.firstVisibleItem = layoutManager.getItemCount();
                    StoreListAdapter2.this.lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                    // The request is skipped while loading, when no listener is set, or once the
                    // item count reaches filteredStores.size(). loading is set after the call, so
                    // finishLoading is needed before the next page can load.
                    if (!StoreListAdapter2.this.loading && firstVisibleItem <= lastVisibleItem + loadMoreThreshold
                            && StoreListAdapter2.this.loadMoreListener != null
                            && StoreListAdapter2.this.firstVisibleItem < StoreListAdapter2.this.filteredStores.size()) {
                        StoreListAdapter2.this.loadMoreListener.onLoadMore();
                        StoreListAdapter2.this.loading = true;
                    }
                }
            });
        }

        // Loaded once per adapter and shared by every StoreViewHolder this adapter creates.
        this.lightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Exo2-Light.ttf");
        this.regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/inter.ttf");

    }


    private void setEstimatedTime(double time) {
        this.estimatedTime = time;
    }

    /**
     * Adds one location's distance and minutes to the running totals and appends its Distances
     * record.
     */
    private void addDistance(double time, double dis, Distances distance) {
        totalDistance += dis;
        totalMinutes += time;
        distances.add(distance);
    }

    // Haversine distance in km; the estimated time assumes 25 km/h.
    private void calculateDistance(double srcLat, double srcLon, double destLat, double destLon) {
        double deltaLatRadians = Math.toRadians(destLat - srcLat);
        double deltaLonRadians = Math.toRadians(destLon - srcLon);
        double haversineLat = Math.sin((double) deltaLatRadians / 2.0D)
                * Math.sin((double) deltaLatRadians / 2.0D);
        double cosLat1 = Math.cos(Math.toRadians((double) srcLat));
        double cosLat2 = Math.cos(Math.toRadians((double) destLat));
        double a = haversineLat + cosLat1 * cosLat2 * Math.sin((double) deltaLonRadians / 2.0D)
                * Math.sin((double) deltaLonRadians / 2.0D);
        double c = 2.0D * Math.atan2(Math.sqrt(a), Math.sqrt(1.0D - a));
        // 6.371E06 is the Earth's radius in metres, and dividing by 1000 gives km. For example, a
        // central angle of 0.001 rad gives about 6.37 km.
        lastDistance = (float) (c * 6.371E06) / 1000.0F;
        // distanceKm is the same value cut to three decimals through a formatted string and parsed
        // back.
        distanceKm = Double.parseDouble(AppUtils.formatThreeDecimalsFloor(lastDistance));
        // Minutes at 25 km/h: 5 km / 25 * 60 = 12 min. This becomes estimatedTime, which later
        // feeds the delivery time.
        double totalTime = lastDistance / 25.0D * 60.0D;
        setEstimatedTime(totalTime);
        // Above 1 km the value stays in km; otherwise it is converted to metres, e.g. 0.4 km
        // becomes 400 m.
        if (lastDistance > 1) {
            setDistance(this.lastDistance, "km");
        } else {
            float intDistanceMeter = this.lastDistance * 1000.0F;
            setDistance(intDistanceMeter, "m");
        }


    }

    private void updateDistances() {
        // A fresh list on every call, while totalDistance and totalMinutes keep growing across
        // calls.
        distances = new ArrayList<>();
        for (BrafoLocation location : appState.getLocations()) {
            try {
                double deltaLatRadians = Math.toRadians(LocationStore.getInstance().getCurrentLocation().latitude - location.getLat());
                double deltaLonRadians = Math.toRadians(LocationStore.getInstance().getCurrentLocation().longitude - location.getLng());
                double haversineLat = Math.sin((double) deltaLatRadians / 2.0D)
                        * Math.sin((double) deltaLatRadians / 2.0D);
                double cosLat1 = Math.cos(Math.toRadians((double) location.getLat()));
                double cosLat2 = Math.cos(Math.toRadians((double) LocationStore.getInstance().getCurrentLocation().latitude));
                double a = haversineLat + cosLat1 * cosLat2 * Math.sin((double) deltaLonRadians / 2.0D)
                        * Math.sin((double) deltaLonRadians / 2.0D);
                double c = 2.0D * Math.atan2(Math.sqrt(a), Math.sqrt(1.0D - a));
                lastDistance = (float) (c * 6.371E06) / 1000.0F;

                // totalTime is in hours here. The Distances record stores it as minutes (x60) in
                // value and the km figure in duration, with "min" and "km" set as their labels.
                double totalTime = lastDistance / 25;
                Distances distance = new Distances();
                distance.setDurationText("km");
                distance.setDuration(lastDistance);
                distance.setValue(totalTime * 60.0D);
                distance.setText("min");
                addDistance(totalTime * 60.0D, lastDistance, distance);
            } catch (Exception e) {
                AppLogger.debug("catch", e + "");
            }
        }
    }

    private void initSlideHandler() {
        // The no-argument Handler binds to the looper of the thread that constructs the adapter,
        // so messages run on that thread.
        slideHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Wraps after the last ad: with 3 ads the index cycles through 1, 2, 0, 1 and so
                // on.
                if (sliderIndex == ads.size() - 1) {
                    sliderIndex = 0;
                } else {
                    sliderIndex++;
                }
                recyclerView.smoothScrollToPosition(sliderIndex);
            }
        };
    }

    /**
     * Call after new pages are appended so the scroll listener can request again.
     */
    public void finishLoading() {
        loading = false;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Rebuilds the filter from the new list; otherwise searches would still run over the old copy.
     */
    public void setStores(ArrayList<Store> stores) {
        this.stores = stores;
        this.filter = new StoreFilter(this.stores);
    }

    /**
     * Keeps the last distance and the unit that calculateDistance chose, either km or m.
     */
    public void setDistance(double distance, String unit) {
        this.distance = distance;
        this.distanceUnit = unit;
    }

    public void stopSlider() {
        // Does nothing unless sliderRunning is set.
        if (sliderRunning) {
            AppLogger.debug(TAG, "Schedule Stop");
            // Two-phase shutdown: wait up to 60 s for running tasks, then cancel them and wait
            // another 60 s. This can block the calling thread for up to two minutes.
            scheduler.shutdown();
            try {
                ExecutorService service = scheduler;
                if (!service.awaitTermination(60, TimeUnit.SECONDS)) {
                    scheduler.shutdownNow();
                    // Wait a while for tasks to respond to being cancelled
                    if (!scheduler.awaitTermination(60, TimeUnit.SECONDS)) {
                        AppLogger.debug(TAG, "Pool did not terminate");
                    }
                }
            } catch (InterruptedException ie) {
                // On interrupt the pool is cancelled and the interrupt flag is restored for
                // callers further up.
                AppLogger.error(TAG, ie);
                scheduler.shutdownNow();
                // Preserve interrupt status
                Thread.currentThread().interrupt();
            }
            sliderRunning = false;
        }
    }

    @Override
    public Filter getFilter() {
        // Created lazily from the current stores; setStores replaces it.
        if (filter == null) {
            this.filter = new StoreFilter(this.stores);
        }
        return this.filter;
    }

    @Override
    public int getItemCount() {
        return stores != null ? stores.size() : 0;
    }

    public abstract void onItemClick(View view, int position);

    @Override
    public int getItemViewType(int position) {
        // A null entry marks a progress row at that position.
        return stores.get(position) != null ? viewTypeStore : viewTypeLoading;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StoreViewHolder) {
            final StoreViewHolder storeViewHolder = (StoreViewHolder) holder;
            Store store = stores.get(position);
            Glide.with(context).load(store.getImageUrl()).centerCrop().apply(new RequestOptions().placeholder(R.drawable.ic_no_image).fallback(R.drawable.ic_no_image)).into(storeViewHolder.storeImage);
            BrafoLocation brafoLocation = new BrafoLocation();
            // Each bind of a store with two or more coordinates adds a location to AppState and
            // recomputes distances for all stored locations.
            if (store.getLocation().size() > 1) {
                brafoLocation.setLat(store.getLocation().get(0));
                brafoLocation.setLng(store.getLocation().get(1));
                appState.addLocation(brafoLocation);
                updateDistances();
            }

            Double long1;
            Double lat1;

            final List<Double> storeLocation = store.getLocation();
            // A list with fewer than two entries falls back to the current location, which gives
            // a distance of 0.
            if (storeLocation.size() > 1) {
                lat1 = storeLocation.get(0);
                long1 = storeLocation.get(1);
            } else {
                lat1 = LocationStore.getInstance().getCurrentLocation().latitude;
                long1 = LocationStore.getInstance().getCurrentLocation().longitude;
            }


            calculateDistance(lat1,
                    long1,
                    LocationStore.getInstance().getCurrentLocation().latitude,
                    LocationStore.getInstance().getCurrentLocation().longitude);

            // intDistance keeps the whole-km part, e.g. 3.7 becomes 3; a zero distance leaves the
            // previous value.
            if (lastDistance > 0) {
                intDistance = (int) lastDistance;

            }
            storeViewHolder.description.setText(store.getDiscriptions());
            // Beyond the base distance, the extra km are charged per unit on top of the base
            // price. For example, distance 5, base distance 3, rate 2 and base price 10 give 4 +
            // 10 = 14.
            if (lastDistance > store.getBase_price_distance()) {
                extraDistance = lastDistance - store.getBase_price_distance();
                extraFare = extraDistance * store.getPrice_per_unit_distance();
                if (store.getDelivery_is_discount() == 1 && store.getDelivery_discounts() > 0) {
                    fareBeforeDiscount = extraFare + store.getBase_price();
                    finalFare = fareBeforeDiscount;
                    originalFare = fareBeforeDiscount;

                    // The discount is a percentage: 14 with 10 off gives 14 - 10 * 14 * 0.01 =
                    // 12.6, and originalFare keeps 14 for the struck-out price.
                    finalFare = fareBeforeDiscount - ((store.getDelivery_discounts() * fareBeforeDiscount) * Float.parseFloat("0.01"));

                } else {
                    finalFare = extraFare + store.getBase_price();
                    originalFare = 0;
                }
            } else {
                // Within the base distance the fare is the store's minimum fare, and no old price
                // is shown.
                originalFare = 0;
                finalFare = store.getMin_fare();
            }

            // Uses the same km/m split as calculateDistance, formatted with decimalFormat.
            if (lastDistance > 1) {
                storeViewHolder.distanceText.setText(String.format("%s %s", responseProcessor.decimalFormat.format(this.lastDistance), "km"));
            } else {
                float intDistance = this.lastDistance * 1000.0F;
                storeViewHolder.distanceText.setText(String.format("%s %s", responseProcessor.decimalFormat.format(intDistance), "m"));
            }


            storeViewHolder.storeName.setText(store.getName());
            kitchenTime = store.getkitchen_time();
            adminDeliveryTime = store.getadmin_delivery_time();
            // Delivery time is kitchen time plus admin delivery time plus the travel estimate
            // after integerFormat, floored. For example, 15 + 10 + 12 shows 37 mins.
            formattedDistance = Double.parseDouble(responseProcessor.integerFormat.format(estimatedTime));
            totalTime = Double.parseDouble(String.valueOf(kitchenTime + adminDeliveryTime + formattedDistance));
            int totalTimeInt = (int) Math.floor(totalTime);
            storeViewHolder.deliveryTimeText.setText(String.valueOf(totalTimeInt) + " " + context.getResources().getString(R.string.unit_mins));


            store.getStoreTime();
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR));
            calendar.get(Calendar.DAY_OF_WEEK);

            // A rating that formats to 0 shows the rate-this-store text and hides the star image.
            rating =  Double.parseDouble(AppUtils.formatOneDecimal(store.getRate()));
            if (rating == 0) {
                storeViewHolder.ratingsText.setText(context.getResources().getText(R.string.text_rate_stores));
                storeViewHolder.rateImage.setVisibility(View.GONE);

            } else {
                storeViewHolder.ratingsText.setText(AppUtils.formatOneDecimal(store.getRate()));
                storeViewHolder.rateImage.setVisibility(View.VISIBLE);
            }
            rateText = AppUtils.formatOneDecimal(store.getRate());
            // Closed is checked before busy, so a store that is both shows the closed overlay and
            // tag.
            if (store.isStoreClosed()) {

                storeViewHolder.storeClosedLayout.setVisibility(View.VISIBLE);
                storeViewHolder.tagText.setText(context.getResources().getText(R.string.text_store_closed));
                storeViewHolder.reOpenTimeText.setVisibility(View.GONE);
                storeViewHolder.reOpenTimeText.setText(store.getReOpenTime());

            } else if (store.isBusy()) {
                storeViewHolder.storeClosedLayout.setVisibility(View.GONE);
                storeViewHolder.tagText.setText(context.getResources().getText(R.string.text_store_busy));
                storeViewHolder.reOpenTimeText.setVisibility(View.GONE);
            } else {
                storeViewHolder.storeClosedLayout.setVisibility(View.GONE);
                storeViewHolder.tagText.setText("");
            }


            // The red background and struck-out old price appear only when a discount lowered the
            // fare. Otherwise the holder's captured default background and colours are restored,
            // because holders are recycled across rows.
            if (originalFare > finalFare) {
                storeViewHolder.oldPriceText.setVisibility(View.VISIBLE);
                storeViewHolder.priceText.setBackground(context.getResources().getDrawable(R.drawable.round_red));
                storeViewHolder.priceText.setTextColor(context.getResources().getColor(R.color.white));
                storeViewHolder.oldPriceText.setText(AppPreferences.getInstance(context).getCurrency() + AppUtils.formatInteger(originalFare));
                storeViewHolder.priceText.setText(appSettings.getCurrency() + "\t" + AppUtils.formatInteger(finalFare));
                storeViewHolder.priceText.setTextColor(context.getResources().getColor(R.color.whiteColor));
                // Strike-through is added to the existing paint flags.
                storeViewHolder.oldPriceText.setPaintFlags(storeViewHolder.oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            } else {
                storeViewHolder.oldPriceText.setVisibility(View.GONE);
                storeViewHolder.priceText.setText(appSettings.getCurrency() + "\t" + AppUtils.formatInteger(finalFare));
                storeViewHolder.priceText.setBackground(storeViewHolder.defaultPriceBackground);
                storeViewHolder.priceText.setTextColor(storeViewHolder.defaultPriceColors);

            }


            // Any non-zero flag shows the discount badge as the percentage followed by the off
            // text.
            if (store.get_Is_Discount() != 0) {
                storeViewHolder.offersLayout.setVisibility(View.VISIBLE);
                storeViewHolder.discountText.setText(store.getDiscount() + "%" + context.getResources().getText(R.string.text_off));
            } else {
                storeViewHolder.offersLayout.setVisibility(View.GONE);
            }

        } else {
            // Any holder that isn't a StoreViewHolder is treated as a LoadingViewHolder, matching
            // the two view types.
            final LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == viewTypeStore) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.restaurant_item_mart, parent, false);
            viewHolder = new StoreViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_store, parent, false);
            viewHolder = new LoadingViewHolder(view);
        }
        return viewHolder;
    }

    public String getTitle() {
        return title;
    }

    protected class StoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        MyFontTextView deliveryTimeText;
        LinearLayout dataLayout;
        LinearLayout storeClosedLayout;
        MyFontTextView reOpenTimeText;
        MyFontTextView tagText;
        LinearLayout offersLayout;
        MyFontTextView discountText;
        LinearLayout discountLayout;
        LinearLayout storeCardLayout;
        MyFontTextView storeName;
        MyFontTextView ratingsText;
        ImageView storeImage;
        ImageView rateImage;
        MyFontTextView distanceText;
        MyFontTextView storeDistanceText;
        MyFontTextView oldPriceText;
        MyFontTextView priceText;
        MyFontTextView description;
        /**
         * Captured from the freshly inflated layout so a recycled holder can be reset after it has
         * shown a discounted price.
         */
        Drawable defaultPriceBackground;
        ColorStateList defaultPriceColors;


        public StoreViewHolder(View view) {
            super(view);
            dataLayout = view.findViewById(R.id.llData);
            storeClosedLayout = view.findViewById(R.id.llStoreClosed);
            offersLayout = view.findViewById(R.id.layout_offers);
            discountLayout = view.findViewById(R.id.llDiscountx);
            storeCardLayout = view.findViewById(R.id.llStoreCard);
            storeName = view.findViewById(R.id.tvStoreName);
            storeName.setTypeface(lightTypeface);
            description = view.findViewById(R.id.tvdescription);
            description.setTypeface(lightTypeface);
            distanceText = view.findViewById(R.id.tvdistance);
            distanceText.setTypeface(regularTypeface);
            distanceText.setVisibility(View.GONE);
            rateImage = view.findViewById(R.id.rateImage);
            storeImage = view.findViewById(R.id.ivStoreImage);
            ratingsText = view.findViewById(R.id.tvStoreRatings);
            oldPriceText = view.findViewById(R.id.tvitem_oldprice);
            // The strike-through flag is set once here; binding ORs it in again without changing
            // it.
            oldPriceText.setPaintFlags(oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            reOpenTimeText = view.findViewById(R.id.tvStoreReOpenTime);
            storeDistanceText = view.findViewById(R.id.store_distance);
            deliveryTimeText = view.findViewById(R.id.delivery_time);
            deliveryTimeText.setTypeface(regularTypeface);
            discountText = view.findViewById(R.id.llDiscount);
            discountText.setTypeface(regularTypeface);
            priceText = view.findViewById(R.id.tvProductPricing);
            priceText.setTypeface(regularTypeface);
            defaultPriceBackground = priceText.getBackground();
            defaultPriceColors = priceText.getTextColors();
            // The listener sits on the item's root view, and onClick acts only when the clicked
            // view's id is llData.
            view.setOnClickListener(this);
            tagText = view.findViewById(R.id.tvTag);

        }

        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.llData:
                    onItemClick(view, getAdapterPosition());
                    break;
            }
        }
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar3);
        }
    }

    private class StoreFilter extends Filter {
        /**
         * A private copy taken at construction, so searches always run over the full list the
         * filter was built with, not the results currently on screen.
         */
        private ArrayList<Store> stores = new ArrayList<>();

        StoreFilter(ArrayList<Store> stores) {
            synchronized (this) {
                this.stores.addAll(stores);
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            String filterString = charSequence.toString();
            FilterResults results = new FilterResults();

            filterString = filterString.trim();
            // Matching is a case-insensitive substring test on the store name, e.g. "piz" matches
            // "Pizza Hub"; a blank or whitespace-only query returns a copy of every store.
            if (filterString.length() > 0) {
                ArrayList<Store> searchResults = new ArrayList<>();
                if (!filterString.isEmpty()) {
                    for (Store store : this.stores) {
                        if (store.getName().toUpperCase().contains(filterString.toUpperCase())) {
                            searchResults.add(store);
                        }
                    }
                }
                results.count = searchResults.size();
                results.values = searchResults;
            } else {
                results.count = this.stores.size();
                results.values = new ArrayList<>(this.stores);
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            // For a blank query values holds every store in the filter's copy.
            StoreListAdapter2.this.stores = (ArrayList<Store>) results.values;
            // The displayed list is replaced as a whole, so the entire dataset is redrawn.
            notifyDataSetChanged();
        }
    }
}
