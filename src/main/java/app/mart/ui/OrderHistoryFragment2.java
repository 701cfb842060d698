/*
 * Lists the user's past orders grouped under day headers, with an optional from/to date filter.
 * fetchOrderHistory posts the range to the orders-history API. On a checked response it replaces
 * allOrders and runs updateEmptyState and refreshList. refreshList calls groupOrdersByDate to
 * rebuild displayedOrders and dateHeaderPositions before the adapter is created or notified. The
 * two date-picker listeners store each pick as midnight millis plus a selected flag, and the apply
 * click turns these into request bounds.
 */
package app.mart.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.HistoryDetailActivity;
import com.renlaro.rider.mart.OrdersActivity;
import com.renlaro.rider.mart.models.datamodels.OrderHistory;
import com.renlaro.rider.mart.models.responsemodels.OrderHistoryResponse;
import com.renlaro.rider.mart.parser.ApiInterface;
import com.feres.user.R;

import app.adapters.OrderHistoryAdapter2;
import app.network.RetrofitClient;
import androidx.appcompat.content.res.AppCompatResources;
import app.util.AppLogger;
import app.util.OrderDividerDecoration;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderHistoryFragment2 extends Fragment implements View.OnClickListener {

    public LinearLayout filterLayout;
    private MyFontTextView applyText;
    private MyFontTextView resetText;
    private MyFontTextView fromDateText;
    private MyFontTextView toDateText;
    private RecyclerView recyclerView;
    private OrdersActivity activity;
    private LinearLayout emptyLayout;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Orders as returned by the server, sorted in place newest first by groupOrdersByDate.
     */
    private ArrayList<OrderHistory> allOrders;
    private OrderHistoryAdapter2 adapter;
    private OrderDividerDecoration itemDecoration;
    /**
     * Distinct days in first-seen order, which after the sort means newest day first.
     */
    private ArrayList<Date> uniqueDates;
    /**
     * Indices in displayedOrders that hold synthetic header rows, kept in ascending order by the
     * TreeSet.
     */
    private TreeSet<Integer> dateHeaderPositions;
    /**
     * Header rows interleaved with orders: each header is followed by the orders of its day.
     */
    private ArrayList<OrderHistory> displayedOrders;

    /**
     * These flags decide whether a bound is sent on apply and whether the other picker is limited
     * by it.
     */
    private boolean fromDateSelected;
    private boolean toDateSelected;
    /**
     * Today's date is captured once in onActivityCreated, and both pickers open on it.
     */
    private int year;
    private int month;
    private int day;
    private DatePickerDialog.OnDateSetListener fromDateListener;
    private DatePickerDialog.OnDateSetListener toDateListener;
    private Calendar calendar;
    /**
     * Local-midnight millis of the picked from and to days, valid only while the matching flag is
     * true.
     */
    private long fromMillis;
    private long toMillis;

    /**
     * The first call creates the layout manager, the adapter and the divider decoration. Later
     * calls reset the decoration and notify the adapter. groupOrdersByDate refills the lists
     * handed to the adapter in place and never reassigns them.
     */
    private void refreshList() {
        groupOrdersByDate();
        if (adapter != null) {
            itemDecoration.reset();
            adapter.notifyDataSetChanged();
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            adapter = new OrderHistoryAdapter2(this, dateHeaderPositions, displayedOrders);
            recyclerView.setAdapter(adapter);
            itemDecoration = new OrderDividerDecoration();
            recyclerView.addItemDecoration(itemDecoration);
        }
    }

    private void groupOrdersByDate() {
        // All three derived collections are emptied first, so a regroup never keeps rows from an
        // earlier response.
        displayedOrders.clear();
        uniqueDates.clear();
        dateHeaderPositions.clear();
        try {
            DateFormat f = activity.parser.dateFormat;
            Calendar cal = Calendar.getInstance();
            // The sort uses compareDates, which puts the newest timestamp first.
            Collections.sort(allOrders, new Comparator<OrderHistory>() {
                public int compare(OrderHistory o1, OrderHistory o2) {
                    return compareDates(o1.getCreatedAt(), o2.getCreatedAt());
                }
            });

            Set<Date> uniqueSet = new HashSet<>();
            for (int i = 0; i < allOrders.size(); i++) {
                AppLogger.logDebug(OrderHistoryFragment2.class.getName(), allOrders.get(i).getCreatedAt() + "");
                // Each createdAt is parsed through dateFormat, so orders on the same formatted day
                // map to equal Date values. The HashSet drops repeats while uniqueDates keeps the
                // sorted order.
                if (uniqueSet.add(f.parse(allOrders.get(i).getCreatedAt()))) {
                    uniqueDates.add(f.parse(allOrders.get(i).getCreatedAt()));
                }
            }

            // Each day gets a header row followed by the orders of that day
            for (int i = 0; i < uniqueDates.size(); i++) {
                cal.setTime(uniqueDates.get(i));
                // A header row is a blank OrderHistory whose only data is createdAt set to the
                // formatted day.
                OrderHistory header = new OrderHistory();
                header.setCreatedAt(f.format(uniqueDates.get(i)));
                displayedOrders.add(header);
                // The header's index is recorded before that day's orders are appended after it.
                dateHeaderPositions.add(displayedOrders.size() - 1);
                // The inner loop rescans every order for each day, so the work grows as days times
                // orders.
                for (int j = 0; j < allOrders.size(); j++) {
                    Calendar calendar2 = Calendar.getInstance();
                    calendar2.setTime(f.parse(allOrders.get(j).getCreatedAt()));
                    // compareTo returning 0 means both values parsed to the same day.
                    if (cal.getTime().compareTo(calendar2.getTime()) == 0) {
                        displayedOrders.add(allOrders.get(j));
                    }
                }
            }
        } catch (ParseException e) {
            AppLogger.logException(OrderHistoryFragment2.class.getName(), e);
        }
    }

    /**
     * calendar holds the date last picked in either dialog. The from-date is capped by toMillis
     * once a to-date is chosen, otherwise by now.
     */
    private void showFromDatePicker() {
        // The dialog opens on the year, month and day captured in onActivityCreated, not on the
        // last pick.
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, fromDateListener, year, month, day);
        datePickerDialog.setTitle(getResources().getString(R.string.text_select_from_date));
        datePickerDialog.getDatePicker();
        if (toDateSelected) {
            datePickerDialog.getDatePicker().setMaxDate(toMillis);
        } else {
            datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        }
        datePickerDialog.show();
    }

    private void showToDatePicker() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, toDateListener, year, month, day);
        datePickerDialog.setTitle(getResources().getString(R.string.text_select_to_date));
        // A to-date can never be after now, and once a from-date is picked it also cannot fall
        // before fromMillis.
        if (fromDateSelected) {
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            datePickerDialog.getDatePicker().setMinDate(fromMillis);
        } else {
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }
        datePickerDialog.show();
    }

    private void updateEmptyState() {
        // Emptiness is judged on allOrders, the raw server list, not on the grouped rows.
        if (allOrders.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the flags and labels are reset. fromMillis and toMillis keep their old values but are
     * ignored while the flags are false.
     */
    private void resetDateFilter() {
        fromDateSelected = false;
        toDateSelected = false;
        toDateText.setText(getResources().getString(R.string.text_to));
        fromDateText.setText(getResources().getString(R.string.text_from));
    }

    // Newest first
    private int compareDates(String date1, String date2) {
        // Both strings are parsed as ISO UTC, reformatted with dateTimeFormat and compared as text
        // with date2 first, which reverses the order. A ParseException leaves i at 0, so the pair
        // counts as equal.
        int i = 0;
        try {
            DateFormat f = activity.parser.isoUtcFormat;
            DateFormat f2 = activity.parser.dateTimeFormat;
            String new_date1 = f2.format(f.parse(date2));
            String new_date2 = f2.format(f.parse(date1));
            i = new_date1.compareTo(new_date2);
            return i;
        } catch (ParseException e) {
            AppLogger.logException(OrderHistoryFragment2.class.getName(), e);
        }
        return i;
    }

    private void hideFilterLayout() {
        // Hiding the panel also restores the filter_store icon on the activity's rightIcon3.
        filterLayout.setVisibility(View.GONE);
        activity.rightIcon3.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.filter_store));
    }

    /**
     * An empty string for either bound asks the server for an unbounded side, so ("", "") loads
     * the full history.
     */
    private void fetchOrderHistory(String from_date, String to_date) {

        // The spinner starts here, and both onResponse and onFailure stop it.
        refreshLayout.setRefreshing(true);
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("start_date", from_date);
            parameters.put("end_date", to_date);
            parameters.put("user_id", activity.preferences.getUserId());
            parameters.put("server_token", activity.preferences.getServerToken());
        } catch (JSONException e) {
            AppLogger.logException(OrderHistoryFragment2.class.getName(), e);
        }

        RetrofitClient.getRetrofit().create(ApiInterface.class)
                .getOrdersHistory(RetrofitClient.jsonObjectBody(parameters))
                .enqueue(new Callback<OrderHistoryResponse>() {
                    @Override
                    public void onResponse(Call<OrderHistoryResponse> call, Response<OrderHistoryResponse> response) {
                        refreshLayout.setRefreshing(false);
                        // When checkResponse rejects the response, nothing else changes: the list
                        // and the empty state stay as they were.
                        if (activity.parser.checkResponse(response)) {
                            // An unsuccessful body clears the list, so the empty layout shows and
                            // the grouped rows are rebuilt empty.
                            if (response.body().isSuccess()) {
                                allOrders.clear();
                                allOrders.addAll(response.body().getOrderList());
                            } else
                                allOrders.clear();

                            updateEmptyState();
                            refreshList();
                        }
                    }

                    @Override
                    public void onFailure(Call<OrderHistoryResponse> call, Throwable t) {
                        // A network failure only stops the spinner and logs, leaving the previous
                        // list on screen.
                        refreshLayout.setRefreshing(false);
                        AppLogger.logThrowable(OrderHistoryFragment2.class.getName(), t);
                    }
                });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        applyText.setOnClickListener(this);
        resetText.setOnClickListener(this);
        fromDateText.setOnClickListener(this);
        toDateText.setOnClickListener(this);

        // The collections are created before the first fetch because its callback clears and fills
        // them.
        uniqueDates = new ArrayList<>();
        dateHeaderPositions = new TreeSet<>();
        displayedOrders = new ArrayList<>();
        allOrders = new ArrayList<>();
        fetchOrderHistory("", "");

        // Today's date is taken once here. The listeners never copy picked values into year, month
        // or day, so every dialog reopens on today.
        calendar = Calendar.getInstance();
        day = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);

        fromDateListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Show selected date
                calendar.clear();
                // The clear() just before this zeroes the time fields, so the millis are local
                // midnight of the picked day. Picking the 5th at 15:30 gives 00:00 on the 5th.
                calendar.set(year, monthOfYear, dayOfMonth);
                // fromMillis becomes the to-picker's minimum and the start bound on apply.
                fromMillis = calendar.getTimeInMillis();
                fromDateSelected = true;
                fromDateText.setText(activity.parser.dateFormat.format(calendar.getTime()));

            }
        };

        toDateListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Show selected date
                calendar.clear();
                calendar.set(year, monthOfYear, dayOfMonth);
                // toMillis becomes the from-picker's maximum and the end bound on apply.
                toMillis = calendar.getTimeInMillis();
                toDateSelected = true;
                toDateText.setText(activity.parser.dateFormat.format(calendar.getTime()));

            }
        };

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe refresh reloads the unfiltered history regardless of any selected dates.
                fetchOrderHistory("", "");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvApply:
                // The server receives picked bounds in usDateFormat and an unpicked bound as "".
                fetchOrderHistory(fromDateSelected ? activity.parser.usDateFormat.format(new Date(fromMillis)) : "", toDateSelected ? activity.parser.usDateFormat.format(new Date(toMillis)) : "");
                // The filter panel closes right after the request is queued, while the spinner
                // shows progress.
                hideFilterLayout();
                break;
            case R.id.tvReset:
                // Labels and flags are cleared first, so a later apply sends no stale bounds, and
                // then the full history is reloaded.
                resetDateFilter();
                fetchOrderHistory("", "");
                break;
            case R.id.tvFromDate:
                showFromDatePicker();
                break;
            case R.id.tvToDate:
                showToDatePicker();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast ties this fragment to OrdersActivity, whose parser, preferences and rightIcon3
        // the other methods use.
        activity = (OrdersActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_history, container, false);
        filterLayout = (LinearLayout) v.findViewById(R.id.llDateFilter);
        applyText = (MyFontTextView) v.findViewById(R.id.tvApply);
        resetText = (MyFontTextView) v.findViewById(R.id.tvReset);
        fromDateText = (MyFontTextView) v.findViewById(R.id.tvFromDate);
        toDateText = (MyFontTextView) v.findViewById(R.id.tvToDate);
        recyclerView = (RecyclerView) v.findViewById(R.id.rcvOrderHistory);
        emptyLayout = (LinearLayout) v.findViewById(R.id.llEmpty);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.srlOrdersHistory);
        return v;
    }

    /**
     * Opens HistoryDetailActivity with the order id under the "order_id" extra. It is started with
     * startActivity, so no result comes back here.
     */
    public void openOrderDetail(String id) {
        Intent intent = new Intent(activity, HistoryDetailActivity.class);
        intent.putExtra("order_id", id);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
