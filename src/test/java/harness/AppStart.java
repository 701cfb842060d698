package harness;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import backend.Backend;
import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertNotNull;

/**
 * The start: does the host's part. Runs the backend stand-in on a free loopback port, points the
 * app's server setting at it, launches the manifest's MAIN/LAUNCHER activity as Android would,
 * lets the looper run, and prints the activity it reached and that screen's visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMapView.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer backend = Backend.start(0);
        System.setProperty("rider.server", backend.baseUrl());
        try {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(main, 0);
            assertNotNull("no launcher activity in the manifest", found.isEmpty() ? null : found);
            String name = found.get(0).activityInfo.name;
            Class<? extends Activity> launcher;
            try {
                launcher = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new AssertionError("The launcher activity " + name + " is not in the build yet");
            }
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(launcher, main.setClassName(
                            RuntimeEnvironment.getApplication(), name)).setup();
            Activity shown = Screens.settle(controller);
            System.out.println("Reached: " + shown.getClass().getName());
            for (String text : Screens.visibleTexts(shown)) {
                System.out.println("  " + text);
            }
        } finally {
            backend.stop();
        }
    }
}
