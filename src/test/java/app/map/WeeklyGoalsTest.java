package app.map;

import android.app.Dialog;

import androidx.recyclerview.widget.RecyclerView;

import com.feres.user.R;
import com.google.gson.JsonElement;
import com.renlaro.rider.MainDrawerActivity;

import harness.Host;
import harness.ShadowDeviceGeocoder;
import harness.ShadowMapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Weekly goals from the map's offers: one goal is set, then turned off again. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMapView.class, ShadowDeviceGeocoder.class})
public class WeeklyGoalsTest {
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
    }

    @After
    public void stop() {
        MapScreen.close();
        host.close();
    }

    private String goal() throws Exception {
        JsonElement g = host.call("control_user", "phone", "911000701", "country_phone_code", "+251").get("weekly_goal_id");
        return g == null || g.isJsonNull() ? null : g.getAsString();
    }

    /** Opens the goals sheet from "Offers", switches the goal in row i (-1: none), activates, and goes back. */
    private static void goals(MainDrawerActivity a, int row) throws Exception {
        MapScreen.tap(a, R.id.tvOffer);
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView list = sheet.findViewById(R.id.rcOffers);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        if (row >= 0) {
            list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.swStatus).performClick();
        }
        sheet.findViewById(R.id.btnActivateGoal).performClick();
        MapScreen.idle();
        sheet.onBackPressed();
    }

    @Test
    public void aGoalIsSetAndTurnedOff() throws Exception {
        MainDrawerActivity a = MapScreen.open(host, "911000701");
        MapScreen.tapInDialog("OK"); // the one-time notice of the miles awarded at sign-up
        goals(a, -1); // nothing chosen: nothing is asked of the server
        assertEquals(null, goal());
        goals(a, 1);
        assertEquals("goal-10", goal());
        assertTrue(MapScreen.dialogTexts().contains("Your weekly goal is active."));
        MapScreen.tapInDialog("OK");
        goals(a, 1); // the active goal switched off
        assertEquals(null, goal());
        assertTrue(MapScreen.dialogTexts().contains("Your weekly goal is turned off."));
        MapScreen.tapInDialog("Done");
        assertFalse(MapScreen.dialogTexts().contains("Your weekly goal is turned off."));
    }
}
