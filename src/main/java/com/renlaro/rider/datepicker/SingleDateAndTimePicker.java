/*
 * Three NumberPicker wheels sit side by side, with the day wheel twice as wide. The day wheel's
 * indices map into a list of midnight Calendars, the hour wheel holds 0 to 23, and the minute
 * wheel holds step indices. Setters that change the range, the zone or the step call rebuild,
 * which refills the days and labels and then reselects the date shown before. Wheel moves and
 * selectDate end in onWheelChanged, which raises the choice to the lower limit and notifies the
 * listeners.
 */
package com.renlaro.rider.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.feres.user.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A date-and-time picker made of three wheels: day, hour and minute. Days run from the minimum
 * date (today when none is set) to the maximum date (30 days on when none is set); minutes move
 * in steps of stepMinutes. With mustBeOnFuture, a choice before the minimum date (or before now)
 * is moved up to it. Every change is reported to the OnDateChangedListeners with the day's label
 * and the chosen date.
 */
public class SingleDateAndTimePicker extends LinearLayout {

    /**
     * Receives the day wheel's label (the today text or a formatted date) and the full chosen
     * Date.
     */
    public interface OnDateChangedListener {
        void onDateChanged(String displayed, Date date);
    }

    /**
     * Used when no maximum is set: the last day is the first day plus 30, so 31 days are listed.
     */
    private static final int DEFAULT_DAYS_SHOWN = 30;

    private final NumberPicker dayPicker;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private final List<OnDateChangedListener> listeners = new ArrayList<>();
    /**
     * One midnight Calendar per day-wheel index, in order; getDate and selectDate translate
     * between these and the wheel value.
     */
    private final List<Calendar> days = new ArrayList<>();

    private TimeZone timeZone = TimeZone.getDefault();
    private Date minDate;
    private Date maxDate;
    private Date defaultDate;
    private boolean mustBeOnFuture;
    /**
     * Minutes per step of the minute wheel, kept between 1 and 30 by setStepMinutes.
     */
    private int stepMinutes = 1;
    private String todayText;

    public SingleDateAndTimePicker(Context context) {
        this(context, null);
    }

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        todayText = context.getString(R.string.picker_today);
        // Widths are 0 and split by weight, so the 2:1:1 weights give the day wheel half the row.
        dayPicker = addWheel(context, 2f);
        hourPicker = addWheel(context, 1f);
        minutePicker = addWheel(context, 1f);
        // One shared listener: any wheel move reruns the lower-limit check and notifies the
        // listeners.
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                onWheelChanged();
            }
        };
        dayPicker.setOnValueChangedListener(onChange);
        hourPicker.setOnValueChangedListener(onChange);
        minutePicker.setOnValueChangedListener(onChange);
        // Fills the wheels once so the picker works before any setter runs; todayText must already
        // be set, because rebuild uses it for the labels.
        rebuild();
    }

    private NumberPicker addWheel(Context context, float weight) {
        NumberPicker picker = new NumberPicker(context);
        // Blocks focus on the wheel's inner text field, so the value is chosen by scrolling and
        // not typed.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight);
        addView(picker, params);
        return picker;
    }

    public void setTimeZone(TimeZone timeZone) {
        // A null zone keeps the current one, but the wheels are rebuilt either way.
        if (timeZone != null) this.timeZone = timeZone;
        rebuild();
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
        // With a null minimum the first day is today, and there is no lower limit unless
        // mustBeOnFuture is set.
        rebuild();
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
        rebuild();
    }

    public void setDefaultDate(Date defaultDate) {
        this.defaultDate = defaultDate;
        // Only turns the wheels and does not widen the range; a date past the last day lands on
        // the last day, and one before the first day lands on the first.
        if (defaultDate != null) selectDate(calendarOf(defaultDate));
    }

    public void setMustBeOnFuture(boolean mustBeOnFuture) {
        this.mustBeOnFuture = mustBeOnFuture;
        // Turning the flag on applies the check at once; turning it off leaves the current choice
        // as it is.
        if (mustBeOnFuture) onWheelChanged();
    }

    public void setStepMinutes(int stepMinutes) {
        // Read before the step changes, because getDate multiplies the wheel index by stepMinutes:
        // index 2 means minute 30 with 15-minute steps but minute 10 with 5-minute steps.
        Date keep = getDate();
        // Clamped to 1..30, so 0 or a negative becomes 1 and 45 becomes 30; a step of 7 gives 60 /
        // 7 = 8 labels, 00 to 49.
        this.stepMinutes = Math.max(1, Math.min(30, stepMinutes));
        rebuild();
        // rebuild reads its date after the step has already changed, so this call restores the
        // date captured under the old step.
        selectDate(calendarOf(keep));
    }

    public void setDisplayDays(boolean display) {
        dayPicker.setVisibility(display ? VISIBLE : GONE);
    }

    public void setDisplayHours(boolean display) {
        hourPicker.setVisibility(display ? VISIBLE : GONE);
    }

    public void setDisplayMinutes(boolean display) {
        minutePicker.setVisibility(display ? VISIBLE : GONE);
    }

    /** Kept for callers of the curved-wheel look; these wheels are always flat. */
    public void setCurved(boolean curved) {
    }

    public void addOnDateChangedListener(OnDateChangedListener listener) {
        // Null is ignored; a listener added twice is called twice.
        if (listener != null) listeners.add(listener);
    }

    /** The date the wheels show now, in the picker's time zone. */
    public Date getDate() {
        // With no days listed, the current time is returned.
        if (days.isEmpty()) return new Date();
        // Cloned so that setting the time does not alter the stored midnight entry.
        Calendar calendar = (Calendar) days.get(dayPicker.getValue()).clone();
        calendar.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
        // The minute wheel holds a step index: index 3 with a 15-minute step gives minute 45.
        calendar.set(Calendar.MINUTE, minutePicker.getValue() * stepMinutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** Turns the wheels to the given date (the nearest allowed one). */
    public void selectDate(Calendar calendar) {
        if (calendar == null || days.isEmpty()) return;
        // Re-expressed in the picker's zone so that YEAR and DAY_OF_YEAR compare against days
        // built in the same zone.
        Calendar wanted = calendarOf(calendar.getTime());
        int dayIndex = 0;
        for (int i = 0; i < days.size(); i++) {
            Calendar day = days.get(i);
            if (day.get(Calendar.YEAR) == wanted.get(Calendar.YEAR)
                    && day.get(Calendar.DAY_OF_YEAR) == wanted.get(Calendar.DAY_OF_YEAR)) {
                dayIndex = i;
                break;
            }
            // If no day matches, dayIndex ends on the last day before the wanted date, or stays 0
            // when every day is later; a date past the range therefore selects the last day.
            if (day.before(wanted)) dayIndex = i;
        }
        dayPicker.setValue(dayIndex);
        hourPicker.setValue(wanted.get(Calendar.HOUR_OF_DAY));
        // Integer division rounds down to a step: minute 37 with a 15-minute step gives index 2,
        // which is minute 30. The min keeps the index on the wheel.
        minutePicker.setValue(Math.min(minutePicker.getMaxValue(), wanted.get(Calendar.MINUTE) / stepMinutes));
        // Runs the lower-limit check, which may move the wheels again, and then notifies the
        // listeners.
        onWheelChanged();
    }

    private Calendar calendarOf(Date date) {
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTime(date);
        return calendar;
    }

    private Date lowerLimit() {
        Date now = new Date();
        if (minDate != null) return minDate;
        // With no minimum, only mustBeOnFuture sets a floor, and that floor is the current moment.
        return mustBeOnFuture ? now : null;
    }

    private void rebuild() {
        // The date to restore is taken before days is cleared, because getDate reads days and the
        // wheels.
        Date keep = days.isEmpty() ? (defaultDate != null ? defaultDate : new Date()) : getDate();
        days.clear();
        // Days start at midnight of the minimum date, or of today, in the picker's zone.
        Calendar first = calendarOf(minDate != null ? minDate : new Date());
        first.set(Calendar.HOUR_OF_DAY, 0);
        first.set(Calendar.MINUTE, 0);
        first.set(Calendar.SECOND, 0);
        first.set(Calendar.MILLISECOND, 0);
        // With a maximum, the last listed day is the one that contains it, because that day's
        // midnight is not after it.
        Calendar last = calendarOf(maxDate != null ? maxDate : new Date(first.getTimeInMillis()));
        if (maxDate == null) last.add(Calendar.DAY_OF_YEAR, DEFAULT_DAYS_SHOWN);
        Calendar day = (Calendar) first.clone();
        Calendar today = calendarOf(new Date());
        // Set to the picker's zone so the labels name the same days as the Calendars.
        SimpleDateFormat format = new SimpleDateFormat("EEE d MMM", Locale.getDefault());
        format.setTimeZone(timeZone);
        List<String> labels = new ArrayList<>();
        while (!day.after(last)) {
            days.add((Calendar) day.clone());
            boolean isToday = day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                    && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
            // The entry that falls on the current date gets the today text instead of a formatted
            // label.
            labels.add(isToday ? todayText : format.format(day.getTime()));
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        // The old labels are cleared first so they are never held against the new range while the
        // minimum and maximum change.
        dayPicker.setDisplayedValues(null);
        dayPicker.setMinValue(0);
        dayPicker.setMaxValue(days.size() - 1);
        dayPicker.setDisplayedValues(labels.toArray(new String[0]));
        // No wrap, so scrolling past the last day does not jump back to the first.
        dayPicker.setWrapSelectorWheel(false);

        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.US, "%02d", value);
            }
        });

        // One entry per step: a 15-minute step gives 4 labels, 00, 15, 30 and 45.
        int steps = 60 / stepMinutes;
        String[] minuteLabels = new String[steps];
        for (int i = 0; i < steps; i++) minuteLabels[i] = String.format(Locale.US, "%02d", i * stepMinutes);
        minutePicker.setDisplayedValues(null);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(steps - 1);
        minutePicker.setDisplayedValues(minuteLabels);
        // Restores the earlier date within the new range and step, and reports it through
        // onWheelChanged.
        selectDate(calendarOf(keep));
    }

    private void onWheelChanged() {
        if (days.isEmpty()) return;
        Date chosen = getDate();
        Date lower = lowerLimit();
        // Only a date before the floor is moved; a later date passes unchanged.
        if (lower != null && chosen.before(lower)) {
            Calendar up = calendarOf(lower);
            // Round up to the next allowed minute step.
            int minute = up.get(Calendar.MINUTE);
            // Rounds up to the step: minute 37 with a 15-minute step gives ((37 + 14) / 15) * 15 =
            // 45, so 8 minutes are added; minute 50 gives 60, and adding 10 rolls into the next
            // hour.
            int rounded = ((minute + stepMinutes - 1) / stepMinutes) * stepMinutes;
            up.add(Calendar.MINUTE, rounded - minute);
            // selectWithoutCheck does not call onWheelChanged, so setting the wheels here does not
            // start the check again.
            selectWithoutCheck(up);
            // Read again from the wheels, so the reported date is the one they show.
            chosen = getDate();
        }
        // The label of the selected day, as shown on the day wheel.
        String displayed = dayPicker.getDisplayedValues()[dayPicker.getValue()];
        // Iterates over a copy, so a listener may add listeners during its callback without
        // disturbing the loop.
        for (OnDateChangedListener listener : new ArrayList<>(listeners)) {
            listener.onDateChanged(displayed, chosen);
        }
    }

    /**
     * Places the wheels like selectDate, but without the nearest-day fallback or the follow-up
     * check; a day that is not listed leaves the day wheel where it was.
     */
    private void selectWithoutCheck(Calendar wanted) {
        for (int i = 0; i < days.size(); i++) {
            Calendar day = days.get(i);
            if (day.get(Calendar.YEAR) == wanted.get(Calendar.YEAR)
                    && day.get(Calendar.DAY_OF_YEAR) == wanted.get(Calendar.DAY_OF_YEAR)) {
                dayPicker.setValue(i);
                break;
            }
        }
        hourPicker.setValue(wanted.get(Calendar.HOUR_OF_DAY));
        minutePicker.setValue(Math.min(minutePicker.getMaxValue(), wanted.get(Calendar.MINUTE) / stepMinutes));
    }
}
