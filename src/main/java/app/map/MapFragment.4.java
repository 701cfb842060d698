package app.map;

import android.app.Dialog;
import android.content.Intent;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.renlaro.rider.MainDrawerActivity;
import com.renlaro.rider.components.ConfirmDialog;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.EProductActivity;
import com.renlaro.rider.mart.models.datamodels.BrafoLocation;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.feres.user.R;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.adapters.StoreListAdapter;
import app.adapters.TopRatedStoresAdapter;
import app.adapters2.VehicleTypeAdapter;
import app.listeners.ItemClickListener;
import app.listeners.RecyclerTouchListener;
import app.mapcore.MapCallback;
import app.mapcore.MapController;
import app.mapobjects.MapCircle;
import app.mapobjects.MapMarker;
import app.mapobjects.MapPolyline;
import app.models.CityType;
import app.models.GoalItem;
import app.models.RecentLocation;
import app.network2.ApiRequest2;
import app.network2.ResponseParser;
import app.state.AppState;
import app.util.AppLogger;
import app.util.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import org.json.JSONException;
import org.json.JSONObject;

public class MapFragment extends BaseFragment implements MapCallback, MainDrawerActivity.DrawerCallback {

	public static View backButtonView;
	public static RecyclerView servicesRecycler;
	public static RecyclerView storesRecycler;
	private LatLng currentLatLng;
	private LatLng lastLocation;
	private LinearLayout driverInfoLayout;
	private ArrayList<CityType> nearbyProviders;
	public MyFontTextView pickupAddressText;
	private ConfirmDialog loadingDialog;
	MapMarker pendingRequest;
	private boolean isLoading;
	private boolean isReady;
	private CardView bottomCard;
	private LinearLayout distanceLayout;
	private MapMarker driverMarker;
	private ArrayList<GoalItem> nearbyDrivers;
	public LinearLayout bookingPanel;
	public AppState locationSaver;
	private MapMarker pickupMarker;
	private MapMarker dropoffMarker;
	private MapMarker pickupLabelMarker;
	private MapMarker dropoffLabelMarker;
	private TextInputLayout descriptionInputLayout;
	private MapMarker stopMarker;
	double totalTime;
	private MapMarker stopLabelMarker;
	double kitchenTime;
	double adminDeliveryTime;
	private Runnable dismissRunnable;
	private TopRatedStoresAdapter addressWatcher;
	double bufferTime;
	private Runnable pollRunnable;
	private MyFontButton bookButton;
	private MyFontEdittextView descriptionInput;
	private ArrayList<Store> filteredStores;
	private String originName;
	public double estimatedKm;
	private Runnable pollRunnable2;
	private MyFontButton cancelButton;
	private ArrayList<Store> stores;
	private String destinationAddress2;
	public double estimatedMinutes;
	private Runnable delayedRunnable;
	private RecyclerView addressRecycler;
	private Runnable hideRunnable;
	private VehicleTypeAdapter deliveryTypeAdapter;
	private ImageView centerPin;
	private MapMarker driverMarker2;
	private ShimmerFrameLayout offersShimmer;
	private LinearLayout bottomLayout;
	private ArrayList<MapMarker> activeRequests;
	private String countryCode;
	private ShimmerFrameLayout shimmerLayout;
	private ArrayList<LatLng> routePoints;
	private ArrayList<LatLng> routePoints2;
	private Dialog alertDialog;
	private MapPolyline markerA;
	private MapPolyline markerB;
	private MyFontTextView distanceText;
	private View.OnKeyListener keyListener;
	Handler handler;
	private MapPolyline cameraStyle;
	private MapPolyline destinationAdapter;
	private String[] deliveryNames;
	ArrayList<MapMarker> driverMarkerList;
	private RecyclerView recentLocationsList;
	private MyFontTextView titleText;
	private CoordinatorLayout coordinatorLayout;
	private int selectedIndex;
	private ImageView backIcon;
	private ArrayList<RecentLocation> promotions;
	private ArrayList<MapMarker> favoriteStores;
	private MapController mapController;
	private long lastClickTime;
	private ResponseParser priceFormatter;
	private StoreListAdapter servicesAdapter;
	private CameraPosition cameraPosition;
	private JsonArray servicesArray;
	private ImageView avatarIcon;
	private JsonObject serviceList;
	private ImageView myLocationIcon;
	private ImageView clearButton;
	private List<LatLng> estimatedPath;
	private ImageView actionIcon;
	private Handler statusHandler;
	private MapPolyline activeOverlay;
	ImageView addEmailIcon;
	private String tripCategory;
	private boolean bookingInProgress = false;
	private boolean cancelPending = false;
	private boolean isLoading2 = false;
	private int animationDelay = 100;
	private String distanceText2 = "";
	private String fallbackAddress = "";
	private boolean cameraMoveAllowed = false;
	private int deliveryType = 0;
	private String deliveryNote = "";
	private String noteText = "";
	private boolean cameraLocked = false;
	private boolean bookingMode = false;
	private boolean isMapReady = false;
	private MapCircle mapController3 = null;
	private String activeGoalId = "";
	private String activeGoalTarget = "";
	private String activeGoalDone = "";
	public boolean detailsVisible = false;
	public String currentDistance = "0.0";
	private float distance = 0.0F;
	private float extraDistance = 0.0F;
	private float extraFare = 0.0F;
	private float totalFare = 0.0F;
	double cameraZoom = 0.0;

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
				backButtonView.setVisibility(View.GONE);
				bottomCard.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.GONE);

				centerPin.setVisibility(View.GONE);
				myLocationIcon.setVisibility(View.GONE);
				bookingMode = false;
				activity.hideToolbar();
				refreshMapLocation();
				setRideState(true);
				clearMarkers();
				// The loading state is shown only when no trip exists and a destination is set.
				// The booking panel is hidden first.
				if (activity.preferenceManager.getTripId() == null && activity.localCache.getDestinationAddress() != null) {
					if (bookingPanel.getVisibility() == View.VISIBLE) {
						bookingPanel.setVisibility(View.GONE);
					}
					setLoading(true);
				}

			} else {
				requestGeocode(activity.localCache.getPickupLatLng());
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
			backButtonView.setVisibility(View.VISIBLE);
			updateDiscountView(true);
			centerPin.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(activity.localCache.getPickupAddress()) && !TextUtils.isEmpty(activity.localCache.getPickupCity())) {
				refreshMapLocation();

			} else {
				try {
					LatLng latLng = new LatLng(MainDrawerActivity.currentLocation.getLatitude(), MainDrawerActivity.currentLocation.getLongitude());

					// The on-device geocoder is used when present, otherwise requestGeocode. Each
					// call creates a new single-thread executor.
					if (Geocoder.isPresent()) {
						new PickupAddressTask().executeOnExecutor(Executors.newSingleThreadExecutor(), latLng);
					} else {
						requestGeocode(new LatLng(MainDrawerActivity.currentLocation.getLatitude(), MainDrawerActivity.currentLocation.getLongitude()));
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
				if (isWithinServiceHours(originName, destinationAddress2, activity.cacheManager.getServerTime()) == 1) {
					final boolean customLocation = !TextUtils.isEmpty(activity.localCache.getDestinationAddress());
					sendCreateTripRequest(customLocation, false, null, null);
				} else {
					if (activity.preferenceManager.getServiceType().equals("Delivery")) {

						// selectedIndex must be a valid index into nearbyProviders, or get throws.
						fetchDeliveryTypes(nearbyProviders.get(selectedIndex).getTypeId());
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

				fetchDeliveryTypes(nearbyProviders.get(selectedIndex).getTypeId());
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
		if (mapController3 != null) mapController3.remove();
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
				if (currentLatLng != null) requestNearbyProviders(currentLatLng);
			}
		};
	}

	private void setupStoresList() {
		// stores must be non-null. The shimmer is stopped and hidden in both branches.
		if (stores.size() > 0) {
			driverInfoLayout.setVisibility(View.VISIBLE);
			shimmerLayout.d();
			shimmerLayout.setVisibility(View.GONE);
			addressWatcher = new TopRatedStoresAdapter(stores, activity);
			LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
			storesRecycler.setLayoutManager(layoutManager);
			storesRecycler.setAdapter(addressWatcher);

			storesRecycler.addOnItemTouchListener(new RecyclerTouchListener(activity, storesRecycler, new ItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {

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
				public void onItemLongClick(View view, int position) {
					storesRecycler.setFocusable(false);
				}
			}));
			storesRecycler.setAdapter(addressWatcher);
		} else {
			driverInfoLayout.setVisibility(View.GONE);
			shimmerLayout.d();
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

				servicesRecycler.addOnItemTouchListener(new RecyclerTouchListener(activity, servicesRecycler, new ItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						// "location" is read as [lat, lng].
						JsonArray location3 = servicesArray.get(position).getAsJsonObject().getAsJsonArray("location");

						BrafoLocation location = new BrafoLocation();

						if (location3.size() > 0) {
							location.setLat(location3.get(0).getAsDouble());
							location.setLng(location3.get(1).getAsDouble());
							locationSaver.addLocation(location);
							computeDistancesToBrafoLocations();
						}
						Double storeLag = location3.get(0).getAsDouble();

						Double storeLng = location3.get(1).getAsDouble();
						if (activity.localCache.getPickupLatLng() != null) {
							updateDistanceDisplay(storeLag, storeLng,
									activity.localCache.getPickupLatLng().latitude, activity.localCache.getPickupLatLng().longitude);
						}

						// kitchen_time is optional. When it is missing or null, kitchenTime keeps
						// the value from the previous tap. admin_delivery_time must be present.
						JsonElement kitchenTime1 = servicesArray.get(position).getAsJsonObject().get("kitchen_time");
						if (kitchenTime1 != null && !kitchenTime1.isJsonNull()) {
							kitchenTime = kitchenTime1.h();
						}
						adminDeliveryTime = servicesArray.get(position).getAsJsonObject().get("admin_delivery_time").h();

						// cameraZoom is round-tripped through the formatter, so bufferTime carries
						// the formatter's precision.
						bufferTime = Double.parseDouble(priceFormatter.decimalFormat.format(cameraZoom));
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
					public void onItemLongClick(View view, int position) {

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
}
