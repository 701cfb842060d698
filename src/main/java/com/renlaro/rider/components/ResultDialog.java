/*
 * Everything is decided in the constructor: won chooses between the prize layout and the loss
 * layout. For a win, the prize type chooses between a food picture loaded with Glide and the miles
 * icon with an optional unlock line. Texts come from string resources through the stored context,
 * which setLotteryValue also uses later to relabel the value while the dialog is open. The
 * button's action is left to subclasses through onConfirmed.
 */
package com.renlaro.rider.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.feres.user.R;

/**
 * The shake-and-win result. A win shows the prize: miles (with the miles icon and, when rides are
 * still needed to unlock them, how many) or a food item (with its picture). A loss shows the
 * server's message and offers to share it. The one button goes to onConfirmed; the dialog cannot
 * be cancelled and never dismisses itself.
 */
public abstract class ResultDialog extends Dialog implements View.OnClickListener {

    /** Where the lottery pictures named by the server live. */
    private static final String IMAGE_BASE_URL = "https://uploads.app.example/ride/";

    /**
     * Kept for setLotteryValue, which needs string resources after the constructor has finished.
     */
    private final Context context;
    private final boolean won;
    /**
     * Never null, because the constructor stores an empty string in its place, so isFood can call
     * equals on it.
     */
    private final String type;
    private MyAppTitleFontTextView titleText;
    private MyFontTextViewSemiBold valueText;
    private MyFontTextView messageText;
    private MyFontTextView unlockText;
    private ImageView prizeImage;
    private MyFontButton confirmButton;

    public ResultDialog(Context context, String value, String message, boolean won, String tripsToUnlock, String type, String pic) {
        super(context);
        this.context = context;
        this.won = won;
        this.type = type == null ? "" : type;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_lottery_result);
        titleText = findViewById(R.id.tvResultTitle);
        valueText = findViewById(R.id.tvResultValue);
        messageText = findViewById(R.id.tvResultMessage);
        unlockText = findViewById(R.id.tvResultUnlock);
        prizeImage = findViewById(R.id.ivResultPrize);
        confirmButton = findViewById(R.id.btnConfirm);
        confirmButton.setOnClickListener(this);

        // The message is set for both outcomes.
        messageText.setText(message);
        if (won) {
            titleText.setText(context.getString(R.string.text_congratulations));
            confirmButton.setText(context.getString(R.string.text_ok));
            // Needs won and type already assigned, because setLotteryValue reads them to choose
            // the label.
            setLotteryValue(value);
            if (isFood()) {
                unlockText.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(pic)) {
                    // A pic that already starts with http is used as it is; any other value is
                    // treated as a file name under IMAGE_BASE_URL, so "burger.png" loads
                    // IMAGE_BASE_URL followed by "burger.png". The miles icon shows while the
                    // picture loads.
                    String url = pic.startsWith("http") ? pic : IMAGE_BASE_URL + pic;
                    Glide.with(context).load(url).placeholder(R.drawable.renlaro_miles).into(prizeImage);
                } else {
                    prizeImage.setImageResource(R.drawable.renlaro_miles);
                }
            } else {
                prizeImage.setImageResource(R.drawable.renlaro_miles);
                // parseInt gives 0 for null, blank or non-numeric text, and 0 hides the unlock
                // line.
                int trips = parseInt(tripsToUnlock);
                if (trips > 0) {
                    unlockText.setVisibility(View.VISIBLE);
                    // The last argument supplies the plural ending: 1 trip gives no suffix, 3
                    // trips give "s".
                    unlockText.setText(context.getString(R.string.msg_to_active_miles_ride_first, trips, trips > 1 ? "s" : ""));
                } else {
                    unlockText.setVisibility(View.GONE);
                }
            }
        } else {
            titleText.setText(context.getString(R.string.text_better_luck));
            confirmButton.setText(context.getString(R.string.text_share));
            // A loss keeps only the title, the message and the share button.
            valueText.setVisibility(View.GONE);
            unlockText.setVisibility(View.GONE);
            prizeImage.setVisibility(View.GONE);
        }

        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(wlp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
    }

    private boolean isFood() {
        // Exact, case-sensitive match, so a type of "food" is treated as miles.
        return type.equals("Food");
    }

    /**
     * Catches RuntimeException so that both the NullPointerException from a null text and the
     * NumberFormatException from text such as "2 rides" give 0; " 3 " parses to 3 after trim.
     */
    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Shows another prize value in the open dialog (miles get the miles label). */
    public void setLotteryValue(String value) {
        // A won miles prize of "150" shows as "150", a space and the miles string; food prizes and
        // losses show the value unchanged.
        if (won && !isFood()) {
            valueText.setText(value + " " + context.getString(R.string.text_miles));
        } else {
            valueText.setText(value);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnConfirm) {
            onConfirmed();
        }
    }

    public abstract void onConfirmed();
}
