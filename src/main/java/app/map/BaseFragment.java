/*
 * Base for fragments hosted by MainDrawerActivity: onCreate stores the host, cast to that type, in
 * activity for subclasses, so any other host fails the cast; onDestroy logs any exception from the
 * framework call instead of throwing it.
 */
package app.map;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import listener.ResponseListener;
import app.util.AppLogger;
import com.renlaro.rider.MainDrawerActivity;

public abstract class BaseFragment extends Fragment implements View.OnClickListener, ResponseListener {
    public String className = getClass().getSimpleName();
    protected MainDrawerActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = (MainDrawerActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception e) {
            AppLogger.error("Base Fragment", e);
        }
    }
}
