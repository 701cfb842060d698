/*
 * Drives the trip chat from an accepted trip. An empty send is refused with a toast and stores
 * nothing, and a typed message appears in the list and on the trip. A driver message written
 * through the host shows up once the push is delivered. OnTrip provides the trip, the screen, the
 * device and the waiting helpers.
 */
package com.renlaro.rider;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.map.OnTrip;

import com.feres.user.R;

import harness.ShadowMapView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The trip chat with the driver, opened from the trip screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMapView.class)
public class ChatActivityTest extends OnTrip {

    /**
     * Joins each row's message field with a trailing bar, so two rows read as "a|b|". It returns
     * an empty string while the list has no adapter.
     */
    private static String messages(ChatActivity chat) throws Exception {
        ListAdapter list = ((ListView) chat.findViewById(R.id.list_view)).getAdapter();
        StringBuilder all = new StringBuilder();
        for (int i = 0; list != null && i < list.getCount(); i++) {
            all.append(((JSONObject) list.getItem(i)).getString("message")).append('|');
        }
        return all.toString();
    }

    @Test
    public void theRiderAndTheDriverWriteInTheTripChat() throws Exception {
        accepted("911000301", 1);
        tap(R.id.llChat);
        Intent open = shadowOf(screen).getNextStartedActivity();
        // The chat is built from the very intent the trip screen started, so it carries that
        // screen's extras.
        ChatActivity chat = (ChatActivity) opened(Robolectric.buildActivity(ChatActivity.class, open).setup().get());
        settle();

        chat.findViewById(R.id.btnSend).performClick(); // nothing typed
        settle();
        assertEquals("Enter a message", ShadowToast.getTextOfLatestToast());
        assertEquals(0, trip().getAsJsonArray("chats").size());

        ((EditText) chat.findViewById(R.id.inputMsg)).setText("I am at the gate");
        chat.findViewById(R.id.btnSend).performClick();
        // The list fills after the send answers, so the test waits instead of asserting at once.
        until(() -> messages(chat).equals("I am at the gate|"));
        assertEquals(1, trip().getAsJsonArray("chats").size());

        // The driver's message exists only on the server at this point; the open chat shows it
        // after the push below.
        host.call("control_driver_chat", "trip_id", tripId, "message", "Coming in 2 minutes");
        host.deliverPushes(device); // push 556: the open chat reloads
        until(() -> messages(chat).equals("I am at the gate|Coming in 2 minutes|"));
    }
}
