/*
 * Each test signs in a rider and seeds one notification through the host's control call, then
 * checks that NotificationsListActivity shows it in two ways: by tapping its list row, and by
 * tapping the system notification that the host's push delivery posts. The list and the detail
 * pane live in the same activity, so the tests check which view is shown rather than which
 * activity runs. The host created in start is closed in stop after each test.
 */
package com.renlaro.rider;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.feres.user.R;

import harness.Host;
import harness.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notifications list with its detail pane, and an admin push that opens the pane directly. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsListTest {
    private Host host;
    private String userId;

    @Before
    public void start() throws Exception {
        host = new Host();
        // signedInUser returns a JSON object, and only its user_id is kept, as the key for the
        // seeded notification.
        userId = host.signedInUser("911000405", "Abebe").get("user_id").getAsString();
        // The title and message are the exact texts that both tests later read back from the
        // detail pane.
        host.call("control_notify", "user_id", userId, "title", "Holiday offer", "message", "Rides are 20% off today.");
    }

    @After
    public void stop() {
        host.close();
    }

    /**
     * Converts the TextView's CharSequence to a String, so that assertEquals compares content
     * rather than object types.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aRowOpensItsDetailAndBackReturnsToTheList() throws Exception {
        Activity list = host.launch(NotificationsListActivity.class, null);
        assertTrue(Screens.visibleTexts(list).contains("Holiday offer"));
        // The list shows "Welcome" beside the seeded offer, and the asserts that follow expect row
        // 0 to be the offer.
        assertTrue(Screens.visibleTexts(list).contains("Welcome"));
        Screens.tapRow((RecyclerView) list.findViewById(R.id.history_recycler_view), 0);
        assertTrue(list.findViewById(R.id.linear_message_content).isShown());
        assertEquals("Holiday offer", text(list, R.id.message_title));
        assertEquals("Rides are 20% off today.", text(list, R.id.message_body));

        // Back from the detail pane must close only the pane: the activity keeps running and the
        // list is shown again.
        list.onBackPressed();
        assertFalse(list.isFinishing());
        assertTrue(list.findViewById(R.id.history_recycler_view).isShown());
    }

    @Test
    public void aPushWithAMessageOpensTheDetailDirectly() throws Exception {
        // deliverPushes returns how many pushes it delivered to the given device, and only the
        // seeded notification is expected.
        assertEquals(1, host.deliverPushes("device-911000405"));
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // The content intent is a PendingIntent, and its Robolectric shadow exposes the Intent it
        // wraps, which is then launched as if tapped.
        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(NotificationsListActivity.class.getName(), tapped.getComponent().getClassName());

        // Launching with the tapped intent must open the detail pane at once, with no row tap.
        Activity detail = host.launch(NotificationsListActivity.class, tapped);
        assertTrue(detail.findViewById(R.id.linear_message_content).isShown());
        assertEquals("Holiday offer", text(detail, R.id.message_title));
        assertEquals("Rides are 20% off today.", text(detail, R.id.message_body));
    }
}
