/*
 * Collects a parcel delivery order on one screen and sends it to the server. On start it opens
 * destination selection, and when that returns with result 1 it shows the detail form and asks the
 * server for delivery categories and the price for the chosen pickup and destination. The sender
 * part is filled from the stored profile and locked. The recipient part, the delivery-type dialog
 * and the payment dialogs store their choices in fields of the activity: selectedDeliveryIndex,
 * commentRequired, selectedPaymentId, selectedPaymentName and enteredPin. Pressing pay runs
 * validateRecipient, then a payment choice leads either to a yes/no confirmation or to a
 * payment-option and PIN dialog, and both end in submitOrder. The map is centred on the pickup
 * location and gets its lifecycle calls forwarded from the activity.
 */
package com.renlaro.rider.mart;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.renlaro.rider.DestinationSelectionActivity;
import com.renlaro.rider.HistoryActivity;
import com.renlaro.rider.components.CustomEventMapView;
import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.models.datamodels.BrafoLocation;
import com.renlaro.rider.mart.models.datamodels.Delivery_types;
import com.renlaro.rider.mart.models.datamodels.PaymentOptions;
import com.renlaro.rider.mart.models.datamodels.payment_options;
import com.renlaro.rider.mart.models.responsemodels.InvoiceResponse;
import com.renlaro.rider.mart.parser.ApiInterface;
import com.feres.user.R;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import app.adapters.DeliveryTypeAdapter;
import app.network.RetrofitClient;
import app.dialog.PaymentTypeDialog;
import app.dialog.YesNoDialog;
import listeners.ItemClickListener;
import listeners.RecyclerTouchListener;
import location.LocationStore;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.GoogleMap;
import state.AppState;
import app.util.AppLogger;
import app.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnMapReadyCallback so that mapView.getMapAsync(this) in onCreate delivers the map to
 * onMapReady. The views registered with setOnClickListener(this) are handled by the onClick
 * override below.
 */
public class DegdegActivity extends BaseActivity implements OnMapReadyCallback {

    private CustomEventMapView mapView;
    private GoogleMap googleMap;
    private CameraPosition cameraPosition;
    /**
     * When set, moveToCurrentLocation moves this marker to the pickup point; when null it turns on
     * the map's own location layer instead.
     */
    private Marker mapMarker;
    private MyFontButton payButton;
    private FrameLayout mapContainer;
    private MyFontTextView whereToGoText, deliveryTypeText;
    private MyAppTitleFontTextView titleText;
    private LinearLayout pointsLayout, detailLayout, paymentLayout, recipientBodyLayout, senderBodyLayout, resentsLayout;
    private MyFontEdittextView recipientNameField,
            senderNoteField,
            recipientNoteField,
            recipientFloorField,
            senderFloorField,
            senderAddressField,
            recipientAddressField,
            recipientPhoneField,
            senderPhoneField,
            senderNameField,
            descriptionField,
            paymentTypeField;
    private CoordinatorLayout pickupLayout;
    private MyFontButton confirmButton, cancelButton, sendButton;
    private EditText pinInput;
    private MyAppTitleFontTextView dialogMessageView, amountText;
    private RecyclerView listRecycler,deliveriesRecycler, deliveryTypesRecycler;
    private Dialog paymentDialog, listDialog;
    /**
     * Null means no delivery-type dialog exists. dismissDeliveryTypeDialog resets it to null, so
     * the next tap on the type label builds a fresh dialog.
     */
    private Dialog deliveryTypeDialog = null;
    private PaymentOptionsAdapter listAdapter;
    private ArrayList<PaymentOptions> paymentList;
    /**
     * commentRequired becomes true when the tapped delivery type has a null id, which makes the
     * description mandatory in validateRecipient. deliverySelected becomes true once any type has
     * been tapped.
     */
    private boolean commentRequired, deliverySelected = false;
    private DeliveryTypeAdapter deliveryTypesAdapter;
    /**
     * Filled asynchronously by fetchPaymentOptions, which appends to the list rather than
     * replacing it. The payment dialog and PaymentOptionsAdapter work on this same list object.
     */
    private ArrayList<payment_options> paymentOptions;
    /**
     * Created in onCreate and refilled by fetchDeliveryCategories. DeliveryTypeAdapter is built on
     * this same list, so clearing and refilling it is what the dialog shows.
     */
    private ArrayList<Delivery_types> deliveryTypes;
    private TextInputLayout pinLayout, commentLayout;
    /**
     * enteredPin holds the PIN field text from the last press of the confirm button in the PIN
     * dialog and stays null otherwise. submitOrder sends whatever these three fields hold at that
     * moment.
     */
    private String enteredPin, selectedPaymentId, selectedPaymentName;
    private YesNoDialog confirmDialog2;
    private boolean pinRequired = false;
    private PaymentTypeDialog paymentChoiceDialog;
    ImageView recipientToggleIcon, senderToggleIcon;
    private ImageView closeIcon;
    /**
     * Index into deliveryTypes of the last tapped type. It defaults to 0, so the close and send
     * handlers read the first entry when nothing has been tapped.
     */
    private int selectedDeliveryIndex = 0;
    /**
     * Set by whichever validation check fails and then shown as a toast by onClick. It is not
     * reset between validations.
     */
    String errorMessage = null;
    /**
     * Price from the last successful category response. It keeps its previous value, 0.0 at first,
     * when a response has no amount field.
     */
    double deliveryAmount = 0.0;

    /**
     * Dismisses and forgets the dialog only while it is showing. A dialog that exists but is
     * hidden keeps its reference.
     */
    private void dismissDeliveryTypeDialog() {
        if (deliveryTypeDialog != null && deliveryTypeDialog.isShowing()) {
            deliveryTypeDialog.dismiss();
            deliveryTypeDialog = null;
        }
    }

    /**
     * Falls back to the built-in location layer when there is no marker. enableLocationUpdates
     * returns without effect if no location permission has been granted.
     */
    private void moveToCurrentLocation() {
        if (mapMarker != null)
            mapMarker.setPosition((LocationStore.getInstance().getPickupLocation()));
        else
            enableLocationUpdates(true);
    }

    /**
     * Starts the destination picker for request code 1002. onActivityResult reads the outcome, and
     * its result decides whether this screen stays open.
     */
    private void openDestinationSelection() {

        // With location services off, the no-argument confirm dialog is shown and no picker is
        // started.
        if (!AppUtils.isLocationEnabled(DegdegActivity.this)) {
            showConfirmDialog();
        } else {
            // Refreshes the store before its pickup fields are read below.
            LocationStore.getInstance().refresh();

            // Needs a pickup name and non-zero coordinates. For example, a pickup at latitude 0.0
            // returns here without opening the picker, so no result arrives for the form.
            if (LocationStore.getInstance().getPickupName() == null || LocationStore.getInstance().getPickupName().isEmpty() || LocationStore.getInstance().getPickupLocation() == null || LocationStore.getInstance().getPickupLocation().latitude == 0.0 || LocationStore.getInstance().getPickupLocation().longitude == 0) {
                return;
            }
            Intent intent = new Intent(DegdegActivity.this, DestinationSelectionActivity.class);
            intent.putExtra("from", true);
            intent.putExtra("is_delivery", true);
            intent.putExtra("is_need_stops", false);
            // The request code must match case 1002 in onActivityResult.
            startActivityForResult(intent, 1002);
            overridePendingTransition(R.anim.fade_in_activity, R.anim.slide_up);
        }
    }

    /**
     * Starts the history screen with the given extra and finishes this activity. Both callers pass
     * the literal "from".
     */
    private void openHistory(String from) {
        Intent intent = new Intent(DegdegActivity.this, HistoryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("from", from);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Show the dialog to pick what is being delivered.
     */
    private void showDeliveryTypeDialog() {

        // Stops repeated taps from stacking a second dialog on top of a visible one.
        if (deliveryTypeDialog != null && deliveryTypeDialog.isShowing())
            return;

        // Rebuilt on each opening, so closeIcon, commentLayout, deliveryTypesRecycler, sendButton
        // and descriptionField always refer to the newest dialog. Close and send are handled by
        // the cases ivCloseTripDialog and btnsend in onClick.
        deliveryTypeDialog = new Dialog(DegdegActivity.this);
        deliveryTypeDialog.setContentView(R.layout.dialog_deg_deg_delivery_layout);

        closeIcon = deliveryTypeDialog.findViewById(R.id.ivCloseTripDialog);
        commentLayout = deliveryTypeDialog.findViewById(R.id.tildesciption);
        deliveryTypesRecycler = deliveryTypeDialog.findViewById(R.id.rcvDeliveryType);
        sendButton = deliveryTypeDialog.findViewById(R.id.btnsend);
        descriptionField = deliveryTypeDialog.findViewById(R.id.etdescription);

        closeIcon.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        deliveryTypeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        deliveryTypeDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Not cancelable, so the dialog closes through the close icon, the send button or a tap on
        // a type that has an id.
        deliveryTypeDialog.setCancelable(false);


        // The selection flags are stored on the Delivery_types items themselves, so reopening the
        // dialog shows the last choice.
        deliveryTypesAdapter = new DeliveryTypeAdapter(this, deliveryTypes);
        LinearLayoutManager deliveryLayoutManager = new LinearLayoutManager(this);
        deliveryLayoutManager.setOrientation(RecyclerView.VERTICAL);
        deliveryTypesRecycler.setLayoutManager(deliveryLayoutManager);
        deliveryTypesRecycler.addOnItemTouchListener(new RecyclerTouchListener(DegdegActivity.this, deliveryTypesRecycler, new ItemClickListener() {
            @Override
            public void onClick(View pView, int position) {


                // Clears every flag first so that exactly one item is marked as selected.
                for (int i = 0; i < deliveryTypes.size(); i++) {
                    deliveryTypes.get(i).setIs_selected(false);
                }
                deliveryTypes.get(position).setIs_selected(true);
                deliveryTypesAdapter.notifyDataSetChanged();

                deliverySelected = true;
                selectedDeliveryIndex = position;

                // A type without id needs a free-text description
                if (TextUtils.equals(deliveryTypes.get(position).get_id(), null)){
                    commentRequired = true;
                    deliveryTypesRecycler.setVisibility(View.GONE);
                    commentLayout.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    // A type with an id closes the dialog at once. The description is cleared here
                    // because submitOrder sends descriptionField's text, which would otherwise
                    // carry an earlier description.
                    commentRequired = false;
                    commentLayout.setVisibility(View.GONE);
                    sendButton.setVisibility(View.GONE);
                    deliveryTypesRecycler.setVisibility(View.VISIBLE);
                    descriptionField.getText().clear();
                    dismissDeliveryTypeDialog();
                    deliveryTypeText.setText(deliveryTypes.get(selectedDeliveryIndex).getDeliveries_name());

                }
            }
            @Override
            public void onLongClick(View pView, int position) {

            }
        }));
        deliveryTypesRecycler.setAdapter(deliveryTypesAdapter);

        // Showing a dialog on an activity that is finishing can throw, so the dialog is skipped in
        // that case.
        if (!isFinishing()) {
            deliveryTypeDialog.show();
        }
    }

    /**
     * Ask the user to confirm the booking with the chosen payment mode.
     */
    private void showConfirmDialog(final int type) {

        if (confirmDialog2 != null && confirmDialog2.isShowing())
            return;

        String paymentMode = "";

        // Types 1 and 2 both give the cash label and 3 gives the other label; any other value
        // leaves the label empty. showPaymentChoiceDialog passes 1 or 2, and the PIN dialog passes
        // 3 straight to submitOrder.
        switch (type){
            case 1 :
            case 2:
                paymentMode = "Cash";
                break;
            case 3 :
                paymentMode = "e-Bir";
                break;
        }

        getResources().getString(R.string.text_brafo_pay);
        if (confirmDialog2 != null && confirmDialog2.isShowing())
            return;

        // The message is the booking text, a space, the mode label and a question mark. Yes
        // forwards the same type to submitOrder, where it becomes the request's type field.
        confirmDialog2 = new YesNoDialog(DegdegActivity.this, getResources().getString(R.string.text_verify), getResources().getString(R.string.text_booking_msg )+" "+ paymentMode+ "?", getResources().getString(R.string.text_yes), getResources().getString(R.string.text_no)) {
            @Override
            public void onNoClick() {
                confirmDialog2.dismiss();
            }

            @Override
            public void onYesClick() {
                submitOrder(type);
                confirmDialog2.dismiss();

            }
        };
        if (!confirmDialog2.isShowing()) {
            confirmDialog2.show();
        }
    }

    /**
     * Maps the three choices to flows: onBirSelected opens the PIN dialog with mode 3,
     * onPickSelected confirms with mode 2, and onDeliverySelected confirms with mode 1. Each
     * callback opens the next dialog before dismissing this one.
     */
    private void showPaymentChoiceDialog() {

        if (paymentChoiceDialog != null && paymentChoiceDialog.isShowing())
            return;

        if (paymentChoiceDialog != null && paymentChoiceDialog.isShowing())
            return;

        paymentChoiceDialog = new PaymentTypeDialog(DegdegActivity.this) {
            @Override
            public void onBirSelected() {
                showPaymentDialog(3);
                paymentChoiceDialog.dismiss();
            }

            @Override
            public void onPickSelected() {
                showConfirmDialog(2);
                paymentChoiceDialog.dismiss();
            }

            @Override
            public void onDeliverySelected() {
                showConfirmDialog(1);
                paymentChoiceDialog.dismiss();
            }
        };

        if (!paymentChoiceDialog.isShowing())
            paymentChoiceDialog.show();
    }

    /**
     * A bottom-anchored list of payment options. The adapter works on the passed list, so
     * selection flags are written back into paymentOptions.
     */
    private void showPaymentOptionsList(ArrayList<payment_options> optionsList) {

        if (listDialog != null && listDialog.isShowing())
            return;

        listDialog = new Dialog(DegdegActivity.this);
        listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        listDialog.setContentView(R.layout.dialog_list);
        listRecycler = listDialog.findViewById(R.id.rcvDailog);
        listRecycler.setLayoutManager(new LinearLayoutManager(DegdegActivity.this));
        listRecycler.addItemDecoration(new DividerItemDecoration(DegdegActivity.this, LinearLayoutManager.VERTICAL));
        listAdapter = new PaymentOptionsAdapter(DegdegActivity.this, optionsList);
        listRecycler.setAdapter(listAdapter);

        listDialog.findViewById(R.id.btncancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listDialog != null)
                    listDialog.dismiss();
            }
        });
        WindowManager.LayoutParams params = listDialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        listDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        listDialog.getWindow().setGravity(Gravity.BOTTOM);
        listDialog.getWindow().setAttributes(params);
        // Cancelable, so back or an outside tap closes the list and leaves the current choice
        // unchanged.
        listDialog.setCancelable(true);
        if (!listDialog.isShowing()) {
            listDialog.show();
        }
    }

    /**
     * Show the dialog to pick a payment option and enter the PIN.
     */
    private void showPaymentDialog(final int paymentMode) {

        if (paymentDialog != null && paymentDialog.isShowing())
            return;

        paymentDialog = new Dialog(DegdegActivity.this);
        paymentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        paymentDialog.setContentView(R.layout.dialog_payment);

        pinLayout = paymentDialog.findViewById(R.id.tilPin);
        paymentTypeField = paymentDialog.findViewById(R.id.etpaymentType);
        // Each opening resets the choice to the first option and publishes its id to AppState.
        // With an empty list there is no default, so selectedPaymentId keeps its previous value
        // and the field stays blank.
        if (paymentOptions.size() > 0) {
            for (int i = 0; i < paymentOptions.size(); i++) {
                paymentOptions.get(i).setSelected(false);
            }
            paymentOptions.get(0).setSelected(true);
            selectedPaymentId = paymentOptions.get(0).getId();
            AppState.getInstance().setOrderPaymentId(selectedPaymentId);
            selectedPaymentName = paymentOptions.get(0).getName();
            paymentTypeField.setText(selectedPaymentName);
        }

        // The PIN field is shown or hidden by a tap on an option in this list, according to its
        // is_ussd value.
        paymentTypeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPaymentOptionsList(paymentOptions);
            }
        });

        pinInput = paymentDialog.findViewById(R.id.etWPin);
        cancelButton = paymentDialog.findViewById(R.id.btnWNo);
        confirmButton = paymentDialog.findViewById(R.id.btnWYes);
        dialogMessageView = paymentDialog.findViewById(R.id.tvDialogMessageEnable);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                enteredPin = pinInput.getText().toString();

                // A hidden PIN field, set when a USSD option is chosen, skips the PIN checks.
                // enteredPin still holds the field's text.
                if (pinLayout.getVisibility() == View.GONE) {
                    submitOrder(paymentMode);
                    return;
                }

                if (TextUtils.isEmpty(enteredPin)) {
                    AppUtils.showToast(getString(R.string.msg_enter_valid_pin), DegdegActivity.this);
                    pinInput.requestFocus();
                    return;
                }

                if (!TextUtils.isEmpty(enteredPin)) {
                    // The trimmed length must be exactly 4. For example, "123" and "12345" show
                    // the toast, while " 1234 " passes but is sent untrimmed.
                    int enteredPinLength = (pinInput.getText().toString().trim().length());
                    if (enteredPinLength > 4 || enteredPinLength < 4) {
                        AppUtils.showToast(getString(R.string.msg_enter_valid_pin), DegdegActivity.this);
                        pinInput.requestFocus();
                        return;
                    } else {
                        // The dialog is not dismissed here. On a successful response openHistory
                        // finishes the activity, and on a rejected response the dialog stays open
                        // for another try.
                        submitOrder(paymentMode);
                    }
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (paymentDialog != null)
                    paymentDialog.dismiss();
            }
        });
        WindowManager.LayoutParams params = paymentDialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        paymentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        paymentDialog.getWindow().setGravity(Gravity.BOTTOM);
        paymentDialog.getWindow().setAttributes(params);
        // Not cancelable, so only the cancel button closes it without submitting.
        paymentDialog.setCancelable(false);
        if (!paymentDialog.isShowing()) {
            paymentDialog.show();
        }
    }

    /**
     * An inner, non-static class, so its holders write the activity's payment fields and views
     * directly.
     */
    public class PaymentOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList< payment_options > paymentOptionItems;
        private DegdegActivity activity;

        /**
         * Stores the caller's list reference, which showPaymentOptionsList passes as
         * paymentOptions.
         */
        public PaymentOptionsAdapter(DegdegActivity activity, ArrayList<payment_options> payment_options) {
            this.activity = activity;
            paymentOptionItems = payment_options;
        }

        @Override
        public PaymentOptionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = null;
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_dailog_list, viewGroup, false);
            return new PaymentOptionViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return paymentOptionItems.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            try {
                payment_options payments = paymentOptionItems.get(position);
                PaymentOptionViewHolder paymentOptionViewHolder = (PaymentOptionViewHolder) holder;

                paymentOptionViewHolder.nameView.setText(payments.getName());
                // Sets the check mark for the selected item. Any exception while binding is
                // printed and the row is left as it stands.
                if (payments.getSelected()) {
                    paymentOptionViewHolder.nameView.setChecked(true);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected class PaymentOptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            CheckedTextView nameView;
            LinearLayout itemLayout;

            public PaymentOptionViewHolder(final View itemView) {
                super(itemView);
                nameView = (CheckedTextView) itemView.findViewById(R.id.tvDialogItem);
                itemLayout = itemView.findViewById(R.id.llDailogItem);
                // The click is attached to the whole row layout, and onClick matches on that id.
                itemLayout.setOnClickListener(this);
            }


            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.llDailogItem:
                        int position = getBindingAdapterPosition();
                        // Clears every flag, then marks the tapped item so that one option stays
                        // selected.
                        for (int i = 0; i < paymentOptionItems.size(); i++) {
                            paymentOptionItems.get(i).setSelected(false);
                        }
                        paymentOptionItems.get(position).setSelected(true);
                        // This write must come before the AppState call on the next line, which
                        // reads selectedPaymentId and so picks up the new id.
                        getOuterActivity().selectedPaymentId = paymentOptionItems.get(position).getId();
                        AppState.getInstance().setOrderPaymentId(selectedPaymentId);
                        getOuterActivity().selectedPaymentName = paymentOptionItems.get(position).getName();
                        paymentTypeField.setText(selectedPaymentName);

                        // USSD payments do not ask for a PIN
                        if (paymentOptionItems.get(position).getIs_ussd() == 1) {
                            pinLayout.setVisibility(View.GONE);
                        } else {
                            pinLayout.setVisibility(View.VISIBLE);
                        }

                        if (listDialog != null && listDialog.isShowing()) {
                            listDialog.dismiss();
                        }
                        // Rebinds the rows so the check marks follow the new flags.
                        notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        }

        final DegdegActivity getOuterActivity() {
            return DegdegActivity.this;
        }
    }

    /**
     * Builds the order from the activity's fields, LocationStore and preferences, then posts it.
     * descriptionField comes from the delivery-type dialog, so that dialog must have been built at
     * least once; the deliverySelected check in validateRecipient ensures this on the pay path.
     */
    public void submitOrder(int paymentMode){
        AppUtils.showProgressDialog(DegdegActivity.this, false);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("server_token", preferences.getServerToken());
            jsonObject.put("payment_id", selectedPaymentId);
            jsonObject.put("payment_name", selectedPaymentName);
            jsonObject.put("pin", enteredPin);
            jsonObject.put("type", paymentMode);
            jsonObject.put("description", descriptionField.getText().toString());
            // Sender name and phone are taken from preferences, the same values initViews put into
            // the locked sender fields.
            jsonObject.put("sender_name", preferences.getFirstName()+" "+preferences.getLastName());
            jsonObject.put("sender_phone", preferences.getPhone());
            // Send the receiver's number without a leading zero
            jsonObject.put("receiver_phone", TextUtils.equals(String.valueOf(recipientPhoneField.getText().toString().charAt(0)), "0") ? recipientPhoneField.getText().toString().substring(1): recipientPhoneField.getText().toString());
            jsonObject.put("receiver_name", recipientNameField.getText().toString());
            jsonObject.put("sender_floor", senderFloorField.getText().toString());
            jsonObject.put("sender_note_driver", senderNoteField.getText().toString());
            jsonObject.put("receiver_floor", recipientFloorField.getText().toString());
            jsonObject.put("receiver_note_driver", "");

            // Both the pickup and the destination location must be set. A null one throws a
            // NullPointerException, which the JSONException handler does not catch.
            BrafoLocation sourceLocation = new BrafoLocation();
            sourceLocation.setLatitude(LocationStore.getInstance().getPickupLocation().latitude);
            sourceLocation.setLongitude(LocationStore.getInstance().getPickupLocation().longitude);

            BrafoLocation destinationLocation = new BrafoLocation();
            destinationLocation.setLatitude(LocationStore.getInstance().getDestinationLocation().latitude);
            destinationLocation.setLongitude(LocationStore.getInstance().getDestinationLocation().longitude);


            jsonObject.put("source_address", LocationStore.getInstance().getPickupAddress());
            jsonObject.put("sourceLocation", sourceLocation);

            jsonObject.put("destination_addresses", LocationStore.getInstance().getDestinationAddress());
            jsonObject.put("destinationLocation", destinationLocation);

            // Putting null into an org.json JSONObject removes the key, so when the stored id is
            // the text "null" the request carries no delivery_id.
            if (TextUtils.equals(deliveryTypes.get(selectedDeliveryIndex).get_id(), "null"))
                jsonObject.put("delivery_id", null);
            else
                jsonObject.put("delivery_id", deliveryTypes.get(selectedDeliveryIndex).get_id());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiInterface apiInterface = RetrofitClient.getRetrofit().create(ApiInterface.class);
        Call<JsonObject> mCall = apiInterface.create_deg_deg_order(jsonObject);
        mCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                AppUtils.dismissProgressDialog();
                JsonObject dataObject = response.body();
                // On success the delivery-type dialog is closed and the history screen replaces
                // this one. Otherwise a failure toast is shown and the user stays on the form.
                if (dataObject != null && dataObject.get("success").getAsBoolean()) {
                    dismissDeliveryTypeDialog();
                    openHistory("from");
                } else {
                    Toast.makeText(DegdegActivity.this, getResources().getString(R.string.text_wallet_recharge_failed), Toast.LENGTH_SHORT).show();
                    dismissDeliveryTypeDialog();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                AppLogger.logError("HOME_FRAGMENT", t);
                AppUtils.dismissProgressDialog();
                // A transport failure is logged and also leads to the history screen, just as
                // success does.
                openHistory("from");
            }
        });
    }

    /**
     * Sends the pickup and destination to the server to get the delivery categories and the price.
     * It runs after the picker returns with result 1.
     */
    public void fetchDeliveryCategories(){
        AppUtils.showProgressDialog(DegdegActivity.this, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("server_token", preferences.getServerToken());
            jsonObject.put("source_address", preferences.getServerToken());

            BrafoLocation sourceLocation = new BrafoLocation();
            sourceLocation.setLatitude(LocationStore.getInstance().getPickupLocation().latitude);
            sourceLocation.setLongitude(LocationStore.getInstance().getPickupLocation().longitude);

            BrafoLocation destinationLocation = new BrafoLocation();
            destinationLocation.setLatitude(LocationStore.getInstance().getDestinationLocation().latitude);
            destinationLocation.setLongitude(LocationStore.getInstance().getDestinationLocation().longitude);

            // Replaces the source_address value put above, so the request carries the pickup
            // address.
            jsonObject.put("source_address", LocationStore.getInstance().getPickupAddress());
            jsonObject.put("sourceLocation", sourceLocation);
            jsonObject.put("destination_addresses", LocationStore.getInstance().getDestinationAddress());
            jsonObject.put("destinationLocation", destinationLocation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiInterface apiInterface = RetrofitClient.getRetrofit().create(ApiInterface.class);
        Call<JsonObject> mCall = apiInterface.getDegDegCategory(jsonObject);
        mCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                AppUtils.dismissProgressDialog();
                JsonObject dataObject = response.body();
                if (dataObject != null && dataObject.get("success").getAsBoolean()) {
                    // Clears the list first so the parsed entries replace the old ones; the
                    // adapter sees the change through the shared list.
                    deliveryTypes.clear();
                    parser.parseDeliveryTypes(dataObject.getAsJsonArray("degdeg_category_and_deliveries"), deliveryTypes);
                    // The amount field is optional. Without it, the label shows the previous
                    // deliveryAmount behind the currency symbol.
                    if (dataObject.has("amount")) {
                        deliveryAmount = dataObject.get("amount").getAsDouble();
                    }
                    amountText.setText(preferences.getCurrencySymbol()+ AppUtils.formatOptionalTwoDecimals(deliveryAmount));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On failure the category list keeps its old contents, so a tap on the type label
                // may show the no-items toast.
                AppLogger.logError("HOME_FRAGMENT", t);
                AppUtils.dismissProgressDialog();
            }
        });
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    /**
     * Called from onCreate before paymentOptions and deliveryTypes are created, so it must not
     * touch those lists.
     */
    protected void initViews() {
        recipientNameField = findViewById(R.id.edRecipient);
        paymentLayout = findViewById(R.id.callapsepayment);
        senderBodyLayout = findViewById(R.id.layout_sender_body);
        recipientBodyLayout = findViewById(R.id.layout_recipt_body);
        senderToggleIcon = findViewById(R.id.callapseSender);
        recipientToggleIcon = findViewById(R.id.callapseRecipient);
        recipientPhoneField = findViewById(R.id.edRecipientNumber);
        recipientAddressField = findViewById(R.id.edReciptAddress);
        senderAddressField = findViewById(R.id.edAddress);
        senderFloorField = findViewById(R.id.edAddressFloor);
        recipientFloorField = findViewById(R.id.edReciptAddressFloor);
        recipientNoteField = findViewById(R.id.edReciptnotrDriver);
        senderNoteField = findViewById(R.id.ednotrDriver);
        senderNameField = findViewById(R.id.edSenderName);
        senderPhoneField = findViewById(R.id.edSenderNumber);
        amountText = findViewById(R.id.tvDeliveryAmount);

        // The sender fields are filled from the profile and disabled, so validateSender in
        // practice checks the stored profile values.
        senderNameField.setText(preferences.getFirstName()+" "+preferences.getLastName());
        senderNameField.setEnabled(false);
        senderPhoneField.setText(preferences.getPhone());
        senderPhoneField.setEnabled(false);

        deliveriesRecycler = findViewById(R.id.rcvDegDegDeliveries);
        deliveriesRecycler.setLayoutManager(new LinearLayoutManager(this));

        titleText = findViewById(R.id.tvDegDegTitle);
        titleText.setText(getResources().getString(R.string.text_service_delivery));

        mapView = findViewById(R.id.mapView);
        whereToGoText = findViewById(R.id.tvWhereToGo);
        deliveryTypeText = findViewById(R.id.tvTypeToDeliver);
        payButton = findViewById(R.id.btnPay);
        pickupLayout = findViewById(R.id.corpickup);
        mapContainer = findViewById(R.id.flMap);
        detailLayout = findViewById(R.id.cvDetail);
        pickupLayout.setVisibility(View.VISIBLE);

        pointsLayout = findViewById(R.id.llPoints);
        resentsLayout = findViewById(R.id.llresents);
        resentsLayout.setOnClickListener(this);
        deliveryTypeText.setOnClickListener(this);
        payButton.setOnClickListener(this);

        whereToGoText.setText(getResources().getString(R.string.text_where_to_deliver));

        // getPickupAddress must not return null here, since isEmpty is called on it. A known
        // pickup address fills the sender address and moves focus on to the floor field.
        if (!LocationStore.getInstance().getPickupAddress().isEmpty()) {
            senderAddressField.setText(LocationStore.getInstance().getPickupAddress());
            senderFloorField.requestFocus();
        } else {
            senderAddressField.requestFocus();
        }


        // The recipient address defaults to the destination address and falls back to the pickup
        // address.
        if (!TextUtils.isEmpty(LocationStore.getInstance().getDestinationAddress())) {
            recipientAddressField.setText(LocationStore.getInstance().getDestinationAddress());
        } else if (!LocationStore.getInstance().getPickupAddress().isEmpty()) {
            recipientAddressField.setText(LocationStore.getInstance().getPickupAddress());
        }
    }

    // Validation Method
    protected boolean validateRecipient() {

        // The checks run in order and the first one that fails sets errorMessage and, for most
        // checks, focus. The phone must be 9 or 10 characters, the floor must not be empty, a
        // delivery type must be chosen, and a description is needed when commentRequired is set.
        if (TextUtils.isEmpty(recipientNameField.getText().toString())) {
            errorMessage = getResources().getString(R.string.receiverName_error);
            recipientNameField.requestFocus();
        } else if (TextUtils.isEmpty(recipientPhoneField.getText().toString())) {
            errorMessage = getResources().getString(R.string.receiverPhone_error);
            recipientPhoneField.requestFocus();
        } else if (recipientPhoneField.getText().toString().length() > 10 || recipientPhoneField.getText().toString().length() < 9) {
            errorMessage = getResources().getString(R.string.msg_please_enter_valid_phone);
            recipientPhoneField.requestFocus();
        } else if  (TextUtils.isEmpty(recipientAddressField.getText().toString())) {
            errorMessage = getResources().getString(R.string.address);
            recipientAddressField.requestFocus();
        } else if  (TextUtils.isEmpty(recipientFloorField.getText().toString())) {
            errorMessage = getResources().getString(R.string.address);
            recipientFloorField.requestFocus();
        } else if (!deliverySelected) {
            errorMessage = getResources().getString(R.string.text_what_to_deliver);
        } else if (commentRequired && TextUtils.isEmpty(descriptionField.getText().toString())) {
            errorMessage = getResources().getString(R.string.text_comment);
            descriptionField.requestFocus();
        } else {
            return true;
        }
        // Reached only after a failed check, so it returns false whenever that check's message is
        // not empty.
        return TextUtils.isEmpty(errorMessage);
    }

    /**
     * Used by the recipient toggle in onCreate to decide whether the recipient section may be
     * expanded.
     */
    protected boolean validateSender() {

        if (TextUtils.isEmpty(senderNameField.getText().toString())) {
            errorMessage = getResources().getString(R.string.sender_name);
            senderNameField.requestFocus();
        } else if (TextUtils.isEmpty(senderPhoneField.getText().toString())) {
            errorMessage = getResources().getString(R.string.sender_phone);
            senderPhoneField.requestFocus();
        } else if (senderPhoneField.getText().toString().length() > 10 || senderPhoneField.getText().toString().length() < 9) {
            errorMessage = getResources().getString(R.string.msg_please_enter_valid_phone);
            senderPhoneField.requestFocus();
        } else if  (TextUtils.isEmpty(senderAddressField.getText().toString())) {
            errorMessage = getResources().getString(R.string.address);
            senderAddressField.requestFocus();
        } else {
            return true;
        }
        return TextUtils.isEmpty(errorMessage);
    }


    /**
     * With a known pickup location it updates the marker or location layer and animates the camera
     * there at zoom 18; a null pickup does nothing. googleMap must already be set, which holds
     * when it is called from onMapReady.
     */
    public void moveCameraToCurrent(boolean makeDesitnation) {

        LatLng currentLatLng;

        if (LocationStore.getInstance().getPickupLocation() != null) {
            currentLatLng = new LatLng(LocationStore.getInstance().getPickupLocation().latitude, LocationStore.getInstance().getPickupLocation().longitude);
            moveToCurrentLocation();

            cameraPosition = new CameraPosition.Builder().target(LocationStore.getInstance().getPickupLocation()).zoom(18.0F).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }


    /**
     * Sends an empty body and appends the options it gets back. onCreate calls it once, after
     * paymentOptions has been created.
     */
    public void fetchPaymentOptions() {

        JSONObject jsonObject = new JSONObject();
        ApiInterface apiInterface = RetrofitClient.getRetrofit().create(ApiInterface.class);
        Call<InvoiceResponse> mCall = apiInterface.GetPaymentOptions(RetrofitClient.jsonObjectBody(jsonObject));
        mCall.enqueue(new Callback<InvoiceResponse>() {
            @Override
            public void onResponse(Call<InvoiceResponse> call, Response<InvoiceResponse> response) {
                if (response.body() != null) {
                    paymentOptions.addAll(response.body().getPayment_options());
                }
            }

            @Override
            public void onFailure(Call<InvoiceResponse> call, Throwable t) {
                AppLogger.logError(HomeActivity.class.getName(),t);
            }
        });
    }


    /**
     * Turning location on hides the no-argument confirm dialog and turning it off shows it.
     */
    @Override
    public void onLocationStateChanged(boolean enabled) {
        if (enabled) {
            dismissConfirmDialog();
        } else {
            showConfirmDialog();
        }
    }

    /**
     * Connectivity changes toggle the same confirm dialog as location changes.
     */
    @Override
    public void onConnectivityChanged(boolean connected) {
        if (connected) {
            dismissConfirmDialog();
        } else {
            showConfirmDialog();
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Any exception during map setup is swallowed, and the camera move below still runs.
        try {
            googleMap = map;
            AppLogger.logInfo("MapFragment", "GoogleMapReady");
            setupMap();
            googleMap.getUiSettings().setAllGesturesEnabled(true);
        } catch (Exception e) {

        }
        moveCameraToCurrent(false);
    }

    /**
     * Returns when neither fine nor coarse location permission is granted. Both branches set the
     * location layer to b and hide its button, and any exception is ignored.
     */
    private void enableLocationUpdates(boolean b) {
        try {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            if (b) {
                googleMap.setMyLocationEnabled(b);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            } else {
                googleMap.setMyLocationEnabled(b);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Enables the location button here, but enableLocationUpdates later hides it. The marker
     * listener returns true, which consumes the click and skips the map's default behaviour of
     * centring on the marker and opening its info window.
     */
    private void setupMap() {
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            boolean clickable = true;

            @Override
            public boolean onMarkerClick(Marker marker) {
                return clickable;
            }
        });
    }

    /**
     * Continues only for request 1002 with result 1. Any other request code or result, such as a
     * cancelled picker, calls onBackPressed and leaves this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case 1002:
            switch (resultCode) {
                case 1: {
                    // Swaps the map for the detail form, refills the sender address, then fetches
                    // the categories for the new route.
                    detailLayout.setVisibility(View.VISIBLE);
                    mapContainer.setVisibility(View.GONE);
                    if (!LocationStore.getInstance().getPickupAddress().isEmpty()) {
                        senderAddressField.setText(LocationStore.getInstance().getPickupAddress());
                        senderFloorField.requestFocus();
                    } else {
                        senderAddressField.requestFocus();
                    }
                    fetchDeliveryCategories();
                }
                break;

                default: {
                    onBackPressed();
                }
                break;
            }
            break;

            default: {
                onBackPressed();
            }
            break;
        }
    }

    /**
     * Adds the reverse slide animation to the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Handles the views registered with this activity as their click listener, including the
     * buttons inside the delivery-type dialog.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.llPoints:
            case R.id.llresents:
                openDestinationSelection();
                break;

            case R.id.btnPay:
                // Checks only the recipient side here; the sender side is checked when the
                // recipient section is expanded.
                if (validateRecipient()) {
                    showPaymentChoiceDialog();
                } else {
                    AppUtils.showToast(errorMessage, DegdegActivity.this);
                }
                break;

            case R.id.tvTypeToDeliver:
                // Categories exist only after the destination result has been handled, so before
                // that this shows the no-items toast.
                if (deliveryTypes.size() > 0) {
                    if (deliveryTypesAdapter != null)
                        deliveryTypesAdapter.notifyDataSetChanged();
                    showDeliveryTypeDialog();
                } else {
                    AppUtils.showToast(getString(R.string.text_no_items_to_deliver), DegdegActivity.this);
                }
                break;

            // Send and close share this handler. A type named "Other" gets the description added,
            // for example "Other (books)"; other names are shown as they are.
            case R.id.btnsend:
            case R.id.ivCloseTripDialog:

                if(deliveryTypes.get(selectedDeliveryIndex).getDeliveries_name().equals("Other")) {
                    deliveryTypeText.setText(deliveryTypes.get(selectedDeliveryIndex).getDeliveries_name() +" ("+ descriptionField.getText().toString() + ")");
                } else {
                    deliveryTypeText.setText(deliveryTypes.get(selectedDeliveryIndex).getDeliveries_name());
                }
                dismissDeliveryTypeDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews runs before the lists are created, and deliveryTypes is created before any
        // picker result can call fetchDeliveryCategories.
        setContentView(R.layout.activity_degdeg);
        initToolbar();
        setTitleVisible(true);
        initViews();

        paymentList = new ArrayList<>();
        paymentOptions =  new ArrayList<>();

        // A MapView needs its lifecycle calls forwarded, which onCreate, onResume, onPause,
        // onSaveInstanceState and onDestroy do here.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        openDestinationSelection();
        fetchPaymentOptions();

        deliveryTypes =  new ArrayList<>();

        // Numbers starting with 0 may be one digit longer
        recipientPhoneField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A number not starting with 0 is limited to 9 characters, one starting with 0 to
                // 10. For example, "0912345678" may have 10 characters and submitOrder then sends
                // it as 9.
                if (!s.toString().startsWith("0")){
                    recipientPhoneField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(9) });
                }
                else {
                    recipientPhoneField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Expanding the recipient section needs a valid sender part, and it hides the sender body
        // while showing the recipient and payment parts; collapsing it does the reverse.
        recipientToggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateSender()) {
                    if (recipientBodyLayout.getVisibility() == View.GONE) {
                        senderBodyLayout.setVisibility(View.GONE);
                        paymentLayout.setVisibility(View.VISIBLE);
                        recipientBodyLayout.setVisibility(View.VISIBLE);
                    } else {
                        senderBodyLayout.setVisibility(View.VISIBLE);
                        paymentLayout.setVisibility(View.GONE);
                        recipientBodyLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Shows or hides the sender body without any validation.
        senderToggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (senderBodyLayout.getVisibility() == View.VISIBLE) {
                    senderBodyLayout.setVisibility(View.GONE);
                } else {
                    senderBodyLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Destroys the map view before the activity's own teardown.
        mapView.onDestroy();
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the map after the activity has paused.
        mapView.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the map after the activity has resumed.
        mapView.onResume();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lets the map store its state into the same bundle before the activity saves its own.
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }
}
