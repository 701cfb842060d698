package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.feres.user.R;
import com.renlaro.rider.components.CustomProgressDialog;

import app.util.AppLogger;

/**
 * One app-wide busy spinner and the warning/message boxes shown after a payment-gateway call.
 * showProgress puts the spinner up (once, however often it is called); dismissProgress takes it
 * down; resetProgress forgets it so the next showProgress builds a fresh one (for a new screen).
 */
public final class ProgressHelper {

    private static CustomProgressDialog progressDialog;

    private ProgressHelper() {
    }

    public static void showProgress(Context context) {
        if (progressDialog != null && progressDialog.isShowing()) return;
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        progressDialog = new CustomProgressDialog(context, context.getString(R.string.msg_please_wait), false);
        progressDialog.show();
    }

    public static void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        } catch (RuntimeException e) {
            AppLogger.logException("ProgressHelper", e);
        }
    }

    public static void resetProgress() {
        progressDialog = null;
    }

    /** A box with the warning title and the given text; OK closes it. */
    public static void showWarning(Context context, String message) {
        showBox(context, context.getString(R.string.text_warning), message);
    }

    /** A box with the given text; OK closes it. */
    public static void showMessage(Context context, String message) {
        showBox(context, null, message);
    }

    private static void showBox(Context context, String title, String message) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        if (title != null) builder.setTitle(title);
        builder.show();
    }
}
