/*
 * Lists a store's weekly opening hours as groups, one per StoreTime entry, whose header rows are
 * bound invisible and zero-height so only child rows are seen. A day gets one child row when it is
 * open around the clock, closed, or open with no time ranges; otherwise it gets one row per time
 * range. Child rows show the weekday name, revealed only on a day's first row, and either the
 * range or a 24-hours or closed message. Today's rows use a stronger color. The context is taken
 * in onCreateViewHolder, which must run before any bind.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.models.datamodels.StoreTime;
import com.feres.user.R;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import androidx.core.content.res.ResourcesCompat;
import sectioned.GroupedAdapter;

public class StoreTimeAdapter extends GroupedAdapter<RecyclerView.ViewHolder> {
    private List<StoreTime> storeTimes;
    private Context context;
    private Calendar dayCalendar;
    private Calendar today;

    public StoreTimeAdapter(List<StoreTime> storeTimes) {
        this.storeTimes = storeTimes;
        dayCalendar = Calendar.getInstance();
        today = Calendar.getInstance();
    }

    @Override
    public int getChildCount(int position) {
        // These counts must match onBindChildViewHolder: each branch that binds a single message
        // row returns 1, and only the ranged case returns the list size, which binding then
        // indexes by child position.
        if (storeTimes.get(position).isStoreOpenFullTime()) {
            return 1;
        } else {
            if (!storeTimes.get(position).isStoreOpenFullTime() && !storeTimes.get(position).isStoreOpen()) {
                return 1;
            } else {
                if (storeTimes.get(position).getDayTime().size() == 0) {
                    return 1;
                } else {
                    return storeTimes.get(position).getDayTime().size();
                }

            }
        }
    }

    @Override
    public int getGroupCount() {
        return storeTimes.size();
    }

    @Override
    public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int position) {
        EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
        // Headers stay in the list but collapse to zero height, so the grouping only organizes
        // child positions.
        emptyViewHolder.itemView.setVisibility(View.GONE);
        emptyViewHolder.itemView.getLayoutParams().height = 0;
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int position, int storeTime, int absolutePosition) {
        StoreTimeViewHolder storeTimeViewHolder = (StoreTimeViewHolder) holder;
        StoreTime time = storeTimes.get(position);
        // The label starts invisible on each bind so recycled rows do not keep it shown; later
        // rows of the same day keep it hidden, leaving the time column aligned.
        storeTimeViewHolder.dayLabel.setVisibility(View.INVISIBLE);
        // Calendar numbers days 1 (Sunday) to 7, and one is subtracted before comparing, so day 0
        // means Sunday; on a Tuesday DAY_OF_WEEK is 3 and day 2 is highlighted.
        if (today.get(Calendar.DAY_OF_WEEK) - 1 == time.getDay()) {
            storeTimeViewHolder.dayLabel.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_text, null));
            storeTimeViewHolder.storeTimeText.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_text, null));
        } else {
            storeTimeViewHolder.dayLabel.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_label, null));
            storeTimeViewHolder.storeTimeText.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_label, null));
        }

        // The inverse mapping: day 2 sets DAY_OF_WEEK to 3, so getDisplayName returns Tuesday in
        // the default locale. One shared calendar is reused for every bind.
        dayCalendar.set(Calendar.DAY_OF_WEEK, time.getDay() + 1);
        storeTimeViewHolder.dayLabel.setText(dayCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));

        if (time.isStoreOpenFullTime()) {
            storeTimeViewHolder.dayLabel.setVisibility(View.VISIBLE);
            storeTimeViewHolder.storeTimeText.setText(context.getResources().getString(R.string.text_open_24_hours));
        } else {
            if (!time.isStoreOpenFullTime() && !time.isStoreOpen()) {
                storeTimeViewHolder.dayLabel.setVisibility(View.VISIBLE);
                // Closed days override today's highlight with the headings color.
                storeTimeViewHolder.dayLabel.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_headings, null));
                storeTimeViewHolder.storeTimeText.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_headings, null));

                storeTimeViewHolder.storeTimeText.setText(context.getResources().getString(R.string.text_store_closed));
            } else {
                if (storeTimes.get(position).getDayTime().size() == 0) {
                    storeTimeViewHolder.dayLabel.setVisibility(View.VISIBLE);
                    storeTimeViewHolder.dayLabel.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_headings, null));
                    storeTimeViewHolder.storeTimeText.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_headings, null));

                    storeTimeViewHolder.storeTimeText.setText(context.getResources().getString(R.string.text_store_closed));
                } else {
                    // storeTime is the child index within the day; a day with ranges 9-12 and
                    // 14-18 binds two rows and labels only index 0.
                    if (storeTime == 0) {
                        storeTimeViewHolder.dayLabel.setVisibility(View.VISIBLE);
                    }
                    storeTimeViewHolder.storeTimeText.setText(time.getDayTime().get(storeTime).getStoreOpenTime() + " - " + time.getDayTime().get(storeTime).getStoreCloseTime());
                }
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types inflate the same layout; headers use it as an empty holder that
        // onBindGroupViewHolder collapses.
        context = parent.getContext();
        // any other type is a hidden section header
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_store_time, parent, false);
            return new StoreTimeViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_store_time, parent, false);
            return new EmptyViewHolder(view);
        }
    }

    protected class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    protected class StoreTimeViewHolder extends RecyclerView.ViewHolder {
        MyAppTitleFontTextView dayLabel;
        MyFontTextView storeTimeText;

        public StoreTimeViewHolder(View itemView) {
            super(itemView);
            dayLabel = itemView.findViewById(R.id.tvDow);
            storeTimeText = itemView.findViewById(R.id.tvStoreTime);
        }
    }
}
