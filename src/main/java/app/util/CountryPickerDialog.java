/*
 * Builds a searchable country list in a plain Dialog and reports the choice through the host
 * activity's onActivityResult, as if a picker screen had returned. start() assembles the title,
 * search field and list in code. Each text change refilters the adapter, a row tap packs the
 * country into an Intent, and cancelling answers with no data. An optional title must be set
 * through withTitle() before start() reads it.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.feres.user.R;

import java.lang.reflect.Method;
import java.util.ArrayList;

import app.adapters2.CountryAdapter;
import models.Country;

/**
 * Lets the user pick a country from the full list (searchable by name). The pick comes back to the
 * activity as an activity result with request code 1203 and the extras KEY_COUNTRY_ISD_CODE (dial
 * code, e.g. "+251"), KEY_COUNTRY_NAME, KEY_COUNTRY_CODE (ISO code) and KEY_COUNTRY_FLAG (flag
 * drawable id); closing the list without a pick answers RESULT_CANCELED.
 */
public class CountryPickerDialog {

    /**
     * Every delivered answer carries this request code, so the activity's onActivityResult can
     * tell this picker's result from others.
     */
    public static final int REQUEST_CODE = 1203;
    public static final String KEY_COUNTRY_ISD_CODE = "KEY_COUNTRY_ISD_CODE";
    public static final String KEY_COUNTRY_NAME = "KEY_COUNTRY_NAME";
    public static final String KEY_COUNTRY_CODE = "KEY_COUNTRY_CODE";
    public static final String KEY_COUNTRY_FLAG = "KEY_COUNTRY_FLAG";

    private final Activity activity;
    private String title;

    public CountryPickerDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns this so the call can chain before start(); a null or empty title leaves out the
     * title row.
     */
    public CountryPickerDialog withTitle(String title) {
        this.title = title;
        return this;
    }

    /** Shows the list. */
    public void start() {
        final Dialog dialog = new Dialog(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels: at density 2.0 this rounds to 32, applied on three sides with none at
        // the bottom.
        int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, 0);

        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextSize(18);
            content.addView(titleView);
        }

        final EditText search = new EditText(activity);
        search.setSingleLine(true);
        search.setHint(android.R.string.search_go);
        content.addView(search);

        final ArrayList<Country> countries = Country.getCountries();
        final CountryAdapter adapter = new CountryAdapter(activity, R.layout.item_country_picker, countries);
        ListView list = new ListView(activity);
        list.setFastScrollEnabled(true);
        list.setAdapter(adapter);
        // Zero height with weight 1 lets the list fill whatever the title and search field leave
        // of the dialog.
        content.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                adapter.filter(s.toString());
            }
        });

        // A one-element array so the listeners can set it; it keeps a pick from also being
        // answered as cancelled.
        final boolean[] picked = {false};
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Country country = adapter.getItem(position);
                Intent data = new Intent();
                data.putExtra(KEY_COUNTRY_ISD_CODE, country.getDialCode());
                data.putExtra(KEY_COUNTRY_NAME, country.getName());
                data.putExtra(KEY_COUNTRY_CODE, country.getCode());
                data.putExtra(KEY_COUNTRY_FLAG, country.getFlag());
                picked[0] = true;
                // Dismissing, unlike a back press or a touch outside, does not fire the cancel
                // listener.
                dialog.dismiss();
                deliver(Activity.RESULT_OK, data);
            }
        });
        dialog.setOnCancelListener(d -> {
            if (!picked[0]) {
                deliver(Activity.RESULT_CANCELED, null);
            }
        });
        // The dialog is 80% of the screen height, e.g. 1600 px on a 2000 px screen.
        dialog.setContentView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Math.round(activity.getResources().getDisplayMetrics().heightPixels * 0.8f)));
        // While the activity is finishing, nothing is shown and no answer is ever delivered.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /** Hands the answer to the activity's onActivityResult, as a picker screen's result would come. */
    private void deliver(int resultCode, Intent data) {
        try {
            // Looked up on Activity itself because onActivityResult is protected there; invoke
            // still runs the host subclass's override.
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, REQUEST_CODE, resultCode, data);
        } catch (ReflectiveOperationException e) {
            // A failed lookup or call is only logged, so the activity gets no answer.
            AppLogger.logException("CountryPickerDialog", e);
        }
    }
}
