/*
 * Takes a trip from acceptance to its end using helpers inherited from OnTrip, then exercises
 * FeedbackFragment. It checks the invoice figures, that a rating is refused without stars, the
 * favourite-driver tap, and the receipt resend dialogs. Finally it checks that rating with a
 * comment is stored at the host and returns the rider to the map with no trip left.
 */
package app.map;

import android.widget.RatingBar;
import android.widget.TextView;

import com.feres.user.R;
import com.google.gson.JsonObject;
import com.renlaro.rider.components.InvoiceDetailDialog;
import com.renlaro.rider.components.ReceiptSentDialog;

import harness.Screens;
import harness.ShadowMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rating the ended trip on FeedbackFragment: invoice, favourite driver, receipt, rating, back to the map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMapView.class)
public class FeedbackFragmentTest extends OnTrip {

    @Test
    public void theRiderRatesTheEndedTripAndIsBackOnTheMap() throws Exception {
        host.call("control_settings", "tip_values", ""); // no tips: the comment box stays
        accepted("911000201", 1);
        host.form("userupdate", Map.of("user_id", uid, "token", token, "first_name", "Almaz",
                "last_name", "Tester", "email", "almaz@rider.example"));
        driver("start");
        until(() -> shows(screen, screen.getString(R.string.text_on_trip)));
        driver("end");
        // The screen counts as ready once it shows "INV-" followed by the ended trip's unique_id,
        // read fresh from the host.
        until(() -> on("FeedbackFragment") && shows(screen, "INV-" + trip().getAsJsonObject("trip").get("unique_id").getAsString()));
        JsonObject ended = trip().getAsJsonObject("trip");
        // The expected text is built with the app's own formatter from the trip total, so the
        // assertion follows its rounding and does not depend on a fixed figure.
        assertEquals("ETB " + app.util.AppUtils.formatOptionalOneDecimal(ended.get("total").getAsDouble()),
                ((TextView) screen.findViewById(R.id.tvTripTotalCost)).getText().toString());
        // The distance is expected as the raw double followed by " km", for example 5.2 km.
        assertEquals(ended.get("total_distance").getAsDouble() + " km",
                ((TextView) screen.findViewById(R.id.tvTripDistance)).getText().toString());

        tap(R.id.btnFeedBackDone); // no stars given
        assertEquals(screen.getString(R.string.msg_give_ratting), ShadowToast.getTextOfLatestToast());
        // A refused rating leaves the trip's is_user_rated flag at 0.
        assertEquals(0, trip().getAsJsonObject("trip").get("is_user_rated").getAsInt());

        tap(R.id.ivAddDriverFav);
        // The favourite is confirmed from the host's side: the driver's _id appears in the rider's
        // favourite_providers list.
        until(() -> host.call("control_user", "user_id", uid).getAsJsonArray("favourite_providers").toString()
                .contains(provider("_id")));

        tap(R.id.btnTripMoreDetail);
        assertNotNull(Screens.shown(InvoiceDetailDialog.class));
        tapInDialog(R.id.tvResendReceipt);
        // Confirming the resend brings up ReceiptSentDialog; it is dismissed before the invoice
        // dialog beneath it.
        tapInDialog(R.id.btnYes);
        until(() -> Screens.shown(ReceiptSentDialog.class) != null);
        Screens.shown(ReceiptSentDialog.class).dismiss();
        Screens.shown(InvoiceDetailDialog.class).dismiss();

        ((RatingBar) screen.findViewById(R.id.ratingBar)).setRating(4);
        // Once stars are given, the comment box is on screen, because no tip values were set.
        assertTrue(screen.findViewById(R.id.etComplainceComment).isShown());
        ((TextView) screen.findViewById(R.id.etComplainceComment)).setText("Kind and on time");
        tap(R.id.btnFeedBackDone);
        until(() -> on("MapFragment"));
        // The rating, the comment stored as userReview, and the trip-status call returning success
        // false together show the trip is closed for the rider.
        assertEquals(1, trip().getAsJsonObject("trip").get("is_user_rated").getAsInt());
        assertEquals("Kind and on time", host.call("getuserinvoice", "user_id", uid, "token", token, "trip_id", tripId)
                .getAsJsonObject("review").get("userReview").getAsString());
        assertFalse(host.call("usergettripstatus", "user_id", uid, "token", token).get("success").getAsBoolean());
    }
}
