/*
 * Base for the mart screens. It sets up the custom toolbar and opens the other mart screens with
 * their extras and slide animations. It also keeps the preferences, cart state and reply-processor
 * singletons in public fields for subclasses. onCreate fills those fields and registers one
 * broadcast receiver for connectivity and order events, and onDestroy unregisters it. The receiver
 * passes connectivity changes to the network listener, which by default shows or hides the
 * internet dialog. Subclasses must call initToolbar after setting their content view before using
 * any toolbar view or setter, and must supply onBackClicked, which the toolbar back image calls.
 */
package com.renlaro.rider.mart;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.renlaro.rider.ConnectivityReceiver;
import com.renlaro.rider.MainDrawerActivity;
import com.renlaro.rider.RegisterActivity;
import com.renlaro.rider.components.ConfirmDialog4;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.models.datamodels.Deliveries;
import com.renlaro.rider.mart.models.datamodels.EProducts;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.renlaro.rider.mart.models.responsemodels.UserObject;
import com.renlaro.rider.mart.parser.ApiInterface;
import com.feres.user.R;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.TwoButtonAlertDialog;
import fonts.FontHelper;
import com.google.android.gms.tasks.OnSuccessListener;
import app.network.ResponseProcessor;
import app.network.RetrofitClient;
import state.AppState;
import app.util.AppLogger;
import app.util.AppPreferences;
import app.util.AppUtils;
import util.LocaleHelper;
import app.util.LocationHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, ConnectivityReceiver.ConnectivityListener {

    public ArrayList<EProducts> products;
    public AppPreferences preferences;
    /**
     * Shared cart state fetched in onCreate; the size of its items-to-add list is what
     * updateCartCount shows in the toolbar badge.
     */
    public AppState cart;
    /**
     * Fetched in onCreate and initialised with this activity before any subclass code that runs
     * after super.onCreate can use it.
     */
    public ResponseProcessor tracker;
    /** The same reply processor under the name some screens use. */
    public ResponseProcessor parser;
    public Toolbar toolbar;
    public MyFontTextView cartCountView;
    public FrameLayout cartLayout;
    public MyFontEdittextView toolbarSearchEdit;
    public MyFontEdittextView storeSearchEdit;
    public MyFontTextView rightButton;
    public MyFontTextView titleView;
    public TextView toolbarSearchText;
    public ImageView rightIcon3;
    public ImageView rightIcon1;
    public ImageView rightIcon2;
    public ImageView clearSearchIcon;
    public ImageView backButton;
    public LinearLayout searchLayout;
    /**
     * Package-private, unlike the other toolbar views; subclasses reach it through
     * setSearchIconAction.
     */
    ImageView searchIcon;
    private ActionBar actionBar;
    private ConfirmDialog4 confirmDialog;
    private TwoButtonAlertDialog internetDialog;
    /**
     * One receiver per activity instance, created with the object so onCreate can register it and
     * onDestroy can unregister the same instance.
     */
    private ActionReceiver actionReceiver = new ActionReceiver();
    /**
     * onCreate sets a default that toggles the internet dialog; a subclass that calls
     * setNetworkListener replaces that behaviour entirely.
     */
    private NetworkListener networkListener;
    /**
     * Stays null until a subclass sets it, and order-status broadcasts are ignored while it is
     * null.
     */
    private OrderStatusListener orderStatusListener;
    private TwoButtonAlertDialog loadingDialog;
    /**
     * Created in onCreate and used only by the confirm dialog's yes button to request the
     * location.
     */
    private LocationHelper apiClient;

    /**
     * Starts a fresh cart screen on top of the stack with no flags, so an existing cart screen
     * lower down stays where it is.
     */
    public void openCartActivityAnimated() {
        startActivity(new Intent(this, ECartActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    protected void openCartActivity() {
        Intent intent = new Intent(this, ECartActivity.class);
        // CLEAR_TOP reuses a cart screen already in the back stack and closes every screen above
        // it, instead of stacking a second cart.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    protected abstract void onBackClicked();

    public void openMainDrawer() {
        Intent intent = new Intent(this, MainDrawerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK together with CLEAR_TASK empties the whole task, so the drawer becomes the only
        // screen and back cannot return to the mart screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openHomeActivity() {
        // Resets the task the same way as openMainDrawer; the receiver calls this when the
        // admin-approved broadcast arrives.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);


    }

    public void openItemsActivity(String productID, String categoryId) {
        Intent intent = new Intent(this, ItemsActivity.class);

        // These extra keys are what the receiving screen looks up. No transition override is made,
        // so the platform default animation plays.
        intent.putExtra("product_id", productID);
        intent.putExtra("category_id", categoryId);
        startActivity(intent);
    }

    /**
     * Opens sign-in (the rider app's phone registration screen). The screen to come back to is
     * stored by the caller beforehand (ECartActivity saves "Page").
     */
    public void openLoginActivity(Activity activity) {
        // Builds and starts the intent from the passed activity rather than from this one, so the
        // slide animation applies to whichever screen the caller hands in.
        Intent intent = new Intent(activity, RegisterActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void onHook(AppCompatActivity a) {

    }

    public void openStoresActivity(Deliveries data, String from) {
        Intent intent = new Intent(this, StoresActivity.class);
        // Passing Deliveries as an extra requires it to be Parcelable or Serializable, per the
        // Intent.putExtra overloads.
        intent.putExtra("delivery_store", data);
        intent.putExtra("from", from);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    protected void openStoreProductActivity(Store data, View commonDataLayout, String from, boolean animate) {
        Intent intent = new Intent(this, StoreProductActivity.class);
        intent.putExtra("selected_store", data);
        // Alongside the Store extra, a small JSON string is sent, e.g.
        // {"isStoreClosed":true,"from":"store"}; the from entry is fixed to "store".
        JsonObject jo = new JsonObject();
        jo.addProperty("isStoreClosed", data.isStoreClosed());
        jo.addProperty("from", "store");
        intent.putExtra("store_data", jo.toString());
        if (animate) {
            // Shared-element transition: the llStoreCard and ivStoreImage views are found inside
            // commonDataLayout and paired with the transition names from resources, so
            // commonDataLayout should be the row view that holds both.
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                    Pair.create(commonDataLayout.findViewById(R.id.llStoreCard), getResources().getString(R.string.transition_string_store_card)),
                    Pair.create(commonDataLayout.findViewById(R.id.ivStoreImage), getResources().getString(R.string.transition_string_store_image)));
            // ContextCompat.startActivity is used so the options bundle carrying the scene
            // transition is passed along with the intent.
            ContextCompat.startActivity(this, intent, options.toBundle());
        } else {
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

    }

    protected void openSubCategories(Deliveries deliveryStore, Deliveries sweetStore, Deliveries supermarketStore) {
        Intent intent = new Intent(this, SubCategories.class);
        // Each store goes under its own key; the receiving screen reads them back by these names.
        intent.putExtra("delivery_store", deliveryStore);
        intent.putExtra("sweet_store", sweetStore);
        intent.putExtra("supermarket_store", supermarketStore);
        startActivity(intent);
    }

    public void setCartVisible(boolean isVisible) {

        // GONE removes the cart from layout so the neighbouring toolbar views take its space,
        // rather than leaving a gap.
        if (isVisible) cartLayout.setVisibility(View.VISIBLE);
        else cartLayout.setVisibility(View.GONE);
    }

    public void setTitleVisible(boolean isVisible) {
        if (isVisible) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    protected void initToolbar() {
        // Run after setContentView. The title, search fields, right button and icons are looked up
        // inside the toolbar, while searchLayout, searchIcon, the cart count and the back image
        // are looked up in the whole activity layout.
        toolbar = findViewById(R.id.appToolbar);
        searchLayout = findViewById(R.id.llSearch);
        searchIcon = findViewById(R.id.ivSearch);
        titleView = (MyFontTextView) toolbar.findViewById(R.id.tvTitleToolbar1);
        toolbarSearchEdit = (MyFontEdittextView) toolbar.findViewById(R.id.edToolbarSearch);
        storeSearchEdit = (MyFontEdittextView) toolbar.findViewById(R.id.etStoreSearch);
        rightButton = (MyFontTextView) toolbar.findViewById(R.id.tvToolbarRightBtn);
        toolbarSearchText = (TextView) toolbar.findViewById(R.id.tvToolbarSearch);
        rightIcon1 = (ImageView) toolbar.findViewById(R.id.ivToolbarRightIcon1);
        rightIcon2 = (ImageView) toolbar.findViewById(R.id.ivToolbarRightIcon2);
        rightIcon3 = (ImageView) toolbar.findViewById(R.id.ivToolbarRightIcon3);

        clearSearchIcon = (ImageView) toolbar.findViewById(R.id.ivClearSearchText);
        cartLayout = toolbar.findViewById(R.id.flCart);
        cartCountView = findViewById(R.id.tvCartCount);
        backButton = findViewById(R.id.ivToolbarBack);

        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_app_green));
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The platform title and up arrow are turned off because the toolbar draws its own
            // title text view and back image.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        // The back image defers to the subclass's onBackClicked, so each screen decides where back
        // goes.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClicked();
            }
        });
    }

    public boolean hasServerToken() {
        // TextUtils.isEmpty treats null and "" alike, so a missing session token counts as not
        // signed in.
        return !TextUtils.isEmpty(preferences.getSessionToken());
    }

    public void showConfirmDialog() {
        AppLogger.log("Dialog", "Open");
        // Returns early while a confirm dialog is already on screen, so repeated calls do not
        // stack dialogs.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }
        confirmDialog = new ConfirmDialog4(this) {
            @Override
            public void onYesClicked() {
                // The yes button asks LocationHelper for a location with this activity and code
                // 32.
                apiClient.requestLocation(BaseActivity.this, 32, new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object response) {
                    }
                }, new LocationHelper.LocationCallback() {
                    @Override
                    public void onFailure() {
                    }
                });
            }

            @Override
            public void cancel() {
                dismissConfirmDialog();
            }
        };
        // Showing a dialog on a finishing activity can fail because its window is going away, so
        // the dialog is built but not shown in that case.
        if (!isFinishing()) confirmDialog.show();
    }

    protected void showInternetDialog(final Activity activity) {
        if (!isFinishing()) {
            // Same guard as the confirm dialog: only one internet dialog is shown at a time.
            if (internetDialog != null && internetDialog.isShowing()) return;
            internetDialog = new TwoButtonAlertDialog(this, getString(R.string.text_enable_internet), getString(R.string.msg_internet_enable), getString(R.string.text_cancel), getString(R.string.text_ok)) {
                @Override
                public void onLeftClick() {
                    dismissInternetDialog();
                    // Cancel closes every activity in this task through finishAffinity, not just
                    // the current screen.
                    activity.finishAffinity();
                }

                @Override
                public void onRightClick() {
                    // OK opens system settings for a result with code 4 without dismissing the
                    // dialog; the default network listener closes it once connectivity returns.
                    activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 4);
                }
            };
            internetDialog.show();
        }
    }

    public void updateCartCount() {
        // Counts list entries, not quantities; for example two entries with quantity 3 each show
        // 2.
        setCartCount(cart.getItemsToAddToCart().size());
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityListener listener) {
        // Writes a static field on ConnectivityReceiver, so the last activity to call this
        // receives the events app-wide.
        ConnectivityReceiver.listener = listener;
    }

    public void setNetworkListener(NetworkListener listener) {
        this.networkListener = listener;
    }

    public void setOrderStatusListener(OrderStatusListener orderStatusListener) {
        this.orderStatusListener = orderStatusListener;
    }

    public void setTitleText(String title) {
        // Null-checked, so it is safe to call before initToolbar, unlike showTitle, which needs
        // titleView set.
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

    }

    public void showTitle(String title) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    public void setCartCount(int count) {
        // The badge is made visible even when the count is 0.
        cartCountView.setText(String.valueOf(count));
        cartCountView.setVisibility(View.VISIBLE);
    }

    public void setRightButtonAction(int count, View.OnClickListener onClickListener) {
    }

    public void setRightIcon3Action(View.OnClickListener clickListener) {
        rightIcon3.setOnClickListener(clickListener);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the preferences field is not set yet; the preferences are
        // fetched from newBase and the context is wrapped with the stored language, so this
        // screen's resources resolve in that language.
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppPreferences.getInstance(newBase).getLanguage()));
    }

    public void setSearchIconVisible(boolean visible) {

        if (visible) {
            toolbarSearchText.setVisibility(View.VISIBLE);
        } else toolbarSearchText.setVisibility(View.GONE);
    }

    protected void setBackButtonVisible(boolean visible) {
        if (visible) {
            backButton.setVisibility(View.VISIBLE);
        } else backButton.setVisibility(View.GONE);

    }

    public void setSearchIconAction(boolean visible, View.OnClickListener listener) {
        // The listener is attached whether or not the icon is shown; visibility only controls
        // whether it can be tapped.
        searchIcon.setOnClickListener(listener);
        if (visible) searchIcon.setVisibility(View.VISIBLE);
        else searchIcon.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the fields below must be ready before a subclass's onCreate continues
        // after its super call.
        FontHelper.setDefaultFont(this, "MONOSPACE", "fonts/inter_medium.ttf");
        preferences = AppPreferences.getInstance(this);
        tracker = ResponseProcessor.getInstance();
        tracker.init(this);
        // parser is the same object as tracker, so either name reaches the initialised processor.
        parser = tracker;
        cart = AppState.getInstance();
        apiClient = new LocationHelper(this);
        setNetworkListener(new NetworkListener() {
            @Override
            public void onNetworkChanged(boolean isNetWorkAvailable) {
                // On loss of network, the internet dialog is shown and any shared progress dialog
                // is dismissed so it does not sit over the dialog. On regain, the internet dialog
                // is closed.
                if (isNetWorkAvailable) {
                    dismissInternetDialog();
                } else {
                    showInternetDialog(BaseActivity.this);
                    AppUtils.dismissProgressDialog();
                }
            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("edelivery.ACTION_ADMIN_APPROVED");
        intentFilter.addAction("edelivery.ACTION_ADMIN_DECLINE");
        intentFilter.addAction("edelivery.ACTION_ORDER_STATUS");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        // RECEIVER_NOT_EXPORTED keeps other apps from sending these actions to the receiver, while
        // the app's own broadcasts and system broadcasts are still delivered.
        registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; the same receiver object must be unregistered.
        unregisterReceiver(actionReceiver);
        super.onDestroy();
    }

    public void setSearchMode(boolean animate) {
        // True swaps the title for the search row and focuses the store search field; false hides
        // the row and brings the title back.
        if (animate) {
            titleView.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            storeSearchEdit.requestFocus();
        } else {
            searchLayout.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
        }

    }

    public void setSearchFieldVisible(boolean animate) {
        // Like setSearchMode, but the title's visibility is left alone.
        if (animate) {

            searchLayout.setVisibility(View.VISIBLE);
            storeSearchEdit.requestFocus();
        } else {

            searchLayout.setVisibility(View.GONE);
        }

    }

    protected void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    protected void dismissConfirmDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
            // Clearing the field lets the next showConfirmDialog build a fresh dialog.
            confirmDialog = null;
        }
    }

    protected void dismissInternetDialog() {
        if (internetDialog != null && internetDialog.isShowing()) {
            internetDialog.dismiss();
            // Cleared so the showing check in showInternetDialog builds a new dialog next time.
            internetDialog = null;
        }
    }

    public String getAppVersion() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

            AppLogger.handleException(BaseActivity.class.getName(), e);
            // Returns null when the package lookup fails, and fetchUserDetail then sends a null
            // app_version.
            return null;
        }
        return packageInfo.versionName;
    }

    public JSONObject getCartTokenJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Gives {"cart_unique_token": "<token>"}; with org.json, putting a null value removes
            // the key, so a missing token yields an empty object.
            jsonObject.put("cart_unique_token", preferences.getCartUniqueToken());
        } catch (JSONException e) {
            AppLogger.handleJsonException(BaseActivity.class.getName(), e);
        }

        return jsonObject;
    }

    public void fetchUserDetail() {
        JsonObject requestData = new JsonObject();

        requestData.addProperty("phone", AppPreferences.getInstance(this).getPhone());
        requestData.addProperty("server_token", AppPreferences.getInstance(this).getServerToken());
        requestData.addProperty("first_name", AppPreferences.getInstance(this).getFirstName());
        // When a family name is stored, last and family names are joined with a space, e.g. "Ali"
        // and "Hassan" give "Ali Hassan"; otherwise the last name alone is sent.
        requestData.addProperty("last_name", AppPreferences.getInstance(this).getFamilyName() != null ? AppPreferences.getInstance(this).getLastName() + " " + AppPreferences.getInstance(this).getFamilyName() : AppPreferences.getInstance(this).getLastName());
        requestData.addProperty("city", AppPreferences.getInstance(this).getCity());
        requestData.addProperty("country_code", AppPreferences.getInstance(this).getCountryCode());
        requestData.addProperty("app_version", getAppVersion());
        requestData.addProperty("device_type", "android");
        requestData.addProperty("device_token", preferences.getDeviceToken());
        // A null or empty address is sent as "".
        requestData.addProperty("address", TextUtils.isEmpty(AppPreferences.getInstance(this).getAddress()) ? "" : AppPreferences.getInstance(this).getAddress());

        Retrofit retrofit = RetrofitClient.getRetrofit();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        Call<UserObject> call = apiInterface.get_user_detail(RetrofitClient.gsonBody(requestData));
        // Asynchronous: the method returns at once, and on Android Retrofit delivers the callback
        // on the main thread.
        call.enqueue(new Callback<UserObject>() {
            @Override
            public void onResponse(Call<UserObject> call, Response<UserObject> response) {
                // Only a non-null, successful body updates the stored user id; failed calls and
                // unsuccessful bodies leave preferences unchanged.
                if (response.body() != null && response.body().isSuccess()) {
                    preferences.setUserId(response.body().getUser().getId());
                }
            }

            @Override
            public void onFailure(Call<UserObject> call, Throwable t) {

            }
        });
    }

    public interface NetworkListener {
        void onNetworkChanged(boolean isNetWorkAvailable);
    }

    public interface OrderStatusListener {
        void onOrderStatusChanged();
    }

    /**
     * Inner rather than static so it can reach this activity's listeners, dialogs and navigation
     * methods.
     */
    public class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                switch (action) {
                    case "android.net.conn.CONNECTIVITY_CHANGE":
                        if (networkListener != null)
                            networkListener.onNetworkChanged(AppUtils.isNetworkAvailable(context));
                        break;
                    case "edelivery.ACTION_ORDER_STATUS":
                        if (orderStatusListener != null) orderStatusListener.onOrderStatusChanged();
                        break;
                    case "edelivery.ACTION_ADMIN_APPROVED":
                        // Admin approval hides the loading dialog and resets the task to the home
                        // screen.
                        dismissLoadingDialog();
                        openHomeActivity();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
