package harness;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What the harness and the tests do as the host and as a person looking at the screen. */
public final class Screens {
    private Screens() {
    }

    /** The screens settle has shown and not destroyed. */
    private static final java.util.Set<ActivityController<? extends Activity>> live = new java.util.LinkedHashSet<>();

    /** Ends every screen still alive, as the process ending would (their timers stop with them). */
    public static void endAll() {
        for (ActivityController<? extends Activity> controller : live) {
            if (controller.get().isDestroyed()) {
                continue;
            }
            // The activity's own stage, not the controller's: settle moves screens on by itself.
            Stage stage = ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(controller.get());
            if (stage == Stage.RESUMED) {
                controller.pause();
            }
            if (stage == Stage.RESUMED || stage == Stage.PAUSED || stage == Stage.STARTED) {
                controller.stop();
            }
            controller.destroy();
        }
        live.clear();
    }

    /**
     * Runs the main looper (and waits briefly for network replies) until no activity is started
     * any more, doing what Android does with the activities: each started one is created and
     * shown, the one it covers is paused and stopped, and a finished one is destroyed.
     * Returns the one on top.
     */
    public static Activity settle(ActivityController<? extends Activity> controller) throws InterruptedException {
        live.add(controller);
        for (int round = 0; round < 50; round++) {
            ShadowLooper.idleMainLooper();
            Activity activity = controller.get();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type;
                try {
                    type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError("Started " + next.getComponent().getClassName() + ", which is not in the build");
                }
                controller.pause();
                ActivityController<? extends Activity> started = Robolectric.buildActivity(type, next).setup();
                live.add(started);
                controller.stop();
                if (activity.isFinishing()) {
                    controller.destroy();
                    live.remove(controller);
                }
                controller = started;
                round = 0;
                continue;
            }
            Thread.sleep(100);
        }
        return controller.get();
    }

    /** The texts of the TextViews (buttons and fields too) that are shown, top to bottom. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                texts.add("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Runs the main looper with the clock moving on 100 ms a round (so delayed posts and timers
     * run), waiting briefly for network replies, until the condition holds; at most 100 rounds.
     * A slow machine gets up to 20 s of real time for the replies: after the 100 rounds the looper
     * runs what is due without moving the clock. Returns whether it held.
     */
    public static boolean runUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        for (int round = 0; round < 100 || System.currentTimeMillis() < deadline; round++) {
            if (round < 100) {
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            } else {
                ShadowLooper.idleMainLooper();
            }
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The dialog of this type shown last that is still on screen, or null. */
    public static <T extends android.app.Dialog> T shown(Class<T> type) {
        List<android.app.Dialog> dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return type.cast(dialogs.get(i));
            }
        }
        return null;
    }

    /**
     * Lays a list out on a tall screen, 1080 wide, so that its rows have views to tap and read.
     * Forced, because View.measure reuses a size it measured before for the same spec; a frame
     * may since have laid the list out at its height on the small test screen, with no rows.
     */
    public static void layOut(androidx.recyclerview.widget.RecyclerView list) {
        list.forceLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
    }

    /**
     * Taps a row of a list as a finger does (touch down and up at the row's middle), so the list's
     * touch listeners (RecyclerTouchListener) see the tap; lays the list out first if it was not.
     */
    public static void tapRow(androidx.recyclerview.widget.RecyclerView list, int position) {
        if (list.getWidth() == 0 || list.getHeight() == 0) {
            layOut(list);
        }
        androidx.recyclerview.widget.RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("no row " + position + " shown in the list");
        }
        View row = holder.itemView;
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Taps the view of a list row (or the row's child viewId; 0 = the row itself), as a click does. */
    public static void row(androidx.recyclerview.widget.RecyclerView list, int position, int viewId) {
        layOut(list);
        androidx.recyclerview.widget.RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        org.junit.Assert.assertNotNull("no row " + position, holder);
        (viewId == 0 ? holder.itemView : holder.itemView.findViewById(viewId)).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The dialog on top: the latest shown that is still showing, or null. */
    public static android.app.Dialog dialog() {
        return shown(android.app.Dialog.class);
    }

    /** The screen the activity started last, created and shown, then settled. */
    public static Activity next(Activity from) throws InterruptedException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertNotNull("nothing was started", intent);
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return settle(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
