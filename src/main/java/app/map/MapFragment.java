package app.map;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.Manifest;
import android.content.pm.PackageManager;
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
import com.google.android.gms.maps.model.JointType;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import app.adapters.EmergencyTypeAdapter;
import app.adapters2.PlacesAutocompleteAdapter;
import app.adapters2.RecentLocationsAdapter2;
import app.adapters2.ServiceListAdapter;
import app.adapters2.VehicleTypeAdapter;
import models.CityType;
import app.models.EmergencyType;
import app.models.ExtraOption;
import app.models.NearbyProvider;
import app.models.PaymentGateway;
import app.models.RecentLocation;
import app.models.ServiceType;
import app.network2.ResponseParser;
import app.util.AppPreferences;
import app.adapters.RecommendedStoresAdapter;
import app.adapters.StoreListAdapter;
import app.adapters.TopRatedStoresAdapter;
import app.util.LocationDb;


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

import android.location.Geocoder;
import android.view.ViewGroup;
import com.renlaro.rider.mart.models.datamodels.StoreClosedResult;
import com.renlaro.rider.mart.models.responsemodels.StoreTypesList;
import com.renlaro.rider.mart.models.responsemodels.StoreTypesResponse;
import com.renlaro.rider.mart.parser.ApiInterface;
import com.feres.user.R;
import app.network.RetrofitClient;
import app.network2.ApiRequest2;
import state.AppState;
import app.util.AppLogger;
import app.util.AppUtils;
import java.util.concurrent.Executors;
import models.GoalItem;
import location.LocationStore;
import models.Offer;
import models.Promotion;
import app.models.ServiceItem;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.FloatEvaluator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import com.renlaro.rider.DestinationDeliveryTOActivity;
import com.renlaro.rider.PaymentActivity;
import com.renlaro.rider.mart.models.responsemodels.OfferListResponse;
import com.renlaro.rider.mart.models.responsemodels.StoreResponseJson;
import app.adapters.OffersAdapter4;
import com.bumptech.glide.Glide;
import app.util.LatLngInterpolator;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import models.DeliveryType;
import android.os.Message;
import android.util.Log;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.facebook.FacebookSdk;
import com.renlaro.rider.components.ConfirmDialog;
import com.renlaro.rider.mart.EProductActivity;
import com.renlaro.rider.mart.models.datamodels.BrafoLocation;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.DecimalFormat;
import android.content.IntentFilter;
import app.adapters2.VehicleTypeAdapter2;
import app.models.VehicleType;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import listeners.ItemClickListener;
import listeners.RecyclerTouchListener;
import com.renlaro.rider.components.LocationDialog;
import models.SuggestedPlace;
import com.renlaro.rider.DestinationSelectionActivity;
import com.renlaro.rider.components.WaitingDialog;
import com.renlaro.rider.datepicker.SingleDateAndTimePicker;
import com.renlaro.rider.mart.ECartActivity;
import com.renlaro.rider.mart.models.responsemodels.EAdsResponse;
import app.adapters.AdPagerAdapter;
import androidx.core.content.res.ResourcesCompat;
import datetime.DateTimePicker;
import java.util.concurrent.TimeUnit;
import android.location.Location;
import com.renlaro.rider.components.FareDetailsDialog;
import com.renlaro.rider.components.NoticeDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.content.BroadcastReceiver;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import com.renlaro.rider.components.MyFontTextViewSemiBold;
import java.io.IOException;
import java.util.Locale;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Map screen fragment. Many views and lists here are static, so they are shared across instances
 * and keep their references after the fragment that set them is gone.
 * <p>
 * Map screen showing pickup and destination markers, nearby service types, stores and promotions,
 * and driving the trip-status and booking panels of the hosting drawer activity.
 * <p>
 * Map screen fragment. It loads offers and stores, draws pickup, stop and destination markers,
 * animates markers and checks service hours against the server or device clock. Many fields are
 * filled from the selected vehicle type in showVehicle.
 * <p>
 * Several views and lists are static, so they are shared by every instance of this fragment.
 * <p>
 * Map screen for booking. It draws the pickup, driver and trip markers and sends the fare, trip
 * and scheduled-trip requests. The three static views below are shared by every instance, so
 * whichever instance assigned them last owns them.
 * <p>
 * This is the home map screen. It draws trip and driver routes, fare estimates, ads and the
 * schedule-trip picker, and receives map and location callbacks.
 * <p>
 * Map screen that keeps the map, the booking panels and the trip dialogs in step with location
 * updates and server responses. The static views can be reached from other classes without a
 * fragment instance.
 * <p>
 * Map screen for taxi booking and services. It receives the map through OnMapReadyCallback
 * (getMapAsync(this)), and every view registered with setOnClickListener(this) is routed to
 * onClick.
 * <p>
 * Map home screen fragment. Static view fields and the static instance are shared by every
 * instance, and each onCreateView overwrites them with the newest view's widgets.
 */
public class MapFragment extends BaseFragment implements OnMapReadyCallback, MainDrawerActivity.DrawerCallback,
        MainDrawerActivity.LocationCallback {
    public static RecyclerView recyclerView1;
    public static RecyclerView recyclerView2;
    public static View view1;
    public static View view2;
    public static View view3;
    public static View requestButtonView;
    public static View view4;
    public static FrameLayout frameLayout1;
    public static FrameLayout frameLayout2;
    public static LinearLayout linearLayout1;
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
    private ArrayList<NearbyProvider> nearbyProviderList;
    public MyFontTextView textView1;
    public LinearLayout linearLayout4;
    private LinearLayout linearLayout5;
    private ArrayList<CityType> cityTypes;
    private ConfirmCloseDialog confirmCloseDialog;
    Marker providerMarker;
    private LinearLayout linearLayout6;
    private boolean flag2;
    private ImageView providerIconView;
    private ShimmerFrameLayout shimmerLayout1;
    private LinearLayout linearLayout7;
    private boolean flag3;
    private LinearLayout linearLayout8;
    private int intValue1;
    private BitmapDescriptor providerIcon;
    private FrameLayout frameLayout3;
    private AutoScrollViewPager autoScrollViewPager;
    private int intValue2;
    private CardView cardView1;
    private CustomCircularProgressView circularProgressView;
    private OptionsDialog optionsDialog;
    private ImageView imageView1;
    private String stringValue1;
    private Marker marker1;
    private RecyclerView recyclerView7;
    private MyFontTextView textView2;
    RelativeLayout relativeLayout;
    private String stringValue2;
    private LinearLayout moreStoresLayout;
    private Marker marker2;
    private ShimmerFrameLayout shimmerLayout2;
    private ArrayList<ExtraOption> extraOptions;
    public AppPreferences preferenceStore;
    private String stringValue3;
    private LinearLayout linearLayout9;
    private Marker marker3;
    public LinearLayout linearLayout10;
    public AppPreferences sessionHelper;
    private String stringValue4;
    private LinearLayout linearLayout11;
    private Marker marker4;
    public LinearLayout linearLayout12;
    private String stringValue5;
    private LinearLayout linearLayout13;
    private Marker marker5;
    public LinearLayout linearLayout14;
    Double doubleValue1;
    private String stringValue6;
    private LinearLayout bonusLayout;
    private Marker marker6;
    private ArrayList<PaymentGateway> paymentGateways;
    String stringValue7;
    private String stringValue8;
    private MyFontTextView textView3;
    private Marker marker7;
    private TextInputLayout textInputLayout;
    private String stringValue9;
    private MyFontTextView textView4;
    private Marker marker8;
    private LinearLayout linearLayout15;
    private TripOrderLoadingDialog tripOrderLoadingDialog;
    double doubleValue2;
    private String stringValue10;
    private MyFontTextView textView5;
    private Marker marker9;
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
    private PlacesAutocompleteAdapter placeAutocompleteAdapter;
    private String stringValue18;
    private ImageView imageView2;
    private double doubleValue8;
    private LinearLayout linearLayout16;
    private Marker marker10;
    private ShimmerFrameLayout shimmerLayout3;
    private double doubleValue9;
    private LinearLayout linearLayout17;
    private ArrayList<Marker> markers1;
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
    private Polyline overlay1;
    private ImageView imageView3;
    private StoreListAdapter storeListAdapter;
    private Polyline overlay2;
    private ImageView imageView4;
    private ConfirmPanel confirmPanel;
    public String stringValue21;
    private PolylineOptions overlayOptions1;
    private ImageView imageView5;
    private RecentLocationsAdapter2 recentLocationsAdapter;
    public String stringValue22;
    private PolylineOptions overlayOptions2;
    private MyFontTextView textView9;
    private View.OnKeyListener keyListener;
    Handler handler2;
    private Polyline overlay3;
    private MyFontTextView textView10;
    private Calendar calendar1;
    private Polyline overlay4;
    private String[] stringArray;
    private MyFontTextView textView11;
    private String stringValue23;
    private MyFontTextView addressText;
    ArrayList<Marker> markers2;
    private RecyclerView recyclerView10;
    public String stringValue24;
    private LocalBroadcastManager broadcastManager;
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
    private ArrayList<Marker> markers3;
    private double doubleValue12;
    private CardView cardView2;
    private ArrayList<RecentLocation> recentLocations;
    private ImageView imageView8;
    MyAppTitleFontTextView titleTextView;
    private ArrayList<Marker> providerMarkers;
    private double doubleValue13;
    BottomSheetBehavior bottomSheetBehavior1;
    private MyFontTextView textView13;
    private long serverTime;
    public LocationDb recentLocationDb;
    BottomSheetBehavior bottomSheetBehavior2;
    private ResponseParser responseParser;
    private CustomEventMapView mapView;
    private long scheduleDelay;
    public boolean flag4;
    BottomSheetBehavior bottomSheetBehavior3;
    private ImageView imageView9;
    private CameraPosition cameraPosition;
    private Marker marker11;
    private Typeface typeface1;
    BottomSheetBehavior bottomSheetBehavior4;
    private JsonArray gson;
    private ImageView imageView10;
    private Marker marker12;
    private Typeface boldTypeface;
    BottomSheetBehavior bottomSheetBehavior5;
    private JsonObject gsonObject;
    private ImageView imageView11;
    private Marker marker13;
    private Typeface typeface2;
    CoordinatorLayout coordinatorLayout2;
    public ArrayList<Distances> distances;
    private ImageView imageView12;
    private Marker marker14;
    private ImageView imageView13;
    private ArrayList<EmergencyType> emergencyTypes;
    private List<LatLng> latLngs3;
    private LoadingIndicator loadingIndicator;
    private ImageView imageView14;
    private Handler handler3;
    private Polyline overlay5;
    ImageView imageView15;
    private String stringValue25;
    private ScheduledExecutorService scheduledExecutor;
    private PolylineOptions routeOverlayOptions;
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
    private GroundOverlay mapShape = null;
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
            new ApiRequest2(activity, url, null, 64, this, "GET");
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
                    setLocationFromAddress(address);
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
                    AppUtils.removeProgressDialog();
                    if (!TextUtils.isEmpty(address)) {
                        // A pending selectedAddress wins over the geocoded text. It is passed to
                        // updateAddress after the geocoded one and then cleared, so it applies
                        // once, and the address field is blanked. The city change still uses the
                        // geocoded city, country and state.
                        if (!TextUtils.isEmpty(selectedAddress)) {
                            setLocationFromAddress(selectedAddress);
                            addressText.setText("");
                            addressProgressView.setVisibility(View.GONE);
                            selectedAddress = "";
                            updateCityInfo(cityName, country, state, latLng, true);
                        } else {
                            setLocationFromAddress(address);
                            addressText.setText(address);
                            addressProgressView.setVisibility(View.GONE);
                            updateCityInfo(cityName, country, state, latLng, true);
                        }
                    }
                } else {
                    AppUtils.showToast("Can't get location please give valid location.", activity);
                }
            }
        } catch (RuntimeException e) {
            AppLogger.handleException("MapFragment", e);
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
            AppLogger.handleException("saveRecentLocation", e);
        }
    }

    // Shows the bonus badge only while no destination is chosen and a bonus exists
    private void updateDiscountView(boolean show) {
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
        scheduleCalendar.setTime(new Date(scheduleTimeMillis));
        // Calendar months start at 0, so a picked month of 3 is stored as 2. Year and day come
        // from serverTime, set just above.
        scheduleCalendar.set(Calendar.MONTH, month - 1);
        scheduleCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        scheduleCalendar.set(Calendar.MINUTE, minute);
        scheduleCalendar.setTimeZone(TimeZone.getTimeZone(activity.localCache.getTimeZone()));
        // scheduleText is appended to, not replaced, so it must hold only the date part before
        // this runs. A second pick without resetting it adds a second " at ..." suffix.
        scheduleText = scheduleText + " at " + activity.parseContent.timeFormat.format(scheduleCalendar.getTime());
        Calendar now = Calendar.getInstance();
        now.setTimeZone(TimeZone.getTimeZone(activity.localCache.getTimeZone()));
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
            if (nearbyProviders.size() > 0) {
                new ApiRequest2(activity, "https://api.ride.example/getnearbyprovider", object, 24, this, "POST");
            }
        } catch (Exception e) {
            AppLogger.handleException("MapFragment", e);
        }
    }

    private Marker addProviderMarker(LatLng latLng, float rotation) {
        if (carIcon != null) {
            // The result is also kept in providerMarker, which parseNearbyProviders reads for the
            // animation step.
            providerMarker = mapController.addMarker(new MarkerOptions().position(latLng).icon(carIcon).rotation(rotation));
        } else {
            // Without a prepared icon, one is built from providerIconView's drawable on every
            // call; it is not kept in providerIcon.
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToBitmap(providerIconView.getDrawable()));
            providerMarker = mapController.addMarker(new MarkerOptions().position(latLng).icon(icon).rotation(rotation));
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
                    mapController.clear();
                    routeKey = "";
                    onRouteOptionsReady(routeOverlayOptions);
                }
                providerMarkers.clear();
                moreStoresLayout.setVisibility(View.GONE);
                bookButton.setText(activity.getResources().getString(com.feres.user.R.string.text_not_available));
                bookButton.setTypeface(boldTypeface);
                bookButton.setEnabled(false);
                bookButton.setAlpha(0.5F);
                return;
            }
        } catch (JSONException e) {
            AppLogger.handleException("MapFragment", e);
            return;
        }
        try {
            // Scheduled trips show the booking label. Otherwise the label names the selected
            // service, so selectedServiceIndex must be a valid index into serviceTypes.
            if (isScheduledTrip) {
                bookButton.setText(getString(com.feres.user.R.string.tex_book_trip));
            } else {
                bookButton.setText(activity.getResources().getString(com.feres.user.R.string.text_selected_service) + " "
                        + nearbyProviders.get(selectedIndex).getTypeName());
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
            updateEtaText((float) activity.currentTrip.getPickupLatLng().latitude,
                    (float) activity.currentTrip.getPickupLatLng().longitude,
                    (float) new LatLng(latitude, longitude).latitude, (float) new LatLng(latitude, longitude).longitude,
                    false);
            isMeasuringDistance = false;
            mapController.clear();
            if (this.isRouteShown && activity.currentTrip.getPickupLatLng() != null) {
                onRouteOptionsReady(routeOverlayOptions);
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
                    nearbyProviderList.add(nearbyProvider);
                    if (i + 1 == length) {
                        isFirstProviderLoad = false;
                    }
                } else {
                    // providerMarker is the marker addProviderMarker stored in this same pass. If
                    // updates were paused just above, no marker was added, and it is still the one
                    // from an earlier pass.
                    drawPlaceRoute(providerMarker, id, providerLatLng);
                }
            }
            // Rebuilt from scratch after every successful reply, so it always lists the providers
            // of the latest reply in array order. It is cleared only after the marker loop, so
            // during that loop it still holds the previous reply's entries.
            nearbyProviderList.clear();
            int count = providers.length();
            for (int i = 0; i < count; i++) {
                NearbyProvider nearbyProvider = new NearbyProvider();
                JSONObject provider = providers.getJSONObject(i);
                String id = provider.getString("_id");
                JSONArray location = provider.getJSONArray("providerLocation");
                nearbyProvider.setId(id);
                nearbyProvider.setLocation(new LatLng(location.getDouble(0), location.getDouble(1)));
                nearbyProviderList.add(nearbyProvider);
            }
        } catch (Exception e) {}
    }

    // Moves the camera so that all given markers are visible
    private void fitMarkersInView(boolean animate, ArrayList<Marker> markers) {
        // LatLngBounds.Builder.build() throws IllegalStateException when nothing was included, so
        // markers must hold at least one entry.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int size = markers.size();
        for (int i = 0; i < size; i++) {
            builder.include(markers.get(i).getPosition());
        }
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(),
                (int) activity.getResources().getDimension(com.feres.user.R.dimen.map_bound1));
        // Padding is set before the lock check, so it applies even when the camera is locked. Each
        // value is a dimension in pixels divided by screen density; for example, 150 px at density
        // 3.0 gives 50.
        mapController.setPadding(0, (int) (activity.getResources().getDimension(com.feres.user.R.dimen.top_padding)
                / getResources().getDisplayMetrics().density), 0,
                (int) (activity.getResources().getDimension(com.feres.user.R.dimen.bottom_padding)
                / getResources().getDisplayMetrics().density));
        if (!isCameraLocked) {
            if (animate) {
                mapController.animateCamera(cameraUpdate);
                // Unless keepZoomLevel is set, a second camera update follows the bounds update.
                // It is built from a value read from the current camera, reduced by 0.3.
                if (!keepZoomLevel) {
                    GoogleMap map = mapController;
                    map.animateCamera(CameraUpdateFactory.zoomTo(map.getCameraPosition().zoom - 0.3F));
                }
            } else {
                mapController.moveCamera(cameraUpdate);
                if (!keepZoomLevel) {
                    GoogleMap map = mapController;
                    map.moveCamera(CameraUpdateFactory.zoomTo(map.getCameraPosition().zoom - 0.3F));
                }
            }
        }
    }

    private void handleResponse(String response) {
        // refreshPanels runs only for a successful reply; anything else is ignored.
        if (activity.parseContent.isSuccess(response)) {
            refreshPanels();
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        try {
            // The method returns early only when neither
            // fine nor coarse location is granted, so either one is enough. Exceptions below are
            // swallowed.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (enabled) {
                mapController.setMyLocationEnabled(enabled);
                mapController.getUiSettings().setMyLocationButtonEnabled(false);
            } else {
                mapController.setMyLocationEnabled(enabled);
                mapController.getUiSettings().setMyLocationButtonEnabled(false);
            }
        } catch (Exception e) {}
    }

    private LatLng currentLatLng;
    private ArrayList<CityType> nearbyProviders;
    public MyFontTextView titleText;
    private ArrayList<Offer> offers;
    private boolean isReady;
    private LoadingIndicator cancelRideDialog;
    private CardView bottomCard;
    private PlacesAutocompleteAdapter placeAdapter;
    private RecyclerView placeRecycler;
    private LinearLayout topBar;
    public LinearLayout bookingPanel;
    private DeliveryItemAdapter deliveryAdapter;
    private String pendingTitle;
    public LinearLayout fareDetailsLayout;
    private Marker pickupMarker;
    private MyFontTextView destinationAddressText;
    private MyFontTextView fareText;
    private String pickupCountry;
    private MyFontTextView hintText;
    private Handler uiHandler;
    private MyFontEdittextView searchInput;
    private RecommendedStoresAdapter storeAdapter;
    private String pickupCity;
    private ArrayList<Store> filteredStores;
    private MyFontButton applyButton;
    private ArrayList<Store> stores;
    private RecyclerView offersRecycler;
    private ImageView myLocationButton;
    private LinearLayout pickupLayout;
    private ShimmerFrameLayout offersShimmer;
    private LinearLayout bottomLayout;
    private ArrayList rideOptions;
    private RecyclerView storeRecycler;
    private Polyline routePolyline;
    private TopRatedStoresAdapter topRatedAdapter;
    private Polyline routeShadowPolyline;
    private MyFontTextView milesText;
    private MyFontTextView pickupTitleText;
    public String currentAddressText;
    private GeometricProgressView progressView2;
    private CoordinatorLayout coordinatorLayout;
    private CardView infoCard;
    private ArrayList<Promotion> promotions;
    private ImageView backIcon;
    MyAppTitleFontTextView toolbarTitle;
    private GoogleMap mapController;
    public LocationDb locationCache;
    private Marker destMarker;
    private Typeface regularFont;
    private Typeface lightFont;
    private Typeface boldFont;
    private ImageView searchIcon;
    private String countryCode;
    private boolean autoRefresh;
    private int discountPercent = 0;
    private String fallbackAddress = "";
    private boolean detailsRefreshed = false;
    private int hintIndex = 0;
    private boolean cameraLocked = false;
    private boolean bookingMode = false;
    private boolean hasMoreOptions = false;
    private Circle pickupCircle = null;
    private boolean isPolling = false;
    private String lastCity = "";
    private boolean storesLoaded = false;
    double travelMinutes = 0.0;


    /**
     * Loads open stores of the given type near the pickup point into filteredStores; every failure
     * path logs and hides the store shimmer.
     */
    private void loadStoresByType(int type)
    {
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("country",
                    LocationStore.getInstance().getCountry());
            jsonObject.put("latitude", activity.localCache.getPickupLatLng().latitude);
            jsonObject.put("longitude", activity.localCache.getPickupLatLng().longitude);
            jsonObject.put("city",
                    LocationStore.getInstance().getCity());
            jsonObject.put("type", type);
            ApiInterface apiInterface = RetrofitClient.getRetrofit().create(ApiInterface.class);
            Call<StoreTypesResponse> call = apiInterface.getSelectedStoreList(RetrofitClient.jsonObjectBody(jsonObject));
            call.enqueue(new Callback<StoreTypesResponse>() {
                @Override
                public void onResponse(Call<StoreTypesResponse> call, Response<StoreTypesResponse> response)
                {
                    // Each response replaces filteredStores with a new list, so results from an
                    // earlier type never mix with this one.
                    filteredStores = new ArrayList<>();
                    filteredStores.clear();

                    if (response.isSuccessful()) {
                        if (response.body() != null && response.body().isSuccess()) {

                            List<StoreTypesList> categoryList = response.body().getStores();
                            // A successful response with no store list returns here without
                            // rebuilding the store section.
                            if (categoryList == null) {
                                return;
                            }

                            for (StoreTypesList category : categoryList) {
                                List<Store> list = category.getStores();
                                for (Store b : list) {
                                    // The sort order comes from AppState when it has one,
                                    // otherwise from LocationStore; the server time from the
                                    // response is used, not the device clock.
                                    StoreClosedResult data = AppUtils.getStoreClosedStatus(activity, b.getStoreTime(),
                                            response.body().getServerTime(), AppState.getInstance().getTimeZone() != null ?
                                                    AppState.getInstance().getTimeZone() : LocationStore.getInstance().getTimeZone(), false, null);
                                    b.setStoreClosed(data.isStoreClosed());
                                    b.setReOpenTime(data.getReOpenAt());


                                    // The currency must be set before buildBulletList, because
                                    // that call reads it back through b.getCurrency().
                                    b.setCurrency(activity.preferenceManager.getCurrency());
                                    b.setPriceRattingAndTag(AppUtils.buildBulletList(b.getFamousProductsTags(), b.getPriceRating(), b.getCurrency()));

                                    // Closed status is applied above before this check, so only
                                    // stores open at the server time reach filteredStores.
                                    if (!b.isStoreClosed()) {
                                        filteredStores.add(b);
                                    }
                                }
                            }
                            setupStoreList();
                        } else {
                            shimmerLayout.stopShimmer();
                            shimmerLayout.setVisibility(View.GONE);

                        }
                    } else {
                        shimmerLayout.stopShimmer();
                        shimmerLayout.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onFailure(Call<StoreTypesResponse> call, Throwable t)
                {
                    AppLogger.logThrowable("STORES_ACTIVITY", t);

                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);

                }
            });
        }
        catch (Exception e)
        {
            AppLogger.logThrowable("STORES_ACTIVITY", e);
            shimmerLayout.stopShimmer();
            shimmerLayout.setVisibility(View.GONE);
        }

    }



    private void setLocationFromAddress(String address){

        // The pickup position is the last camera target in currentLatLng, not a position derived
        // from the address text.
        activity.localCache.setPickupLatLng(currentLatLng);
        // Full and short pickup addresses both get the same trimmed text.
        activity.localCache.setPickupAddress(AppUtils.trimAddress(address));
        activity.localCache.setPickupShortAddress(AppUtils.trimAddress(address));
        // Clearing the pending address lets the next camera idle reverse geocode again.
        pendingAddress = "";

    }
    private void loadTopRatedStores()
    {
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("country",
                    LocationStore.getInstance().getCountry());
            jsonObject.put("latitude", activity.localCache.getPickupLatLng().latitude);
            jsonObject.put("longitude", activity.localCache.getPickupLatLng().longitude);
            jsonObject.put("city",
                    LocationStore.getInstance().getCity());
            // Top-rated stores are always requested with type 1 on their own endpoint; the result
            // replaces stores.
            jsonObject.put("type", 1);
            ApiInterface apiInterface = RetrofitClient.getRetrofit().create(ApiInterface.class);
            Call<StoreTypesResponse> call = apiInterface.getSelectedStoreListTopRated(RetrofitClient.jsonObjectBody(jsonObject));
            call.enqueue(new Callback<StoreTypesResponse>() {
                @Override
                public void onResponse(Call<StoreTypesResponse> call, Response<StoreTypesResponse> response)
                {
                    // Each response replaces the top-rated list with a new one, dropping stores
                    // closed at the server time.
                    stores = new ArrayList<>();
                    stores.clear();

                    if (response.isSuccessful()) {
                        if (response.body() != null && response.body().isSuccess()) {

                            List<StoreTypesList> categoryList = response.body().getStores();
                            if (categoryList == null) {
                                return;
                            }

                            for (StoreTypesList category : categoryList) {
                                List<Store> list = category.getStores();
                                for (Store b : list) {
                                    StoreClosedResult data = AppUtils.getStoreClosedStatus(activity, b.getStoreTime(),
                                            response.body().getServerTime(), AppState.getInstance().getTimeZone() != null ?
                                                    AppState.getInstance().getTimeZone() : LocationStore.getInstance().getTimeZone(), false, null);
                                    b.setStoreClosed(data.isStoreClosed());
                                    b.setReOpenTime(data.getReOpenAt());


                                    b.setCurrency(activity.preferenceManager.getCurrency());
                                    b.setPriceRattingAndTag(AppUtils.buildBulletList(b.getFamousProductsTags(), b.getPriceRating(), b.getCurrency()));

                                    if (!b.isStoreClosed()) {
                                        stores.add(b);
                                    }
                                }
                            }
                            setupStoresList();
                        } else {
                            shimmerLayout.stopShimmer();
                            shimmerLayout.setVisibility(View.GONE);

                        }
                    } else {
                        shimmerLayout.stopShimmer();
                        shimmerLayout.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onFailure(Call<StoreTypesResponse> call, Throwable t)
                {
                    AppLogger.logThrowable("STORES_ACTIVITY", t);

                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);

                }
            });
        }
        catch (Exception e)
        {
            AppLogger.logThrowable("STORES_ACTIVITY", e);
            shimmerLayout.stopShimmer();
            shimmerLayout.setVisibility(View.GONE);
        }

    }

   /**
    * Asks the server for the user's trip status; the reply is handled as a location response.
    */
   private void checkTripStatus()
    {
        JSONObject json = new JSONObject();
        // isReady is only ever raised here, and only while the booking view is hidden.
        if (bookingView.getVisibility() == View.GONE)
        {
            isReady = true;
        }
        try {
            json.accumulate("user_id",
                    activity.preferenceManager.getUserId());
            json.accumulate("token",
                    activity.preferenceManager.getSessionToken());
            new ApiRequest2(activity,
                    "https://rides.example/usergettripstatus", json,
                    17, this, "POST");
        } catch (JSONException e) {
            AppLogger.logException("MapFragment", e);
        }
    }

    private void setTravelMinutes(double minutes) {
        travelMinutes = minutes;
    }
    /**
     * Routes a trip-status reply: a success opens the screen for the active trip or service, a
     * failure resets the home map and checks for an expired session.
     */
    private void handleLocationResponse(String response) {
        if (activity.apiClient.parseTripStatus(response)) {
            activity.hideProgress();
            // A trip status of 1 opens the trip screen and skips every service-type branch below.
            if (activity.cacheManager.getTripStatus() == 1) {
                activity.tripInfoLayout.setVisibility(View.GONE);
                activity.serviceLayout.setVisibility(View.GONE);
                activity.showTripFragment();
                return;
            }

            // Service type of the current request
            switch (activity.cacheManager.getServiceType()) {
                case 0:
                    activity.preferenceManager.setCurrentScreen("FMAP");
                    activity.openRideBooking(this);
                    return;
                case 1:
                    mapView.setPadding(0, 0, 0, 0);
                    saveRecentLocation(activity.cacheManager.getDestinationAddress());
                    resetState();
                    // Service type 1 returns to the home view when no service is selected or the
                    // map screen is current; otherwise the service panel is shown.
                    activity.dismissDialogs();
                    if (!activity.preferenceManager.isServiceSelected() ||
                            activity.preferenceManager.getCurrentScreen().equals("FMAP")) {
                        activity.preferenceManager.setCurrentScreen("FMAP");
                        activity.tripInfoLayout.setVisibility(View.GONE);
                        activity.serviceLayout.setVisibility(View.GONE);
                        activity.homeLayout.setVisibility(View.GONE);
                        activity.showHome();
                    } else {
                        activity.showServicePanel();
                        setRideState(false);
                    }
                    discountLayout.setVisibility(View.GONE);
                    return;
                case 2:
                    activity.preferenceManager.setCurrentScreen("FMAP");
                    // Cycles the hint text: with three names, calls show names 0, 1 and 2, the
                    // fourth call only resets the index without changing the text, and the fifth
                    // shows name 0 again.
                    int i = hintIndex;
                    if (i < driverDetailTexts.length) {
                        hintText.setText(driverDetailTexts[i]);
                        hintIndex++;
                    } else {
                        hintIndex = 0;
                    }
                    cameraMoveAllowed = true;
                    // isReady is set by checkTripStatus only when bookingView was hidden, and
                    // restoreSavedLocation clears it, so the saved trip is restored once per
                    // status check.
                    if (isReady) {
                        restoreSavedLocation();
                    }
                    updateDiscountView(false);
                    topBar.setPadding(0, 0, 0, 0);
                    topBar.setVisibility(View.VISIBLE);
                    rideLaterIcon.setVisibility(View.GONE);
                    exchangePointIcon.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.VISIBLE);
                    mapView.setPadding(0, 0, 0, 0);
                    rideLaterSheet.setVisibility(View.GONE);
                    myLocationButton.setVisibility(View.GONE);
                    pickupLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    bottomCard.setVisibility(View.GONE);
                    distanceLayout.setVisibility(View.GONE);
                    bookingView.setVisibility(View.GONE);
                    infoCard.setVisibility(View.GONE);
                    cancelSheet.setVisibility(View.VISIBLE);
                    setHeaderText(activity.cacheManager.getHeaderTitle());
                    mainFrame.setVisibility(View.VISIBLE);
                    allServicesLayout.setVisibility(View.GONE);
                    activity.setToolbarBackMode(true);
                    cameraLocked = true;
                    showCurrentLocation();
                    return;
                default:
                    return;
            }
        }
        // On a failed status check the map panel is reset only when neither the all-services
        // layout nor the info card is showing.
        if (allServicesLayout.getVisibility() == View.GONE && infoCard.getVisibility() == View.GONE) {
            activity.preferenceManager.setCurrentScreen("FMAP");
            activity.showMapPanel();
            setRideState(false);
        }
        isReady = false;
        headerText ="";
        activity.dismissDialogs();
        // The trip id is cleared on every failed status check, before the error code is inspected.
        activity.preferenceManager.setTripId(null);

        if (bookingView.getVisibility() == View.GONE && !isPolling) {
            bottomCard.setVisibility(View.GONE);
            exchangePointIcon.setVisibility(View.GONE);
            cancelSheet.setVisibility(View.GONE);
            setRideState(false);
            goWithFirstView();
        }
        try {
            // Error code "899" ends the session and stops here; the trip-count check runs only for
            // other codes.
            if (new JSONObject(response).getString("error_code").equals("899")) {
                activity.onSessionExpired();
                return;
            } else if(activity.preferenceManager.getTripCount() == 0){
                activity.onTripStatusFailed();
            }
        } catch (Exception e) {
            AppLogger.logException("MapFragment", e);
        }
    }

    private void updateLocationLabels() {
        try {
            pickupAddressText.setText(activity.localCache.getPickupShortAddress());
            pickupAddressText.setTypeface(regularFont);
            // An empty destination short address shows the destination hint instead.
            if (TextUtils.isEmpty(activity.localCache.getDestinationShortAddress())) {
                destinationAddressText.setText(activity.getResources().getString(R.string.text_hint_destination));
                destinationAddressText.setTypeface(regularFont);
            } else {
                destinationAddressText.setText(activity.localCache.getDestinationShortAddress());
                destinationAddressText.setTypeface(regularFont);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Copies the saved trip's pickup, and its destination when present, into localCache and
     * continues with a destination.
     */
    private void restoreSavedLocation() {
        // Cleared first so this runs once per status check that set it.
        isReady = false;
        activity.localCache.setPickupLatLng(new LatLng(activity.cacheManager.getPickupLatitude(), activity.cacheManager.getPickupLongitude()));
        activity.localCache.setPickupAddress(activity.cacheManager.getPickupAddress());
        activity.localCache.setPickupShortAddress(AppUtils.trimAddress(activity.cacheManager.getPickupAddress()));
        // The destination is restored only when a saved destination address exists; otherwise the
        // destination already in localCache is kept.
        if (!TextUtils.isEmpty(activity.cacheManager.getDestinationAddress())) {
            activity.localCache.setDestinationLatLng(new LatLng(Double.valueOf(activity.cacheManager.getDestinationLatitude()), Double.valueOf(activity.cacheManager.getDestinationLongitude())));
            activity.localCache.setDestinationAddress(activity.cacheManager.getDestinationAddress());
            activity.localCache.setDestinationShortAddress(AppUtils.trimAddress(activity.cacheManager.getDestinationAddress()));
        }
        goWithDestination();
    }

    /**
     * Rebuilds categories, promotions, offers and nearby providers from a type-list response and
     * updates the panels for the result.
     */
    private void handleMapResponse(String response)
    {
        // New lists are created for categories, promotions and offers, so any reference taken from
        // the previous response keeps its old contents.
        categories = new ArrayList<>();
        promotions = new ArrayList<>();
        offers = new ArrayList<>();
        nearbyProviders.clear();
        serviceItems.clear();
        categories.clear();
        promotions.clear();
        offers.clear();
        goalItems.clear();
        activity.apiClient.parseServiceCategories(response, categories);
        activity.preferenceManager.setTypeListResponse(response);
        activity.apiClient.parsePromotions(response, promotions);
        activity.apiClient.parseOffers(response, offers);

        // An empty category list switches providers mode off; otherwise the distance label is
        // refreshed before categories are set up.
        if (categories.size() == 0) {
            setProvidersMode(false);
        } else {
            activity.userPointsText.setText(currentDistance + " " + activity.getResources().getString(R.string.text_feres_miles));
            // currentDistance is a numeric string, "0.0" until set; it is parsed and formatted for
            // pointsText.
            currentAddressText = AppUtils.formatInteger(Double.parseDouble(currentDistance));
            pointsText.setText(currentAddressText);
            setupCategories();
            setProvidersMode(true);
        }
        if (promotions.size() > 0)
        {
            hasMoreOptions = true;
            setBottomSheetExpanded(true);
        }
        activity.preferenceManager.setCurrentScreen("OTHER");
        if (activity.preferenceManager.isServiceSelected() &&
                !activity.preferenceManager.getCurrentScreen().equals("FMAP") &&
                allServicesLayout.getVisibility() != View.VISIBLE) {
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.9f);
            params.setMargins(0, 0, (int) (activity.getResources().getDimension(R.dimen._5sdp)), 0);
            whereToGoLayout.setLayoutParams(params);
            mainFrame.setVisibility(View.VISIBLE);
            fareDetailsLayout.setVisibility(View.VISIBLE);
            allServicesLayout.setVisibility(View.GONE);
            showMapControls(true);
        }
        // When city types cannot be parsed the selected service type is cleared and trip views are
        // shown unless polling.
        if (activity.apiClient.parseCityTypes(response, nearbyProviders, goalItems))
        {
            if (nearbyProviders.size() == 0) {
                if (!isPolling) {
                    setTripViewsVisible(true);
                }
            } else {
                updateDeliveryButtons(true);
                activity.apiClient.parseServices(response, serviceItems);
                setTripViewsVisible(true);
                // The first provider is selected by default; this branch is only reached when the
                // list is non-empty.
                nearbyProviders.get(0).selected = true;
                if (bookingMode)
                {
                    bookButton.setText(getString(R.string.tex_book_trip));
                }
                else
                {
                    bookButton.setText(activity.getResources().getString(R.string.text_selected_service) + " " + nearbyProviders.get(0).getTypeName());
                }
                bookButton.setTypeface(lightFont);
                showVehicle(0);
                optionAdapter.notifyDataSetChanged();
                try {
                    // A response without discount_percentage throws here, so bonusPercent keeps
                    // its previous value and the discount view is not refreshed.
                    bonusPercent = new JSONObject(response).getInt("discount_percentage");
                    updateDiscountView(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                updateCardMode(1);
                // The miles dialog shows at most once, since the shown flag is set before it
                // opens; the amount is milesCount times milesMultiplier, e.g. 20 and 5 show "100".
                if (activity.preferenceManager.getMilesDialogShown() == 0 && activity.preferenceManager.isMilesEnabled() && activity.preferenceManager.isReferralEnabled()) {
                    activity.preferenceManager.setMilesDialogShown(1);
                    String points = activity.getResources().getString(R.string.text_unlock_it, "" + activity.preferenceManager.getUnlockMiles());
                    showConfirmDialog( "" + (activity.preferenceManager.getMilesCount() * activity.preferenceManager.getMilesMultiplier()) + " " + activity.getResources().getString(R.string.text_miles), points, activity.getResources().getString(R.string.text_awarded));
                }
            }
        } else {
            activity.preferenceManager.setSelectedServiceType(null);
            if (!isPolling) {
                setTripViewsVisible(true);
            }
        }
    }




    /**
     * Requests the service types available at the given place for the signed-in user.
     */
    private void fetchCityTypes(String country, String city, double lat, double lng, String adminCity) {
        JSONObject jsonO = new JSONObject();
        try {
            jsonO.accumulate("country", country);
            jsonO.accumulate("city", city);
            jsonO.accumulate("latitude", lat);
            jsonO.accumulate("longitude", lng);
            jsonO.accumulate("subAdminCity", adminCity);
            jsonO.accumulate("user_id", activity.preferenceManager.getUserId());
            jsonO.accumulate("token", activity.preferenceManager.getSessionToken());
            new ApiRequest2(activity,
                    "https://rides.example/typelist_selectedcountrycity", jsonO, 11, this, "POST");
            // The loading shimmer on the all-services layout is touched only when that layout is
            // visible.
            if (allServicesLayout.getVisibility() == View.VISIBLE) {
                loadingShimmer.startShimmer();
            }
        } catch (JSONException e) {
            AppLogger.logException("MapFragment", e);
        }
    }

    /**
     * Configures map UI and attaches the camera and marker listeners that keep pickup, destination
     * and location state in step with the map.
     */
    private void setupMap() {
        mapController.getUiSettings().setAllGesturesEnabled(true);
        mapController.getUiSettings().setMapToolbarEnabled(false);
        mapController.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mapController.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
        {
            boolean enabled = true;

            @Override
            public boolean onMarkerClick(Marker marker)
            {
                return enabled;
            }
        });

               mapController.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                   @Override
                   public void onCameraIdle() {
                       // Pickup follows the camera only while no destination is chosen.
                       if (activity.localCache.getDestinationLatLng() == null) {
                           // A pending typed address takes priority over reverse geocoding the
                           // camera target; setLocationFromAddress clears it, so only the next
                           // idle after it was set uses it.
                           if (TextUtils.isEmpty(pendingAddress)) {
                               // With a fallback address, every idle reverse geocodes the new
                               // camera target; without one, only the first idle does, until
                               // cameraMoveAllowed is set.
                               if (!TextUtils.isEmpty(fallbackAddress) ) {
                                   currentLatLng = mapController.getCameraPosition().target;
                                   // Reverse geocoding is skipped when the platform reports no
                                   // Geocoder backend, leaving the pickup text unchanged.
                                   if (Geocoder.isPresent()) {
                                       // Each lookup runs on the shared AsyncTask thread pool, so
                                       // two quick idles can finish in either order.
                                       new PickupAddressTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new LatLng[]{currentLatLng});
                                   }
                               } else if (!cameraMoveAllowed) {
                                   cameraMoveAllowed = true;
                                   fromText.setText(activity.getResources().getString(R.string.text_my_loc));
                                   currentLatLng = mapController.getCameraPosition().target;
                                   if (Geocoder.isPresent()) {
                                       new PickupAddressTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new LatLng[]{currentLatLng});
                                   }
                               }
                           }
                           else
                           {
                               setLocationFromAddress(pendingAddress);
                               // The pickup title is the part of fixedFareFlag before its first
                               // comma.
                               String[] s2 = fixedFareFlag.split(",");
                               pickupTitleText.setText(s2[0]);
                               fromText.setText(activity.localCache.getPickupShortAddress());
                               progressView2.setVisibility(View.GONE);
                           }
                       }
                   }
               });


        mapController.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                    if (activity.localCache.getDestinationLatLng() != null)
                    {
                        updateBookingLayoutPadding();
                    }
                    cameraMoveAllowed = true;
                    firstLocationReceived = true;
                }
                else
                {
                    // For programmatic moves with no destination, location off and no fix reports
                    // location disabled; a fix with location on recenters and shows the
                    // my-location button; other combinations do nothing.
                    if (activity.localCache.getDestinationLatLng() == null)
                    {

                        if (MainDrawerActivity.currentLocation == null && !AppUtils.isLocationEnabled(activity))
                        {
                            activity.onLocationStateChanged(false);
                        }
                        else if (MainDrawerActivity.currentLocation != null && AppUtils.isLocationEnabled(activity))
                        {
                            moveCameraToLastLocation(true);
                            activity.onLocationStateChanged(true);
                            myLocationButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

               mapController.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                   @Override
                   public boolean onMarkerClick(Marker marker) {
                       if (marker.equals(destMarker)) {
                           autoRefresh = true;
                           // Only a non-empty pickup address with latitude and longitude both
                           // above zero counts as a set pickup; zero or negative coordinates fall
                           // to the current-location branch.
                           if (activity.localCache.getPickupAddress() != null && !activity.localCache.getPickupAddress().equals("") && activity.localCache.getPickupLatLng() != null && activity.localCache.getPickupLatLng().latitude > 0.0d && activity.localCache.getPickupLatLng().longitude > 0.0d) {
                               isPolling = false;
                               setBookingState(false);
                           } else {
                               try {
                                   // With no current fix this throws before anything is changed,
                                   // and the catch below leaves the state untouched.
                                   LatLng currentLocationLatLng = new LatLng(MainDrawerActivity.currentLocation.getLatitude(), MainDrawerActivity.currentLocation.getLongitude());
                                   // The cache is cleared first so it only ever holds the latest
                                   // device position.
                                   locationCache.clear();
                                   locationCache.insert(String.valueOf(MainDrawerActivity.currentLocation.getLatitude()), String.valueOf(MainDrawerActivity.currentLocation.getLongitude()));
                                   activity.localCache.setCurrentLatLng(currentLocationLatLng);
                                   if (Geocoder.isPresent()) {
                                       new PickupAddressTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new LatLng[]{currentLocationLatLng});
                                   }
                                   currentLatLng = currentLocationLatLng;
                                   activity.localCache.setPickupLatLng(currentLocationLatLng);
                               } catch (RuntimeException e) {
                               }
                           }
                           // Consumes clicks on the destination marker only; other markers fall
                           // through with false.
                           return true;
                       }
                       return false;
                   }
               });
    }

    private TextInputLayout searchLayout;
    private MyFontEdittextView locationInput;
    private MyFontEdittextView phoneInput;
    private RecentLocationsAdapter2 rideListAdapter;
    private RecommendedStoresAdapter storesAdapter;
    private Typeface appTypeface;
    private VehicleTypeAdapter deliveryTypeAdapter;
    private boolean isVisible = true;
    private String distanceText2 = "";
    private LinearLayout deliveryTypeLayout;
    private LinearLayout optionsLayout;
    private Runnable delayedRunnable, hideRunnable, pollRunnable;
    private PolylineOptions mapOptions;
    private LinearLayout bottomBarLayout;
    private MyFontTextView headerTitle;
    private ImageView pinImage;
    public String rideRate = "0.0";
    private boolean hasPendingGoalReset = false;


    /**
     * onFailure does nothing, so after a network failure the shimmer keeps running and any
     * progress dialog stays up. The shimmer is stopped before the body is checked, so it also
     * stops when the response reports no success.
     */
    private void loadOffers() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("is_visible", true);
            obj.put("city", LocationStore.getInstance().getCity());

        } catch (Exception e) {
            AppLogger.logThrowable("STORES_ACTIVITY", e);
        }
        ApiInterface api = RetrofitClient.getRetrofit().create(ApiInterface.class);
        api.get_offers(RetrofitClient.jsonObjectBody(obj)).enqueue(new Callback<OfferListResponse>() {

            @Override
            public void onResponse(Call<OfferListResponse> call, Response<OfferListResponse> response) {
                offersShimmer.stopShimmer();
                offersShimmer.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        if (response.body().getSuccess()){
                            offersRecycler.setVisibility(View.VISIBLE);
                            offersAdapter = new OffersAdapter4(FacebookSdk.getApplicationContext(), response.body().getOfferlist());
                            offersRecycler.setAdapter(offersAdapter);
                        }
                    } catch (Exception e) {
                        offersRecycler.setVisibility(View.GONE);
                    }
                }else {
                    offersShimmer.stopShimmer();
                    offersShimmer.setVisibility(View.GONE);
                }
                AppUtils.dismissProgressDialog();

            }

            @Override
            public void onFailure(Call<OfferListResponse> call, Throwable t) {
            }

        });
    }



    /**
     * Both collections are reset to empty before the request and are replaced only when the call
     * succeeds with at least one store. An empty store list or a failed call leaves them empty and
     * moreStoresLayout unchanged. A response with success false hides moreStoresLayout.
     */
    private void loadStores() {

        servicesArray = new JsonArray();
        serviceList = new JsonObject();

        JSONObject obj = new JSONObject();
        try {
            obj.put("category_id","");
        } catch (Exception e) {
            AppLogger.logThrowable("STORES_ACTIVITY",e);
        }

        ApiInterface apiInterface = RetrofitClient.getRetrofit().create(ApiInterface.class);

        apiInterface.get_ecommerce_stores_list(RetrofitClient.jsonObjectBody(obj))
                .enqueue(new Callback<StoreResponseJson>() {
                    @Override
                    public void onResponse(Call<StoreResponseJson> call, Response<StoreResponseJson> response) {
                        if (response.isSuccessful()){
                            if(response.body().isSuccess()){
                                if(response.body().getE_stores().size() != 0) {
                                    servicesArray = response.body().getE_stores();
                                    serviceList = response.body().getE_service_list();
                                    moreStoresLayout.setVisibility(View.VISIBLE);
                                    setupServicesList();
                                }

                            }else{
                                moreStoresLayout.setVisibility(View.GONE);
                            }

                        }

                    }

                    @Override
                    public void onFailure(Call<StoreResponseJson> call, Throwable t) {

                        AppLogger.logThrowable("STORES_ACTIVITY",t);
                    }
                });
    }

    /**
     * Registers this fragment for location callbacks and leaves the toolbar fully transparent with
     * no title.
     */
    private void resetTrip() {
        activity.setTransparentStatusBar();
        activity.resetDrawerToggle();
        activity.setLocationCallback(this);

        activity.setToolbarAlpha(0);
        activity.setToolbarTitle("");

    }

    /**
     * Does nothing until a pickup point is cached. The pulse circle returned by addPulseMarker is
     * kept in pulseOverlay.
     */
    private void showCurrentLocation() {
        if (activity.localCache.getPickupLatLng() != null) {
            setMyLocationEnabled(false);
            resetState();
            cameraLocked = true;
            driverMarker2 = mapController.addMarker(new MarkerOptions().position(activity.localCache.getPickupLatLng()).icon
                    (BitmapDescriptorFactory.fromResource(R.drawable.new_current_location)));
            mapController.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(driverMarker2.getPosition()).zoom(16.0F).build()));
            pulseOverlay = addPulseMarker(driverMarker2.getPosition(),activity.getResources().getColor(R.color.color_vehicle_list));
        }

    }

    private Calendar calendar;

    /**
     * position must be a valid index into nearbyProviders, because only an empty list is guarded.
     * Copies the selected type's fields, stores its city key as the selected type id, then
     * requests nearby providers for the pickup point.
     */
    private void showVehicle(int position) {
        if (nearbyProviders.size() > 0) {
            CityType item = nearbyProviders.get(position);
            String iconUrl = item.getMapPinImageUrl();
            loadCarIcon(iconUrl);
            cityName = item.getTypeName();

            selectedIndex = position;
            city = nearbyProviders.get(position).getDescription();
            cityKey = nearbyProviders.get(position).getId();
            vehicleId = nearbyProviders.get(position).getMaxSpace();
            estimatedRate = String.valueOf(AppUtils.formatOptionalOneDecimal(nearbyProviders.get(position).getBasePrice()));
            estimatedPrice = String.valueOf(AppUtils.formatOptionalOneDecimal(nearbyProviders.get(position).getPricePerUnitDistance()));
            vehicleTypeId = nearbyProviders.get(position).getBasePriceDistance();
            vehicleDeliveryTypeName = String.valueOf(AppUtils.formatOptionalOneDecimal(nearbyProviders.get(position).getPriceForTotalTime()));
            pickupLng = nearbyProviders.get(position).getPriceForWaitingTime();
            pickupLabel = String.valueOf(AppUtils.formatOptionalOneDecimal(nearbyProviders.get(position).getBasePrice()));
            dropoffCity = String.valueOf(nearbyProviders.get(position).getPricePerUnitDistance());
            estimatedAmount2 = String.valueOf(nearbyProviders.get(position).getPricePerUnitDistance());
            storeCountry = String.valueOf(AppUtils.formatOptionalOneDecimal(nearbyProviders.get(position).getPriceForTotalTime()));
            paymentMethod = String.valueOf(AppUtils.formatOptionalOneDecimal(nearbyProviders.get(position).getPriceForTotalTime()));
            serviceTypeId = nearbyProviders.get(position).getId();
            activity.cacheManager.setSelectedTypeId(serviceTypeId);
            estimatedAmount = nearbyProviders.get(position).getMinFare();
            couponLabel = AppUtils.getUnitName(activity, nearbyProviders.get(position).getUnit());
            storeLongitude = nearbyProviders.get(position).getSurgeMultiplier();
            lastCity = nearbyProviders.get(position).getCurrency();
            surgeStartTime = nearbyProviders.get(position).getSurgeStartHour();
            surgeEndTime = nearbyProviders.get(position).getSurgeEndHour();
            hasSurgeHours = nearbyProviders.get(position).isSurgeHours();
            couponCode = String.valueOf(AppUtils.formatOptionalOneDecimal(nearbyProviders.get(position).getTax()));
            // The parts are joined as text: serviceTypeId "12", estimatedPrice "3.5" and couponLabel
            // "km" give "123.5/km".
            storeRoute = String.valueOf(serviceTypeId + estimatedPrice + "/" + couponLabel);

            getNearbyProviders(activity.localCache.getPickupLatLng());
        }
    }

    private String cityName, pickupLocationText, dropoffAddress, notes, paymentMethod, storeName, estimatedRate;
    public String storeRoute;
    public String estimatedAmount2;
    private String city, cityKey, estimatedPrice, vehicleDeliveryTypeName, pickupLabel, dropoffCity, storeCountry, couponLabel, couponCode;
    private double pickupLng;
    /**
     * Set from the selected vehicle type in showVehicle. When false, both hour checks return 0.
     */
    private boolean hasSurgeHours;
    private Marker destinationMarker, destinationMarker2, destinationMarker3, destinationLocation, stopTwoMarker, dropoffLocation, etaMarker;
    private int vehicleId;
    private int vehicleTypeId;
    private int selectedIndex;
    private double storeLongitude, estimatedAmount;

    /**
     * Moves marker from from to to over 11 seconds at constant speed, and does nothing when marker
     * is null. The bearing is computed from start to to on every frame, so it stays the same
     * throughout. Exceptions inside a frame are swallowed, and a failing frame leaves the marker
     * where it was.
     */
    private void animateMarker(Marker marker, LatLng from, LatLng to, LatLngInterpolator interpolator) {
        if (marker != null) {
            LatLng start = new LatLng(from.latitude, from.longitude);
            LatLng end = new LatLng(to.latitude, to.longitude);
            ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
            animator.setDuration(11000L);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    try {
                        float fraction = (Float) valueAnimator.getAnimatedValue();
                        LatLng position = interpolator.interpolate(fraction, start, end);
                        marker.setPosition(position);
                        marker.setAnchor(0.5F, 0.5F);
                        // Turn the marker towards the target point
                        float rotation = getBearing(start, new LatLng(to.latitude, to.longitude));
                        // A NaN bearing leaves the previous rotation in place.
                        if (!Float.isNaN(rotation)) {
                            marker.setRotation(rotation);
                        }
                    } catch (Exception e) {}
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            animator.start();
        }
    }

    private void requestDeliveryTypes(String typeName) {
        try {
            JSONObject obj = new JSONObject();
            obj.accumulate("typename", typeName);
            new ApiRequest2(activity, "https://api.example/type_delivery_driver", obj, 89, this, "POST");
        } catch (Exception e) {
            AppLogger.error("MapFragment", e);
        }
    }

    /**
     * carIcon is set in both callbacks: from the loaded bitmap, or from the driver_car drawable
     * when the load fails.
     */
    private void loadCarIcon(String iconUrl) {
        try {
            Glide.with(activity.getApplicationContext()).asBitmap().load(iconUrl)
                    .override(activity.getResources().getInteger(R.integer.map_car_width),
                            activity.getResources().getInteger(R.integer.map_car_height))
                    .placeholder(R.drawable.driver_car).error(R.drawable.driver_car).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException exception, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            carIcon = BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapFromResource(activity, R.drawable.driver_car));
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            carIcon = BitmapDescriptorFactory.fromBitmap(bitmap);
                            return true;
                        }
                    }).into(carImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshRoute() {
        if (!TextUtils.isEmpty(activity.localCache.getDestinationName()) && nearbyProviders.size() > 0) {
            activity.localCache.getPickupLatLng();
            activity.localCache.getDestinationLatLng();
        }
    }

    /**
     * The list is cleared before parsing. A parse error therefore leaves it empty or partly
     * filled, and the adapter is not notified.
     */
    private void updateDeliveryTypes(String json) {
        try {
            deliveryTypes.clear();
            activity.apiClient.parseDeliveryTypes(json, deliveryTypes);
            if (deliveryTypes != null) {
                deliveryTypeAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            AppLogger.error("MapFragment", e);
        }
    }

    /**
     * The progress dialog is shown only after the request has been created. A JSONException skips
     * both.
     */
    private void setWeeklyGoal(String goalId) {
        JSONObject obj = new JSONObject();
        try {
            obj.accumulate("user_id", activity.preferenceManager.getUserId());
            obj.accumulate("token", activity.preferenceManager.getToken());
            obj.accumulate("goal_id", goalId);
            new ApiRequest2(activity, "https://api.example/user_set_weekly_goal", obj, 795, this, "POST");
            AppUtils.showProgressDialog(activity, "", false, null);
        } catch (JSONException e) {
            AppLogger.error("tripFragment", e);
        }
    }


    /**
     * text must not be null, and repeated text does nothing. activity.updateHeader runs before
     * headerText is stored, so during that call the field still holds the previous text.
     */
    private void setHeaderText(String text) {
        if (!text.equals(headerText)) {
            activity.updateHeader(this);
            headerText = text;
        }
    }

    private ConfirmCloseDialog infoView;

    /**
     * Runs only when a scheduled time is set. surgeStartTime and surgeEndTime serve as the
     * begin and end hours, so they must hold integer text. The fare dialog's second argument is
     * true only inside those hours.
     */
    private void updateScheduledState() {
        if (!activity.localCache.getScheduledTime().isEmpty()) {
            int result = isWithinServiceHours(surgeStartTime,surgeEndTime,activity.cacheManager.getServerTime());

            showFareDialog(true, result == 1);
        }
    }


    /**
     * Scan takes precedence over offer. Both require allServicesLayout to be GONE, and offer also
     * requires at least one goal item. The log line reads goalItems.size() on every call,
     * so goalItems must not be null even when isDeliveryRequested is false.
     */
    private void updateDeliveryButtons(boolean isDeliveryRequested) {
        AppLogger.debug("hhhhhhhhhhhhhhhh: ", activity.preferenceManager.isScanEnabled()+" -- "+(activity.preferenceManager.isOfferEnabled() && goalItems.size() > 0));
        if (isDeliveryRequested) {
            if (activity.preferenceManager.isScanEnabled() && allServicesLayout.getVisibility() == View.GONE) {
                activity.offerScanLayout.setVisibility(View.VISIBLE);
                activity.scanImage.setVisibility(View.VISIBLE);
                activity.offerImage.setVisibility(View.GONE);
            } else if (activity.preferenceManager.isOfferEnabled() && goalItems.size() > 0 && allServicesLayout.getVisibility() == View.GONE) {
                activity.offerScanLayout.setVisibility(View.VISIBLE);
                activity.scanImage.setVisibility(View.GONE);
                activity.offerImage.setVisibility(View.VISIBLE);
            }else {
                activity.offerScanLayout.setVisibility(View.GONE);
            }
        } else {
            activity.offerScanLayout.setVisibility(View.GONE);
        }
    }



    /**
     * overridePendingTransition must follow startActivityForResult directly to apply to this
     * launch. The result comes back with request code 1004.
     */
    private void openDestinationDelivery() {
        Intent intent = new Intent(activity, DestinationDeliveryTOActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1004);
        activity.overridePendingTransition(R.anim.fade_in_activity, R.anim.slide_up);
    }

    /**
     * showDistance must not be null, since it is unboxed. routeMarkers is replaced with a new list
     * on each call, and markers from earlier calls are not removed here. Only the pickup and
     * destination info markers and the first and second stop markers go into routeMarkers, so
     * fitMarkersInView fits only those. The final destination icon added in the stop branches and the
     * default branch is left out.
     */
    private void drawRouteMarkers(Boolean showDistance) {

        routeMarkers = new ArrayList<>();

        if (activity.localCache.getPickupAddress() != null && activity.localCache.getDestinationAddress() != null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View markerView = inflater.inflate(R.layout.info_window_pickup_layout, null);

            MyFontTextView tvPickupAddress = markerView.findViewById(R.id.tvPickupAddress);
            MyFontTextView  tvDistance = markerView.findViewById(R.id.tv_distance);
            MyFontTextView  tvMin = markerView.findViewById(R.id.tv_min);

            if (!activity.localCache.getPickupAddress().equals("") && activity.localCache.getPickupAddress() != null) {
                String[] parts = activity.localCache.getPickupAddress().split(",");
                  if (showDistance) {
                    tvDistance.setVisibility(View.VISIBLE);
                    tvDistance.setText(distanceText2);
                } else {
                    tvDistance.setTextColor(activity.getResources().getColor(R.color.color_app_green));
                    tvMin.setTextColor(activity.getResources().getColor(R.color.color_app_green));
                }
                // Only the text before the first comma is shown. Above 25 characters it is cut to
                // 24 plus "...", so a 30-character name shows as 27 characters; exactly 25 is
                // kept.
                if (parts[0].length() > 25)
                    tvPickupAddress.setText(parts[0].substring(0, 24) + "...");
                else
                    tvPickupAddress.setText(parts[0]);
            }
            MarkerOptions markerOptions = new MarkerOptions().position(activity.localCache.getPickupLatLng());

            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(captureViewBitmap(activity, markerView)));

            destinationLocation = mapController.addMarker(markerOptions);

            LayoutInflater inflater2 = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View markerView2 = inflater2.inflate(R.layout.info_window_dest_layout, null);

            MarkerOptions markerOptions2 = new MarkerOptions().position(activity.localCache.getDestinationLatLng());

            markerOptions2.icon(BitmapDescriptorFactory.fromBitmap(captureViewBitmap(activity, markerView2)));

            destMarker = mapController.addMarker(markerOptions2);

            routeMarkers.add(destinationLocation);
            routeMarkers.add(destMarker);
        }
        // With both stops the icons are stop1, stop2, then stop3 on the destination. With a single
        // stop the destination takes stop2.
        if (activity.localCache.getFirstStop() != null && activity.localCache.getSecondStop() != null) {
            MarkerOptions markerOptions3 = new MarkerOptions().position(activity.localCache.getFirstStop());

            markerOptions3.icon(BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapFromResource(activity, R.drawable.stop1)));

            dropoffLocation = mapController.addMarker(markerOptions3);


            routeMarkers.add(dropoffLocation);
            MarkerOptions markerOptions4 = new MarkerOptions().position(activity.localCache.getSecondStop());

            markerOptions4.icon(BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapFromResource(activity, R.drawable.stop2)));

            stopTwoMarker = mapController.addMarker(markerOptions4);

            routeMarkers.add(stopTwoMarker);
            MarkerOptions markerOptions5 = new MarkerOptions().position(activity.localCache.getDestinationLatLng());

            markerOptions5.icon(BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapFromResource(activity, R.drawable.stop3)));

            mapController.addMarker(markerOptions5);


        } else if (activity.localCache.getFirstStop() != null && activity.localCache.getSecondStop() == null) {
            MarkerOptions markerOptions3 = new MarkerOptions().position(activity.localCache.getFirstStop());

            markerOptions3.icon(BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapFromResource(activity, R.drawable.stop1)));

            dropoffLocation = mapController.addMarker(markerOptions3);
            routeMarkers.add(dropoffLocation);

            MarkerOptions markerOptions5 = new MarkerOptions().position(activity.localCache.getDestinationLatLng());

            markerOptions5.icon(BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapFromResource(activity, R.drawable.stop2)));

            mapController.addMarker(markerOptions5);

        } else if (activity.localCache.getSecondStop() != null && activity.localCache.getFirstStop() == null) {
            MarkerOptions markerOptions4 = new MarkerOptions().position(activity.localCache.getSecondStop());

            markerOptions4.icon(BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapFromResource(activity, R.drawable.stop1)));

            stopTwoMarker = mapController.addMarker(markerOptions4);
            routeMarkers.add(stopTwoMarker);

            MarkerOptions markerOptions5 = new MarkerOptions().position(activity.localCache.getDestinationLatLng());

            markerOptions5.icon(BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapFromResource(activity, R.drawable.stop2)));

            mapController.addMarker(markerOptions5);

        } else {
            MarkerOptions markerOptions2 = new MarkerOptions().position(activity.localCache.getDestinationLatLng());

            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapFromResource(activity, R.drawable.quick_suggestion_default2));

            markerOptions2.icon(bitmapDescriptor);

            mapController.addMarker(markerOptions2);
        }
        mapController.addPolyline(mapOptions);
        isRouteShown = routeShown = true; // the nearby-driver refresh redraws it, the location button frames it

        updateBookingLayoutPadding();
        fitMarkersInView(false, routeMarkers);

    }

    ArrayList<Marker> routeMarkers;

    private ImageView carImage;

    private ArrayList<DeliveryType> deliveryTypes;





    /**
     * progressView is static, so every instance of this fragment shares it.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            progressView.setVisibility(View.VISIBLE);
            servicesShimmerLayout.startShimmer();
        } else {
            progressView.setVisibility(View.GONE);
            servicesShimmerLayout.stopShimmer();
        }
    }

    /**
     * Returns 1 when the hour of time, read in the server time zone, lies within begin..end with
     * both ends included, and 0 otherwise. It returns 0 without checking when hasSurgeHours is false
     * or a date fails to parse. begin and end must parse as integers, since a
     * NumberFormatException is not caught here.
     */
    private int isWithinServiceHours(String begin, String end, String time) {

        int result = 0;

        try {
            if (hasSurgeHours) {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

                AppLogger.debug("SERVER_ZONE",activity.cacheManager.getTimeZone());

                // time is read as UTC, written back as wall-clock text in the server zone, then
                // parsed by df in the device zone. The hour read afterwards is the server-zone
                // hour, so 20:00 UTC in a zone at UTC+3 gives 23. The shared apiClient.dateFormat
                // stays set to the server zone after this call.
                activity.apiClient.dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date utcDate = activity.apiClient.dateFormat.parse(time);

                activity.apiClient.dateFormat.setTimeZone(TimeZone.getTimeZone(activity.cacheManager.getTimeZone()));
                // df expects the text to match yyyy-MM-dd'T'HH:mm:ss.SSS'Z'. Any other text throws
                // ParseException and the result stays 0.
                Date localDate = df.parse(activity.apiClient.dateFormat.format(utcDate));

                Calendar requiredDateTime = Calendar.getInstance();

                requiredDateTime.setTimeInMillis(localDate.getTime());
                int hour = requiredDateTime.get(Calendar.HOUR_OF_DAY);
                AppLogger.debug("SERVER_HOUR",hour+"");

                // Service hours may wrap past midnight
                if (Integer.valueOf(begin) >= Integer.valueOf(end)) {
                    // With begin 22 and end 6, the hours 22, 23 and 0 to 6 give 1. Equal bounds
                    // also take this branch and match every hour: 8 and 8 accept hour 3 because 8
                    // >= 3.
                    result = Integer.valueOf(begin) <= hour || Integer.valueOf(end) >= hour ? 1 : 0;
                } else {
                    // With begin 9 and end 17, the hours 9 through 17 give 1.
                    result = Integer.valueOf(begin) <= hour && hour <= Integer.valueOf(end) ? 1 : 0;
                }
            }
        } catch (ParseException e) {
            AppLogger.error("MapFragment", e);
        }

        return result;
    }

    private void openPayment() {
        Intent backIntent = new Intent(activity, PaymentActivity.class);

        backIntent.putExtra("is_from_invoice", true);

        startActivityForResult(backIntent, 1001);

    }

    /**
     * The size depends on the camera of mapController at the time of this call. It does not
     * follow later zoom changes.
     */
    private GroundOverlay addPulseMarker(LatLng center, int color) {
        GradientDrawable pulseDrawable = new GradientDrawable();
        pulseDrawable.setShape(GradientDrawable.OVAL);

        // setSize gives the drawable an intrinsic size of 500 by 500. Without it,
        // getIntrinsicWidth returns -1 and createBitmap throws.
        pulseDrawable.setSize(500, 500);
        pulseDrawable.setColor(color);
        pulseDrawable.setStroke(0, 0);

        Bitmap bitmap = Bitmap.createBitmap(pulseDrawable.getIntrinsicWidth(), pulseDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        pulseDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        pulseDrawable.draw(canvas);

        // Meters per pixel at the current latitude and zoom, scaled by the ripple radius
        int markerRadiusPX = (int) (Math.cos(mapController.getCameraPosition().target.latitude * Math.PI / 180.0) * 2.0 * Math.PI * 6378137.0
                / (Math.pow(2.0, mapController.getCameraPosition().zoom) * 256.0)
                * getResources().getDimensionPixelSize(R.dimen.rippleRadius));

        // The factor before the dimension is meters per pixel, with the latitude converted from
        // degrees to radians for cos. At the equator and zoom 16 it is 2π·6378137 / (65536·256) ≈
        // 2.39, so a 50 px ripple radius gives about 119 m, truncated to int. The circle starts at
        // twice that value, the same doubling the animator applies.
        final GroundOverlay circle = mapController.addGroundOverlay(new GroundOverlayOptions().position(center,
                markerRadiusPX * 2).image(BitmapDescriptorFactory.fromBitmap(bitmap)));

        int startRadiusPX = 1;

        // Every 800 ms the radius runs from 1 to markerRadiusPX and the transparency from 0 to 1,
        // then restarts until it is cancelled. The listener doubles the radius before applying it.
        PropertyValuesHolder radiusHolder = PropertyValuesHolder.ofFloat("radius",
                startRadiusPX, markerRadiusPX);
        PropertyValuesHolder transparencyHolder = PropertyValuesHolder.ofFloat("transparency", 0.f, 1.f);

        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
        final ValueAnimator animator = new ValueAnimator();
        pulseAnimator = animator;
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setValues(radiusHolder, transparencyHolder);
        animator.setDuration(800);
        animator.setEvaluator(new FloatEvaluator());
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedRadius = (float) valueAnimator.getAnimatedValue("radius");
                float animatedAlpha = (float) valueAnimator.getAnimatedValue("transparency");
                circle.setDimensions(animatedRadius * 2);
                circle.setTransparency(animatedAlpha);
            }
        });
        animator.start();
        return circle;
    }

    /**
     * Uses the same hour rule as isWithinServiceHours, but the hour comes from the device zone at
     * the current time plus scheduleTime. scheduleTime is therefore an offset in milliseconds, not
     * an absolute time: 7200000 checks the hour two hours from now. Returns 0 when hasSurgeHours is
     * false.
     */
    private int isOpenAtTime(String begin, String end, long scheduleTime) {

        int result = 0;

        if (hasSurgeHours) {
            Calendar requiredDateTime = Calendar.getInstance();

            requiredDateTime.setTimeInMillis(scheduleTime + System.currentTimeMillis());

            int hour = requiredDateTime.get(Calendar.HOUR_OF_DAY);
            AppLogger.debug("SERVER_HOUR_FUTURE",hour+"");


            if (Integer.valueOf(begin) >= Integer.valueOf(end)) {
                result = Integer.valueOf(begin) <= hour || Integer.valueOf(end) >= hour ? 1 : 0;
            } else {
                result = Integer.valueOf(begin) <= hour && hour <= Integer.valueOf(end) ? 1 : 0;
            }
        }

        return result;
    }

	private LatLng lastLocation;
	public MyFontTextView pickupAddressText;
	private ConfirmDialog loadingDialog;
	Marker pendingRequest;
	private Marker driverMarker;
	public AppState appState;
	private Marker dropoffMarker;
	private Marker pickupLabelMarker;
	private Marker dropoffLabelMarker;
	private TextInputLayout descriptionInputLayout;
	private Marker stopMarker;
	private Marker stopLabelMarker;
	double kitchenTime;
	double adminDeliveryTime;
	private Runnable dismissRunnable;
	double bufferTime;
	private MyFontEdittextView descriptionInput;
	public double estimatedKm;
	private Runnable pollRunnable2;
	private MyFontButton cancelButton;
	public double estimatedMinutes;
	private RecyclerView addressRecycler;
	private ImageView centerPin;
	private Marker driverMarker2;
	private ArrayList<Marker> activeRequests;
	private Dialog alertDialog;
	private Polyline markerA;
	private Polyline markerB;
	Handler handler;
	private Polyline cameraStyle;
	private Polyline destinationAdapter;
	ArrayList<Marker> driverMarkerList;
	private RecyclerView recentLocationsList;
	private ArrayList<Marker> favoriteStores;
	private long lastClickTime;
	private StoreListAdapter servicesAdapter;
	private JsonArray servicesArray;
	private JsonObject serviceList;
	private ImageView myLocationIcon;
	private List<LatLng> estimatedPath;
	private ImageView actionIcon;
	private Handler statusHandler;
	private Polyline activeOverlay;
	ImageView addEmailIcon;
	private String tripCategory;
	private boolean bookingInProgress = false;
	private boolean cancelPending = false;
	private int deliveryType = 0;
	private String deliveryNote = "";
	private String noteText = "";
	private GroundOverlay pulseOverlay = null;
	private ValueAnimator pulseAnimator = null;
	public boolean detailsVisible = false;

	/**
	 * Opens the store's product screen. The receiving activity must read these exact extra keys,
	 * including the mixed-case "time_store" and "storeId". The caller passes the store's "_id"
	 * before the computed time.
	 */
	private void openProductActivity(String categoryId, String imageUrl, String name, String deliveryTimeMax, String deliveryTime, String userRateCount, String storeId, String storeTime) {
		Intent intent = new Intent(activity, EProductActivity.class);
		intent.putExtra("category_id", categoryId);
		intent.putExtra("image_url", imageUrl);
		intent.putExtra("name", name);
		intent.putExtra("image_url", imageUrl);
		intent.putExtra("delivery_time_max", deliveryTimeMax);
		intent.putExtra("delivery_time", deliveryTime);
		intent.putExtra("user_rate_count", userRateCount);
		intent.putExtra("time_store", storeTime);
		intent.putExtra("storeId", storeId);
		startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Removes the pickup, dropoff and stop markers and their labels from the map. The fields keep
	 * their references.
	 */
	private void cancelRequests() {
		if (pickupMarker != null) pickupMarker.remove();
		if (dropoffMarker != null) dropoffMarker.remove();
		if (pickupLabelMarker != null) pickupLabelMarker.remove();
		if (dropoffLabelMarker != null) dropoffLabelMarker.remove();
		if (stopMarker != null) stopMarker.remove();
		if (stopLabelMarker != null) stopLabelMarker.remove();
	}

	/**
	 * Shows the trip overview when a pickup address and city are cached. Otherwise it only
	 * reverse-geocodes the cached pickup point. Any exception is logged and the screen is left as
	 * it was.
	 */
	private void goWithDestination() {
		try {
			if (!TextUtils.isEmpty(activity.localCache.getPickupAddress()) && !TextUtils.isEmpty(activity.localCache.getPickupCity())) {
				if (activity.localCache.getDestinationAddress() != null) {
					currentLatLng = activity.localCache.getPickupLatLng();
					updateLocationLabels();
					// Fares are recalculated only when no trip exists and no cancel is pending.
					// The estimates are zeroed first so old values are not shown while the request
					// runs.
					if (!cancelPending && activity.preferenceManager.getTripId() == null) {
						estimatedMinutes = 0;
						estimatedKm = 0;
						calculateTripFares(activity.preferenceManager.getCityId());
					}
				}
				// With no stops the action offers adding one, otherwise editing.
				if (activity.localCache.getFirstStop() == null && activity.localCache.getSecondStop() == null) {
					actionIcon.setImageResource(R.drawable.ic_add);
				} else {
					actionIcon.setImageResource(R.drawable.ic_edit);
				}
				rideLaterSheet.setVisibility(View.GONE);
				bottomCard.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.GONE);

				centerPin.setVisibility(View.GONE);
				myLocationIcon.setVisibility(View.GONE);
				bookingMode = false;
				activity.hideToolbar();
				refreshMapLocation();
				setRideState(true);
				cancelRequests();
				// The loading state is shown only when no trip exists and a destination is set.
				// The booking panel is hidden first.
				if (activity.preferenceManager.getTripId() == null && activity.localCache.getDestinationAddress() != null) {
					if (bookingPanel.getVisibility() == View.VISIBLE) {
						bookingPanel.setVisibility(View.GONE);
					}
					setLoading(true);
				}

			} else {
				reverseGeocode(activity.localCache.getPickupLatLng());
			}
		} catch (Exception e){
			Log.e("goWithDestinationRes", "888 " + e.getMessage());
		}
	}

	private void dismissAlertDialog() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
			// The field is nulled only when the dialog was showing.
			alertDialog = null;
		}
	}

	/**
	 * Returns to the initial pick-up view. The flags are reset and the map is cleared before the
	 * center pin is shown.
	 */
	private void goWithFirstView() {
		try {
			cancelPending = false;
			isLoading2 = false;

			if (activeOverlay != null) {
				activeOverlay.remove();
			}
			mapController.clear();

			distanceLayout.setVisibility(View.GONE);
			rideLaterSheet.setVisibility(View.VISIBLE);
			updateDiscountView(true);
			centerPin.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(activity.localCache.getPickupAddress()) && !TextUtils.isEmpty(activity.localCache.getPickupCity())) {
				refreshMapLocation();

			} else {
				try {
					LatLng latLng = new LatLng(MainDrawerActivity.currentLocation.getLatitude(), MainDrawerActivity.currentLocation.getLongitude());

					// The on-device geocoder is used when present, otherwise reverseGeocode. Each
					// call runs on the shared AsyncTask thread pool.
					if (Geocoder.isPresent()) {
						new PickupAddressTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, latLng);
					} else {
						reverseGeocode(new LatLng(MainDrawerActivity.currentLocation.getLatitude(), MainDrawerActivity.currentLocation.getLongitude()));
					}
				} catch (RuntimeException e) {
					// The current location may not be available yet.
				}
			}
		} catch (Exception e) {
			Log.e("goWithFirstView", " 222" + e.getMessage());
		}
	}

	private void handleGoAction() {
		// isReady is cleared on every go action, whichever branch runs.
		isReady = false;

		if (!bookingMode) {
			// The button label must contain a space, or indexOf returns -1 and substring throws.
			// Only the text before the first space is compared with the selected-service string;
			// any other label does nothing.
			if (activity.getResources().getString(R.string.text_selected_service).equals(bookButton.getText().toString().substring(0, bookButton.getText().toString().indexOf(" ")))) {
				// Only a result of 1 sends the trip at once. Any other value sends Delivery
				// through the delivery-type dialog and other services straight to trip creation.
				if (isWithinServiceHours(surgeStartTime, surgeEndTime, activity.cacheManager.getServerTime()) == 1) {
					final boolean customLocation = !TextUtils.isEmpty(activity.localCache.getDestinationAddress());
					sendCreateTripRequest(customLocation, false, null, null);
				} else {
					if (activity.preferenceManager.getServiceType().equals("Delivery")) {

						// selectedIndex must be a valid index into nearbyProviders, or get throws.
						requestDeliveryTypes(nearbyProviders.get(selectedIndex).getId());
						showDeliveryDialog();
						// Delivery does not send a request here; it hands off to the dialog and
						// clears bookingInProgress.
						bookingInProgress = false;

					} else {

						final boolean customLocation = !TextUtils.isEmpty(activity.localCache.getDestinationAddress());
						sendCreateTripRequest(customLocation, false, null, null);
					}
				}

			}

		} else {
			// In booking mode non-delivery services schedule a future trip and skip the
			// service-hours check.
			if (activity.preferenceManager.getServiceType().equals("Delivery")) {

				requestDeliveryTypes(nearbyProviders.get(selectedIndex).getId());
				showDeliveryDialog();
				bookingInProgress = false;
			} else {
				final boolean customLocation = !TextUtils.isEmpty(activity.localCache.getDestinationAddress());
				sendFutureTripRequest(customLocation, false);
			}
		}

	}

	private void removeCallbacks() {
		// Passing null removes every pending Runnable and message on this handler.
		handler.removeCallbacksAndMessages(null);
	}

	private void dismissLoadingDialog2() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Both dialogs close before success is checked, so a failure response also clears the progress
	 * UI. activeGoalDone must parse as a number. Only JSONException is caught here, so a
	 * NumberFormatException propagates.
	 */
	private void handleGoalResponse(String response) {
		try {
			JSONObject jObject = new JSONObject(response);
			AppUtils.dismissProgressDialog();
			dismissLoadingDialog();
			if (jObject.getBoolean("success")) {

				activity.preferenceManager.setWeeklyGoalId(jObject.getString("weekly_goal_id"));

				String msg = activity.getResources().getString(R.string.text_activate_goals, activeGoalTarget);
				// "#,###" groups thousands and drops decimals, e.g. 12345.6 shows as "12,346".
				showConfirmDialog(new DecimalFormat("#,###").format(Double.parseDouble(activeGoalDone)) + " " + activity.getResources().getString(R.string.text_weekly_miles), msg, activity.getResources().getString(R.string.text_weekly_activated));
				// The pending goal fields are cleared only on success, so a failed activation
				// keeps them.
				activeGoalId = "";
				activeGoalTarget = "";
				activeGoalDone = "";
			} else {
				String message = getString(R.string.error_code_1810);
				showMessageDialog(message);
			}

		} catch (JSONException e) {
			AppLogger.error("MapFragment", e);
		}
	}

	/**
	 * driverMarkerList and mapController must be non-null, since both are used before any null
	 * check. driverMarker is only dropped, not removed from the map.
	 */
	private void resetState() {
		cameraLocked = false;
		driverMarkerList.clear();
		mapController.clear();
		if (destinationAdapter != null) destinationAdapter.remove();
		if (cameraStyle != null) cameraStyle.remove();
		if (routePoints2 != null) routePoints2.clear();
		activity.showToolbar();
		if (mapController != null) mapController.clear();
		if (estimatedPath != null) estimatedPath.clear();
		if (driverMarker2 != null) driverMarker2.remove();
		if (pulseAnimator != null) pulseAnimator.cancel();
		if (pulseOverlay != null) pulseOverlay.remove();
		if (markerA != null) markerA.remove();
		if (markerB != null) markerB.remove();
		if (routePoints != null) routePoints.clear();
		if (pendingRequest != null) pendingRequest.remove();
		if (driverMarker != null) { driverMarker = null; }
		if (favoriteStores != null) {
			favoriteStores.clear();
			favoriteStores.clear();
		}
		if (activeRequests != null)
			activeRequests.clear();
	}

	private void initStatusHandler() {
		// A Handler made with no Looper binds to the calling thread's Looper, so this must run on
		// a thread that has one. Every message, whatever its content, triggers a nearby-providers
		// request once currentLatLng is set.
		statusHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				AppLogger.debug("MainDrawerActivity", "Check Trip Status");
				if (currentLatLng != null) getNearbyProviders(currentLatLng);
			}
		};
	}

	private void setupStoresList() {
		// stores must be non-null. The shimmer is stopped and hidden in both branches.
		if (stores.size() > 0) {
			topRatedLayout.setVisibility(View.VISIBLE);
			shimmerLayout.stopShimmer();
			shimmerLayout.setVisibility(View.GONE);
			topRatedStoresAdapter = new TopRatedStoresAdapter(stores, activity);
			LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
			storesRecycler.setLayoutManager(layoutManager);
			storesRecycler.setAdapter(topRatedStoresAdapter);

			storesRecycler.addOnItemTouchListener(new RecyclerTouchListener(activity, storesRecycler, new ItemClickListener() {
				@Override
				public void onClick(View view, int position) {

					// The filtered list is emptied on every tap.
					filteredStores.clear();

					BrafoLocation location = new BrafoLocation();

					// The location list is read as [lat, lng]. The size check only guards an empty
					// list, so a non-empty list needs both entries.
					if (stores.get(position).getLocation().size() > 0) {
						location.setLat(stores.get(position).getLocation().get(0));
						location.setLng(stores.get(position).getLocation().get(1));
						activity.localStore.addLocation(location);
						computeDistancesToBrafoLocations();

					}

					// Past the base distance the fare grows by the price per unit of distance.
					if (distance > stores.get(0).getBase_price_distance()) {
						// Example: distance 7, base distance 5, price per unit 2, base price 10
						// gives extra 2, extra fare 4, total 14.
						extraDistance = (distance - stores.get(0).getBase_price_distance());
						extraFare = extraDistance * stores.get(0).getPrice_per_unit_distance();
						totalFare = extraFare + stores.get(0).getBase_price();
						activity.preferenceManager.setDeliveryPrice(totalFare);
					} else {
						totalFare = stores.get(0).getBase_price();
					}
					// A discounted store stores the full total as the discount price too.
					// Otherwise the discount price is reset to 0 so a previous store's value does
					// not linger.
					if (stores.get(position).getDiscount() > 0) {
						activity.preferenceManager.setDeliveryPrice(totalFare);
						activity.preferenceManager.setDiscountPrice(totalFare);
					} else {
						activity.preferenceManager.setDeliveryPrice(totalFare);
						activity.preferenceManager.setDiscountPrice(0.0);
					}

					activity.preferenceManager.setStoreSelected(true);

					// With location services off the map dialog is shown instead. The store only
					// opens once a pickup address is cached.
					if (!AppUtils.isLocationEnabled(activity)) {
						activity.showMapDialog();
					} else if (activity.localCache.getPickupAddress() != null) {
						activity.openStoreProducts(stores.get(position), view, null, false);
					}
				}

				@Override
				public void onLongClick(View view, int position) {
					storesRecycler.setFocusable(false);
				}
			}));
			storesRecycler.setAdapter(topRatedStoresAdapter);
		} else {
			topRatedLayout.setVisibility(View.GONE);
			shimmerLayout.stopShimmer();
			shimmerLayout.setVisibility(View.GONE);
		}
	}

	private void setupServicesList() {
		// servicesArray must be non-null. An empty array leaves the list untouched.
		if (servicesArray.size() > 0) {
			try {
				AppLogger.debug("llServicesllServices", "" + servicesArray.size());
				servicesAdapter = new StoreListAdapter(activity, servicesArray, serviceList);
				LinearLayoutManager layoutManager = new LinearLayoutManager(FacebookSdk.getApplicationContext(), LinearLayoutManager.VERTICAL, false);
				servicesRecycler.setLayoutManager(layoutManager);
				servicesRecycler.setAdapter(servicesAdapter);

				if (servicesTouchListener != null) servicesRecycler.removeOnItemTouchListener(servicesTouchListener);
				servicesRecycler.addOnItemTouchListener(servicesTouchListener = new RecyclerTouchListener(activity, servicesRecycler, new ItemClickListener() {
					@Override
					public void onClick(View view, int position) {
						// "location" is read as [lat, lng].
						JsonArray storeLocation = servicesArray.get(position).getAsJsonObject().getAsJsonArray("location");

						BrafoLocation location = new BrafoLocation();

						if (storeLocation.size() > 0) {
							location.setLat(storeLocation.get(0).getAsDouble());
							location.setLng(storeLocation.get(1).getAsDouble());
							appState.addLocation(location);
							computeDistancesToBrafoLocations();
						}
						Double storeLat = storeLocation.get(0).getAsDouble();

						Double storeLng = storeLocation.get(1).getAsDouble();
						if (activity.localCache.getPickupLatLng() != null) {
							updateTripEstimate(storeLat, storeLng,
									activity.localCache.getPickupLatLng().latitude, activity.localCache.getPickupLatLng().longitude);
						}

						// kitchen_time is optional. When it is missing or null, kitchenTime keeps
						// the value from the previous tap. admin_delivery_time must be present.
						JsonElement kitchenTimeElement = servicesArray.get(position).getAsJsonObject().get("kitchen_time");
						if (kitchenTimeElement != null && !kitchenTimeElement.isJsonNull()) {
							kitchenTime = kitchenTimeElement.getAsDouble();
						}
						adminDeliveryTime = servicesArray.get(position).getAsJsonObject().get("admin_delivery_time").getAsDouble();

						// travelMinutes is round-tripped through the formatter, so bufferTime carries
						// the formatter's precision.
						bufferTime = Double.parseDouble(responseParser.decimalFormat.format(travelMinutes));
						totalTime = Double.parseDouble(String.valueOf(kitchenTime + adminDeliveryTime + bufferTime));
						// Example: kitchen 15.5 + admin 20 + buffer 0 = 35.5, floored and passed
						// on as "35".
						int totalTime = (int) Math.floor(MapFragment.this.totalTime);
						openProductActivity(servicesArray.get(position).getAsJsonObject().get("category_id").getAsString(),
								servicesArray.get(position).getAsJsonObject().get("image_url").getAsString(),
								servicesArray.get(position).getAsJsonObject().get("name").getAsString(),
								servicesArray.get(position).getAsJsonObject().get("delivery_time_max").getAsString(),
								servicesArray.get(position).getAsJsonObject().get("delivery_time").getAsString(),
								servicesArray.get(position).getAsJsonObject().get("user_rate_count").getAsString(),
								servicesArray.get(position).getAsJsonObject().get("_id").getAsString(),
								String.valueOf(totalTime));
					}

					@Override
					public void onLongClick(View view, int position) {

					}
				}));
			} catch (Exception e){
				AppLogger.debug("llServicesllServices", e.getMessage());
			}
		}

	}

	private void unsetWeeklyGoal() {

		JSONObject jObject = new JSONObject();
		try {
			jObject.accumulate("user_id", activity.preferenceManager.getUserId());
			jObject.accumulate("token", activity.preferenceManager.getSessionToken());

			// Request code 796 identifies this response in the callback on this fragment. The
			// progress view is shown only after the request is created.
			new ApiRequest2(activity, "https://api.example/user_unset_weekly_goal", jObject, 796, this, "POST");
			AppUtils.showProgressView(activity, "", false, null);
		} catch (JSONException e) {
			AppLogger.error("tripFragment", e);
		}
	}

    public static ArrayList<ServiceItem> categories;
    private ArrayList<VehicleType> markerList;
    private boolean addressPending;
    private BitmapDescriptor carIcon;
    private ServiceListAdapter categoryAdapter;
    private RecyclerView categoryList;
    private Marker distanceRequest;
    private String cityId;
    private NotificationDialog progressDialog;
    private MyFontTextView destinationText;
    private String selectedCity;
    private MyFontEdittextView nameInput;
    private Runnable pulseRunnable;
    private ArrayList deliveryItems;
    private MyFontTextView subtitleText;
    private OffersAdapter4 offersAdapter;
    private PolylineOptions polylineOptions;
    private VehicleTypeAdapter2 optionAdapter;
    private Polyline activePolyline;
    public ArrayList<Distances> distanceList;
    private Polyline destinationPolyline;
    private String deliveryTypeId = "";
    private float distance = 0.0f, extraDistance = 0.0f, extraFare = 0.0f, totalFare = 0.0f;

    /**
     * Category taps are routed by item name: Taxi, Food, Bus, Mart, Delivery and Reward. Any other
     * name only marks the item selected.
     */
    private RecyclerTouchListener categoryTouchListener;
    private RecyclerTouchListener servicesTouchListener;
    private void setupCategories() {
        categoryAdapter = new ServiceListAdapter(activity, categories);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(activity);
        layoutManager1.setOrientation(RecyclerView.HORIZONTAL);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        categoryList.setLayoutManager(layoutManager);
        // One tap listener per list, however often the city's types are reloaded (each reply lands here).
        if (categoryTouchListener != null) categoryList.removeOnItemTouchListener(categoryTouchListener);
        categoryList.addOnItemTouchListener(categoryTouchListener = new RecyclerTouchListener(activity, categoryList, new ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                categories.get(position).selected = true;
                categoryAdapter.notifyDataSetChanged();
                String cat = categories.get(position).getName();
                if (cat.equals("Taxi")) {
                    // Taxi blocks on disabled GPS only when location is required. Food and
                    // Delivery block whenever GPS is off.
                    if (!AppUtils.isGpsEnabled(activity) && activity.preferenceManager.isLocationRequired()){
                         activity.showMapDialog();
                    }
                    else {
                        lastCity = "";
                        activity.preferenceManager.putSelectedService("Taxi");
                        destinationAddressText.setHintTextColor(ContextCompat.getColor(activity, R.color.color_app_text));
                        autoRefresh = true;
                        activity.localCache.clear();
                        if (MainDrawerActivity.currentLocation != null) {
                            // A source only counts as ready when it has a non-empty address and a
                            // location with both coordinates nonzero. A coordinate of exactly 0.0
                            // is treated as unset.
                            if (activity.localCache.getSourceAddress() != null && !"".equals(activity.localCache.getSourceAddress()) && activity.localCache.getSourceLocation() != null &&
                                    activity.localCache.getSourceLocation().latitude != 0.0 && activity.localCache.getSourceLocation().longitude != 0.0) {
                                activity.preferenceManager.putCurrentScreen("FMAP");
                                // A running trip that has ended goes to feedback. A running trip
                                // that has not ended hides trip info, bottom navigation and nav
                                // points, then opens the trip screen. Otherwise the map is shown.
                                if (activity.cacheManager.getTripRunning() == 1) {
                                    if (activity.cacheManager.getTripEnded() == 1) {
                                        activity.showFeedbackFragment();
                                    } else {
                                        activity.tripInfoLayout.setVisibility(View.GONE);
                                        activity.bottomNavigation.setVisibility(View.GONE);
                                        activity.navPointsLayout.setVisibility(View.GONE);
                                        activity.showTripFragment();
                                    }
                                } else {
                                    mainFrame.setVisibility(View.VISIBLE);
                                    allServicesLayout.setVisibility(View.GONE);
                                    activity.navPointsLayout.setVisibility(View.GONE);
                                    setRideState(true);
                                }
                            } else {
                                // With no ready source, the current location becomes the source.
                                // The location cache is cleared first so it holds only this point.
                                try {
                                    LatLng latLng = new LatLng(MainDrawerActivity.currentLocation.getLatitude(), MainDrawerActivity.currentLocation.getLongitude());
                                    locationCache.clearLocations();
                                    locationCache.addLocation(String.valueOf(MainDrawerActivity.currentLocation.getLatitude()), String.valueOf(MainDrawerActivity.currentLocation.getLongitude()));
                                    activity.localCache.setSourceLatLng(latLng);
                                    // Without a platform geocoder, the address is looked up
                                    // through reverseGeocode instead. Each pass runs on the
                                    // shared AsyncTask thread pool.
                                    if (Geocoder.isPresent()) {
                                        new PickupAddressTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, latLng);
                                    } else {
                                        reverseGeocode(latLng);
                                    }
                                    currentLatLng = latLng;
                                    activity.localCache.setCurrentLatLng(latLng);
                                } catch (RuntimeException e) {
                                    Log.d("rcvServices", e.getMessage());
                                }
                            }
                        } else {
                            // With no current location, a required-location setup only shows a
                            // toast. Otherwise it routes the same way as a ready source.
                            if (activity.preferenceManager.isLocationRequired()){
                                AppUtils.showToast("Looking for address", activity);
                            }else {
                                activity.preferenceManager.putCurrentScreen("FMAP");
                                if (activity.cacheManager.getTripRunning() == 1) {
                                    if (activity.cacheManager.getTripEnded() == 1) {
                                        activity.showFeedbackFragment();
                                    } else {
                                        activity.tripInfoLayout.setVisibility(View.GONE);
                                        activity.bottomNavigation.setVisibility(View.GONE);
                                        activity.navPointsLayout.setVisibility(View.GONE);
                                        activity.showTripFragment();
                                    }
                                } else {
                                    mainFrame.setVisibility(View.VISIBLE);
                                    allServicesLayout.setVisibility(View.GONE);
                                    activity.navPointsLayout.setVisibility(View.GONE);
                                    setRideState(true);
                                }
                            }
                        }
                        // The title and onServiceSelected run on every Taxi path that gets past
                        // the GPS check, including the toast-only one.
                        titleText.setText(activity.getResources().getString(R.string.text_where_to_go));
                        activity.onServiceSelected();
                    }
                }
                if (cat.equals("Food")) {
                    activity.preferenceManager.putFromService(true);
                    if (!AppUtils.isGpsEnabled(activity)){
                        activity.showMapDialog();
                    }else {
                        // Without a cached source address, Food does nothing beyond setting the
                        // from-service flag.
                        if (activity.localCache.getSourceAddress() != null) {
                            activity.isPendingTripScreen = false;
                            activity.openStores("Food");
                            activity.preferenceManager.putSelectedService("Food");
                            activity.preferenceManager.putCurrentScreen("OTHER");
                        }
                    }
                }
                if (cat.equals("Bus")) {
                    activity.isPendingTripScreen = false;
                    activity.preferenceManager.putCurrentScreen("OTHER");
                }
                if (cat.equals("Mart")) {
                    activity.isPendingTripScreen = false;
                    // Mart stores the selected service as "Service", not "Mart".
                    activity.preferenceManager.putSelectedService("Service");
                    activity.preferenceManager.putCurrentScreen("OTHER");
                    activity.openHome();
                }
                if (cat.equals("Delivery")) {
                    activity.preferenceManager.putFromService(true);
                    if (!AppUtils.isGpsEnabled(activity)){
                        activity.showMapDialog();
                    }else {
                        lastCity = "";
                        nearbyProviders.clear();
                        activity.preferenceManager.putSelectedService("Delivery");
                        titleText.setText(activity.getResources().getString(R.string.text_where_to_deliver));
                        autoRefresh = true;
                        activity.localCache.clear();
                        activity.isPendingTripScreen = false;
                        if (MainDrawerActivity.currentLocation != null) {
                            // Delivery opens its screen only when the cached source is complete.
                            // Otherwise only the reset state and the selected service remain.
                            if (activity.localCache.getSourceAddress() != null && !"".equals(activity.localCache.getSourceAddress()) && activity.localCache.getSourceLocation() != null
                                    && activity.localCache.getSourceLocation().latitude != 0.0 && activity.localCache.getSourceLocation().longitude != 0.0) {
                                activity.preferenceManager.putCurrentScreen("OTHER");
                                activity.openDegdeg();

                            }
                        } else {
                            AppUtils.showToast("Looking for address", activity);
                        }


                    }
                }
                if (cat.equals("Reward")) {
                    activity.isPendingTripScreen = false;
                    activity.openPointsDisplay();
                    activity.preferenceManager.putCurrentScreen("OTHER");
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        categoryList.setAdapter(categoryAdapter);
    }
    /**
     * Dialogs are removed only after the response parses as JSON. An invalid response is only
     * logged and leaves them open.
     */
    private void handleGoalResponse2(String response) {
        try {
            JSONObject reader = new JSONObject(response);
            AppUtils.removeProgressDialog();
            dismissLoadingDialog();
            // On success, the stored goal and the three local goal fields are cleared together.
            if (reader.getBoolean("success")) {
                activity.preferenceManager.putGoal(null);
                activeGoalId = "";
                activeGoalTarget = "";
                activeGoalDone = "";
                showMessageDialog(getString(R.string.text_un_set_goals));
            } else {
                showMessageDialog(getString(R.string.error_code_1811));
            }
        } catch (JSONException e) {
            AppLogger.handleException("MapFragment", e);
        }
    }
    /**
     * The reference is dropped only when the dialog was showing. A dialog that isn't showing keeps
     * its reference.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    /**
     * Each call registers tripEventReceiver for the five trip-event actions.
     */
    private void registerRideReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("renlaro.client.ACCEPTED");
        intentFilter.addAction("renlaro.client.PROVIDER_STARTED");
        intentFilter.addAction("renlaro.client.NO_PROVIDER_FOUND");
        intentFilter.addAction("renlaro.client.TRIP_CANCEL_BY_PROVIDER");
        intentFilter.addAction("renlaro.client.PROVIDER_FORWARDED");
        broadcastManager.registerReceiver(tripEventReceiver, intentFilter);
    }

    /**
     * Only 0 and 1 are written, to both the cache and preferences so they stay in step. Any other
     * value changes nothing. The log shows the mode as it was before the write.
     */
    private void updateCardMode(int selected) {
        AppLogger.log("updateCardUi", String.valueOf(activity.preferenceManager.getCardMode()));
        if (selected == 0) {
            activity.cacheManager.setCardMode(0);
            activity.preferenceManager.putCardMode(0);
        } else {
            try {
                if (selected == 1) {
                    activity.cacheManager.setCardMode(1);
                    activity.preferenceManager.putCardMode(1);
                }
            } catch (Exception e) {
                AppLogger.handleException("MapFragment", e);
            }
        }
    }
    private void setupOptionList() {
        // The list is recreated on each call and handed to the adapter, which sees the swaps made
        // on tap.
        nearbyProviders = new ArrayList<>();
        optionAdapter = new VehicleTypeAdapter2(activity, nearbyProviders);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(activity);
        optionRecycler.setLayoutManager(layoutManager1);
        optionRecycler.addOnItemTouchListener(new RecyclerTouchListener(activity, optionRecycler, new ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // All selections are cleared first, so exactly one option ends up selected.
                for (int i = 0; i < nearbyProviders.size(); i++) {
                    nearbyProviders.get(i).selected = false;
                }
                // Move the tapped option to the top of the list
                if (position > 0) {
                    CityType temp = nearbyProviders.get(position);
                    CityType temp2 = nearbyProviders.get(0);
                    nearbyProviders.set(0, temp);
                    nearbyProviders.set(position, temp2);
                    nearbyProviders.get(0).selected = true;
                    position = 0;
                } else {
                    nearbyProviders.get(position).selected = true;
                    if (!AppUtils.isScheduledTrip()) {
                        updateScheduledState();
                    }
                }

                optionAdapter.notifyDataSetChanged();
                showVehicle(position);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        optionRecycler.setAdapter(optionAdapter);
    }

    /**
     * The shimmer is stopped and hidden in both branches. An empty store list hides
     * offersLayout instead of building the list.
     */
    private void setupStoreList() {
        if (filteredStores.size() > 0) {
            offersLayout.setVisibility(View.VISIBLE);
            shimmerLayout.stopShimmer();
            shimmerLayout.setVisibility(View.GONE);
            recommendedStoresAdapter = new RecommendedStoresAdapter(filteredStores, activity);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
            recommendedStoresRecycler.setLayoutManager(layoutManager);
            recommendedStoresRecycler.addOnItemTouchListener(new RecyclerTouchListener(activity, recommendedStoresRecycler, new ItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                    BrafoLocation brafoLocation = new BrafoLocation();
                    // The store location list is read as latitude at index 0 and longitude at
                    // index 1.
                    if (filteredStores.get(position).getLocation().size() > 0){
                        brafoLocation.setLat(filteredStores.get(position).getLocation().get(0));
                        brafoLocation.setLng(filteredStores.get(position).getLocation().get(1));
                        activity.localStore.setSelectedLocation(brafoLocation);
                        activity.localStore.addLocation(brafoLocation);
                        computeDistancesToBrafoLocations();
                    }

                    // Fare is the first store's base price, plus the distance beyond its base
                    // distance times its per-unit price. For example, distance 7, base distance 3,
                    // per-unit 10 and base price 50 give 4 extra units, an extra fare of 40 and a
                    // total of 90. At or below the base distance the total is the base price
                    // alone.
                    if (distance > filteredStores.get(0).getBase_price_distance()) {
                        extraDistance = distance - filteredStores.get(0).getBase_price_distance();
                        extraFare = extraDistance * filteredStores.get(0).getPrice_per_unit_distance();
                        totalFare = extraFare + filteredStores.get(0).getBase_price();
                        activity.preferenceManager.putEstimatedFare(totalFare);
                    } else {
                        totalFare = filteredStores.get(0).getBase_price();
                    }
                    // The estimated fare is written in both branches. The discount fare equals the
                    // total for any store with a positive discount, and is 0.0 otherwise.
                    if (filteredStores.get(position).getDiscount() > 0) {
                        activity.preferenceManager.putEstimatedFare(totalFare);
                        activity.preferenceManager.putDiscountFare(totalFare);
                    } else {
                        activity.preferenceManager.putEstimatedFare(totalFare);
                        activity.preferenceManager.putDiscountFare(0.0);
                    }
                    activity.preferenceManager.putFromService(true);
                    if (!AppUtils.isGpsEnabled(activity)){
                        activity.showMapDialog();
                    }else {
                        if (activity.localCache.getSourceAddress() != null) {
                            activity.openStoreProducts(filteredStores.get(position), view, null, false);
                        }
                    }
                }


                @Override
                public void onLongClick(View view, int position) {
                    // A long press makes the list non-focusable.
                    recommendedStoresRecycler.setFocusable(false);

                }
            }));
            recommendedStoresRecycler.setAdapter(recommendedStoresAdapter);
        } else {
            offersLayout.setVisibility(View.GONE);
            shimmerLayout.stopShimmer();
            shimmerLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Animates the marker from the position of each vehicle whose id matches to end. With
     * duplicate ids it animates once per match, and with no match nothing happens.
     */
    private void drawPlaceRoute(Marker removePolyline, String vehicleId, final LatLng end) {
        for (NearbyProvider place : nearbyProviderList) {
            if (place.getId().equals(vehicleId)) {
                final LatLng start = place.getLatLng();

                animateMarker(removePolyline, start, end, new LatLngInterpolator.Linear());

            }
        }
    }
    /**
     * Checks run in a fixed order and the first failure wins. The name needs at least 3
     * characters. The phone must be non-empty, must not start with 0, and must be exactly 9
     * characters starting with 9. A delivery type must be chosen. Focus moves to the failing input
     * for every check except the delivery type.
     */
    private boolean validateReceiver() {
        CharSequence errMessage = null;
        int phonelength = phoneInput.getText().toString().length();
        if (TextUtils.isEmpty(nameInput.getText().toString()) || nameInput.getText().toString().length() < 3) {
            errMessage = activity.getResources().getString(R.string.receiverName_error);
            nameInput.requestFocus();
        } else if (TextUtils.isEmpty(phoneInput.getText().toString())) {
            errMessage = activity.getResources().getString(R.string.msg_enter_number);
            phoneInput.requestFocus();
        } else if (TextUtils.equals(String.valueOf(phoneInput.getText().toString().charAt(0)), "0")) {
            errMessage = activity.getResources().getString(R.string.msg_enter_remove_zero);
            phoneInput.requestFocus();
        } else if (!(phonelength <= 9 && phonelength >= 9) || !phoneInput.getText().toString().startsWith("9")) {
            errMessage = activity.getResources().getString(R.string.msg_enter_valid_number);
            phoneInput.requestFocus();
        } else if (TextUtils.isEmpty(deliveryTypeId)) {
            errMessage = activity.getResources().getString(R.string.text_typename_error);
        }
        if (errMessage != null) {
            AppUtils.showToast(errMessage.toString(), activity);
            return false;
        } else {
            return true;
        }
    }

    private void createDeliveryRequest(String destination, String recieverName, String recieverPhone, String description, String deliveryType, String d_typeId) {
        JSONObject jsonObject = new JSONObject();
        // The flag is set before the payload is built, so it stays true even when a JSONException
        // stops the request.
        bookingInProgress = true;
        try {
            jsonObject.accumulate("source_address", activity.localCache.getSourceAddress());
            // Source coordinates are left out entirely when no source location is cached, unlike
            // the destination fields.
            if (activity.localCache.getSourceLocation() != null) {
                jsonObject.accumulate("latitude", activity.localCache.getSourceLocation().latitude);
                jsonObject.accumulate("longitude", activity.localCache.getSourceLocation().longitude);
            }
            if (activity.localCache.getDestinationLocation() != null) {
                jsonObject.accumulate("destination_address", activity.localCache.getDestinationAddress());
                jsonObject.accumulate("d_latitude", activity.localCache.getDestinationLocation().latitude);
                jsonObject.accumulate("d_longitude", activity.localCache.getDestinationLocation().longitude);
            } else {
                jsonObject.accumulate("destination_address", "");
                jsonObject.accumulate("d_latitude", "");
                jsonObject.accumulate("d_longitude", "");
            }
            jsonObject.accumulate("user_id", activity.preferenceManager.getUserId());
            jsonObject.accumulate("token", activity.preferenceManager.getSessionToken());
            jsonObject.accumulate("timezone", AppUtils.getTimeZone());
            // First and last names are joined with a single space.
            jsonObject.accumulate("fullname", (activity.preferenceManager.getFirstName() + " " + activity.preferenceManager.getLastName()));
            jsonObject.accumulate("phone", activity.preferenceManager.getPhone());
            // The destination argument goes under destination_location_details, while
            // destination_address comes from the cached destination.
            jsonObject.accumulate("destination_location_details", destination);
            jsonObject.accumulate("reciever_name", recieverName);
            jsonObject.accumulate("reciever_phone", recieverPhone);
            jsonObject.accumulate("description", description);
            jsonObject.accumulate("typename", deliveryType);
            jsonObject.accumulate("delivery_type_id", d_typeId);
            new ApiRequest2(activity, "https://api.example/create_delivery", jsonObject, 88, MapFragment.this, "POST");
            AppUtils.showProgressDialog(activity, activity.getResources().getString(R.string.msg_waiting_for_request_trip), false, null);
        } catch (JSONException e) {
            AppLogger.handleException("MapFragment", e);
        }
    }

    private TextInputLayout descriptionLayout;
    private LinearLayout warningLayout;
    private String selectedCityId;
    private MyFontTextView warningText;
    private String selectedCountryId;
    private MyFontTextView statusText;
    private String surgeStartTime;
    private MyFontButton sendButton;
    private String surgeEndTime;
    private RecyclerView deliveryTypeList;
    private ArrayList<Marker> tripMarkers;
    private ImageView closeDialogIcon;
    private MyFontTextView tripStatusText;
    private Polyline driverPolyline;
    private String[] labels;
    private MyFontTextView tripDetailText;
    private String lastCityName;
    private FrameLayout mapFrame;
    private long startTime;
    private Typeface typeface;
    CoordinatorLayout bottomSheet2;
    private String countryName;
    private PulsatorLayout pulsator;
    private boolean isPickupSet = false;
    /**
     * Milliseconds between pulse frames, since uiHandler.postDelayed takes milliseconds.
     */
    private int animationDelay = 100;
    private String extraInfo = "";
    private String deliveryReference = "";
    private int tripRequestCount = 0;
    /**
     * Whole units only: addDistance drops the fraction of every distance it adds.
     */
    public int totalDistance = 0;
    public double totalTime = 0.0;

    /* ---------- pulse‑pin animation steps (main thread) ---------- */
    private Runnable pulseStep1, pulseStep2, pulseStep3, pulseStep4, pulseStep5, pulseStep6;

    /* ---------- pulse‑pin frames ---------- */
    private Marker pulseMarker1, pulseMarker2, pulseMarker3,
            pulseMarker4, pulseMarker5, pulseMarker6;

    /**
     * Places the pin, then cycles six frame markers endlessly (1→2→…→6→1), one frame every
     * animationDelay ms. That is 600 ms per cycle at 100 ms. A null position does nothing.
     */
    private void showPulsePin(LatLng pinPosition) {
        if (pinPosition != null) {

            if (dropoffMarker != null) {
                dropoffMarker.remove();
            }

            BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapFromDrawable(activity, R.drawable.ic_pin_driver_green_card_0_a));

            // Pin at the chosen point; the steps below redraw it frame by frame in a loop
            dropoffMarker = mapController.addMarker(new MarkerOptions().position(pinPosition).icon(markerIcon));

            // Each step reads the next step's field only when it runs. The six can therefore be
            // built in any order, as long as all are assigned before step 1 is first posted.
            pulseStep6 = new Runnable() {
                @Override
                public void run() {
                    clearPulseMarkers();

                    BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapFromDrawable(activity, R.drawable.ic_pin_driver_green_card_6_a));
                    pulseMarker6 = mapController.addMarker(new MarkerOptions().position(pinPosition).icon(markerIcon));

                    uiHandler.postDelayed(pulseStep1, animationDelay);
                }
            };

            pulseStep5 = new Runnable() {
                @Override
                public void run() {
                    clearPulseMarkers();

                    BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapFromDrawable(activity, R.drawable.ic_pin_driver_green_card_5_a));
                    pulseMarker5 = mapController.addMarker(new MarkerOptions().position(pinPosition).icon(markerIcon));

                    uiHandler.postDelayed(pulseStep6, animationDelay);
                }
            };

            pulseStep4 = new Runnable() {
                @Override
                public void run() {
                    clearPulseMarkers();

                    BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapFromDrawable(activity, R.drawable.ic_pin_driver_green_card_4_a));
                    pulseMarker4 = mapController.addMarker(new MarkerOptions().position(pinPosition).icon(markerIcon));

                    uiHandler.postDelayed(pulseStep5, animationDelay);
                }
            };

            pulseStep3 = new Runnable() {
                @Override
                public void run() {
                    clearPulseMarkers();
                    BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapFromDrawable(activity, R.drawable.ic_pin_driver_green_card_3_a));
                    pulseMarker3 = mapController.addMarker(new MarkerOptions().position(pinPosition).icon(markerIcon));

                    uiHandler.postDelayed(pulseStep4, animationDelay);
                }
            };

            pulseStep2 = new Runnable() {
                @Override
                public void run() {
                    clearPulseMarkers();
                    BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapFromDrawable(activity, R.drawable.ic_pin_driver_green_card_2_a));
                    pulseMarker2 = mapController.addMarker(new MarkerOptions().position(pinPosition).icon(markerIcon));
                    uiHandler.postDelayed(pulseStep3, animationDelay);
                }
            };

            pulseStep1 = new Runnable() {
                @Override
                public void run() {
                    clearPulseMarkers();
                    BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapFromDrawable(activity, R.drawable.ic_pin_driver_green_card_1_a));
                    pulseMarker1 = mapController.addMarker(new MarkerOptions().position(pinPosition).icon(markerIcon));
                    uiHandler.postDelayed(pulseStep2, animationDelay);
                }
            };

            // Starts the loop. Nothing in this method stops it; each step reschedules the next
            // through uiHandler.
            uiHandler.postDelayed(pulseStep1, animationDelay);
        }

    }

    /**
     * Time keeps its fractions, but distance is cut to int on every call. For example, adding 2.7
     * twice from 0 gives 4, not 5. distances must be non-null.
     */
    private void addDistance(double distance, double time, Distances item) {
        totalTime += time;
        totalDistance = (int) (totalDistance + distance);
        distances.add(item);
    }

    /**
     * ctx must be an Activity, or the cast throws ClassCastException. The bitmap takes the view's
     * measured size, so the layout params must be set before measure. ARGB_8888 uses 4 bytes per
     * pixel; for example, 300×200 takes 240,000 bytes.
     */
    private Bitmap captureViewBitmap(Context ctx, View view) {
        Activity act = (Activity) ctx;

        DisplayMetrics metrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        view.setLayoutParams(new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        view.measure(metrics.widthPixels, metrics.heightPixels);
        view.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Builds and sends a scheduled trip. Stops and destination are filled only when hasStops is
     * true; otherwise their keys still go out as empty strings. Pickup must be set and
     * selectedIndex must index cityTypes. Any exception is logged, and then neither the request
     * nor the progress dialog happens.
     */
    private void sendFutureTripRequest(boolean hasStops, boolean isFixedFare) {
        JSONObject jsonObject = new JSONObject();

        try {
            // Add stop and destination details
            if (hasStops && activity.localCache.getStop1LatLng() != null) {
                jsonObject.accumulate("stop1_latitude", activity.localCache.getStop1LatLng().latitude);
                jsonObject.accumulate("stop1_longitude", activity.localCache.getStop1LatLng().longitude);
                jsonObject.accumulate("stop1_address", activity.localCache.getStop1Address());
            } else {
                jsonObject.accumulate("stop1_latitude", "");
                jsonObject.accumulate("stop1_longitude", "");
                jsonObject.accumulate("stop1_address", "");
            }

            if (hasStops && activity.localCache.getStop2LatLng() != null) {
                jsonObject.accumulate("stop2_latitude", activity.localCache.getStop2LatLng().latitude);
                jsonObject.accumulate("stop2_longitude", activity.localCache.getStop2LatLng().longitude);
                jsonObject.accumulate("stop2_address", activity.localCache.getStop2Address());
            } else {
                jsonObject.accumulate("stop2_latitude", "");
                jsonObject.accumulate("stop2_longitude", "");
                jsonObject.accumulate("stop2_address", "");
            }

            if (hasStops && activity.localCache.getDestinationLatLng() != null) {
                jsonObject.accumulate("d_latitude", activity.localCache.getDestinationLatLng().latitude);
                jsonObject.accumulate("d_longitude", activity.localCache.getDestinationLatLng().longitude);
                jsonObject.accumulate("destination_address", activity.localCache.getDestinationAddress());
            } else {
                jsonObject.accumulate("destination_address", "");
                jsonObject.accumulate("d_latitude", "");
                jsonObject.accumulate("d_longitude", "");
            }

            // Add user and payment details
            jsonObject.accumulate("user_id", activity.preferenceManager.getUserId());
            jsonObject.accumulate("token", activity.preferenceManager.getSessionToken());
            jsonObject.accumulate("latitude", String.valueOf(activity.localCache.getPickupLatLng().latitude));
            jsonObject.accumulate("longitude", String.valueOf(activity.localCache.getPickupLatLng().longitude));
            jsonObject.accumulate("source_address", activity.localCache.getPickupAddress());
            jsonObject.accumulate("timezone", activity.cacheManager.getTimeZone());
            jsonObject.accumulate("payment_mode", activity.cacheManager.getPaymentMode());
            jsonObject.accumulate("service_type_id", serviceTypeId);
            jsonObject.accumulate("start_time", startTime);
            // Surge is judged at the scheduled startTime, the same value sent as start_time, not
            // at the current time.
            jsonObject.accumulate("is_surge_hours", isOpenAtTime(surgeStartTime, surgeEndTime, startTime));
            jsonObject.accumulate("typename", cityTypes.get(selectedIndex).getTypeName());
            jsonObject.accumulate("is_fixed_fare", isFixedFare);
            // fixed_price is 0.0 whenever isFixedFare is false, whatever the cache holds.
            jsonObject.accumulate("fixed_price", isFixedFare ? activity.cacheManager.getFixedPrice() : 0.0);

            // Handle provider details
            if (activity.preferenceManager.getFavouriteProviderId().isEmpty()) {
                jsonObject.accumulate("provider_id", "");
                jsonObject.accumulate("is_user_favourite_provider", 0);
            } else {
                jsonObject.accumulate("provider_id", activity.preferenceManager.getFavouriteProviderId());
                jsonObject.accumulate("is_user_favourite_provider", 1);
            }

            // Send the trip request
            new ApiRequest2(activity, "https://tma.rides.example/createfuturetrip", jsonObject, 29, this, "POST");
            AppUtils.showProgressDialog(activity, activity.getResources().getString(R.string.msg_waiting_for_booking), false, null);
        } catch (Exception e) {
            AppLogger.logException("MapFragment", e);
        }
    }

    /**
     * With enabled false, the label shows the selected service's name, which needs selectedIndex
     * within cityTypes.
     */
    private void updateBookButton(boolean enabled) {
        if (enabled) {
            bookButton.setText(getString(R.string.tex_book_trip));
            bookButton.setEnabled(true);
        } else {
            bookButton.setText(activity.getResources().getString(R.string.text_selected_service) + " " + cityTypes.get(selectedIndex).getTypeName());
        }
    }

    /**
     * Requests fares for cityId. Pickup must be set; destination and stops fall back to empty
     * strings when absent. Any failure while building clears the loading state, so the screen does
     * not stay busy.
     */
    private void calculateTripFares(String cityId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("user_id", activity.preferenceManager.getUserId());
            jsonObject.accumulate("token", activity.preferenceManager.getSessionToken());
            jsonObject.accumulate("city_id", cityId);
            jsonObject.accumulate("pickup_latitude", String.valueOf(activity.localCache.getPickupLatLng().latitude));
            jsonObject.accumulate("pickup_longitude", String.valueOf(activity.localCache.getPickupLatLng().longitude));
            if (activity.localCache.getDestinationLatLng() != null
                    && !TextUtils.equals(String.valueOf(activity.localCache.getDestinationLatLng().latitude), "None")
                    && !TextUtils.equals(String.valueOf(activity.localCache.getDestinationLatLng().longitude), "None")) {
                jsonObject.accumulate("destination_latitude", String.valueOf(activity.localCache.getDestinationLatLng().latitude));
                jsonObject.accumulate("destination_longitude", String.valueOf(activity.localCache.getDestinationLatLng().longitude));
            } else {
                jsonObject.accumulate("destination_latitude", "");
                jsonObject.accumulate("destination_longitude", "");
            }
            jsonObject.accumulate("index", activity.preferenceManager.getIndex());
            jsonObject.accumulate("is_stops_updated", "1");
            if (activity.localCache.getStop1LatLng() != null) {
                jsonObject.accumulate("stop1_latitude", activity.localCache.getStop1LatLng().latitude);
                jsonObject.accumulate("stop1_longitude", activity.localCache.getStop1LatLng().longitude);
            } else {
                jsonObject.accumulate("stop1_latitude", "");
                jsonObject.accumulate("stop1_longitude", "");
            }
            if (activity.localCache.getStop2LatLng() != null) {
                jsonObject.accumulate("stop2_latitude", activity.localCache.getStop2LatLng().latitude);
                jsonObject.accumulate("stop2_longitude", activity.localCache.getStop2LatLng().longitude);
            } else {
                jsonObject.accumulate("stop2_latitude", "");
                jsonObject.accumulate("stop2_longitude", "");
            }
            new ApiRequest2(activity, "https://tma.rides.example/calculate_trip_fares", jsonObject, 494, this, "POST");
        } catch (Exception e) {
            setLoading(false);
            AppLogger.logException("MapFragment", e);
        }
    }

    /**
     * Sends an immediate trip. Unlike the scheduled variant, a null pickup omits latitude and
     * longitude instead of failing. Surge is judged at the cached current time. Only JSONException
     * is caught, so other runtime exceptions reach the caller.
     */
    private void sendCreateTripRequest(boolean hasStops, boolean isFixedFare, String deliveryId, String typeId) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (hasStops && activity.localCache.getStop1LatLng() != null) {
                jsonObject.accumulate("stop1_latitude", activity.localCache.getStop1LatLng().latitude);
                jsonObject.accumulate("stop1_longitude", activity.localCache.getStop1LatLng().longitude);
                jsonObject.accumulate("stop1_address", activity.localCache.getStop1Address());
            } else {
                jsonObject.accumulate("stop1_latitude", "");
                jsonObject.accumulate("stop1_longitude", "");
                jsonObject.accumulate("stop1_address", "");
            }

            if (hasStops && activity.localCache.getStop2LatLng() != null) {
                jsonObject.accumulate("stop2_latitude", activity.localCache.getStop2LatLng().latitude);
                jsonObject.accumulate("stop2_longitude", activity.localCache.getStop2LatLng().longitude);
                jsonObject.accumulate("stop2_address", activity.localCache.getStop2Address());
            } else {
                jsonObject.accumulate("stop2_latitude", "");
                jsonObject.accumulate("stop2_longitude", "");
                jsonObject.accumulate("stop2_address", "");
            }

            if (hasStops && activity.localCache.getDestinationLatLng() != null) {
                jsonObject.accumulate("d_latitude", activity.localCache.getDestinationLatLng().latitude);
                jsonObject.accumulate("d_longitude", activity.localCache.getDestinationLatLng().longitude);
                jsonObject.accumulate("destination_address", activity.localCache.getDestinationAddress());
            } else {
                jsonObject.accumulate("destination_address", "");
                jsonObject.accumulate("d_latitude", "");
                jsonObject.accumulate("d_longitude", "");
            }

            jsonObject.accumulate("user_id", activity.preferenceManager.getUserId());
            jsonObject.accumulate("delivery_id", deliveryId);
            jsonObject.accumulate("delivery_type_id", typeId);
            jsonObject.accumulate("token", activity.preferenceManager.getSessionToken());
            if (activity.localCache.getPickupLatLng() != null) {
                jsonObject.accumulate("latitude", activity.localCache.getPickupLatLng().latitude);
                jsonObject.accumulate("longitude", activity.localCache.getPickupLatLng().longitude);
            }
            jsonObject.accumulate("source_address", activity.localCache.getPickupAddress());
            jsonObject.accumulate("timezone", AppUtils.getTimeZone());
            jsonObject.accumulate("payment_mode", activity.cacheManager.getPaymentMode());
            jsonObject.accumulate("service_type_id", serviceTypeId);
            jsonObject.accumulate("is_surge_hours", isWithinServiceHours(surgeStartTime, surgeEndTime, activity.cacheManager.getCurrentTime()));
            jsonObject.accumulate("is_fixed_fare", isFixedFare);
            jsonObject.accumulate("fixed_price", isFixedFare ? activity.cacheManager.getFixedPrice() : 0.0);
            jsonObject.accumulate("device_id", activity.getDeviceId());
            jsonObject.accumulate("index", activity.preferenceManager.getIndex());
            jsonObject.accumulate("is_stops_updated", "1");
            new ApiRequest2(activity, "https://tma.rides.example/createtrip", jsonObject, 10, this, "POST");
            // The counter restarts at 0 for each new trip request, before the waiting dialog
            // opens.
            tripRequestCount = 0;
            statusText.setText(activity.getResources().getString(R.string.dialog_driver_detail_text));
            showTripOrderLoadingDialog();
        } catch (JSONException e) {
            AppLogger.logException("MapFragment", e);
        }
    }

    /**
     * Entering trip mode hides the booking views only while no trip id is stored. Leaving trip
     * mode always restores the booking views and hides the info card and the trip views.
     */
    private void setTripViewsVisible(boolean isTrip) {
        if (isTrip) {
            if (activity.preferenceManager.getTripId() == null) {
                bottomSheet2.setVisibility(View.GONE);
                bookingPanel.setVisibility(View.GONE);
                rideLaterSheet.setVisibility(View.VISIBLE);
            }
        } else {
            bottomSheet2.setVisibility(View.VISIBLE);
            bookingPanel.setVisibility(View.VISIBLE);
            infoCard.setVisibility(View.GONE);
            bookingView.setVisibility(View.GONE);
            rideLaterSheet.setVisibility(View.GONE);
        }
    }

    /** Fire a single reverse‑geocode request */
    private void reverseGeocode(LatLng latLng) {
        // Any exception while building the URL is swallowed, so no request is made and nothing is
        // reported.
        try {
            // Builds latlng=<lat>,<lng>&key= for the Geocoding API; the server key is appended
            // right after it.
            String latLongString = latLng.latitude + "," + latLng.longitude + "&key=";
            String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latLongString
                    + activity.preferenceManager.getGoogleServerKey();
            new ApiRequest2(activity, url, null, 91, this, "GET");
        } catch (Exception e) {
            // request is skipped on failure
        }
    }

    /**
     * A null position adds nothing. Otherwise the marker is kept in driverMarker and also appended
     * to tripMarkers, which must be non-null.
     */
    private void addDriverMarker(LatLng latLng) {
        if (latLng != null) {
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapFromDrawable(activity, R.drawable.driver_yellow_in_trip));
            driverMarker = mapController.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(icon));
            tripMarkers.add(driverMarker);
        }
    }

    /**
     * With updateCity, resolves city and country from the address and refetches city types only
     * when the city changes or none are loaded. Without it, both names are overwritten directly,
     * even with null. Runtime errors are logged, not rethrown.
     */
    private void handleAddress(Address address, boolean updateCity) {
        if (address != null) {
            try {
                AppLogger.log("VALID_ADDRESS", address.toString());
                if (updateCity) {
                    String subAdminArea = address.getSubAdminArea();
                    // A null country keeps the previous countryName.
                    if (address.getCountryName() != null) {
                        countryName = address.getCountryName();
                    }
                    // Most specific area name available becomes the city
                    if (address.getLocality() != null) {
                        cityName = address.getLocality();
                    } else if (address.getSubAdminArea() != null) {
                        cityName = address.getSubAdminArea();
                    } else if (address.getAdminArea() != null) {
                        cityName = address.getAdminArea();
                    } else {
                        // Used when no area is named at all; this can still be null.
                        cityName = countryName;
                    }
                    countryCode = address.getCountryCode();
                    String currentCity = cityName;
                    // The cache is written only when both names are known; countryCode may still
                    // be null here.
                    if (currentCity != null && countryName != null) {
                        activity.localCache.setCityName(currentCity);
                        activity.localCache.setCountryName(countryName);
                        activity.localCache.setCountryCode(countryCode);
                    }
                    // Prefers the sub-admin area and falls back to the admin area.
                    String adminName = subAdminArea == null ? address.getAdminArea() : subAdminArea;
                    AppLogger.log("MapFragment", "countryName= " + countryName);
                    AppLogger.log("MapFragment", "cityName= " + cityName);
                    // cityTypes must be non-null here. lastCityName changes only when a fetch is
                    // issued, so repeated addresses in the same city do not refetch once types are
                    // loaded.
                    if (!TextUtils.equals(lastCityName, cityName) || cityTypes.size() <= 0) {
                        fetchCityTypes(countryName, cityName, address.getLatitude(), address.getLongitude(), adminName);
                        lastCityName = cityName;
                    }
                } else {
                    countryName = address.getCountryName();
                    cityName = address.getSubAdminArea();
                    AppLogger.log("MapFragment", "countryName= " + countryName);
                    AppLogger.log("MapFragment", "cityName= " + cityName);
                }
            } catch (RuntimeException e) {
                AppLogger.log("MapFragment", e.getMessage());
            }
        }
    }

    /** Decodes an encoded polyline string into its points */
    private List<LatLng> decodePolyline(String encoded) {
        // An empty string yields an empty list. Input that ends partway through a value, or has a
        // latitude without a longitude, throws StringIndexOutOfBoundsException from charAt. Null
        // input throws before the loop.
        List<LatLng> points = new ArrayList<>();
        int length = encoded.length();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < length) {
            int result = 0;
            int shift = 0;
            int chunk;
            do {
                // After subtracting 63, each character carries 5 value bits plus a continuation
                // flag (0x20). For example, 'A' (65) gives chunk 2 with no continuation, so the
                // value ends there.
                chunk = encoded.charAt(index++) - 63;
                result |= (chunk & 0x1f) << shift;
                shift += 5;
            } while (chunk >= 32);
            // The low bit is the sign: an even result r gives +r/2, and an odd one gives -(r+1)/2.
            // So chunk 2 gives +1 and '@' (chunk 1) gives -1. Each value is a delta from the
            // previous point, so the sums must run in order.
            lat += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

            result = 0;
            shift = 0;
            do {
                chunk = encoded.charAt(index++) - 63;
                result |= (chunk & 0x1f) << shift;
                shift += 5;
            } while (chunk >= 32);
            lng += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

            // Totals are integer units of 1e-5 degree. For example, "AA" decodes to the single
            // point (0.00001, 0.00001).
            points.add(new LatLng(lat / 100000.0, lng / 100000.0));
        }
        return points;
    }

    /**
     * Opens the delivery-details dialog at most once at a time. Each opening clears the item list
     * and the type id, so an earlier choice does not carry over.
     */
    private void showDeliveryDialog() {
        if (alertDialog != null && alertDialog.isShowing()) return;
        deliveryItems = new ArrayList<>();
        deliveryTypeId = "";

        alertDialog = new Dialog(activity);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dialog_delivery_details);

        closeDialogIcon = alertDialog.findViewById(R.id.ivCloseTripDialog);
        warningLayout = alertDialog.findViewById(R.id.llwarning);
        descriptionLayout = alertDialog.findViewById(R.id.tildesciption);
        warningText = alertDialog.findViewById(R.id.tvwarning);
        deliveryTypeList = alertDialog.findViewById(R.id.rcvDeliveryType);
        locationInput = alertDialog.findViewById(R.id.etlocation);
        nameInput = alertDialog.findViewById(R.id.etname);
        phoneInput = alertDialog.findViewById(R.id.etnumber);
        descriptionInput = alertDialog.findViewById(R.id.etdescription);
        sendButton = alertDialog.findViewById(R.id.btnsend);

        sendButton.setOnClickListener(this);
        closeDialogIcon.setOnClickListener(this);

        WindowManager.LayoutParams lp2 = alertDialog.getWindow().getAttributes();
        lp2.width = ViewGroup.LayoutParams.MATCH_PARENT;
        alertDialog.getWindow().setAttributes(lp2);
        // The transparent window background leaves only the layout's own drawing visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps do not dismiss the dialog.
        alertDialog.setCancelable(false);

        deliveryTypeAdapter = new VehicleTypeAdapter(activity, deliveryTypes);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(activity);
        layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        deliveryTypeList.setLayoutManager(layoutManager2);

        deliveryTypeList.addOnItemTouchListener(new RecyclerTouchListener(activity,
                deliveryTypeList,
                new ItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        int size = deliveryTypes.size();
                        // Single selection: every flag is cleared before the tapped one is set,
                        // and the adapter refresh below redraws all items.
                        for (int i = 0; i < size; i++) {
                            deliveryTypes.get(i).isSelected = false;
                        }
                        deliveryTypes.get(position).isSelected = true;

                        deliveryType = deliveryTypes.get(position).getType();
                        deliveryTypeId = deliveryTypes.get(position).getId();
                        deliveryTypeName = deliveryTypes.get(position).getName();

                        try {
                            // If getItems throws, the previous items are kept, because the list is
                            // cleared only after the array and its length are read.
                            JSONArray jsonArray = deliveryTypes.get(position).getItems();
                            int jsonLength = jsonArray.length();
                            deliveryItems.clear();
                            for (int i = 0; i < jsonLength; i++) {
                                deliveryItems.add(jsonArray.get(i));
                            }
                        } catch (JSONException e) {
                            Log.d("rcvDeliveryType1", e.getMessage());
                        }

                        deliveryTypeAdapter.notifyDataSetChanged();

                        // A description is asked only for delivery type 1
                        if (deliveryType == 1) {
                            descriptionLayout.setVisibility(View.VISIBLE);
                        } else {
                            descriptionLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }
        ));

        deliveryTypeList.setAdapter(deliveryTypeAdapter);

        // Showing a dialog on a finishing activity throws BadTokenException, so show is skipped
        // then.
        if (!activity.isFinishing()) {
            alertDialog.show();
        }
    }

    public static View actionView;
    public static View tripProgressView;
    public static View placesSheet;
    public static FrameLayout bottomFrame;
    private ConfirmDialog pendingPaymentDialog;
    private CardView fareCard;
    private GoalsDialog goalsDialog;
    private MyFontTextView goalsLabel;
    private ArrayList<GoalItem> goalItems;
    private LinearLayout bookingLayout;
    public LinearLayout distanceLayout;
    private String selectedTypeId;
    private String selectedTypeName;
    private NotificationDialog messageDialog;
    private Runnable refreshRunnable;
    private MyFontEdittextView promoInput;
    public double estimatedDistance;
    private MyFontButton requestButton;
    public double estimatedTime;
    private Runnable timeoutRunnable;
    private RecyclerView typesRecycler;
    private ImageView scheduleIcon;
    private double currentFare;
    private LinearLayout scheduleLayout;
    private LinearLayout paymentLayout;
    private Polyline driverRoute;
    private ImageView promoIcon;
    private VehicleTypeAdapter2 cityTypeAdapter;
    private Polyline routeShadow;
    private Polyline routeLine;
    private String[] cancelReasons;
    private MyFontTextView timeText;
    private RecyclerView placesRecycler;
    private MyFontTextView pickupText;
    private ImageView destinationIcon;
    private int selectedTypeIndex;
    private SuggestedPlacesAdapter placesAdapter;
    private CardView searchCard;
    private ArrayList<SuggestedPlace> suggestedPlaces;
    private ImageView pickupIcon;
    BottomSheetBehavior typesSheetBehavior;
    BottomSheetBehavior tripSheetBehavior;
    BottomSheetBehavior paymentSheetBehavior;
    BottomSheetBehavior placesSheetBehavior;
    private ImageView currentLocationButton;
    BottomSheetBehavior scheduleSheetBehavior;
    private ImageView closeButton;
    private LocationDialog locationDialog;
    private PolylineOptions routeOptions;
    private String paymentId;
    private String tripRequestId = "";
    private boolean isRequestSent = false;
    private boolean isTripStarted = false;
    private boolean isFareEstimated = false;
    private int mapPadding = 100;
    private String etaMinutes = "";
    private boolean isDestinationSelected = false;
    private boolean isPickupEditing = false;
    private boolean isRideLater = false;
    private boolean isSearchingPickup = false;
    private boolean isMapMoved = false;
    private Calendar scheduleTime = Calendar.getInstance();
    private int minFareDistance2 = 0;
    private boolean isFirstLocation = false;
    private String selectedVehicleId = "";
    private float brafoDistance = 0.0F;
    double tripDistanceKm = 0.0;

    private void updateCityInfo(String cityName, String countryName, String address, LatLng latLng, boolean reloadTypes) {
        // cityName must not be null. An empty name stores nothing on the trip and only logs.
        if (!cityName.isEmpty()) {
            if (reloadTypes) {
                activity.currentTrip.setCityName(cityName);
                activity.currentTrip.setCountryName(countryName);
                AppLogger.d("MapFragment", "countryName= " + countryName);
                AppLogger.d("MapFragment", "cityName= " + cityName);
                // Types are fetched again only when the city changes or none are loaded yet.
                // Moving within the same city keeps the current list.
                if (!TextUtils.equals(lastCityName, cityName) || cityTypes.size() <= 0) {
                    fetchCityTypes(countryName, cityName, latLng.latitude, latLng.longitude, address);
                    lastCityName = cityName;
                }
            }
        } else {
            AppLogger.d("MapFragment", "countryName= " + countryName);
            AppLogger.d("MapFragment", "cityName= " + cityName);
        }
    }

    private void onRouteOptionsReady(PolylineOptions options) {
        mapOptions = routeOverlayOptions = options;
        // Nothing is drawn without options or without a destination point.
        if (options != null && activity.currentTrip.getDestinationLatLng() != null) {
            // Route markers get the ETA flag only once updateEtaText has filled etaMinutes.
            if (!TextUtils.isEmpty(etaMinutes)) {
                drawRouteMarkers(Boolean.TRUE);
            } else {
                drawRouteMarkers(Boolean.FALSE);
            }
        }
    }

    private void showSuggestedPlaces() {
        try {
            // With no suggestions, nothing changes here and the recycler keeps its current state.
            if (suggestedPlaces.size() > 0) {
                ViewGroup.LayoutParams layoutParams = placesSheet.getLayoutParams();
                // The sheet height and the peek height both use the same max-height
                // dimension.
                layoutParams.height = (int) activity.getResources().getDimension(R.dimen.bottomsheet_maxheight);
                placesSheet.setLayoutParams(layoutParams);
                placesSheetBehavior.setPeekHeight((int) activity.getResources().getDimension(R.dimen.bottomsheet_maxheight));
                placesAdapter = new SuggestedPlacesAdapter(activity, suggestedPlaces) {
                    @Override
                    public void onPlaceSelected(int position) {
                        MapFragment.this.activity.suggestionsView.setVisibility(View.GONE);
                        SuggestedPlace place = MapFragment.this.suggestedPlaces.get(position);
                        MapFragment.this.activity.currentTrip.setDestinationAddress(place.getName().trim());
                        MapFragment.this.activity.currentTrip.setDestinationTitle(place.getName());
                        // Latitude and longitude come as strings and are parsed here. This
                        // callback runs later, outside the surrounding try.
                        MapFragment.this.activity.currentTrip.setDestinationLatLng(new LatLng(
                                Double.parseDouble(place.getLatitude()),
                                Double.parseDouble(place.getLongitude())));
                        // Choosing a suggestion always ends pickup editing and marks the
                        // destination as chosen before moving on.
                        MapFragment.this.isPickupEditing = false;
                        MapFragment.this.isDestinationSelected = true;
                        MapFragment.this.isSearchingPickup = false;
                        MapFragment.this.goWithDestination();
                    }
                };
                placesRecycler.setVisibility(View.VISIBLE);
                placesRecycler.setAdapter(placesAdapter);
            }
        } catch (Exception e) {
            // ignored
        }
    }

    private void updatePickupMarker() {
        Marker marker = pickupMarker;
        // Without a pickup marker, the location layer is turned on instead of moving a marker.
        if (marker != null) {
            marker.setPosition(activity.currentTrip.getPickupLatLng());
        } else {
            setMyLocationEnabled(true);
        }
    }

    private void updateBookingLayoutPadding() {
        // With one or two types, the bottom padding is reduced by a dimension divided by the
        // screen density. Three or more types use the full peek height.
        if (cityTypes.size() == 2) {
            bookingLayout.setPadding(0, 0, 0,
                    typesSheetBehavior.getPeekHeight() - (int) (activity.getResources().getDimension(R.dimen.peek_margin_bottom)
                    / getResources().getDisplayMetrics().density));
        } else if (cityTypes.size() == 1) {
            bookingLayout.setPadding(0, 0, 0,
                    typesSheetBehavior.getPeekHeight() - (int) (activity.getResources().getDimension(R.dimen.peek_margin_bottom1)
                    / getResources().getDisplayMetrics().density));
        } else {
            bookingLayout.setPadding(0, 0, 0, typesSheetBehavior.getPeekHeight());
        }
        if (!isTripStarted) {
            bookingLayout.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
        } else {
            // Once a trip has started, the padding is zero and the layout and close button are
            // still shown.
            bookingLayout.setPadding(0, 0, 0, 0);
            closeButton.setVisibility(View.VISIBLE);
            bookingLayout.setVisibility(View.VISIBLE);
        }
    }

    // Bearing in degrees from one point to the other, worked out per quadrant; -1 if none matches.
    public static float getBearing(LatLng from, LatLng to) {
        // The four tests cover every ordering of the two points, so -1 comes back only when a
        // coordinate is NaN. Identical points give 0/0 here, which makes the result NaN rather
        // than -1.
        double latDiff = Math.abs(from.latitude - to.latitude);
        double lngDiff = Math.abs(from.longitude - to.longitude);
        double fromLat = from.latitude;
        double toLat = to.latitude;
        if (fromLat < toLat && from.longitude < to.longitude) {
            // Both coordinates increase, so this is 0 to 90 degrees. For example, (0,0) to (1,1)
            // gives atan(1) = 45. Equal longitudes give 0.
            return (float) Math.toDegrees(Math.atan(lngDiff / latDiff));
        }
        if (fromLat >= toLat && from.longitude < to.longitude) {
            // Southward and eastward: 180 minus the angle. For example, (1,0) to (0,1) gives 90 -
            // 45 + 90 = 135. Equal latitudes make lngDiff/0 infinite, atan gives 90, and the
            // result is 90.
            return (float) (90.0 - Math.toDegrees(Math.atan(lngDiff / latDiff)) + 90.0);
        }
        if (fromLat >= toLat && from.longitude >= to.longitude) {
            return (float) (Math.toDegrees(Math.atan(lngDiff / latDiff)) + 180.0);
        }
        if (fromLat < toLat && from.longitude >= to.longitude) {
            return (float) (90.0 - Math.toDegrees(Math.atan(lngDiff / latDiff)) + 270.0);
        }
        return -1.0F;
    }

    private void handleEstimationResponse(String responseText) {
        try {
            JSONObject response = new JSONObject(responseText);
            if (response.getBoolean("success")) {
                if (activity.preferenceHelper.isShowGoals() && goalItems.size() > 0) {
                    goalsLabel.setVisibility(View.VISIBLE);
                } else {
                    goalsLabel.setVisibility(View.GONE);
                }
                if (response.has("minimum_trip_distance_allowed")) {
                    // This value is kept only when the key is present. Otherwise the previous
                    // minimum, or 0, stays in force for isWithinMinDistance.
                    minFareDistance2 = response.getInt("minimum_trip_distance_allowed");
                }
                typesSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                mapView.setPadding(0, 0, 0, typesSheetBehavior.getPeekHeight() / 2);
                this.isFareEstimated = true;
                JSONObject estimation = response.getJSONObject("estimation_result");
                estimatedTime = estimation.getDouble("est_time");
                estimatedDistance = estimation.getDouble("est_km");
                if (estimation.has("index")) {
                    activity.preferenceHelper.setEstimationIndex(estimation.getInt("index"));
                }
                estimatedDistance = estimation.getDouble("est_km");
                // The old map drawing and route are cleared before the new estimated path is
                // built, so routes do not pile up across estimates.
                mapController.clear();
                if (routeLine != null) {
                    routeLine.remove();
                }
                if (routeShadow != null) {
                    routeShadow.remove();
                }
                if (routePoints != null) {
                    routePoints.clear();
                }
                estimatedPath = new ArrayList<>();
                JSONArray path = estimation.getJSONArray("estimated_path");
                for (int i = 0; i < path.length(); i++) {
                    // Each path entry is a [latitude, longitude] pair, in that order.
                    JSONArray point = path.getJSONArray(i);
                    LatLng latLng = new LatLng(point.getDouble(0), point.getDouble(1));
                    estimatedPath.add(latLng);
                }
                routeOptions = new PolylineOptions().color(activity.getResources().getColor(R.color.color_app_green))
                        .width(8.0F).zIndex(5.0F).jointType(JointType.ROUND).geodesic(true);
                routeOptions.addAll(estimatedPath);
                onRouteOptionsReady(routeOptions);
                JSONArray prices = response.getJSONArray("prices");
                // The list is rebuilt from the prices array. A key missing from a price entry
                // leaves that field at the CityType default.
                cityTypes.clear();
                for (int i = 0; i < prices.length(); i++) {
                    JSONObject price = prices.getJSONObject(i);
                    CityType cityType = new CityType();
                    if (price.has("_id")) {
                        cityType.setId(price.getString("_id"));
                    }
                    if (price.has("typename")) {
                        cityType.setTypeName(price.getString("typename"));
                    }
                    if (price.has("type_image_url")) {
                        cityType.setTypeImageUrl("https://uploads.example/ride/" + price.getString("type_image_url"));
                    }
                    if (price.has("map_pin_image_url")) {
                        cityType.setMapPinImageUrl("https://uploads.example/ride/" + price.getString("map_pin_image_url"));
                    }
                    if (price.has("base_price")) {
                        cityType.setBasePrice(price.getDouble("base_price"));
                    }
                    if (price.has("price_per_unit_distance")) {
                        cityType.setPricePerUnitDistance(price.getDouble("price_per_unit_distance"));
                    }
                    if (price.has("price_for_total_time")) {
                        cityType.setPriceForTotalTime(price.getDouble("price_for_total_time"));
                    }
                    if (price.has("price_for_waiting_time")) {
                        cityType.setPriceForWaitingTime(price.getDouble("price_for_waiting_time"));
                    }
                    if (price.has("min_fare")) {
                        cityType.setMinFare(price.getDouble("min_fare"));
                    }
                    if (price.has("max_space")) {
                        cityType.setMaxSpace(price.getInt("max_space"));
                    }
                    if (price.has("total")) {
                        cityType.setTotal(price.getDouble("total"));
                    }
                    if (price.has("old_fare")) {
                        cityType.setOldFare(price.getDouble("old_fare"));
                    }
                    if (price.has("city_currency")) {
                        cityType.setCurrency(price.getString("city_currency"));
                    }
                    if (price.has("price_for_waiting_time")) {
                        cityType.setPriceForWaitingTime(price.getDouble("price_for_waiting_time"));
                    }
                    if (price.has("tax_fee")) {
                        cityType.setTaxFee(price.getDouble("tax_fee"));
                    }
                    if (price.has("unit")) {
                        cityType.setUnit(price.getInt("unit"));
                    }
                    cityTypes.add(cityType);
                }
                setLoading(false);
                // The first type is selected and shown, so the prices array needs at least one
                // entry. An empty array throws IndexOutOfBoundsException, which neither catch
                // below handles.
                cityTypes.get(0).selected = true;
                cityTypeAdapter.notifyDataSetChanged();
                showVehicle(0);
            } else {
                String errorCode = response.getString("error_code");
                setLoading(false);
                // With types already listed, error 904 opens the cancel dialog instead of a toast.
                // With no types, the trip views are hidden.
                if (cityTypes.size() > 0) {
                    if (errorCode.equals("904")) {
                        showCancelRideDialog();
                    }
                } else {
                    setTripViewsVisible(false);
                }
                AppUtils.removeProgressDialog();
                if (cityTypes.size() > 0) {
                    // Totals and old fares are zeroed, so prices from an earlier estimate do not
                    // stay on screen after a failed one.
                    for (int i = 0; i < cityTypes.size(); i++) {
                        cityTypes.get(i).setTotal(0.0);
                        cityTypes.get(i).setOldFare(0.0);
                    }
                    cityTypes.get(0).selected = true;
                    cityTypeAdapter.notifyDataSetChanged();
                }
                if (!errorCode.equals("904")) {
                    AppUtils.showErrorToast(errorCode, activity);
                }
            }
        } catch (JSONException e) {
            AppLogger.handleException("MapFragment", e);
        } catch (NullPointerException e) {
            AppLogger.d("CALCULATE_TRIP_FARES_EXCPTION", e.getMessage());
        }
        TextUtils.isEmpty(responseText);
    }

    private void showPendingPaymentDialog() {
        // This returns early while the dialog is already showing, so repeated failures do not
        // stack copies.
        if (pendingPaymentDialog != null && pendingPaymentDialog.isShowing()) {
            return;
        }
        pendingPaymentDialog = new ConfirmDialog(activity,
                activity.getResources().getString(R.string.text_payment_pending_title),
                activity.getResources().getString(R.string.text_cancellation_charge_pending),
                activity.getResources().getString(R.string.text_try_again),
                activity.getResources().getString(R.string.text_edit_update_card), false) {
            @Override
            public void onNoClicked() {
                // The negative button opens payment settings, and the positive button retries the
                // pending payment.
                MapFragment.this.openPayment();
            }

            @Override
            public void onYesClicked() {
                MapFragment.this.payPendingPayment();
            }
        };
        pendingPaymentDialog.setCancelable(true);
        pendingPaymentDialog.show();
    }

    private void handleCancelResponse(String responseText) {
        try {
            // These are reset before parsing, so even a failed or unparseable cancel response
            // clears them.
            tripRequestId = "";
            isDestinationSelected = false;
            JSONObject response = new JSONObject(responseText);
            if (response.getBoolean("success")) {
                // On success, the trip id in preferences and the trip itself are cleared before
                // the first view is restored. setRideState, goWithFirstView and resetState then
                // run in that order.
                mapController.clear();
                cancelTripButton.setVisibility(View.GONE);
                tripProgressView.setVisibility(View.GONE);
                activity.preferenceHelper.setCurrentTripId(null);
                activity.clearTrip();
                activity.hideLoading();
                AppUtils.removeProgressDialog();
                AppUtils.showMessageToast(response.getString("message"), activity);
                fareCard.setVisibility(View.GONE);
                currentLocationButton.setVisibility(View.VISIBLE);
                activity.preferenceHelper.setLastScreen("FMAP");
                setRideState(false);
                goWithFirstView();
                resetState();
            } else {
                AppUtils.removeProgressDialog();
                activity.hideLoading();
                AppUtils.showErrorToast(response.getString("error_code"), activity);
            }
        } catch (JSONException e) {
            AppLogger.handleException("MapFragment", e);
        }
    }

    private void handleDeliveryTypeResponse(String responseText) {
        try {
            JSONObject response = new JSONObject(responseText);
            AppUtils.removeProgressDialog();
            if (response.getBoolean("success")) {
                dismissAlertDialog();
                // The first argument is true when a destination is chosen.
                sendCreateTripRequest(!TextUtils.isEmpty(activity.localCache.getDestinationAddress()), false,
                        response.getString("_id"), response.getString("delivery_type_id"));
            } else {
                AppUtils.showErrorToast(response.getString("error_code"), activity);
                // On failure the request flag is cleared so another request can be sent.
                bookingInProgress = false;
            }
        } catch (JSONException e) {
            AppLogger.handleException("MapFragment", e);
        }
    }

    private void handleBookingResponse(String responseText) {
        if (activity.parseContent.isSuccess(responseText)) {
            activity.startTripStatusSchedule();
            mapView.setPadding(0, 0, 0, 0);
            bookingLayout.setPadding(0, 0, 0, 0);
            closeButton.setVisibility(View.VISIBLE);
            bookingLayout.setVisibility(View.VISIBLE);
            isTripStarted = true;
            mapController.clear();
            activity.preferenceHelper.setRequestId("");
            placesSheet.setVisibility(View.GONE);
            bottomFrame.setVisibility(View.GONE);
            setBottomSheetExpanded(true);
            scheduleIcon.setVisibility(View.GONE);
            scheduleLayout.setVisibility(View.GONE);
            paymentLayout.setVisibility(View.GONE);
            fareCard.setVisibility(View.GONE);
            currentLocationButton.setVisibility(View.GONE);
            moreStoresLayout.setVisibility(View.GONE);
            bookingLayout.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            searchCard.setVisibility(View.GONE);
            actionView.setVisibility(View.GONE);
            cancelTripButton.setVisibility(View.VISIBLE);
            tripProgressView.setVisibility(View.VISIBLE);
            // The trip socket is joined only when the trip has a non-empty id.
            if (activity.currentTrip.getTripId() != null && !activity.currentTrip.getTripId().isEmpty()) {
                activity.listenTrip(activity.currentTrip.getTripId());
            }
            activity.preferenceHelper.markTripStarted();
            activity.appToolbar.setVisibility(View.GONE);
            activity.menuImage.setVisibility(View.GONE);
            activity.headerView.setVisibility(View.GONE);
        } else {
            // The stored request id is cleared on every failure, before the error is handled.
            activity.preferenceHelper.setRequestId("");
            try {
                JSONObject response = new JSONObject(responseText);
                String errorCode = response.getString("error_code");
                if (errorCode.equals("464")) {
                    // Error 464 keeps the trip id that payPendingPayment later sends. The dialog
                    // offers to retry the payment or edit the card.
                    pendingTripId = response.getString("trip_id");
                    showPendingPaymentDialog();
                } else if (errorCode.equals("899")) {
                    activity.onSessionExpired();
                } else if (errorCode.equals("889")) {
                    AppUtils.showErrorCodeDialog(errorCode, activity);
                } else {
                    AppUtils.showErrorToast(errorCode, activity);
                }
            } catch (JSONException e) {
                AppLogger.handleException("MapFragment", e);
            }
            // The trip dialog is dismissed on every failure path, including a response that cannot
            // be parsed.
            dismissTripDialog();
        }
    }

    private void showMessageDialog(String message) {
        // While the dialog is showing, only its text is replaced and no second dialog is created.
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.setMessage(message);
        } else {
            messageDialog = new NotificationDialog(activity, message,
                    activity.getResources().getString(R.string.done_text)) {
                @Override
                public void onCloseClicked() {
                    dismiss();
                }
            };
            messageDialog.show();
        }
    }

    // Haversine distance, turned into whole minutes at about 7 m/s.
    private void updateEtaText(float fromLat, float fromLng, float toLat, float toLng, boolean unused) {
        double dLat = Math.toRadians(toLat - fromLat);
        double dLng = Math.toRadians(toLng - fromLng);
        double halfLat = dLat / 2.0;
        double sinLat = Math.sin(halfLat) * Math.sin(halfLat);
        double cosProduct = Math.cos(Math.toRadians(fromLat)) * Math.cos(Math.toRadians(toLat));
        double halfLng = dLng / 2.0;
        double a = sinLat + cosProduct * Math.sin(halfLng) * Math.sin(halfLng);
        // The haversine metres divided by 7 give seconds. For example, 4200 m gives 600 s, which
        // is 10 minutes.
        double seconds = (float) (Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a)) * 2.0 * 6.371E06) / 7;
        moreStoresLayout.setVisibility(View.GONE);
        moreStoresLayout.setPadding(0, 0, 0,
                (int) (getResources().getDimension(R.dimen.map_view_padding_bottom)
                / getResources().getDisplayMetrics().density));
        double minutes = seconds / 60.0;
        if (minutes > 0.0) {
            StringBuilder builder = new StringBuilder();
            // The "##" pattern rounds to a whole number and keeps every integer digit. For
            // example, 1.5 minutes gives "2" and 125.3 gives "125". Under half a minute it gives
            // "0", and the check below turns that into "1".
            builder.append(new DecimalFormat("##").format(minutes));
            // A result of 0 or 1 is stored as "1", so etaMinutes is never "0" or empty after this
            // method runs.
            if (Integer.parseInt(builder.toString()) > 1) {
                etaMinutes = builder.toString();
            } else {
                etaMinutes = "1";
            }
        } else {
            etaMinutes = "1";
        }
        cityTypeAdapter.notifyDataSetChanged();
    }

    // Haversine distance in km; the time is worked out at 25 km/h.
    private void updateTripEstimate(double fromLat, double fromLng, double toLat, double toLng) {
        double dLat = Math.toRadians(toLat - fromLat);
        double dLng = Math.toRadians(toLng - fromLng);
        double halfLat = dLat / 2.0;
        double sinLat = Math.sin(halfLat) * Math.sin(halfLat);
        double cosProduct = Math.cos(Math.toRadians(fromLat)) * Math.cos(Math.toRadians(toLat));
        double halfLng = dLng / 2.0;
        double a = sinLat + cosProduct * Math.sin(halfLng) * Math.sin(halfLng);
        // The distance is in kilometres, and the float cast drops precision before the division.
        // For example, an arc of 2500 m gives 2.5.
        double distanceKm = (float) (Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a)) * 2.0 * 6.371E06) / 1000.0F;
        tripDistanceKm = Double.parseDouble(AppUtils.formatDouble(distanceKm));
        // The value passed is the travel time in minutes at 25 km/h, not a distance. For example,
        // 5 km gives 5 / 25 * 60 = 12.
        setTravelMinutes(distanceKm / 25.0 * 60.0);
        // Exactly 1 km or less is shown in metres. For example, 0.8 km shows as 800 "m", 1.0 shows
        // as 1000 "m", and 1.2 shows as 1.2 "km".
        if (distanceKm > 1.0) {
            setDistanceLabel(distanceKm, "km");
        } else {
            setDistanceLabel(distanceKm * 1000.0, "m");
        }
    }

    private void payPendingPayment() {
        dismissLoadingDialog2();
        JSONObject request = new JSONObject();
        try {
            request.accumulate("user_id", activity.preferenceHelper.getUserId());
            request.accumulate("token", activity.preferenceHelper.getSessionToken());
            // pendingTripId is set only by a 464 booking error. Before that it is the empty
            // string.
            request.accumulate("trip_id", pendingTripId);
            AppUtils.showProgressDialog(activity, "Tring again", false, null);
            // 55 is the request code given to ApiRequest2, with this fragment as the callback.
            new ApiRequest2(activity, "https://api.example/pay_pending_payment", request, 55, this, "POST");
        } catch (Exception e) {
            AppLogger.handleException("MapFragment", e);
        }
    }

    private boolean isWithinMinDistance(float oldLat, float oldLng, float newLat, float newLng) {
        double dLat = Math.toRadians(newLat - oldLat);
        double dLng = Math.toRadians(newLng - oldLng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(Math.toRadians(oldLat)) * Math.cos(Math.toRadians(newLat)) *
                        Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // The distance here is in metres, and minFareDistance2 is compared against it directly as
        // metres.
        float distance = (float) (Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 2 * 6371000);
        double minDistance = minFareDistance2;

        // This returns true when the points are at least the minimum apart. While minFareDistance2
        // is still 0, before any estimation has set it, every pair of points passes.
        if (distance >= minDistance) {
            return true;
        } else {
            return false;
        }
    }

    private void handlePendingPaymentResponse(String responseText) {
        try {
            if (new JSONObject(responseText).getBoolean("success")) {
                AppUtils.removeProgressDialog();
                AppUtils.showSuccessToast(activity.getResources().getString(R.string.text_success_paid_pending_payment), activity);
            } else {
                // On failure the dialog is offered again. The guard in showPendingPaymentDialog
                // keeps it to a single copy.
                showPendingPaymentDialog();
                AppUtils.removeProgressDialog();
            }
        } catch (JSONException e) {
            AppLogger.handleException("MapFragment", e);
        }
    }

    private void computeDistancesToBrafoLocations() {
        // Every location is measured from the current pickup point.
        for (BrafoLocation location : activity.localStore.getLocations()) {
            try {
                double dLat = Math.toRadians(activity.currentTrip.getPickupLatLng().latitude - location.getLat());
                double dLng = Math.toRadians(activity.currentTrip.getPickupLatLng().longitude - location.getLng());
                double halfLat = dLat / 2.0;
                double sinLat = Math.sin(halfLat) * Math.sin(halfLat);
                double cosProduct = Math.cos(Math.toRadians(location.getLat()))
                        * Math.cos(Math.toRadians(activity.currentTrip.getPickupLatLng().latitude));
                double halfLng = dLng / 2.0;
                double a = sinLat + cosProduct * Math.sin(halfLng) * Math.sin(halfLng);
                // The distance from the pickup to this location in km. For example, 5 km gives 5 /
                // 25 = 0.2 h, which is 12 minutes.
                brafoDistance = (float) (Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a)) * 2.0 * 6.371E06) / 1000.0F;
                distance = brafoDistance;
                double hours = brafoDistance / 25;
                distanceList = new ArrayList<>();
                Distances distances = new Distances();
                // The duration field holds kilometres labelled "km", and the value field holds
                // minutes labelled "min". addDistance receives the minutes first.
                distances.setDurationText("km");
                distances.setDuration(brafoDistance);
                double minutes = hours * 60.0;
                distances.setValue(minutes);
                distances.setText("min");
                addDistance(minutes, brafoDistance, distances);
            } catch (Exception e) {
                // Failures are caught per location, such as a missing pickup point, so one bad
                // entry does not stop the rest of the loop.
                AppLogger.d("catch", "" + e.getMessage());
            }
        }
    }

    /**
     * This is static, so every instance shares it. It holds the picker most recently built by
     * showSchedulePicker.
     */
    public static DateTimePicker.ActiveTracker activeTracker;
    private LatLng selectedLocation;
    public MyFontTextView tvScheduleTime;
    public LinearLayout llScheduleTrip;
    private LinearLayout llAds;
    private AutoScrollViewPager adsViewPager;
    private ConfirmDialog promptDialog;
    private Marker estimateMarker;
    public LinearLayout llBookingPanel;
    Double distanceValue;
    String distanceUnit;
    private String destinationAddress;
    private MyFontTextView tvPaymentMode;
    private String originAddress;
    private MyFontEdittextView etPromoCode;
    private ArrayList<Store> storeList;
    public double estimatedDuration;
    private String scheduleDateText;
    private double currentLatitude;
    private ArrayList<Marker> pickupMarkers;
    private double currentLongitude;
    private ArrayList<LatLng> driverRoutePoints;
    private double estimatedFare;
    private ArrayList<LatLng> tripRoutePoints;
    private Polyline driverRouteAnimatedLine;
    private Polyline driverRouteLine;
    private ImageView ivPromo;
    private PolylineOptions driverRouteOptions;
    private VehicleTypeAdapter2 vehicleTypeAdapter;
    private PolylineOptions driverRouteAnimatedOptions;
    private MyFontTextView tvAdsTitle;
    private Polyline tripRouteAnimatedLine;
    private MyFontTextView tvStoresTitle;
    private Polyline tripRouteLine;
    private MyFontTextView tvPickupAddress;
    ArrayList<Marker> driverMarkers;
    private RecyclerView rvStores;
    private ImageView ivCart;
    private FrameLayout flMapContainer;
    private ArrayList<Marker> stopMarkers;
    private MyFontTextView tvCartCount;
    private long scheduleTimeMillis;
    private ImageView ivCurrentLocation;
    private ImageView ivBack;
    private ImageView ivSchedule;
    private List<LatLng> tripRoutePath;
    private ImageView ivClose;
    private PolylineOptions tripRouteOptions;
    private String stateName;
    private WaitingDialog waitingDialog;
    /**
     * This stays empty until a schedule request fails with error code 464.
     */
    private String pendingTripId = "";
    private boolean isDriverRouteShown = false;
    private boolean isTripRouteShown = false;
    private Dialog tripDialog = null;
    private boolean isScheduleMode = false;
    private boolean isFareEstimateShown = false;
    private boolean isPickerShowing = false;
    private Calendar defaultPickerCalendar = Calendar.getInstance();
    private Calendar minPickerCalendar = Calendar.getInstance();
    private Calendar maxPickerCalendar = Calendar.getInstance();
    private Calendar selectedCalendar = Calendar.getInstance();
    private boolean isStoreListShown = false;
    private boolean isCartVisible = false;

    /**
     * This reads routes[0] of a response with legs and overview_polyline, sums the legs into the
     * estimates, then draws pickup, decoded points and one end point.
     */
    private void drawGoogleTripRoute(String response) {
        JSONObject route;
        try {
            // The flag is set and the map cleared before parsing. A response that fails to parse
            // leaves an empty map with the flag still true.
            this.isTripRouteShown = true;
            mapController.clear();
            Polyline tripRouteLine = this.tripRouteLine;
            if (tripRouteLine != null) {
                tripRouteLine.remove();
            }
            Polyline tripRouteAnimatedLine = this.tripRouteAnimatedLine;
            if (tripRouteAnimatedLine != null) {
                tripRouteAnimatedLine.remove();
            }
            ArrayList<LatLng> tripRoutePoints = this.tripRoutePoints;
            if (tripRoutePoints != null) {
                tripRoutePoints.clear();
            }
            // A JSON error returns without logging, and other runtime errors are logged first.
            // Either way nothing is drawn.
            route = new JSONObject(response).getJSONArray("routes").getJSONObject(0);
        } catch (JSONException e) {
            return;
        } catch (RuntimeException e) {
            AppLogger.logException(className, e);
            return;
        }
        try {
            JSONArray legs = route.getJSONArray("legs");
            LatLng firstStop = activity.tripLocations.getStopOneLatLng();
            // One leg per stop that is set, plus the leg to the destination
            if (firstStop != null && activity.tripLocations.getStopTwoLatLng() != null) {
                // Three legs are summed when both stops are set. Leg durations of 300, 420 and 600
                // give an estimatedDuration of 1320, in the response's own units.
                estimatedDuration = legs.getJSONObject(0).getJSONObject("duration").getDouble("value")
                        + legs.getJSONObject(1).getJSONObject("duration").getDouble("value")
                        + legs.getJSONObject(2).getJSONObject("duration").getDouble("value");
                estimatedDistance = legs.getJSONObject(0).getJSONObject("distance").getDouble("value")
                        + legs.getJSONObject(1).getJSONObject("distance").getDouble("value")
                        + legs.getJSONObject(2).getJSONObject("distance").getDouble("value");
            } else if (activity.tripLocations.getStopOneLatLng() != null && activity.tripLocations.getStopTwoLatLng() == null) {
                // Exactly one stop is set here, so two legs are summed. The next branch covers the
                // other stop the same way.
                estimatedDuration = legs.getJSONObject(0).getJSONObject("duration").getDouble("value")
                        + legs.getJSONObject(1).getJSONObject("duration").getDouble("value");
                estimatedDistance = legs.getJSONObject(0).getJSONObject("distance").getDouble("value")
                        + legs.getJSONObject(1).getJSONObject("distance").getDouble("value");
            } else if (activity.tripLocations.getStopOneLatLng() == null && activity.tripLocations.getStopTwoLatLng() != null) {
                estimatedDuration = legs.getJSONObject(0).getJSONObject("duration").getDouble("value")
                        + legs.getJSONObject(1).getJSONObject("duration").getDouble("value");
                estimatedDistance = legs.getJSONObject(0).getJSONObject("distance").getDouble("value")
                        + legs.getJSONObject(1).getJSONObject("distance").getDouble("value");
            } else {
                // With no stops, a single leg carries the whole estimate.
                estimatedDuration = legs.getJSONObject(0).getJSONObject("duration").getDouble("value");
                estimatedDistance = legs.getJSONObject(0).getJSONObject("distance").getDouble("value");
            }
            AppLogger.logDebug("fareEstDistance", estimatedDuration + "--" + estimatedDistance);
            // The adapter is refreshed only after both estimates are updated.
            vehicleTypeAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            // A JSON error in the legs stops the method here, so no route is drawn for it.
            return;
        } catch (RuntimeException e) {
            // The route is still drawn when the legs cannot be read
        }
        try {
            // The line starts at the stored pickup, followed by every decoded overview point.
            String points = route.getJSONObject("overview_polyline").getString("points");
            (tripRoutePath = new ArrayList<>()).add(new LatLng(activity.tripLocations.getPickupLatLng().latitude,
                    activity.tripLocations.getPickupLatLng().longitude));
            tripRoutePath.addAll(decodePolyline(points));
            // The path ends at the first set point among stop one, stop two and the destination,
            // checked in that order.
            if (activity.tripLocations.getStopOneLatLng() != null) {
                tripRoutePath.add(new LatLng(activity.tripLocations.getStopOneLatLng().latitude,
                        activity.tripLocations.getStopOneLatLng().longitude));
            } else if (activity.tripLocations.getStopTwoLatLng() != null) {
                tripRoutePath.add(new LatLng(activity.tripLocations.getStopTwoLatLng().latitude,
                        activity.tripLocations.getStopTwoLatLng().longitude));
            } else {
                tripRoutePath.add(new LatLng(activity.tripLocations.getDestinationLatLng().latitude,
                        activity.tripLocations.getDestinationLatLng().longitude));
            }
            (tripRouteOptions = new PolylineOptions().color(activity.getResources().getColor(R.color.color_app_green))
                    .width(7.0F).zIndex(5.0F).jointType(JointType.ROUND).geodesic(true)).addAll(tripRoutePath);
            // Both trip route builders end here with the same options: green, width 7, z-index 5,
            // geodesic.
            onRouteOptionsReady(tripRouteOptions);
        } catch (JSONException e) {
        } catch (RuntimeException e) {
            AppLogger.logException(className, e);
        }
    }

    private void parseDistanceMatrixResponse(String response) {
        HashMap<String, String> map = activity.parseContent.parseDistanceMatrix(response);
        if (map != null) {
            String distance = map.get("distance");
            String duration = map.get("duration");
            // A missing duration or distance makes Double.valueOf throw, and this method does not
            // catch it.
            Double minutes = Double.valueOf(duration) / 60.0;
            Double meters = Double.valueOf(distance);
            destinationAddress = map.get("destination_addresses");
            originAddress = map.get("origin_addresses");
            new DecimalFormat("##").format(minutes);
            estimatedDistance = meters;
            // estimatedDuration keeps the raw value, not the minutes computed above. For example,
            // "1260" gives 21.0 minutes here but 1260 is stored.
            estimatedDuration = Double.valueOf(duration);
            vehicleTypeAdapter.notifyDataSetChanged();
        }
    }

    private void fetchAds() {
        // The request asks for visible ads of type 3 with ads_for 1. A failed put is only printed,
        // and the request is still sent.
        JSONObject object = new JSONObject();
        try {
            object.put("is_ads_visible", true);
            object.put("ads_type", 3);
            object.put("ads_for", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RetrofitClient.getClient().create(ApiInterface.class).getEads(RetrofitClient.toRequestBody(object))
                .enqueue(new retrofit2.Callback<EAdsResponse>() {
            @Override
            public void onFailure(Call<EAdsResponse> call, Throwable t) {
                // On failure the ads section only logs and keeps whatever visibility it had.
                AppLogger.logError("HOME_FRAGMENT", t);
            }

            @Override
            public void onResponse(Call<EAdsResponse> call, Response<EAdsResponse> response) {
                if (MapFragment.this.responseParser.isSuccessful(response)) {
                    AppUtils.dismissProgressDialog();
                    MapFragment.this.advertises = new ArrayList<>();
                    MapFragment.this.advertises.clear();
                    MapFragment.this.advertises = response.body().getImages();
                    // The ads section is shown only when at least one image came back.
                    if (MapFragment.this.advertises.size() > 0) {
                        MapFragment.this.llAds.setVisibility(View.VISIBLE);
                        MapFragment.this.adsViewPager.setVisibility(View.VISIBLE);
                        AdPagerAdapter adapter = new AdPagerAdapter(MapFragment.this.activity, MapFragment.this.advertises);
                        MapFragment.this.adsViewPager.setAdapter(adapter);
                        MapFragment.this.adsViewPager.startAutoScroll();
                    } else {
                        MapFragment.this.llAds.setVisibility(View.GONE);
                    }
                } else {
                    MapFragment.this.llAds.setVisibility(View.GONE);
                    AppUtils.dismissProgressDialog();
                }
            }
        });
    }

    private void resetFareEstimate() {
        try {
            // Any exception ends the remaining steps silently. A failure partway leaves
            // isFareEstimateShown and the activity's estimate mode as they were.
            mapController.setPadding(0, 0, 0, 0);
            estimateMarker = null;
            titleText.setText(activity.getResources().getString(R.string.text_est_fare));
            toggleBookingUi(false);
            isFareEstimateShown = false;
            activity.setEstimateMode(false);
        } catch (Exception e) {}
    }

    private void parseScheduleTripResponse(String response) {
        // An empty or null response is ignored, and the progress dialog is left as it is.
        if (TextUtils.isEmpty(response)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(response);
            if (object.getBoolean("success")) {
                AppUtils.dismissProgressDialog();
                // The stored schedule trip id is cleared on both success and failure.
                activity.appPreferences.setScheduleTripId("");
                updateScheduleView(false);
                object.getString("message");
                showScheduleSuccessDialog(activity.getResources().getString(R.string.tex_schudude_success_1) + " " + scheduleDateText + " "
                        + activity.getResources().getString(R.string.tex_schudude_success_2));
            } else {
                AppUtils.dismissProgressDialog();
                activity.appPreferences.setScheduleTripId("");
                // Code "464" is the only error read for a trip_id here. The id is kept in
                // pendingTripId before the pending-trip dialog opens.
                if (object.getString("error_code").equals("464")) {
                    pendingTripId = object.getString("trip_id");
                    showPendingPaymentDialog();
                } else {
                    AppUtils.showErrorCode(object.getString("error_code"), activity);
                }
            }
        } catch (JSONException e) {
            AppLogger.logException("MapFragment", e);
        }
    }

    /**
     * This draws the driver's approach from the position stored in user preferences, through
     * routes[0].geometry, to the pickup. A green line is animated over a base line.
     */
    private void drawDriverRoute(String response) {
        clearMapRoutes();
        this.isTripRouteShown = false;
        isDriverRouteShown = true;
        driverMarkers.clear();
        try {
            Polyline driverRouteAnimatedLine = this.driverRouteAnimatedLine;
            if (driverRouteAnimatedLine != null) {
                driverRouteAnimatedLine.remove();
            }
            Polyline driverRouteLine = this.driverRouteLine;
            if (driverRouteLine != null) {
                driverRouteLine.remove();
            }
            // The base line and driverRoutePoints receive the same points in the same order. The
            // line feeds the animation frames and the list drives the camera fit.
            driverRouteOptions = new PolylineOptions().color(Color.TRANSPARENT).width(7.0F).jointType(JointType.ROUND);
            ArrayList<LatLng> driverRoutePoints = this.driverRoutePoints;
            if (driverRoutePoints != null) {
                driverRoutePoints.clear();
            }
            this.driverRoutePoints.add(new LatLng(Double.parseDouble(activity.userPreferences.getLatitude()),
                    Double.parseDouble(activity.userPreferences.getLongitude())));
            driverRouteOptions.add(new LatLng(Double.parseDouble(activity.userPreferences.getLatitude()),
                    Double.parseDouble(activity.userPreferences.getLongitude())));
            JSONObject route = new JSONObject(response).getJSONArray("routes").getJSONObject(0);
            driverRouteOptions.addAll(decodePolyline(route.getString("geometry")));
            this.driverRoutePoints.addAll(decodePolyline(route.getString("geometry")));
            driverRouteOptions.add(new LatLng(activity.tripLocations.getPickupLatLng().latitude,
                    activity.tripLocations.getPickupLatLng().longitude));
            this.driverRoutePoints.add(new LatLng(activity.tripLocations.getPickupLatLng().latitude,
                    activity.tripLocations.getPickupLatLng().longitude));
            this.driverRouteLine = mapController.addPolyline(driverRouteOptions);
            PolylineOptions animatedOptions = driverRouteAnimatedOptions = new PolylineOptions().width(7.0F).zIndex(5.0F)
                    .jointType(JointType.ROUND)
                    .color(ResourcesCompat.getColor(activity.getResources(), R.color.color_app_green, null));
            this.driverRouteAnimatedLine = mapController.addPolyline(animatedOptions);
            // Draws the route progressively from the driver towards the pickup
            ValueAnimator routeAnimator = ValueAnimator.ofInt(0, 100);
            // Over 1.5 s the animated line is set to a growing prefix of the base line. With 40
            // points at 25 percent it shows subList(0, 10), and at 100 percent the full list.
            routeAnimator.setDuration(1500L);
            routeAnimator.setInterpolator(new LinearInterpolator());
            routeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    // Points are read from the base line on every frame. Removing or replacing
                    // driverRouteLine during the 1.5 s changes what the animated line shows.
                    List<LatLng> points = MapFragment.this.driverRouteLine.getPoints();
                    int percent = (Integer) animator.getAnimatedValue();
                    List<LatLng> drawnPoints = points.subList(0, (int) (points.size() * (percent / 100.0F)));
                    MapFragment.this.driverRouteAnimatedLine.setPoints(drawnPoints);
                }
            });
            routeAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animator) {
                    routeAnimator.cancel();
                }

                @Override
                public void onAnimationEnd(Animator animator) {}

                @Override
                public void onAnimationRepeat(Animator animator) {}

                @Override
                public void onAnimationStart(Animator animator) {}
            });
            routeAnimator.start();
            // The camera first fits the whole route, then is moved to the driver position at the
            // end of this method.
            zoomToPoints(mapController, this.driverRoutePoints);
            // All trip markers are dropped, so only the new pickup marker and the driver marker
            // remain. pickupMarkers is refilled with that pickup marker alone.
            pickupMarker = null;
            Marker marker = providerMarker;
            if (marker != null) {
                marker.remove();
            }
            destinationMarker = null;
            stopMarkers.clear();
            pickupMarkers.clear();
            Marker newPickupMarker = pickupMarker = mapController.addMarker(new MarkerOptions()
                    .position(new LatLng(activity.tripLocations.getPickupLatLng().latitude,
                            activity.tripLocations.getPickupLatLng().longitude))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.feres_user_pin)));
            pickupMarkers.add(newPickupMarker);
            addDriverMarker(new LatLng(Double.parseDouble(activity.userPreferences.getLatitude()),
                    Double.parseDouble(activity.userPreferences.getLongitude())));
            moveCameraTo(new LatLng(Double.parseDouble(activity.userPreferences.getLatitude()),
                    Double.parseDouble(activity.userPreferences.getLongitude())));
        } catch (JSONException e) {} catch (RuntimeException e) {
            // Unparseable coordinates in preferences throw NumberFormatException, which is logged
            // here. JSON errors are dropped without logging.
            AppLogger.logException(className, e);
        }
    }

    private void parseGeocodeResponse(String response) {
        try {
            HashMap map = activity.parseContent.parseGeocode(response);
            if (map != null) {
                // A missing formatted_address, lat or lng throws, and the error is logged below.
                String address = map.get("formatted_address").toString();
                LatLng location = new LatLng(Double.parseDouble(map.get("lat").toString()),
                        Double.parseDouble(map.get("lng").toString()));
                // An empty address shows a toast and leaves the pickup text and progress view
                // unchanged.
                if (!address.isEmpty()) {
                    setLocationFromAddress(address);
                    tvPickupAddress.setText(address);
                    progressView2.setVisibility(View.GONE);
                    String locality = String.valueOf(map.get("locality"));
                    String country = String.valueOf(map.get("country"));
                    String areaLevel1 = String.valueOf(map.get("administrative_area_level_1"));
                    // String.valueOf turns a missing value into the text "null", which is not
                    // empty. So level 2 is used only when level 1 is present but empty.
                    String area = TextUtils.isEmpty(areaLevel1) ? String.valueOf(map.get("administrative_area_level_2")) : areaLevel1;
                    AppUtils.dismissProgressDialog();
                    updateCityInfo(locality, country, area, location, true);
                } else {
                    AppUtils.showToast("Can't get location please give valid location.", activity);
                }
            }
        } catch (RuntimeException e) {
            AppLogger.logException(className, e);
        }
    }

    /**
     * This builds the same drawing as drawGoogleTripRoute, from a response whose routes[0] holds
     * duration, distance and an encoded geometry. The estimates come from the whole route, so
     * stops need no per-leg sums.
     */
    private void drawOsrmTripRoute(String response) {
        try {
            this.isTripRouteShown = true;
            mapController.clear();
            Polyline tripRouteLine = this.tripRouteLine;
            if (tripRouteLine != null) {
                tripRouteLine.remove();
            }
            Polyline tripRouteAnimatedLine = this.tripRouteAnimatedLine;
            if (tripRouteAnimatedLine != null) {
                tripRouteAnimatedLine.remove();
            }
            ArrayList<LatLng> tripRoutePoints = this.tripRoutePoints;
            if (tripRoutePoints != null) {
                tripRoutePoints.clear();
            }
            tripRoutePath = new ArrayList<>();
            JSONObject route = new JSONObject(response).getJSONArray("routes").getJSONObject(0);
            // The estimates are set and the adapter refreshed before the path is built, so a later
            // geometry error still leaves the new estimates.
            estimatedDuration = Double.parseDouble(route.get("duration").toString());
            estimatedDistance = Double.parseDouble(route.get("distance").toString());
            vehicleTypeAdapter.notifyDataSetChanged();
            tripRoutePath.add(new LatLng(activity.tripLocations.getPickupLatLng().latitude,
                    activity.tripLocations.getPickupLatLng().longitude));
            tripRoutePath.addAll(decodePolyline(route.getString("geometry")));
            if (activity.tripLocations.getStopOneLatLng() != null) {
                tripRoutePath.add(new LatLng(activity.tripLocations.getStopOneLatLng().latitude,
                        activity.tripLocations.getStopOneLatLng().longitude));
            } else if (activity.tripLocations.getStopTwoLatLng() != null) {
                tripRoutePath.add(new LatLng(activity.tripLocations.getStopTwoLatLng().latitude,
                        activity.tripLocations.getStopTwoLatLng().longitude));
            } else {
                tripRoutePath.add(new LatLng(activity.tripLocations.getDestinationLatLng().latitude,
                        activity.tripLocations.getDestinationLatLng().longitude));
            }
            (tripRouteOptions = new PolylineOptions().color(activity.getResources().getColor(R.color.color_app_green))
                    .width(7.0F).zIndex(5.0F).jointType(JointType.ROUND).geodesic(true)).addAll(tripRoutePath);
            onRouteOptionsReady(tripRouteOptions);
        } catch (JSONException e) {} catch (RuntimeException e) {
            AppLogger.logException(className, e);
        }
    }

    public void setDistanceLabel(double amount, String label) {
        distanceValue = amount;
        distanceUnit = label;
    }

    protected void openCartActivity() {
        Intent cartIntent = new Intent(activity, ECartActivity.class);
        // If a cart activity is already in the task, the activities above it are finished instead
        // of stacking another cart on top.
        cartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(cartIntent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openDestinationSearch(boolean isDest2Enable) {
        Intent intent = new Intent(activity, DestinationSelectionActivity.class);
        // is_add_stop_clicked is always false when opened from here.
        intent.putExtra("is_need_stops", isDest2Enable);
        intent.putExtra("is_add_stop_clicked", false);
        // The result comes back to this fragment's onActivityResult with request code 1002.
        startActivityForResult(intent, 1002);
        activity.overridePendingTransition(R.anim.fade_in_activity, R.anim.slide_up);
    }

    public void toggleBookingUi(boolean isBooking) {
        if (isBooking) {
            activity.appToolbar.setNavigationIcon(R.drawable.ic_toolbar);
            activity.lockDrawer();
            showMapControls(true);
            activity.bottomNavigation.setVisibility(View.GONE);
            // Entering booking mode hides the booking panel, and leaving it does not show the
            // panel again.
            llBookingPanel.setVisibility(View.GONE);
        } else {
            activity.appToolbar.setNavigationIcon(null);
            activity.unlockDrawer();
            showMapControls(false);
            activity.bottomNavigation.setVisibility(View.VISIBLE);
        }
    }

    public void showSchedulePicker() {
        AppLogger.logDebug("MYTIMEZONE", activity.userPreferences.getTimeZone());
        Date now = new Date();
        TimeUnit unit = TimeUnit.MINUTES;
        // The default is one hour ahead and the minimum one minute earlier, so the preselected
        // value still passes the minimum while the sheet is open. At 10:00 the default is 11:00,
        // the minimum 10:59 and the upper limit 10:00 the next day.
        defaultPickerCalendar.setTime(new Date(now.getTime() + unit.toMillis(60L)));
        minPickerCalendar.setTime(new Date(now.getTime() + unit.toMillis(59L)));
        // The one-day upper limit is not given to the picker. It is enforced only when a date
        // comes back in onDateSelected.
        maxPickerCalendar.setTime(new Date(now.getTime() + TimeUnit.DAYS.toMillis(1L)));
        Date defaultDate = defaultPickerCalendar.getTime();
        Date minDate = minPickerCalendar.getTime();
        maxPickerCalendar.getTime();
        // The picker and this calendar both use the time zone stored in user preferences, so the
        // hours compared later are in that zone.
        selectedCalendar.setTimeZone(TimeZone.getTimeZone(activity.userPreferences.getTimeZone()));
        DateTimePicker.ActiveTracker picker = activeTracker = new DateTimePicker.ActiveTracker(activity)
                .timeZone(TimeZone.getTimeZone(activity.userPreferences.getTimeZone())).bottomSheet().curved()
                .defaultDate(defaultDate).displayMinutes(true).displayHours(true).displayDays(true)
                .mustBeOnFuture().minDate(minDate).minutesStep(1).displayListener(new DateTimePicker.DisplayListener() {
            @Override
            public void onClosed(SingleDateAndTimePicker picker) {
                MapFragment.this.isPickerShowing = false;
            }

            @Override
            public void onDisplayed(SingleDateAndTimePicker picker) {
                MapFragment.this.isPickerShowing = true;
            }
        }).listener(new DateTimePicker.Listener() {
            @Override
            public void onDateSelected(Date date) {
                MapFragment.this.isPickerShowing = false;
                String year = (String) android.text.format.DateFormat.format("yyyy", date);
                String month = (String) android.text.format.DateFormat.format("MM", date);
                String day = (String) android.text.format.DateFormat.format("dd", date);
                String hour = (String) android.text.format.DateFormat.format("HH", date);
                String minute = (String) android.text.format.DateFormat.format("mm", date);
                MapFragment.this.selectedCalendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day)); // Calendar months count from 0
                long timeInMillis = MapFragment.this.selectedCalendar.getTimeInMillis();
                MapFragment.this.scheduleTimeMillis = timeInMillis;
                // Only allowed between the minimum time and one day ahead
                if (date.compareTo(MapFragment.this.maxPickerCalendar.getTime()) != 1
                        && date.compareTo(MapFragment.this.minPickerCalendar.getTime()) != -1) {
                    // This holds the picker's formatted date unless the pick is today. In that
                    // case it becomes the localized today label, which the schedule success
                    // message shows.
                    MapFragment.this.scheduleDateText = "";
                    MapFragment.this.scheduleDateText = MapFragment.this.activity.parseContent.dateFormat.format(date);
                    // The calendar is cleared and reset to the current instant, so the hour and
                    // minute read next are the present time in the preference zone, not the picked
                    // time.
                    MapFragment.this.selectedCalendar.clear();
                    Date current = new Date();
                    MapFragment.this.selectedCalendar.setTimeZone(
                            TimeZone.getTimeZone(MapFragment.this.activity.userPreferences.getTimeZone()));
                    MapFragment.this.selectedCalendar.setTime(current);
                    int currentHour = MapFragment.this.selectedCalendar.get(Calendar.HOUR_OF_DAY);
                    int currentMinute = MapFragment.this.selectedCalendar.get(Calendar.MINUTE);
                    // Only the day of month is compared. Since a pick is at most one day ahead,
                    // equal day numbers always mean the same calendar day.
                    if (Integer.parseInt(day) == MapFragment.this.selectedCalendar.get(Calendar.DAY_OF_MONTH)) {
                        MapFragment.this.scheduleDateText = MapFragment.this.activity.getResources()
                                .getString(R.string.picker_today);
                        if (Integer.parseInt(hour) == currentHour && Integer.parseInt(minute) - currentMinute >= 60) {
                            // On the current day a pick is accepted only when its hour is later
                            // than the current hour. At 14:00 a pick of 14:59 passes the range
                            // check but is refused here, while 15:00 is accepted.
                            MapFragment.this.onScheduleTimeSet(null, Integer.parseInt(month), Integer.parseInt(hour),
                                    Integer.parseInt(minute));
                        } else if (Integer.parseInt(hour) > currentHour) {
                            MapFragment.this.onScheduleTimeSet(null, Integer.parseInt(month), Integer.parseInt(hour),
                                    Integer.parseInt(minute));
                        } else {
                            MapFragment.this.showMessageDialog(MapFragment.this.activity.getResources()
                                    .getString(R.string.msg_create_trip_for_onward_time));
                        }
                    } else {
                        // Picks on the following day skip the hour check. The range check above
                        // already bounds them.
                        MapFragment.this.onScheduleTimeSet(null, Integer.parseInt(month), Integer.parseInt(hour),
                                Integer.parseInt(minute));
                    }
                } else {
                    AppLogger.logDebug("selectDateLong=", "notValid");
                    MapFragment.this.showMessageDialog(MapFragment.this.activity.getResources()
                            .getString(R.string.msg_create_request_24_hrs));
                }
            }
        });
        // The flag keeps a second sheet from opening while one is shown. It is set right after
        // display and cleared by onClosed or by a selection.
        if (!isPickerShowing) {
            picker.display();
            isPickerShowing = true;
        }
    }

    public static LinearLayout emergencyTypeLayout;
    private GoalsDialog loadingDialog2;
    private String dropoffLabel;
    private ArrayList<GoalItem> goals;
    private LinearLayout pickupAddressLayout;
    private String destinationCity;
    private LinearLayout promoLayout;
    private Runnable pulseWave;
    private Runnable pulseStep;
    private double distanceKm;
    private LinearLayout favouriteAddressLayout;
    private Marker userMarker;
    private MyFontTextView progressText;
    private FareDetailsDialog fareDialog;
    private NoticeDialog confirmDialog;
    private MyFontTextView destinationText2;
    private String lastCity2;
    private ImageView arrowIcon;
    private double latitude;
    private double longitude;
    BottomSheetBehavior searchSheetBehavior;
    public boolean cameraInitialized;
    BottomSheetBehavior fareSheetBehavior;
    private ScheduledExecutorService nearbyScheduler;
    private ArrayList<JSONObject> rawResponses;
    private int routeIndex = 0;
    private boolean searchPending = false;
    private boolean cameraFollowing = false;
    private boolean dropoffMode = false;
    private Calendar pickupCalendar = Calendar.getInstance();
    private Calendar dropoffCalendar = Calendar.getInstance();
    private boolean scheduledTrip = false;
    private boolean geocoderUnavailable = false;
    public boolean nearbyEnabled = false;
    private boolean nearbyRefreshed = false;

    /* -------------------------------------------------
     * 10 SEC TIMER
     * ------------------------------------------------- */

    public void startNearbyUpdates() {
        // The flag stops a second executor from being created while one is running. Each tick only
        // posts an empty message, so the real work runs on whatever thread statusHandler is bound
        // to. The first tick fires at once, and later ticks come 10 seconds after the previous one
        // ends, not on a fixed clock.
        if (!nearbyRunning) {
            nearbyScheduler = Executors.newSingleThreadScheduledExecutor();
            nearbyScheduler.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    Message message = statusHandler.obtainMessage();
                    statusHandler.sendMessage(message);
                }
            }, 0, 10, TimeUnit.SECONDS);

            AppLogger.log("MapFragment", "Near provider Schedule Start");

            nearbyRunning = true;

        }
    }


    /**
     * Shuts the pool down gently, waits up to 60 seconds, then forces it and waits up to 60 more,
     * so a call can block its thread for up to two minutes. The flag is cleared even if the pool
     * never terminates, so the next start always builds a new executor.
     */
    public void stopNearbyUpdates() {
        if (nearbyRunning) {
            AppLogger.log("MapFragment", "Near provider Schedule Stop");

            nearbyScheduler.shutdown();
            try {
                if (!nearbyScheduler.awaitTermination(60, TimeUnit.SECONDS)) {
                    nearbyScheduler.shutdownNow();
                    if (!nearbyScheduler.awaitTermination(60, TimeUnit.SECONDS)) {
                        AppLogger.log("MapFragment", "Pool did not terminate");
                    }
                }
            } catch (InterruptedException e) {
                AppLogger.logError("MapFragment", e);
                nearbyScheduler.shutdownNow();
                // Restores the interrupt flag that awaitTermination cleared, so code further up
                // the stack still sees the interruption.
                Thread.currentThread().interrupt();
            }

            nearbyRunning = false;

        }
    }

    /**
     * Each dismiss helper nulls its field after dismissing, so the next show builds a new dialog.
     */
    protected void dismissLoadingDialog() {
        if (loadingDialog2 != null && loadingDialog2.isShowing()) {
            loadingDialog2.dismiss();
            loadingDialog2 = null;
        }
    }

    /**
     * State is reset only when the dialog is actually showing: polling stops, the cached trip is
     * cleared, and auto refresh is re-armed. The dialog is then dismissed and nulled, so the next
     * show builds a fresh one.
     */
    protected void dismissCancelDialog() {
        if ((cancelRideDialog != null) && (cancelRideDialog.isShowing())) {
            autoRefresh = true;
            cancelPending = false;
            activity.localCache.clearTrip();
            isPolling = false;
            setBookingState(false);

            cancelRideDialog.dismiss();
            cancelRideDialog = null;
        }
    }

    protected void dismissScheduleSuccessDialog() {
        if ((scheduleSuccessDialog != null) && (scheduleSuccessDialog.isShowing())) {
            scheduleSuccessDialog.dismiss();
            scheduleSuccessDialog = null;
        }
    }

    // Dispatches a server response to its handler by request code.
    @Override
    public void onResponse2(String response, int requestCode) {
        // Null or empty responses are dropped before dispatch. Request codes not listed below are
        // ignored without logging.
        if (TextUtils.isEmpty(response))
            return;

        switch (requestCode) {

            case 10:
                AppLogger.log("CREATE_TRIP", response);

                // The booking flags are cleared before the handler runs, so the handler and any UI
                // it triggers see booking as finished.
                bookingInProgress = false;
                cameraLocked = true;
                bookingMode = false;
                activity.showToolbar();

                handleBookingResponse(response);
                break;

            case 11:
                AppLogger.log("GET_VEHICLE_TYPE", response);
                handleMapResponse(response);
                break;

            case 15:
                AppLogger.log("CANCEL_TRIP", response);
                handleCancelResponse(response);
                break;

            case 17:
                AppLogger.log("USER_GET_TRIP_STATUS", response);
                handleLocationResponse(response);
                break;

            case 21:
                AppLogger.log("GET_PROVIDER_INFO", response);
                handleLocationText(response);
                break;

            case 23:
                AppLogger.log("DISTANCE_MATRIX", response);
                parseDistanceMatrixResponse(response);
                break;

            case 24:
                AppLogger.log("GET_NEARBY_PROVIDER", response);
                parseNearbyProviders(response);
                break;

            case 29:
                AppLogger.log("CREATE_FUTURE_TRIP", response);
                bookingMode = false;
                bookingInProgress = false;
                activity.showToolbar();
                parseScheduleTripResponse(response);
                break;

            case 41:
                AppLogger.log("DIRECTIONS_RES", response);
                drawGoogleTripRoute(response);
                break;

            case 55:
                AppLogger.log("PAY_PENDING_PAYMENT", response);
                handlePendingPaymentResponse(response);
                break;

            case 64:
                AppLogger.log("GEOCODE_APT_FOR_ADDRESS", response);
                parseAddressResponse(response);
                break;


            case 88:
                AppLogger.log("CREATE_DELIVERY", response);
                handleDeliveryTypeResponse(response);
                break;

            case 89:
                AppLogger.log("TYPE_DELIVERY", response);
                updateDeliveryTypes(response);
                break;

            case 91:
                AppLogger.log("GEOCODE_APT_FOR_PICKUP_ADDRESS", response);
                parseGeocodeResponse(response);
                break;

            case 494:
                AppLogger.log("CALCULATE_TRIP_FARES", response);
                handleEstimationResponse(response);
                break;


            case 795:
                AppLogger.log("USER_SET_WEEKLY_GOAL", response);
                handleGoalResponse(response);
                break;

            case 796:
                AppLogger.log("USER_UNSET_WEEKLY_GOAL", response);
                handleGoalResponse2(response);
                break;


            case 10000:
                AppLogger.log("DIRECTION_TO_DRIVER", response);
                drawDriverRoute(response);
                break;

            case 11000:
                AppLogger.log("DIRECTION_TO_DESTINATION", response);
                drawOsrmTripRoute(response);
                break;

        }
    }


    protected void dismissWaitingDialog() {
        if ((waitingDialog != null) && (waitingDialog.isShowing())) {
            waitingDialog.dismiss();
            waitingDialog = null;
        }
    }

    @Override
    public void onLocationUpdate(Location location) {
        if (location != null) {
            MainDrawerActivity.currentLocation = location;

            // With no trip id and no cached trip, follow mode is forced back on. The camera then
            // tracks the user only while no trip id exists.
            if (activity.preferenceManager.getTripId() == null && activity.localCache.getCurrentTrip() == null) {
                cameraMoveAllowed = false;
            }

            if (!cameraMoveAllowed && activity.preferenceManager.getTripId() == null) {
                try {
                    // The first fix jumps the camera. Later fixes animate, so the view glides
                    // rather than snaps between updates.
                    if (!firstLocationReceived) {
                        firstLocationReceived = true;
                        mapController.moveCamera(CameraUpdateFactory.newCameraPosition((new CameraPosition.Builder()).target(new LatLng(location.getLatitude(), location.getLongitude()))
                                .zoom(16f).build()));
                    } else {
                        AppLogger.log("onLocationReceived__", "location is changed.");
                        mapController.animateCamera(CameraUpdateFactory.newCameraPosition((new CameraPosition.Builder()).target(new LatLng(location.getLatitude(), location.getLongitude()))
                                .zoom(16f).build()));
                    }
                } catch (RuntimeException ignore) {
                }
            }
        }
    }


    public void dismissTripDialog() {
        // Dismiss the trip loading dialog if it is currently showing
        if (tripOrderLoadingDialog != null && tripOrderLoadingDialog.isShowing()) {
            tripOrderLoadingDialog.dismiss();
            tripOrderLoadingDialog = null;
        }
    }


    /**
     * true shows the service list and hides the booking panel. false hides the taxi views and
     * stores the service title " Taxi" exactly, including its leading space.
     */
    public void setTaxiMode(boolean id) {
        if (id) {

            bottomRecyclerView.setVisibility(View.VISIBLE);
            bookingPanel.setVisibility(View.GONE);
            coordinatorLayout.setVisibility(View.GONE);

        } else {

            emergencyTypeLayout.setVisibility(View.GONE);
            bottomRecyclerView.setVisibility(View.GONE);
            bottomBarLayout.setVisibility(View.GONE);
            targetLocationIcon.setVisibility(View.GONE);
            activity.preferenceManager.setServiceTitle(" Taxi");
        }
    }


    /**
     * Both branches stop and hide the loading shimmer. Only the visible list differs.
     */
    public void setProvidersMode(boolean id) {
        if (id) {

            categoryList.setVisibility(View.VISIBLE);
            bottomRecyclerView.setVisibility(View.GONE);
            bookingPanel.setVisibility(View.GONE);

            loadingShimmer.stopShimmer();
            loadingShimmer.setVisibility(View.GONE);

        } else {

            categoryList.setVisibility(View.GONE);
            bookingPanel.setVisibility(View.VISIBLE);
            loadingShimmer.stopShimmer();
            loadingShimmer.setVisibility(View.GONE);

        }
    }


    /**
     * Each panel is loaded only while its layout is still GONE, meaning it has not been filled
     * yet. Otherwise its shimmer is stopped and hidden. The refreshed flags record that an enabled
     * section was handled during this pass.
     */
    public void refreshPanels() {
        if (detailsVisible) {
            detailsRefreshed = true;
            if (offersLayout.getVisibility() == View.GONE) {
                loadStoresByType(3);
            } else {
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
            }
            if (topRatedLayout.getVisibility() == View.GONE) {
                loadTopRatedStores();

            } else {
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
            }
        } else {
            shimmerLayout.stopShimmer();
            shimmerLayout.setVisibility(View.GONE);
        }

        if (nearbyEnabled) {
            nearbyRefreshed = true;
            if (offersRecycler.getVisibility() == View.GONE) {
                loadOffers();
            } else {
                offersShimmer.stopShimmer();
                offersShimmer.setVisibility(View.GONE);
            }
        } else {
            offersShimmer.stopShimmer();
            offersShimmer.setVisibility(View.GONE);
        }

        // These two sections have no enable flag and are loaded whenever their layout is still
        // hidden.
        if (moreStoresLayout.getVisibility() == View.GONE) {
            loadStores();
        }

        if (commercialsLayout.getVisibility() == View.GONE) {
            fetchAds();
        }


    }

    public void setRideState(boolean isMapVisible) {

        // Showing the map does nothing while a trip id exists, so an active trip's layout is never
        // overwritten here.
        if (isMapVisible) {

            if (activity.preferenceManager.getTripId() == null) {

                updateDiscountView(false);
                infoCard.setVisibility(View.VISIBLE);
                bookingView.setVisibility(View.VISIBLE);
                pickupAddressLayout.setVisibility(View.VISIBLE);
                mainFrame.setVisibility(View.VISIBLE);
                allServicesLayout.setVisibility(View.GONE);

                setBottomSheetExpanded(true);

                targetLocationIcon.setVisibility(View.GONE);
                favouriteAddressLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                updateLocationLabels();
                coordinatorLayout.setVisibility(View.GONE);
            }
        } else {

            coordinatorLayout.setVisibility(View.VISIBLE);
            targetLocationIcon.setVisibility(View.VISIBLE);
            clearMapRoutes();
            mapView.setPadding(0, 0, 0, 0);
            myLocationIcon.setVisibility(View.GONE);
            activity.hideToolbarIcon();
            activity.localCache.resetRoute();
            rideLaterSheet.setVisibility(View.VISIBLE);
            currentLocationButton.setVisibility(View.GONE);
            cancelSheet.setVisibility(View.GONE);
            centerPin.setVisibility(View.VISIBLE);
            distanceLayout.setVisibility(View.GONE);
            favouriteAddressLayout.setVisibility(View.VISIBLE);
            bookingView.setVisibility(View.GONE);
            infoCard.setVisibility(View.GONE);


            try {
                if (mapController != null) {
                    mapController.clear();
                }
            } catch (RuntimeException ignore) {
            }


            // While polling for a trip, the pickup and booking panels stay visible.
            if (!isPolling) {
                pickupAddressLayout.setVisibility(View.GONE);
                bookingPanel.setVisibility(View.GONE);
            }


            // In the home mode "FMAP" or with services disabled, the services and driver layouts
            // are left untouched.
            if (activity.preferenceManager.isServicesEnabled()
                    && !activity.preferenceManager.getHomeMode().equals("FMAP")) {

                if (activity.preferenceManager.getTripId() != null) {

                    mainFrame.setVisibility(View.GONE);
                    allServicesLayout.setVisibility(View.VISIBLE);

                    destinationText2.setText(activity.localCache.getDestinationAddress());

                    activity.headerIcon.setVisibility(View.GONE);
                    activity.headerLayout.setVisibility(View.GONE);
                    activity.hideToolbar();

                    setProvidersMode(false);
                } else {
                    if (allServicesLayout.getVisibility() != View.VISIBLE) {

                        // Width 0 lets the 0.9 weight decide the container's share of the row, and
                        // the end margin keeps a gap after it.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                0,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                0.9f
                        );
                        int marginEndPx = (int) activity.getResources().getDimension(com.feres.user.R.dimen._5sdp);
                        params.setMargins(0, 0, marginEndPx, 0);

                        whereToGoLayout.setLayoutParams(params);

                        allServicesLayout.setVisibility(View.GONE);
                        mainFrame.setVisibility(View.VISIBLE);
                        activity.searchBar.setVisibility(View.GONE);
                        activity.logoView.setVisibility(View.GONE);
                        activity.headerLayout.setVisibility(View.GONE);
                        fareDetailsLayout.setVisibility(View.VISIBLE);
                        allServicesLayout.setVisibility(View.GONE);
                        setProvidersMode(true);
                    }

                }
            }
            removeCallbacks();
            // Pending requests, the active request list and both markers are cleared only when
            // uiHandler exists.
            if (uiHandler != null) {
                uiHandler.removeCallbacksAndMessages(null);
                cancelRequests();

                // Clear the list holding active requests
                activeRequests.clear();

                // Remove the markers
                if (dropoffMarker != null) {
                    dropoffMarker.remove();
                }

                if (driverMarker != null) {
                    driverMarker.remove();
                }
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // The controller is stored before setupMap, so a failure inside setup still leaves it set
        // for later calls. moveCameraToLastLocation runs even when setup threw.
        try {
            mapController = googleMap;
            AppLogger.log("MapFragment", "GoogleMapReady");
            setupMap();
            mapController.clear();
        } catch (Exception ignore) {
        }

        moveCameraToLastLocation(false);

    }


    public void moveCameraToLastLocation(boolean animate) {
        try {
            if (MainDrawerActivity.currentLocation != null) {
                AppLogger.log("GPStLocation", MainDrawerActivity.currentLocation + "");
                LatLng currentLocation = new LatLng(MainDrawerActivity.currentLocation.getLatitude(), MainDrawerActivity.currentLocation.getLongitude());
                // Keeps only the newest fix in the cache, so the cached branch below always reads
                // a single row.
                locationCache.clearLocations();
                locationCache.insertLocation(String.valueOf(MainDrawerActivity.currentLocation.getLatitude()), String.valueOf(MainDrawerActivity.currentLocation.getLongitude()));

                activity.localCache.setCurrentLatLng(currentLocation);
                // Pickup is re-derived from the device position only while the pickup panel is
                // hidden. Once the user has a pickup on screen, it is left alone.
                if (pickupAddressLayout.getVisibility() == View.GONE) {
                    if (Geocoder.isPresent()) {
                        PickupAddressTask addressTask = new PickupAddressTask();
                        // Each lookup runs on the shared AsyncTask thread pool, so address work
                        // never runs on the calling thread.
                        addressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentLocation);
                    } else {
                        if (!geocoderUnavailable) {
                            geocoderUnavailable = true;
                        }
                    }

                    currentLatLng = currentLocation;
                    activity.localCache.setPickupLatLng(currentLatLng);
                    updateLocationLabels();
                }

                cameraPosition = (new CameraPosition.Builder()).target(currentLocation)
                        .zoom(16f).build();
                mapController.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } else {

                AppLogger.log("SqlitetLocation", locationCache.getLocations().toString());

                // The cache is read as a JSON array whose first element is a [latitude, longitude]
                // pair. When the cache is empty, getJSONArray(0) throws JSONException, which the
                // outer catch swallows, so the camera is not moved at all.
                JSONArray array = new JSONArray(locationCache.getLocations().toString());
                array = array.getJSONArray(0);
                // Every pass reads indices 0 and 1 of that first pair, so the result is just that
                // pair. The values also stay in the latitude and longitude fields after this
                // method returns.
                for (int i = 0; i < array.length(); i++) {
                    latitude = array.getDouble(0);
                    longitude = array.getDouble(1);
                }

                LatLng currentLocation = new LatLng(latitude, longitude);
                activity.localCache.setCurrentLatLng(currentLocation);
                if (pickupAddressLayout.getVisibility() == View.GONE) {
                    if (Geocoder.isPresent()) {
                        PickupAddressTask addressTask = new PickupAddressTask();
                        addressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentLocation);
                    } else {
                        // With no Geocoder, the fallback reverseGeocode runs only the first time
                        // on this path. Later calls find the flag already set and skip lookup
                        // entirely.
                        if (!geocoderUnavailable) {
                            geocoderUnavailable = true;
                            reverseGeocode(currentLocation);
                        }
                    }

                    currentLatLng = currentLocation;
                    activity.localCache.setPickupLatLng(currentLatLng);
                    updateLocationLabels();
                }

                cameraPosition = (new CameraPosition.Builder()).target(currentLocation)
                        .zoom(16f).build();
                mapController.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void moveCameraToMyLocation(boolean animate) {
        if (MainDrawerActivity.currentLocation != null) {
            try {
                AppLogger.log("moveCameraFirstMyLocationIfLOcationEnabled", MainDrawerActivity.currentLocation + "");
                LatLng currentLocation = new LatLng(MainDrawerActivity.currentLocation.getLatitude(), MainDrawerActivity.currentLocation.getLongitude());
                locationCache.clearLocations();
                locationCache.insertLocation(String.valueOf(MainDrawerActivity.currentLocation.getLatitude()), String.valueOf(MainDrawerActivity.currentLocation.getLongitude()));

                activity.localCache.setCurrentLatLng(currentLocation);
                if (pickupAddressLayout.getVisibility() == View.GONE) {
                    if (Geocoder.isPresent()) {
                        PickupAddressTask addressTask = new PickupAddressTask();
                        addressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentLocation);
                    } else {
                        if (!geocoderUnavailable) {
                            geocoderUnavailable = true;
                        }
                    }

                    currentLatLng = currentLocation;
                    activity.localCache.setPickupLatLng(currentLatLng);
                    updateLocationLabels();
                }

                cameraPosition = (new CameraPosition.Builder()).target(currentLocation)
                        .zoom(16f).build();
                mapController.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            } catch (RuntimeException ignore) {
                ignore.printStackTrace();
            }
            // Set even when the camera move above threw, as long as a live location existed.
            cameraInitialized = true;
        }

    }

    public void showCancelRideDialog() {
        // The views are switched before the duplicate check, so a repeated call still re-hides
        // them while the dialog stays open.
        bottomSheet2.setVisibility(View.VISIBLE);
        infoCard.setVisibility(View.GONE);
        bookingView.setVisibility(View.GONE);
        rideLaterSheet.setVisibility(View.GONE);

        if ((cancelRideDialog != null) && (cancelRideDialog.isShowing())) {
            return;
        }

        cancelRideDialog = new LoadingIndicator(activity) {
            @Override
            public void onCancelled() {
                setRideState(false);
                dismissCancelDialog();
            }

            @Override
            public void onClosed() {
                setRideState(false);
                dismissCancelDialog();
            }

        };
        // The dialog is assigned even when the activity is finishing and it is never shown. The
        // isShowing checks then treat it as absent.
        if (!activity.isFinishing()) {
            cancelRideDialog.show();
        }
    }


    public void showMessageDialog(String msg, boolean resetUI) {
        if ((infoView != null) && (infoView.isShowing())) {
            return;
        }

        infoView = new ConfirmCloseDialog(activity, msg, resetUI) {
            @Override
            public void cancel() {
                // resetUI performs the same trip reset as dismissCancelDialog and returns the
                // screen to its idle state before closing.
                if (resetUI) {
                    setRideState(false);
                    autoRefresh = true;
                    cancelPending = false;
                    activity.localCache.clearTrip();
                    isPolling = false;
                    setBookingState(false);
                }

                infoView.dismiss();
                infoView = null;
            }
        };

        if (!activity.isFinishing()) {
            infoView.show();
        }

    }

    /**
     * The minimum height is used only when showing without more options. Every other case uses the
     * maximum. The same pixel value goes to both the view height and rideLaterBehavior so the two
     * stay in step.
     */
    public void setBottomSheetExpanded(boolean show) {
        ViewGroup.LayoutParams params = rideLaterSheet.getLayoutParams();
        if (show) {
            if (hasMoreOptions) {
                params.height = (int) activity.getResources().getDimension(com.feres.user.R.dimen.bottomsheet_maxheight);
                rideLaterSheet.setLayoutParams(params);
                rideLaterBehavior.setPeekHeight((int) activity.getResources().getDimension(com.feres.user.R.dimen.bottomsheet_maxheight));
            } else {
                params.height = (int) activity.getResources().getDimension(com.feres.user.R.dimen.bottomsheet_minheight);
                rideLaterSheet.setLayoutParams(params);
                rideLaterBehavior.setPeekHeight((int) activity.getResources().getDimension(com.feres.user.R.dimen.bottomsheet_minheight));
            }
        } else {
            params.height = (int) activity.getResources().getDimension(com.feres.user.R.dimen.bottomsheet_maxheight);
            rideLaterSheet.setLayoutParams(params);
            rideLaterBehavior.setPeekHeight((int) activity.getResources().getDimension(com.feres.user.R.dimen.bottomsheet_maxheight));
        }
    }

    protected void showFareDialog(boolean rideNow, boolean isFixedFare) {
        // An open dialog is refreshed in place instead of being rebuilt. In both paths routeIndex
        // goes back to 0 after use, so the next call defaults to the first route unless it is set
        // again.
        if ((fareDialog != null) && (fareDialog.isShowing())) {
            fareDialog.setDetails(dropoffAddress, dropoffLabel, vehicleTypeId, pickupLabel, destinationAddress, dropoffCity, notes, paymentMethod, destinationCity, activity.localCache.getPickupLatLng(), activity.localCache.getDestinationLatLng(), pickupLocationText, distanceKm, estimatedAmount, couponLabel, storeLongitude, lastCity, rideNow, couponCode, isFixedFare, routeIndex);
            routeIndex = 0;
        } else {
            fareDialog = new FareDetailsDialog(activity) {

                        @Override
                        public void onClose() {
                            dismiss();
                        }

                        @Override
                        public void onResult(boolean status) {
                            // Only a successful result closes the dialog; a failed one leaves it
                            // open.
                            if (status) {
                                dismiss();
                            }
                        }

                        @Override
                        public void onUpdate() {
                        }
                    };

            fareDialog.setDetails(dropoffAddress, dropoffLabel, vehicleTypeId, pickupLabel, destinationAddress, dropoffCity, notes, paymentMethod, destinationCity, activity.localCache.getPickupLatLng(), activity.localCache.getDestinationLatLng(), pickupLocationText, distanceKm, estimatedAmount, couponLabel, storeLongitude, lastCity, rideNow, couponCode, isFixedFare, routeIndex);
            if (!activity.isFinishing()) {
                fareDialog.show();
            }
            routeIndex = 0;
        }


    }

    public void refreshMapLocation() {
        // TextUtils.equals handles nulls, so the first call, with lastCity2 still null, refetches
        // for any non-null city id. City types are fetched only when the city actually changes.
        if (!TextUtils.equals(lastCity2, activity.localCache.getCityId())) {

            // The map is cleared only when the cache manager holds entries.
            if (activity.cacheManager.getCount() != 0) {
                mapController.clear();
            }
            nearbyProviders.clear();
            fetchCityTypes(
                    activity.localCache.getCountryId(),
                    activity.localCache.getCityId(),
                    activity.localCache.getCityLocation().latitude,
                    activity.localCache.getCityLocation().longitude,
                    activity.localCache.getCityName()
            );


            // Recorded after the fetch is started, so repeated calls for the same city do not
            // refetch.
            lastCity2 = activity.localCache.getCityId();
        }


        autoRefresh = true;
        // Auto refresh is re-armed on every call. Starting updates does nothing when the schedule
        // is already running.
        startNearbyUpdates();
    }


    protected void showConfirmDialog(String header, String title, String messageText) {
        // Only one notice is shown at a time. A second call is ignored while one is open.
        if ((confirmDialog != null) && (confirmDialog.isShowing())) {
            return;
        }

        confirmDialog = new NoticeDialog(activity, header, title, messageText) {
            @Override
            public void onOkClicked() {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
        };

        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    /**
     * Static views are shared by every instance and outlive this fragment. A newer instance's
     * setup replaces them.
     */
    public static View vehicleSelectionView;
    public static View vehicleSelectionShade;
    public static View bookingOverlay;
    public static FrameLayout taxiLayout;
    public static FrameLayout servicesFrame;
    private LatLng pickupLatLng;
    private boolean tripRequested;
    private LinearLayout shortcutsLayout;
    public LinearLayout shakeLayout;
    private LinearLayout offersLayout;
    private LinearLayout categoriesLayout;
    private LinearLayout servicesHeaderLayout;
    private boolean isFirstLoad;
    private LinearLayout cartLayout;
    private ImageView cartIcon;
    private String pickupAddress;
    private MyFontTextView offerText;
    RelativeLayout cartContainer;
    public app.util.SessionInfo sessionInfo;
    private LinearLayout destinationLayout;
    public LinearLayout tripInfoLayout;
    private LinearLayout whereToGoLayout;
    public LinearLayout milesBalanceLayout;
    private LinearLayout rideLaterLayout;
    private ArrayList<app.models.DetailItem> detailItems;
    private MyFontTextView cartCountText;
    private MyFontButton selectTypeButton;
    private MyFontEdittextView addressInput;
    private String tripId;
    private app.adapters2.PlacesAutocompleteAdapter addressAdapter;
    private ImageView pinIcon;
    private LinearLayout discountLayout;
    private ImageView clearPickupIcon;
    private com.renlaro.rider.components.LoadingIndicator loadingView;
    private ImageView clearDestinationIcon;
    public String selectedPaymentMethod;
    private ImageView deliveryIcon;
    private View.OnKeyListener backKeyListener;
    private MyFontTextView serviceAddressText;
    private String[] driverDetailTexts;
    private MyFontTextView sessionInfoText;
    private String requestId;
    private MyFontTextView greetingText;
    ArrayList<Marker> nearbyMarkers;
    public String milesAmountText;
    private MyFontTextView locationLabel;
    private ImageView profileButton;
    private ImageView profileImage;
    private ImageView scanIcon;
    private ArrayList<Marker> storeMarkers;
    private MyFontTextView foodText;
    private long lastUpdateTime;
    private long lastCameraTime;
    private ImageView goDestinationIcon;
    private Marker originMarker;
    private Typeface exoLightFont;
    private ImageView targetLocationIcon;
    private Marker carMarker;
    private Typeface euclidBoldFont;
    private Marker selectedMarker;
    private Typeface mavenLightFont;
    private ImageView rideLaterIcon;
    private ArrayList<app.models.ServiceItem> serviceItems;
    private TripOrderLoadingDialog tripLoadingDialog;
    private ImageView dialIcon;
    ImageView offerIcon;
    private boolean destinationRequested;
    private String searchText;
    private String selectedServiceId = "";
    private boolean isRequesting = false;
    private boolean destinationSet = false;
    private boolean addressLoaded = false;
    private boolean customLocationSet = false;
    private boolean manualPickup = false;
    private boolean targetTapped = false;
    private String deliveryTypeName = "";
    private int retryCount = 0;
    private boolean routeRequested = false;
    private boolean routeShown = false;
    private boolean pickupChanged = false;
    private boolean trackerExpanded = false;
    private boolean destinationMode = false;
    private String promoCode = "";
    private boolean offerShownAutomatically = false;
    /**
     * Kept as text and parsed with Double.parseDouble when a trip resumes, so it must stay
     * numeric.
     */
    public String milesBalance = "0.0";
    private boolean servicesLoaded = false;

    /**
     * Does nothing while a goals dialog is already showing, so dialogs never stack. Each call
     * builds a new dialog from the current goalItems.
     */
    public void showGoalsDialog() {
        Dialog dialog = goalsDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        goalsDialog = new GoalsDialog(activity, goalItems);
        // Showing a window on a finishing activity fails, so the dialog is created but not shown
        // then.
        if (!activity.isFinishing()) {
            goalsDialog.show();
        }
    }

    /**
     * Null or empty input is skipped because LatLngBounds.Builder.build throws when no point was
     * included. A single point gives a zero-size bounds.
     */
    public void zoomToPoints(GoogleMap controller, List<LatLng> list) {
        if (controller != null && list != null && !list.isEmpty()) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng lng : list) {
                builder.include(lng);
            }
            controller.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Called before any view is bound.
        AppUtils.resetState();
        // Binds the view fields, so it must run before anything below touches them.
        initViews();
        locationCache = new app.util.LocationDb(activity);
        try {
            // The saved state is passed to the map view before the async map request. A failure is
            // shown as a message and the rest of setup continues.
            mapView.onCreate(bundle);
            mapView.getMapAsync(this);
        } catch (Exception e) {
            AppUtils.showErrorMessage(e.getMessage(), activity);
        }
        // Back key closes the vehicle selection or booking panel before leaving the screen
        backKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Acts only on ACTION_UP of KEYCODE_BACK, so one press is handled once and
                // the down event passes through.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    MapFragment.this.coordinatorLayout.setVisibility(View.VISIBLE);
                    // Panels are closed by back only while no trip id is stored. During a trip the
                    // key falls through to the default handling.
                    if (MapFragment.vehicleSelectionView.getVisibility() == View.VISIBLE && MapFragment.this.activity.preferenceHelper.getTripId() == null) {
                        MapFragment.this.setMainViewsEnabled(true);
                        // An expanded tracker is collapsed first. Only the next back press closes
                        // vehicle selection.
                        if (MapFragment.this.trackerExpanded) {
                            MapFragment.activeTracker.collapse();
                            MapFragment.this.trackerExpanded = false;
                        } else {
                            MapFragment.this.bottomCard.setVisibility(View.GONE);
                            MapFragment.this.backIcon.setVisibility(View.GONE);
                            MapFragment.vehicleSelectionShade.setVisibility(View.GONE);
                            MapFragment.this.rideLaterIcon.setVisibility(View.GONE);
                            MapFragment.this.showBookingPanel(false);
                            MapFragment.this.goWithFirstView();
                            MapFragment.this.moveCameraToMyLocation(false);
                        }
                        // Returning true consumes the key so the screen is not left. The false at
                        // the end lets normal back handling run.
                        return true;
                    }
                    if (MapFragment.this.bookingPanel.getVisibility() == View.VISIBLE && MapFragment.this.activity.preferenceHelper.getTripId() == null) {
                        MapFragment.this.destinationMode = false;
                        MapFragment.this.showBookingPanel(false);
                        MapFragment.this.goWithFirstView();
                        MapFragment.this.moveCameraToMyLocation(false);
                        return true;
                    }
                }
                return false;
            }
        };
        targetLocationIcon.setOnClickListener(this);
        rideLaterIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        offerIcon.setOnClickListener(this);
        goDestinationIcon.setOnClickListener(this);
        deliveryIcon.setOnClickListener(this);
        destinationText2.setOnClickListener(this);
        dialIcon.setOnClickListener(this);
        setupInputs();
        calendar = Calendar.getInstance();
        tripEventReceiver = new TripEventReceiver();
        broadcastManager = LocalBroadcastManager.getInstance(activity);
        driverMarkers = new ArrayList<>();
        storeMarkers = new ArrayList<>();
        serviceItems = new ArrayList<>();
        setupLists();
        setupAdapters();
        bottomCard.setOnClickListener(this);
        bookingOverlay.setOnClickListener(this);
        selectTypeButton.setOnClickListener(this);
        cancelTripButton.setOnClickListener(this);
        discountLayout.setOnClickListener(this);
        rideLaterLayout.setOnClickListener(this);
        destinationAddressText.setOnClickListener(this);
        whereToGoLayout.setOnClickListener(this);
        offerText.setOnClickListener(this);
        activity.servicesLayout.setOnClickListener(this);
        activity.backToTaxiButton.setOnClickListener(this);
        activity.pointsLayout.setOnClickListener(this);
        activity.tripInfoLayout.setOnClickListener(this);
        activity.goTripInfoLayout.setOnClickListener(this);
        // The info sheet is shown and wired only when enabled. Otherwise it keeps its layout
        // state.
        if (activity.preferenceHelper.isInfoSheetEnabled()) {
            activity.bottomSheetLayout.setVisibility(View.VISIBLE);
            activity.bottomSheetBehavior.setHideable(false);
            activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            MainDrawerActivity titleActivity = activity;
            titleActivity.titleText.setText(titleActivity.preferenceHelper.getInfoTitle());
            MainDrawerActivity subtitleActivity = activity;
            subtitleActivity.descriptionText.setText(subtitleActivity.preferenceHelper.getInfoSubtitle());
            activity.bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onSlide(View view, float slideOffset) {
                    // slideOffset runs from 0 (collapsed) to 1 (expanded) and goes negative toward
                    // hidden, so the arrow turns 0° to 180°, and -0.5 gives -90°.
                    MapFragment.this.activity.sheetIcon.setRotation(slideOffset * 180.0F);
                }

                @Override
                public void onStateChanged(View view, int newState) {}
            });
        }
        if (activity.preferenceHelper.isServiceListEnabled()) {
            setTaxiMode(true);
        }
        // createFromAsset throws if a font file is missing from the assets.
        exoLightFont = Typeface.createFromAsset(activity.getAssets(), "fonts/Exo2-Light.ttf");
        mavenLightFont = Typeface.createFromAsset(activity.getAssets(), "fonts/maven_pro_light_300.otf");
        euclidBoldFont = Typeface.createFromAsset(activity.getAssets(), "fonts/euclid_circular_b_semibold.otf");
        greetingText.setTypeface(exoLightFont);
        try {
            if (activity.preferenceHelper.isShakeEnabled()) {
                shakeLayout.setVisibility(View.VISIBLE);
                shakeLayout.setOnClickListener(this);
            }
        } catch (Exception e) {}
        detailItems = new ArrayList<>();
        driverDetailTexts = new String[]{activity.getResources().getString(com.feres.user.R.string.dialog_driver_detail_text),
                activity.getResources().getString(com.feres.user.R.string.dialog_driver_detail_text_2),
                activity.getResources().getString(com.feres.user.R.string.dialog_driver_detail_text_1)};
        tripInfoLayout.setOnClickListener(this);
        milesBalanceLayout.setOnClickListener(this);
        serviceAddressText.setOnClickListener(this);
        scanIcon.setOnClickListener(this);
        cartLayout.setOnClickListener(this);
        cartContainer.setOnClickListener(this);
        cartIcon.setOnClickListener(this);
        // Resumes straight into services mode only when a trip is active, a trip id is stored and
        // the saved map mode is "TMAP". Taxi views are hidden and services reloaded.
        if (activity.preferenceHelper.isTripActive() && activity.preferenceHelper.getTripId() != null
                && activity.preferenceHelper.getMapMode().equals("TMAP")) {
            loadTrip(activity.preferenceHelper.getTripData());
            promoLayout.setVisibility(View.GONE);
            shortcutsLayout.setVisibility(View.GONE);
            categoriesLayout.setVisibility(View.GONE);
            offersLayout.setVisibility(View.GONE);
            servicesRecycler.setVisibility(View.GONE);
            activity.userPointsText.setText(milesBalance + " " + activity.getResources().getString(com.feres.user.R.string.text_feres_miles));
            // Double.parseDouble throws on a non-numeric balance. The "0.0" default keeps a first
            // resume parseable and formats as zero.
            milesAmountText = AppUtils.formatDecimal(Double.parseDouble(milesBalance));
            pickupAddressText.setText(LocationStore.getInstance().getDisplayAddress());
            taxiLayout.setVisibility(View.GONE);
            servicesFrame.setVisibility(View.VISIBLE);
            serviceAddressText.setText(activity.tripRequest.getDisplayAddress());
            sessionInfoText.setText(sessionInfo.getDescription());
            activity.whereToLayout.setVisibility(View.GONE);
            activity.taxiToolbar.setVisibility(View.GONE);
            activity.prepareTripViews();
            activity.servicesToolbar.setVisibility(View.VISIBLE);
            setTaxiMode(true);
            setTaxiViewsVisible(false);
            refreshPanels();
        }
        // The same drawable is used as placeholder and error, so a missing or failed profile image
        // looks identical.
        Glide.with(this).load(activity.preferenceHelper.getProfileImage()).override(200, 200)
                .placeholder(com.feres.user.R.drawable.ellipse)
                .error(com.feres.user.R.drawable.ellipse).circleCrop().into(profileImage);
        profileButton.setOnClickListener(this);
        pickupAddressText.setOnClickListener(this);
        servicesHeaderLayout.setOnClickListener(this);
        // The local variable is the same list as the static field used inside the listener.
        RecyclerView adsList = MapFragment.adsList;
        adsList.addOnItemTouchListener(new RecyclerTouchListener(activity, adsList, new ItemClickListener() {
            @Override
            public void onClick(View view, int position) {}

            @Override
            public void onLongClick(View view, int position) {
                // A long press stops the ads list from taking focus. A short tap does nothing.
                MapFragment.adsList.setFocusable(false);
            }
        }));
        foodText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MapFragment.this.activity.openStores("Food");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Code 32 is handled apart from the others and only recenters on RESULT_OK. The other
        // codes are listed in the switch.
        if (requestCode != 32) {
            switch (requestCode) {
                case 1001:
                    // Runs whatever the result code is.
                    moveCameraToMyLocation(true);
                    break;
                case 1002:
                    if (resultCode == 1) {
                        activity.whereToLayout.setVisibility(View.GONE);
                        // Both 1002 and 1004 mark a custom destination and clear manual-pickup and
                        // pickup-changed before acting on it.
                        destinationMode = true;
                        customLocationSet = true;
                        manualPickup = false;
                        pickupChanged = false;
                        goWithDestination();
                    }
                    break;
                case 1003:
                    if (resultCode == 1) {
                        goWithDestination();
                    }
                    break;
                case 1004:
                    // Hidden even when the result is not 1, unlike the 1002 branch.
                    activity.whereToLayout.setVisibility(View.GONE);
                    if (resultCode == 1) {
                        destinationMode = true;
                        customLocationSet = true;
                        manualPickup = false;
                        pickupChanged = false;
                        destinationLayout.setVisibility(View.VISIBLE);
                        serviceAddressText.setText(activity.tripRequest.getDisplayAddress());
                        pickupLatLng = activity.tripRequest.getPickupLatLng();
                        promoLayout.setVisibility(View.GONE);
                        shortcutsLayout.setVisibility(View.GONE);
                        categoriesLayout.setVisibility(View.GONE);
                        refreshPanels();
                    }
                    break;
                default:
                    break;
            }
        } else if (resultCode == Activity.RESULT_OK) {
            moveCameraToMyLocation(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.feres.user.R.id.BTNCancelTrip:
                activity.showCancelReasonDialog(this);
                break;
            case com.feres.user.R.id.UserPoints:
            case com.feres.user.R.id.exchangePoint:
            case com.feres.user.R.id.llMilesBalance:
            case com.feres.user.R.id.llPoint:
                activity.openPointsDisplay();
                break;
            case com.feres.user.R.id.btnNext:
            case com.feres.user.R.id.llGoTripInfo:
            case com.feres.user.R.id.llTtripInfo:
                // Only an accepted trip reacts. A started one opens the trip screen, otherwise
                // details are shown. Any other state ignores the tap.
                if (activity.cacheManager.getIsProviderAccepted() == 1) {
                    if (activity.cacheManager.getTripStatus() == 6) {
                        activity.showTripFragment();
                        break;
                    }
                    activity.showTripFragment();
                }
                break;
            case com.feres.user.R.id.btnSelectType:
                // With the fares shown the button books (handleGoAction).
                if (isFareEstimated) {
                    handleGoAction();
                    break;
                }
                if (activity.tripRequest.getDestinationLatLng() != null) {
                    // The coordinates are narrowed to float before the distance check. Near 40°
                    // latitude a float step is 2^-18 ≈ 0.0000038 degrees, roughly 0.4 m, so very
                    // short trips can be judged on slightly shifted points.
                    if (isWithinMinDistance((float) activity.tripRequest.getPickupLatLng().latitude, (float) activity.tripRequest.getPickupLatLng().longitude,
                            (float) activity.tripRequest.getDestinationLatLng().latitude, (float) activity.tripRequest.getDestinationLatLng().longitude)) {
                        // bookingInProgress blocks repeat taps from opening vehicle types twice. While
                        // it is true, a tap does nothing and shows no message.
                        if (!bookingInProgress) {
                            bookingInProgress = true;
                            goWithDestination();
                        }
                        break;
                    }
                    showMessageDialog("", false);
                    break;
                }
                if (!bookingInProgress) {
                    // Without a destination the flow continues only when drop-off is optional
                    // (value 1). Otherwise the user is asked for a drop-off point.
                    if (activity.preferenceHelper.getDropOffOptional() == 1) {
                        bookingInProgress = true;
                        goWithDestination();
                        break;
                    }
                    showMessageDialog(activity.getResources().getString(com.feres.user.R.string.text_enter_drop_off_point), true);
                }
                break;
            case com.feres.user.R.id.btnsend:
                // The form is validated before the request guard, so invalid input never sets
                // bookingInProgress.
                if (validateReceiver() && !bookingInProgress) {
                    bookingInProgress = true;
                    createDeliveryRequest(locationInput.getText().toString(), nameInput.getText().toString(), phoneInput.getText().toString(),
                            descriptionInput.getText().toString(), deliveryTypeName, deliveryTypeId);
                }
                break;
            case com.feres.user.R.id.cartLayout:
            case com.feres.user.R.id.llcart:
                openCartActivity();
                break;
            case com.feres.user.R.id.ivAddEmail:
                activity.openAddEmail();
                break;
            case com.feres.user.R.id.ivBackIcon:
                coordinatorLayout.setVisibility(View.VISIBLE);
                setMainViewsEnabled(true);
                // Mirrors the back-key listener: a vehicle selection with an expanded tracker only
                // collapses it, otherwise the selection closes and the map resets.
                if (vehicleSelectionView.getVisibility() == View.VISIBLE && activity.preferenceHelper.getTripId() == null) {
                    if (trackerExpanded) {
                        activeTracker.collapse();
                        trackerExpanded = false;
                        break;
                    }
                    bottomCard.setVisibility(View.GONE);
                    backIcon.setVisibility(View.GONE);
                    vehicleSelectionShade.setVisibility(View.GONE);
                    rideLaterIcon.setVisibility(View.GONE);
                    showBookingPanel(false);
                    goWithFirstView();
                    break;
                }
                // The booking panel closes only when no trip id is stored. Destination mode is
                // cleared and the map recenters.
                if (bookingPanel.getVisibility() == View.VISIBLE && activity.preferenceHelper.getTripId() == null) {
                    destinationMode = false;
                    showBookingPanel(false);
                    goWithFirstView();
                    moveCameraToMyLocation(false);
                }
                break;
            case com.feres.user.R.id.ivCloseTripDialog:
                dismissAlertDialog();
                break;
            case com.feres.user.R.id.ivDeliveryIcon:
            case com.feres.user.R.id.tvdestinationdeliver:
                {
                    LocationStore tripRequest = activity.tripRequest;
                    // Source is copied from the current pickup before the delivery screen opens,
                    // so it starts from that point.
                    tripRequest.setSourceLatLng(tripRequest.getPickupLatLng());
                    openDestinationDelivery();
                    break;
                }
            case com.feres.user.R.id.ivDialCallCenter:
                {
                    MainDrawerActivity baseActivity = activity;
                    baseActivity.callPhone(baseActivity.preferenceHelper.getCallCenterNumber());
                    break;
                }
            case com.feres.user.R.id.ivGoDestination:
                if (!AppUtils.isLocationEnabled(activity) && activity.preferenceHelper.isLocationRequired()) {
                    activity.showMapDialog();
                    break;
                }
                destinationRequested = true;
                destinationSet = false;
                destinationMode = false;
                openDestinationSearch(true);
                break;
            case com.feres.user.R.id.ivOffer:
            case com.feres.user.R.id.tvOffer:
                offerShownAutomatically = false;
                // Clearing the flag marks this dialog as user-opened. It only shows with at least
                // one goal and offers enabled.
                if (goalItems.size() > 0 && activity.preferenceHelper.isOffersEnabled()) {
                    showGoalsDialog();
                }
                break;
            case com.feres.user.R.id.ivRideLater:
                showSchedulePicker();
                break;
            case com.feres.user.R.id.ivScan:
                if (activity.preferenceHelper.isScanEnabled()) {
                    activity.openScan();
                }
                break;
            case com.feres.user.R.id.ivTargetLocation:
                // The label and use-current-location preference are reset before the location
                // check, so they change even when only the dialog is shown.
                customLocationSet = false;
                this.locationLabel.setText(activity.getResources().getString(com.feres.user.R.string.text_my_loc));
                activity.preferenceHelper.setUseCurrentLocation(true);
                if (!AppUtils.isLocationEnabled(activity)) {
                    activity.showMapDialog();
                    break;
                }
                moveCameraToMyLocation(true);
                break;
            case com.feres.user.R.id.ivTargetLocation2:
                {
                    manualPickup = false;
                    targetTapped = true;
                    // With no trip, existing nearby markers take priority over recentering on the
                    // user. During a trip the button frames the route if one is stored.
                    if (activity.preferenceHelper.getTripId() == null) {
                        if (!AppUtils.isLocationEnabled(activity) && activity.preferenceHelper.isLocationRequired()) {
                            activity.showMapDialog();
                            break;
                        }
                        ArrayList<Marker> nearbyMarkers = this.nearbyMarkers;
                        if (nearbyMarkers != null && nearbyMarkers.size() > 0) {
                            fitMarkersInView(true, this.nearbyMarkers);
                            break;
                        }
                        activity.preferenceHelper.setUseCurrentLocation(true);
                        if (!AppUtils.isLocationEnabled(activity)) {
                            activity.showMapDialog();
                            break;
                        }
                        moveCameraToMyLocation(true);
                        break;
                    }
                    ArrayList<LatLng> routePoints = this.routePoints;
                    if (routePoints != null) {
                        zoomToPoints(mapController, routePoints);
                    }
                    break;
                }
            case com.feres.user.R.id.ivTargetLocation3:
                customLocationSet = false;
                if (!AppUtils.isLocationEnabled(activity) && activity.preferenceHelper.isLocationRequired()) {
                    activity.showMapDialog();
                    break;
                }
                // Once a route is on screen, this button frames the route instead of the user's
                // position.
                if (routeShown) {
                    zoomToPoints(mapController, routePoints);
                    break;
                }
                moveCameraToMyLocation(true);
                break;
            // Returns from services to taxi views. The stored map mode is not changed here.
            case com.feres.user.R.id.ivToolbakBacktexi:
                taxiLayout.setVisibility(View.VISIBLE);
                servicesFrame.setVisibility(View.GONE);
                bookingPanel.setVisibility(View.GONE);
                activity.taxiToolbar.setVisibility(View.GONE);
                setTaxiMode(false);
                setTaxiViewsVisible(true);
                break;
            case com.feres.user.R.id.llDestinationAddress:
            case com.feres.user.R.id.tvMapDestinationAddress:
                if (!AppUtils.isLocationEnabled(activity) && activity.preferenceHelper.isLocationRequired()) {
                    activity.showMapDialog();
                    break;
                }
                destinationRequested = true;
                destinationSet = false;
                destinationMode = false;
                openDestinationSearch(false);
                break;
            case com.feres.user.R.id.llDiscount:
                activity.openPointsDisplay();
                break;
            case com.feres.user.R.id.llRideLater:
            case com.feres.user.R.id.llWhereToGo:
                {
                    // The use-current-location preference is set before checking that location is
                    // enabled.
                    activity.preferenceHelper.setUseCurrentLocation(true);
                    if (!AppUtils.isLocationEnabled(activity)) {
                        activity.showMapDialog();
                        break;
                    }
                    // destinationRequested is set before the location checks below, so it stays
                    // true even when the search is not opened.
                    destinationRequested = true;
                    MainDrawerActivity baseActivity = activity;
                    if (MainDrawerActivity.currentLocation != null) {
                        // Zero latitude or zero longitude counts as "no pickup yet", so a point
                        // exactly on the equator or prime meridian takes the re-resolve path
                        // below.
                        if (baseActivity.tripRequest.getPickupAddress() != null && !activity.tripRequest.getPickupAddress().isEmpty()
                                && activity.tripRequest.getPickupLatLng() != null && activity.tripRequest.getPickupLatLng().latitude != 0.0
                                && activity.tripRequest.getPickupLatLng().longitude != 0.0) {
                            destinationMode = false;
                            openDestinationSearch(false);
                            break;
                        }
                        try {
                            LatLng lng = new LatLng(MainDrawerActivity.currentLocation.getLatitude(),
                                    MainDrawerActivity.currentLocation.getLongitude());
                            // The cache is cleared before saving so it holds only this one
                            // current-location fix.
                            locationCache.clear();
                            locationCache.saveLocation(String.valueOf(MainDrawerActivity.currentLocation.getLatitude()),
                                    String.valueOf(MainDrawerActivity.currentLocation.getLongitude()));
                            activity.tripRequest.setSourceLatLng(lng);
                            // Resolve the address on the device when a geocoder is available
                            if (Geocoder.isPresent()) {
                                // Each tap's lookup runs on the shared AsyncTask thread pool. The
                                // address arrives later, after pickupLatLng and the request pickup
                                // below are already set.
                                new PickupAddressTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new LatLng[]{lng});
                            } else {
                                reverseGeocode(lng);
                            }
                            pickupLatLng = lng;
                            activity.tripRequest.setPickupLatLng(lng);
                            break;
                        } catch (RuntimeException e) {
                            // Any runtime failure while seeding the pickup ends the click
                            // silently, with no search opened.
                            break;
                        }
                    }
                    // Reached only when no current location fix exists yet.
                    AppUtils.showToast("Looking for address", baseActivity);
                    break;
                }
            case com.feres.user.R.id.llServices:
                // Stores "FMAP" as the map mode; startup compares this preference with "TMAP" to
                // decide whether to resume services mode.
                activity.preferenceHelper.setMapMode("FMAP");
                taxiLayout.setVisibility(View.GONE);
                servicesFrame.setVisibility(View.VISIBLE);
                serviceAddressText.setText(activity.tripRequest.getDisplayAddress());
                activity.whereToLayout.setVisibility(View.GONE);
                setTaxiMode(true);
                setTaxiViewsVisible(false);
                // Services reload every time this entry is tapped.
                refreshPanels();
                sessionInfoText.setText(sessionInfo.getDescription());
                break;
            case com.feres.user.R.id.llShake:
                activity.openShake();
                break;
            default:
                break;
        }
    }

    public PlacesAutocompleteAdapter requestStore;
    public AppPreferences preferences;
    BottomSheetBehavior bottomSheet;
    BottomSheetBehavior cancelBehavior, rideLaterBehavior;

    /**
     * Cleared in onPause only when an ActiveTracker exists. Without a tracker it keeps its
     * previous value.
     */
    private boolean isMapReady = false;
    public static FrameLayout mainFrame, allServicesLayout;
    public static RecyclerView adsList, servicesRecycler, recommendedStoresRecycler, storesRecycler;
    public static RecyclerView optionRecycler, bottomRecyclerView;
    public static View noServiceSheet, bookingView, rideLaterSheet, cancelSheet, progressView;
    /**
     * Assigned in onCreateView after the bottom sheet behaviors are created, so a reader of
     * instance sees them already set.
     */
    private static MapFragment instance;
    private LinearLayout connectingDriverLayout;
    private MyFontButton cancelTripButton, bookButton;
    private ImageView toolbarIcon, callCenterIcon;
    private MyFontTextView connectingDriverText;
    private LinearLayout destinationAddressLayout;
    private MyFontTextView discountText;
    private boolean pickupEnabled;
    private ArrayList<LatLng> routePoints, routePoints2;
    private CustomCircularProgressView profileLoader;
    private LinearLayout topRatedLayout, commercialsLayout;
    private LinearLayout favoritesLayout;
    private FrameLayout pinViewCircle;
    private MyFontTextView fromText, etaText3;
    private ImageView backToTaxiIcon;
    private ImageView avatarIcon, exchangePointIcon;
    private MyFontTextView etaText, pointsText, etaText2;
    private MyFontTextView foodButton;
    private ShimmerFrameLayout shimmerLayout, servicesShimmerLayout, loadingShimmer;
    private AutoScrollViewPager dealsPager;
    public boolean nearbyRunning = false;
    private ImageView backIcon2;
    private com.renlaro.rider.ConnectivityReceiver connectivityReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_map, container,
                false);
        mapView = (CustomEventMapView) rootView.findViewById(R.id.mapView);
        callCenterIcon = (ImageView) rootView.findViewById(R.id.ivDialCallCenter);
        callCenterIcon.setOnClickListener(this);


        preferences = AppPreferences.getInstance(activity);


        targetLocationIcon = (ImageView) rootView.findViewById(R.id.ivTargetLocation);
        currentLocationButton = (ImageView) rootView.findViewById(R.id.ivTargetLocation3);
        myLocationIcon = (ImageView) rootView.findViewById(R.id.ivTargetLocation2);
        toolbarIcon = (ImageView) rootView.findViewById(R.id.ivToolbarIcon);
        optionRecycler = (RecyclerView) rootView.findViewById(R.id.rcvMapVehicleType);
        bottomRecyclerView = (RecyclerView) rootView.findViewById(R.id.rcvMapEmergencyType);
        carImage = (ImageView) rootView.findViewById(R.id.ivMapCar);
        actionIcon = (ImageView) rootView.findViewById(R.id.ivGoDestination);
        shakeLayout = (LinearLayout) rootView.findViewById(R.id.llShake);
        rideLaterIcon = (ImageView) rootView.findViewById(R.id.ivRideLater);
        backIcon = (ImageView) rootView.findViewById(R.id.ivBackIcon);
        bottomCard = (CardView) rootView.findViewById(R.id.cardWhereTo);
        pickupAddressLayout = (LinearLayout) rootView.findViewById(R.id.llMapAddress);
        destinationAddressLayout = (LinearLayout) rootView.findViewById(R.id.llDestinationAddress);
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.llmylocation);
        connectingDriverLayout = (LinearLayout) rootView.findViewById(R.id.llConnectingDriver);
        pickupAddressText = (MyFontTextView) rootView.findViewById(R.id.tvMapPickupAddress);
        connectingDriverText = (MyFontTextView) rootView.findViewById(R.id.tvConnectingYouNearDriver);
        destinationAddressText = (MyFontTextView) rootView.findViewById(R.id.tvMapDestinationAddress);
        destinationText = (MyFontTextView) rootView.findViewById(R.id.tvMapEta1);
        discountText = (MyFontTextView) rootView.findViewById(R.id.tvDiscount);
        distanceLayout = (LinearLayout) rootView.findViewById(R.id.llTime);
        discountLayout = (LinearLayout) rootView.findViewById(R.id.llDiscount);
        bottomBarLayout = (LinearLayout) rootView.findViewById(R.id.llTargetLocation);
        centerPin = (ImageView) rootView.findViewById(R.id.ivUserPin);
        favouriteAddressLayout = (LinearLayout) rootView.findViewById(R.id.llFavouriteAddress);
        emergencyTypeLayout = (LinearLayout) rootView.findViewById(R.id.llEmergencyTypeList);
        cancelTripButton = (MyFontButton) rootView.findViewById(R.id.BTNCancelTrip);
        bookButton = (MyFontButton) rootView.findViewById(R.id.btnSelectType);
        // Both flags are reset to true each time the view is created, not only on first creation.
        pickupEnabled = true;
        addressPending = true;
        mapFrame = (FrameLayout) rootView.findViewById(R.id.mapFrameLayout);
        pulsator = (PulsatorLayout) rootView.findViewById(R.id.pulsator);
        progressView2 = (GeometricProgressView) rootView.findViewById(R.id.progressView);
        fromText = (MyFontTextView) rootView.findViewById(R.id.map_address_text);
        etaText3 = (MyFontTextView) rootView.findViewById(R.id.txtYouAreHere);
        titleText = (MyFontTextView) rootView.findViewById(R.id.tvWhereToGo);
        activity.dismissPermissionDialog();
        handler = new Handler();
        /*
         * Blinking animation: fades between full and partial opacity.
         */

        blinkAnimation.setDuration(800);
        // A linear interpolator keeps the fade rate constant, with no easing at either end of each
        // cycle.
        blinkAnimation.setInterpolator(new LinearInterpolator()); // do not alter
        // animation
        // rate
        blinkAnimation.setRepeatCount(Animation.INFINITE); // Repeat animation
        // infinitely
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        // Route, response and marker lists start empty each time the view is created. Data from an
        // earlier view is not carried over.
        markerList = new ArrayList<VehicleType>();
        handler = new Handler();
        uiHandler = new Handler();
        routePoints = new ArrayList<LatLng>();
        rawResponses = new ArrayList<>();
        routePoints2 = new ArrayList<LatLng>();
        activeRequests = new ArrayList<Marker>();
        driverMarkerList = new ArrayList<Marker>();
        requestStore = new PlacesAutocompleteAdapter(FacebookSdk.getApplicationContext());
        pinViewCircle = rootView.findViewById(R.id.pin_view_circle);
        profileLoader = rootView.findViewById(R.id.profile_loader);
        infoCard = rootView.findViewById(R.id.cardViewSelectType);
        bottomSheet2 = rootView.findViewById(R.id.cllMain);
        addEmailIcon = rootView.findViewById(R.id.ivAddEmail);

        bookingView = rootView.findViewById(R.id.llVehicleTypeList);
        noServiceSheet = rootView.findViewById(R.id.llNoService);
        // BottomSheetBehavior.from throws IllegalArgumentException unless the view is a direct
        // child of a CoordinatorLayout and has a BottomSheetBehavior. These four lookups depend on
        // that layout structure in fragment_map.
        fareSheetBehavior = BottomSheetBehavior.from(noServiceSheet);
        bottomSheet = BottomSheetBehavior.from(bookingView);
        cancelSheet = rootView.findViewById(R.id.llCancelBottomSheet);
        rideLaterSheet = rootView.findViewById(R.id.llRideLater);
        cancelBehavior = BottomSheetBehavior.from(cancelSheet);
        rideLaterBehavior = BottomSheetBehavior.from(rideLaterSheet);
        instance = this;
        categoryList = (RecyclerView) rootView.findViewById(R.id.rcvServices);
        loadingShimmer = (ShimmerFrameLayout) rootView.findViewById(R.id.shimmer_service);
        // This is the same llNoService view that noServiceSheet points to, so changes through
        // either field affect one view.
        bookingPanel = rootView.findViewById(R.id.llNoService);
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.corpickup);
        mainFrame = (FrameLayout) rootView.findViewById(R.id.mainFrameLayout);
        fareDetailsLayout = (LinearLayout) rootView.findViewById(R.id.llServices);
        whereToGoLayout = (LinearLayout) rootView.findViewById(R.id.llWhereToGo);
        allServicesLayout = (FrameLayout) rootView.findViewById(R.id.fl_allservices_Layout);
        servicesShimmerLayout = (ShimmerFrameLayout) rootView.findViewById(R.id.llshimerServices);
        etaText = (MyFontTextView) rootView.findViewById(R.id.tvOffer);
        pointsText = (MyFontTextView) rootView.findViewById(R.id.UserPoints);
        destinationText2 = (MyFontTextView) rootView.findViewById(R.id.tvdestinationdeliver);
        backIcon2 = (ImageView) rootView.findViewById(R.id.ivDeliveryIcon);
        cartCountText = (MyFontTextView) rootView.findViewById(R.id.tvCartCount);
        cartLayout = (LinearLayout) rootView.findViewById(R.id.llcart);
        cartContainer = (RelativeLayout) rootView.findViewById(R.id.cartLayout);
        backToTaxiIcon = (ImageView) rootView.findViewById(R.id.ivToolbakBacktexi);
        avatarIcon = (ImageView) rootView.findViewById(R.id.ivprofile);
        exchangePointIcon = (ImageView) rootView.findViewById(R.id.exchangePoint);
        progressView = rootView.findViewById(R.id.llshimerLayoutsheet);
        searchSheetBehavior = BottomSheetBehavior.from(progressView);
        offersShimmer = (ShimmerFrameLayout) rootView.findViewById(R.id.shimmerOffers);
        shimmerLayout = (ShimmerFrameLayout) rootView.findViewById(R.id.shimmerRecommended);
        etaText2 = (MyFontTextView) rootView.findViewById(R.id.tvUserPoints);
        adsList = (RecyclerView) rootView.findViewById(R.id.rcvTopAds);
        dealsPager = (AutoScrollViewPager) rootView.findViewById(R.id.vwPagerDealsOfTheDayAds);
        servicesRecycler = (RecyclerView) rootView.findViewById(R.id.rcvStore);
        recommendedStoresRecycler = (RecyclerView) rootView.findViewById(R.id.rcvRecommended);
        storesRecycler = (RecyclerView) rootView.findViewById(R.id.rcTopRated);
        foodButton = (MyFontTextView) rootView.findViewById(R.id.showallrestaurent);
        offersRecycler = (RecyclerView) rootView.findViewById(R.id.rcvhomepage);
        // Fixed size lets RecyclerView skip relayout of itself when adapter contents change. This
        // holds only while item changes never resize the list.
        offersRecycler.setHasFixedSize(true);
        offersRecycler.setLayoutManager(new LinearLayoutManager(activity));
        offersLayout = (LinearLayout) rootView.findViewById(R.id.llOfferes);
        topRatedLayout = (LinearLayout) rootView.findViewById(R.id.llTopRated);
        commercialsLayout = (LinearLayout) rootView.findViewById(R.id.llCommercials);
        moreStoresLayout = (LinearLayout) rootView.findViewById(R.id.llMoreStores);
        favoritesLayout = (LinearLayout) rootView.findViewById(R.id.llMilesBalance);
        recentLocationsList = (RecyclerView) rootView.findViewById(R.id.rvRecentLocations);
        recentLocationsList.setLayoutManager(new LinearLayoutManager(activity));
        appState = AppState.getInstance();

        // The ride later icon is only ever hidden here, never shown again. Turning the setting
        // back on takes effect only when the view is recreated.
        if (activity.preferenceManager.isRideLaterEnabled() == false) {
            rideLaterIcon.setVisibility(View.GONE);
        }
        goalItems = new ArrayList<>();
        return rootView;
    }

    /**
     * While a waiting dialog is showing, further calls do nothing and their message is dropped.
     * Cancelling goes through dismissWaitingDialog, so the dialog is closed in one place.
     */
    public void showWaitingDialog(String message) {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            return;
        }

        // Show waiting dialog
        waitingDialog = new WaitingDialog(activity, message) {
            @Override
            public void cancel() {
                dismissWaitingDialog();
            }
        };
        waitingDialog.show();
    }

    /**
     * Same single-dialog rule as showWaitingDialog. A second message is ignored while the first
     * dialog is showing.
     */
    public void showScheduleSuccessDialog(String message) {
        if (scheduleSuccessDialog != null && scheduleSuccessDialog.isShowing()) {
            return;
        }

        scheduleSuccessDialog = new ScheduleSuccessDialog(activity, message) {
            @Override
            public void cancel() {
                dismissScheduleSuccessDialog();
            }
        };
        scheduleSuccessDialog.show();
    }


    /**
     * A new dialog is created even when the activity is finishing, but it is only shown if the
     * activity is not finishing. The next call then creates another one, because the unshown
     * dialog reports isShowing as false.
     */
    public void showTripOrderLoadingDialog() {
        Dialog dialog = tripOrderLoadingDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        tripOrderLoadingDialog = new TripOrderLoadingDialog(activity) {
            @Override
            public void onCancelClicked() {
                dismissTripDialog();
                // Clearing the flag after dismissal lets a new booking start once the user cancels
                // the loading dialog.
                bookingInProgress = false;
            }
        };
        if (!activity.isFinishing()) {
            tripOrderLoadingDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The MapView lifecycle call is forwarded before the superclass call.
            mapView.onDestroy();
            super.onDestroy();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroyView() {
        try {
            broadcastManager
                    .unregisterReceiver(tripEventReceiver);
            super.onDestroyView();
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        try {
            // The tracker is paused before the MapView, and only if one exists.
            if (activeTracker != null) {
                activeTracker.pause();
                isMapReady = false;
            }
            mapView.onPause();
            super.onPause();
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        try {
            // Only the superclass and MapView calls are guarded. The code below runs even if they
            // throw.
            super.onResume();
            mapView.onResume();
        } catch (Exception e) {
        }
        // When shake is disabled, the promo view is hidden and its animation cleared, so the
        // animation does not keep running on a gone view.
        if (activity.preferenceManager.isShakeEnabled() == false) {
            shakeLayout.setVisibility(View.GONE);
            shakeLayout.clearAnimation();
        }
        rideLaterBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // A view receives key events only while it has focus. Making the root focusable in touch
        // mode and requesting focus lets backKeyListener see them.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(backKeyListener);
        activity.setToolbarAlpha(0);
        // The add icon shows only when neither home nor work is saved. If at least one exists, the
        // edit icon shows.
        if (activity.localCache.getSavedHome() == null && activity.localCache.getSavedWork() == null) {
            actionIcon.setImageResource(R.drawable.ic_add);
        } else {
            actionIcon.setImageResource(R.drawable.ic_edit);
        }

        updateLocationLabels();

        // The cart count is refreshed on resume only when the all-services layout is visible and
        // the session is active.
        if (allServicesLayout.getVisibility() == View.VISIBLE) {
            if (preferences.isActive()) {
                activity.hideToolbar();
                activity.appToolbar.setNavigationIcon(null);
                activity.offerScanLayout.setVisibility(View.GONE);
                String items = preferences.getCartCount();
                cartCountText.setText(items);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            // MapView state is written into the same bundle before the superclass saves its own.
            mapView.onSaveInstanceState(outState);
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
        try {
            super.onStart();
            // Trip state is reset and the status schedule stopped before checkTripStatus runs.
            activity.isTripRunning = false;
            activity.stopTripStatusSchedule();
            // TextUtils.isEmpty treats null and "" alike, so a missing email also triggers the
            // update.
            if (activity.preferenceManager.isLoggedIn() && TextUtils.isEmpty(activity.preferenceManager.getEmail())) {
                activity.updateUserDetails();
            }

            // A device id is generated only when logged in and none is stored. After that it is
            // reused on every start.
            if (activity.preferenceManager.isLoggedIn() && TextUtils.isEmpty(activity.preferenceManager.getDeviceId())) {
                activity.preferenceManager.setDeviceId(AppUtils.generateRandomString());
            }

            checkTripStatus();
            // Nearby updates start here and are stopped in onStop, so they run only while the
            // fragment is started.
            startNearbyUpdates();
        } catch (Exception e) {
        }
    }

    @Override
    public void onStop() {
        try {
            super.onStop();
            activity.stopUserLocationSchedule();
        } catch (Exception e) {
        }
        // This call is outside the try block, so nearby updates stop even if super.onStop or
        // stopping the location schedule throws.
        stopNearbyUpdates();
    }

    public void startTutorial() {

        ShowcaseConfig basicParams = new ShowcaseConfig();
        basicParams.setDelay(500);

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(activity,
                "sequence map");


        // At position 1 this callback turns ride state on.
        sequence.setOnItemShownListener(new MaterialShowcaseSequence.OnSequenceItemShownListener() {
            @Override
            public void onShow(MaterialShowcaseView showcaseView, int position) {
                if (position == 1) {
                    setRideState(true);
                }
            }
        });

        sequence.setConfig(basicParams);
        // At position 0 this callback turns ride state off and reports to the activity through
        // noAction.
        sequence.setOnItemDismissedListener(new MaterialShowcaseSequence.OnSequenceItemDismissedListener() {
            @Override
            public void onDismiss(MaterialShowcaseView showcaseView, int position) {
                if (position == 0) {
                    setRideState(false);
                    activity.noAction();
                }
            }
        });
        sequence.start();
    }

    /**
     * Binds the views that the services, booking and trip panels use under their own names. Most
     * are the same views onCreateView binds under other names (same ids); the rest are the
     * panels only these code paths show.
     */
    private void initViews() {
        scheduleIcon = rideLaterIcon;
        offerIcon = rootView.findViewById(R.id.ivOffer);
        goDestinationIcon = rootView.findViewById(R.id.ivGoDestination);
        deliveryIcon = rootView.findViewById(R.id.ivDeliveryIcon);
        dialIcon = rootView.findViewById(R.id.ivDialCallCenter);
        selectTypeButton = rootView.findViewById(R.id.btnSelectType);
        bonusLayout = discountLayout;
        bonusText = rootView.findViewById(R.id.tvDiscount);
        rideLaterLayout = rootView.findViewById(R.id.llRideLater);
        scheduleLayout = rideLaterLayout;
        requestButtonView = whereToGoLayout;
        offerText = rootView.findViewById(R.id.tvOffer);
        scanIcon = rootView.findViewById(R.id.ivScan);
        cartIcon = rootView.findViewById(R.id.ivCart);
        tvCartCount = rootView.findViewById(R.id.tvCartCount);
        tripInfoLayout = rootView.findViewById(R.id.llTtripInfo);
        milesBalanceLayout = rootView.findViewById(R.id.llMilesBalance);
        serviceAddressText = rootView.findViewById(R.id.tvServiceAddress);
        greetingText = rootView.findViewById(R.id.tvGreeting);
        profileImage = rootView.findViewById(R.id.ivprofile);
        profileButton = profileImage;
        servicesHeaderLayout = rootView.findViewById(R.id.llServicesHeader);
        foodText = rootView.findViewById(R.id.showallrestaurent);
        bookingOverlay = rootView.findViewById(R.id.vwBookingOverlay);
        vehicleSelectionView = rootView.findViewById(R.id.llVehicleTypeList);
        vehicleSelectionShade = rootView.findViewById(R.id.vwVehicleShade);
        taxiLayout = rootView.findViewById(R.id.mainFrameLayout);
        servicesFrame = rootView.findViewById(R.id.fl_allservices_Layout);
        promoLayout = rootView.findViewById(R.id.llPromo);
        shortcutsLayout = rootView.findViewById(R.id.llShortcuts);
        categoriesLayout = rootView.findViewById(R.id.llCategories);
        destinationLayout = rootView.findViewById(R.id.llDeliveryDestination);
        sessionInfoText = rootView.findViewById(R.id.tvSessionInfo);
        locationLabel = rootView.findViewById(R.id.map_address_text);
        providerIconView = rootView.findViewById(R.id.ivMapCar);
        addressProgressView = rootView.findViewById(R.id.progressView);
        topBar = rootView.findViewById(R.id.llTopBar);
        hintText = rootView.findViewById(R.id.tvHint);
        searchIcon = rootView.findViewById(R.id.ivSearch);
        myLocationButton = rootView.findViewById(R.id.ivTargetLocation2);
        pickupLayout = rootView.findViewById(R.id.llMapAddress);
        actionView = pickupLayout;
        pickupTitleText = rootView.findViewById(R.id.txtYouAreHere);
        statusText = rootView.findViewById(R.id.tvConnectingYouNearDriver);
        tripProgressView = rootView.findViewById(R.id.llConnectingDriver);
        searchCard = rootView.findViewById(R.id.cardWhereTo);
        bookingLayout = rootView.findViewById(R.id.llBookingLayout);
        closeButton = rootView.findViewById(R.id.ivCloseBooking);
        fareCard = rootView.findViewById(R.id.cardFare);
        paymentLayout = rootView.findViewById(R.id.llPayment);
        bottomFrame = rootView.findViewById(R.id.flBottom);
        goalsLabel = rootView.findViewById(R.id.tvGoals);
        llBookingPanel = rootView.findViewById(R.id.llNoService);
        llAds = rootView.findViewById(R.id.llCommercials);
        adsViewPager = rootView.findViewById(R.id.vwPagerDealsOfTheDayAds);
        placesSheet = rootView.findViewById(R.id.llPlacesSheet);
        placesRecycler = rootView.findViewById(R.id.rvPlaces);
        placesRecycler.setLayoutManager(new LinearLayoutManager(activity));
        placesSheetBehavior = BottomSheetBehavior.from(placesSheet);
        typesSheetBehavior = bottomSheet;
    }

    /** Creates the lists the panels fill and the handlers and helpers they share. */
    private void setupLists() {
        deliveryTypes = new ArrayList<>();
        nearbyProviderList = new ArrayList<>();
        providerMarkers = new ArrayList<>();
        favoriteStores = new ArrayList<>();
        pickupMarkers = new ArrayList<>();
        stopMarkers = new ArrayList<>();
        tripMarkers = new ArrayList<>();
        recentLocations = new ArrayList<>();
        suggestedPlaces = new ArrayList<>();
        driverRoutePoints = new ArrayList<>();
        tripRoutePoints = new ArrayList<>();
        distances = new ArrayList<>();
        recentLocationDb = new LocationDb(activity);
        responseParser = activity.apiClient;
        sessionInfo = new app.util.SessionInfo(activity);
        initStatusHandler();
        setupOptionList();
        // The fare estimate refills the same vehicle-type list the option list shows (showVehicle
        // reads nearbyProviders right after the estimate fills cityTypes).
        cityTypes = nearbyProviders;
    }

    /** Shows the vehicle-type list (one adapter under three names) and listens for trip broadcasts. */
    private void setupAdapters() {
        optionRecycler.setAdapter(optionAdapter);
        cityTypeAdapter = optionAdapter;
        vehicleTypeAdapter = optionAdapter;
        registerRideReceiver();
    }

    /** The address field searches places through the same autocomplete as the search screen. */
    private void setupInputs() {
        addressAdapter = new app.adapters2.PlacesAutocompleteAdapter(activity);
    }

    private void clearPulseMarkers() {
        Marker[] frames = {pulseMarker1, pulseMarker2, pulseMarker3, pulseMarker4, pulseMarker5, pulseMarker6};
        for (Marker frame : frames) {
            if (frame != null) {
                frame.remove();
            }
        }
    }

    /** Removes the driver-approach and trip route lines from the map. */
    private void clearMapRoutes() {
        Polyline[] lines = {driverRouteLine, driverRouteAnimatedLine, tripRouteLine, tripRouteAnimatedLine, routeLine, routeShadow};
        for (Polyline line : lines) {
            if (line != null) {
                line.remove();
            }
        }
        isDriverRouteShown = false;
        isTripRouteShown = false;
        isRouteShown = routeShown = false;
    }

    private void setBookingState(boolean booking) {
        bookingInProgress = booking;
        bookingMode = booking;
    }

    private void showBookingPanel(boolean show) {
        bookingPanel.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** The map panels take touches only while they are enabled. */
    private void setMainViewsEnabled(boolean enabled) {
        coordinatorLayout.setEnabled(enabled);
        bottomCard.setEnabled(enabled);
        pickupAddressLayout.setEnabled(enabled);
    }

    /** The my-location and target buttons over the map. */
    private void showMapControls(boolean show) {
        bottomBarLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** The taxi home views: where-to bar and ride-later entry. */
    private void setTaxiViewsVisible(boolean visible) {
        whereToGoLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        rideLaterIcon.setVisibility(visible && activity.preferenceManager.isRideLaterEnabled() ? View.VISIBLE : View.GONE);
    }

    /**
     * A chosen pickup time turns the book button into a future booking, whose start time is the
     * delay worked out in onScheduleTimeSet.
     */
    private void updateScheduleView(boolean scheduled) {
        bookingMode = scheduled;
        isScheduledTrip = scheduled;
        if (scheduled) {
            startTime = scheduleDelay;
            bookButton.setText(getString(R.string.tex_book_trip));
        }
    }

    private void moveCameraTo(LatLng latLng) {
        mapController.animateCamera(CameraUpdateFactory.newLatLng(latLng));
    }

    /** A stored trip-status reply is parsed again so the services views show that trip. */
    private void loadTrip(String tripData) {
        if (!TextUtils.isEmpty(tripData)) {
            activity.apiClient.parseTripStatus(tripData);
        }
    }

    /**
     * A requested ride waiting for its driver (the status poll's answer until one accepts): the
     * searching sheet with its cancel button takes the place of the vehicle list.
     */
    public void showRideRequested() {
        infoCard.setVisibility(View.GONE);
        bookingView.setVisibility(View.GONE);
        rideLaterSheet.setVisibility(View.GONE);
        cancelSheet.setVisibility(View.VISIBLE);
        tripProgressView.setVisibility(View.VISIBLE);
        cancelTripButton.setVisibility(View.VISIBLE);
    }

    /** Back from the services to the taxi home: the screen is the map ("FMAP") again. */
    public void setHomeMode(boolean home) {
        if (home) {
            activity.preferenceManager.setCurrentScreen("FMAP");
            coordinatorLayout.setVisibility(View.VISIBLE);
        }
    }

    /** Provider-info reply (request 21): the driver card is filled from it. */
    private void handleLocationText(String response) {
        if (activity.apiClient.parseProviderInfo(response)) {
            activity.showDriverInfo();
        }
    }

    private GoalsAdapter goalsAdapter;
    private Runnable updateRunnable;
    private Polyline destinationLine;
    private String pendingRequestId = "", headerText = "";
    private boolean isLoading2 = false, firstLocationReceived = false;
    private boolean cameraMoveAllowed = false, requestPending = false;
    private String activeGoalId = "", activeGoalTarget = "", activeGoalDone = "";

    /**
     * Lists weekly goals with one switch each. Activation state lives in the GoalItem list and in
     * the fragment's activeGoal fields. hasUserToggled only ever goes from false to true for the
     * life of the adapter.
     */
    public class GoalsAdapter extends RecyclerView.Adapter<GoalsAdapter.GoalViewHolder> {
        private boolean hasUserToggled = false;
        private ArrayList<GoalItem> goals;
        private MainDrawerActivity activity;

        public GoalsAdapter(MainDrawerActivity activity, ArrayList<GoalItem> goals) {
            this.goals = goals;
            this.activity = activity;
        }
        protected class GoalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            MyFontTextViewSemiBold milesDescView;
            MyFontTextViewSemiBold milesView;
            SwitchCompat statusSwitch;
            private View dividerView;

            LinearLayout progressLayout;
            MyFontTextView targetText;
            ProgressBar progressBar;
            public GoalViewHolder(@NonNull View itemView) {
                super(itemView);
                milesDescView = itemView.findViewById(R.id.tvMilesDesc);
                milesView = itemView.findViewById(R.id.tvMiles);
                statusSwitch = itemView.findViewById(R.id.swStatus);
                dividerView = itemView.findViewById(R.id.vwDivider);

                progressLayout = itemView.findViewById(R.id.llUserProgress);
                targetText = itemView.findViewById(R.id.tvmain_target);
                progressLayout = itemView.findViewById(R.id.llUserProgress);
                progressBar = itemView.findViewById(R.id.prgWeeklymainProg);

                statusSwitch.setOnClickListener(this);
                milesDescView.setOnClickListener(this);
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.swStatus:
                        hasUserToggled = true;
                        int position = getBindingAdapterPosition();
                        boolean isChecked = goals.get(position).isActive();
                        // Tapping a switch clears every goal first, so at most one goal is active
                        // afterwards. If the tapped goal was already active it stays off;
                        // otherwise it becomes the only active one.
                        for (int i = 0; i < goals.size(); i++)
                            goals.get(i).setActive(false);
                        if (isChecked) {
                            goals.get(position).setActive(false);
                            activeGoalId = "";
                            activeGoalTarget = "";
                            activeGoalDone = "";
                            // Turning a goal off only schedules an unset on the server when the
                            // stored weekly goal id is not the literal string "null".
                            if (!MapFragment.this.activity.preferenceManager.getWeeklyGoalId().equals("null"))
                                hasPendingGoalReset = true;
                        } else {
                            goals.get(position).setActive(true);
                            activeGoalId = goals.get(position).getId();
                            // The target is trips plus extra trips, so trips "20" and extra "5"
                            // give "25". Non-numeric strings throw NumberFormatException here.
                            activeGoalTarget = String.valueOf(Integer.parseInt(goals.get(position).getTrips()) + Integer.parseInt(goals.get(position).getExtraTrips()));
                            activeGoalDone = String.valueOf(Integer.parseInt(goals.get(position).getMiles()) + Integer.parseInt(goals.get(position).getExtraMiles()));
                        }
                        // A full refresh is needed because the loop above may have changed the
                        // switch of every row, not just the tapped one.
                        goalsAdapter.notifyDataSetChanged();
                        break;
                    case R.id.tvMilesDesc:
                        MapFragment.this.activity.openGoalsTerms();
                        break;
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull GoalViewHolder holder, int position) {
            try {
                GoalItem goal = goals.get(position);
                // The switch reacts to taps only; dragging it is swallowed.
                holder.statusSwitch.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getActionMasked();
                        // Consuming ACTION_MOVE blocks dragging. Returning false for down and up
                        // lets the tap reach the click listener.
                        if (action == MotionEvent.ACTION_MOVE)
                            return true;
                        return false;
                    }
                });

                GoalItem lastGoal = goals.get(goals.size() - 1);
                // Until the user taps a switch, rows follow the weekly goal saved in preferences.
                // After the first tap, each row's isActive flag decides the switch.
                if (goal.getId().equals(MapFragment.this.activity.preferenceManager.getWeeklyGoalId())) {
                    if (!hasUserToggled) {
                        // The max is set before the progress because ProgressBar clamps progress
                        // to the current max.
                        holder.progressBar.setMax(Integer.parseInt(goal.getTrips()) + Integer.parseInt(goal.getExtraTrips()));
                        holder.statusSwitch.setChecked(true);
                        goal.setActive(true);

                        activeGoalId = goal.getId();
                        activeGoalTarget = String.valueOf(Integer.parseInt(goal.getTrips()) + Integer.parseInt(goal.getExtraTrips()));
                        activeGoalDone = String.valueOf(Integer.parseInt(goal.getMiles()) + Integer.parseInt(goal.getExtraMiles()));

                        // With 12 completed trips and a target of 25 this reads "12/25 …". At 25
                        // or more it becomes "100% …".
                        String progressTxt = (MapFragment.this.activity.preferenceManager.getCompletedTrips() + "/" + activeGoalTarget + " " + MapFragment.this.activity.getResources().getString(R.string.text_user_completed_trips));
                        if (MapFragment.this.activity.preferenceManager.getCompletedTrips() >= Integer.parseInt(activeGoalTarget)) {
                            progressTxt = ("100% " + MapFragment.this.activity.getResources().getString(R.string.text_user_completed_trips));
                        }

                        holder.progressLayout.setVisibility(View.VISIBLE);
                        holder.targetText.setText(progressTxt);
                        holder.progressBar.setProgress(MapFragment.this.activity.preferenceManager.getCompletedTrips());
                    } else {
                        holder.statusSwitch.setChecked(goal.isActive());
                        goal.setActive(goal.isActive());
                    }
                } else {
                    if (!hasUserToggled) {
                        // Before any tap, only the saved goal shows as checked.
                        holder.statusSwitch.setChecked(false);
                    } else {
                        holder.statusSwitch.setChecked(goal.isActive());
                    }
                }
                final String descTxt = MapFragment.this.activity.getResources().getString(R.string.text_miles_info, String.valueOf(Integer.parseInt(goal.getTrips()) + Integer.parseInt(goal.getExtraTrips())), String.valueOf(Integer.parseInt(goal.getMiles()) + Integer.parseInt(goal.getExtraMiles())));
                final String milesTxt = String.valueOf(Integer.parseInt(goal.getMiles()) + Integer.parseInt(goal.getExtraMiles()));

                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(descTxt);
                SpannableString seeHowTxt = new SpannableString(" " + MapFragment.this.activity.getResources().getString(R.string.text_see_how_it_works));
                seeHowTxt.setSpan(new ForegroundColorSpan(MapFragment.this.activity.getResources().getColor(R.color.text_see_color)), 0, seeHowTxt.length(), 0);
                ssb.append(seeHowTxt);

                holder.milesDescView.setText(ssb, TextView.BufferType.SPANNABLE);

                // "#,###" groups thousands with the default locale's separator, so 1500 shows as
                // "1,500".
                DecimalFormat formatter = new DecimalFormat("#,###");
                holder.milesView.setText(formatter.format(Double.parseDouble(milesTxt)) + " " + activity.getResources().getString(R.string.text_miles));

                // The last row gets its own text colour and no divider.
                if (goals.size() - 1 == position) {
                    holder.milesView.setTextColor(activity.getResources().getColor(R.color.text_miles_color));
                    holder.dividerView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Any parse failure in the goal strings is rethrown, so a malformed goal fails the
                // bind instead of showing a partial row.
                throw new RuntimeException(e);
            }
        }

        @NonNull
        @Override
        public GoalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(activity).inflate(R.layout.goals_offer_layout, parent, false);
            return new GoalViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return goals.size();
        }
    }

    /**
     * Bottom-anchored dialog that lists goals and applies the selection when the activate button
     * is pressed.
     */
    public class GoalsDialog extends Dialog implements View.OnClickListener {

        private RecyclerView offersRecycler;
        private MyFontButton activateButton;

        public GoalsDialog(@NonNull Context context,
                           ArrayList<GoalItem> goals) {
            super(context);
            // The no-title feature must be requested before setContentView, or the window rejects
            // it.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.goals_layout);

            offersRecycler = findViewById(R.id.rcOffers);
            activateButton = findViewById(R.id.btnActivateGoal);
            activateButton.setOnClickListener(this);

            offersRecycler.setLayoutManager(new LinearLayoutManager(context));
            // This replaces the fragment's goalsAdapter field, which the row click handler
            // notifies.
            goalsAdapter = new GoalsAdapter(activity, goals);
            offersRecycler.setAdapter(goalsAdapter);

            // The dialog is made full width and anchored to the bottom. The transparent background
            // lets the layout's own shape show.
            WindowManager.LayoutParams wmlp = getWindow().getAttributes();
            wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wmlp.gravity = Gravity.BOTTOM | Gravity.END;
            getWindow().setAttributes(wmlp);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnActivateGoal:
                    // A selected goal is saved. With none selected, the current goal is unset only
                    // if one was switched off, and the loading dialog is dismissed in that branch
                    // only.
                    if (!TextUtils.isEmpty(activeGoalId))
                        setWeeklyGoal(activeGoalId);
                    else {
                        AppLogger.log("is_unset_current_gaol: ", "" + hasPendingGoalReset);
                        if (hasPendingGoalReset) {
                            unsetWeeklyGoal();
                        }
                        dismissLoadingDialog();
                    }
            }
        }
    }

    /**
     * Reacts to trip status broadcasts by switching between the map, search and trip screens.
     */
    public class TripEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            switch (action) {
                // When a request is forwarded or cancelled by the provider, the map frame is shown
                // again and the activity's trip panels are hidden.
                case "renlaro.client.PROVIDER_FORWARDED":
                case "renlaro.client.TRIP_CANCEL_BY_PROVIDER":
                    activity.preferenceManager.setCurrentScreen("FMAP");
                    allServicesLayout.setVisibility(View.GONE);
                    mainFrame.setVisibility(View.VISIBLE);
                    activity.tripInfoLayout.setVisibility(View.GONE);
                    activity.bottomNavigation.setVisibility(View.GONE);
                    activity.navPointsLayout.setVisibility(View.GONE);
                    activity.cacheManager.setScheduleType(2);
                    activity.showMapFragmentAnimated();
                    break;
                case "renlaro.client.ACCEPTED":
                case "renlaro.client.PROVIDER_STARTED":
                    activity.preferenceManager.setCurrentScreen("FMAP");
                    allServicesLayout.setVisibility(View.GONE);
                    mainFrame.setVisibility(View.GONE);
                    activity.tripInfoLayout.setVisibility(View.GONE);
                    activity.bottomNavigation.setVisibility(View.GONE);
                    activity.navPointsLayout.setVisibility(View.GONE);
                    dismissTripDialog();
                    saveRecentLocation(activity.cacheManager.getDestinationAddress());
                    // Pending posts on uiHandler are dropped so none of them run after the trip
                    // screen is shown.
                    if (uiHandler != null) {
                        uiHandler.removeCallbacksAndMessages(null);
                    }
                    activity.onNavigationIconClicked();
                    activity.showTripFragment();
                    break;
                // When no provider is found, the request id is cleared and status polling stopped
                // before the UI state is reset. The user is then returned to the first map view.
                case "renlaro.client.NO_PROVIDER_FOUND":
                    cameraMoveAllowed = false;
                    dismissTripDialog();
                    isLoading2 = false;
                    if (uiHandler != null)
                        uiHandler.removeCallbacksAndMessages(null);
                    headerText = "";
                    activity.preferenceManager.setTripRequestId(null);
                    activity.stopTripStatusSchedule();
                    activity.onNavigationIconClicked();
                    AppUtils.showToast(activity.getResources().getString(R.string.message_no_provider_found), activity);
                    resetState();
                    currentLocationButton.setVisibility(View.GONE);
                    cancelSheet.setVisibility(View.GONE);
                    targetLocationIcon.setVisibility(View.VISIBLE);
                    setRideState(false);
                    goWithFirstView();
                    activity.preferenceManager.setCurrentScreen("FMAP");
                    allServicesLayout.setVisibility(View.GONE);
                    mainFrame.setVisibility(View.VISIBLE);
                    activity.tripInfoLayout.setVisibility(View.GONE);
                    activity.bottomNavigation.setVisibility(View.GONE);
                    activity.navPointsLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Reverse-geocodes a pickup point. The lookup runs in the background and the result updates
     * the pickup views on the main thread.
     */
    private class PickupAddressTask extends AsyncTask<LatLng, Integer, Address> {

        @Override
        protected Address doInBackground(LatLng... params) {
            LatLng latLng = params[0];
            Geocoder geocoder = new Geocoder(activity, new Locale("en", "US"));
            List<Address> addresses = null;
            try {
                // getFromLocation is a blocking call, which is why it runs in doInBackground. Only
                // the first match is requested. An IOException is logged and leads to a null
                // result.
                addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            } catch (IOException e) {
                Log.d("Exception_GetPickUp ", "1- " + e.getMessage());
            }
            if (addresses != null && !addresses.isEmpty())
                return addresses.get(0);
            return null;
        }

        @Override
        protected void onPostExecute(Address address) {
            super.onPostExecute(address);
            StringBuilder addressBuilder = new StringBuilder();
            try {
                if (address != null) {
                    // The city falls back from locality to sub-admin area to admin area, and can
                    // still end up null.
                    if (address.getLocality() != null) {
                        city = address.getLocality();
                    } else if (address.getSubAdminArea() != null) {
                        city = address.getSubAdminArea();
                    } else {
                        city = address.getAdminArea();
                    }
                    countryCode = address.getCountryCode();
                    AppUtils.dismissProgressDialog();
                    if (address.getMaxAddressLineIndex() > 0) {
                        for (int i = 0, maxIndex = address.getMaxAddressLineIndex(); i < maxIndex; i++) {
                            addressBuilder.append(address.getAddressLine(i));
                            addressBuilder.append(",");
                            addressBuilder.append("\n");
                        }
                        addressBuilder.append(address.getCountryName());
                    } else {
                        addressBuilder.append(address.getAddressLine(0));
                    }
                    // Geocoder gaps show up as "null" text. For example "Main St,null" becomes
                    // "Main St".
                    String addressText = addressBuilder.toString().replace(",null", "");
                    addressText = addressText.replace("null", "");
                    addressText = addressText.replace("Unnamed", "");
                    // An empty result leaves the pickup fields and progress view untouched.
                    if (!TextUtils.isEmpty(addressText)) {
                        // A pending fallback address takes priority over the geocoded text. It is
                        // used once and then cleared.
                        if (!TextUtils.isEmpty(fallbackAddress)) {
                            setLocationFromAddress(fallbackAddress);
                            fromText.setText("");
                            progressView2.setVisibility(View.GONE);
                            fallbackAddress = "";
                            handleAddress(address, true);
                        } else {
                            setLocationFromAddress(addressText);
                            fromText.setText(addressText);
                            progressView2.setVisibility(View.GONE);
                            handleAddress(address, true);
                        }
                    }
                }
            } catch (RuntimeException e) {
                Log.d("Exception GetPickUp 2", "2- " + e.getMessage());
            }
        }
    }
}
