/*
 * Follows one cash order on OrderTrackActivity while Shop.step moves it through statuses and
 * delivers each push to the device. Along the way it checks the confirmation code, the prepared
 * items, surviving a pause and resume, the courier dial intent and the rating screen. Other tests
 * cover the help chat and cancelling with a reason. step fails the test whenever the backend's
 * reply lacks success. Each test gets its own Host, and stop resets the singletons and the time
 * zone through Shop.leave before closing it.
 */
package com.renlaro.rider.mart;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.feres.user.R;

import harness.Host;
import harness.Screens;
import harness.ShadowMapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: following the order as the store and the courier take it on, rating it, cancelling it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMapView.class)
public class OrderTrackTest {
    /**
     * A new instance per test, used both to launch screens and to move the order from outside.
     */
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
    }

    @After
    public void stop() {
        Shop.leave();
        host.close();
    }

    @Test
    public void stepsArriveByPushTheCourierCanBeCalledAndTheDeliveredOrderIsRated() throws Exception {
        String phone = "911000341";
        Activity track = Shop.cashOrder(host, phone);
        // A delivered order needs its confirmation code at the door: the screen shows it.
        String confirmation = Shop.order(host).get("confirmation_code").getAsString();
        TextView code = track.findViewById(R.id.tvComfimationCode);
        // Polls for both visibility and text, because the code arrives with the order fetched
        // after the screen opens.
        assertTrue(Screens.runUntil(() -> code.getVisibility() == View.VISIBLE && code.getText().toString().contains(confirmation)));
        // Statuses 3 and then 5 come from the store; each step returns only after its push reaches
        // the device.
        Shop.step(host, phone, 3);
        Shop.step(host, phone, 5);
        assertTrue(Screens.runUntil(() -> Shop.texts(track).contains("Your order is ready")));

        // What the store has prepared.
        track.findViewById(R.id.llOrderPrepared).performClick();
        // Screens.next gives back the screen that the click started.
        Activity prepared = Screens.next(track);
        assertEquals(OrderPreparedActivity.class, prepared.getClass());
        assertTrue(Screens.runUntil(() -> Shop.texts(prepared).contains("Doro Wat")));

        // The screen goes to the background and comes back (its status is fetched again): later steps still reach it.
        Instrumentation life = InstrumentationRegistry.getInstrumentation();
        // Calls pause, stop, restart, start and resume in lifecycle order, so the resume-time
        // refetch runs as it would after a return from the background.
        life.callActivityOnPause(track);
        life.callActivityOnStop(track);
        life.callActivityOnRestart(track);
        life.callActivityOnStart(track);
        life.callActivityOnResume(track);
        // The refetch shows a dialog; waiting until it closes means the reload is done before
        // later pushes arrive.
        Dialog refetch = ShadowDialog.getLatestDialog();
        assertTrue(Screens.runUntil(() -> !refetch.isShowing()));

        // A courier takes it: the courier card dials the courier.
        Shop.step(host, phone, 7);
        Shop.step(host, phone, 9);
        Shop.step(host, phone, 13);
        assertTrue(Screens.runUntil(() -> Shop.texts(track).contains("A courier has been assigned")));
        // The card is clicked before its phone view, which is what starts the dial.
        track.findViewById(R.id.delivery_courier).performClick();
        track.findViewById(R.id.courierPhone).performClick();
        Intent dial = shadowOf(track).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI is tel: followed by the provider phone that the backend holds for the
        // order.
        assertEquals("tel:" + Shop.order(host).get("provider_phone").getAsString(), dial.getDataString());

        // Delivered with the order's confirmation code: the rating screen opens.
        Shop.step(host, phone, 17);
        Shop.step(host, phone, 21);
        // step adds the extra pair after order_id and status, so the delivery carries the code
        // read at the start.
        Shop.step(host, phone, 25, "confirmation_code", confirmation);
        Activity complete = Shop.awaitNext(track);
        assertEquals(OrderCompleteActivity.class, complete.getClass());
        // The rating screen holds its feedback form in a fragment found by the tag
        // FeedbackFragment.
        androidx.fragment.app.Fragment feedback = ((androidx.fragment.app.FragmentActivity) complete)
                .getSupportFragmentManager().findFragmentByTag("FeedbackFragment");
        // No smiley picked yet: nothing is sent. Four of five rates the courier, and the shop's home opens.
        feedback.getView().findViewById(R.id.btnSubmitFeedback).performClick();
        // Submitting with no smiley selected only shows the please-rate toast.
        assertEquals(complete.getString(R.string.msg_plz_give_rating), ShadowToast.getTextOfLatestToast());
        ((com.hsalf.smilerating.SmileRating) feedback.getView().findViewById(R.id.ratingBarFeedback))
                .setSelectedSmile(com.hsalf.smilerating.SmileRating.GOOD);
        feedback.getView().findViewById(R.id.btnSubmitFeedback).performClick();
        // A rated submit leads to HomeActivity and a thank-you toast.
        assertEquals(HomeActivity.class, Shop.awaitNext(complete).getClass());
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theHelpChatShowsSupportsMessageAndSendsTheUsers() throws Exception {
        Activity track = Shop.cashOrder(host, "911000343");
        // Posts a support message into the order's chat before help opens, so it must be row 0.
        host.call("control_order_chat", "order_id", Shop.order(host).get("_id").getAsString(),
                "text", "Your order is being prepared");
        track.findViewById(R.id.btnGoHelp).performClick();
        Activity chat = Screens.next(track);
        assertEquals(ChatsDetailActivity.class, chat.getClass());
        RecyclerView messages = chat.findViewById(R.id.rcvChats);
        assertTrue(Screens.runUntil(() -> messages.getAdapter() != null
                && Shop.rowWith(messages, "Your order is being prepared") == 0));

        // Nothing typed: nothing is sent. A message goes to the shop and comes back under support's.
        chat.findViewById(R.id.btnSend).performClick();
        // An empty field only gives the enter-message toast.
        assertEquals(chat.getString(R.string.msg_enter_message), ShadowToast.getTextOfLatestToast());
        ((EditText) chat.findViewById(R.id.inputMsg)).setText("Please add extra injera");
        chat.findViewById(R.id.btnSend).performClick();
        // Two rows after the send: support's message first, then the user's.
        assertTrue(Screens.runUntil(() -> messages.getAdapter().getItemCount() == 2));
        assertEquals(1, Shop.rowWith(messages, "Please add extra injera"));
        // The input field is cleared after a successful send.
        assertEquals("", ((EditText) chat.findViewById(R.id.inputMsg)).getText().toString());
    }

    @Test
    public void cancellingNeedsAReason() throws Exception {
        Activity track = Shop.cashOrder(host, "911000342");
        // Waits for the cancel link, which shows once the order has loaded.
        assertTrue(Screens.runUntil(() -> Shop.texts(track).contains("Cancel order")));
        track.findViewById(R.id.tvCancelOrder).performClick();
        Dialog cancel = Screens.dialog();
        // "Others" with nothing typed is not a reason.
        cancel.findViewById(R.id.rbReasonOthers).performClick();
        // The right button confirms; with Others chosen and an empty field it only toasts.
        cancel.findViewById(R.id.btnDialogAlertRight).performClick();
        assertEquals(track.getString(R.string.msg_plz_give_valid_reason), ShadowToast.getTextOfLatestToast());
        ((EditText) cancel.findViewById(R.id.etOthersReason)).setText("Ordered by mistake");
        cancel.findViewById(R.id.btnDialogAlertRight).performClick();
        // A valid reason sets the backend order to status 101, and the tracking screen then
        // finishes.
        assertTrue(Screens.runUntil(() -> Shop.order(host).get("order_status").getAsInt() == 101));
        assertTrue(Screens.runUntil(track::isFinishing));
    }
}
