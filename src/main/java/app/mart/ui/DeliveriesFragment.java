/*
 * Shows the user's delivery orders in a list that reloads on each start and on pull-to-refresh.
 * fetchDeliveries posts the server token and user id, and its callback passes the returned
 * orderHistory array to showOrders. showOrders either fills the current-order list or shows the
 * empty view. Tapping a row opens either a details dialog or a reassign prompt, whose confirm
 * button calls reassignProvider. The host must be a HistoryActivity: its preference manager
 * supplies the credentials, and it is stored in onActivityCreated before onStart triggers the
 * first fetch.
 */
package app.mart.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.DeliveryHistoryAdapter;
import app.dialog.OrderDetailsDialog;
import app.network.ResponseProcessor;
import app.network.RetrofitClient;

import com.renlaro.rider.HistoryActivity;
import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.mart.OrdersActivity;
import com.renlaro.rider.mart.parser.ApiInterface;
import com.feres.user.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import listeners.ItemClickListener;
import listeners.RecyclerTouchListener;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.util.AppLogger;
import app.util.AppUtils;

public class DeliveriesFragment extends Fragment {
    private RecyclerView deliveriesList;
    private LinearLayout emptyView;
    private RecyclerView currentOrderList;
    /**
     * Its spinner is cleared in both the response and the failure path of fetchDeliveries.
     */
    private SwipeRefreshLayout refreshLayout;
    private View rootView;
    private HistoryActivity historyActivity;
    private OrdersActivity ordersActivity;
    /**
     * Shared response checker, obtained and bound to the host in onActivityCreated; the fetch
     * callback reads it, so it has to be set before onStart runs the first fetch.
     */
    public ResponseProcessor requestHelper;
    private DeliveryHistoryAdapter adapter;
    MyAppTitleFontTextView oldOrderTitle;
    MyAppTitleFontTextView currentOrderTitle;
    /**
     * Last order array the server returned; it is kept across fetches, and the row click listener
     * reads it to find the tapped order by its position.
     */
    private JsonArray orders;
    /**
     * Details dialog currently on screen, if any; showOrderDialog checks it so a second tap
     * doesn't stack another dialog, and dismissDialog clears it.
     */
    private OrderDetailsDialog dialog;
    /**
     * Held so that showOrders can remove the previous listener before adding a new one; otherwise
     * each refresh would add another listener and one tap would fire all of them.
     */
    private RecyclerView.OnItemTouchListener orderTouchListener;

    private MyFontButton confirmButton,cancelButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_deliveries, container, false);
        deliveriesList = (RecyclerView) rootView.findViewById(R.id.rcvOrderHistory);
        currentOrderList = (RecyclerView) rootView.findViewById(R.id.rcvCurrentOrder);
        emptyView = (LinearLayout) rootView.findViewById(R.id.llEmpty);
        oldOrderTitle = rootView.findViewById(R.id.tct_old_order);
        currentOrderTitle = rootView.findViewById(R.id.tct_current_order);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srlOrdersHistory);
        // Pull-to-refresh runs the same fetch that onStart runs.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchDeliveries();
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        historyActivity = (HistoryActivity) getActivity();
        requestHelper = ResponseProcessor.getInstance();
        requestHelper.init(historyActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the fragment reloads the list; by this point
        // onActivityCreated has already set the host and the response helper.
        fetchDeliveries();
    }

    /**
     * Builds a JSON body from the stored token and user id and enqueues it; the list is redrawn
     * later, when Retrofit invokes the callback.
     */
    private void fetchDeliveries() {
        JSONObject object = new JSONObject();
        try {
            object.put("server_token",historyActivity.preferenceManager.getServerToken());
            object.put("user_id",historyActivity.preferenceManager.getUserId());
        } catch (JSONException e) {
            AppLogger.handleThrowable("CURRENT_ORDER_FRAGMENT",e);
        }
        RetrofitClient.getRetrofit().create(ApiInterface.class).getDeliveryOrders(RetrofitClient.jsonObjectBody(object)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                AppLogger.handleThrowable("CURRENT_ORDER_FRAGMENT",t);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Only responses that the helper accepts can update the list; any other response
                // just stops the spinner below.
                if (requestHelper.checkResponse(response)) {
                    refreshLayout.setRefreshing(false);
                    if (response.body().get("success").getAsBoolean()) {
                        // When success is false the field keeps whatever an earlier fetch stored,
                        // so showOrders redraws that list, or the empty view if nothing was ever
                        // stored.
                        orders = response.body().getAsJsonArray("orderHistory");
                    }
                    showOrders(orders);
                }
                // Runs for every response, including ones the helper rejected, so the spinner is
                // turned off either way.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * A null or empty array hides the list and its title and shows the empty view; otherwise a new
     * adapter is built around the array on each call.
     */
    private void showOrders(JsonArray orders) {
        if (null != orders && orders.size() > 0) {
            currentOrderList.setVisibility(View.VISIBLE);
            currentOrderTitle.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            adapter = new DeliveryHistoryAdapter(historyActivity, orders);
            currentOrderList.setLayoutManager(new LinearLayoutManager(ordersActivity));
            currentOrderList.setAdapter(adapter);
            if (orderTouchListener != null) {
                currentOrderList.removeOnItemTouchListener(orderTouchListener);
            }
            orderTouchListener = new RecyclerTouchListener(ordersActivity, currentOrderList, new ItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                    // status 5 orders are offered for reassignment instead of showing details
                    if (orders.get(position).getAsJsonObject().get("status").getAsInt() != 5) {
                        showOrderDialog(orders.get(position).getAsJsonObject());
                    } else {
                        showReassignDialog(orders.get(position).getAsJsonObject());
                    }

                }

                @Override
                public void onLongClick(View view, int position) {
                }
            });
            currentOrderList.addOnItemTouchListener(orderTouchListener);
        } else {
            currentOrderList.setVisibility(View.GONE);
            currentOrderTitle.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Dismisses only a dialog that is showing, and clears the field so the next tap can open a new
     * one.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void showOrderDialog(JsonObject order) {
        // Ignores taps while a details dialog is already up.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new OrderDetailsDialog(historyActivity, order) {
            @Override
            public void onBackClick() {
                dismissDialog();
            }
        };
        // The dialog is not shown while the host activity is finishing.
        if (!historyActivity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Builds a new full-width dialog from the reassign layout on each call; the confirm button
     * sends the request and the cancel button only closes the dialog.
     */
    private void showReassignDialog(JsonObject order) {
        final Dialog reassignDialog = new Dialog(getActivity());
        reassignDialog.setContentView(R.layout.dialog_reassing_provider);
        reassignDialog.setCancelable(true);
        reassignDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        reassignDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        confirmButton = (MyFontButton) reassignDialog.findViewById(R.id.btnyesReorder);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the request and then closes the prompt; the outcome is not reported here.
                reassignProvider(order);
                reassignDialog.dismiss();
            }
        });

        cancelButton = (MyFontButton) reassignDialog.findViewById(R.id.btnNOReorder);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reassignDialog.dismiss();
            }
        });

        reassignDialog.show();
    }

    /**
     * Posts the order's _id and shows a progress dialog, which is closed on both response and
     * failure; the response body is not read and the list is not refetched.
     */
    public void reassignProvider(JsonObject order) {
        AppUtils.showProgressDialog(getContext(), false);

        JSONObject object = new JSONObject();
        try {
            object.put("order_id", order.get("_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RetrofitClient.getRetrofit().create(ApiInterface.class).Re_assignPrivider(RetrofitClient.gsonBody(object)).enqueue(new Callback<JsonObject>() {

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                AppLogger.handleThrowable("CURRENT_ORDER_FRAGMENT", t);
                AppUtils.dismissProgressDialog();
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                AppUtils.dismissProgressDialog();
            }
        });
    }
}
