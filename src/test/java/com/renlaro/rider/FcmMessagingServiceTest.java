/*
 * Robolectric tests that feed push messages into FcmMessagingService and check what each message
 * code leads to: the local broadcast it fires, the screen its notification opens, a system
 * broadcast, or a restart of the app. A LocalBroadcastManager receiver registered in start()
 * records every expected local action into broadcasts. push() clears that list and all
 * notifications before each delivery, so every check after a push sees only that push's effects. A
 * second test hands the service a new device token and polls the test server until the user's
 * record holds it.
 */
package com.renlaro.rider;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.renlaro.rider.mart.OrderTrackActivity;

import harness.Host;
import harness.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages: each code the service routes, to its broadcast and notification; a new device token. */
@RunWith(RobolectricTestRunner.class)
public class FcmMessagingServiceTest {
    /**
     * Every local action the routing can fire; the recorder is registered for exactly these, so a
     * local broadcast with any other action never reaches broadcasts.
     */
    private static final String[] LOCAL = {"renlaro.client.ACCEPTED", "renlaro.client.PROVIDER_ARRIVED",
            "renlaro.client.TRIP_START", "renlaro.client.TRIP_END", "renlaro.client.TRIP_COMPLETE",
            "renlaro.client.NO_PROVIDER_FOUND", "renlaro.client.TRIP_CANCEL_BY_PROVIDER",
            "renlaro.client.PROVIDER_FORWARDED", "renlaro.client.WAITING_FOR_TIP", "edelivery.ACTION_ORDER_STATUS",
            "com.renlaro.rider.USER_NEW_CHAT"};

    private Host host;
    private NotificationManager notifications;
    /**
     * Actions in the order they arrive; push() empties it before each delivery.
     */
    private final List<String> broadcasts = new ArrayList<>();
    private final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent.getAction());
        }
    };

    @Before
    public void start() throws Exception {
        Host.freshProcess();
        host = new Host();
        notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        IntentFilter filter = new IntentFilter();
        for (String action : LOCAL) {
            filter.addAction(action);
        }
        // Registered with LocalBroadcastManager, so system-wide broadcasts are not recorded here;
        // that is why codes 215 and 216 are checked through the application's shadow instead.
        LocalBroadcastManager.getInstance(host.app).registerReceiver(recorder, filter);
    }

    @After
    public void stop() {
        // Unregisters so the recorder stays attached only for the test that registered it.
        LocalBroadcastManager.getInstance(host.app).unregisterReceiver(recorder);
        host.close();
    }

    /** Delivers a push with this code; returns what its notification opens (null: no notification). */
    private Intent push(String code) {
        // Both are cleared first; otherwise shown.get(0) could be an earlier push's notification
        // and broadcasts could hold earlier actions.
        broadcasts.clear();
        notifications.cancelAll();
        Bundle data = new Bundle();
        // The code travels as "message"; "push_data1" is checked later to reach the order-tracking
        // screen unchanged.
        data.putString("message", code);
        data.putString("title", "Rider");
        data.putString("push_data1", "order-7");
        // setupService creates the service and runs its creation before the message is handed to
        // onMessageReceived.
        Robolectric.setupService(FcmMessagingService.class).onMessageReceived(new RemoteMessage(data));
        // LocalBroadcastManager.sendBroadcast delivers through the main looper, so it is idled
        // before the recorder and notifications are read.
        ShadowLooper.idleMainLooper();
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        if (shown.isEmpty()) {
            return null;
        }
        // A PendingIntent may hold a stack of activities; the last saved intent is the one shown
        // on top, which is the one returned.
        Intent[] opens = shadowOf(shown.get(0).contentIntent).getSavedIntents();
        return opens[opens.length - 1];
    }

    @Test
    public void eachMessageCodeLeadsToItsBroadcastAndNotification() {
        // Code and action suffix pairs; 200 and 203 both map to ACCEPTED, and all eight open
        // MainDrawerActivity.
        String[][] trip = {{"200", "ACCEPTED"}, {"203", "ACCEPTED"}, {"204", "PROVIDER_ARRIVED"}, {"206", "TRIP_START"},
                {"209", "TRIP_END"}, {"211", "TRIP_COMPLETE"}, {"213", "NO_PROVIDER_FOUND"}, {"214", "TRIP_CANCEL_BY_PROVIDER"}};
        for (String[] c : trip) {
            // The code is the assertion message, so a failure names the code that routed wrongly.
            assertEquals(c[0], MainDrawerActivity.class.getName(), push(c[0]).getComponent().getClassName());
            assertEquals(c[0], List.of("renlaro.client." + c[1]), broadcasts);
        }
        // These two codes still broadcast but show no notification, so push() returns null for
        // them.
        for (String[] c : new String[][] {{"217", "PROVIDER_FORWARDED"}, {"240", "WAITING_FOR_TIP"}}) {
            assertEquals(c[0], null, push(c[0]));
            assertEquals(c[0], List.of("renlaro.client." + c[1]), broadcasts);
        }
        // Order-status codes in two ranges, 2001 to 2005 and 2081 to 2087; each one opens
        // OrderTrackActivity carrying push_data1 and fires the single order-status action.
        for (String order : new String[] {"2001", "2002", "2003", "2004", "2005", "2081", "2082", "2083", "2084", "2085", "2086", "2087"}) {
            Intent opens = push(order);
            assertEquals(order, OrderTrackActivity.class.getName(), opens.getComponent().getClassName());
            assertEquals("order-7", opens.getStringExtra("push_data1"));
            assertEquals(order, List.of("edelivery.ACTION_ORDER_STATUS"), broadcasts);
        }
        assertEquals(ChatActivity.class.getName(), push("556").getComponent().getClassName());
        assertEquals(List.of("com.renlaro.rider.USER_NEW_CHAT"), broadcasts);

        // 215 and 216 send application-wide broadcasts, so their actions are read from the
        // shadow's list; the last two entries come in push order, approval first, then decline.
        push("215");
        push("216");
        List<Intent> system = shadowOf(host.app).getBroadcastIntents();
        assertEquals("renlaro.client.CLIENT_APPROVED", system.get(system.size() - 2).getAction());
        assertEquals("renlaro.client.CLIENT_DECLINE", system.get(system.size() - 1).getAction());

        // Code 220 starts MainActivity directly, with FLAG_ACTIVITY_CLEAR_TASK set so the existing
        // task is cleared.
        push("220");
        Intent restart = shadowOf(host.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // Text that is not a code, even though it contains digits, falls through to the
        // notifications list, which gets the full text as its "message" extra.
        Intent other = push("Your weekly goal is reached: 20 miles added.");
        assertEquals(NotificationsListActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("Your weekly goal is reached: 20 miles added.", other.getStringExtra("message"));
    }

    @Test
    public void aNewDeviceTokenIsSentToTheServer() throws Exception {
        JsonObject user = host.signedInUser("911000401", "Almaz");
        // The token is sent without a signed-in screen; only the service is involved.
        Robolectric.setupService(FcmMessagingService.class).onNewToken("device-token-2");
        // The upload is asynchronous, so the user's record is polled; an IOException counts as not
        // yet and the poll goes on until runUntil gives up.
        assertTrue(Screens.runUntil(() -> {
            try {
                return host.call("control_user", "user_id", user.get("user_id").getAsString())
                        .get("device_token").getAsString().equals("device-token-2");
            } catch (java.io.IOException e) {
                return false;
            }
        }));
    }
}
