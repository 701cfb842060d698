/*
 * Books a courier delivery from start to finish. Robolectric builds the courier activity and it
 * starts the route screen for a result; the test answers by filling LocationStore and returning a
 * result. It then checks the recipient-phone and parcel-description rules through the toasts, pays
 * cash on delivery, and checks the history tab the app lands on, the order the host stored and the
 * list in the deliveries fragment.
 */
package com.renlaro.rider.mart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.feres.user.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.renlaro.rider.DestinationSelectionActivity;
import com.renlaro.rider.HistoryActivity;

import harness.Host;
import harness.Screens;
import harness.ShadowMapView;
import location.LocationStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: a courier ("deg-deg") delivery from the route to the deliveries tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMapView.class)
public class DegdegTest {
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

    /**
     * Every attempt goes through the same pay button, which first validates the form.
     */
    private static void tapPay(Activity degdeg) {
        degdeg.findViewById(R.id.btnPay).performClick();
    }

    @Test
    public void aParcelToARecipientIsBookedAndListedWithTheDeliveries() throws Exception {
        JsonObject user = Shop.atMap(host, "911000361", Shop.NOON);
        // Opened from the map's Delivery category, it opens the route screen first; the chosen
        // destination comes back as that screen's result.
        Activity degdeg = org.robolectric.Robolectric.buildActivity(DegdegActivity.class).setup().get();
        // The route screen was started for a result; its intent is kept so that a result can be
        // sent back for it.
        Intent route = shadowOf(degdeg).getNextStartedActivityForResult().intent;
        // The same start is also queued as a plain started activity; taking it off here keeps
        // later checks for the next started screen from finding it.
        shadowOf(degdeg).getNextStartedActivity();
        assertEquals(DestinationSelectionActivity.class.getName(), route.getComponent().getClassName());
        LocationStore.getInstance().setDestinationLatLng(new LatLng(9.0300, 38.7630));
        LocationStore.getInstance().setDestinationAddress("Arat Kilo, Addis Ababa");
        // Answers the route request with result code 1 and an empty intent; the destination itself
        // comes from LocationStore, which was filled just above.
        shadowOf(degdeg).receiveResult(route, 1, new Intent());
        TextView price = degdeg.findViewById(R.id.tvDeliveryAmount);
        // The delivery price appears once it has been computed for the route.
        assertTrue(Screens.runUntil(() -> price.getText().length() > 0));

        ((EditText) degdeg.findViewById(R.id.edRecipient)).setText("Sara Bekele");
        ((EditText) degdeg.findViewById(R.id.edReciptAddressFloor)).setText("2");
        // A recipient phone of five digits is refused.
        ((EditText) degdeg.findViewById(R.id.edRecipientNumber)).setText("91234");
        tapPay(degdeg);
        // Five digits are refused before any type is chosen.
        assertEquals("Please enter a valid phone number", ShadowToast.getTextOfLatestToast());
        Shop.type(degdeg.findViewById(R.id.edRecipientNumber), "0911223344");

        // "Other" needs a description of what is sent.
        degdeg.findViewById(R.id.tvTypeToDeliver).performClick();
        Dialog types = Screens.dialog();
        RecyclerView list = types.findViewById(R.id.rcvDeliveryType);
        // The last row of the type list is "Other".
        Shop.touchRow(list, list.getAdapter().getItemCount() - 1);
        types.findViewById(R.id.btnsend).performClick();
        tapPay(degdeg);
        // Choosing "Other" with no description is refused with this toast.
        assertEquals("Description", ShadowToast.getTextOfLatestToast());
        degdeg.findViewById(R.id.tvTypeToDeliver).performClick();
        types = Screens.dialog();
        ((EditText) types.findViewById(R.id.etdescription)).setText("House keys");
        types.findViewById(R.id.btnsend).performClick();
        // The label joins the type and the description in parentheses.
        assertEquals("Other (House keys)", ((TextView) degdeg.findViewById(R.id.tvTypeToDeliver)).getText().toString());

        // Cash on delivery, confirmed: the delivery is booked and the deliveries tab lists it.
        tapPay(degdeg);
        Screens.dialog().findViewById(R.id.paymenttypeRadioDelivery).performClick();
        // Picks cash on delivery and confirms.
        Screens.dialog().findViewById(R.id.btnYes).performClick();
        Activity history = Shop.awaitNext(degdeg);
        assertEquals(HistoryActivity.class, history.getClass());
        // After booking, the history screen opens on tab 3, the deliveries.
        assertEquals(3, ((TabLayout) history.findViewById(R.id.histortyTabs)).getSelectedTabPosition());
        JsonObject booked = host.call("control_mart_orders", "user_id", user.get("user_id").getAsString())
                .getAsJsonArray("deliveries").get(0).getAsJsonObject();
        // The typed "0911223344" is stored without its leading zero.
        assertEquals("911223344", booked.get("receiver_phone").getAsString());
        assertEquals("House keys", booked.get("description").getAsString());
        RecyclerView deliveries = ((HistoryActivity) history).deliveryFragment.getView().findViewById(R.id.rcvCurrentOrder);
        // The adapter can still be null until the deliveries load.
        assertTrue(Screens.runUntil(() -> deliveries.getAdapter() != null && deliveries.getAdapter().getItemCount() == 1));
    }
}
