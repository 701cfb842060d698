/*
 * Shows a user's current orders and past order history in two lists, refreshed from the server
 * whenever the fragment starts, resumes or is pulled to refresh. onActivityCreated must set the
 * host activity, response processor, preferences and both lists before the fetch methods run,
 * since their request bodies and callbacks use them. Each fetch posts a JSON body through
 * Retrofit, and its callback replaces the matching list and rebuilds that list's adapter and
 * visibility. Tapping a current order either opens the completion screen or saves summary fields
 * in preferences and opens tracking.
 */
package app.mart.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

import app.adapters.OrderHistoryAdapter;
import app.adapters.OrderAdapter;
import listeners.ItemClickListener;
import listeners.RecyclerTouchListener;
import app.network.RetrofitClient;
import app.network.ResponseProcessor;
import app.util.AppLogger;
import app.util.AppPreferences;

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

public class OrderHistoryFragment3 extends Fragment {

    MyAppTitleFontTextView oldOrdersTitle,currentOrdersTitle;
    /**
     * Newest-first list of in-progress orders; the same instance is handed to the adapter and
     * click listener, so it is cleared and refilled rather than replaced.
     */
    private ArrayList<Order> currentOrders;
    /**
     * History list, likewise cleared and refilled in place on each checked response.
     */
    private ArrayList<OrderHistory> historyOrders;
    private View rootView;
    private RecyclerView historyRecycler, currentOrdersRecycler;
    private LinearLayout emptyLayout;
    private OrderHistoryAdapter historyAdapter;
    private OrderAdapter currentAdapter;
    private HistoryActivity hostActivity;
    public ResponseProcessor apiManager;
    private SwipeRefreshLayout swipeRefresh;
    private OrdersActivity ordersActivity;
    /**
     * Kept so the listener added on the previous refresh can be removed before a new one is
     * attached.
     */
    private RecyclerView.OnItemTouchListener currentOrdersTouchListener;
    /**
     * Preferences store that receives the tapped order's date, total, store name and image before
     * tracking opens.
     */
    AppPreferences trackingStore;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // The cast requires the fragment to be hosted by HistoryActivity; its preferenceManager
        // supplies the user id and token for every request.
        hostActivity = (HistoryActivity) getActivity();
        apiManager = ResponseProcessor.getInstance();
        trackingStore = AppPreferences.getInstance(getActivity());

        apiManager.setActivity(hostActivity);
        // Lists are created here, after onCreateView and before onStart triggers the first
        // fetches.
        currentOrders = new ArrayList<>();
        historyOrders = new ArrayList<>();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_suuq_orders, container, false);
        historyRecycler = rootView.findViewById(R.id.rcvOrderHistory);
        currentOrdersRecycler = rootView.findViewById(R.id.rcvCurrentOrder);
        emptyLayout = rootView.findViewById(R.id.llEmpty);
        oldOrdersTitle = rootView.findViewById(R.id.tct_old_order);
        currentOrdersTitle = rootView.findViewById(R.id.tct_current_order);
        swipeRefresh = rootView.findViewById(R.id.srlOrdersHistory);

        // A pull reloads both lists; only the current-orders callback turns the spinner off,
        // whatever its outcome.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchCurrentOrders();
                fetchOrderHistory("", "");
            }
        });
        return rootView;
    }



    // Compares in reverse so that newer dates sort first.
    private int compareDates(String string1, String string2) {
        int returnVal = 0;
        try {
            // Both strings must match the processor's isoUtcFormat; a parse failure leaves
            // returnVal at 0, so such orders compare as equal.
            DateFormat sdf = apiManager.isoUtcFormat;
            Date sDate2 = sdf.parse(string2);
            Date sDate1 = sdf.parse(string1);
            // Example: if string1 is the later time, sDate2.compareTo(sDate1) is negative, so the
            // first order sorts ahead of the second.
            returnVal = sDate2.compareTo(sDate1);

        } catch (ParseException e) {
            AppLogger.logException(OrderHistoryFragment2.class.getName(), e);
        }
        return returnVal;
    }

    private void fetchOrderHistory(String fromDate, String toDate) {
        // Callers pass empty strings for both dates; the body also carries the user id, server
        // token and type 2.
        JSONObject object = new JSONObject();
        try {
            object.put("start_date", fromDate);
            object.put("end_date", toDate);
            object.put("user_id", hostActivity.preferenceManager.getUserId());
            object.put("server_token", hostActivity.preferenceManager.getServerToken());
            object.put("type", 2);
        } catch (JSONException e) {
            AppLogger.logException(OrderHistoryFragment2.class.getName(), e);
        }
        Call<OrderHistoryResponse> call = RetrofitClient.getClient().create(ApiInterface.class).getOrdersHistory(RetrofitClient.createRequestBody(object));
        call.enqueue(new Callback<OrderHistoryResponse>() {
            @Override
            public void onResponse(Call<OrderHistoryResponse> call, Response<OrderHistoryResponse> response) {
                // When checkResponse rejects the response, the list and views are left as they
                // were.
                if (apiManager.checkResponse(response)) {
                    if (response.body().isSuccess()) {
                        historyOrders.clear();
                        historyOrders.addAll(response.body().getOrderList());
                    } else {
                        // An unsuccessful body empties the history, so the section is hidden
                        // below.
                        historyOrders.clear();
                    }
                    updateHistoryViews();

                }

            }

            @Override
            public void onFailure(Call<OrderHistoryResponse> call, Throwable t) {
                // Network failure only logs; the history list keeps its previous contents.
                AppLogger.logThrowable(OrderHistoryFragment2.class.getName(), t);

            }
        });
    }

    private void fetchCurrentOrders() {
        JSONObject object = new JSONObject();
        try {
            // No date range here, only the token, user id and type 2.
            object.put("server_token", hostActivity.preferenceManager.getServerToken());
            object.put("user_id", hostActivity.preferenceManager.getUserId());
            object.put("type", 2);
        } catch (JSONException e) {

            AppLogger.logThrowable("CURRENT_ORDER_FRAGMENT", e);
        }
        Call<OrdersResponse> call = RetrofitClient.getClient().create(ApiInterface.class).getOrders(RetrofitClient.createRequestBody(object));
        call.enqueue(new Callback<OrdersResponse>() {
            @Override
            public void onResponse(Call<OrdersResponse> call, Response<OrdersResponse> response) {

                if (apiManager.checkResponse(response)) {

                    swipeRefresh.setRefreshing(false);
                    // Cleared before the success check, so an unsuccessful body shows the empty
                    // state.
                    currentOrders.clear();
                    if (response.body().isSuccess()) {
                        currentOrders.addAll(response.body().getOrderList());
                        // Sorted newest first through compareDates on each order's createdAt
                        // string.
                        Collections.sort(currentOrders, new Comparator<Order>() {
                            @Override
                            public int compare(Order o1, Order o2) {
                                return compareDates(o1.getCreatedAt(), o2.getCreatedAt());
                            }
                        });
                    }
                    showCurrentOrders(currentOrders);
                }
                // Runs even when checkResponse fails, so the refresh indicator stops after any
                // response.
                swipeRefresh.setRefreshing(false);

            }

            @Override
            public void onFailure(Call<OrdersResponse> call, Throwable t) {
                AppLogger.logThrowable("CURRENT_ORDER_FRAGMENT", t);
                // Stops the spinner on failure too, while the list keeps its previous contents.
                swipeRefresh.setRefreshing(false);

            }
        });
    }

    /**
     * goInvoice and goHome travel as the GO_TO_INVOICE and GO_TO_HOME extras; the order is passed
     * both whole and as its id, which requires Order to be Parcelable or Serializable.
     */
    private void openOrderComplete(Order order, boolean goInvoice, boolean goHome) {
        Intent intent = new Intent(hostActivity, OrderCompleteActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("order_id", order.getId());
        intent.putExtra("GO_TO_INVOICE", goInvoice);
        intent.putExtra("GO_TO_HOME", goHome);
        // With CLEAR_TOP, an OrderCompleteActivity already in the task is brought forward and the
        // activities above it are finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        hostActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    private void openOrderTrack(Order order) {
        // The intent is built from the application context returned by FacebookSdk rather than
        // from the host activity, and no transition animation is applied.
        Intent intent = new Intent(FacebookSdk.getApplicationContext(), OrderTrackActivity.class);
        intent.putExtra("order", order);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    /**
     * A new layout manager and adapter are set on each non-empty refresh, while emptyLayout is
     * left to the current-orders section.
     */
    private void updateHistoryViews() {
        if (historyOrders.isEmpty()) {
            historyRecycler.setVisibility(View.GONE);
            oldOrdersTitle.setVisibility(View.GONE);

        } else {
            historyRecycler.setVisibility(View.VISIBLE);
            oldOrdersTitle.setVisibility(View.VISIBLE);
            historyRecycler.setLayoutManager(new LinearLayoutManager(hostActivity));
            historyAdapter = new OrderHistoryAdapter(historyOrders, hostActivity);
            historyRecycler.setAdapter(historyAdapter);
        }
    }

    /**
     * Unlike history, the current-orders title stays visible even when the list is empty, paired
     * with emptyLayout.
     */
    private void showCurrentOrders(final ArrayList<Order> orders) {

        if (orders.isEmpty()) {
            currentOrdersRecycler.setVisibility(View.GONE);
            currentOrdersTitle.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            currentOrdersRecycler.setVisibility(View.VISIBLE);
            currentOrdersTitle.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            // A fresh adapter on each refresh, built on the list passed in, which is the
            // currentOrders field.
            currentAdapter = new OrderAdapter(hostActivity, orders);
            currentOrdersRecycler.setLayoutManager(new LinearLayoutManager(ordersActivity));
            currentOrdersRecycler.setAdapter(currentAdapter);


            // Without this removal, each refresh would add another listener and one tap would open
            // a screen once per listener.
            if (currentOrdersTouchListener != null) {
                currentOrdersRecycler.removeOnItemTouchListener(currentOrdersTouchListener);
            }
            currentOrdersTouchListener = new RecyclerTouchListener(ordersActivity, currentOrdersRecycler, new ItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                    // position indexes the live list captured here, which the next refresh clears
                    // and refills.
                    final Order order = orders.get(position);
                    // Orders in status 25 open the completion screen, the rest open tracking.
                    if (order.getOrderStatus() == 25) {
                        // Both flags are true, so the completion screen gets the invoice and home
                        // extras set.
                        openOrderComplete(order, true, true);
                    } else {

                        try {
                            // createdAt is parsed with the processor's dateFormat and formatted
                            // back with it, so the stored date uses that format.
                            Date date1 = apiManager.dateFormat.parse(orders.get(position).getCreatedAt());
                            trackingStore.setOrderDate(apiManager.dateFormat.format(date1));
                            trackingStore.setOrderTotalPrice(String.valueOf(orders.get(position).getOrderTotalPrice()));
                            trackingStore.setStoreName(orders.get(position).getStoreName());
                            trackingStore.setStoreImage(String.valueOf(orders.get(position).getStoreImage()));
                            // Inside the try, so if parsing or any preference write throws, the
                            // exception is logged and tracking does not open.
                            openOrderTrack(order);
                        } catch (Exception e) {
                            Log.d("getTotalOrderPrice", String.valueOf(e.getMessage()), e);
                        }

                    }

                }

                @Override
                public void onLongClick(View view, int position) {

                }
            });
            currentOrdersRecycler.addOnItemTouchListener(currentOrdersTouchListener);
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        // onStart and onResume both fetch, so a fresh start sends each request twice; because each
        // successful response clears the list before filling it, the lists end up with one copy.
        fetchCurrentOrders();
        fetchOrderHistory("", "");
    }


    @Override
    public void onStart() {
        super.onStart();
        fetchCurrentOrders();
        fetchOrderHistory("", "");
    }
}
