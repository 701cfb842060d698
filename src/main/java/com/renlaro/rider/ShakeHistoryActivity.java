/*
 * Shows the signed-in user's shake-and-win history as a list and opens a result dialog for a
 * tapped entry. onCreate sends one POST with the user id and session token. The reply comes back
 * through onResponse2 under request code 788 and goes to loadHistory, which stores the lotteries
 * array and the trips-to-unlock count in fields. HistoryAdapter draws each entry as a win or lose
 * row with its update date, while the row touch listener reads the same lotteries field to decide
 * what the dialog shows. Only one result dialog is kept, and a tap while it is showing only
 * changes its value.
 */
package com.renlaro.rider;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.network2.ApiRequest2;
import app.util.AppLogger;
import app.util.AppUtils;

import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.ResultDialog;
import com.feres.user.R;

import listeners.ItemClickListener;
import listeners.RecyclerTouchListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShakeHistoryActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    private ResultDialog dialog;
    /**
     * Current history entries. Replaced whole on each successful load and read by the click
     * listener at tap time, so it must stay index-aligned with the adapter's array.
     */
    private JSONArray lotteries;
    /**
     * Trip count from the last successful response, handed to the dialog as text; stays 0 until a
     * response arrives.
     */
    private int tripsToUnlock = 0;
    /**
     * Server date format used to parse each entry's updated_at when rows are bound.
     */
    private SimpleDateFormat dateFormat;

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shake_history_activity);
        setupToolbar();
        // dateFormat must be set before requestHistory, because the adapter parses dates with it
        // as soon as rows bind.
        dateFormat= apiClient.webDateFormat;
        setToolbarTitle(getResources().getString(R.string.text_shake_win2));
        recyclerView = (RecyclerView)findViewById(R.id.rcvCharityList);
        // Starts as an empty array so the field is not null before the first response arrives.
        lotteries = new JSONArray();
        requestHistory();
    }

    @Override
    public void onNavigationIconClicked() {
        onBackPressed();
    }

    @Override
    public void onLocationStateChanged(boolean enable) {
        if (enable) {
            dismissMapDialog();
        } else {
            showMapDialog();
        }
    }

    private void loadHistory(String response){
        try {
            // The progress view is dismissed before parsing, so it goes away even when the JSON is
            // malformed or success is false.
            AppUtils.dismissProgressDialog();
            final JSONObject object = new JSONObject(response);
            if(object.getBoolean("success")){
                lotteries = new JSONArray();
                final JSONArray history = object.getJSONArray("lotteries");
                // getInt throws JSONException when trips_to_unlock_miles is missing; the list is
                // then not shown and the error is only logged.
                this.tripsToUnlock = object.getInt("trips_to_unlock_miles");
                recyclerView.setVisibility(View.VISIBLE);
                lotteries = history;
                adapter = new HistoryAdapter(lotteries);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                // The listener looks up the tapped position in the activity's lotteries field.
                // That field holds the same array the adapter was built with.
                recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new ItemClickListener() {
                    @Override
                    public void onClick(View v, int position) {

                        try {
                            final JSONObject obj = lotteries.getJSONObject(position);
                            String value = "";
                            String message = "";
                            boolean isWin = false;
                            // Picks what the dialog shows. A winnable non-Food entry with a
                            // positive value shows that value. A winnable Food entry shows its
                            // category. Anything else shows its lottery number plus the response's
                            // top-level message. Example: value 50, value_type not "Food",
                            // is_winnable 1 gives "50" and a win; the same entry with is_winnable
                            // 0 gives its lottery_number and a loss.
                            if((obj.getInt("value") > 0 && !obj.getString("value_type").equals("Food")) && obj.getInt("is_winnable") == 1){
                                value = obj.getString("value");
                                isWin = true;
                            }else if(obj.getString("value_type").equals("Food") && obj.getInt("is_winnable") == 1){
                                value = obj.getString("category");
                                isWin = true;
                            }else{
                                value = obj.getString("lottery_number");
                                // The message comes from the whole response captured in
                                // loadHistory, not from the tapped entry, so every losing entry
                                // shows the same text.
                                message = object.getString("message");
                            }
                            String pic = "";
                            // pic is optional per entry; when it is absent an empty string is
                            // passed as the picture URL.
                            if(obj.has("pic")){
                                pic = obj.getString("pic");
                            }

                            // tripsToUnlock is read at tap time and sent as a decimal string, e.g.
                            // 3 becomes "3".
                            showResultDialog(value,message,isWin,""+tripsToUnlock,obj.getString("value_type"),pic);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));

                recyclerView.setAdapter(adapter);
            }else {
                // A response with success false hides the list; the earlier adapter and data are
                // left in place.
                recyclerView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            AppLogger.logException("POINTS_EXHANGE",e);
        }
    }

    private void dismissDialog(){
        // Nulling the field after dismissing makes the next showResultDialog build a fresh dialog
        // instead of updating a closed one.
        if(this.dialog != null && this.dialog.isShowing()){
            this.dialog.dismiss();
            this.dialog = null;
        }
    }
    @Override
    public void onConnectivityChanged(boolean connected) {
        if (connected) {
            dismissSettingsDialog();
        } else {
            showSettingsDialog();
        }
    }

    private void requestHistory(){
        final  JSONObject object = new JSONObject();
        try{
            object.accumulate("user_id",preferenceManager.getUserId());
            object.accumulate("token", preferenceManager.getSessionToken());
            AppUtils.showProgressView(this, getResources().getString(R.string.msg_loading), false, null);
            // Request code 788 ties this call to the matching case in onResponse2, which receives
            // the reply through this activity.
            new ApiRequest2(this,"https://backend.example/get_shake_and_win_history", object,788, this, "POST");

        } catch (JSONException e) {
            AppLogger.logException("PointsExchange",e);
        }
    }

    private void showResultDialog(String value,String message, final boolean won, final String tripsToUnlock,String valueType,String picUrl){
        // While a dialog is up, another tap only swaps the value; message, win flag, type and
        // picture stay from the first tap.
        if(dialog != null && dialog.isShowing()){
            dialog.setLotteryValue(value);
        }else{
            dialog = new ResultDialog(this,value,message,won,tripsToUnlock,valueType,picUrl) {
                @Override
                public void onConfirmed() {
                    dismissDialog();
                    // On confirm, only losing results share the message text; wins just close.
                    if(!won){
                        shareText(message);
                    }
                }
            };
            // Keeps a window from being shown on an activity that is already finishing.
            if(!isFinishing()){
                dialog.show();
            }
        }
    }

    @Override
    public void onRetryRequested() {

    }

    @Override
    public void onCancelRequested() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }

    @Override
    public void onResponse2(String response,int request) {
        // An empty response still dismisses the progress view, so the screen does not stay
        // blocked.
        if (TextUtils.isEmpty(response)){
            AppUtils.dismissProgressDialog();
            return;
        }
        switch (request){
            case 788:
                AppLogger.log("GET_SHAKE_HISOTORY",response);
                loadHistory(response);
                break;
        }

    }
    class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder>{

        /**
         * Holds the same array instance that the activity keeps in lotteries when loadHistory
         * creates the adapter.
         */
        private JSONArray lotteries;

        public HistoryAdapter(JSONArray lotteries) {
            this.lotteries = lotteries;
        }

        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_shake_history_list, viewGroup, false);

            return new HistoryViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ShakeHistoryActivity.HistoryAdapter.HistoryViewHolder holder, int i) {
            try {

                final JSONObject obj = lotteries.getJSONObject(i);
                // The row win test differs from the click test: a positive value or any non-empty
                // value_type counts, as long as is_winnable is 1. Example: value 0, value_type
                // "Food", is_winnable 1 shows a win; any entry with is_winnable 0 shows a loss.
                if((obj.getInt("value") > 0 || !obj.getString("value_type").equals("")) && obj.getInt("is_winnable") == 1){
                    holder.statusText.setText(getResources().getString(R.string.text_win));
                    // Restores the layout's own colours saved in the holder, since a recycled row
                    // may still carry the red lose colour.
                    holder.statusText.setTextColor(holder.defaultStatusColors);
                }else{
                    holder.statusText.setText(getResources().getString(R.string.text_lose));
                    holder.statusText.setTextColor(getResources().getColor(R.color.red_color));
                }

                Date objDate = new Date();
                Date expiryDate = new Date();

                try{
                    // Parses the server timestamp and reformats it with the display format; on a
                    // ParseException the date text is not set for this bind.
                    objDate = dateFormat.parse(obj.getString("updated_at"));
                    holder.dateText.setText(apiClient.displayDateFormat.format(objDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }



            } catch (JSONException e) {
                // A missing key ends binding for this row, leaving its views as they were last
                // set.
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return lotteries.length();
        }

        class HistoryViewHolder extends RecyclerView.ViewHolder{
            MyFontTextView dateText, statusText;
            ColorStateList defaultStatusColors;

            public HistoryViewHolder(View view) {
                super(view);
                dateText = (MyFontTextView)view.findViewById(R.id.tvDate);
                statusText = (MyFontTextView)view.findViewById(R.id.tvStatus);
                // Captured once from the inflated layout so onBindViewHolder can put win rows back
                // to the default colours.
                defaultStatusColors = statusText.getTextColors();

            }
        }
    }
}
