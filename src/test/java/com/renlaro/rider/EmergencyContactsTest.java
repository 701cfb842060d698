/*
 * Runs the emergency-contact screen against a contacts provider defined in the test. Each add taps
 * the button, checks that a phone picker was asked for, and answers it with a URI whose last
 * segment indexes the provider's rows. The screen stores the contact on the server, where it is
 * read back through the host. The test checks the normalised number, turning sharing off, refusing
 * a third contact once two are stored, deleting the first, and when the limit notice is shown.
 */
package com.renlaro.rider;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.recyclerview.widget.RecyclerView;

import com.feres.user.R;
import com.google.gson.JsonArray;

import harness.Host;
import harness.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Emergency contacts: picked from the phone's contacts and added, sharing toggled, deleted, at most the limit. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyContactsTest {
    private Host host;
    private String userId;

    /** The host's contacts: the phone rows the contact picker hands back, by id. */
    public static class Contacts extends ContentProvider {
        /**
         * Each row is a name and then a number. The numbers mix dashes, spaces and digit
         * groupings, so the test can see the form the app stores.
         */
        static final String[][] ROWS = {{"Almaz Bekele", "091-122 3344"}, {"Kebede Alemu", "0911 556677"}, {"Sara Tesfaye", "0911889900"}};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The last path segment of the URI is the row index, so a URI ending in 1 answers with
            // the second row. A segment outside 0 to 2 throws.
            String[] row = ROWS[Integer.parseInt(uri.getLastPathSegment())];
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.CommonDataKinds.Phone.NUMBER});
            // HAS_PHONE_NUMBER is always "1", so every picked contact counts as having a number.
            cursor.addRow(new Object[] {row[0], "1", row[1]});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the single-phone item type.
            return ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes do nothing here: insert returns null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void start() throws Exception {
        host = new Host();
        userId = host.signedInUser("911000601", "Abebe").get("user_id").getAsString();
        // Registering under the contacts authority makes queries for the picked URI reach
        // Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    @After
    public void stop() {
        host.close();
    }

    /** Taps add, and the host's contact picker answers with the contact picked. */
    private void pick(Activity screen, int contact) throws InterruptedException {
        screen.findViewById(R.id.btnAddContact).performClick();
        // The add button starts the picker for a result. Its action and type are checked before
        // the result is fed back.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, picker.getType());
        // The result's data is Data.CONTENT_URI with the row index appended, which the provider
        // resolves by its last segment.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, String.valueOf(contact))));
    }

    /**
     * Turns the checked IOException into an AssertionError, so the call can sit inside the
     * runUntil conditions.
     */
    private JsonArray contacts() {
        try {
            return host.call("control_user", "user_id", userId).getAsJsonArray("contacts");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void pickedContactsAreAddedSharedDeletedAndLimited() throws Exception {
        Activity screen = host.launch(EmergencyContactsActivity.class, null);
        RecyclerView list = screen.findViewById(R.id.rcvEmergencyContact);
        // The limit notice is visible with no contacts, hidden once two are stored, and shown
        // again after a delete.
        assertTrue(screen.findViewById(R.id.tvMaxContacts).isShown());

        pick(screen, 0);
        assertTrue(Screens.runUntil(() -> list.getAdapter().getItemCount() == 1));
        // The number is stored normalised: "091-122 3344" comes back as "0911223344".
        assertEquals("0911223344", contacts().get(0).getAsJsonObject().get("phone").getAsString());
        assertTrue(Screens.visibleTexts(screen).contains("Almaz Bekele"));

        // The adapter count can change before the row view is laid out, so the test also waits for
        // the child before tapping its switch.
        Screens.runUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.switchShareDetails).performClick();
        // After one tap on the switch, the server stores 0 for the sharing flag.
        assertTrue(Screens.runUntil(() -> contacts().get(0).getAsJsonObject().get("is_always_share_ride_detail").getAsInt() == 0));

        pick(screen, 1);
        assertTrue(Screens.runUntil(() -> list.getAdapter().getItemCount() == 2));
        assertFalse(screen.findViewById(R.id.tvMaxContacts).isShown());
        pick(screen, 2);
        // The third pick is refused with the error_code_420 message, and the server keeps two
        // contacts.
        assertTrue(Screens.runUntil(() -> screen.getString(R.string.error_code_420).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(2, contacts().size());

        Screens.runUntil(() -> list.getChildCount() == 2);
        // Deleting the first row leaves the second picked contact as the only one.
        list.getChildAt(0).findViewById(R.id.ivDeleteContact).performClick();
        assertTrue(Screens.runUntil(() -> list.getAdapter().getItemCount() == 1));
        assertEquals("Kebede Alemu", contacts().get(0).getAsJsonObject().get("name").getAsString());
        assertTrue(screen.findViewById(R.id.tvMaxContacts).isShown());
    }
}
