/*
 * Runs the rider's in-trip map screen. It asks the server for the trip status, copies the cached
 * trip data into the views and a local cache, and places pickup, stop, destination and driver
 * markers and the cached route on a Google map. Every network call goes through ApiRequest2 with
 * an integer code, and onResponse2 sends each reply to a handler picked by that code.
 * TripStatusReceiver turns most local broadcasts into a new status request, so
 * handleTripStatusResponse is the hub that refreshes views, sounds, timers and dialogs through
 * handleStatusChange. The destination change, payment switch, promo, tip and SOS flows each run as
 * a request followed by its reply handler.
 */
package app.map;

import android.text.InputType;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.ChatActivity;
import com.renlaro.rider.DestinationSelectionActivity;
import com.renlaro.rider.MainDrawerActivity;
import com.renlaro.rider.call.CallManager;
import com.renlaro.rider.components.CallDriverDialog;
import com.renlaro.rider.components.ConfirmDialog;
import com.renlaro.rider.components.CustomEventMapView;
import com.renlaro.rider.components.DestinationChangeDialog;
import com.renlaro.rider.components.EmergencyOptionsDialog;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.MyFontTextViewMedium;
import com.renlaro.rider.components.MyFontTextViewSemiBold;
import com.renlaro.rider.components.NotificationDialog;
import com.renlaro.rider.components.SafetyAssistanceDialog;
import com.renlaro.rider.components.SosConfirmDialog;
import com.renlaro.rider.components.VerifyAccountDialog;
import com.feres.user.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.sendbird.calls.SendBirdCall;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapters2.PaymentListAdapter;
import calls.CallHelper;
import app.util.LocationHelper;
import models.PaymentGateway2;
import app.network2.ApiRequest2;
import app.util.AppLogger;
import app.util.AppUtils;
import com.bumptech.glide.Glide;
import app.util.LatLngInterpolator;
import app.util.SwipeTouchHelper;
import validation.CallValidator;

@SuppressWarnings("deprecation")

public class TripFragment extends BaseFragment implements OnMapReadyCallback, MainDrawerActivity.DrawerCallback, LocationHelper.LocationUpdateCallback, MainDrawerActivity.LocationCallback {

	/**
	 * Set true by the map frame's touch listener on ACTION_MOVE and cleared on ACTION_UP and after
	 * every camera idle. The camera-idle listener skips reverse geocoding while it is true, so the
	 * centre is only looked up once the finger has lifted. Because the field is static, every
	 * instance shares it.
	 */
	public static boolean mapTouched;
	private ImageView selectDestinationButton;
	/**
	 * The status value handleStatusChange waits for next. An event fires only when the reported
	 * status equals it, and each event method then moves it on (2 to 4, 4 to 6, 6 to 9). A sound
	 * or dialog therefore runs once per transition even though status replies repeat. On the first
	 * reply handleTripStatusResponse seeds it with the current status, so that status's event
	 * fires at once.
	 */
	private int lastStatus;
	View costDivider;
	private ImageView selectPaymentButton;
	/**
	 * Points the camera is fitted to. updateProviderMarkers rebuilds the list on every
	 * driver-location update with the driver, the pickup and, in status 6, the destination and
	 * stops. It is created in onActivityCreated, before any reply that uses it can arrive.
	 */
	private ArrayList<LatLng> routePoints;
	/**
	 * Set when a camera move starts with reason 1, which is GoogleMap's REASON_GESTURE. While
	 * true, zoomToRoute keeps its padding but does not move the camera, so automatic refits never
	 * fight the user's panning. The target-location button and several broadcasts clear it.
	 */
	private boolean cameraMovedByUser;
	private ImageView targetLocationButton;
	private LatLng destinationLatLng;
	private ImageView starIcon;
	/**
	 * Map centre recorded when the camera settles during destination picking. The confirm button
	 * places the destination marker here and does nothing while it is still null.
	 */
	private LatLng dragLatLng;
	private MyFontTextViewSemiBold carNumber;
	private ImageButton promoButton;
	private LatLng stop1LatLng;
	private DestinationChangeDialog fareChangeDialog;
	private MyFontButton confirmDestinationButton;
	private LatLng stop2LatLng;
	private RecyclerView shakeRecycler;
	private CustomEventMapView tripMap;
	private LatLng pickupLatLng;
	private EmergencyOptionsDialog helpOptionsDialog;
	private GoogleMap googleMap;
	private LocationHelper locationHelper;
	private SafetyAssistanceDialog driverInfoDialog;
	private MyFontTextView destinationText;
	private ImageButton cardButton;
	private SosConfirmDialog sosConfirmDialog;
	private MyFontTextView destAddressText;
	private ImageButton cashButton;
	private CallDriverDialog callDriverDialog;
	private MyFontTextView tripDestText;
	private LatLng providerLatLng;
	private View providerInfoDivider;
	private MyFontTextView tripDestText1;
	private VerifyAccountDialog promoDialog;
	private MyFontTextView editDestinationText;
	private MyFontTextView tripDestText2;
	private Dialog tipDialog;
	private MyFontTextView editDestinationText1;
	private MyFontTextView addStopText;
	private SoundPool soundPool;
	private MyFontTextView editDestinationText2;
	private MyFontTextView pickupAddressText;
	private int bulletinSoundId;
	private MyFontTextView paymentLabel;
	private int arrivedSoundId;
	private TripFragment fragmentInstance;
	private MyFontTextView tipTimerText;
	/**
	 * Set by the load listener as soon as any sample finishes loading, whatever its status. Both
	 * play methods need it, so no sound plays before the first load completes.
	 */
	private boolean soundLoaded;
	private MyFontTextView completedTripsText;
	/**
	 * One flag shared by the bulletin and arrival sounds. Once either plays, neither plays again
	 * until resetBulletinSound or resetArrivedSound clears the flag.
	 */
	private boolean soundPlaying;
	private MyFontTextView starText;
	private LinearLayout destinationLayout;
	private Marker destinationMarker;
	private LinearLayout totalTimeLayout;
	private Marker providerMarker;
	private LinearLayout totalCostLayout;
	private Marker pickupMarker;
	private LinearLayout mapCashLayout;
	private Marker stop1Marker;
	private LinearLayout mapCardLayout;
	private Marker stop2Marker;
	private LinearLayout waitTimeLayout;
	private FrameLayout selectPaymentLayout;
	private LinearLayout destinationAddressLayout;
	private FrameLayout mapFrame;
	private LinearLayout tripDestAddressLayout;
	private ConfirmDialog sosDialog;
	private LinearLayout carTimeLayout;
	/**
	 * Polyline handed over through onPolylineReady. It is kept apart from routePolyline so that
	 * each can be replaced on its own.
	 */
	private Polyline tripPolyline;
	private LinearLayout tripNoLayout;
	private PolylineOptions routePathOptions;
	private LinearLayout tripTokenLayout;
	private LinearLayout cancelRideLayout;
	private LinearLayout cancelTripLayout;
	private Spinner paymentSpinner;
	private LinearLayout shareTripLayout;
	/**
	 * List shared in place with paymentAdapter. parsePaymentMethods and setupPaymentOptions change
	 * this same instance, so notifyDataSetChanged is enough to refresh the spinner.
	 */
	private ArrayList<PaymentGateway2> paymentMethods;
	private LinearLayout callDriverLayout;
	private PaymentListAdapter paymentAdapter;
	private LinearLayout chatLayout;
	private ImageView driverCarIcon;
	private LinearLayout tripDestAddress1Layout;
	private ImageView sosButton;
	private LinearLayout tripDestAddress2Layout;
	private ImageView arrowRightIcon;
	private LinearLayout addStopLayout;
	private Dialog statusDialog;
	/**
	 * Set from "total_distance" in both forms of the driver-location reply.
	 */
	public Integer totalDistance;
	private LinearLayout pickupAddressLayout;
	private MyFontTextViewMedium driverName;
	private LinearLayout destinationsFareLayout;
	/**
	 * Green polyline of the cached route. drawProviderRoute and drawRouteFromPath remove the old
	 * one before adding a new one, so at most one of them is on the map.
	 */
	Polyline routePolyline;
	private MyFontTextViewMedium waitTimeLabel;
	private LinearLayout servicesLayout;
	private CameraPosition cameraPosition;
	private MyFontTextViewMedium cancelRideText;
	private NotificationDialog messageDialog;
	/**
	 * Guards stopTripTimer so that cancel and purge run only on a timer that startTripTimer
	 * actually scheduled.
	 */
	private boolean tripTimerRunning;
	private MyFontTextView carModel;
	private boolean cardPanelShown;
	private boolean arrivalTimerRunning;
	private MyFontTextView waitTimeValue;
	MyFontTextView totalTimeText;
	private boolean pathLoaded;
	private MyFontTextView totalCostText;
	private androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;
	/**
	 * Recreated in onResume and in startTripTimer, because a cancelled java.util.Timer cannot
	 * schedule new tasks.
	 */
	Timer tripTimer;
	private MyFontTextView routeLabel;
	private TripStatusReceiver tripReceiver;
	Timer arrivalTimer;
	private ImageView callDriverButton;
	/**
	 * Filled by ReverseGeocodeTask or handleGeocodeResponse and sent with a promo code. It stays
	 * null until one of those finishes.
	 */
	private String countryName;
	private ImageView driverPhoto;
	private String cityName;
	private ImageView messageDriverButton;
	/**
	 * Distance unit label derived from the cached distance unit on every status reply.
	 */
	private String unitName;
	private boolean isStopped;
	private ImageView clearDestButton;
	/**
	 * Behaviour of the driver detail panel. The callback added in onActivityCreated shows or hides
	 * the cancel row and the fare row as the panel expands or collapses.
	 */
	BottomSheetBehavior bottomSheet;
	private ImageView destinationPinButton;
	View driverDetailView;
	/**
	 * Once true, later status replies no longer parse payment methods, so the payment list and
	 * lastStatus are seeded from the first reply with status 1 or higher.
	 */
	private boolean routeLoaded = false;
	private String pickupAddress = "";
	private String destinationAddress = "";
	private boolean shouldRefresh = true;
	private float driverBearing = 0.0F;
	private float lastBearing = 0.0F;
	private boolean isFirstLoad = true;
	/**
	 * Stops repeated status replies in status 6 from restarting the trip timer. stopTripTimer
	 * clears it, so the timer starts again from server values after a pause.
	 */
	private boolean timeStarted = false;
	private boolean isPaused = false;
	private boolean autoZoomEnabled = true;
	private boolean pendingSelection = false;
	/**
	 * Set when a status reply reports status 6.
	 */
	private boolean tripStarted = false;
	private boolean routeDrawn = false;

	/**
	 * Handles the code 77 reply to requestDestinationChange. On success it clears the map, shows
	 * the new destination from the local cache and asks for the trip status, so markers and route
	 * are redrawn from the server's updated trip. On failure it shows the error code as a toast. A
	 * reply that fails to parse is only logged, and the progress view is not dismissed on that
	 * path.
	 */
	private void handleConfirmDestinationResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			if (json.getBoolean("success")) {
				// googleMap.clear removes every marker and polyline. clearMap also nulls the
				// marker fields, so the status handler adds fresh markers instead of updating
				// removed ones.
				clearMap();
				String message = json.getString("message");
				AppUtils.showMessageCodeStringToast(message, activity);
				shouldRefresh = true;
				AppUtils.dismissProgressDialog();
				setDestinationAddress(activity.localCache.getDestinationAddress());
				requestTripStatus();
			} else {
				String errorCode = json.getString("error_code");
				AppUtils.showErrorCodeStringToast(errorCode, activity);
				AppUtils.dismissProgressDialog();
			}
		} catch (JSONException e) {
			AppLogger.logError("tripFragment", e);
		}
	}

	/**
	 * Shows or hides the centre pin and the confirm button together. Other methods test the
	 * confirm button's visibility to decide whether destination picking is active: the camera-idle
	 * listener, updateProviderMarkers, toggleDestinationSelect, the back key and
	 * handleAutoDestination.
	 */
	private void setConfirmVisible(boolean visible) {
		if (visible) {
			destinationPinButton.setVisibility(View.VISIBLE);
			confirmDestinationButton.setVisibility(View.VISIBLE);
		} else {
			destinationPinButton.setVisibility(View.GONE);
			confirmDestinationButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles the code 17 status reply, the main refresh path. It rebuilds the local trip cache
	 * from cacheManager, fills the address rows, places markers and the route for the current
	 * status, sets up payment options on the first reply, fires status events through
	 * handleStatusChange and may start an in-app call. The order matters: lastStatus is seeded
	 * just before handleStatusChange runs, and the progress view is dismissed only after the views
	 * are filled.
	 */
	private void handleTripStatusResponse(String response) {
		// Clears the local cache first, so stops or a destination from an earlier reply are not
		// kept when this reply leaves them out. Only the values present below are written back.
		activity.localCache.clearTripCache();
		// Stops a bulletin sound that may still be playing and clears soundPlaying, so a new
		// status event can play its own sound.
		resetBulletinSound();
		// With an invalid reply or a map not yet ready, nothing below can be drawn, so the screen
		// returns to the map fragment.
		if (!activity.apiClient.isValidResponse(response) || googleMap == null) {
			AppUtils.dismissProgressDialog();
			activity.showMapFragmentAnimated();
			return;
		}
		// Loads the driver's car image into driverCarIcon, scaled to the map car size, with a
		// default car drawable as placeholder and on error. updateProviderMarkers turns that
		// view's drawable into the marker bitmap, so the marker shows the placeholder until the
		// download lands.
		Glide.with(activity.getApplicationContext())
				.load(activity.cacheManager.getDriverCarImageUrl())
				.override(activity.getResources().getInteger(R.integer.map_car_width), activity.getResources().getInteger(R.integer.map_car_height))
				.placeholder(R.drawable.driver_car)
				.error(R.drawable.driver_car)
				.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
				.into(driverCarIcon);

		// The cost row appears only when a fare exists and is above zero. A total cost of 0.0
		// hides the row and its divider.
		if (activity.cacheManager.hasFare() && activity.cacheManager.getTotalCost() > 0.0) {
			totalCostLayout.setVisibility(View.VISIBLE);
			totalCostText.setText(activity.preferenceManager.getCurrency() + " " + activity.cacheManager.getTotalCost());
		} else {
			totalCostLayout.setVisibility(View.GONE);
			costDivider.setVisibility(View.GONE);
		}
		try {
			// A successful reply already carries the driver details. Otherwise the activity
			// fetches them separately with this fragment as the listener.
			if (new JSONObject(response).getBoolean("success")) {
				updateDriverInfo(response);
			} else {
				activity.fetchProviderInfo(TripFragment.this);
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}

		try {
			JSONObject jsonResponse = new JSONObject(response);
			boolean success = jsonResponse.getBoolean("success");
			// A driver location embedded in the reply is used directly. Without it a separate
			// request goes out with code 25, and its reply arrives at
			// handleProviderLocationResponse.
			if (success && jsonResponse.has("providerLocation")) {
				JSONObject providerLocationObj = jsonResponse.getJSONObject("providerLocation");
				handleProviderLocation(providerLocationObj);
			} else {
				requestProviderLocation();
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		activity.fetchProviderInfo(TripFragment.this);

		unitName = AppUtils.getUnitName(activity, activity.cacheManager.getDistanceUnit());
		pickupAddressText.setText(AppUtils.trimAddress(activity.cacheManager.getPickupAddress()));
		activity.localCache.setPickupLatLng(new LatLng(activity.cacheManager.getPickupLatitude(), activity.cacheManager.getPickupLongitude()));
		activity.localCache.setPickupAddress(activity.cacheManager.getPickupAddress());
		activity.localCache.setPickupTitle(AppUtils.trimAddress(activity.cacheManager.getPickupAddress()));
		// Cached coordinates are strings, and a missing value is stored as the text "null". A
		// destination LatLng is built only when both parts differ from it; parsing the text "null"
		// would throw NumberFormatException.
		if (!TextUtils.equals(activity.cacheManager.getDestLatitude(), "null") && !TextUtils.equals(activity.cacheManager.getDestLongitude(), "null")) {
			activity.localCache.setDestLatLng(new LatLng(Double.parseDouble(activity.cacheManager.getDestLatitude()), Double.parseDouble(activity.cacheManager.getDestLongitude())));
			activity.localCache.setDestAddress(activity.cacheManager.getDestinationAddress());
			activity.localCache.setDestTitle(AppUtils.trimAddress(activity.cacheManager.getDestinationAddress()));
		}
		if (!TextUtils.isEmpty(activity.cacheManager.getPickupAddress())) {
			pickupAddressText.setText(activity.cacheManager.getPickupAddress());
			pickupAddressLayout.setVisibility(View.VISIBLE);
		} else {
			pickupAddressLayout.setVisibility(View.GONE);
		}
		// Each stop is copied and shown only when it has a non-empty address and a latitude other
		// than "null"; otherwise its row is hidden. Stop 2 is processed before stop 1, but each
		// writes its own fields, so the order does not change the result.
		if (!TextUtils.isEmpty(activity.cacheManager.getStop2Address()) && !TextUtils.equals(activity.cacheManager.getStop2Lat(), "null")) {
			activity.localCache.setStop2LatLng(new LatLng(Double.parseDouble(activity.cacheManager.getStop2Lat()), Double.parseDouble(activity.cacheManager.getStop2Lng())));
			activity.localCache.setStop2Address(activity.cacheManager.getStop2Address());
			activity.localCache.setStop2Title(AppUtils.trimAddress(activity.cacheManager.getStop2Address()));
			tripDestText2.setText(AppUtils.trimAddress(activity.cacheManager.getStop2Address()));
			tripDestAddress2Layout.setVisibility(View.VISIBLE);
		} else {
			tripDestAddress2Layout.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(activity.cacheManager.getStop1Address()) && !TextUtils.equals(activity.cacheManager.getStop1Lat(), "null")) {
			activity.localCache.setStop1LatLng(new LatLng(Double.parseDouble(activity.cacheManager.getStop1Lat()), Double.parseDouble(activity.cacheManager.getStop1Lng())));
			activity.localCache.setStop1Address(activity.cacheManager.getStop1Address());
			activity.localCache.setStop1Title(AppUtils.trimAddress(activity.cacheManager.getStop1Address()));
			tripDestText1.setText(AppUtils.trimAddress(activity.cacheManager.getStop1Address()));
			tripDestAddress1Layout.setVisibility(View.VISIBLE);
		} else {
			tripDestAddress1Layout.setVisibility(View.GONE);
		}
		// The add-stop row is offered only when neither stop is set. With one stop or both, it is
		// hidden.
		if (TextUtils.isEmpty(activity.cacheManager.getStop1Address()) && TextUtils.isEmpty(activity.cacheManager.getStop2Address())) {
			addStopLayout.setVisibility(View.VISIBLE);
		} else {
			addStopLayout.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(activity.cacheManager.getDestinationAddress())) {
			destAddressText.setText(AppUtils.trimAddress(activity.cacheManager.getDestinationAddress()));
			tripDestText.setText(AppUtils.trimAddress(activity.cacheManager.getDestinationAddress()));
		}
		if (activity.cacheManager.getPromoStatus() == 1) {
			markPromoApplied();
		}

		// With no destination and no stops, both destination texts show a fixed placeholder string
		// instead of an empty label.
		if (TextUtils.isEmpty(activity.cacheManager.getStop2Address()) && TextUtils.isEmpty(activity.cacheManager.getStop1Address()) && TextUtils.isEmpty(activity.cacheManager.getDestinationAddress())) {
			destAddressText.setText(activity.getResources().getString(R.string.error_code_445));
			tripDestText.setText(activity.getResources().getString(R.string.error_code_445));
		}

		// A trip phase of 1 restarts the activity's periodic status polling. Other phases leave it
		// alone.
		onStatusChanged(activity.cacheManager.getTripPhase());

		// Status 6 draws the stop and destination markers and the provider route. Statuses below 4
		// draw the cached pickup path. Statuses 4 and 5 draw no route here.
		if (activity.cacheManager.getTripStatus() == 6) {
			tripStarted = true;
			drawTripStops();
			drawProviderRoute();
		} else if (activity.cacheManager.getTripStatus() < 4) {
			drawRouteFromPath();
		}

		// Runs on the first reply whose status is 1 or higher. Setting lastStatus to the current
		// status makes handleStatusChange below fire that status's event on this same reply. For
		// example, a first reply with status 2 plays the bulletin sound immediately.
		if (!routeLoaded && activity.cacheManager.getTripStatus() >= 1) {
			lastStatus = activity.cacheManager.getTripStatus();
			activity.apiClient.parsePaymentMethods(response, paymentMethods);
			setupPaymentOptions(paymentMethods);
			paymentAdapter.notifyDataSetChanged();
			routeLoaded = true;
		}
		handleStatusChange(activity.cacheManager.getTripStatus());
		AppUtils.dismissProgressDialog();
		// The trip token row shows only for payment mode 0 with a non-zero token, and never in
		// status 6.
		if (activity.cacheManager.getPaymentMode() == 0 && activity.cacheManager.getTripToken() != 0 && activity.cacheManager.getTripStatus() != 6) {
			tripTokenLayout.setVisibility(View.VISIBLE);
		} else {
			tripTokenLayout.setVisibility(View.GONE);
		}
		if (activity.cacheManager.getTripStatus() == 6) {
			totalTimeText.setVisibility(View.VISIBLE);
			cancelRideLayout.setVisibility(View.GONE);
			shareTripLayout.setVisibility(View.VISIBLE);
			routeLabel.setText(activity.getResources().getString(R.string.text_on_trip));
			// Starts the trip timer from the server's elapsed minutes and seconds, once per start.
			// timeStarted keeps later status-6 replies from restarting it.
			if (!timeStarted) {
				timeStarted = true;
				startTripTimer(activity.cacheManager.getTripMinutes(), activity.cacheManager.getTripSeconds());
			}
			AppLogger.log("PROVIDER_STATUS_TRIP_STARTED", "PROVIDER_STATUS_TRIP_STARTED");
		}

		// Hides the activity's trip info, navigation points and bottom navigation, so the trip map
		// and its panel fill the screen.
		activity.tripInfoLayout.setVisibility(View.GONE);
		activity.navPointsLayout.setVisibility(View.GONE);
		activity.bottomNavigation.setVisibility(View.GONE);
		tripMap.setVisibility(View.VISIBLE);
		destinationLayout.setVisibility(View.GONE);

		// Starts an in-app call only when calling is enabled, no call is already in progress, and
		// both caller and callee ids exist and pass validation. If the SendBird client already
		// reports an ongoing call, CallManager is marked active instead of dialling again. The
		// callback stores whether the call connected as the auto-answer preference.
		// RuntimeExceptions are swallowed so call setup cannot break status handling.
		if (activity.preferenceManager.isCallEnabled()) {
			try {
				if (!activity.preferenceManager.isCallInProgress()
						&& !TextUtils.isEmpty(activity.cacheManager.getCallerId())
						&& !TextUtils.isEmpty(activity.cacheManager.getCalleeId())) {
					if (CallValidator.isValid(activity, activity.cacheManager.getCallerId())) {
						if (SendBirdCall.getOngoingCallCount() > 0) {
							CallManager.setActive(true);
						} else {
							CallHelper.startCall(activity, activity.cacheManager.getCalleeId(), activity.cacheManager.getSendBirdId(), connected -> setAutoAnswer(connected));
						}
					}
				}
			} catch (RuntimeException e) {

			}
		}
	}

	/**
	 * Confirms a destination change whose fare the user accepted in the fare dialog. The reply
	 * comes back with code 77. The progress view appears only after the request has been built and
	 * sent.
	 */
	private void requestDestinationChange() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.accumulate("trip_id", activity.preferenceManager.getTripId());
			jsonObject.accumulate("user_id", activity.preferenceManager.getUserId());
			jsonObject.accumulate("token", activity.preferenceManager.getToken());
			new ApiRequest2(activity, "https://api.taxiapp.example/confirm_trip_destination_change", jsonObject, 77, this, "POST");
			AppUtils.showProgressView(activity,
					activity.getString(R.string.msg_waiting_for_update_destination),
					false,
					null);
		} catch (JSONException e) {
			AppLogger.logError("MapFragment", e);
		}
	}

	/**
	 * Handles the code 34 reply to changePaymentType. The selector was already switched before the
	 * request went out. On failure it is set to cash and the error code is shown.
	 */
	private void handleChangePaymentResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			if (json.getBoolean("success")) {
				String message = json.getString("message");
				AppUtils.showMessageCodeStringToast(message, activity);
				AppUtils.dismissProgressDialog();
			} else {
				setPaymentMethod(false);
				String errorCode = json.getString("error_code");
				AppUtils.showErrorCodeStringToast(errorCode, activity);
				AppUtils.dismissProgressDialog();
			}
		} catch (JSONException e) {
			AppLogger.logError("tripFragment", e);
		}
	}

	/**
	 * Handles the code 33 reply to submitDestinationUpdate, in three cases. A positive
	 * "estimated_fare" opens the fare dialog with the amount in its title; for example, 120 gives
	 * the title string, the currency and 120, and Yes sends the confirm request. A fare of exactly
	 * 0 opens the dialog with fixed text, where Yes only closes it. With no fare field the change
	 * counts as accepted: the sheet collapses, the message is shown and the trip status is
	 * refreshed.
	 */
	private void handleSetDestinationResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			if (json.getBoolean("success")) {
				if (json.has("estimated_fare") && json.getInt("estimated_fare") > 0) {
					String title = activity.getResources().getString(R.string.text_fare_change_title) + " " + activity.preferenceManager.getCurrency() + " " + json.getInt("estimated_fare");
					String message = activity.getResources().getString(R.string.text_fare_change);
					AppUtils.dismissProgressDialog();
					showFareChangeDialog(title, message, json.getInt("estimated_fare"));
				} else if (json.has("estimated_fare") && json.getInt("estimated_fare") == 0) {
					String title = "Your ride will change";
					String message = "Final fare may change because of new destination.";
					AppUtils.dismissProgressDialog();
					showFareChangeDialog(title, message, json.getInt("estimated_fare"));
				} else {
					bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
					String message = json.getString("message");
					AppUtils.showMessageCodeStringToast(message, activity);
					shouldRefresh = true;
					AppUtils.dismissProgressDialog();
					setDestinationAddress(activity.localCache.getDestinationAddress());
					requestTripStatus();
				}
			} else {
				bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
				String errorCode = json.getString("error_code");
				AppUtils.showErrorCodeStringToast(errorCode, activity);
				AppUtils.dismissProgressDialog();
			}
		} catch (JSONException e) {
			AppLogger.logError("tripFragment", e);
		}
	}

	/**
	 * Opens destination selection with request code 1002. onActivityResult submits the change when
	 * it returns with result 1. The values passed in this code are 3 for the main destination, 1
	 * and 2 for the stop rows, and 0 for adding a stop.
	 */
	private void openDestinationSelection(boolean isAddStop, boolean isAddStopClick, int pos) {
		Intent intent = new Intent(activity, DestinationSelectionActivity.class);
		intent.putExtra("is_need_stops", isAddStop);
		intent.putExtra("is_add_stop_clicked", isAddStopClick);
		intent.putExtra("stop_clicked", pos);
		startActivityForResult(intent, 1002);
		activity.overridePendingTransition(R.anim.fade_in_activity, R.anim.slide_up);
	}

	/**
	 * Event for the status-4 transition. It plays the arrival sound and moves lastStatus to 6, so
	 * the next event fires when status 6 arrives.
	 */
	private void onProviderArrived() {
		lastStatus = 6;
		playArrivedSound();
		dismissStatusDialog();
	}

	/**
	 * Event for the status-2 transition. It plays the bulletin sound and moves lastStatus to 4.
	 */
	private void onProviderStarted() {
		lastStatus = 4;
		playBulletinSound();
		dismissStatusDialog();
	}

	/**
	 * Completion type 1 goes straight to feedback and keeps the activity's trip state and the tip
	 * dialog. Any other type first clears the trip state and dismisses the tip dialog.
	 */
	private void onTripCompleted() {
		if (activity.cacheManager.getTripCompletionType() == 1) {
			dismissMessageDialog();
			activity.showFeedbackFragment();
		} else {
			dismissMessageDialog();
			activity.clearTripState();
			dismissTipDialog();
			activity.showFeedbackFragment();
		}
	}

	/**
	 * Event for the status-6 transition. Cancelling and the token no longer apply, so their rows
	 * are hidden. The arrival sound is stopped, which clears soundPlaying so the bulletin sound
	 * can play. lastStatus becomes 9, which no case compares against, so the status events stop
	 * here.
	 */
	private void onTripStarted() {
		cancelRideLayout.setVisibility(View.GONE);
		tripTokenLayout.setVisibility(View.GONE);
		resetArrivedSound();
		lastStatus = 9;
		activity.resetTripRequest();
		playBulletinSound();
		dismissStatusDialog();
	}

	/**
	 * Binds the spinner to an empty list that later status replies fill in place.
	 */
	private void setupPaymentSpinner() {
		paymentMethods = new ArrayList<>();
		paymentAdapter = new PaymentListAdapter(activity, paymentMethods);
		paymentSpinner.setAdapter(paymentAdapter);
	}

	/**
	 * Listens for the local broadcast actions that TripStatusReceiver switches on. It is called
	 * from onStart and paired with the unregister call in onStop.
	 */
	private void registerTripReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("renlaro.client.TRIP_START");
		intentFilter.addAction("renlaro.client.TRIP_END");
		intentFilter.addAction("renlaro.client.PROVIDER_STARTED");
		intentFilter.addAction("renlaro.client.PROVIDER_ARRIVED");
		intentFilter.addAction("renlaro.client.WAITING_FOR_TIP");
		intentFilter.addAction("renlaro.client.PROVIDER_FORWARDED");
		intentFilter.addAction("renlaro.client.TRIP_CANCEL_BY_PROVIDER");
		intentFilter.addAction("com.renlaro.rider.intent.action.ADD_CALL_LOG");
		localBroadcastManager.registerReceiver(tripReceiver, intentFilter);
	}

	/**
	 * Builds a one-stream SoundPool, so a new play call can take over from a sound already
	 * playing. The two sample ids returned by load are kept for the play and stop calls.
	 */
	private void setupSoundPool() {
		AudioAttributes audioAttributes = new AudioAttributes.Builder()
				.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
				.setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
				.build();
		soundPool = new SoundPool.Builder()
				.setMaxStreams(1)  // only one sound plays at a time
				.setAudioAttributes(audioAttributes)
				.build();

		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				soundLoaded = true;
			}
		});

		bulletinSoundId = soundPool.load(activity, R.raw.bullitin, 1);

		arrivedSoundId = soundPool
				.load(activity, R.raw.driver_arrived_at_pickup, 1);
	}

	/**
	 * Stores as the auto-answer preference whether the call helper reported a connected call.
	 */
	private void setAutoAnswer(boolean connected) {
		if (connected) {
			activity.preferenceManager.setAutoAnswer(true);
		} else {
			activity.preferenceManager.setAutoAnswer(false);
		}
	}

	/**
	 * Files an SOS complaint that carries the driver's phone, the plate number and the given
	 * location text. sendSosSms calls it with the same map link it sends by SMS.
	 */
	private void sendSosComplaint(final String location) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.accumulate("user_id", activity.preferenceManager.getUserId());
			jsonObject.accumulate("token", activity.preferenceManager.getToken());
			jsonObject.accumulate("issue_title", "SOS");
			jsonObject.accumulate("issue_text", "CUSTOMER SOS,\n a customer  whose Driver phone number is "
					+ activity.cacheManager.getDriverPhone() + " and plate no is "
					+ activity.cacheManager.getPlateNo() +
					" has requested help from this approximate location " + location);
			AppUtils.showProgressView(activity, "", false, null);
			new ApiRequest2(activity, "https://api.taxiapp.example/add_complaince", jsonObject, 70, this, "POST");
		} catch (JSONException e) {
			AppLogger.logError("Contact us Activity", e);
		}
	}

	/**
	 * Slides the marker from its current position to toPosition over 5 seconds with a linear
	 * interpolator. On each frame the given interpolator places the marker and it is rotated by
	 * the bearing from the start point to the final target. Passing a null marker does nothing.
	 */
	private void animateMarker(final Marker marker, final LatLng toPosition,
			final LatLngInterpolator latLngInterpolator, float bearing) {

		if (marker != null) {
			final LatLng startPosition = marker.getPosition();
			final LatLng endPosition = new LatLng(toPosition.latitude, toPosition.longitude);
			marker.getRotation();
			new LatLngInterpolator.Spherical();

			ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
			valueAnimator.setDuration(5000);
			valueAnimator.setInterpolator(new LinearInterpolator());

			valueAnimator
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							try {
								// The animated fraction runs from 0 to 1. At 0.5, for example, the
								// marker sits halfway between start and end by the interpolator's
								// measure.
								float v = animation.getAnimatedFraction();
								LatLng newPosition = latLngInterpolator.interpolate(v,
										startPosition, endPosition);

								marker.setPosition(newPosition);
								marker.setAnchor(0.5f, 0.5f);
								// The bearing is taken from start to final target, so it is the
								// same on every frame. A NaN bearing, which computeBearing returns
								// for identical points, leaves the rotation unchanged.
								Float mBearing = computeBearing(startPosition, new LatLng(toPosition.latitude, toPosition.longitude));
								if (!Float.isNaN(mBearing))
									marker.setRotation(mBearing);
							} catch (Exception ex) { }
						}
					});

			valueAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
				}
			});
			valueAnimator.start();
		}
	}

	/**
	 * Trip phase 1 restarts the activity's status polling. Every other phase is ignored.
	 */
	private void onStatusChanged(int status) {
		if (status == 1) {
			activity.startTripStatusSchedule();
		}
	}

	/**
	 * Reuses the verify-account dialog as a promo prompt with all-caps text input. An empty code
	 * shows a toast and keeps the dialog open. A non-empty code sends the promo request, and
	 * handlePromoResponse closes the dialog on success.
	 */
	private void showPromoDialog() {
		promoDialog = new VerifyAccountDialog(activity, activity.getResources().getString(R.string.text_promo_apply),
				activity.getResources().getString(R.string.text_apply),
				activity.getResources().getString(R.string.text_cancel),
				activity.getResources().getString(R.string.text_enter_promo_hint), false) {
			@Override
			public void onForgotPassword() {
			}

			@Override
			public void onDisableClicked() {
				dismiss();
			}

			@Override
			public void onEnableClicked(EditText editText) {
				String promoCode = editText.getText().toString();
				if (!promoCode.isEmpty()) {
					applyPromoCode(promoCode);
				} else {
					AppUtils.showToast(activity.getResources().getString(R.string.text_enter_promo_code), activity);
				}
			}
		};
		promoDialog.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_CLASS_TEXT);
		promoDialog.show();
	}

	/**
	 * Builds the payment choices from the user's saved counts. With no cards, the list is cleared
	 * down to a single cash entry with id 1, the card panel is hidden and the selector cannot be
	 * clicked. With no cash, the cash panel is hidden and the parsed list is kept. Otherwise a
	 * cash entry is appended to the parsed gateways. Finally the selector shows card when the
	 * cached payment type is 0 and cash otherwise.
	 */
	private void setupPaymentOptions(ArrayList<PaymentGateway2> paymentGateways) {
		if (activity.preferenceManager.getPaymentCardCount() == 0) {
			mapCardLayout.setVisibility(View.GONE);
			selectPaymentButton.setClickable(false);
			paymentGateways.clear();
			PaymentGateway2 cash = new PaymentGateway2();
			cash.setId(1);
			cash.setName(activity.getResources().getString(R.string.text_cash));
			paymentGateways.add(cash);
		} else if (activity.preferenceManager.getPaymentCashCount() == 0) {
			mapCashLayout.setVisibility(View.GONE);
			selectPaymentButton.setClickable(false);
		} else {
			PaymentGateway2 cash = new PaymentGateway2();
			cash.setId(1);
			cash.setName(activity.getResources().getString(R.string.text_cash));
			paymentGateways.add(cash);
		}
		setPaymentMethod(activity.cacheManager.getPaymentType() == 0);
	}

	/**
	 * Shows a confirm dialog whose message counts down the remaining whole seconds. For 10 seconds
	 * the timer runs 10 000 ms, and with 4 700 ms left it shows 4. When time runs out the dialog
	 * closes and the SMS goes out on its own. Cancel stops the timer without sending, and Send
	 * stops it and sends at once. The dialog is created before timer.start, so the first tick
	 * always finds sosDialog set.
	 */
	private void startSosCountdown(int sosDuration) {
		CountDownTimer timer = new CountDownTimer(1000L * sosDuration, 1000) {
			@Override
			public void onFinish() {
				sosDialog.dismiss();
				sendSosSms();
			}

			@Override
			public void onTick(long millisUntilFinished) {
				long seconds = millisUntilFinished / 1000;
				sosDialog.setMessage(String.valueOf(seconds));
			}
		};
		sosDialog = new ConfirmDialog(activity,
				activity.getResources().getString(R.string.text_sos), "",
				activity.getResources().getString(R.string.text_send),
				activity.getResources().getString(R.string.text_cancel), false) {
			@Override
			public void onNoClicked() {
				timer.cancel();
				dismiss();
			}

			@Override
			public void onYesClicked() {
				timer.cancel();
				dismiss();
				sendSosSms();
			}
		};
		MyFontTextView message = (MyFontTextView) sosDialog.findViewById(R.id.tvDialogMessage);
		message.setTextSize(activity.getResources().getDimension(R.dimen.size_general));
		sosDialog.show();
		timer.start();
	}

	/**
	 * Fires each status event once by comparing against lastStatus. Trace: status 1 sets
	 * lastStatus to 2; a later status-2 reply matches and calls onProviderStarted, which sets it
	 * to 4; further status-2 replies no longer match. Status 2 also asks for notification
	 * permission until the preference marks it handled. Status 4 clears the cached provider route.
	 * Status 9 opens the tip dialog while a tip is possible and unpaid (tip status 0), or
	 * completes the trip once tip status is 1.
	 */
	private void handleStatusChange(int status) {
		switch (status) {
			case 1:
				lastStatus = 2;
				break;
			case 2:
				if (lastStatus == status) {
					onProviderStarted();
				}
				if (!activity.preferenceManager.isHandled()) {
					activity.requestNotificationPermission();
				}
				break;
			case 4:
				if (lastStatus == status) {
					onProviderArrived();
				}
				activity.cacheManager.clearProviderRoute();
				break;
			case 6:
				if (lastStatus == status) {
					onTripStarted();
				}
				dismissStatusDialog();
				break;
			case 9:
				activity.preferenceManager.setActiveScreen("FMAP");
				if (activity.cacheManager.isTipAvailable() && activity.cacheManager.getTipStatus() == 0) {
					showTipDialog();
				} else if (activity.cacheManager.getTipStatus() == 1) {
					onTripCompleted();
				}
				break;
		}
	}

	/**
	 * Places stop and destination markers numbered in visiting order, whichever stop slot holds
	 * them. Both stops: icons 1, 2 and 3 for the destination. Only stop 1: stop 1 and destination
	 * as 2. Only stop 2: stop 2 gets the first-stop icon and the destination the second. No stops:
	 * the plain destination pin. The stop fields are reset first, so a stop missing from the cache
	 * leaves them null for routePoints.
	 */
	private void drawTripStops() {
		stop1LatLng = null;
		stop1Marker = null;
		stop2LatLng = null;
		stop2Marker = null;

		if (!TextUtils.equals(activity.cacheManager.getStop1Lat(), "null") && !TextUtils.equals(activity.cacheManager.getStop1Lng(), "null")
				&& !TextUtils.isEmpty(activity.cacheManager.getStop1Address()) && !TextUtils.equals(activity.cacheManager.getStop2Lat(), "null")
				&& !TextUtils.equals(activity.cacheManager.getStop2Lng(), "null") && !TextUtils.isEmpty(activity.cacheManager.getStop2Address())) {
			stop1LatLng = new LatLng(Double.valueOf(activity.cacheManager.getStop1Lat()), Double.valueOf(activity.cacheManager.getStop1Lng()));
			addStop1Marker(stop1LatLng, R.drawable.stop1);
			stop2LatLng = new LatLng(Double.valueOf(activity.cacheManager.getStop2Lat()), Double.valueOf(activity.cacheManager.getStop2Lng()));
			addStop2Marker(stop2LatLng, R.drawable.stop2);
			if (!TextUtils.equals(activity.cacheManager.getDestLatitude(), "null") && !TextUtils.equals(activity.cacheManager.getDestLongitude(), "null")) {
				destinationLatLng = new LatLng(Double.valueOf(activity.cacheManager.getDestLatitude()), Double.valueOf(activity.cacheManager.getDestLongitude()));
				addDestinationMarker(destinationLatLng, R.drawable.stop3);
			}
		} else if (!TextUtils.equals(activity.cacheManager.getStop1Lat(), "null") && !TextUtils.equals(activity.cacheManager.getStop1Lng(), "null")
				&& !TextUtils.isEmpty(activity.cacheManager.getStop1Address()) && TextUtils.isEmpty(activity.cacheManager.getStop2Address())) {
			stop1LatLng = new LatLng(Double.valueOf(activity.cacheManager.getStop1Lat()), Double.valueOf(activity.cacheManager.getStop1Lng()));
			addStop1Marker(stop1LatLng, R.drawable.stop1);
			if (!TextUtils.equals(activity.cacheManager.getDestLatitude(), "null") && !TextUtils.equals(activity.cacheManager.getDestLongitude(), "null")) {
				destinationLatLng = new LatLng(Double.valueOf(activity.cacheManager.getDestLatitude()), Double.valueOf(activity.cacheManager.getDestLongitude()));
				addDestinationMarker(destinationLatLng, R.drawable.stop2);
			}
		} else if (!TextUtils.equals(activity.cacheManager.getStop2Lat(), "null") && !TextUtils.equals(activity.cacheManager.getStop2Lng(), "null")
				&& !TextUtils.isEmpty(activity.cacheManager.getStop2Address()) && TextUtils.isEmpty(activity.cacheManager.getStop1Address())) {
			stop2LatLng = new LatLng(Double.valueOf(activity.cacheManager.getStop2Lat()), Double.valueOf(activity.cacheManager.getStop2Lng()));
			addStop2Marker(stop2LatLng, R.drawable.stop1);
			if (!TextUtils.equals(activity.cacheManager.getDestLatitude(), "null") && !TextUtils.equals(activity.cacheManager.getDestLongitude(), "null")) {
				destinationLatLng = new LatLng(Double.valueOf(activity.cacheManager.getDestLatitude()), Double.valueOf(activity.cacheManager.getDestLongitude()));
				addDestinationMarker(destinationLatLng, R.drawable.stop2);
			}
		} else if (!TextUtils.equals(activity.cacheManager.getDestLatitude(), "null") && !TextUtils.equals(activity.cacheManager.getDestLongitude(), "null")) {
			destinationLatLng = new LatLng(Double.valueOf(activity.cacheManager.getDestLatitude()), Double.valueOf(activity.cacheManager.getDestLongitude()));
			addDestinationMarker(destinationLatLng, R.drawable.destination_pin);
		}
	}

	/**
	 * Removes every marker and polyline and nulls the marker fields, so later code adds new
	 * markers instead of moving ones no longer on the map. pathLoaded is reset as well. Without a
	 * map it does nothing.
	 */
	private void clearMap() {
		if (googleMap != null) {
			googleMap.clear();
			pathLoaded = false;
			providerMarker = null;
			destinationMarker = null;
			stop1Marker = null;
			stop2Marker = null;
			pickupMarker = null;
		}
	}

	/**
	 * Switches destination picking on or off. Turning it on removes the destination marker and
	 * centres the camera on the old destination at zoom 16, so the centre pin starts there.
	 * Turning it off puts the marker back at destinationLatLng, if one is known.
	 */
	private void toggleDestinationSelect() {
		if (confirmDestinationButton.getVisibility() == View.GONE) {
			if (destinationMarker != null) {
				destinationMarker.remove();
				googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(destinationLatLng).zoom(16.0f).build()));
			}
			setConfirmVisible(true);
		} else {
			setConfirmVisible(false);
			if (destinationLatLng != null) {
				addDestinationMarker(destinationLatLng, R.drawable.destination_pin);
			}
		}
	}

	/**
	 * An open dialog has its text replaced rather than being stacked with a second one. A new
	 * dialog is not shown once the activity is finishing.
	 */
	private void showMessageDialog(String message) {
		if (messageDialog != null && messageDialog.isShowing()) {
			messageDialog.setMessage(message);
		} else {
			messageDialog = new NotificationDialog(activity, message,
					getResources().getString(R.string.done_text)) {
				@Override
				public void onCloseClicked() {
					dismissMessageDialog();
				}
			};
			if (!activity.isFinishing()) {
				messageDialog.show();
			}
		}
	}

	/**
	 * Slides in the option the user does not currently have: the cash panel when the label reads
	 * card, otherwise the card panel. A second tap closes it through hidePaymentPanel.
	 */
	private void togglePaymentPanel() {
		if (!cardPanelShown) {
			if (paymentLabel.getText().toString().equals(activity.getResources().getString(R.string.text_card))) {
				mapCashLayout.setVisibility(View.VISIBLE);
				Animation flotAnim = AnimationUtils.loadAnimation(activity, R.anim.flot_slide_out_top);
				mapCashLayout.startAnimation(flotAnim);
			} else {
				mapCardLayout.setVisibility(View.VISIBLE);
				Animation flotAnim = AnimationUtils.loadAnimation(activity, R.anim.flot_slide_out_top);
				mapCardLayout.startAnimation(flotAnim);
			}
			cardPanelShown = true;
		} else {
			hidePaymentPanel();
		}
	}

	/**
	 * Status replies repeat, so an open tip dialog is left alone. A 30-second countdown shows
	 * whole seconds left, and at zero it sends a tip of 0. Cancel sends 0 at once. Apply parses
	 * the entered amount, and an empty or non-numeric entry shows a toast. The dialog cannot be
	 * cancelled with back; it closes when the payment reply succeeds.
	 */
	private void showTipDialog() {
		if (tipDialog != null && tipDialog.isShowing()) return;

		CountDownTimer countDownTimer = new CountDownTimer(30000, 1000) {
			@Override
			public void onFinish() {
				payTip(0.0);
			}

			@Override
			public void onTick(long millisUntilFinished) {
				String value = millisUntilFinished / 1000 + "s";
				if (tipDialog != null) {
					tipTimerText.setText(value);
				}
			}
		};
		tipDialog = new Dialog(activity);
		tipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		tipDialog.setContentView(R.layout.dialog_give_a_tip);
		TextView totalText = (MyFontTextView) tipDialog.findViewById(R.id.tvDialogTipTotal);
		TextView promoText = (MyFontTextView) tipDialog.findViewById(R.id.tvDialogTipPromoBonusValue);
		TextView referralText = (MyFontTextView) tipDialog.findViewById(R.id.tvDialogTipReferralBonusValue);
		TextView paymentText = (MyFontTextView) tipDialog.findViewById(R.id.tvDialogTipPayments);
		tipTimerText = (MyFontTextView) tipDialog.findViewById(R.id.tvTipTimer);
		MyFontEdittextView amountEditText = (MyFontEdittextView) tipDialog.findViewById(R.id.etTipAmount);
		paymentText.setText(String.valueOf(activity.cacheManager.getTipPayments()));
		promoText.setText(String.valueOf(activity.cacheManager.getPromoBonus()));
		referralText.setText(String.valueOf(activity.cacheManager.getReferralBonus()));

		// Payment modes 11, 12 and 13 show the adjusted tip total. Every other mode shows the
		// plain tip total.
		switch (activity.cacheManager.getPaymentMode()) {
			case 11:
			case 12:
			case 13:
				totalText.setText(String.valueOf(activity.cacheManager.getAdjustedTip()));
				break;
			default:
				totalText.setText(String.valueOf(activity.cacheManager.getTipTotal()));
				break;
		}

		tipDialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				countDownTimer.cancel();
				payTip(0.0);
			}
		});

		tipDialog.findViewById(R.id.btnApply).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				countDownTimer.cancel();
				String amountString = amountEditText.getText().toString();
				if (!TextUtils.isEmpty(amountString)) {
					try {
						payTip(Double.valueOf(amountString));
					} catch (NumberFormatException ex) {
						AppUtils.showToast(activity.getResources().getString(R.string.text_plz_enter_amount), activity);
					}
				} else {
					AppUtils.showToast(activity.getResources().getString(R.string.text_plz_enter_amount), activity);
				}
			}
		});

		// The tip dialog spans the full window width on a transparent background, so the layout's
		// own shape is what the user sees.
		WindowManager.LayoutParams attributes = tipDialog.getWindow().getAttributes();
		attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
		tipDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		tipDialog.getWindow().setAttributes(attributes);
		tipDialog.setCancelable(false);
		tipDialog.show();
		countDownTimer.start();
	}

	private void dismissFareDialog() {
		if (fareChangeDialog != null && fareChangeDialog.isShowing()) {
			fareChangeDialog.dismiss();
			fareChangeDialog = null;
		}
	}

	/**
	 * Sends the tip payment with code 50. handlePayTipResponse closes the dialog and completes the
	 * trip when the server accepts it. An amount of 0.0 is sent when the user declines or the
	 * countdown ends.
	 */
	private void payTip(double amount) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.accumulate("user_id", activity.preferenceManager.getUserId());
			jsonObject.accumulate("token", activity.preferenceManager.getToken());
			jsonObject.accumulate("trip_id", activity.preferenceManager.getTripId());
			jsonObject.accumulate("tip_amount", amount);
			new ApiRequest2(activity, "https://api.taxiapp.example/pay_payment", jsonObject, 50, this, "POST");
		} catch (JSONException e) {
			AppLogger.logError("MainDrawerActivity", e);
		}
	}

	private void dismissTipDialog() {
		if (tipDialog != null) {
			tipDialog.dismiss();
			tipDialog = null;
		}
	}

	/**
	 * Sends the new payment type with code 34. The selector has already been updated, and
	 * handleChangePaymentResponse sets it to cash if the server rejects the change.
	 */
	private void changePaymentType(int paymentType) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.accumulate("trip_id", activity.preferenceManager.getTripId());
			jsonObject.accumulate("user_id", activity.preferenceManager.getUserId());
			jsonObject.accumulate("token", activity.preferenceManager.getToken());
			jsonObject.accumulate("payment_type", paymentType);
			new ApiRequest2(activity, "https://api.taxiapp.example/userchangepaymenttype", jsonObject, 34, this, "POST");
			AppUtils.showProgressView(activity,
					activity.getResources().getString(R.string.msg_loading),
					false,
					null);
		} catch (JSONException e) {
			AppLogger.logError("MapFragment", e);
		}
	}

	private void dismissStatusDialog() {
		if (statusDialog != null) {
			statusDialog.dismiss();
			statusDialog = null;
		}
	}

	/**
	 * Plays the slide-in animation on whichever panel is visible, then hides both panels 300 ms
	 * later so the animation has time to run before they disappear. cardPanelShown is cleared at
	 * once, so a quick second tap opens the panel again.
	 */
	private void hidePaymentPanel() {
		if (mapCashLayout.getVisibility() == View.VISIBLE) {
			Animation flotAnim = AnimationUtils.loadAnimation(activity, R.anim.flot_slide_in_top);
			mapCashLayout.startAnimation(flotAnim);
		} else {
			Animation flotAnim = AnimationUtils.loadAnimation(activity, R.anim.flot_slide_in_top);
			mapCardLayout.startAnimation(flotAnim);
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mapCardLayout.setVisibility(View.GONE);
				mapCashLayout.setVisibility(View.GONE);
			}
		}, 300);
		cardPanelShown = false;
	}

	/**
	 * Applies a promo code with code 27. The request carries the country and city found by
	 * geocoding, which are still null if geocoding has not finished.
	 */
	private void applyPromoCode(String promoCode) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.accumulate("promocode", promoCode);
			jsonObject.accumulate("user_id", activity.preferenceManager.getUserId());
			jsonObject.accumulate("country", countryName);
			jsonObject.accumulate("city", cityName);
			jsonObject.accumulate("token", activity.preferenceManager.getToken());
			jsonObject.accumulate("trip_id", activity.preferenceManager.getTripId());
			new ApiRequest2(activity, "https://api.taxiapp.example/apply_promo_code", jsonObject, 27, this, "POST");
			AppUtils.showProgressView(activity,
					activity.getResources().getString(R.string.msg_waiting_for_apply_promo),
					false,
					null);
		} catch (JSONException e) {
			AppLogger.logError("tripFragment", e);
		}
	}

	/**
	 * Handles the code 792 reply to requestSosHelp. The progress view is dismissed first, so it
	 * closes whatever the result. Only success closes the SOS confirm dialog and shows a toast.
	 */
	private void handleSosResponse(String response) {
		try {
			AppUtils.dismissProgressDialog();
			if (new JSONObject(response).getBoolean("success")) {
				dismissSosConfirmDialog();
				Toast.makeText(activity, activity.getResources().getString(R.string.text_sos_request_sent), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			AppLogger.logError("tripFragment", e);
		}
	}

	/**
	 * Also stops a playing bulletin sound, so closing the dialog silences any alert that came with
	 * it.
	 */
	private void dismissMessageDialog() {
		if (messageDialog != null && messageDialog.isShowing()) {
			messageDialog.dismiss();
			messageDialog = null;
			resetBulletinSound();
		}
	}

	/**
	 * Sends the user's current position with code 792. The SOS button reaches this dialog chain
	 * only when the shared current location is not null.
	 */
	private void requestSosHelp() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.accumulate("token", activity.preferenceManager.getToken());
			jsonObject.accumulate("user_id", activity.preferenceManager.getUserId());
			jsonObject.accumulate("latitude", MainDrawerActivity.currentLocation.getLatitude());
			jsonObject.accumulate("longitude", MainDrawerActivity.currentLocation.getLongitude());
			new ApiRequest2(activity, "https://api.taxiapp.example/api/request_sos_help", jsonObject, 792, this, "POST");
		} catch (JSONException e) {
			AppLogger.logError("tripFragment", e);
		}
	}

	/**
	 * Draws the cached provider route as a 7-pixel geodesic green line. Each cached point is a
	 * double array holding latitude then longitude. The old line is removed first, and an empty
	 * cache removes it without drawing a new one. The camera is fitted to the marker points in
	 * routePoints, not to the line.
	 */
	private void drawProviderRoute() {
		if (activity.cacheManager.getRoutePoints().size() > 0) {

			PolylineOptions polyLineOptions = new PolylineOptions()
					.width(7.0f)
					.color(activity.getResources().getColor(R.color.color_app_green))
					.geodesic(true);

			for (int i = 0; i < activity.cacheManager.getRoutePoints().size(); i++) {
				double[] latLngPoint = (double[]) activity.cacheManager.getRoutePoints().get(i);
				polyLineOptions.add(new LatLng(latLngPoint[0], latLngPoint[1]));
			}

			if (routePolyline != null)
				routePolyline.remove();
			routePolyline = googleMap.addPolyline(polyLineOptions);
			zoomToRoute(routePoints);
		} else {
			if (routePolyline != null)
				routePolyline.remove();
		}
	}

	/**
	 * Handles the code 91 reply from the geocoding web service. It takes the formatted address as
	 * the destination text and records country and locality for promo requests. A missing
	 * "formatted_address" throws a NullPointerException, which the RuntimeException catch logs.
	 */
	private void handleGeocodeResponse(String response) {
		try {
			HashMap responseDetails = activity.apiClient.parseAddress(response);
			if (responseDetails != null) {
				String address = responseDetails.get("formatted_address").toString();
				if (!address.isEmpty()) {
					countryName = String.valueOf(responseDetails.get("country"));
					cityName = String.valueOf(responseDetails.get("locality"));
					AppUtils.dismissProgressDialog();
					if (!TextUtils.isEmpty(address)) {
						setDestinationAddress(address);
					} else {
						destAddressText.setText("");
						tripDestText.setText("");
						destAddressText.setTextColor(Color.BLACK);
					}
				} else {
					AppUtils.showToast("Can't get location please give valid location.", activity);
				}
			}
		} catch (RuntimeException e) {
			AppLogger.logError("MapFragment", e);
		}
	}

	/**
	 * Fallback used when the platform Geocoder is absent. It builds a Geocoding web service GET
	 * URL from "lat,lng" and the stored API key, and the reply arrives with code 91.
	 */
	private void geocodeLocation(LatLng pos) {
		try {
			String coordinates = pos.latitude + "," + pos.longitude + "&key=";
			String link = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + coordinates + activity.preferenceManager.getApiKey();
			new ApiRequest2(activity, link, null, 91, this, "GET");
		} catch (Exception e) {
			Log.d("DESTINATIONNOTSET", "" + e.getMessage());
		}
	}

	private void drawRouteFromPath() {
		if (activity.cacheManager.getPathPoints().size() > 0) {

			PolylineOptions polyLineOptions = new PolylineOptions()
					.width(12.0f)
					.color(activity.getResources().getColor(R.color.color_app_green))
					.geodesic(true);

			for (int i = 0; i < activity.cacheManager.getPathPoints().size(); i++) {
				double[] latLngPoint = (double[]) activity.cacheManager.getPathPoints().get(i);
				polyLineOptions.add(new LatLng(latLngPoint[0], latLngPoint[1]));
			}

			if (routePolyline != null)
				routePolyline.remove();
			routePolyline = googleMap.addPolyline(polyLineOptions);
			zoomToRoute(routePoints);
		} else {
			if (routePolyline != null)
				routePolyline.remove();
		}
	}

	/**
	 * Builds a map link from the current location, files an SOS complaint with that link, then
	 * sends an SMS request to the emergency contacts with code 46. The shared current location
	 * must not be null here.
	 */
	private void sendSosSms() {
		String mapLink = "https://www.google.co.in/maps/place/" + MainDrawerActivity.currentLocation.getLatitude() + "," + MainDrawerActivity.currentLocation.getLongitude();
		JSONObject jsonObject = new JSONObject();
		sendSosComplaint(mapLink);
		try {
			jsonObject.accumulate("user_id", activity.preferenceManager.getUserId());
			jsonObject.accumulate("token", activity.preferenceManager.getToken());
			jsonObject.accumulate("map", mapLink);
			jsonObject.accumulate("issue_text", "CUSTOMER SOS,\n a customer  whose Driver phone number is "
					+ activity.cacheManager.getDriverPhone() + " and plate no is "
					+ activity.cacheManager.getPlateNo() +
					" has requested help from this approximate location " + mapLink);
			new ApiRequest2(activity, "https://api.taxiapp.example/send_sms_to_emergency_contact", jsonObject, 46, this, "POST");
			AppUtils.showProgressView(activity,
					activity.getResources().getString(R.string.msg_loading),
					false,
					null);
		} catch (JSONException e) {
			AppLogger.logError("MainDrawerActivity", e);
		}
	}

	/**
	 * Capitalises the first letter of each space-separated word, lowercases the rest and drops the
	 * trailing space. For example "ALPHA BETA" becomes "Alpha Beta". An empty word, as from a
	 * double space or an empty name, throws StringIndexOutOfBoundsException, which
	 * showDriverInfo's catch absorbs.
	 */
	private String formatDriverName() {
		String[] words = new StringBuilder(activity.cacheManager.getDriverFullName()).toString().split(" ");
		StringBuilder driverName = new StringBuilder();
		for (String word : words) {
			driverName.append(word.substring(0, 1).toUpperCase());
			driverName.append(word.substring(1).toLowerCase());
			driverName.append(" ");
		}
		return driverName.toString().substring(0, driverName.toString().length() - 1);
	}

	/**
	 * Keeps the full address in destinationAddress while both destination labels show the trimmed
	 * form.
	 */
	private void setDestinationAddress(String address) {
		destAddressText.setFocusable(false);
		destAddressText.setFocusableInTouchMode(false);
		destinationAddress = address;
		destAddressText.setText(AppUtils.trimAddress(address));
		tripDestText.setText(AppUtils.trimAddress(destinationAddress));
		AppLogger.log("TRIM", AppUtils.trimAddress(destinationAddress));
		destAddressText.setTextColor(Color.BLACK);
		destAddressText.setFocusable(true);
		destAddressText.setFocusableInTouchMode(true);
	}

	/**
	 * Adds a destination marker with the given icon and keeps only the newest reference. Without a
	 * ready map it does nothing.
	 */
	private void addDestinationMarker(LatLng destinationLatLng, int destinationIcon) {
		if (googleMap != null) {
			BitmapDescriptor bmd = BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapFromResource(activity, destinationIcon));
			destinationMarker = null;
			destinationMarker = googleMap.addMarker(new MarkerOptions().position(destinationLatLng).icon(bmd));
		}
	}

	/**
	 * Returns a bearing in degrees measured clockwise from north, picking the quadrant from the
	 * signs of the latitude and longitude changes. From (10,10): to (11,11) gives 45, to (9,11)
	 * gives 135, to (9,9) gives 225, and to (11,9) gives 315. A null point or one at latitude 0
	 * returns 0. Identical points divide 0 by 0 and return NaN.
	 */
	public static float computeBearing(LatLng start, LatLng end) {

		if (start == null || start.latitude == 0)
			return 0f;
		if (end == null || end.latitude == 0)
			return 0f;

		double dX = Math.abs(start.latitude - end.latitude);
		double dY = Math.abs(start.longitude - end.longitude);
		if (start.latitude < end.latitude && start.longitude < end.longitude) {
			return (float) Math.toDegrees(Math.atan(dY / dX));
		}
		else if (start.latitude >= end.latitude && start.longitude < end.longitude) {
			return (float) (90 - Math.toDegrees(Math.atan(dY / dX)) + 90);
		}
		else if (start.latitude >= end.latitude && start.longitude >= end.longitude) {
			return (float) (Math.toDegrees(Math.atan(dY / dX)) + 180);
		}
		else if (start.latitude < end.latitude && start.longitude >= end.longitude) {
			return (float) (90 - Math.toDegrees(Math.atan(dY / dX)) + 270);
		}
		return -1f;
	}

	private static void setMapTouched(boolean mapTouched) {
		TripFragment.mapTouched = mapTouched;
	}

	/**
	 * Handles the code 15 cancel reply. On success it stops the arrival timer, clears the
	 * activity's trip state, restarts polling, sets trip state 2 and returns to the map fragment.
	 * On failure only the error toast appears. The progress view is dismissed on success and when
	 * the reply fails to parse.
	 */
	private void handleCancelTripResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			if (json.getBoolean("success")) {
				stopArrivalTimer();
				activity.clearTripState();
				activity.startTripStatusSchedule();
				dismissMessageDialog();
				activity.cacheManager.setTripState(2);
				AppUtils.dismissProgressDialog();
				activity.showMapFragmentAnimated();
			} else {
				String errorCode = json.getString("error_code");
				AppUtils.showErrorCodeStringToast(errorCode, activity);
			}
		} catch (JSONException e) {
			AppUtils.dismissProgressDialog();
			AppLogger.logError("tripFragment", e);
		}
	}

	/**
	 * Nothing moves while destination picking is active, because refitting the camera would pull
	 * the map away from the spot the user is dragging to. The car marker is created on the first
	 * update and animated on later ones. Its icon is refreshed from driverCarIcon every time,
	 * since the Glide download may have finished in between. The camera is then fitted to the
	 * driver, the pickup and, in status 6, the destination and stops.
	 */
	private void updateProviderMarkers(LatLng providerLatLng, LatLng userLatLng, float bearing) {
		if (providerLatLng == null || confirmDestinationButton.getVisibility() != View.GONE) return;

		routePoints.clear();
		if (providerMarker == null) {
			BitmapDescriptor carIcon = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToBitmap(driverCarIcon.getDrawable()));
			providerMarker = googleMap.addMarker(new MarkerOptions().position(providerLatLng)
					.icon(carIcon)
					.rotation(bearing));
			providerMarker.setAnchor(0.5f, 0.5f);
		} else {
			providerMarker.setIcon(BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToBitmap(driverCarIcon.getDrawable())));
			animateMarker(providerMarker, providerLatLng, new LatLngInterpolator.Linear(), bearing);
		}
		routePoints.add(providerLatLng);

		if (pickupMarker == null) {
			addPickupMarker(userLatLng);
			pickupMarker.setAnchor(0.5f, 0.5f);
		} else {
			pickupMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.feres_user_pin));
		}
		routePoints.add(userLatLng);

		if (activity.cacheManager.getTripStatus() == 6) {
			if (destinationLatLng != null) {
				routePoints.add(destinationLatLng);
			}
			if (stop1LatLng != null) {
				routePoints.add(stop1LatLng);
			}
			if (stop2LatLng != null) {
				routePoints.add(stop2LatLng);
			}
		}
		try {
			zoomToRoute(routePoints);
		} catch (Exception e) {
			AppLogger.logError("tripFragment", e);
		}
	}

	private void handleDistanceMatrix(String response) {
		// Handles the code 23 distance reply. The progress view is closed before parsing, so it
		// closes even when parsing yields nothing.
		AppUtils.dismissProgressDialog();
		HashMap<String, String> result = activity.apiClient.parseDistanceMatrix(response);
		if (result != null) {
			new StringBuilder().append(activity.getResources().getString(R.string.text_i_will_reach)).append(" ");
			new StringBuilder().append(result.get("destination_addresses")).append(" ");
			new StringBuilder().append(activity.getResources().getString(R.string.text_with)).append(" ");
			new StringBuilder().append(activity.cacheManager.getDriverName()).append(" ").append(activity.cacheManager.getCarName()).append(" ");
			new StringBuilder().append(activity.getResources().getString(R.string.text_in)).append(" ");
			String distanceText = result.get("text");
			Double.valueOf(result.get("distance")).doubleValue();
			Double.valueOf(result.get("duration")).doubleValue();
			unitName.equals(activity.getResources().getString(R.string.unit_code_0));
		}
	}

	/**
	 * Replaces any earlier pickup marker, so repeated driver-location replies keep exactly one on
	 * the map. The map must already be ready.
	 */
	private void addPickupMarker(LatLng pickupLatLng) {
		BitmapDescriptor pickupIcon = BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapFromResource(activity, R.drawable.feres_user_pin));
		if (pickupMarker != null) pickupMarker.remove();
		pickupMarker = googleMap.addMarker(new MarkerOptions().position(pickupLatLng).icon(pickupIcon));
	}

	/**
	 * Handles the code 46 SMS reply. Success shows a confirmation in the message dialog, and
	 * failure shows the error code.
	 */
	private void handleSosSmsResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			if (json.getBoolean("success")) {
				AppUtils.dismissProgressDialog();
				showMessageDialog(activity.getResources().getString(R.string.push_message_72));
			} else {
				String errorCode = json.getString("error_code");
				AppUtils.showErrorCodeStringToast(errorCode, activity);
				AppUtils.dismissProgressDialog();
			}
		} catch (JSONException e) {
			AppLogger.logError("tripFragment", e);
		}
	}

	/**
	 * Loads the driver photo at 200 by 200 as a circle and fills the name, car and plate fields.
	 * "%.3s" keeps the first three characters of the rating's text, so 4.8765 shows as 4.8. Any
	 * exception ends the method silently, so fields after the failing line stay unset.
	 */
	private void showDriverInfo() {
		try {
			Glide.with(activity)
					.load(activity.cacheManager.getDriverPhotoUrl())
					.override(200, 200)
					.placeholder(R.drawable.ellipse)
					.error(R.drawable.ellipse)
					.circleCrop()
					.into(driverPhoto);
			activity.cacheManager.getDriverFullName().substring(activity.cacheManager.getDriverFullName().trim().lastIndexOf(" ") + 1);
			carModel.setText(formatDriverName() + ", " + activity.cacheManager.getCarModel());
			carNumber.setText(activity.cacheManager.getPlateNo());
			driverName.setText(activity.cacheManager.getDriverName());
			starText.setText(String.format(Locale.US, "%.3s", activity.cacheManager.getRating()));
		} catch (Exception e) {
		}
	}

	/**
	 * Handles the code 54 geocode reply. It moves the destination marker to the returned point, or
	 * adds one if none exists, and leaves destination picking if it was active.
	 */
	private void handleAutoDestination(String response) {
		HashMap result = activity.apiClient.parseGeocodeLatLng(response);
		if (result != null) {
			LatLng currentLatLng = new LatLng(Double.parseDouble(result.get("lat").toString()), Double.parseDouble(result.get("lng").toString()));
			AppLogger.log("AUTO_DESTINATION", "" + currentLatLng);
			if (destinationMarker != null) {
				destinationMarker.setPosition(currentLatLng);
			} else {
				addDestinationMarker(currentLatLng, R.drawable.destination_pin);
			}
			if (confirmDestinationButton.getVisibility() == View.VISIBLE) {
				setConfirmVisible(false);
			}
		}
	}

	/**
	 * Adds a stop marker with the given icon. Without a ready map it does nothing.
	 */
	private void addStop1Marker(LatLng stop1LatLng, int stop1) {
		if (googleMap != null) {
			BitmapDescriptor bmd = BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapFromResource(activity, stop1));
			stop1Marker = googleMap.addMarker(new MarkerOptions().position(stop1LatLng).icon(bmd));
		}
	}

	/**
	 * Handles the code 47 path reply. It appends each [latitude, longitude] pair from
	 * "startTripToEndTripLocations" to routePathOptions.
	 */
	private void handleRoutePath(String response) {
		try {
			JSONObject json = new JSONObject(response);
			if (json.getBoolean("success")) {
				JSONObject triplocation = json.getJSONObject("triplocation");
				triplocation.getString("googlePickUpLocationToDestinationLocation");
				JSONArray startTripToEndTripLocations = triplocation.getJSONArray("startTripToEndTripLocations");
				for (int i = 0, size = startTripToEndTripLocations.length(); i < size; i++) {
					JSONArray coord = startTripToEndTripLocations.getJSONArray(i);
					LatLng point = new LatLng(coord.getDouble(0), coord.getDouble(1));
					routePathOptions.add(point);
				}
			}
			pathLoaded = true;
		} catch (JSONException e) {
			AppLogger.logError("tripFragment", e);
		}
	}

	private void addStop2Marker(LatLng stop2LatLng, int stop2) {
		if (googleMap != null) {
			BitmapDescriptor bmd = BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapFromResource(activity, stop2));
			stop2Marker = googleMap.addMarker(new MarkerOptions().position(stop2LatLng).icon(bmd));
		}
	}

	/**
	 * Asks for the emergency contact list with code 45. A successful reply starts the 10-second
	 * SOS countdown, and an unsuccessful one shows a no-contact toast.
	 */
	private void requestEmergencyContacts() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.accumulate("user_id", activity.preferenceManager.getUserId());
			jsonObject.accumulate("token", activity.preferenceManager.getToken());
			new ApiRequest2(activity, "https://api.taxiapp.example/get_emergency_contact_list", jsonObject, 45, this, "POST");
			AppUtils.showProgressView(activity,
					getResources().getString(R.string.msg_loading),
					false,
					null);
		} catch (JSONException e) {
			AppLogger.logError("tripFragment", e);
		}
	}

	/**
	 * Picks the normal map type and hides the map toolbar, then wires the camera listeners. The
	 * map must already be set, so this runs from onMapReady.
	 */
	private void setupMapListeners() {

		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		googleMap.getUiSettings().setMapToolbarEnabled(false);

		googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
			@Override
			public void onCameraIdle() {
				// reverse geocode the map centre while the destination is being picked
				if (!mapTouched && confirmDestinationButton.getVisibility() == View.VISIBLE) {
					// While picking, the settled centre is stored and reverse geocoded. The
					// platform Geocoder runs on the thread-pool executor so it does not wait
					// behind other AsyncTasks; without it the web service is used.
					dragLatLng = googleMap.getCameraPosition().target;

					if (Geocoder.isPresent()) {
						new GeocodeLatLngTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new LatLng[]{googleMap.getCameraPosition().target});
					} else {
						geocodeLocation(googleMap.getCameraPosition().target);
					}
				}
				setMapTouched(false);
			}
		});

		googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
			@Override
			public void onCameraMoveStarted(int reason) {
				if (reason == 1) {
					cameraMovedByUser = true;
				}
			}
		});
	}

	/**
	 * Handles the code 45 reply. The progress view is closed first, and success opens a 10-second
	 * countdown before the SOS SMS goes out.
	 */
	private void handleEmergencyContacts(String response) {
		AppUtils.dismissProgressDialog();
		try {
			JSONObject json = new JSONObject(response);
			if (json.getBoolean("success")) {
				startSosCountdown(10);
			} else {
				AppUtils.showToast(activity.getResources().getString(R.string.text_no_emergency_contact), activity);
			}
		} catch (Exception e) {
			AppLogger.logError("tripFragment", e);
		}
	}

	/**
	 * Does nothing once the fragment is detached. Any running timer is stopped first, so only one
	 * ElapsedTimerTask runs; it is given the fragment and the starting minute and second, first
	 * runs after 1 second and then every second.
	 */
	private void startTripTimer(int minute, int seconds) {
		if (isAdded()) {
			AppLogger.log("MINUTE", "" + minute);
			AppLogger.log("TripTimeCounter", "Start");
			stopTripTimer();
			tripTimer = new Timer();
			if (!tripTimerRunning) {
				tripTimerRunning = true;
				tripTimer.schedule(new ElapsedTimerTask(this, minute, seconds), 1000, 1000);
			}
		}
	}

	/**
	 * Handles the code 50 tip reply. Success closes the tip dialog and completes the trip, and
	 * failure shows the error code while the dialog stays open.
	 */
	private void handlePayTipResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			if (json.getBoolean("success")) {
				if (tipDialog != null && tipDialog.isShowing()) {
					tipDialog.dismiss();
				}
				onTripCompleted();
			} else {
				String errorCode = json.getString("error_code");
				AppUtils.showErrorCodeStringToast(errorCode, activity);
			}
		} catch (JSONException e) {
			AppLogger.logError("tripFragment", e);
		}
	}

	/**
	 * Handles the code 27 promo reply. Success closes the prompt and marks the promo as applied,
	 * and failure shows the error code.
	 */
	private void handlePromoResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			if (json.getBoolean("success")) {
				if (promoDialog != null && promoDialog.isShowing()) {
					promoDialog.dismiss();
				}
				String message = json.getString("message");
				AppUtils.showMessageCodeStringToast(message, activity);
				markPromoApplied();
				AppUtils.dismissProgressDialog();
			} else {
				String errorCode = json.getString("error_code");
				AppUtils.showErrorCodeStringToast(errorCode, activity);
				AppUtils.dismissProgressDialog();
			}
		} catch (JSONException e) {
			AppLogger.logError("tripFragment", e);
		}
	}

	/**
	 * Cancels and purges arrivalTimer only when the running flag is set, and clears the flag.
	 */
	private void stopArrivalTimer() {
		if (arrivalTimerRunning) {
			AppLogger.log("TripTimeCounter", "Stop");
			arrivalTimerRunning = false;
			arrivalTimer.cancel();
			arrivalTimer.purge();
		}
	}

	/**
	 * Shows the driver details only when the client judges the reply to hold valid driver info.
	 */
	private void updateDriverInfo(String response) {
		if (activity.apiClient.isDriverInfoValid(response)) {
			showDriverInfo();
		}
	}

	/**
	 * Reads the driver location embedded in a status reply. The fields match the top-level ones in
	 * the code 25 reply. It refreshes the pickup marker, the arrival label for status 1 or 2, the
	 * arrived state for status 4 and the cached destination and stops, then moves the markers with
	 * a bearing from the previous to the current driver position.
	 */
	private void handleProviderLocation(JSONObject providerLocationObj) {
		try {
			driverBearing = (float) providerLocationObj.optDouble("bearing");
			JSONArray providerLoc = providerLocationObj.getJSONArray("providerLocation");
			JSONArray previousLoc = providerLocationObj.getJSONArray("providerPreviousLocation");
			int arrivalTime;
			// Without "provider_arrival_time" the label assumes 1.
			if (providerLocationObj.has("provider_arrival_time")) {
				arrivalTime = providerLocationObj.getInt("provider_arrival_time");
			} else {
				arrivalTime = 1;
			}
			totalDistance = providerLocationObj.getInt("total_distance");
			Double prevLatitude = previousLoc.getDouble(0);
			Double prevLongitude = previousLoc.getDouble(1);
			Double updatedLatitude = providerLoc.getDouble(0);
			Double updatedLongitude = providerLoc.getDouble(1);
			providerLatLng = new LatLng(updatedLatitude, updatedLongitude);
			LatLng prevLatLng = new LatLng(prevLatitude, prevLongitude);
			Double pickupLatitude = activity.cacheManager.getPickupLatitude();
			Double pickupLongitude = activity.cacheManager.getPickupLongitude();
			pickupLatLng = new LatLng(pickupLatitude, pickupLongitude);
			addPickupMarker(pickupLatLng);

			if (activity.cacheManager.getTripStatus() == 1 || activity.cacheManager.getTripStatus() == 2) {
				// haversine distance between the driver and the pickup point
				double latDiff = Math.toRadians(updatedLatitude - pickupLatitude);
				double lonDiff = Math.toRadians(updatedLongitude - pickupLongitude);
				double a = Math.sin(latDiff / 2) * Math.sin(latDiff / 2) +
						Math.cos(Math.toRadians(pickupLatitude)) * Math.cos(Math.toRadians(updatedLatitude)) *
								Math.sin(lonDiff / 2) * Math.sin(lonDiff / 2);
				double travelSeconds = (float) (Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 2 * 6371000.0) / 5;
				Date requested = activity.apiClient.dateParser.parse(activity.cacheManager.getRequestTime());
				String[] requestTime = activity.apiClient.timeFormatter.format(requested).split(":");
				Date accepted = activity.apiClient.dateParser.parse(activity.cacheManager.getPickupTime());
				String[] acceptTime = activity.apiClient.timeFormatter.format(accepted).split(":");
				Integer.parseInt(requestTime[0]);
				Integer.parseInt(requestTime[1]);
				Integer.parseInt(requestTime[2]);
				Integer.parseInt(acceptTime[0]);
				Integer.parseInt(acceptTime[1]);
				Integer.parseInt(acceptTime[2]);
				// Arrival times of zero or more show at least 1: a value of 0 shows 1, and 5 shows
				// 5. A negative value shows the arrived text instead.
				if (arrivalTime >= 0) {
					if (arrivalTime < 1) {
						arrivalTime = 1;
					}
					routeLabel.setText(activity.getString(R.string.text_captain_arrives, arrivalTime));
				} else {
					routeLabel.setText(activity.getString(R.string.text_captain_arrived));
				}
			}
			// In status 4 the arrival timer is cancelled and both labels switch to the arriving
			// and arrived texts. onResume builds a fresh timer afterwards.
			if (activity.cacheManager.getTripStatus() == 4) {
				arrivalTimer.cancel();
				arrivalTimer.purge();
				totalTimeText.setText(activity.getResources().getString(R.string.msg_provider_arriving));
				routeLabel.setText(activity.getString(R.string.text_captain_arrived));
			}
			if (!TextUtils.equals(activity.cacheManager.getDestLatitude(), "null") && !TextUtils.equals(activity.cacheManager.getDestLongitude(), "null")) {
				destinationLatLng = new LatLng(Double.valueOf(activity.cacheManager.getDestLatitude()), Double.valueOf(activity.cacheManager.getDestLongitude()));
			}
			if (!TextUtils.equals(activity.cacheManager.getStop1Lat(), "null") && !TextUtils.equals(activity.cacheManager.getStop1Lng(), "null") && !TextUtils.isEmpty(activity.cacheManager.getStop1Address())) {
				stop1LatLng = new LatLng(Double.valueOf(activity.cacheManager.getStop1Lat()), Double.valueOf(activity.cacheManager.getStop1Lng()));
			}
			if (!TextUtils.equals(activity.cacheManager.getStop2Lat(), "null") && !TextUtils.equals(activity.cacheManager.getStop2Lng(), "null") && !TextUtils.isEmpty(activity.cacheManager.getStop2Address())) {
				stop2LatLng = new LatLng(Double.valueOf(activity.cacheManager.getStop2Lat()), Double.valueOf(activity.cacheManager.getStop2Lng()));
			}
			// The previous position is passed as the start and the new one as the end of
			// computeBearing.
			updateProviderMarkers(providerLatLng, pickupLatLng, computeBearing(prevLatLng, providerLatLng));

		} catch (JSONException | ParseException e) {
			AppLogger.log("USER_GET_TRIP_STATUS_PROV_LOC_ERROR", String.valueOf(e));
		}
	}

	/**
	 * Also clears timeStarted, so the next status-6 reply restarts the timer from the server's
	 * elapsed time.
	 */
	private void stopTripTimer() {
		if (tripTimerRunning) {
			AppLogger.log("TripTimeCounter", "Stop");
			tripTimerRunning = false;
			timeStarted = false;
			tripTimer.cancel();
			tripTimer.purge();
		}
	}

	/**
	 * Handles the code 25 driver-location reply, the same steps as handleProviderLocation but on
	 * top-level fields and only when "success" is true. JSON, date-parse and runtime errors are
	 * all logged, so a bad reply leaves the markers as they were.
	 */
	private void handleProviderLocationResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			if (json.getBoolean("success")) {
				driverBearing = (float) json.optDouble("bearing");
				JSONArray updatedLoc = json.getJSONArray("providerLocation");
				JSONArray previousLoc = json.getJSONArray("providerPreviousLocation");
				int arrivalTime;
				if (json.has("provider_arrival_time")) {
					arrivalTime = json.getInt("provider_arrival_time");
				} else {
					arrivalTime = 1;
				}
				totalDistance = json.getInt("total_distance");
				Double prevLatitude = previousLoc.getDouble(0);
				Double prevLongitude = previousLoc.getDouble(1);
				Double updatedLatitude = updatedLoc.getDouble(0);
				Double updatedLongitude = updatedLoc.getDouble(1);
				providerLatLng = new LatLng(updatedLatitude, updatedLongitude);
				LatLng prevLatLng = new LatLng(prevLatitude, prevLongitude);
				Double pickupLatitude = activity.cacheManager.getPickupLatitude();
				Double pickupLongitude = activity.cacheManager.getPickupLongitude();
				pickupLatLng = new LatLng(pickupLatitude, pickupLongitude);
				addPickupMarker(pickupLatLng);

				if (activity.cacheManager.getTripStatus() == 1 || activity.cacheManager.getTripStatus() == 2) {
					// haversine distance between the driver and the pickup point
					double latDiff = Math.toRadians(updatedLatitude - pickupLatitude);
					double lonDiff = Math.toRadians(updatedLongitude - pickupLongitude);
					double a = Math.sin(latDiff / 2) * Math.sin(latDiff / 2) +
							Math.cos(Math.toRadians(pickupLatitude)) * Math.cos(Math.toRadians(updatedLatitude)) *
									Math.sin(lonDiff / 2) * Math.sin(lonDiff / 2);
					double travelSeconds = (float) (Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 2 * 6371000.0) / 5;
					double tripTimeInSeconds = travelSeconds > 90 ? 0.3 * travelSeconds + travelSeconds : 90;
					Date requested = activity.apiClient.dateParser.parse(activity.cacheManager.getRequestTime());
					String[] requestTime = activity.apiClient.timeFormatter.format(requested).split(":");
					Date accepted = activity.apiClient.dateParser.parse(activity.cacheManager.getPickupTime());
					String[] acceptTime = activity.apiClient.timeFormatter.format(accepted).split(":");
					int minutesLeft = (int) (tripTimeInSeconds - (long) (Integer.parseInt(requestTime[0]) * 60 * 60 + Integer.parseInt(requestTime[1]) * 60
							+ Integer.parseInt(requestTime[2]) - (Integer.parseInt(acceptTime[0]) * 60 * 60
							+ Integer.parseInt(acceptTime[1]) * 60 + Integer.parseInt(acceptTime[2])))) / 60;
					// Zero or more shows at least 1, as in handleProviderLocation; a negative
					// value shows the arrived text.
					if (arrivalTime >= 0) {
						if (arrivalTime < 1) {
							arrivalTime = 1;
						}
						routeLabel.setText(activity.getString(R.string.text_captain_arrives, arrivalTime));
					} else {
						routeLabel.setText(activity.getString(R.string.text_captain_arrived));
					}
				}
				if (activity.cacheManager.getTripStatus() == 4) {
					arrivalTimer.cancel();
					arrivalTimer.purge();
					totalTimeText.setText(activity.getResources().getString(R.string.msg_provider_arriving));
					routeLabel.setText(activity.getString(R.string.text_captain_arrived));
				}
				if (!TextUtils.equals(activity.cacheManager.getDestLatitude(), "null") && !TextUtils.equals(activity.cacheManager.getDestLongitude(), "null")) {
					destinationLatLng = new LatLng(Double.valueOf(activity.cacheManager.getDestLatitude()), Double.valueOf(activity.cacheManager.getDestLongitude()));
				}
				if (!TextUtils.equals(activity.cacheManager.getStop1Lat(), "null") && !TextUtils.equals(activity.cacheManager.getStop1Lng(), "null")
						&& !TextUtils.isEmpty(activity.cacheManager.getStop1Address())) {
					stop1LatLng = new LatLng(Double.valueOf(activity.cacheManager.getStop1Lat()), Double.valueOf(activity.cacheManager.getStop1Lng()));
				}
				if (!TextUtils.equals(activity.cacheManager.getStop2Lat(), "null") && !TextUtils.equals(activity.cacheManager.getStop2Lng(), "null")
						&& !TextUtils.isEmpty(activity.cacheManager.getStop2Address())) {
					stop2LatLng = new LatLng(Double.valueOf(activity.cacheManager.getStop2Lat()), Double.valueOf(activity.cacheManager.getStop2Lng()));
				}
				updateProviderMarkers(providerLatLng, pickupLatLng, computeBearing(prevLatLng, providerLatLng));
			}
		} catch (JSONException | ParseException | RuntimeException e) {
			AppLogger.logError("tripFragment", e);
		}
	}

	/**
	 * Card stores payment type 0 and cash stores 1. The promo button hides when the matching card
	 * or cash status is 0, because setPromoVisible hides on true.
	 */
	private void setPaymentMethod(boolean isCard) {
		if (isCard) {
			selectPaymentButton.setImageDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(activity.getResources(), R.drawable.card_icon, null));
			paymentLabel.setText(activity.getResources().getString(R.string.text_card));
			activity.cacheManager.setPaymentType(0);
			setPromoVisible(activity.preferenceManager.getCardStatus() == 0);
		} else {
			selectPaymentButton.setImageDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(activity.getResources(), R.drawable.cash_icon, null));
			paymentLabel.setText(activity.getResources().getString(R.string.text_cash));
			activity.cacheManager.setPaymentType(1);
			setPromoVisible(activity.preferenceManager.getCashStatus() == 0);
		}
	}

	/**
	 * Polls the driver position with code 25, used when a status reply carries no embedded
	 * location.
	 */
	private void requestProviderLocation() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.accumulate("provider_id", activity.cacheManager.getProviderId());
			jsonObject.accumulate("trip_id", activity.preferenceManager.getTripId());
			jsonObject.accumulate("user_id", activity.preferenceManager.getUserId());
			jsonObject.accumulate("token", activity.preferenceManager.getToken());
			new ApiRequest2(activity, "https://api.taxiapp.example/getproviderlatlong", jsonObject, 25, this, "POST");
		} catch (JSONException e) {
			AppLogger.logError("tripFragment", e);
		}
	}

	/**
	 * Sends the new destination and stops with code 33. A missing stop is sent as three empty
	 * strings, so every stop key is always present. The local cache's destination and the shared
	 * current location must not be null; only a JSONException is caught.
	 */
	private void submitDestinationUpdate() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.accumulate("trip_id", activity.preferenceManager.getTripId());
			jsonObject.accumulate("user_id", activity.preferenceManager.getUserId());
			jsonObject.accumulate("destination_address", activity.localCache.getDestinationAddress());
			jsonObject.accumulate("d_latitude", activity.localCache.getDestLatLng().latitude);
			jsonObject.accumulate("d_longitude", activity.localCache.getDestLatLng().longitude);
			jsonObject.accumulate("token", activity.preferenceManager.getToken());
			if (activity.localCache.getStop1LatLng() != null) {
				jsonObject.accumulate("stop1_latitude", activity.localCache.getStop1LatLng().latitude);
				jsonObject.accumulate("stop1_longitude", activity.localCache.getStop1LatLng().longitude);
				jsonObject.accumulate("stop1_address", activity.localCache.getStop1Address());
			} else {
				jsonObject.accumulate("stop1_latitude", "");
				jsonObject.accumulate("stop1_longitude", "");
				jsonObject.accumulate("stop1_address", "");
			}
			if (activity.localCache.getStop2LatLng() != null) {
				jsonObject.accumulate("stop2_latitude", activity.localCache.getStop2LatLng().latitude);
				jsonObject.accumulate("stop2_longitude", activity.localCache.getStop2LatLng().longitude);
				jsonObject.accumulate("stop2_address", activity.localCache.getStop2Address());
			} else {
				jsonObject.accumulate("stop2_latitude", "");
				jsonObject.accumulate("stop2_longitude", "");
				jsonObject.accumulate("stop2_address", "");
			}
			jsonObject.accumulate("latitude", MainDrawerActivity.currentLocation.getLatitude());
			jsonObject.accumulate("longitude", MainDrawerActivity.currentLocation.getLongitude());
			new ApiRequest2(activity, "https://api.taxiapp.example/usersetdestination", jsonObject, 33, this, "POST");
			AppUtils.showProgressView(activity,
					activity.getString(R.string.msg_waiting_for_update_destination),
					false,
					null);
		} catch (JSONException e) {
			AppLogger.logError("MapFragment", e);
		}
	}

	/**
	 * Shows the applied icon and makes the promo button unclickable, so a code cannot be entered a
	 * second time.
	 */
	private void markPromoApplied() {
		promoButton.setImageDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(activity.getResources(), R.drawable.check_promo, null));
		promoButton.setClickable(false);
	}

	/**
	 * Asks for the full trip status with code 17. It runs from onStart, from most broadcasts and
	 * after a destination change is accepted.
	 */
	public void requestTripStatus() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.accumulate("user_id", activity.preferenceManager.getUserId());
			jsonObject.accumulate("token", activity.preferenceManager.getToken());
			new ApiRequest2(activity, "https://api.taxiapp.example/usergettripstatus", jsonObject, 17, this, "POST");
		} catch (JSONException e) {
			AppLogger.logError("MainDrawerActivity", e);
		}
	}

	/**
	 * A true argument hides the button.
	 */
	void setPromoVisible(boolean hidden) {
		if (hidden) {
			promoButton.setVisibility(View.GONE);
		} else {
			promoButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fits the camera to all given points, with 100 px of bounds padding. Null or empty input, or
	 * a map not yet ready, does nothing. The map padding is applied even when the user has moved
	 * the camera, but the camera itself moves only while cameraMovedByUser is false. Exceptions
	 * are swallowed, including the IllegalStateException that newLatLngBounds throws before the
	 * map has been laid out.
	 */
	public void zoomToRoute(List<LatLng> points) {
		try {
			if (googleMap == null || points == null || points.isEmpty()) return;

			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (LatLng point : points) {
				builder.include(point);
			}

			LatLngBounds bounds = builder.build();

			googleMap.setPadding(50, (int) (activity.getResources().getDimension(R.dimen.top_padding) / getResources().getDisplayMetrics().density), 50, (int) (activity.getResources().getDimension(R.dimen.bottom_padding) / getResources().getDisplayMetrics().density));
			if (!cameraMovedByUser) {
				googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
			}
		} catch (Exception ignored) {}
	}

	/**
	 * Centres on the shared current location at zoom 16, animated or not, and stores the position.
	 * Without a location it does nothing, and errors such as a map not yet ready are swallowed.
	 */
	public void moveCameraToUser(boolean animate) {
		try {
			if (MainDrawerActivity.currentLocation != null) {
				LatLng userPos = new LatLng(MainDrawerActivity.currentLocation.getLatitude(), MainDrawerActivity.currentLocation.getLongitude());
				CameraPosition position = new CameraPosition.Builder().target(userPos).zoom(16.0f).build();
				cameraPosition = position;
				if (animate)
					googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
				else
					googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
			}
		} catch (Exception e) { }
	}

	/**
	 * Offers an in-app call, a phone call to the driver's number with "0" prepended, or cancel. A
	 * dialog that is already open is not opened a second time.
	 */
	public void showCallDriverDialog() {
		if (callDriverDialog != null && callDriverDialog.isShowing()) return;

		callDriverDialog = new CallDriverDialog(activity) {
			@Override
			public void onCancelClick() {
				dismissCallDriverDialog();
			}

			@Override
			public void onAppCallClick() {
				activity.startCallServiceIfPermitted();
				dismissCallDriverDialog();
			}

			@Override
			public void onPhoneCallClick() {
				activity.callPhone("0" + activity.cacheManager.getDriverPhone());
				dismissCallDriverDialog();
			}
		};
		if (!activity.isFinishing()) {
			callDriverDialog.show();
		}
	}

	/**
	 * Confirming closes the safety dialog and sends the SOS help request. The confirm dialog
	 * itself closes when the code 792 reply reports success.
	 */
	public void showSosConfirmDialog() {
		if (sosConfirmDialog != null && sosConfirmDialog.isShowing()) return;

		sosConfirmDialog = new SosConfirmDialog(activity) {
			@Override
			public void onSosRequested() {
				dismissDriverInfoDialog();
				requestSosHelp();
			}

			@Override
			public void onCancelRequested() {
				dismissSosConfirmDialog();
			}
		};
		if (!activity.isFinishing()) {
			sosConfirmDialog.show();
		}
	}

	/**
	 * Both buttons close the dialog and collapse the sheet. Yes sends the confirm request only for
	 * a positive fare, so a zero-fare change is just acknowledged.
	 */
	public void showFareChangeDialog(String title, String message, int estimatedFare) {
		if (fareChangeDialog != null && fareChangeDialog.isShowing()) return;

		fareChangeDialog = new DestinationChangeDialog(activity, title, message) {
			@Override
			public void onNoClicked() {
				dismissFareDialog();
				bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
			}

			@Override
			public void onYesClicked() {
				dismissFareDialog();
				bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
				if (estimatedFare > 0) {
					requestDestinationChange();
				}
			}
		};
		if (!activity.isFinishing()) {
			fareChangeDialog.show();
		}
	}

	/**
	 * Shows the destination and the plate with the driver name, and its SOS button opens the SOS
	 * confirm dialog.
	 */
	public void showDriverInfoDialog() {
		if (driverInfoDialog != null && driverInfoDialog.isShowing()) return;

		driverInfoDialog = new SafetyAssistanceDialog(activity,
				activity.cacheManager.getDestinationAddress(),
				activity.cacheManager.getPlateNo() + " " + activity.cacheManager.getDriverName()) {
			@Override
			public void onCloseClicked() {
				dismissDriverInfoDialog();
			}

			@Override
			public void onSosClicked() {
				showSosConfirmDialog();
			}
		};
		if (!activity.isFinishing()) {
			driverInfoDialog.show();
		}
	}

	/**
	 * Help menu in which every option closes the menu before acting. Help opens the safety dialog,
	 * the company option calls the stored SOS number, contacts asks for confirmation and then
	 * sends the SMS, the police option dials the fixed number, and share sends the driver, plate
	 * and share token link.
	 */
	public void showSosDialog() {
		if (helpOptionsDialog != null && helpOptionsDialog.isShowing()) return;

		helpOptionsDialog = new EmergencyOptionsDialog(activity, AppUtils.isSupported(), activity.preferenceManager.getEmergencyMessage()) {
			@Override
			public void onCloseClicked() {
				dismissHelpDialog();
			}

			@Override
			public void onHelpClicked() {
				dismissHelpDialog();
				showDriverInfoDialog();
			}

			@Override
			public void onCallCompanyClicked() {
				dismissHelpDialog();
				activity.callPhone(activity.preferenceManager.getSosNumber());
			}

			@Override
			public void onContactsClicked() {
				dismissHelpDialog();
				sosDialog = new ConfirmDialog(activity, activity.getResources().getString(R.string.text_sure_help), "",
						activity.getResources().getString(R.string.text_yes), activity.getResources().getString(R.string.text_no), false) {
					@Override
					public void onNoClicked() {
						dismiss();
					}

					@Override
					public void onYesClicked() {
						dismiss();
						sendSosSms();
					}
				};
				if (!activity.isFinishing()) {
					sosDialog.show();
				}
			}

			@Override
			public void onPoliceClicked() {
				dismissHelpDialog();
				activity.dialPhone("991");
			}

			@Override
			public void onShareTripClicked() {
				dismissHelpDialog();
				String driverNamePlateNo = formatAddress(activity.cacheManager.getDriverFullName()) + " " +
						activity.cacheManager.getPlateNo().toUpperCase();
				shareText(activity.getResources().getString(R.string.text_share_trip_info, driverNamePlateNo)
						+ " https://api.taxiapp.example/emergency?f=" + activity.cacheManager.getShareToken());
			}
		};
		if (!activity.isFinishing()) {
			helpOptionsDialog.show();
		}
	}

	/**
	 * Opens a chooser for plain text with the app name as subject and the text framed by blank
	 * lines.
	 */
	protected void shareText(final String text) {
		activity.getPackageName();
		Intent shareIntent = new Intent("android.intent.action.SEND");
		shareIntent.setType("text/plain");
		shareIntent.putExtra("android.intent.extra.SUBJECT", getString(R.string.app_name));
		shareIntent.putExtra("android.intent.extra.TEXT", "\n" + text + " \n\n");
		startActivity(Intent.createChooser(shareIntent, getString(R.string.text_choose)));
	}

	/**
	 * Single callback for every ApiRequest2 made with this fragment as listener. An empty or null
	 * body is dropped before routing. Each code matches the one its request used, for example 17
	 * to the status handler and 25 to the driver location.
	 */
	@Override
	public void onResponse2(final String response, final int code) {
		if (TextUtils.isEmpty(response)) {
			return;
		}
		switch (code) {
			case 15:
				AppLogger.log("CANCEL_TRIP", response);
				// The active screen is switched before the cancel reply is parsed, so it changes
				// even when the server refuses the cancel.
				activity.preferenceManager.setActiveScreen("FMAP");
				handleCancelTripResponse(response);
				break;
			case 17:
				AppLogger.log("USER_GET_TRIP_STATUS_TRIP", response);
				handleTripStatusResponse(response);
				break;
			case 21:
				AppLogger.log("GET_PROVIDER_INFO2", response);
				updateDriverInfo(response);
				break;
			case 23:
				AppLogger.log("DISTANCE_MATRIX", response);
				handleDistanceMatrix(response);
				break;
			case 25:
				AppLogger.log("GET_PROVIDER_LAT_LONG", response);
				handleProviderLocationResponse(response);
				break;
			case 27:
				AppLogger.log("APPLY_PROMO_CODE", response);
				handlePromoResponse(response);
				break;
			case 33:
				AppLogger.log("USER_SET_DESTINATION", response);
				handleSetDestinationResponse(response);
				break;
			case 34:
				AppLogger.log("USER_CHANGE_PAYMENT_TYPE", response);
				handleChangePaymentResponse(response);
				break;
			case 45:
				AppLogger.log("GET_EMERGENCY_CONTACT_LIST", response);
				handleEmergencyContacts(response);
				break;
			case 46:
				AppLogger.log("SEND_SMS_TO_EMERGENCY_CONTACT", response);
				handleSosSmsResponse(response);
				break;
			case 47:
				AppLogger.log("GET_GOOGLE_MAP_PATH", response);
				handleRoutePath(response);
				break;
			case 50:
				AppLogger.log(" PAY_PAYMENT", response);
				handlePayTipResponse(response);
				break;
			case 54:
				AppLogger.log("GEO_CODER", response);
				handleAutoDestination(response);
				break;
			case 91:
				AppLogger.log("GEOCODE_APT_FOR_PICKUP_ADDRESS", response);
				handleGeocodeResponse(response);
				break;
			case 77:
				AppLogger.log("CONFIRM_TRIP_DESTINATION_CHANGE", response);
				handleConfirmDestinationResponse(response);
				break;
			case 792:
				AppLogger.log("REQUEST_SOS_HELP", response);
				handleSosResponse(response);
				break;
			default:
				break;
		}
	}

	/**
	 * Writes the shared static location that the SOS, destination and camera code read.
	 */
	@Override
	public void onLocationUpdate(Location location) {
		MainDrawerActivity.currentLocation = location;
	}

	protected void dismissCallDriverDialog() {
		if (callDriverDialog != null && callDriverDialog.isShowing()) {
			callDriverDialog.dismiss();
			callDriverDialog = null;
		}
	}

	/**
	 * Plays the arrival sample at full volume on both channels, once, at normal rate. It plays
	 * only when a sample has loaded, no sound is marked playing and the user's setting allows it.
	 */
	public void playArrivedSound() {
		if (soundLoaded && !soundPlaying && activity.preferenceManager.isArrivedSoundEnabled()) {
			soundPool.play(arrivedSoundId, 1, 1, 1, 0, 1f);
			soundPlaying = true;
		}
	}

	/**
	 * Replaces the current trip polyline with the new options. A null value is ignored.
	 */
	@Override
	public void onPolylineReady(PolylineOptions options) {
		if (options != null) {
			if (tripPolyline != null) {
				tripPolyline.remove();
			}
			tripPolyline = googleMap.addPolyline(options);
		}
	}

	protected void dismissSosConfirmDialog() {
		if (sosConfirmDialog != null && sosConfirmDialog.isShowing()) {
			sosConfirmDialog.dismiss();
			sosConfirmDialog = null;
		}
	}

	/**
	 * Same rules as playArrivedSound, but with the bulletin sample and its own setting.
	 */
	public void playBulletinSound() {
		if (soundLoaded && !soundPlaying && activity.preferenceManager.isBulletinSoundEnabled()) {
			soundPool.play(bulletinSoundId, 1, 1, 1, 0, 1f);
			soundPlaying = true;
		}
	}

	protected void dismissDriverInfoDialog() {
		if (driverInfoDialog != null && driverInfoDialog.isShowing()) {
			driverInfoDialog.dismiss();
			driverInfoDialog = null;
		}
	}

	protected void dismissHelpDialog() {
		if (helpOptionsDialog != null && helpOptionsDialog.isShowing()) {
			helpOptionsDialog.dismiss();
			helpOptionsDialog = null;
		}
	}

	/**
	 * Keeps the map and sets up its listeners; a failure there is swallowed so the camera move is
	 * still tried. Then the camera jumps to the user without animation and the activity refreshes
	 * the trip state, which on the first start stands in for the refresh onStart skips while the
	 * map is null.
	 */
	@Override
	public void onMapReady(GoogleMap map) {
		try {
			AppLogger.log("tripFragment", "GoogleMapReady");
			googleMap = map;
			setupMapListeners();
		} catch (Exception e) {

		}
		moveCameraToUser(false);
		activity.refreshTripState();
	}

	/**
	 * Shows a one-item list whose tap opens the shake screen, and a left or right swipe removes
	 * the item.
	 */
	public void setupShakeRecycler() {
		List<String> list = new ArrayList<>();
		list.add(String.format("", 0));
		final OnCardClickListener listener = new OnCardClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				activity.openShake();
			}
		};

		final ShakeCardAdapter adapter = new ShakeCardAdapter(list, listener);
		shakeRecycler.setLayoutManager(new LinearLayoutManager(activity));
		shakeRecycler.setAdapter(adapter);

		final SwipeTouchHelper swipeListener = new SwipeTouchHelper(shakeRecycler, new SwipeTouchHelper.Listener() {
			@Override
			public boolean canSwipeLeft(final int position) {
				return true;
			}

			@Override
			public void onDismissedBySwipeLeft(final RecyclerView recyclerView, final int[] ints) {
				for (int i : ints) {
					list.remove(i);
					adapter.notifyItemRemoved(i);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onDismissedBySwipeRight(final RecyclerView recyclerView, final int[] ints) {
				for (int i : ints) {
					list.remove(i);
					adapter.notifyItemRemoved(i);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public boolean canSwipeRight(final int position) {
				return true;
			}
		});
		shakeRecycler.addOnItemTouchListener(swipeListener);
	}

	/**
	 * Capitalises each space-separated word like formatDriverName but keeps the trailing space.
	 * "ALPHA BETA" becomes "Alpha Beta ". An empty word throws StringIndexOutOfBoundsException.
	 */
	public String formatAddress(String address) {
		String[] wordsArray = address.split(" ");
		String formattedAddress = "";
		for (int loop = 0; loop < wordsArray.length; loop++) {
			formattedAddress += wordsArray[loop].substring(0, 1).toUpperCase()
					+ wordsArray[loop].substring(1).toLowerCase() + " ";
		}
		return formattedAddress;
	}

	/**
	 * Prepares the screen once the activity exists: transparent toolbar and fullscreen window, map
	 * creation and async load, click routing into onClick, the receiver and broadcast manager,
	 * city and country lookup, sounds and payment list, and the panel callbacks. The progress view
	 * shown here stays until a status reply dismisses it.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		activity.setToolbarAlpha(0);
		activity.resetDrawerToggle();
		activity.setToolbarTitle("");
		activity.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		fragmentInstance = new TripFragment();

		try {
			// The map view needs onCreate before getMapAsync; onMapReady then receives the map.
			tripMap.onCreate(savedInstanceState);
			tripMap.getMapAsync(this);
		} catch (Exception e) {

		}

		AppUtils.showProgressView(activity, activity.getResources().getString(R.string.msg_loading), false, null);
		selectPaymentLayout.setVisibility(View.GONE);
		selectPaymentButton.setOnClickListener(this);
		activity.setLocationCallback(this);
		messageDriverButton.setOnClickListener(this);
		callDriverButton.setOnClickListener(this);
		callDriverLayout.setOnClickListener(this);
		chatLayout.setOnClickListener(this);
		cashButton.setOnClickListener(this);
		cardButton.setOnClickListener(this);
		tripTokenLayout.setOnClickListener(this);
		cancelTripLayout.setOnClickListener(this);
		cancelRideText.setOnClickListener(this);
		sosButton.setOnClickListener(this);
		arrowRightIcon.setOnClickListener(this);
		editDestinationText.setOnClickListener(this);
		editDestinationText1.setOnClickListener(this);
		editDestinationText2.setOnClickListener(this);
		tripDestAddressLayout.setOnClickListener(this);
		tripDestAddress1Layout.setOnClickListener(this);
		tripDestAddress2Layout.setOnClickListener(this);
		addStopLayout.setOnClickListener(this);
		addStopText.setOnClickListener(this);
		confirmDestinationButton.setOnClickListener(this);
		selectDestinationButton.setOnClickListener(this);
		promoButton.setOnClickListener(this);
		targetLocationButton.setOnClickListener(this);
		clearDestButton.setOnClickListener(this);
		destinationLayout.setOnClickListener(this);
		destinationAddressLayout.setOnClickListener(this);
		destinationText.setOnClickListener(this);
		shareTripLayout.setOnClickListener(this);
		servicesLayout.setOnClickListener(this);
		// Created before the map is ready or any reply arrives, so updateProviderMarkers and the
		// target button always find a list.
		routePoints = new ArrayList<>();
		tripReceiver = new TripStatusReceiver();
		localBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity);

		// Looks up the country and city used by promo requests. The platform Geocoder is used when
		// present, otherwise the web service.
		if (MainDrawerActivity.currentLocation != null) {
			if (Geocoder.isPresent()) {
				new ReverseGeocodeTask().execute(new String[0]);
			} else {
				geocodeLocation(new LatLng(MainDrawerActivity.currentLocation.getLatitude(), MainDrawerActivity.currentLocation.getLongitude()));
			}
		}

		locationHelper = new LocationHelper(activity, this);
		setupTouchListener();
		setupSoundPool();
		setupPaymentSpinner();

		// In driver mode the activity's own bottom sheet is made hideable and hidden, so it does
		// not cover this screen.
		if (activity.preferenceManager.isDriverMode()) {
			activity.bottomSheetLayout.setVisibility(View.GONE);
			activity.bottomSheetBehavior.setHideable(true);
			activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
		}

		if (activity.cacheManager.getPaymentMode() == 0 && activity.cacheManager.getTripToken() != 0) {
			tripTokenLayout.setVisibility(View.VISIBLE);
		}
		if (!AppUtils.isLocationEnabled(activity)) {
			activity.showMapDialog();
		}
		if (activity.preferenceManager.isShakeVisible()) {
			shakeRecycler.setVisibility(View.VISIBLE);
		}

		if (activity.preferenceManager.isServiceMode()) {
			servicesLayout.setVisibility(View.VISIBLE);
			activity.preferenceManager.setActiveScreen("OTHER");
			activity.tripInfoLayout.setVisibility(View.GONE);
			activity.navPointsLayout.setVisibility(View.GONE);
			activity.bottomNavigation.setVisibility(View.GONE);
		}
		setupShakeRecycler();
		// Collapsing hides the cancel and fare rows. Expanding shows the fare row, and the cancel
		// row only while the status is below 6.
		bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onSlide(View bottomSheetView, float slideOffset) {
			}

			@Override
			public void onStateChanged(View bottomSheetView, int newState) {
				switch (newState) {
					case BottomSheetBehavior.STATE_COLLAPSED:
						cancelRideLayout.setVisibility(View.GONE);
						destinationsFareLayout.setVisibility(View.GONE);
						break;
					case BottomSheetBehavior.STATE_EXPANDED:
						destinationsFareLayout.setVisibility(View.VISIBLE);
						if (activity.cacheManager.getTripStatus() < 6) {
							cancelRideLayout.setVisibility(View.VISIBLE);
						}
						break;
				}
			}
		});
	}

	/**
	 * Only request 1002 returning result 1 submits a destination change. Any other result leaves
	 * the trip as it was.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1002 && resultCode == 1) {
			submitDestinationUpdate();
		}
	}

	/**
	 * Routes every click registered in onActivityCreated by view id.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnCallDriver:
			case R.id.llCallDriver:
				// The call dialog is offered only when calling is enabled and the payment mode is
				// 0. Otherwise the driver's number is dialled with "0" prepended.
				if (activity.preferenceManager.isCallEnabled() && activity.cacheManager.getPaymentMode() == 0) {
					showCallDriverDialog();
					break;
				}
				activity.callPhone("0" + activity.cacheManager.getDriverPhone());
				break;
			case R.id.btnToolBar:
				requestEmergencyContacts();
				break;
			case R.id.btnTripDestinationConfirm:
				// Places the destination marker at the last settled centre and ends picking.
				// Before the camera has settled once, nothing happens.
				if (dragLatLng != null) {
					addDestinationMarker(dragLatLng, R.drawable.destination_pin);
					setConfirmVisible(false);
				}
				break;
			case R.id.ivArrowRight:
			case R.id.ivEditDestination:
			case R.id.llTripDestAddress:
				openDestinationSelection(false, false, 3);
				break;
			case R.id.ivBtnCard:
				// The switch and the server request happen only when the cached type differs: card
				// is 0 and cash is 1. Picking the current type just closes the panel.
				if (activity.cacheManager.getPaymentType() == 1) {
					setPaymentMethod(true);
					hidePaymentPanel();
					changePaymentType(0);
					break;
				}
				hidePaymentPanel();
				break;
			case R.id.ivBtnCash:
				if (activity.cacheManager.getPaymentType() == 0) {
					setPaymentMethod(false);
					hidePaymentPanel();
					changePaymentType(1);
					break;
				}
				hidePaymentPanel();
				break;
			case R.id.ivBtnPromo:
				showPromoDialog();
				break;
			case R.id.ivEditDestination1:
			case R.id.llTripDestAddress1:
				openDestinationSelection(false, false, 1);
				break;
			case R.id.ivEditDestination2:
			case R.id.llTripDestAddress2:
				openDestinationSelection(false, false, 2);
				break;
			case R.id.ivSelectDestination:
				toggleDestinationSelect();
				break;
			case R.id.ivSelectPayment:
				togglePaymentPanel();
				break;
			case R.id.ivTripSos:
				// The help menu opens only when the location is known and SOS is allowed or
				// supported. Otherwise the stored SOS number is called directly.
				if (MainDrawerActivity.currentLocation != null && (activity.preferenceManager.isSosAllowed() || AppUtils.isSupported())) {
					showSosDialog();
					break;
				}
				activity.callPhone(activity.preferenceManager.getSosNumber());
				break;
			case R.id.ivTripTargetLocation:
				// When location is off and the user's location is required, the location dialog is
				// shown. Otherwise the user pan flag is cleared so the camera refits to the route.
				if (!AppUtils.isLocationEnabled(activity) && activity.preferenceManager.isUserLocationRequired()) {
					activity.showMapDialog();
					break;
				}
				cameraMovedByUser = false;
				zoomToRoute(routePoints);
				shouldRefresh = true;
				break;
			case R.id.llAddStop:
			case R.id.tvAddStop:
				openDestinationSelection(true, true, 0);
				break;
			case R.id.llCancelTrip:
			case R.id.tvCancelRide:
				activity.showCancelReasonDialog(this);
				break;
			case R.id.llChat:
			case R.id.message_driver:
				startActivity(new Intent(activity, ChatActivity.class));
				break;
			case R.id.llServices:
				activity.preferenceManager.setActiveScreen("TMAP");
				activity.showMapOrTripFragment(true);
				break;
			case R.id.llShareTrip: {
				// Builds the same share text as the help menu's share option.
				String driverNamePlateNo = formatAddress(activity.cacheManager.getDriverFullName()) + " " + activity.cacheManager.getPlateNo().toUpperCase();
				shareText(activity.getResources().getString(R.string.text_share_trip_info, driverNamePlateNo) + " https://api.taxiapp.example/emergency?f=" + activity.cacheManager.getShareToken());
				break;
			}
			// Shows the trip token in the message dialog, reusing the dialog if it is already
			// open.
			case R.id.llTripToken:
				showMessageDialog(activity.getResources().getString(R.string.text_driver_arrvied) + "\n" + "\n" +
						activity.getResources().getString(R.string.text_trip_token) + ":" + activity.cacheManager.getTripToken());
				break;
			default:
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		// Binds every view and creates both timers, so the cancel calls in onResume always have
		// timers to work on. The bottom sheet behaviour comes from the driver detail view, and
		// three labels get fonts loaded from assets.
		View view = inflater.inflate(R.layout.fragment_trip, container, false);
		destinationLayout = (LinearLayout) view.findViewById(R.id.llDestination);
		totalTimeLayout = (LinearLayout) view.findViewById(R.id.lltotaltime);
		totalCostLayout = (LinearLayout) view.findViewById(R.id.lltotalCost);
		driverName = (MyFontTextViewMedium) view.findViewById(R.id.tvDriverName);
		totalTimeText = (MyFontTextView) view.findViewById(R.id.tvtotalTime);
		totalCostText = (MyFontTextView) view.findViewById(R.id.tvtotalCost);
		routeLabel = (MyFontTextView) view.findViewById(R.id.tvRouteLabel);
		carNumber = (MyFontTextViewSemiBold) view.findViewById(R.id.tvCarNumber);
		carModel = (MyFontTextView) view.findViewById(R.id.tvCarModal);
		callDriverButton = (ImageView) view.findViewById(R.id.btnCallDriver);
		callDriverLayout = (LinearLayout) view.findViewById(R.id.llCallDriver);
		chatLayout = (LinearLayout) view.findViewById(R.id.llChat);
		messageDriverButton = (ImageView) view.findViewById(R.id.message_driver);
		driverPhoto = (ImageView) view.findViewById(R.id.ivDriverPhoto);
		starIcon = (ImageView) view.findViewById(R.id.ivStar);
		starText = (MyFontTextView) view.findViewById(R.id.tvStar);
		completedTripsText = (MyFontTextView) view.findViewById(R.id.tvCompletedTrips);
		tripMap = (CustomEventMapView) view.findViewById(R.id.tripMapView);
		mapCardLayout = (LinearLayout) view.findViewById(R.id.llMapCard);
		mapCashLayout = (LinearLayout) view.findViewById(R.id.llMapCash);
		destinationAddressLayout = (LinearLayout) view.findViewById(R.id.llDestinationAddress);
		tripDestAddressLayout = (LinearLayout) view.findViewById(R.id.llTripDestAddress);
		tripDestAddress1Layout = (LinearLayout) view.findViewById(R.id.llTripDestAddress1);
		tripDestAddress2Layout = (LinearLayout) view.findViewById(R.id.llTripDestAddress2);
		addStopLayout = (LinearLayout) view.findViewById(R.id.llAddStop);
		pickupAddressLayout = (LinearLayout) view.findViewById(R.id.llPickupAddress);
		destinationText = (MyFontTextView) view.findViewById(R.id.acDestinationTrip);
		destAddressText = (MyFontTextView) view.findViewById(R.id.tvDestAddress);
		tripDestText = (MyFontTextView) view.findViewById(R.id.tvTripDestination);
		tripDestText1 = (MyFontTextView) view.findViewById(R.id.tvTripDestination1);
		tripDestText2 = (MyFontTextView) view.findViewById(R.id.tvTripDestination2);
		addStopText = (MyFontTextView) view.findViewById(R.id.tvAddStop);
		pickupAddressText = (MyFontTextView) view.findViewById(R.id.tvTripPickupAddress);
		clearDestButton = (ImageView) view.findViewById(R.id.ivClearTextDestMap);
		destinationPinButton = (ImageView) view.findViewById(R.id.ivTripDestinationLocation);
		confirmDestinationButton = (MyFontButton) view.findViewById(R.id.btnTripDestinationConfirm);
		selectDestinationButton = (ImageView) view.findViewById(R.id.ivSelectDestination);
		cardButton = (ImageButton) view.findViewById(R.id.ivBtnCard);
		cashButton = (ImageButton) view.findViewById(R.id.ivBtnCash);
		selectPaymentButton = (ImageView) view.findViewById(R.id.ivSelectPayment);
		paymentLabel = (MyFontTextView) view.findViewById(R.id.tvSelectPayment);
		selectPaymentLayout = (FrameLayout) view.findViewById(R.id.llSelectPayment);
		promoButton = (ImageButton) view.findViewById(R.id.ivBtnPromo);
		targetLocationButton = (ImageView) view.findViewById(R.id.ivTripTargetLocation);
		waitTimeLayout = (LinearLayout) view.findViewById(R.id.llWaitTime);
		carTimeLayout = (LinearLayout) view.findViewById(R.id.llCarAndTimeDetail);
		tripNoLayout = (LinearLayout) view.findViewById(R.id.llTripNo);
		tripTokenLayout = (LinearLayout) view.findViewById(R.id.llTripToken);
		cancelRideLayout = (LinearLayout) view.findViewById(R.id.llCancelRide);
		cancelTripLayout = (LinearLayout) view.findViewById(R.id.llCancelTrip);
		waitTimeLabel = (MyFontTextViewMedium) view.findViewById(R.id.tvWaitTimeLabel);
		waitTimeValue = (MyFontTextView) view.findViewById(R.id.tvWaitTimeValue);
		cancelRideText = (MyFontTextViewMedium) view.findViewById(R.id.tvCancelRide);
		paymentSpinner = (Spinner) view.findViewById(R.id.tripPaymentSpinner);
		mapFrame = (FrameLayout) view.findViewById(R.id.mapTripFrameLayout);
		driverCarIcon = (ImageView) view.findViewById(R.id.ivDriverCar);
		sosButton = (ImageView) view.findViewById(R.id.ivTripSos);
		arrowRightIcon = (ImageView) view.findViewById(R.id.ivArrowRight);
		editDestinationText = (MyFontTextView) view.findViewById(R.id.ivEditDestination);
		editDestinationText1 = (MyFontTextView) view.findViewById(R.id.ivEditDestination1);
		editDestinationText2 = (MyFontTextView) view.findViewById(R.id.ivEditDestination2);
		tripTimer = new Timer();
		arrivalTimer = new Timer();
		driverDetailView = view.findViewById(R.id.llDriverDetail);
		costDivider = view.findViewById(R.id.vwCostDivider);
		bottomSheet = BottomSheetBehavior.from(driverDetailView);
		shareTripLayout = (LinearLayout) view.findViewById(R.id.llShareTrip);
		destinationsFareLayout = (LinearLayout) view.findViewById(R.id.llDestinationsAndFare);
		providerInfoDivider = view.findViewById(R.id.dvProviderInfo);
		shakeRecycler = (RecyclerView) view.findViewById(R.id.shake_recycler_view);

		carModel.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/sf-pro-display.ttf"));
		driverName.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/sf-ui-display-bold.otf"));
		carNumber.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/sf-ui-display-bold-58646a511e3d9.otf"));
		servicesLayout = (LinearLayout) view.findViewById(R.id.llServices);
		return view;
	}

	/**
	 * Passes destruction on to the map view. Errors are swallowed.
	 */
	@Override
	public void onDestroy() {
		try {
			tripMap.onDestroy();
			super.onDestroy();
		} catch (Exception e) {

		}
	}

	/**
	 * Releases the SoundPool's native resources when the view goes away.
	 */
	@Override
	public void onDestroyView() {
		if (soundPool != null) soundPool.release();
		super.onDestroyView();
	}

	/**
	 * Pauses the map and stops the trip timer; onStart and the status reply restart it.
	 */
	@Override
	public void onPause() {
		try {
			tripMap.onPause();
			this.stopTripTimer();
			super.onPause();
		} catch (Exception e) {

		}
	}

	@Override
	public void onResume() {
		try {
			super.onResume();
			tripMap.onResume();
		} catch (Exception e) {

		}
		// The shake list is hidden again whenever the setting has been turned off while the screen
		// was away.
		if (!activity.preferenceManager.isShakeVisible()) {
			shakeRecycler.setVisibility(View.GONE);
		}

		// Cancelled java.util.Timer objects cannot schedule again, so both timers are replaced
		// with new ones.
		stopTripTimer();
		tripTimer.cancel();
		arrivalTimer.cancel();
		tripTimer = new Timer();
		arrivalTimer = new Timer();
		activity.setToolbarAlpha(0);
		activity.resetDrawerToggle();
		activity.setToolbarTitle("");
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		// While destination picking is active, back leaves picking mode instead of leaving the
		// screen. Only ACTION_UP is acted on, so one press toggles once.
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK
						&& confirmDestinationButton.getVisibility() == View.VISIBLE) {
					toggleDestinationSelect();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Passes the map view's state into the saved bundle before the fragment saves its own.
		tripMap.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Starts trip tracking: requests the status, marks the trip running, restarts polling and
	 * registers the receiver. If the map is already ready, as when coming back from the
	 * background, a status-6 trip clears the map so it is redrawn, and the activity refreshes the
	 * trip state.
	 */
	@Override
	public void onStart() {
		try {
			super.onStart();
			isStopped = false;
		} catch (Exception e) {

		}
		activity.setToolbarAlpha(0);
		activity.resetDrawerToggle();
		activity.setToolbarTitle("");
		requestTripStatus();
		activity.isTripRunning = true;
		activity.preferenceManager.setMapActive(false);
		activity.startTripStatusSchedule();
		registerTripReceiver();
		if (googleMap != null) {
			if (activity.cacheManager.getTripStatus() == 6) {
				clearMap();
			}
			activity.refreshTripState();
		}
	}

	/**
	 * Stops the trip timer and unregisters the receiver registered in onStart, so no broadcast
	 * reaches a stopped fragment.
	 */
	@Override
	public void onStop() {
		try {
			super.onStop();
		} catch (Exception e) {

		}
		isStopped = true;
		this.stopTripTimer();
		localBroadcastManager.unregisterReceiver(tripReceiver);
	}

	/**
	 * Stops the arrival sound and loads the sample again under a new id. soundPlaying is cleared
	 * so either sound may play again. If nothing is marked playing, it does nothing.
	 */
	public void resetArrivedSound() {
		if (soundPlaying) {
			soundPool.stop(arrivedSoundId);
			arrivedSoundId = soundPool.load(activity, R.raw.driver_arrived_at_pickup, 1);
			soundPlaying = false;
		}
	}

	/**
	 * Same as resetArrivedSound but for the bulletin sample.
	 */
	public void resetBulletinSound() {
		if (soundPlaying) {
			soundPool.stop(bulletinSoundId);
			bulletinSoundId = soundPool.load(activity, R.raw.bullitin, 1);
			soundPlaying = false;
		}
	}

	/**
	 * Records whether a finger is moving on the map frame, so the camera-idle listener waits for
	 * the finger to lift before geocoding.
	 */
	public void setupTouchListener() {
		mapFrame.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int eventAction = event.getAction();
				switch (eventAction) {
					case MotionEvent.ACTION_MOVE:
						setMapTouched(true);
						break;
					case MotionEvent.ACTION_UP:
						setMapTouched(false);
						break;
				}
				return true;
			}
		});
	}

	/**
	 * Reacts to trip events sent as local broadcasts. Most cases clear the user pan flag and ask
	 * for a fresh status, leaving the status reply to drive the screen. A cancel by the driver
	 * shows the cancelled dialog and returns to the map. A forward requests the status and also
	 * returns to the map, with trip state 2.
	 */
	public class TripStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
				case "renlaro.client.TRIP_CANCEL_BY_PROVIDER": {
					cameraMovedByUser = false;
					stopArrivalTimer();
					activity.preferenceManager.setActiveScreen("FMAP");
					activity.showTripCancelledDialog();
					activity.cacheManager.setTripState(2);
					activity.showMapFragmentAnimated();
					break;
				}
				case "renlaro.client.PROVIDER_FORWARDED": {
					activity.preferenceManager.setActiveScreen("FMAP");
					requestTripStatus();
					cameraMovedByUser = false;
					stopArrivalTimer();
					activity.cacheManager.setTripState(2);
					activity.showMapFragmentAnimated();
					break;
				}
				case "renlaro.client.PROVIDER_STARTED": {
					cameraMovedByUser = false;
					requestTripStatus();
					break;
				}
				case "renlaro.client.TRIP_START": {
					cameraMovedByUser = false;
					moveCameraToUser(false);
					requestTripStatus();
					break;
				}
				case "renlaro.client.WAITING_FOR_TIP":
					requestTripStatus();
					break;
				// The arriving text and the stopped timer apply at once, before the status reply
				// confirms the arrival.
				case "renlaro.client.PROVIDER_ARRIVED": {
					cameraMovedByUser = false;
					totalTimeText.setText(activity.getResources().getString(R.string.msg_provider_arriving));
					stopArrivalTimer();
					requestTripStatus();
					break;
				}
				case "renlaro.client.TRIP_END":
					requestTripStatus();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Looks up one address for the shared current location with the platform Geocoder in US
	 * English. IOExceptions are logged and give no result.
	 */
	private class ReverseGeocodeTask extends AsyncTask<String, Address, Address> {
		@Override
		protected Address doInBackground(String... params) {
			Geocoder geocoder = new Geocoder(activity, new Locale("en", "US"));

			try {
				List<Address> addresses = geocoder.getFromLocation(MainDrawerActivity.currentLocation.getLatitude(), MainDrawerActivity.currentLocation.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					Address address = addresses.get(0);
					AppLogger.log("tripFragment", "Address=" + address);
					return address;
				}
			} catch (IOException e) {
				AppLogger.logError("MapFragment", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Address address) {
			if (address != null) {
				countryName = address.getCountryName();
				if (address.getLocality() != null) {
					cityName = address.getLocality();
				} else if (address.getAdminArea() != null) {
					cityName = address.getAdminArea();
				} else {
					cityName = address.getSubAdminArea();
				}
				if (cityName != null && countryName != null) {
					AppLogger.log("tripFragment", "countryName= " + countryName);
					AppLogger.log("tripFragment", "cityName= " + cityName);
				}
			}
		}
	}

	/**
	 * Adapter for the shake list. It binds nothing per row, and each row forwards its click with
	 * its layout position.
	 */
	public class ShakeCardAdapter extends RecyclerView.Adapter<ShakeCardAdapter.ShakeCardHolder> {

		private List<String> items;
		private OnCardClickListener listener;

		public ShakeCardAdapter(List<String> cards, OnCardClickListener listener) {
			this.items = cards;
			this.listener = listener;
		}

		@Override
		public void onBindViewHolder(ShakeCardHolder holder, int position) {

		}

		@Override
		public ShakeCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shake_card_view_layout, parent, false);
			return new ShakeCardHolder(view);
		}

		@Override
		public int getItemCount() {
			return items == null ? 0 : items.size();
		}

		public class ShakeCardHolder extends RecyclerView.ViewHolder {

			public ShakeCardHolder(View itemView) {
				super(itemView);
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						listener.onItemClick(view, getLayoutPosition());
					}
				});
			}
		}
	}

	public interface OnCardClickListener {
		void onItemClick(View v, int position);
	}

	/**
	 * Reverse geocodes the settled map centre off the main thread. It returns the first address,
	 * or null when the Geocoder is absent, finds nothing or throws.
	 */
	private class GeocodeLatLngTask extends AsyncTask<LatLng, Integer, Address> {
		@Override
		protected Address doInBackground(LatLng... params) {
			if (Geocoder.isPresent()) {
				Geocoder gc = new Geocoder(activity, new Locale("en", "US"));
				LatLng location = params[0];
				try {
					List<Address> addresses = gc.getFromLocation(location.latitude, location.longitude, 1);
					if (addresses != null && !addresses.isEmpty()) {
						return addresses.get(0);
					}
				} catch (IOException e) {
					AppLogger.logError("MapFragment", e);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Address address) {
			super.onPostExecute(address);
			StringBuilder builder = new StringBuilder();
			if (address != null) {
				AppLogger.log("ADDRESS", address.toString());
				if (address.getMaxAddressLineIndex() > 0) {
					int max = address.getMaxAddressLineIndex();
					for (int i = 0; i < max; i++) {
						builder.append(address.getAddressLine(i));
						builder.append(",");
						builder.append("\n");
					}
					builder.append(address.getCountryName());
				} else {
					builder.append(address.getAddressLine(0));
				}
				// Removes ",null", any remaining "null" and "Unnamed" left by missing address
				// parts. An empty result clears both destination texts instead of showing an
				// address.
				String resultAddress = builder.toString().replace(",null", "")
						.replace("null", "")
						.replace("Unnamed", "");
				if (!TextUtils.isEmpty(resultAddress)) {
					setDestinationAddress(resultAddress);
				} else {
					destAddressText.setText("");
					tripDestText.setText("");
					destAddressText.setTextColor(Color.BLACK);
				}
			}
		}
	}
}
