package harness;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What the harness and the tests do as the host and as a person looking at the screen. */
public final class Screens {
    private Screens() {
    }

    /**
     * Runs the main looper (and waits briefly for network replies) until no activity is started
     * any more, doing what Android does with the activities: each started one is created and
     * shown, the one it covers is paused and stopped, and a finished one is destroyed.
     * Returns the one on top.
     */
    public static Activity settle(ActivityController<? extends Activity> controller) throws InterruptedException {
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
                controller.stop();
                if (activity.isFinishing()) {
                    controller.destroy();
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
}
