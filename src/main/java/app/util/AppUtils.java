/*
 * Collects static Android helpers for toasts, dialogs, number and text formatting, input checks,
 * bitmaps, the drawer menu and a store opening-hours check. Messages are resolved at run time by
 * building a string resource name from a prefix and a code, such as "error_code_" plus the code,
 * and looking it up with getIdentifier. One progress dialog and one error dialog live in static
 * fields, so show and dismiss calls from any screen act on the same instances until resetState
 * forgets them. The later methods are alternate names that delegate to the earlier ones, and two
 * overloads of showProgressDialog lead to different builders.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatDrawableManager;

import com.renlaro.rider.components.CustomCircularProgressView;
import com.renlaro.rider.components.NotificationDialog;
import com.renlaro.rider.mart.models.datamodels.DayTime;
import com.renlaro.rider.mart.models.datamodels.StoreClosedResult;
import com.renlaro.rider.mart.models.datamodels.StoreTime;
import com.feres.user.R;
import com.google.android.gms.maps.model.LatLng;

import callbacks.ProgressCallback;
import app.adapters2.EmptyListener;
import models.DrawerItem;
import app.network2.ResponseParser;
import androidx.appcompat.content.res.AppCompatResources;

import java.io.UnsupportedEncodingException;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class AppUtils {

    public static Boolean defaultFlag = false;
    /**
     * Shared with progressDialog by every show and dismiss call; dismissProgressDialog acts only
     * when both fields are set, and dismissing never clears them, so they keep pointing at the
     * last dialog built.
     */
    private static CustomCircularProgressView progressView;
    private static Dialog progressDialog;
    public static Boolean isProcessing = defaultFlag;
    /**
     * Replaced each time showErrorDialog builds a new dialog and set back to null by
     * dismissErrorDialog or resetState; while it is showing, later error calls only swap its
     * message.
     */
    public static NotificationDialog errorDialog;

    /**
     * Reports true while a connection is being set up as well as when it is up, and false when
     * there is no active network at all.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public static String formatHoursMinutes(double hours) {
        long totalSeconds = (long) (hours * 60);
        long minutes = totalSeconds % 3600 / 60;
        long hour = totalSeconds / 3600;
        return hour + " : " + minutes;
    }

    public static void openUrl(Context context, String cUrl) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, URLUtil.isValidUrl(cUrl) ? Uri.parse(cUrl) : Uri.parse("http://" + cUrl));
        if (browserIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(browserIntent);
        }
    }

    /**
     * Chooses the mirrored drawable under a right-to-left layout, so the rounded shape faces the
     * reading direction.
     */
    public static void setDirectionalBackground(Context context, View v) {
        if (context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            v.setBackground(AppCompatResources.getDrawable(context, R.drawable.selector_round_rect_shape_red_mirror));
        } else {
            v.setBackground(AppCompatResources.getDrawable(context, R.drawable.selector_round_rect_shape_green));
        }
    }

    /**
     * Builds and shows a full-screen, transparent spinner dialog. The message and callback
     * parameters are accepted so the signature matches the callers, but the body never reads them.
     * The context must be an Activity.
     */
    public static void showProgressView(Context context, @Nullable String message, boolean cancellable, @Nullable ProgressCallback progressCallback) {
        // If a dialog is already on screen the call does nothing, so repeated calls never stack
        // spinners; a dialog that was dismissed or never shown is replaced by a new one.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new Dialog(context);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.circuler_progerss_bar_two);
            progressDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            // The layout must contain a CustomCircularProgressView with this id, otherwise the
            // listener call below fails on null.
            progressView = (CustomCircularProgressView) progressDialog.findViewById(R.id.ivProgressBarTwo);
            // The listener only writes progress events to the debug log; it drives nothing in the
            // dialog.
            progressView.addListener(new EmptyListener() {
                @Override
                public void onAnimationReset() {
                    Log.d("CPV", "onAnimationReset");
                }

                @Override
                public void onProgressUpdate(float value) {
                    Log.d("CPV", "onProgressUpdate: " + value);
                }

                @Override
                public void onProgressUpdateEnd(float value) {
                    Log.d("CPV", "onProgressUpdateEnd: " + value);
                }

                @Override
                public void onModeChanged(boolean toIndeterminate) {
                    Log.d("CPV", "onModeChanged: " + (toIndeterminate ? "indeterminate" : "determinate"));
                }
            });
            progressView.startAnimation();
            progressDialog.setCancelable(cancellable);
            // A height of MATCH_PARENT, the transparent background and a dim of zero make the
            // dialog cover the screen without darkening it, so touches reach the dialog rather
            // than the screen behind it.
            WindowManager.LayoutParams wlp = progressDialog.getWindow().getAttributes();
            wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
            progressDialog.getWindow().setAttributes(wlp);
            progressDialog.getWindow().setDimAmount(0.0f);
            // The cast throws ClassCastException for a non-Activity context. When the activity is
            // finishing, the dialog is built but not shown, yet the static fields still hold it,
            // so a later dismiss is harmless.
            if (!((Activity) context).isFinishing()) {
                // show dialog
                progressDialog.show();
            }
        }
    }

    /**
     * Differs from showProgressView in three ways: it returns early while a dialog is showing, it
     * shows nothing when there is no network, and it attaches no logging listener. The context
     * must be an AppCompatActivity.
     */
    public static void showProgressDialog(Context context, boolean cancellable) {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        // Without a network the call shows nothing and does not report that it was skipped.
        if (AppUtils.isNetworkAvailable(context)) {
            if (!((AppCompatActivity) context).isFinishing()) {
                progressDialog = new Dialog(context);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(R.layout.circuler_progerss_bar_two);
                progressDialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                progressView = progressDialog.findViewById(R.id.ivProgressBarTwo);
                progressView.startAnimation();
                progressDialog.setCancelable(cancellable);
                WindowManager.LayoutParams wlp = progressDialog.getWindow().getAttributes();
                wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
                progressDialog.getWindow().setAttributes(wlp);
                progressDialog.getWindow().setDimAmount(0.0f);
                // show dialog
                progressDialog.show();
            }
        }
    }

    /**
     * Shows the text of string resource "error_code_<errorName>" in a NotificationDialog; for
     * errorName "timeout" the key is "error_code_timeout".
     */
    public static void showErrorDialog(String errorName, Context context) {
        String cErr = "error_code_" + errorName;
        // getIdentifier returns 0 when the name is missing, and getString(0) then throws
        // Resources.NotFoundException, which this method does not catch.
        int resourceId = context.getResources().getIdentifier(cErr, "string", context.getPackageName());
        String realString = context.getResources().getString(resourceId);

        //If dialog is already showing, just change the message
        if (errorDialog != null && errorDialog.isShowing()) {
            // Reusing the visible dialog keeps a second dialog from opening on top when errors
            // arrive in quick succession.
            errorDialog.setMessage(realString);
        } else {
            // The close button goes through dismissErrorDialog, which also clears the static field
            // so the next error builds a new dialog.
            errorDialog = new NotificationDialog(context, realString, "") {
                @Override
                public void onCloseClicked() {
                    AppUtils.dismissErrorDialog();
                }
            };
            if (!errorDialog.isShowing()) {
                errorDialog.show();
                // The progress dialog is dismissed only when a new error dialog appears, not when
                // an already visible one just gets a new message.
                dismissProgressDialog();

            }
        }

    }

    /**
     * For code 42 it looks up "error_code_42"; if that resource does not exist, the toast shows
     * the raw key "error_code_42" and the exception is logged.
     */
    public static void showErrorCodeToast(int errorCode, Context context) {
        String cErr = "error_code_" + errorCode;

        try {
            int resourceId = context.getResources().getIdentifier(cErr, "string", context.getPackageName());
            cErr = context.getResources().getString(resourceId);
        } catch (Resources.NotFoundException e) {
            AppLogger.log("Utils", cErr);
            AppLogger.logException("Utils", e);
        }
        AppUtils.showToast(cErr, context);
    }

    /**
     * Same lookup as the int version, but with a string code; on a missing resource the raw key is
     * toasted and logged without the exception.
     */
    public static void showErrorCodeStringToast(String errorCode, Context context) {
        String cErr = "error_code_" + errorCode;

        try {
            int resourceId = context.getResources().getIdentifier(cErr, "string", context.getPackageName());
            Toast.makeText(context, context.getResources().getString(resourceId), Toast.LENGTH_SHORT).show();
        } catch (Resources.NotFoundException e) {
            AppUtils.showToast(cErr, context);
            AppLogger.log("Utils", cErr);
        }
    }

    /**
     * Looks up "http_error_<code>"; on a missing resource only a log entry is written and no toast
     * appears.
     */
    public static void showHttpErrorToast(int httpErrorCode, Context context) {
        String errorName = "http_error_" + httpErrorCode;
        try {
            int resourceId = context.getResources().getIdentifier(errorName, "string", context.getPackageName());
            AppUtils.showToast(context.getResources().getString(resourceId), context);
        } catch (Resources.NotFoundException e) {
            AppLogger.log("Utils", errorName);
            AppLogger.logException("Utils", e);
        }
    }

    /**
     * Looks up "message_code_<code>" and falls back to toasting the raw key, following the same
     * rules as showErrorCodeToast.
     */
    public static void showMessageCodeToast(int errorCode, Context context) {
        String cErr = "message_code_" + errorCode;

        try {
            int resourceId = context.getResources().getIdentifier(cErr, "string", context.getPackageName());
            cErr = context.getResources().getString(resourceId);
        } catch (Resources.NotFoundException e) {
            AppLogger.log("Utils", cErr);
            AppLogger.logException("Utils", e);
        }
        AppUtils.showToast(cErr, context);
    }

    /**
     * When "message_code_<code>" is missing, no toast appears; only the generic text_error string
     * is logged, not the key.
     */
    public static void showMessageCodeStringToast(String errorCode, Context context) {
        String cErr = "message_code_" + errorCode;

        try {
            int resourceId = context.getResources().getIdentifier(cErr, "string", context.getPackageName());
            Toast.makeText(context, context.getResources().getString(resourceId), Toast.LENGTH_SHORT).show();
        } catch (Resources.NotFoundException e) {
            AppLogger.log("Utils", context.getResources().getString(R.string.text_error));
        }
    }

    /**
     * Always uses the short toast duration.
     */
    public static void showToast(String cTXT, Context context) {
        Toast.makeText(context, cTXT, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the text of "unit_code_<nUnit>"; a missing resource throws
     * Resources.NotFoundException to the caller.
     */
    public static String getUnitName(Context context, int nUnit) {

        String cUnit = "unit_code_" + nUnit;
        int resourceId = context.getResources().getIdentifier(cUnit, "string", context.getPackageName());
        String realString = context.getResources().getString(resourceId);
        return realString;
    }

    /**
     * Exceptions from dismiss, for example when the window has already been torn down with its
     * activity, are logged and swallowed.
     */
    public static void dismissProgressDialog() {
        try {
            // Both fields are set together by the show methods, so this check means a dialog has
            // been built at least once. Neither field is cleared here; the next show call relies
            // on isShowing to decide whether to rebuild.
            if (progressDialog != null && progressView != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            AppLogger.logException("Utils", e);
        }
    }

    /**
     * Only a dialog that is showing is dismissed and forgotten; a built but hidden dialog stays in
     * errorDialog.
     */
    private static void dismissErrorDialog() {
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }

    /**
     * Keeps the first two comma-separated parts, for example "12 Main St, Springfield, State"
     * gives "12 Main St, Springfield". A null address throws and an empty one returns "".
     * The first part is skipped when it contains a '+' and a digit anywhere.
     */
    public static String trimAddress(String address) {
        String cAddress = "";

        if (!address.isEmpty()) {
            // String.split drops trailing empty parts, so an input like "A," yields one part and
            // is returned whole as "A,".
            String[] arrAddress = address.split(",");
            int nPartLength = arrAddress.length;
            AppLogger.log("StringLenth", nPartLength + "");
            switch (nPartLength) {
                case 1:
                    cAddress = address;
                    break;
                case 2:
                    // A first part holding both a '+' and a digit counts as a code rather than a
                    // place name, so with two parts the second part is kept on its own.
                    if (arrAddress[0].contains("+") && arrAddress[0].matches(".*\\d.*")) {
                        cAddress = arrAddress[1];
                    } else {
                        cAddress = arrAddress[0];
                    }
                    break;
                default:
                    // With "x+1, B, C, D" the first part is skipped and the result is " B, C",
                    // which becomes "B, C" after the final trim.
                    if (arrAddress[0].contains("+") && arrAddress[0].matches(".*\\d.*")) {
                        cAddress = arrAddress[1] + "," + arrAddress[2];
                    } else {
                        cAddress = arrAddress[0] + "," + arrAddress[1];
                    }
            }
        }
        // Only the outer ends are trimmed; the space after the inner comma stays.
        cAddress = cAddress.trim();
        return cAddress;
    }

    /**
     * Null or empty names are rejected before the pattern runs.
     */
    public static boolean isValidName(String name) {
        boolean isValid = false;
        if (name == null || name.length() == 0) {
            return false;
        }
        // Allows ASCII letters and digits, the two Unicode ranges written in the pattern (Arabic
        // letters and Arabic-Indic digits), spaces, apostrophes and periods; any other character,
        // such as a hyphen, fails the match.
        final String patternNameFormat = "^[A-Za-z0-9\u0621-\u064a\u0660-\u0669 '.]+$";

        // The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile(patternNameFormat);
        Matcher matcher = pattern.matcher(name);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Draws the drawable at its intrinsic size. Drawables that report a non-positive intrinsic
     * width or height make Bitmap.createBitmap throw IllegalArgumentException; drawableToBitmap
     * falls back to a 1x1 bitmap in that case instead.
     */
    public static Bitmap getBitmapFromResource(Context context, @DrawableRes int drawableId) {
        Drawable drawable = AppCompatDrawableManager.get().getDrawable(context, drawableId);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Appends drawer entries with fixed ids "0" to "11" to mDrawerItems, which is not cleared
     * first, so the caller must pass an empty list to avoid duplicates. The preorder and
     * emergency-contact preference flags are written on every successful run.
     */
    public static void buildMenuItems(Context context, ArrayList<DrawerItem> mDrawerItems, String menuItems, boolean setEmergency, boolean preOrdesOptionAvialble) {
        try {
            // If menuItems is not a valid JSON array, the exception is swallowed before anything
            // is added and the preferences are left as they were.
            JSONArray jsonArray = new JSONArray(menuItems);
            // Entry "0" always comes first and carries neither a title nor an icon.
            DrawerItem tmp = new DrawerItem();
            tmp.setId("0");
            mDrawerItems.add(tmp);
            // Each check is a substring search on the whole JSON text, not a comparison with
            // individual elements, so a key also counts as present when it is embedded in a longer
            // value.
            if (jsonArray.toString().contains("ic_preorders") && preOrdesOptionAvialble) {
                tmp = new DrawerItem();
                tmp.setId("1");
                tmp.setTitle(context.getResources().getString(R.string.text_Preorders));
                tmp.setIcon("ic_preorders");
                mDrawerItems.add(tmp);
                // This flag records whether the entry was actually added: it is true only when the
                // key is present and the caller allows preorders.
                AppPreferences.getInstance(context).setPreOrdersAvailable(true);
            } else {
                AppPreferences.getInstance(context).setPreOrdersAvailable(false);
            }
            if (jsonArray.toString().contains("ic_credit_card")) {
                tmp = new DrawerItem();
                tmp.setId("2");
                tmp.setTitle(context.getResources().getString(R.string.ebirr));
                tmp.setIcon("ic_credit_card");
                mDrawerItems.add(tmp);
            }

            if (jsonArray.toString().contains("wallet_miles")) {
                tmp = new DrawerItem();
                tmp.setId("3");
                tmp.setTitle(context.getResources().getString(R.string.text_feres_miles));
                tmp.setIcon("wallet_miles");
                mDrawerItems.add(tmp);
            }

            if (jsonArray.toString().contains("history")) {
                tmp = new DrawerItem();
                tmp.setId("4");
                tmp.setTitle(context.getResources().getString(R.string.text_history));
                tmp.setIcon("history");
                mDrawerItems.add(tmp);
            }
            if (jsonArray.toString().contains("referral")) {
                tmp = new DrawerItem();
                tmp.setId("5");
                tmp.setTitle(context.getResources().getString(R.string.text_referral));
                tmp.setIcon("referral");
                mDrawerItems.add(tmp);
            }
            if (jsonArray.toString().contains("megaphone")) {
                tmp = new DrawerItem();
                tmp.setId("6");
                tmp.setTitle(context.getResources().getString(R.string.text_notifications));
                tmp.setIcon("megaphone");
                mDrawerItems.add(tmp);
            }
            if (jsonArray.toString().contains("gift_referrals")) {
                tmp = new DrawerItem();
                tmp.setId("7");
                tmp.setTitle(context.getResources().getString(R.string.text_promotions));
                tmp.setIcon("gift_referrals");
                mDrawerItems.add(tmp);
            }
            // As with preorders, the flag is written false whenever the entry is left out,
            // including when setEmergency is false.
            if (jsonArray.toString().contains("emergency_contact") && setEmergency) {
                tmp = new DrawerItem();
                tmp.setId("8");
                tmp.setTitle(context.getResources().getString(R.string.text_emergency_contact));
                tmp.setIcon("emergency_contact");
                mDrawerItems.add(tmp);
                AppPreferences.getInstance(context).setEmergencyContactAvailable(true);
            } else {
                AppPreferences.getInstance(context).setEmergencyContactAvailable(false);
            }
            if (jsonArray.toString().contains("my_spins")) {
                tmp = new DrawerItem();
                tmp.setId("9");
                tmp.setTitle(context.getResources().getString(R.string.text_shake_win2));
                tmp.setIcon("my_spins");
                mDrawerItems.add(tmp);
            }
            if (jsonArray.toString().contains("help")) {
                tmp = new DrawerItem();
                tmp.setId("10");
                tmp.setTitle(context.getResources().getString(R.string.text_contact_us));
                tmp.setIcon("help");
                mDrawerItems.add(tmp);
            }
            // Entry "11" always comes last, with an empty icon and no title.
            tmp = new DrawerItem();
            tmp.setId("11");
            tmp.setIcon("");
            mDrawerItems.add(tmp);
        } catch (Exception e) {
        }
    }

    /**
     * FLOOR rounds toward negative infinity and "#" drops trailing zeros: 2.349 gives "2.34", 2.5
     * gives "2.5" and -2.341 gives "-2.35". The separator follows the default locale.
     */
    public static String formatTwoDecimalsFloor(final double value) {
        final DecimalFormat df = new DecimalFormat("#.##");
        df.setRoundingMode(RoundingMode.FLOOR);
        return df.format(value);
    }

    /**
     * Same rules with three places: 1.23456 gives "1.234".
     */
    public static String formatThreeDecimalsFloor(final double value) {
        final DecimalFormat df = new DecimalFormat("#.###");
        df.setRoundingMode(RoundingMode.FLOOR);
        return df.format(value);
    }

    /**
     * Always prints exactly one decimal, using the default locale's separator: 3.14 gives "3.1"
     * and 2.0 gives "2.0".
     */
    public static String formatOneDecimal(double value) {
        return String.format("%.1f", value);
    }

    /**
     * DecimalFormat rounds half-even and drops a trailing zero: 2.46 gives "2.5" and 2.0 gives
     * "2".
     */
    public static String formatOptionalOneDecimal(double value) {
        return new DecimalFormat("#.#").format(value);
    }

    public static String formatOptionalTwoDecimals(double value) {
        return new DecimalFormat("#.##").format(value);
    }

    /**
     * Rounds half-even with no decimals: 2.5 gives "2" and 3.5 gives "4".
     */
    public static String formatWholeNumber(double value) {
        return new DecimalFormat("#").format(value);
    }

    /**
     * Gives the same output as formatWholeNumber for every input.
     */
    public static String formatInteger(double value) {
        return new DecimalFormat("#").format(value);
    }

    /**
     * Always prints two decimals, but the "#" integer part leaves out a zero before the point: 0.5
     * gives ".50" and 12.3 gives "12.30".
     */
    public static String formatTwoFixedDecimals(double value) {
        return new DecimalFormat("#.00").format(value);
    }

    /**
     * Uses form encoding, so a space becomes "+". Null is returned only if the UTF-8 charset were
     * unsupported.
     */
    public static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            AppLogger.logException("URI ENCODE", e);
        }

        return null;
    }

    /**
     * Decides whether a store is closed at a given moment from its weekly hours, and builds the
     * text shown to the user. With openNow the moment is taken from calendar; otherwise it is
     * orderDate, parsed as an ISO timestamp in UTC.
     */
    public static StoreClosedResult getStoreClosedStatus(Context context, List<StoreTime> storeTimeList, String orderDate, String timeZone, boolean openNow, Calendar calendar) {
        StoreClosedResult storeClosedResult = new StoreClosedResult();
        // The default result, open with the text_open label, is what the caller gets when no rule
        // marks the store closed or when orderDate cannot be parsed.
        storeClosedResult.setReOpenAt(context.getResources().getString(R.string.text_open));
        try {
            Calendar currentOrderTime = Calendar.getInstance();

            if (openNow) {
                // The date and time fields, year included, are copied onto the current instant.
                // Seconds are zeroed so the minute can be compared with slot bounds.
                currentOrderTime.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                currentOrderTime.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
                currentOrderTime.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR));
                currentOrderTime.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                currentOrderTime.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
                currentOrderTime.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
                currentOrderTime.set(Calendar.SECOND, 0);
            } else {
                // These formatters live on the shared ResponseParser instance, so changing their
                // time zones here also changes the output of every other caller that uses them.
                ResponseParser.getInstance().isoDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));               //Use UTC time zone.
                Date orderCreateDate = ResponseParser.getInstance().isoDateFormat.parse(orderDate);
                ResponseParser.getInstance().hourMinuteFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
                ResponseParser.getInstance().hourMinuteFormat.getTimeZone();
                // Hours and minutes of this moment are later read in the device's default zone,
                // since currentOrderTime comes from Calendar.getInstance().
                currentOrderTime.setTimeInMillis(orderCreateDate.getTime());
            }

            // Calendar.DayOfWeek --- SUNDAY → 1, MONDAY → 2, ....., SATURDAY → 7
            int dayOfWeek = currentOrderTime.get(Calendar.DAY_OF_WEEK) - 1;
            boolean closedToday = false;
            String reopenAt = "";

            // Only the first entry for the current day is checked
            for (StoreTime storeTime : storeTimeList) {
                // dayOfWeek runs from 0 for Sunday to 6 for Saturday, so StoreTime.getDay must use
                // that numbering. Only the first entry for the day is examined, because of the
                // break at its end.
                if (storeTime.getDay() == dayOfWeek) {
                    // A day that is not open around the clock counts as closed until a time slot
                    // proves otherwise; a day with isStoreOpen false, or with no slots, stays
                    // closed and has no reopen time.
                    if (!storeTime.isStoreOpenFullTime()) {
                        closedToday = true;
                        if (storeTime.isStoreOpen() && !storeTime.getDayTime().isEmpty()) {
                            for (DayTime dayTime : storeTime.getDayTime()) {
                                // Slot times are expected as "H:mm"; a non-empty hour without a
                                // ":" part makes the minute lookup throw
                                // ArrayIndexOutOfBoundsException, which the ParseException handler
                                // does not catch.
                                String[] openTimeHours = dayTime.getStoreOpenTime().split(":");
                                String[] closeTimeHours = dayTime.getStoreCloseTime().split(":");

                                Calendar openTime = Calendar.getInstance();
                                openTime.setTimeInMillis(currentOrderTime.getTimeInMillis());
                                // An empty hour leaves that bound equal to the order moment
                                // itself. openTime and closeTime copy its milliseconds, so a
                                // moment that lies exactly on a bound is not strictly inside the
                                // slot.
                                if (!openTimeHours[0].toString().equals("")) {
                                    openTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(openTimeHours[0]));
                                    openTime.set(Calendar.MINUTE, Integer.valueOf(openTimeHours[1]));
                                }
                                openTime.set(Calendar.SECOND, 0);

                                Calendar closeTime = Calendar.getInstance();
                                closeTime.setTimeInMillis(currentOrderTime.getTimeInMillis());
                                if (!closeTimeHours[0].toString().equals("")) {
                                    closeTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(closeTimeHours[0]));
                                    closeTime.set(Calendar.MINUTE, Integer.valueOf(closeTimeHours[1]));
                                }
                                closeTime.set(Calendar.SECOND, 0);

                                // For an order at 10:30 and a slot from 09:00 to 17:00 the store
                                // is open. Both comparisons are strict, so an order at exactly
                                // 09:00 does not count as inside.
                                if (currentOrderTime.after(openTime) && currentOrderTime.before(closeTime)) {
                                    closedToday = false;
                                    break;
                                }

                                // For an order at 07:00 and a slot opening at 09:00, that opening
                                // time, formatted by amPmFormat, becomes the reopen time and the
                                // scan stops; later slots are not examined. A slot with an empty
                                // bound also ends the scan here.
                                if ((currentOrderTime.before(openTime) && TextUtils.isEmpty(reopenAt))
                                        || openTimeHours[0].toString().equals("") || closeTimeHours[0].toString().equals("")) {
                                    reopenAt = ResponseParser.getInstance().amPmFormat.format(openTime.getTimeInMillis());
                                    break;
                                }
                            }
                        }
                    }
                    // Stops after the first entry for today, whether or not it decided anything.
                    break;
                }
            }
            storeClosedResult.setStoreClosed(closedToday);
            if (closedToday) {
                // Closed with no reopen time known: the text says closed today when the moment
                // falls on the device's current date, otherwise it gives the weekday name of that
                // moment.
                if (TextUtils.isEmpty(reopenAt)) {
                    Date date = new Date();
                    String currentDate = ResponseParser.getInstance().dateFormat.format(date);
                    String selectedDate = ResponseParser.getInstance().dateFormat.format(currentOrderTime.getTime());
                    // Both dates pass through the same shared dateFormat, so the comparison
                    // matches on whatever fields that format prints.
                    if (currentDate.equals(selectedDate)) {
                        storeClosedResult.setReOpenAt(context.getResources().getString(R.string.text_store_closed_on) + " " + context.getResources().getString(R.string.text_today));
                    } else {
                        String nextDayOfWeek = currentOrderTime.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
                        storeClosedResult.setReOpenAt(context.getResources().getString(R.string.text_store_closed_on) + " " + nextDayOfWeek);
                    }

                } else {
                    storeClosedResult.setReOpenAt(context.getResources().getString(R.string.text_reopen_at) + " " + reopenAt);
                }
            }
        } catch (ParseException e) {
        }
        // A ParseException from orderDate is swallowed, and the default open result is returned.
        return storeClosedResult;
    }

    /**
     * The part before '@' may hold letters, digits, '_', '-' and '+', followed by dot-separated
     * groups in which '+' is not allowed. The domain must end in a dot and at least two letters,
     * so a domain with no dot, or one ending in a digit, is rejected.
     */
    public static boolean isValidEmail(String email) {
        boolean isValid = false;
        if (email == null || email.length() == 0) {
            return false;
        }
        String emailFormat = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        Pattern pattern = Pattern.compile(emailFormat);
        Matcher matcher = pattern.matcher(email);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * The result is truncated, not rounded: 10dp at a density of 2.625 is 26.25px and gives 26.
     */
    public static int dpToPx(Context context, float valueInDp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, context.getResources().getDisplayMetrics());
    }

    /**
     * Returns null for a null drawable. A BitmapDrawable that holds a bitmap is returned directly
     * without drawing; anything else is drawn into a new ARGB_8888 bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                if (bitmapDrawable.getBitmap() != null) {
                    return bitmapDrawable.getBitmap();
                }
            }

            // Colour and similar drawables report no intrinsic size, so they are drawn into a 1x1
            // bitmap rather than making createBitmap throw.
            if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Builds 20 characters, each drawn independently with java.util.Random from the 62 upper- and
     * lower-case letters and digits, so characters can repeat.
     */
    public static String generateRandomString() {
        String alphabetUpper = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String digits = "0123456789";
        String alphaNumeric = alphabetUpper + digits;
        char[] chars = alphaNumeric.toCharArray();
        StringBuilder sb = new StringBuilder(20);
        Random random = new Random();
        for (int i = 0; i < 20; i++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }
        String output = sb.toString();
        return output;
    }

    /**
     * 11, 12 and 13 take "th" before the last-digit rule applies: 12 gives "12th", 22 gives "22nd"
     * and 3 gives "3rd".
     */
    public static String ordinalSuffix(int day) {
        if (day >= 11 && day <= 13) {
            return day + "th";
        }
        switch (day % 10) {
            case 1:
                return day + "st";
            case 2:
                return day + "nd";
            case 3:
                return day + "rd";
            default:
                return day + "th";
        }
    }

    /**
     * Same choice as ordinalSuffix, but the suffix comes from string resources so translations can
     * replace it.
     */
    public static String ordinalSuffixLocalized(Context context, int day) {
        if (day >= 11 && day <= 13) {
            return day + context.getResources().getString(R.string.th);
        }
        switch (day % 10) {
            case 1:
                return day + context.getResources().getString(R.string.st);
            case 2:
                return day + context.getResources().getString(R.string.nd);
            case 3:
                return day + context.getResources().getString(R.string.rd);
            default:
                return day + context.getResources().getString(R.string.th);
        }
    }

    /**
     * Location.distanceTo returns metres, which are converted to miles or to kilometres: 1500 m
     * gives 1.5 km or about 0.93 miles.
     */
    public static double distanceBetween(final LatLng point1, final LatLng point2, boolean inMiles) {
        Location locationA = new Location("Start");
        Location locationB = new Location("End");

        locationA.setLatitude(point1.latitude);
        locationA.setLongitude(point1.longitude);

        locationB.setLatitude(point2.latitude);
        locationB.setLongitude(point2.longitude);

        float distance = locationA.distanceTo(locationB);
        if (inMiles)
            return (distance * 0.000621371);
        else
            return distance * 0.001;
    }

    public static String buildBulletList(ArrayList<String> list, int indent, String indentStr) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < indent; i++) {
            sb.append(indentStr);
        }

        for (String s : list) {
            sb.append(" \u2022 ").append(s);
        }
        return sb.toString();
    }

    /**
     * Returns the device's default zone id, such as "UTC", and logs it.
     */
    public static String getTimeZoneId() {
        String timeZone = TimeZone.getDefault().getID();
        AppLogger.log("TimeZoneName", timeZone);
        return timeZone;
    }

    /**
     * Hours 0–11 give morning, 12–15 afternoon, 16–20 evening and 21–23 night: 15:59 is afternoon
     * and 16:00 is evening, in the device's time zone.
     */
    public static String getGreeting(Context context) {
        String greetings = "Welcome,";
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY); // Gets the hour in 24h format

        if (hour >= 0 && hour < 12) {
            greetings = context.getResources().getString(R.string.text_good_morning);
        } else if (hour >= 12 && hour < 16) {
            greetings = context.getResources().getString(R.string.text_good_afternoon);
        } else if (hour >= 16 && hour < 21) {
            greetings = context.getResources().getString(R.string.text_good_evening);
        } else if (hour >= 21 && hour < 24) {
            greetings = context.getResources().getString(R.string.text_good_night);
        }
        return greetings;
    }

    /**
     * Always returns true, so every switch below that delegates to it is on.
     */
    public static boolean isSupported() {
        return true;
    }

    /**
     * The two branches read the same user setting through different APIs depending on the Android
     * version.
     */
    public static boolean isLocationEnabled(Context context) {
        int locationMode;

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // LocationManager.isLocationEnabled exists only from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return locationManager.isLocationEnabled();
        } else {
            // Older versions read the secure LOCATION_MODE setting; a missing value counts as off.
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        }
    }

    // ---- the same helpers under the names other callers use ----------------------------------

    public static void hideProgressDialog() {
        // The alternate names below add no behaviour of their own; each hide variant acts on the
        // one shared progress dialog.
        dismissProgressDialog();
    }

    public static void hideProgress() {
        dismissProgressDialog();
    }

    public static void removeProgressDialog() {
        dismissProgressDialog();
    }

    public static void removeProgressView() {
        dismissProgressDialog();
    }

    public static void removeCustomProgressDialog() {
        dismissProgressDialog();
    }

    /**
     * Unlike the two-argument overload, this one goes to showProgressView, which skips the network
     * check and needs only an Activity.
     */
    public static void showProgressDialog(Context context, @Nullable String message, boolean cancellable, @Nullable ProgressCallback progressCallback) {
        showProgressView(context, message, cancellable, progressCallback);
    }

    public static void showProgress(Context context, @Nullable String message, boolean cancellable, @Nullable ProgressCallback progressCallback) {
        showProgressView(context, message, cancellable, progressCallback);
    }

    /**
     * Goes to the two-argument showProgressDialog, so no spinner appears without a network.
     */
    public static void showCustomProgressDialog(Context context, boolean cancellable) {
        showProgressDialog(context, cancellable);
    }

    /**
     * Forgets the progress and error dialogs of an earlier screen (dismissing them first), so the
     * next show builds new ones for the current screen.
     */
    public static void resetState() {
        dismissProgressDialog();
        dismissErrorDialog();
        // Clearing the fields after dismissing also drops a dialog that was built but never shown,
        // which dismissErrorDialog leaves in place.
        progressDialog = null;
        progressView = null;
        errorDialog = null;
    }

    public static boolean isInternetConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isGpsEnabled(Context context) {
        return isLocationEnabled(context);
    }

    public static String getTimeZone() {
        return getTimeZoneId();
    }

    /** The current date and time, "yyyy-MM-dd HH:mm:ss" in the device's zone. */
    public static String getCurrentTime() {
        // Locale.US keeps Western digits and the fixed pattern whatever the device language.
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static double getDistance(final LatLng point1, final LatLng point2, boolean inMiles) {
        return distanceBetween(point1, point2, inMiles);
    }

    public static Bitmap getBitmapFromDrawable(Context context, @DrawableRes int drawableId) {
        return getBitmapFromResource(context, drawableId);
    }

    public static StoreClosedResult checkStoreClosed(Context context, List<StoreTime> storeTimeList, String orderDate, String timeZone, boolean openNow, Calendar calendar) {
        return getStoreClosedStatus(context, storeTimeList, orderDate, timeZone, openNow, calendar);
    }

    public static String formatDecimal(double value) {
        return formatOptionalTwoDecimals(value);
    }

    public static String formatDouble(double value) {
        return formatOptionalTwoDecimals(value);
    }

    /**
     * Floors to two decimals: 9.999 gives "9.99".
     */
    public static String formatPrice(double value) {
        return formatTwoDecimalsFloor(value);
    }

    public static void showErrorToast(String errorCode, Context context) {
        showErrorCodeStringToast(errorCode, context);
    }

    public static void showErrorToast(int errorCode, Context context) {
        showErrorCodeToast(errorCode, context);
    }

    public static void showError(String errorCode, Context context) {
        showErrorCodeStringToast(errorCode, context);
    }

    public static void showErrorCode(String errorCode, Context context) {
        showErrorCodeStringToast(errorCode, context);
    }

    public static void showErrorCodeDialog(String errorCode, Context context) {
        showErrorDialog(errorCode, context);
    }

    public static void showErrorMessage(int errorCode, Context context) {
        showErrorCodeToast(errorCode, context);
    }

    /** The text of the string error_code_<message> when there is one, else the message itself. */
    public static void showErrorMessage(String message, Context context) {
        // getIdentifier returns 0 for a missing name, and that is tested instead of catching an
        // exception, so an unknown message is toasted as given.
        int resourceId = message == null ? 0
                : context.getResources().getIdentifier("error_code_" + message, "string", context.getPackageName());
        showToast(resourceId != 0 ? context.getResources().getString(resourceId) : message, context);
    }

    public static void showMessage(String messageCode, Context context) {
        showMessageCodeStringToast(messageCode, context);
    }

    public static void showMessageToast(String messageCode, Context context) {
        showMessageCodeStringToast(messageCode, context);
    }

    public static void showMessageToast(int messageCode, Context context) {
        showMessageCodeToast(messageCode, context);
    }

    public static void showMessageCodeStringToast(int messageCode, Context context) {
        // Despite the name, a missing resource here toasts the raw key, as showMessageCodeToast
        // does, while the String overload stays silent.
        showMessageCodeToast(messageCode, context);
    }

    public static void showSuccessToast(String text, Context context) {
        showToast(text, context);
    }

    /** The app's one brand switch, as isSupported. */
    public static boolean useAlternateIcon() {
        return isSupported();
    }

    /**
     * Returns true, the same value as isSupported.
     */
    public static boolean useAlternateLogo() {
        return isSupported();
    }

    public static boolean useLauncherIcon() {
        return isSupported();
    }

    /**
     * Returns true, the same value as isSupported.
     */
    public static boolean isScheduledTrip() {
        return isSupported();
    }
}
