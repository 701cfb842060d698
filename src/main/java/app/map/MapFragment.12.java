package app.map;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.renlaro.rider.MainDrawerActivity;
import com.renlaro.rider.components.CustomEventMapView;
import com.renlaro.rider.components.LoadingIndicator;
import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.MyFontTextViewSemiBold;
import com.renlaro.rider.components.NotificationDialog;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.feres.user.R;

import app.maps.MapCallback;
import app.maps.MapController;

import app.maps.model.BitmapDescriptor;
import app.maps.model.Circle;
import app.maps.model.MapMarker;
import app.maps.model.MapPolyline;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.bohush.geometricprogressview.GeometricProgressView;
import app.models.GoalItem;

import app.util.AppLogger;
import app.util.AppUtils;
import app.util.LocationDb;

/*
 * This file is one part of the MapFragment class. It holds the goals list adapter with its row
 * holder, the goals dialog, the trip event receiver and the address lookup task. Members it uses
 * that are declared in other parts:
 *   private void saveRecentLocation(String city)
 *   private void setLocationFromAddress(String address)
 *   private void setWeeklyGoal(String goalId)
 *   private void goWithFirstView()
 *   private void resetState()
 *   private void unsetWeeklyGoal()
 *   private void handleAddress(Address address, boolean fromGeocoder)
 *   protected void dismissLoadingDialog()
 *   public void dismissTripDialog()
 *   public void setRideState(boolean active)
 */
public class MapFragment extends BaseFragment implements MapCallback,
        MainDrawerActivity.LocationCallback {

    public static View cancelSheet;
    public static FrameLayout mainFrame;
    public static FrameLayout allServicesLayout;
    MapMarker pickupMarker;
    private BitmapDescriptor carIcon;
    private LoadingIndicator cancelRideDialog;
    MapMarker destinationMarker;
    private GoalsAdapter goalsAdapter;
    private String cityName;
    private LinearLayout bottomPanel;
    private NotificationDialog progressDialog;
    private String pickupLocationText;
    private Handler uiHandler;
    private MyFontButton cancelTripButton;
    private RecyclerView addressRecycler;
    private Runnable updateRunnable;
    private String dropoffAddress;
    private ShimmerFrameLayout shimmerLayout;
    private MapPolyline routeLine;
    public String estimatedPrice;
    private MyFontTextView destinationText;
    private MapPolyline destinationLine;
    private MyFontTextView fromText;
    public String currentAddressText;
    private MyFontTextView distanceText;
    private GeometricProgressView progressView2;
    private FrameLayout mapFrame;
    private View rootView;
    MyAppTitleFontTextView titleText;
    private MapController mapController;
    public LocationDb locationCache;
    private CustomEventMapView mapView;
    private CameraPosition cameraPosition;
    private ImageView backIcon3;
    private Typeface appTypeface;
    CoordinatorLayout bottomSheet2;
    private ImageView clearButton;
    private String city;
    private String pickupAddress;
    private String countryCode;
    private String pendingRequestId = "", headerText = "";
    private boolean isLoading2 = false, firstLocationReceived = false;
    private String fallbackAddress = "";
    private boolean cameraMoveAllowed = false, requestPending = false;
    private Circle pickupCircle = null;
    private String activeGoalId = "", activeGoalTarget = "", activeGoalDone = "";
    private boolean hasPendingGoalReset = false;
    public String currentDistance = "0.0";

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
                    saveRecentLocation(activity.cacheManager.getCity());
                    // Pending posts on uiHandler are dropped so none of them run after the trip
                    // screen is shown.
                    if (uiHandler != null) {
                        uiHandler.removeCallbacksAndMessages(null);
                    }
                    activity.onRefreshComplete();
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
                    activity.onRefreshComplete();
                    AppUtils.showToast(activity.getResources().getString(R.string.message_no_provider_found), activity);
                    resetState();
                    clearButton.setVisibility(View.GONE);
                    cancelSheet.setVisibility(View.GONE);
                    backIcon3.setVisibility(View.VISIBLE);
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
            Geocoder geocoder = new Geocoder(activity, new Locale("en_US"));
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
