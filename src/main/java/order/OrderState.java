package order;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The schedule of a future (scheduled) mart order: the date and time the user picks, in the
 * store's time zone. openDatePicker/openTimePicker show the system pickers; each pick updates the
 * calendar and its display text, then tells the listener. The texts stay empty until picked.
 */
public class OrderState {

    /** Told the calendar after a date is picked. */
    public interface OnScheduleDateListener {
        void onDateSet(Calendar calendar);
    }

    /** Told the calendar after a time is picked. */
    public interface OnScheduleTimeListener {
        void onTimeSet(Calendar calendar);
    }

    private final TimeZone timeZone;
    private final Calendar calendar;
    private String dateText = "";
    private String timeText = "";

    /** A schedule in the given time zone id (the device's when empty or unknown), starting now. */
    public OrderState(String timeZoneId) {
        timeZone = timeZoneId == null || timeZoneId.isEmpty() ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZoneId);
        calendar = Calendar.getInstance(timeZone);
    }

    /** Shows a date picker from today on; the pick sets the calendar's day and the date text. */
    public void openDatePicker(Activity activity, final OnScheduleDateListener listener) {
        DatePickerDialog dialog = new DatePickerDialog(activity, (view, year, month, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            dateText = format("dd MMM yyyy");
            if (listener != null) {
                listener.onDateSet(calendar);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        Calendar today = Calendar.getInstance(timeZone);
        dialog.getDatePicker().setMinDate(today.getTimeInMillis() - 1000);
        dialog.show();
    }

    /** Shows a time picker; the pick sets the calendar's hour and minute and the time text. */
    public void openTimePicker(Activity activity, final OnScheduleTimeListener listener) {
        TimePickerDialog dialog = new TimePickerDialog(activity, (view, hourOfDay, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            timeText = format("hh:mm a");
            if (listener != null) {
                listener.onTimeSet(calendar);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        dialog.show();
    }

    public Calendar getScheduleCalendar() {
        return calendar;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public String getScheduleDateText() {
        return dateText;
    }

    public String getDateText() {
        return dateText;
    }

    public String getScheduleTimeText() {
        return timeText;
    }

    public String getTimeText() {
        return timeText;
    }

    private String format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(timeZone);
        return format.format(calendar.getTime());
    }
}
