package app.map;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.renlaro.rider.MainDrawerActivity;
import com.renlaro.rider.SplashScreenActivity;

import harness.Host;
import harness.Screens;
import harness.ShadowMapView;

import standin.maps.StandInMap;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home map as the booking tests reach it: a signed-in rider starts the app and the map settles. */
public final class MapScreen {
    private MapScreen() {
    }

    /** Signs a rider in, starts the app from the splash and waits until the city's services are listed. */
    public static MainDrawerActivity open(Host host, String phone) throws Exception {
        ShadowMapView.reset();
        host.signedInUser(phone, "Abebe");
        Activity shown = host.launch(SplashScreenActivity.class, null);
        assertEquals(MainDrawerActivity.class, shown.getClass());
        waitFor("the city's services", () -> list(shown, com.feres.user.R.id.rcvServices) > 0);
        opened = (MainDrawerActivity) shown;
        return opened;
    }

    private static MainDrawerActivity opened;

    /**
     * Ends the opened screen's timers (trip status, user location, nearby drivers), as leaving the
     * screen does: they run on their own threads and would otherwise reach the next test's map.
     */
    public static void close() {
        if (opened != null) {
            opened.stopTripStatusSchedule();
            opened.stopUserLocationSchedule();
            MapFragment f = fragment(opened);
            if (f != null) {
                f.stopNearbyUpdates();
            }
            opened = null;
        }
    }

    public static MapFragment fragment(Activity a) {
        return (MapFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("MapFragment");
    }

    /** The home map's stand-in (the destination screen has a map of its own). */
    public static StandInMap map(Activity a) {
        return ShadowMapView.mapOf(a.findViewById(com.feres.user.R.id.mapView));
    }

    public static int list(Activity a, int id) {
        androidx.recyclerview.widget.RecyclerView list = a.findViewById(id);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Taps a view (it must be on screen) and lets the app react. */
    public static void tap(Activity a, int id) throws InterruptedException {
        View v = a.findViewById(id);
        assertTrue("not shown: " + a.getResources().getResourceEntryName(id), v != null && v.isShown());
        v.performClick();
        idle();
    }

    /** Lets the main looper and the network run for about a second. */
    public static void idle() throws InterruptedException {
        for (int i = 0; i < 12; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(80);
        }
    }

    /** Scrolls a list to a row and taps it as a finger does. */
    public static void tapRow(Activity a, int id, int position) throws InterruptedException {
        androidx.recyclerview.widget.RecyclerView list = a.findViewById(id);
        list.scrollToPosition(position);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        Screens.tapRow(list, position);
        idle();
    }

    /** The screen the last tap started, created and shown as Android does (its intent stays for the result). */
    public static org.robolectric.android.controller.ActivityController<? extends Activity> started(Activity from) throws Exception {
        android.content.Intent next = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started", next != null);
        lastStarted = next;
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        org.robolectric.android.controller.ActivityController<? extends Activity> c =
                org.robolectric.Robolectric.buildActivity(type, next).setup();
        idle();
        return c;
    }

    private static android.content.Intent lastStarted;

    /** The started screen finished: its result goes back to the screen that started it. */
    public static void returnResult(Activity from, Activity finished) throws InterruptedException {
        assertTrue("still open", finished.isFinishing());
        org.robolectric.Shadows.shadowOf(from).receiveResult(lastStarted,
                org.robolectric.Shadows.shadowOf(finished).getResultCode(), org.robolectric.Shadows.shadowOf(finished).getResultIntent());
        idle();
    }

    /** On the destination screen: types into a place field and picks the first place found, as a finger does. */
    public static void pick(Activity d, int field, String typed) throws InterruptedException {
        android.widget.AutoCompleteTextView input = d.findViewById(field);
        input.requestFocus();
        input.setText(typed);
        waitFor("places found for " + typed, () -> input.getAdapter() != null && input.getAdapter().getCount() > 0);
        View row = ((android.widget.BaseAdapter) input.getAdapter()).getView(0, null, (android.view.ViewGroup) input.getParent());
        input.setText(((android.widget.Filterable) input.getAdapter()).getFilter().convertResultToString(input.getAdapter().getItem(0)));
        input.getOnItemClickListener().onItemClick(null, row, 0, 0);
        idle();
    }

    /** From the map: "Where to?" at home, the destination line while booking; the destination screen it opens. */
    public static Activity openDestinationSearch(Activity a) throws Exception {
        tap(a, shown(a, com.feres.user.R.id.llWhereToGo) ? com.feres.user.R.id.llWhereToGo : com.feres.user.R.id.tvMapDestinationAddress);
        return started(a).get();
    }

    /** From the map: the search finds the typed place, its first hit becomes the destination. */
    public static void chooseDestination(Activity a, String typed) throws Exception {
        Activity d = openDestinationSearch(a);
        pick(d, com.feres.user.R.id.acDestinationLocation, typed);
        returnResult(a, d);
    }

    /** Taps a row of a list (its view with this id, e.g. the row's clickable container). */
    public static void tapRowView(Activity a, int list, int position, int id) throws InterruptedException {
        Screens.row(a.findViewById(list), position, id);
        idle();
    }

    /** The texts of the dialogs on screen. */
    public static List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                collect(d.getWindow().getDecorView(), out);
            }
        }
        return out;
    }

    /** The dialog on screen that shows this text (the newest one). */
    public static android.app.Dialog dialogWith(String text) {
        List<android.app.Dialog> all = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--) {
            List<String> texts = new ArrayList<>();
            if (all.get(i).isShowing()) {
                collect(all.get(i).getWindow().getDecorView(), texts);
            }
            if (texts.contains(text)) {
                return all.get(i);
            }
        }
        throw new AssertionError("no dialog shows " + text + ": " + dialogTexts());
    }

    /** Taps the view showing this text in the newest dialog that shows it. */
    public static void tapInDialog(String text) throws InterruptedException {
        View v = withText(dialogWith(text).getWindow().getDecorView(), text);
        v.performClick();
        idle();
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = withText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        return v != null && v.isShown();
    }

    /** Runs the looper (network replies come in) until the condition holds, else fails naming it. */
    public static void waitFor(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        assertTrue("never: " + what, Screens.runUntil(condition));
    }

    /** The texts of a list's rows (each row's first text). */
    public static List<String> rows(Activity a, int id) {
        androidx.recyclerview.widget.RecyclerView list = a.findViewById(id);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            androidx.recyclerview.widget.RecyclerView.ViewHolder h =
                    list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(h, i);
            out.add(firstText(h.itemView));
        }
        return out;
    }

    private static String firstText(View v) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            return ((TextView) v).getText().toString();
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                String t = firstText(((android.view.ViewGroup) v).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
