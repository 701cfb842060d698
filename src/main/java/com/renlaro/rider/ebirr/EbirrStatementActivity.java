/*
 * Loads the wallet's mini statement once on open and lists it. onCreate binds the list to an
 * adapter that reads the transactions field, then requestStatement posts a body built by
 * EbirrActivity.serviceRequest and shows a progress dialog. The reply returns through onResponse2,
 * matched on REQUEST_STATEMENT. That method refills the same list and redraws it, or shows the
 * provider's reply message when parsing fails. The remaining methods are base-activity callbacks
 * for back, dialogs and approval.
 */
package com.renlaro.rider.ebirr;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.BaseActivity;
import com.renlaro.rider.components.MyFontTextView;
import com.feres.user.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.dialogs.ProgressHelper;
import app.model.WalletTransaction;
import app.network2.ApiRequest2;
import app.util.AppLogger;

/**
 * The mini statement with the eBirr wallet, opened from the eBirr service grid with no extras: the
 * account's movements, asked of the provider with the session the PIN login stored (as the balance
 * is), one row each. A refused session shows the provider's message.
 */
public class EbirrStatementActivity extends BaseActivity {

    /**
     * Passed to ApiRequest2 and checked in onResponse2, so replies to any other request code go on
     * to the base class.
     */
    static final int REQUEST_STATEMENT = 950;

    /**
     * Shared by the adapter, which reads it by position, and onResponse2, which refills it before
     * calling notifyDataSetChanged.
     */
    private final ArrayList<WalletTransaction> transactions = new ArrayList<>();
    private RecyclerView statementList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebirr_statement);
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.mini_statement));
        statementList = findViewById(R.id.rcvStatement);
        statementList.setLayoutManager(new LinearLayoutManager(this));
        statementList.setAdapter(new StatementAdapter());
        // Nothing else calls this, so the statement is fetched once per creation of the screen.
        requestStatement();
    }

    private void requestStatement() {
        try {
            // Whole seconds since the epoch, e.g. 12345678 ms becomes "12345"; it goes into the
            // request body with the device id.
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            new ApiRequest2(this, preferenceManager.getBaseUrl() + "miniStatement",
                    EbirrActivity.serviceRequest(preferenceManager, timestamp, deviceId(), "0005", "MiniStatement"),
                    REQUEST_STATEMENT, this, "POST");
            // Shown only after the request is built, so a JSONException thrown before this line is
            // logged and leaves no dialog open.
            ProgressHelper.showProgress(this);
        } catch (JSONException e) {
            AppLogger.logException("EbirrStatementActivity", e);
        }
    }

    private String deviceId() {
        // ANDROID_ID, the per-device identifier from Settings.Secure, sent with the request.
        return android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    @Override
    public void onResponse2(String response, int requestCode) {
        if (requestCode != REQUEST_STATEMENT || TextUtils.isEmpty(response)) {
            super.onResponse2(response, requestCode);
            return;
        }
        AppLogger.logInfo("miniStatement", response);
        ProgressHelper.dismissProgress();
        ProgressHelper.resetProgress();
        // Emptied first so the parse fills an empty list and no rows from an earlier reply remain.
        transactions.clear();
        if (apiClient.parseWalletTransactions(response, transactions)) {
            statementList.getAdapter().notifyDataSetChanged();
            return;
        }
        try {
            // When parsing fails, the text is read from
            // serviceInfo.responseAttributes.replyMessage. If any of those keys is missing, the
            // JSONException is only logged and no message appears.
            ProgressHelper.showMessage(this, new JSONObject(response).getJSONObject("serviceInfo")
                    .getJSONObject("responseAttributes").getString("replyMessage"));
        } catch (JSONException e) {
            AppLogger.logException("EbirrStatementActivity", e);
        }
    }

    /** One row a movement: date and time, description, the amount (credit or debit) and the balance after it. */
    class StatementAdapter extends RecyclerView.Adapter<StatementAdapter.StatementViewHolder> {

        @Override
        public StatementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StatementViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallet_transaction, parent, false));
        }

        @Override
        public void onBindViewHolder(StatementViewHolder holder, int position) {
            WalletTransaction transaction = transactions.get(position);
            holder.dateText.setText(transaction.getDate() + " " + transaction.getTime());
            holder.descriptionText.setText(transaction.getDescription());
            // A row counts as a debit only when the debit field is non-empty and parses to a
            // nonzero number. Debit "25" gives "-ETB25". Debit "0.00" or "" with credit "50" gives
            // "+ETB50".
            boolean debit = !TextUtils.isEmpty(transaction.getDebit()) && Double.parseDouble(transaction.getDebit()) != 0;
            holder.amountText.setText(debit ? "-ETB" + transaction.getDebit() : "+ETB" + transaction.getCredit());
            holder.balanceText.setText("ETB" + transaction.getBalance());
        }

        @Override
        public int getItemCount() {
            return transactions.size();
        }

        class StatementViewHolder extends RecyclerView.ViewHolder {
            MyFontTextView dateText, descriptionText, amountText, balanceText;

            StatementViewHolder(View view) {
                super(view);
                dateText = view.findViewById(R.id.tvTransactionDate);
                descriptionText = view.findViewById(R.id.tvTransactionDescription);
                amountText = view.findViewById(R.id.tvTransactionAmount);
                balanceText = view.findViewById(R.id.tvTransactionBalance);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onLocationStateChanged(boolean enabled) {
        if (enabled) {
            dismissMapDialog();
        } else {
            showMapDialog();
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

    @Override
    public void onRetryRequested() {
        showAdminAlertAfterReset();
    }

    @Override
    public void onCancelRequested() {
        switchToDrawer();
    }
}
