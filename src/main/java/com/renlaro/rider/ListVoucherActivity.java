/*
 * Lists the user's vouchers and lets the user reveal a pin or retry redeeming it. onCreate binds
 * the views and posts the history request. onResponse2 sends the reply with result code 750 to
 * showVoucherHistory, which builds VoucherAdapter over the returned array. A retry tap in a row
 * posts an attempt with code 760 and opens a confirm dialog; its yes button dials a code built
 * from the pin and the contact number. A successful attempt reply moves to PointsDisplayActivtiy.
 * The activity and the adapter share one JSONArray, so flags written by a row survive rebinds.
 */
package com.renlaro.rider;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.network2.ApiRequest2;
import app.util.AppLogger;
import app.util.AppUtils;

import com.renlaro.rider.components.ConfirmDialog;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.MyFontTextViewMedium;
import com.feres.user.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListVoucherActivity extends BaseActivity
{

    private MyFontTextView voucherInfo, userNotice;
    private RecyclerView voucherList;
    private LinearLayout mobileCardsLayout, noMobileCardsLayout;
    private VoucherAdapter voucherAdapter;
    /**
     * Holds the last history data array. VoucherAdapter keeps this same instance, so isSelected
     * flags written by row taps live here until the next history reply replaces it.
     */
    private JSONArray vouchers;
    /**
     * Set on each retry tap to the row's pin, a '*' and the contact number. For example, pin 1234
     * and number 555 give 1234*555. The exchange dialog dials from this value.
     */
    private String selectedPin = "";
    /**
     * Kept as a field so showExchangeDialog can refuse to stack a second dialog, and so the
     * dialog's own buttons can dismiss it.
     */
    public ConfirmDialog exchangeDialog;


    private void fetchVoucherHistory()
    {
        JSONObject jobj = new JSONObject();
        try
        {
            // Sends the session's user id and token. The reply comes back through onResponse2 with
            // result code 750.
            jobj.accumulate("user_id", preferenceManager.getUserId());
            jobj.accumulate("token", preferenceManager.getSessionToken());
            new ApiRequest2(this, "https://api.example/voucher_history_for_user", jobj, 750, this, "POST");
            // The progress view stays up until showVoucherHistory, or the empty-reply branch of
            // onResponse2, dismisses it.
            AppUtils.showProgressView(this, getResources().getString(R.string.text_transfer), false, null);
        }
        catch (JSONException e)
        {
            AppLogger.e("ViewPaymentActivity", e);
        }
    }

    private void showVoucherHistory(String response)
    {
        try
        {
            // The progress view is dismissed before parsing, so a malformed reply or a false
            // success still clears it.
            AppUtils.dismissProgressDialog();
            JSONObject jsonObject = new JSONObject(response);
            // When success is false nothing else changes, and both layouts keep their current
            // visibility. A missing success key throws JSONException, which is logged below.
            if (jsonObject.getBoolean("success"))
            {
                vouchers = jsonObject.getJSONArray("data");
                if (vouchers.length() > 0)
                {
                    mobileCardsLayout.setVisibility(View.VISIBLE);
                    noMobileCardsLayout.setVisibility(View.GONE);
                    // Each successful reply builds a fresh adapter over the new array, so reveal
                    // flags set on the previous array no longer show.
                    voucherAdapter = new VoucherAdapter(ListVoucherActivity.this, vouchers);
                    voucherList = (RecyclerView) findViewById(R.id.rcvListCards);
                    voucherList.setLayoutManager(new LinearLayoutManager(this));
                    voucherList.setAdapter(voucherAdapter);
                }
                else
                {
                    // An empty data array shows the no-cards layout instead of the list.
                    mobileCardsLayout.setVisibility(View.GONE);
                    noMobileCardsLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        catch (JSONException e)
        {
            AppLogger.e("POINTS_EXHANGE", e);
        }
    }

    private void handleAttemptResult(String response)
    {
        try
        {
            AppUtils.dismissProgressDialog();
            JSONObject json = new JSONObject(response);
            boolean success = json.getBoolean("success");
            // Only a true success leaves the screen. A false one just clears the progress view and
            // keeps the list as it is.
            if (success)
            {

                Intent intent = new Intent(ListVoucherActivity.this, PointsDisplayActivtiy.class);
                // With CLEAR_TOP, an existing instance of the points screen in the task is brought
                // forward, and the activities above it are closed instead of stacking another
                // copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
        catch (JSONException e)
        {
            AppLogger.e("POINTS_EXHANGE", e);
        }
    }

    private void submitVoucherAttempt(String voucherPin)
    {
        JSONObject jobj = new JSONObject();
        try
        {
            jobj.accumulate("user_id", preferenceManager.getUserId());
            jobj.accumulate("token", preferenceManager.getSessionToken());
            // Only the bare pin is sent here. The dialog opened on the same tap uses the pin
            // joined with the contact number.
            jobj.accumulate("voucherPin", voucherPin);
            // Code 760 routes the reply to handleAttemptResult.
            new ApiRequest2(this, "https://api.example/voucher_attempt_for_user", jobj, 760, this, "POST");
            AppUtils.showProgressView(this, getResources().getString(R.string.text_transfer), false, null);

        }
        catch (JSONException e)
        {
            AppLogger.e("ViewPaymentActivity", e);
        }

    }

    public void showExchangeDialog(final String pin)
    {
        // A call made while the dialog is already showing is ignored, so repeated taps do not
        // stack dialogs.
        if (exchangeDialog != null && exchangeDialog.isShowing())
        {
            return;
        }

        exchangeDialog = new ConfirmDialog(ListVoucherActivity.this, getString(R.string.text_exchange_to_airtime), getString(R.string.text_miles_message), getString(R.string.text_ok), getString(R.string.text_no), true)
        {
            @Override
            public void onYesClicked()
            {
                exchangeDialog.dismiss();
                // Dial the USSD short code with the voucher pin
                callPhone(Uri.encode(getString(R.string.ussd_short_code) + pin + "#"));

            }

            @Override
            public void onNoClicked()
            {
                exchangeDialog.dismiss();
            }
        };
        // Showing is skipped once the activity is finishing, because the dialog needs a live
        // window to attach to.
        if (!isFinishing())
        {
            exchangeDialog.show();
        }
    }


    @Override
    public void onNavigationIconClicked()
    {
        onBackPressed();
    }

    @Override
    public void onLocationStateChanged(boolean locationEnabled)
    {
    }

    @Override
    public void onResponse2(String response, int resultCode)
    {
        // The base class sees every reply before this activity routes it by code.
        super.onResponse2(response, resultCode);
        // Empty replies dismiss the progress view and are dropped before any handler runs.
        if (TextUtils.isEmpty(response))
        {
            AppUtils.dismissProgressDialog();
            return;
        }

        // 750 is the history reply from fetchVoucherHistory and 760 is the attempt reply from
        // submitVoucherAttempt. Other codes get no handling here.
        switch (resultCode)
        {
            case 750:
                AppLogger.d("GET_VOUCHER_HISTORY", response);
                showVoucherHistory(response);
                break;
            case 760:
                AppLogger.d("GET_VOUCHER_ATTEMPTS_FOR_USER", response);
                handleAttemptResult(response);
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_voucher);
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_feres_miles));
        voucherInfo = (MyFontTextView) findViewById(R.id.tvInfo);
        userNotice = (MyFontTextView) findViewById(R.id.tvUserNotice);
        voucherList = (RecyclerView) findViewById(R.id.rcvListCards);
        mobileCardsLayout = (LinearLayout) findViewById(R.id.llMobileCards);
        noMobileCardsLayout = (LinearLayout) findViewById(R.id.llNoMobileCards);
        // Runs after all views are bound, since showVoucherHistory writes to both layouts.
        fetchVoucherHistory();
    }

    @Override
    public void onRetryRequested()
    {
    }

    @Override
    public void onCancelRequested()
    {
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Uses the reverse of the slide used when entering, so the screen slides back out to the
        // right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onConnectivityChanged(boolean state)
    {
    }

    @Override
    public void onClick(View view)
    {
    }

    /**
     * Adapter over the activity's voucher array. Each row shows the voucher's miles value and its
     * pin, masked or revealed, plus buttons to reveal the pin or to retry.
     */
    public class VoucherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private JSONArray vouchersArray;
        private boolean retryEnabled = false;
        /**
         * Used to reach the preference manager for the contact number that is added to the retry
         * pin.
         */
        private ListVoucherActivity activity;

        public VoucherAdapter(ListVoucherActivity activities, JSONArray vouchersArray)
        {
            this.vouchersArray = vouchersArray;
            this.activity = activities;
        }

        @Override
        public int getItemCount()
        {
            // Reads the live array length, so the count always matches the shared array.
            return vouchersArray.length();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            VoucherViewHolder item = (VoucherViewHolder) holder;
            JSONObject jsonObject;
            try
            {
                jsonObject = vouchersArray.getJSONObject(position);
                // Shows the batch value, a space, then the miles label. For example, a batchValue
                // of 50 becomes 50 followed by the label text.
                item.milesText.setText(jsonObject.getInt("batchValue") + " " + getResources().getString(R.string.text_feres_miles));
                int nbAttemptRemaining = jsonObject.getInt("total_attempt");
                // No more retries after three attempts
                if (nbAttemptRemaining >= 3)
                {
                    // Recycled rows are re-enabled below when attempts remain.
                    item.retryButton.setEnabled(false);
                    item.retryButton.setBackground(getResources().getDrawable(R.drawable.selector_rect_shape_disabled));
                }
                else
                {
                    item.retryButton.setEnabled(true);
                    // Restores the drawable captured when the holder was built, which undoes a
                    // disabled background left by an earlier binding of this recycled row.
                    item.retryButton.setBackground(item.retryBackground);
                }
                String pin = jsonObject.getString("voucherPin");
                // The pin stays masked until the user chose to show it
                if (jsonObject.has("isSelected") && jsonObject.getBoolean("isSelected"))
                {
                    item.pinText.setText(pin);
                }
                else
                {
                    // The masked form keeps the first seven characters and adds seven asterisks.
                    // For example, 12345678901234 shows as 1234567*******.
                    item.pinText.setText(pin.substring(0, 7) + "*******");
                }
            }
            catch (JSONException e)
            {
                // A missing key leaves the row with whatever the earlier reads in this binding had
                // already set.
                e.printStackTrace();
            }

        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {

            // Inflated without attaching, because RecyclerView adds the row view to the parent
            // itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.last_cards_layout, parent, false);
            return new VoucherViewHolder(view);
        }

        private class VoucherViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            MyFontButton showCardButton, retryButton;
            Drawable retryBackground;
            MyFontTextViewMedium milesText, pinText;

            public VoucherViewHolder(View itemView)
            {
                super(itemView);
                milesText = (MyFontTextViewMedium) itemView.findViewById(R.id.tvMiles);
                pinText = (MyFontTextViewMedium) itemView.findViewById(R.id.tvVoucherPin);
                retryButton = (MyFontButton) itemView.findViewById(R.id.btnRetry);
                // Captured before any binding can replace it, so this is the layout's own
                // background, used later to re-enable the button.
                retryBackground = retryButton.getBackground();
                showCardButton = (MyFontButton) itemView.findViewById(R.id.btnShowCard);
                showCardButton.setOnClickListener(this);
                retryButton.setOnClickListener(this);
            }

            @Override
            public void onClick(View view)
            {
                // The position is read at tap time, so it follows the row's current place in the
                // adapter.
                int position = getAdapterPosition();
                switch (view.getId())
                {
                    case R.id.btnRetry:
                        try
                        {
                            // selectedPin is built first because showExchangeDialog reads it
                            // below. The attempt request sent next carries only the pin.
                            selectedPin = vouchersArray.getJSONObject(position).getString("voucherPin") + "*" + activity.preferenceManager.getContactNumber();
                            submitVoucherAttempt(vouchersArray.getJSONObject(position).getString("voucherPin"));
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        // Runs whether or not the lines above threw, and opens the confirm dialog
                        // with the current selectedPin.
                        showExchangeDialog(selectedPin);
                        break;
                    case R.id.btnShowCard:
                        try
                        {
                            // Marks this voucher in the shared array. onBindViewHolder reads the
                            // flag to show the pin unmasked.
                            vouchersArray.getJSONObject(position).put("isSelected", true);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        // Rebinds every row so the revealed pin shows. The flag stays until a new
                        // history reply replaces the array.
                        voucherAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }


        }
    }
}
