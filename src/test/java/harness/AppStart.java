package harness;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertFalse;

/**
 * The start: does the host's part (Host: the backend stand-in on a free loopback port with the
 * app's server setting pointed at it, permissions, a location fix, the app's content providers),
 * launches the manifest's MAIN/LAUNCHER activity as Android would, lets the looper run, and prints
 * the activity it reached and that screen's visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMapView.class, ShadowDeviceGeocoder.class, ShadowPlayServices.class})
public class AppStart {

    @Test
    public void start() throws Exception {
        try (Host host = new Host()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(host.app.getPackageName());
            List<ResolveInfo> found = host.app.getPackageManager().queryIntentActivities(main, 0);
            assertFalse("no launcher activity in the manifest", found.isEmpty());
            String name = found.get(0).activityInfo.name;
            Class<? extends Activity> launcher;
            try {
                launcher = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new AssertionError("The launcher activity " + name + " is not on the class path");
            }
            Activity shown = host.launch(launcher, main);
            System.out.println("Reached: " + shown.getClass().getName());
            for (String text : Screens.visibleTexts(shown)) {
                System.out.println("  " + text);
            }
        }
    }
}
