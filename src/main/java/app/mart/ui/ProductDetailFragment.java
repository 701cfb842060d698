/*
 * Lists the item details held by the host ViewProductDetailActivity in a vertical RecyclerView.
 * onCreate captures the host, and onCreateView builds the adapter over the host's detailItems list
 * on first use. On later calls it only notifies the existing adapter, since that adapter shares
 * the host's list.
 */
package app.mart.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ProductDetailAdapter;

import com.renlaro.rider.mart.ViewProductDetailActivity;
import com.renlaro.rider.mart.models.datamodels.ItemAttributes;
import com.feres.user.R;

import java.util.ArrayList;

public class ProductDetailFragment extends Fragment {
    private RecyclerView recyclerView;
    private ProductDetailAdapter attributeAdapter;
    private ArrayList<ItemAttributes> attributes;
    /**
     * Set in onCreate; its detailItems list is handed to the adapter, so the host owns the
     * displayed data.
     */
    private ViewProductDetailActivity productActivity;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_detail, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.rcvDetails);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshAdapter();
        return v;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }



    /**
     * Builds the adapter on the first call, with taps doing nothing; on later calls it only calls
     * notifyDataSetChanged, which redraws whatever the host's list holds at that moment.
     */
    private void refreshAdapter() {
        if (attributeAdapter != null) {
            attributeAdapter.notifyDataSetChanged();
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            attributeAdapter = new ProductDetailAdapter(productActivity.detailItems, getContext(), 1) {
                @Override
                public void onItemClick(View v, int position) {

                }
            };
            recyclerView.setAdapter(attributeAdapter);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attributes = new ArrayList<>();
        productActivity = (ViewProductDetailActivity) getActivity();
    }
}
