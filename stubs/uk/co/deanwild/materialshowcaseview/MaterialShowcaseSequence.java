/*
 * Stand-in for uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence (materialshowcaseview
 * library, not served here). Shows its MaterialShowcaseViews one after the other. With a sequence
 * id it is single-use: how far the user got is kept in the shared preferences
 * "material_showcaseview_prefs" (key "status_" + id, -1 once finished), so a started sequence
 * resumes where it stopped and a finished one never shows again. The listeners hear each item
 * shown and dismissed with its position (0-based).
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedList;
import java.util.Queue;

public class MaterialShowcaseSequence implements MaterialShowcaseView.DismissListener {

    public interface OnSequenceItemShownListener {
        void onShow(MaterialShowcaseView itemView, int position);
    }

    public interface OnSequenceItemDismissedListener {
        void onDismiss(MaterialShowcaseView itemView, int position);
    }

    static final String PREFS_NAME = "material_showcaseview_prefs";
    private static final int SEQUENCE_FINISHED = -1;

    private final Activity activity;
    private final String sequenceId;
    private final Queue<MaterialShowcaseView> queue = new LinkedList<>();
    private ShowcaseConfig config;
    private int position;
    private OnSequenceItemShownListener shownListener;
    private OnSequenceItemDismissedListener dismissedListener;

    public MaterialShowcaseSequence(Activity activity) {
        this(activity, null);
    }

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public void setOnItemShownListener(OnSequenceItemShownListener listener) {
        this.shownListener = listener;
    }

    public void setOnItemDismissedListener(OnSequenceItemDismissedListener listener) {
        this.dismissedListener = listener;
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView item) {
        if (item != null) queue.add(item);
        return this;
    }

    public void start() {
        if (sequenceId != null) {
            int status = readStatus();
            if (status == SEQUENCE_FINISHED) return;
            // Skip the items the user already went through.
            for (int i = 0; i < status && !queue.isEmpty(); i++) queue.poll();
            position = status;
        }
        showNext();
    }

    private void showNext() {
        MaterialShowcaseView item = queue.poll();
        if (item == null || activity.isFinishing()) {
            if (item == null) writeStatus(SEQUENCE_FINISHED);
            return;
        }
        if (config != null) item.setDelay(config.getDelay());
        item.setDismissListener(this);
        item.show(activity);
        if (shownListener != null) shownListener.onShow(item, position);
    }

    @Override
    public void onDismissed(MaterialShowcaseView view) {
        view.setDismissListener(null);
        if (dismissedListener != null) dismissedListener.onDismiss(view, position);
        if (sequenceId != null) {
            position++;
            writeStatus(position);
        }
        showNext();
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private int readStatus() {
        return prefs().getInt("status_" + sequenceId, 0);
    }

    private void writeStatus(int status) {
        if (sequenceId != null) prefs().edit().putInt("status_" + sequenceId, status).apply();
    }
}
