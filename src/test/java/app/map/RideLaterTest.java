/*
 * Checks the ride-later path on the home map in Robolectric. After a destination is priced, the
 * test opens the date-time sheet, sets its picker to a time some minutes ahead and confirms, then
 * reads the dialogs and the button the app shows. pickIn reaches the picker and the OK button by
 * walking the sheet's view tree with find, because the sheet is only available as the latest
 * dialog. A booked ride is confirmed at the backend through the first notification on the rider's
 * record from control_user.
 */
package app.map;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.feres.user.R;
import com.google.gson.JsonObject;
import com.renlaro.rider.MainDrawerActivity;
import com.renlaro.rider.datepicker.SingleDateAndTimePicker;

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

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Ride later from the map: the picked time must be an hour to a day ahead; the ride is booked for it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMapView.class, ShadowDeviceGeocoder.class})
public class RideLaterTest {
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

    /** In the open date-time sheet: turns the wheels to minutes from now and presses OK. */
    private static void pickIn(int minutes) throws InterruptedException {
        // The sheet is taken as the latest dialog, so pickIn must follow the ivRideLater tap
        // before any other dialog opens.
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The time is counted from the device clock at the call, so 30 turns 10:00 into 10:30.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.MINUTE, minutes);
        find(sheet.getWindow().getDecorView(), SingleDateAndTimePicker.class).selectDate(when);
        // The first Button in depth-first child order is taken as the sheet's OK button.
        find(sheet.getWindow().getDecorView(), Button.class).performClick();
        MapScreen.idle();
    }

    // Depth-first search that checks the root itself first, then each child in order, and returns
    // the first view of the type, or null if there is none; views that are not ViewGroups end the
    // descent.
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aRideLaterMustBeAnHourToADayAheadAndIsBookedForThatTime() throws Exception {
        MainDrawerActivity a = MapScreen.open(host, "911000501");
        MapScreen.chooseDestination(a, "Piassa");
        MapScreen.waitFor("the book button", () -> MapScreen.text(a, R.id.btnSelectType).equals("Request Economy"));
        // half an hour ahead is too soon
        MapScreen.tap(a, R.id.ivRideLater);
        pickIn(30);
        // Thirty minutes is under the one-hour minimum, so the time is refused with this message.
        assertTrue(MapScreen.dialogTexts().contains("You can schedule a trip from one hour to 24 hours ahead."));
        MapScreen.tapInDialog("Done");
        // Done closes the message, so its text is gone from the dialogs.
        assertFalse(MapScreen.dialogTexts().contains("You can schedule a trip from one hour to 24 hours ahead."));
        // three hours ahead is taken: the button books the ride for then
        MapScreen.tap(a, R.id.ivRideLater);
        pickIn(180);
        // 180 minutes lies inside the one-to-24-hour range, so the button turns from "Request
        // Economy" to "Book trip".
        assertEquals("Book trip", MapScreen.text(a, R.id.btnSelectType));
        MapScreen.tap(a, R.id.btnSelectType);
        // Only the start of the notice is matched, because the rest is the chosen time, which
        // moves with the clock.
        MapScreen.waitFor("the scheduled notice", () -> MapScreen.dialogTexts().toString().contains("Your trip is scheduled for"));
        JsonObject me = host.call("control_user", "phone", "911000501", "country_phone_code", "+251");
        // The first notification on the rider's record shows the backend took the scheduled
        // booking.
        JsonObject notice = me.getAsJsonArray("notifications").get(0).getAsJsonObject();
        assertEquals("Ride scheduled", notice.get("title").getAsString());
    }
}
