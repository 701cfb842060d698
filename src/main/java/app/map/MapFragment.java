package app.map;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.renlaro.rider.MainDrawerActivity;
import com.renlaro.rider.components.ConfirmCloseDialog;
import com.renlaro.rider.components.ConfirmPanel;
import com.renlaro.rider.components.CustomCircularProgressView;
import com.renlaro.rider.components.CustomEventMapView;
import com.renlaro.rider.components.CustomProgressDialog;
import com.renlaro.rider.components.FareDialog;
import com.renlaro.rider.components.FareView;
import com.renlaro.rider.components.LoadingIndicator;
import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.NotificationDialog;
import com.renlaro.rider.components.ScheduleSuccessDialog;
import com.renlaro.rider.components.TripOrderLoadingDialog;
import com.renlaro.rider.mart.component.AutoScrollViewPager;
import com.renlaro.rider.mart.models.datamodels.Distances;
import com.renlaro.rider.mart.models.datamodels.Eadvertises_detail;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import app.adapters.EmergencyTypeAdapter;
import app.adapters2.PlaceAutocompleteAdapter;
import app.adapters2.RecentLocationsAdapter;
import app.adapters2.ServiceListAdapter;
import app.adapters2.VehicleTypeAdapter;
import app.models.Category;
import app.models.CityType;
import app.models.EmergencyType;
import app.models.ExtraOption;
import app.models.NearbyProvider;
import app.models.PaymentGateway;
import app.models.RecentLocation;
import app.models.ServiceType;
import app.network.ApiRequest;
import app.network2.ResponseParser;
import app.session.SessionHelper;
import app.shop.OffersAdapter;
import app.adapters.RecommendedStoresAdapter;
import app.adapters.StoreListAdapter;
import app.adapters.TopRatedStoresAdapter;
import app.tracking.Tracker;
import app.utils.AppLog;
import app.utils.PreferenceStore;
import app.utils.RecentLocationDb;
import app.utils.Utils;

import f6.g_2;
import f6.h_2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ScheduledExecutorService;

import net.bohush.geometricprogressview.GeometricProgressView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

/**
 * Map screen fragment. Many views and lists here are static, so they are shared across instances
 * and keep their references after the fragment that set them is gone.
 */
public class MapFragment extends BaseFragment implements d6.e_2, MainDrawerActivity.DrawerCallback {
    public static RecyclerView recyclerView1;
    public static RecyclerView recyclerView2;
    private static MapFragment instance;
    public static View view1;
    public static View view2;
    public static View view3;
    public static View requestButtonView;
    public static View view4;
    public static ArrayList<Category> categories;
    public static FrameLayout frameLayout1;
    public static FrameLayout frameLayout2;
    public static LinearLayout linearLayout1;
    public static Tracker.ActiveTracker activeTracker;
    public static RecyclerView recyclerView3;
    public static RecyclerView recyclerView4;
    public static RecyclerView recyclerView5;
    public static RecyclerView recyclerView6;
    private LatLng latLng1;
    private boolean flag1;
    LatLng providerLatLng;
    private LinearLayout linearLayout2;
    private LatLng firstProviderLatLng;
    LatLng providerPreviousLatLng;
    public ServiceListAdapter serviceListAdapter;
    private LinearLayout linearLayout3;
    private ArrayList<ServiceType> serviceTypes;
    private ArrayList<NearbyProvider> nearbyProviders;
    public MyFontTextView textView1;
    public LinearLayout linearLayout4;
    private LinearLayout linearLayout5;
    private ArrayList<CityType> cityTypes;
    private ConfirmCloseDialog confirmCloseDialog;
    g_2 providerMarker;
    private LinearLayout linearLayout6;
    private boolean flag2;
    private ImageView providerIconView;
    private ShimmerFrameLayout shimmerLayout1;
    private LinearLayout linearLayout7;
    private boolean flag3;
    private LinearLayout linearLayout8;
    private int intValue1;
    private f6.a_2 providerIcon;
    private FrameLayout frameLayout3;
    private FareDialog fareDialog;
    private AutoScrollViewPager autoScrollViewPager;
    private int intValue2;
    private CardView cardView1;
    private CustomCircularProgressView circularProgressView;
    private VehicleTypeAdapter vehicleTypeAdapter;
    private OptionsDialog optionsDialog;
    private ImageView imageView1;
    private String stringValue1;
    private g_2 marker1;
    private RecyclerView recyclerView7;
    private MyFontTextView textView2;
    RelativeLayout relativeLayout;
    private String stringValue2;
    private LinearLayout etaLayout;
    private g_2 marker2;
    private ShimmerFrameLayout shimmerLayout2;
    private ArrayList<ExtraOption> extraOptions;
    public PreferenceStore preferenceStore;
    private String stringValue3;
    private LinearLayout linearLayout9;
    private g_2 marker3;
    public LinearLayout linearLayout10;
    private OptionAdapter optionAdapter;
    public SessionHelper sessionHelper;
    private String stringValue4;
    private LinearLayout linearLayout11;
    private g_2 marker4;
    public LinearLayout linearLayout12;
    private String stringValue5;
    private LinearLayout linearLayout13;
    private g_2 marker5;
    public LinearLayout linearLayout14;
    Double doubleValue1;
    private String stringValue6;
    private LinearLayout bonusLayout;
    private g_2 marker6;
    private ArrayList<PaymentGateway> paymentGateways;
    String stringValue7;
    private String stringValue8;
    private MyFontTextView textView3;
    private g_2 marker7;
    private TextInputLayout textInputLayout;
    private String stringValue9;
    private MyFontTextView textView4;
    private g_2 marker8;
    private LinearLayout linearLayout15;
    private TripOrderLoadingDialog tripOrderLoadingDialog;
    double doubleValue2;
    private String stringValue10;
    private MyFontTextView textView5;
    private g_2 marker9;
    private MyFontTextView textView6;
    private ScheduleSuccessDialog scheduleSuccessDialog;
    double doubleValue3;
    private String stringValue11;
    private MyFontTextView textView7;
    private Handler handler1;
    private MyFontEdittextView editText1;
    private RecommendedStoresAdapter recommendedStoresAdapter;
    double doubleValue4;
    private String stringValue12;
    private MyFontTextView bonusText;
    private Runnable runnable1;
    private MyFontEdittextView editText2;
    private TopRatedStoresAdapter topRatedStoresAdapter;
    double doubleValue5;
    private String stringValue13;
    private MyFontButton button1;
    private Runnable runnable2;
    private MyFontEdittextView editText3;
    private List<Eadvertises_detail> advertises;
    private String stringValue14;
    private MyFontButton bookButton;
    private Runnable runnable3;
    private MyFontEdittextView editText4;
    private ArrayList<Store> stores1;
    private String stringValue15;
    public double doubleValue6;
    private Runnable runnable4;
    private MyFontButton button2;
    private ArrayList<Store> stores2;
    private String stringValue16;
    public double doubleValue7;
    private Runnable runnable5;
    private RecyclerView recyclerView8;
    private String stringValue17;
    private String scheduleText;
    private Runnable runnable6;
    private PlaceAutocompleteAdapter placeAutocompleteAdapter;
    private String stringValue18;
    private ImageView imageView2;
    private double doubleValue8;
    private LinearLayout linearLayout16;
    private g_2 marker10;
    private ShimmerFrameLayout shimmerLayout3;
    private double doubleValue9;
    private LinearLayout linearLayout17;
    private ArrayList<g_2> markers1;
    private String stringValue19;
    private ShimmerFrameLayout shimmerLayout4;
    private double doubleValue10;
    private LinearLayout linearLayout18;
    private ArrayList<LatLng> latLngs1;
    private ArrayList rawList;
    private MyFontTextView textView8;
    private double doubleValue11;
    private ArrayList<LatLng> latLngs2;
    private Dialog dialog1;
    private RecyclerView recyclerView9;
    private String stringValue20;
    private f6.j_2 overlay1;
    private ImageView imageView3;
    private StoreListAdapter storeListAdapter;
    private CustomProgressDialog progressDialog;
    private f6.j_2 overlay2;
    private ImageView imageView4;
    private ConfirmPanel confirmPanel;
    public String stringValue21;
    private f6.k_2 overlayOptions1;
    private ImageView imageView5;
    private RecentLocationsAdapter recentLocationsAdapter;
    public String stringValue22;
    private f6.k_2 overlayOptions2;
    private MyFontTextView textView9;
    private View.OnKeyListener keyListener;
    Handler handler2;
    private f6.j_2 overlay3;
    private MyFontTextView textView10;
    private Calendar calendar1;
    private f6.j_2 overlay4;
    private String[] stringArray;
    private MyFontTextView textView11;
    private String stringValue23;
    private MyFontTextView addressText;
    ArrayList<g_2> markers2;
    private RecyclerView recyclerView10;
    public String stringValue24;
    private w0.a_2 broadcastManager;
    private MyFontTextView textView12;
    private GeometricProgressView addressProgressView;
    private CoordinatorLayout coordinatorLayout1;
    private ImageView imageView6;
    private TripEventReceiver tripEventReceiver;
    private FrameLayout frameLayout4;
    private int selectedServiceIndex;
    private EmergencyTypeAdapter emergencyTypeAdapter;
    private ImageView imageView7;
    private View rootView;
    private ArrayList<g_2> markers3;
    private double doubleValue12;
    private CardView cardView2;
    private ArrayList<RecentLocation> recentLocations;
    private ImageView imageView8;
    MyAppTitleFontTextView titleTextView;
    private ArrayList<g_2> providerMarkers;
    private double doubleValue13;
    BottomSheetBehavior bottomSheetBehavior1;
    private MyFontTextView textView13;
    private d6.c_2 googleMap;
    private long serverTime;
    public RecentLocationDb recentLocationDb;
    BottomSheetBehavior bottomSheetBehavior2;
    private ResponseParser responseParser;
    private CustomEventMapView mapView;
    private long scheduleDelay;
    public boolean flag4;
    BottomSheetBehavior bottomSheetBehavior3;
    private ImageView imageView9;
    private OffersAdapter offersAdapter;
    private CameraPosition cameraPosition;
    private g_2 marker11;
    private Typeface typeface1;
    BottomSheetBehavior bottomSheetBehavior4;
    private com.google.gson.i_2 gson;
    private ImageView imageView10;
    private g_2 marker12;
    private Typeface boldTypeface;
    BottomSheetBehavior bottomSheetBehavior5;
    private com.google.gson.o_2 gsonObject;
    private ImageView imageView11;
    private g_2 marker13;
    private Typeface typeface2;
    CoordinatorLayout coordinatorLayout2;
    public ArrayList<Distances> distances;
    private ImageView imageView12;
    private g_2 marker14;
    private ImageView imageView13;
    private ArrayList<EmergencyType> emergencyTypes;
    private List<LatLng> latLngs3;
    private LoadingIndicator loadingIndicator;
    private ImageView imageView14;
    private Handler handler3;
    private f6.j_2 overlay5;
    ImageView imageView15;
    private String stringValue25;
    private ScheduledExecutorService scheduledExecutor;
    private f6.k_2 routeOverlayOptions;
    private String locality;
    private boolean flag5;
    private PulsatorLayout pulsatorLayout;
    private ArrayList<JSONObject> jsonObjects;
    private FareView fareView;
    private String serviceTypeId;
    private boolean isMeasuringDistance;
    private NotificationDialog notificationDialog;
    private String stringValue26;
    private boolean flag6;
    private int intValue3 = 0;
    private String stringValue27 = "";
    private String stringValue28 = "";
    private boolean flag7 = false;
    private boolean nearbyUpdatesPaused = false;
    private boolean isRouteShown = false;
    /**
     * Fades from fully opaque to 60% opacity.
     */
    final Animation blinkAnimation = new AlphaAnimation(1.0F, 0.6F);
    private boolean flag8 = false;
    private boolean isFirstProviderLoad = true;
    private boolean flag9 = false;
    private int bonusPercent = 0;
    private boolean flag10 = false;
    /**
     * 570000 ms is 9 minutes 30 seconds.
     */
    private long requestTimeoutMillis = 570000L;
    private int animationDelayValue = 100;
    private String routeKey = "";
    private Dialog pendingDialog = null;
    private String pendingAddress = "";
    private String fixedFareFlag = "";
    private String selectedAddress = "";
    private boolean flag11 = false;
    private boolean flag12 = false;
    private boolean isCameraLocked = false;
    private boolean keepZoomLevel = false;
    private int intValue4 = 0;
    private String stringValue29 = "";
    private String stringValue30 = "";
    private int intValue5 = 0;
    private boolean flag13 = false;
    private boolean flag14 = false;
    private boolean isScheduledTrip = false;
    private boolean flag15 = false;
    private boolean flag16 = false;
    private Calendar calendar2 = Calendar.getInstance();
    private Calendar calendar3 = Calendar.getInstance();
    private Calendar calendar4 = Calendar.getInstance();
    private Calendar scheduleCalendar = Calendar.getInstance();
    private boolean flag17 = false;
    private boolean flag18 = false;
    private f6.e_2 mapShape = null;
    private int intValue6 = 0;
    private boolean flag19 = false;
    private String stringValue31 = "";
    private String stringValue32 = "";
    private String stringValue33 = "";
    private boolean flag20 = false;
    public boolean flag21 = false;
    public boolean flag22 = false;
    public String currentDistance = "0.0";
    private boolean flag23 = false;
    private boolean flag24 = false;
    private float floatValue1 = 0.0F;
    private float floatValue2 = 0.0F;
    private float floatValue3 = 0.0F;
    private float floatValue4 = 0.0F;
    public int intValue7 = 0;
    public int intValue8 = 0;
    public double doubleValue14 = 0.0;
    double doubleValue15 = 0.0;
    double doubleValue16 = 0.0;

    // Reverse geocodes the given point through the Google geocoding API
    private void getAddressFromLocation(LatLng latLng) {
        try {
            // The key goes last in the query; for example, 9.03, 38.74 gives
            // "latlng=9.03,38.74&key=" followed by the key.
            String query = latLng.latitude + "," + latLng.longitude + "&key=";
            String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + query
                    + activity.preferenceHelper.getGoogleMapKey();
            // Any exception while building the request is dropped, so no request is sent and
            // nothing is reported.
            new ApiRequest(activity, url, null, 64, this, "GET");
        } catch (Exception e) {}
    }

    private void parseAddressResponse(String response) {
        try {
            HashMap map = activity.parseContent.parseGeocodeResponse(response);
            if (map != null) {
                // A missing "formatted_address", "lat" or "lng" entry throws a RuntimeException,
                // and so does an unparsable number. The handler at the end logs it, and nothing
                // below runs.
                String address = map.get("formatted_address").toString();
                LatLng latLng = new LatLng(Double.parseDouble(map.get("lat").toString()),
                        Double.parseDouble(map.get("lng").toString()));
                if (!address.isEmpty()) {
                    updateAddress(address);
                    String cityName = String.valueOf(map.get("locality"));
                    String country = String.valueOf(map.get("country"));
                    String state = String.valueOf(map.get("administrative_area_level_1"));
                    locality = String.valueOf(map.get("locality"));
                    // String.valueOf turns a missing entry into the text "null", which is not
                    // empty. So the level 2 fallback runs only when level 1 is present but empty.
                    if (TextUtils.isEmpty(state)) {
                        state = String.valueOf(map.get("administrative_area_level_2"));
                    }
                    // removeProgressDialog is reached only when the address is non-empty; the
                    // empty case shows only the toast.
                    Utils.removeProgressDialog();
                    if (!TextUtils.isEmpty(address)) {
                        // A pending selectedAddress wins over the geocoded text. It is passed to
                        // updateAddress after the geocoded one and then cleared, so it applies
                        // once, and the address field is blanked. The city change still uses the
                        // geocoded city, country and state.
                        if (!TextUtils.isEmpty(selectedAddress)) {
                            updateAddress(selectedAddress);
                            addressText.setText("");
                            addressProgressView.setVisibility(View.GONE);
                            selectedAddress = "";
                            handleCityChange(cityName, country, state, latLng, true);
                        } else {
                            updateAddress(address);
                            addressText.setText(address);
                            addressProgressView.setVisibility(View.GONE);
                            handleCityChange(cityName, country, state, latLng, true);
                        }
                    }
                } else {
                    Utils.showToast("Can't get location please give valid location.", activity);
                }
            }
        } catch (RuntimeException e) {
            AppLog.handleException("MapFragment", e);
        }
    }

    /**
     * Returns the static reference, which is null until something assigns instance.
     */
    public static MapFragment getInstance() {
        return instance;
    }

    // Stores the address as a recent location unless it is unnamed or already saved
    private void saveRecentLocation(String address) {
        try {
            // The destination is set before the filter, so this runs even for addresses that are
            // not saved.
            activity.currentTrip.setDestinationAddress(address);
            if (activity.currentTrip.getDestinationAddress() != null
                    && !activity.currentTrip.getDestinationAddress().isEmpty()
                    && !activity.currentTrip.getDestinationAddress().contains("unnamed")
                    && !activity.currentTrip.getDestinationAddress().contains("Unnamed")
                    && !activity.currentTrip.getDestinationAddress().trim().toLowerCase().startsWith("road")
                    && !activity.currentTrip.getDestinationAddress().trim().toLowerCase().startsWith("Road")) {
                // parts[0] is stored as the name and parts[1] as the rest. For example, "Main
                // Street, Springfield" gives "Main Street" and " Springfield" with its leading
                // space. An address with no comma has no parts[1]; the exception is caught below
                // and nothing is stored.
                String[] parts = activity.currentTrip.getDestinationAddress().split(",");
                int i = 0;
                int found;
                while (true) {
                    if (i >= recentLocations.size()) {
                        found = 0;
                        break;
                    }
                    // Duplicates are matched by substring: any saved address containing parts[0]
                    // counts. So "Main Street" also matches a saved "Main Street North".
                    if (recentLocations.get(i).getAddress().contains(parts[0])) {
                        found = 1;
                        break;
                    }
                    i++;
                }
                if (found == 0) {
                    recentLocationDb.insertRecentLocation(
                            String.valueOf(activity.currentTrip.getDestinationLatLng().latitude),
                            String.valueOf(activity.currentTrip.getDestinationLatLng().longitude), parts[0], parts[1],
                            activity.preferenceHelper.getAccountKey());
                }
                return;
            }
        } catch (Exception e) {
            AppLog.handleException("saveRecentLocation", e);
        }
    }

    // Shows the bonus badge only while no destination is chosen and a bonus exists
    private void updateBonusView(boolean show) {
        // A chosen destination always hides the badge, whatever bonusPercent is. The rounded
        // background is restored whenever the badge is hidden.
        if (show) {
            if (activity.currentTrip.getDestinationLatLng() != null) {
                bonusLayout.setVisibility(View.GONE);
                requestButtonView.setBackgroundResource(com.feres.user.R.drawable.selector_round);
            } else if (bonusPercent > 0) {
                // A bonusPercent of 15 is passed as "15%" into the text_bonus string.
                bonusText.setText(activity.getResources().getString(com.feres.user.R.string.text_bonus, bonusPercent + "%"));
                bonusLayout.setVisibility(View.VISIBLE);
                requestButtonView.setBackgroundResource(com.feres.user.R.drawable.selector_rect_shape_discount);
            } else {
                bonusLayout.setVisibility(View.GONE);
                requestButtonView.setBackgroundResource(com.feres.user.R.drawable.selector_round);
            }
        } else {
            bonusLayout.setVisibility(View.GONE);
            requestButtonView.setBackgroundResource(com.feres.user.R.drawable.selector_round);
        }
    }

    private void onScheduleTimeSet(TimePicker picker, int month, int hourOfDay, int minute) {
        scheduleCalendar.clear();
        scheduleCalendar.setTime(new Date(serverTime));
        // Calendar months start at 0, so a picked month of 3 is stored as 2. Year and day come
        // from serverTime, set just above.
        scheduleCalendar.set(Calendar.MONTH, month - 1);
        scheduleCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        scheduleCalendar.set(Calendar.MINUTE, minute);
        scheduleCalendar.setTimeZone(TimeZone.getTimeZone(activity.countryDetails.getTimeZone()));
        // scheduleText is appended to, not replaced, so it must hold only the date part before
        // this runs. A second pick without resetting it adds a second " at ..." suffix.
        scheduleText = scheduleText + " at " + activity.parseContent.timeFormat.format(scheduleCalendar.getTime());
        Calendar now = Calendar.getInstance();
        now.setTimeZone(TimeZone.getTimeZone(activity.countryDetails.getTimeZone()));
        // Milliseconds from now to the chosen time, both in the country's time zone. For example,
        // choosing 14:30 at 14:00 gives 1,800,000. The value is negative when the time has already
        // passed.
        scheduleDelay = scheduleCalendar.getTimeInMillis() - now.getTimeInMillis();
        updateScheduleView(true);
        isScheduledTrip = true;
    }

    private void getNearbyProviders(LatLng latLng) {
        JSONObject object = new JSONObject();
        try {
            object.accumulate("user_id", activity.preferenceHelper.getUserId());
            object.accumulate("token", activity.preferenceHelper.getSessionToken());
            object.accumulate("latitude", String.valueOf(latLng.latitude));
            object.accumulate("longitude", String.valueOf(latLng.longitude));
            object.accumulate("service_type_id", serviceTypeId);
            // The request is sent only once service types are loaded; with an empty list no
            // request goes out.
            if (serviceTypes.size() > 0) {
                new ApiRequest(activity, "https://api.ride.example/getnearbyprovider", object, 24, this, "POST");
            }
        } catch (Exception e) {
            AppLog.handleException("MapFragment", e);
        }
    }

    private g_2 addProviderMarker(LatLng latLng, float rotation) {
        if (providerIcon != null) {
            // The result is also kept in providerMarker, which parseNearbyProviders reads for the
            // animation step.
            providerMarker = googleMap.b(new h_2().a0(latLng).W(providerIcon).b0(rotation));
        } else {
            // Without a prepared icon, one is built from providerIconView's drawable on every
            // call; it is not kept in providerIcon.
            f6.a_2 icon = f6.b_2.a(Utils.drawableToBitmap(providerIconView.getDrawable()));
            providerMarker = googleMap.b(new h_2().a0(latLng).W(icon).b0(rotation));
        }
        return providerMarker;
    }

    // Places markers for the nearby providers and updates the booking button state
    private void parseNearbyProviders(String response) {
        if (TextUtils.isEmpty(response)) {
            return;
        }
        JSONObject object;
        try {
            // While nearby updates are paused the reply is ignored entirely, markers and button
            // included.
            if (this.nearbyUpdatesPaused) {
                return;
            }
            object = new JSONObject(response);
            // On failure the service is shown as unavailable: the marker list is emptied, the ETA
            // is hidden, and the button is disabled and dimmed to half opacity. routeKey is reset
            // before the route is redrawn.
            if (!object.optBoolean("success")) {
                if (this.isRouteShown) {
                    googleMap.f();
                    routeKey = "";
                    drawRoute(routeOverlayOptions);
                }
                providerMarkers.clear();
                etaLayout.setVisibility(View.GONE);
                bookButton.setText(activity.getResources().getString(com.feres.user.R.string.text_not_available));
                bookButton.setTypeface(boldTypeface);
                bookButton.setEnabled(false);
                bookButton.setAlpha(0.5F);
                return;
            }
        } catch (JSONException e) {
            AppLog.handleException("MapFragment", e);
            return;
        }
        try {
            // Scheduled trips show the booking label. Otherwise the label names the selected
            // service, so selectedServiceIndex must be a valid index into serviceTypes.
            if (isScheduledTrip) {
                bookButton.setText(getString(com.feres.user.R.string.tex_book_trip));
            } else {
                bookButton.setText(activity.getResources().getString(com.feres.user.R.string.text_selected_service) + " "
                        + serviceTypes.get(selectedServiceIndex).getTypeName());
            }
            bookButton.setTypeface(boldTypeface);
            bookButton.setEnabled(true);
            bookButton.setAlpha(1.0F);
            JSONArray providers = object.getJSONArray("providers");
            // An empty providers array throws here. The catch at the end swallows it, so the
            // button stays enabled as set above and the markers already in providerMarkers are
            // left as they were.
            JSONArray firstLocation = providers.getJSONObject(0).getJSONArray("providerLocation");
            Double latitude = firstLocation.getDouble(0);
            Double longitude = firstLocation.getDouble(1);
            isMeasuringDistance = true;
            activity.currentTrip.getPickupLatLng();
            new LatLng(latitude, longitude);
            firstProviderLatLng = new LatLng(latitude, longitude);
            // Coordinates are narrowed to float, which between 32 and 64 degrees keeps steps of
            // about 3.8e-6 degrees, roughly 0.4 m. isMeasuringDistance is true only for the length
            // of this call.
            calculateDistance((float) activity.currentTrip.getPickupLatLng().latitude,
                    (float) activity.currentTrip.getPickupLatLng().longitude,
                    (float) new LatLng(latitude, longitude).latitude, (float) new LatLng(latitude, longitude).longitude,
                    false);
            isMeasuringDistance = false;
            googleMap.f();
            if (this.isRouteShown && activity.currentTrip.getPickupLatLng() != null) {
                drawRoute(routeOverlayOptions);
            }
            providerMarkers.clear();
            int length = providers.length();
            for (int i = 0; i < length; i++) {
                JSONObject provider = providers.getJSONObject(i);
                String id = provider.getString("_id");
                JSONArray location = provider.getJSONArray("providerLocation");
                JSONArray previousLocation = provider.getJSONArray("providerPreviousLocation");
                Double currentLatitude = location.getDouble(0);
                Double currentLongitude = location.getDouble(1);
                Double previousLatitude = previousLocation.getDouble(0);
                Double previousLongitude = previousLocation.getDouble(1);
                providerLatLng = new LatLng(currentLatitude, currentLongitude);
                // The bearing from the provider's previous reported location to its current one
                // sets the marker rotation. After the loop, providerPreviousLatLng holds the last
                // provider's previous point.
                float bearing = getBearing(providerPreviousLatLng = new LatLng(previousLatitude, previousLongitude),
                        providerLatLng);
                if (!this.nearbyUpdatesPaused) {
                    providerMarkers.add(addProviderMarker(providerLatLng, bearing));
                }
                // The first successful reply only records providers; later replies animate the
                // markers instead. The flag turns off at the last index, so it stays on if the
                // loop ends early through an exception.
                if (isFirstProviderLoad) {
                    NearbyProvider nearbyProvider = new NearbyProvider();
                    nearbyProvider.setId(id);
                    nearbyProvider.setLocation(new LatLng(location.getDouble(0), location.getDouble(1)));
                    nearbyProviders.add(nearbyProvider);
                    if (i + 1 == length) {
                        isFirstProviderLoad = false;
                    }
                } else {
                    // providerMarker is the marker addProviderMarker stored in this same pass. If
                    // updates were paused just above, no marker was added, and it is still the one
                    // from an earlier pass.
                    animateProviderMarker(providerMarker, id, providerLatLng);
                }
            }
            // Rebuilt from scratch after every successful reply, so it always lists the providers
            // of the latest reply in array order. It is cleared only after the marker loop, so
            // during that loop it still holds the previous reply's entries.
            nearbyProviders.clear();
            int count = providers.length();
            for (int i = 0; i < count; i++) {
                NearbyProvider nearbyProvider = new NearbyProvider();
                JSONObject provider = providers.getJSONObject(i);
                String id = provider.getString("_id");
                JSONArray location = provider.getJSONArray("providerLocation");
                nearbyProvider.setId(id);
                nearbyProvider.setLocation(new LatLng(location.getDouble(0), location.getDouble(1)));
                nearbyProviders.add(nearbyProvider);
            }
        } catch (Exception e) {}
    }

    // Moves the camera so that all given markers are visible
    private void fitMarkersInView(boolean animate, ArrayList<g_2> markers) {
        // LatLngBounds.Builder.build() throws IllegalStateException when nothing was included, so
        // markers must hold at least one entry.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int size = markers.size();
        for (int i = 0; i < size; i++) {
            builder.include(markers.get(i).a());
        }
        d6.a_2 cameraUpdate = d6.b_2.b(builder.build(),
                (int) activity.getResources().getDimension(com.feres.user.R.dimen.map_bound1));
        // Padding is set before the lock check, so it applies even when the camera is locked. Each
        // value is a dimension in pixels divided by screen density; for example, 150 px at density
        // 3.0 gives 50.
        googleMap.r(0, (int) (activity.getResources().getDimension(com.feres.user.R.dimen.top_padding)
                / getResources().getDisplayMetrics().density), 0,
                (int) (activity.getResources().getDimension(com.feres.user.R.dimen.bottom_padding)
                / getResources().getDisplayMetrics().density));
        if (!isCameraLocked) {
            if (animate) {
                googleMap.d(cameraUpdate);
                // Unless keepZoomLevel is set, a second camera update follows the bounds update.
                // It is built from a value read from the current camera, reduced by 0.3.
                if (!keepZoomLevel) {
                    d6.c_2 map = googleMap;
                    map.d(d6.b_2.e(map.g().l - 0.3F));
                }
            } else {
                googleMap.i(cameraUpdate);
                if (!keepZoomLevel) {
                    d6.c_2 map = googleMap;
                    map.i(d6.b_2.e(map.g().l - 0.3F));
                }
            }
        }
    }

    private void handleResponse(String response) {
        // refreshData runs only for a successful reply; anything else is ignored.
        if (activity.parseContent.isSuccess(response)) {
            refreshData();
        }
    }

    private void setMyLocationEnabled(boolean enabled) {
        try {
            // 0 is PackageManager.PERMISSION_GRANTED. The method returns early only when neither
            // fine nor coarse location is granted, so either one is enough. Exceptions below are
            // swallowed.
            if (ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") != 0
                    && ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
                return;
            }
            if (enabled) {
                googleMap.l(enabled);
                googleMap.h().d(false);
            } else {
                googleMap.l(enabled);
                googleMap.h().d(false);
            }
        } catch (Exception e) {}
    }
}
