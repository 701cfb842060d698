/*
 * Shows the user's orders in two lists: current orders, sorted newest first by creation time, and
 * past orders from a history endpoint. Each list is fetched by its own asynchronous request, and
 * both are issued on start, on resume and on swipe-to-refresh. When a response arrives, its list
 * is replaced and a fresh adapter is built for its RecyclerView. Tapping a current order opens
 * either the completed-order screen or the tracking screen, depending on its status. Setup is
 * split across lifecycle calls: views are bound in onCreateView, the host activity, session and
 * lists are set in onActivityCreated, and both run before onStart's first fetch.
 */
package app.mart.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.OrderAdapter;
import app.adapters.OrderHistoryAdapter;
import app.network.ResponseProcessor;
import app.network.RetrofitClient;
import app.util.AppLogger;
import app.util.AppPreferences;

import com.facebook.FacebookSdk;
import com.renlaro.rider.HistoryActivity;
import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.mart.OrderCompleteActivity;
import com.renlaro.rider.mart.OrderTrackActivity;
import com.renlaro.rider.mart.OrdersActivity;
import com.renlaro.rider.mart.models.datamodels.Order;
import com.renlaro.rider.mart.models.datamodels.OrderHistory;
import com.renlaro.rider.mart.models.responsemodels.OrderHistoryResponse;
import com.renlaro.rider.mart.models.responsemodels.OrdersResponse;
import com.renlaro.rider.mart.parser.ApiInterface;
import com.feres.user.R;

import listeners.ItemClickListener;
import listeners.RecyclerTouchListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderHistoryFragment extends Fragment {
    MyAppTitleFontTextView currentOrderTitle;
    MyAppTitleFontTextView historyTitle;
    private RecyclerView currentOrderList;
    private RecyclerView historyList;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout emptyView;
    /**
     * Cleared and refilled by each current-orders response; the same list object is handed to the
     * adapter and the tap handler, so positions index straight into it.
     */
    private ArrayList<Order> currentOrders;
    private ArrayList<OrderHistory> historyItems;
    private OrderHistoryAdapter historyAdapter;
    private OrderAdapter currentAdapter;
    /**
     * Kept so the previous listener can be removed before a new one is added on each refresh.
     */
    private RecyclerTouchListener currentTouchListener;
    private OrdersActivity ordersActivity;
    private View rootView;
    private HistoryActivity historyActivity;
    /**
     * Shared singleton: it checks responses and holds the date format used for sorting.
     */
    public ResponseProcessor apiSession;
    AppPreferences preferences;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_suuq_orders, container, false);
        historyList = (RecyclerView) rootView.findViewById(R.id.rcvOrderHistory);
        currentOrderList = (RecyclerView) rootView.findViewById(R.id.rcvCurrentOrder);
        emptyView = (LinearLayout) rootView.findViewById(R.id.llEmpty);
        historyTitle = (MyAppTitleFontTextView) rootView.findViewById(R.id.tct_old_order);
        currentOrderTitle = (MyAppTitleFontTextView) rootView.findViewById(R.id.tct_current_order);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srlOrdersHistory);
        // Both requests run on a swipe, but only the current-orders request stops the refresh
        // spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchCurrentOrders();
                fetchOrderHistory("", "");
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        historyActivity = (HistoryActivity) getActivity();
        apiSession = ResponseProcessor.getInstance();
        preferences = AppPreferences.getInstance(getActivity());
        apiSession.init(historyActivity);
        currentOrders = new ArrayList<>();
        historyItems = new ArrayList<>();


    }

    /**
     * Parses both timestamps with the session's ISO UTC format and compares the second to the
     * first, giving newest-first order: A at 10:00 and B at 12:00 yield a positive result, so B
     * sorts ahead of A.
     */
    private int compareDates(final String orderTime, final String orderTime1) {
        try {
            DateFormat format = apiSession.isoUtcFormat;

            Date order1 = format.parse(orderTime1);
            Date order = format.parse(orderTime);
            return order1.compareTo(order);
        } catch (ParseException e) {
            AppLogger.logException(OrderHistoryFragment.class.getName(), e);
        }
        // A timestamp that fails to parse makes the pair compare as equal.
        return 0;
    }

    /**
     * Every caller passes empty start and end dates. If building the JSON fails, the exception is
     * logged and the request is still sent with whatever keys were set.
     */
    private void fetchOrderHistory(String startDate, String endDate) {
        JSONObject params = new JSONObject();
        try {
            params.put("start_date", startDate);
            params.put("end_date", endDate);
            params.put("user_id", historyActivity.preferenceManager.getUserId());
            params.put("server_token", historyActivity.preferenceManager.getServerToken());
            // The same type value is sent by both requests in this class.
            params.put("type", 1);
        } catch (JSONException e) {
            AppLogger.logException(OrderHistoryFragment.class.getName(), e);
        }
        ApiInterface apiService = RetrofitClient.getRetrofit().create(ApiInterface.class);
        Call<OrderHistoryResponse> response = apiService.getOrdersHistory(RetrofitClient.jsonObjectBody(params));
        // Callbacks replace historyItems in place. A success fills it from the body, and a
        // non-success reply leaves it empty, which hides the section.
        response.enqueue(new Callback<OrderHistoryResponse>() {
            @Override
            public void onResponse(final Call<OrderHistoryResponse> call, final Response<OrderHistoryResponse> response) {
                if (apiSession.checkResponse(response)) {
                    if (response.body().isSuccess()) {
                        historyItems.clear();
                        historyItems.addAll(response.body().getOrderList());
                    } else {
                        historyItems.clear();
                    }
                    updateHistoryList();
                }
            }

            @Override
            public void onFailure(final Call<OrderHistoryResponse> call, final Throwable t) {
                // On failure only the log is written; the previously shown history stays on
                // screen.
                AppLogger.logThrowable(OrderHistoryFragment.class.getName(), t);
            }
        });
    }

    /**
     * Posts session and type, then replaces currentOrders, sorts it with compareDates, and redraws
     * the list; it is also the only request that stops the swipe spinner.
     */
    private void fetchCurrentOrders() {

        JSONObject params = new JSONObject();
        try {
            params.put("server_token", historyActivity.preferenceManager.getServerToken());
            params.put("user_id", historyActivity.preferenceManager.getUserId());
            params.put("type", 1);
        } catch (JSONException e) {
            AppLogger.logThrowable("CURRENT_ORDER_FRAGMENT", e);
        }
        ApiInterface apiService = RetrofitClient.getRetrofit().create(ApiInterface.class);
        Call<OrdersResponse> response = apiService.getOrders(RetrofitClient.jsonObjectBody(params));
        response.enqueue(new Callback<OrdersResponse>() {
            @Override
            public void onResponse(Call<OrdersResponse> call, Response<OrdersResponse> response) {
                if (apiSession.checkResponse(response)) {
                    refreshLayout.setRefreshing(false);
                    // Cleared before the success check, so a non-success reply shows the empty
                    // state instead of stale orders.
                    currentOrders.clear();
                    if (response.body().isSuccess()) {
                        currentOrders.addAll(response.body().getOrderList());
                        Collections.sort(currentOrders, new Comparator<Order>() {
                            public int compare(Order orderA, Order orderB) {
                                return compareDates(orderA.getCreatedAt(), orderB.getCreatedAt());
                            }
                        });
                    }
                    updateCurrentOrders(currentOrders);
                }
                // Reached whether or not the response was accepted, so the spinner never stays on
                // after a reply.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<OrdersResponse> call, Throwable t) {
                AppLogger.logThrowable("CURRENT_ORDER_FRAGMENT", t);
                // Failure also stops the spinner but leaves the current list unchanged.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Passes the order and its id along with the two flags the completed-order screen reads; the
     * only caller sends true for both.
     */
    private void openOrderDetails(Order order, boolean gotoInvoice, boolean isRefreshNeeded) {
        Intent orderComplete = new Intent(historyActivity, OrderCompleteActivity.class);
        orderComplete.putExtra("order", order);
        orderComplete.putExtra("order_id", order.getId());
        orderComplete.putExtra("GO_TO_INVOICE", gotoInvoice);
        orderComplete.putExtra("GO_TO_HOME", isRefreshNeeded);
        // If the target activity is already in the task, the activities above it are finished and
        // it is brought forward instead of stacked again.
        orderComplete.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(orderComplete);
        historyActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    private void openOrderTrack(Order order) {
        // Built with the application context from the Facebook SDK, but started through the
        // fragment, so it launches within the host's task.
        Intent orderTrack = new Intent(FacebookSdk.getApplicationContext(), OrderTrackActivity.class);
        orderTrack.putExtra("order", order);
        orderTrack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(orderTrack);
    }

    /**
     * An empty list hides both the list and its title; otherwise a new layout manager and adapter
     * are set on each call rather than notifying the old adapter.
     */
    private void updateHistoryList() {
        if (historyItems.isEmpty()) {
            historyList.setVisibility(View.GONE);
            historyTitle.setVisibility(View.GONE);
        } else {
            historyList.setVisibility(View.VISIBLE);
            historyTitle.setVisibility(View.VISIBLE);
            historyList.setLayoutManager(new LinearLayoutManager(historyActivity));
            historyAdapter = new OrderHistoryAdapter(historyItems, historyActivity);
            historyList.setAdapter(historyAdapter);

        }
    }

    /**
     * An empty list keeps the section title and shows the empty view; a non-empty one rebuilds the
     * adapter and the tap listener on each call.
     */
    private void updateCurrentOrders(final ArrayList<Order> orders) {
        if (orders.isEmpty()) {
            currentOrderList.setVisibility(View.GONE);
            currentOrderTitle.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            currentOrderList.setVisibility(View.VISIBLE);

            currentOrderTitle.setVisibility(View.VISIBLE);
            currentAdapter = new OrderAdapter(historyActivity, orders);
            currentOrderList.setLayoutManager(new LinearLayoutManager(historyActivity));
            currentOrderList.setAdapter(currentAdapter);
            // Without removing the old listener, each refresh would add another one and a single
            // tap would open the screen several times.
            if (currentTouchListener != null) {
                currentOrderList.removeOnItemTouchListener(currentTouchListener);
            }
            currentTouchListener = new RecyclerTouchListener(historyActivity, currentOrderList, new ItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                    Order order = orders.get(position);
                    // status 25: delivered orders open the completed-order screen
                    if (order.getOrderStatus() == 25) {
                        openOrderDetails(order, true, true);
                    } else {
                        // Quantity and store name are stored as strings in preferences before the
                        // tracking screen opens.
                        preferences.putOrderQuantity(String.valueOf(orders.get(position).getQuantity()));
                        preferences.putStoreName(String.valueOf(orders.get(position).getStoreName()));
                        openOrderTrack(order);
                    }


                }

                @Override
                public void onLongClick(View view, int position) {

                }
            });
            currentOrderList.addOnItemTouchListener(currentTouchListener);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        fetchCurrentOrders();
        fetchOrderHistory("", "");

    }

    @Override
    public void onStart() {
        super.onStart();
        AppLogger.logDebug("cccccccccccccc", "Food");
        fetchCurrentOrders();
        fetchOrderHistory("", "");
    }

}
