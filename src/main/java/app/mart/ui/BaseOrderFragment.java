/*
 * Base for order fragments hosted by HistoryDetailActivity: it casts the host in onCreate, and
 * subclasses use that activity field and handle their clicks in onClick.
 */
package app.mart.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.renlaro.rider.mart.HistoryDetailActivity;

public abstract class BaseOrderFragment extends Fragment implements View.OnClickListener {
    protected HistoryDetailActivity activity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (HistoryDetailActivity) getActivity();
    }
}
