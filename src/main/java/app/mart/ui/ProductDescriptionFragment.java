/*
 * Shows the product description held by the host ViewProductDetailActivity in a single text view.
 * The host is cast in onCreate, which runs before onCreateView, so the host's productDescription
 * field has to be filled before this fragment's view is created.
 */
package app.mart.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.ViewProductDetailActivity;
import com.feres.user.R;

public class ProductDescriptionFragment extends Fragment {
  private  ViewProductDetailActivity activity;
  private MyFontTextView description;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (ViewProductDetailActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_description, container, false);
        description = rootView.findViewById(R.id.tvItemDescription);

        description.setText(activity.productDescription);

        return rootView;
    }

}
