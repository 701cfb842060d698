/*
 * Lists the charities returned by request 730 and, when a row is tapped, donates the typed miles
 * to that charity with request 731. Both replies arrive in onResponse2, which routes them by
 * request code. The charities array is shared by the tap handler and the adapter, so both read the
 * same index. The transferable amount from the extra caps every donation, and a successful
 * donation opens the points display.
 */
package com.renlaro.rider;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.network2.ApiRequest2;
import app.util.AppLogger;
import app.util.AppUtils;

import com.renlaro.rider.components.MyFontTextView;
import com.feres.user.R;

import listeners.ItemClickListener;
import listeners.RecyclerTouchListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Donating miles to charity, started from the miles screen with the extra "transferable_pints",
 * the miles the rider may give away. The charities (request 730) are listed in rcvCharityList;
 * tapping one donates the miles typed, at most the transferable ones (request 731).
 */
public class CharityActivity extends BaseActivity {
    private int transferablePoints;
    private RecyclerView recyclerView;
    private EditText pointsInput;
    /**
     * Starts empty, so the list shows no rows until the reply arrives; loadCharities replaces the
     * array rather than filling it.
     */
    private JSONArray charities = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charity);
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_donate));
        // Defaults to 0 when the extra is absent, and then every donation is refused, because the
        // amount must be above 0 and at most 0.
        transferablePoints = getIntent().getIntExtra("transferable_pints", 0);
        ((MyFontTextView) findViewById(R.id.tvTransferablePoints)).setText(getResources().getString(R.string.text_transfareble_amount)
                + " " + transferablePoints + " " + getResources().getString(R.string.text_points));
        pointsInput = findViewById(R.id.etDonatePoints);
        recyclerView = (RecyclerView) findViewById(R.id.rcvCharityList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new CharityAdapter());
        // Taps are resolved by position in the charities array. optJSONObject gives null for an
        // index it lacks, and donate refuses a null charity.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new ItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                donate(charities.optJSONObject(position));
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        requestCharities();
    }

    private void requestCharities() {
        final JSONObject object = new JSONObject();
        try {
            // On a fresh object, accumulate stores a single value just as put would.
            object.accumulate("user_id", preferenceManager.getUserId());
            object.accumulate("token", preferenceManager.getSessionToken());
            AppUtils.showProgressView(this, getResources().getString(R.string.msg_loading), false, null);
            new ApiRequest2(this, "https://backend.example/get_charity_list", object, 730, this, "POST");
        } catch (JSONException e) {
            AppLogger.logException("CharityActivity", e);
        }
    }

    /** The miles typed must be more than none and no more than the transferable ones. */
    private void donate(JSONObject charity) {
        String typed = pointsInput.getText().toString().trim();
        // Only a non-empty run of digits shorter than 10 characters is parsed; nine digits at most
        // is 999,999,999, which fits an int. Anything else counts as 0, so "abc" gives 0 and
        // "1500" gives 1500.
        int points = TextUtils.isDigitsOnly(typed) && !typed.isEmpty() && typed.length() < 10 ? Integer.parseInt(typed) : 0;
        // With 1000 transferable, 0 and 1500 are refused with a toast restating the limit, and 500
        // goes on to the request.
        if (charity == null || points <= 0 || points > transferablePoints) {
            AppUtils.showToast(getResources().getString(R.string.text_transfareble_amount) + " " + transferablePoints
                    + " " + getResources().getString(R.string.text_points), this);
            return;
        }
        final JSONObject object = new JSONObject();
        try {
            object.accumulate("user_id", preferenceManager.getUserId());
            object.accumulate("token", preferenceManager.getSessionToken());
            // A charity without _id makes getString throw; the exception is logged and no request
            // is sent.
            object.accumulate("charity_id", charity.getString("_id"));
            object.accumulate("points", points);
            AppUtils.showProgressView(this, getResources().getString(R.string.msg_loading), false, null);
            new ApiRequest2(this, "https://backend.example/donate_points_to_charity", object, 731, this, "POST");
        } catch (JSONException e) {
            AppLogger.logException("CharityActivity", e);
        }
    }

    private void loadCharities(String response) {
        try {
            // Dismissed before parsing, so the progress view goes away even when the reply cannot
            // be parsed.
            AppUtils.dismissProgressDialog();
            JSONObject object = new JSONObject(response);
            if (object.getBoolean("success")) {
                // The adapter reads the field on every call, so after reassigning the array a full
                // data change is enough to show the new rows.
                charities = object.getJSONArray("charities");
                recyclerView.getAdapter().notifyDataSetChanged();
            } else {
                // On failure the previous list stays as it was.
                AppUtils.showErrorCodeStringToast(object.getString("error_code"), this);
            }
        } catch (JSONException e) {
            AppLogger.logException("CharityActivity", e);
        }
    }

    /**
     * Handles request code 731. The error_code toast is shown on both outcomes; only a successful
     * response opens the points display.
     */
    private void handleDonateResponse(String response){
        try {
            final JSONObject object = new JSONObject(response);
            if(object.getBoolean("success")){
                AppUtils.showErrorCodeStringToast(object.getString("error_code"), this);
                AppUtils.dismissProgressDialog();
                openPointsDisplayFromDrawer();
            }else{
                AppUtils.showErrorCodeStringToast(object.getString("error_code"), this);
                AppUtils.dismissProgressDialog();
            }
        } catch (JSONException e) {
            AppLogger.logException("ReferralEnterActivity",e);
            // A reply that cannot be parsed still dismisses the progress view.
            AppUtils.dismissProgressDialog();
        }
    }

    @Override
    public void onResponse2(String response,int request) {
        // An empty reply only dismisses the progress view, whichever request it answers.
        if (TextUtils.isEmpty(response)){
            AppUtils.dismissProgressDialog();
            return;
        }
        // Replies with any other request code are ignored.
        switch (request){
            case 730:
                AppLogger.log("GET_CHARITY_LIST", response);
                loadCharities(response);
                break;
            case 731:
                AppLogger.log("DONATE_POINTS_TO_CHARITY",response);
                handleDonateResponse(response);
                break;
        }
    }

    /** One row a charity: its name and what it does. */
    class CharityAdapter extends RecyclerView.Adapter<CharityAdapter.CharityViewHolder> {

        @Override
        public CharityViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new CharityViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_charity_list, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(CharityViewHolder holder, int i) {
            // Reads the row's charity straight from the shared array by index.
            JSONObject charity = charities.optJSONObject(i);
            holder.nameText.setText(charity.optString("name"));
            holder.descriptionText.setText(charity.optString("description"));
        }

        @Override
        public int getItemCount() {
            // The count follows the array currently assigned, so it changes as soon as
            // loadCharities replaces it.
            return charities.length();
        }

        class CharityViewHolder extends RecyclerView.ViewHolder {
            MyFontTextView nameText, descriptionText;

            CharityViewHolder(View view) {
                super(view);
                nameText = (MyFontTextView) view.findViewById(R.id.tvCharityName);
                descriptionText = (MyFontTextView) view.findViewById(R.id.tvCharityDescription);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers on each resume because the admin-decision receiver holds one listener at a
        // time.
        setAdminApprovedListener(this);
        setConnectivityListener(this);
    }

    @Override
    public void onNavigationIconClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Taps on the charity rows go through the item touch listener, not through this method.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onLocationStateChanged(boolean enabled) {
        // Location turned off brings up the map dialog; turned back on, it is dismissed.
        if (enabled) {
            dismissMapDialog();
        } else {
            showMapDialog();
        }
    }

    @Override
    public void onConnectivityChanged(boolean connected) {
        // Losing connectivity shows the settings dialog, and regaining it dismisses the dialog.
        if (connected) {
            dismissSettingsDialog();
        } else {
            showSettingsDialog();
        }
    }

    @Override
    public void onRetryRequested() {
        // Declined: the approval is reset and the admin alert is shown.
        showAdminAlertAfterReset();
    }

    @Override
    public void onCancelRequested() {
        // Approved: the screen goes on to the main drawer.
        switchToDrawer();
    }
}
