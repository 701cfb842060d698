/*
 * Builds and shows a schedule-a-ride date and time picker inside a dialog with an OK button.
 * ActiveTracker stores the settings from its chained setters and applies them only when display()
 * runs. Each display() first closes any dialog it is still tracking, then builds a fresh picker
 * and dialog. OK reads the picker's date, closes the dialog and passes the date to the Listener.
 * Every close, whether by OK, by the user or by collapse() or pause(), reaches the DisplayListener
 * through the dismiss listener.
 */
package datetime;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.renlaro.rider.datepicker.SingleDateAndTimePicker;

import java.util.Date;
import java.util.TimeZone;

/**
 * The schedule-a-ride date and time picker: a SingleDateAndTimePicker shown in a dialog (a bottom
 * sheet when asked) with an OK button. ActiveTracker builds and shows it; OK gives the chosen date
 * to the Listener, and the DisplayListener is told when the picker shows and closes.
 */
public final class DateTimePicker {

    private DateTimePicker() {
    }

    /** Told when the picker is shown and when it closes (picked, cancelled or closed by code). */
    public interface DisplayListener {
        void onDisplayed(SingleDateAndTimePicker picker);

        void onClosed(SingleDateAndTimePicker picker);
    }

    /** Told the date picked with OK. */
    public interface Listener {
        void onDateSelected(Date date);
    }

    /** Builds the picker with the given settings, shows it with display(), closes it with collapse() or pause(). */
    public static class ActiveTracker {

        private final Context context;
        private TimeZone timeZone;
        private boolean bottomSheet;
        private boolean curved;
        private Date defaultDate;
        private Date minDate;
        /**
         * The three display flags start true, so days, hours and minutes all show unless turned
         * off.
         */
        private boolean displayMinutes = true;
        private boolean displayHours = true;
        private boolean displayDays = true;
        private boolean mustBeOnFuture;
        /**
         * A step of 1 lets every minute be picked.
         */
        private int minutesStep = 1;
        private DisplayListener displayListener;
        private Listener listener;
        /**
         * The dialog this tracker opened and still holds, or null when none is open; dismiss() and
         * the dismiss listener clear it.
         */
        private Dialog dialog;

        public ActiveTracker(Context context) {
            this.context = context;
        }

        public ActiveTracker timeZone(TimeZone timeZone) {
            this.timeZone = timeZone;
            return this;
        }

        public ActiveTracker bottomSheet() {
            this.bottomSheet = true;
            return this;
        }

        public ActiveTracker curved() {
            this.curved = true;
            return this;
        }

        public ActiveTracker defaultDate(Date defaultDate) {
            this.defaultDate = defaultDate;
            return this;
        }

        public ActiveTracker minDate(Date minDate) {
            this.minDate = minDate;
            return this;
        }

        public ActiveTracker displayMinutes(boolean display) {
            this.displayMinutes = display;
            return this;
        }

        public ActiveTracker displayHours(boolean display) {
            this.displayHours = display;
            return this;
        }

        public ActiveTracker displayDays(boolean display) {
            this.displayDays = display;
            return this;
        }

        public ActiveTracker mustBeOnFuture() {
            this.mustBeOnFuture = true;
            return this;
        }

        public ActiveTracker minutesStep(int step) {
            this.minutesStep = step;
            return this;
        }

        public ActiveTracker displayListener(DisplayListener displayListener) {
            this.displayListener = displayListener;
            return this;
        }

        public ActiveTracker listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        /** Shows the picker (again, if it was closed). */
        public void display() {
            // Closing the previous dialog first means one tracker never leaves two pickers open;
            // it also resets the tracked dialog to null before the new one is stored.
            dismiss();
            final SingleDateAndTimePicker picker = new SingleDateAndTimePicker(context);
            // A null time zone or min date leaves the picker's own setting in place, while the
            // other settings are always applied.
            if (timeZone != null) {
                picker.setTimeZone(timeZone);
            }
            if (minDate != null) {
                picker.setMinDate(minDate);
            }
            picker.setMustBeOnFuture(mustBeOnFuture);
            picker.setStepMinutes(minutesStep);
            picker.setDisplayDays(displayDays);
            picker.setDisplayHours(displayHours);
            picker.setDisplayMinutes(displayMinutes);
            picker.setCurved(curved);
            if (defaultDate != null) {
                picker.setDefaultDate(defaultDate);
            }

            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            // Converts 16 dp to pixels, for example 32 px at a density of 2.0.
            int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
            content.setPadding(padding, padding, padding, padding);
            content.addView(picker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Button ok = new Button(context);
            ok.setText(android.R.string.ok);
            content.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            final Dialog shown = bottomSheet ? new BottomSheetDialog(context) : new Dialog(context);
            shown.setContentView(content);
            ok.setOnClickListener(v -> {
                // The date is read before dismissing, so the value passed to the listener is the
                // one the user confirmed.
                Date picked = picker.getDate();
                shown.dismiss();
                if (listener != null) {
                    listener.onDateSelected(picked);
                }
            });
            shown.setOnShowListener((DialogInterface d) -> {
                if (displayListener != null) {
                    displayListener.onDisplayed(picker);
                }
            });
            // Runs on every close, so onClosed fires whether the user confirmed, cancelled or the
            // code dismissed the dialog.
            shown.setOnDismissListener((DialogInterface d) -> {
                if (displayListener != null) {
                    displayListener.onClosed(picker);
                }
                // Clears the field only if it still points at this dialog, so a close arriving
                // after display() has replaced it does not drop the newer dialog.
                if (dialog == shown) {
                    dialog = null;
                }
            });
            dialog = shown;
            shown.show();
        }

        /** Closes the picker without a pick. */
        public void collapse() {
            // Same effect as pause(): the dialog closes and no date reaches the Listener, though
            // the DisplayListener still gets onClosed.
            dismiss();
        }

        /** Closes the picker without a pick, as the screen goes to the background. */
        public void pause() {
            dismiss();
        }

        private void dismiss() {
            // Dismisses only a dialog that is showing, yet forgets the reference in every case so
            // the tracker never holds a closed dialog.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
