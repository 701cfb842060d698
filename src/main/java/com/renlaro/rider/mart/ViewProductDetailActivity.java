/*
 * Shows a product in two tabs, description and details, on a ViewPager linked to a TabLayout.
 * onCreate only builds the tabs and assigns neither productDescription nor detailItems, so the tab
 * fragments see whatever is held in those public fields.
 */
package com.renlaro.rider.mart;

import android.os.Bundle;
import android.view.View;
import androidx.viewpager.widget.ViewPager;
import app.adapters2.TabPagerAdapter;
import app.mart.ui.ProductDescriptionFragment;
import app.mart.ui.ProductDetailFragment;
import com.feres.user.R;
import com.google.android.material.tabs.TabLayout;
import com.renlaro.rider.mart.models.datamodels.ItemAttributes;
import java.util.ArrayList;

/**
 * A product's description and attributes (ProductDescriptionFragment shows productDescription,
 * ProductDetailFragment lists detailItems).
 */
public class ViewProductDetailActivity extends BaseActivity {

    public String productDescription;
    /**
     * Starts as an empty list rather than null, so a reader gets zero attributes until items are
     * added.
     */
    public ArrayList<ItemAttributes> detailItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_product_detail);
        initToolbar();
        ViewPager pager = findViewById(R.id.productDetailViewpager);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // Tab positions follow the addFragment calls: 0 is the description and 1 the details.
        adapter.addFragment(new ProductDescriptionFragment(), getString(R.string.text_description));
        adapter.addFragment(new ProductDetailFragment(), getString(R.string.text_details));
        pager.setAdapter(adapter);
        TabLayout tabs = findViewById(R.id.productDetailTabsLayout);
        // Runs after setAdapter, so the tabs are built from the adapter's page titles.
        tabs.setupWithViewPager(pager);
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog(this);
        }
    }

    @Override
    public void onLocationStateChanged(boolean isEnabled) {
        if (isEnabled) {
            dismissConfirmDialog();
        } else {
            showConfirmDialog();
        }
    }
}
