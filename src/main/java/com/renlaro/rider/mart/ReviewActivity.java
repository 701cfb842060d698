/*
 * Shows one store in two tabs, overview and reviews, on a ViewPager that a TabLayout mirrors. The
 * Store is read from the intent before the pager is built, so it is already in the public store
 * field when the tab fragments are created.
 */
package com.renlaro.rider.mart;

import android.os.Bundle;
import android.view.View;
import androidx.viewpager.widget.ViewPager;
import app.adapters2.TabPagerAdapter;
import app.mart.ui.StoreOverviewFragment;
import app.mart.ui.StoreReviewFragment;
import com.feres.user.R;
import com.google.android.material.tabs.TabLayout;
import com.renlaro.rider.mart.models.datamodels.Store;

/**
 * A store's overview and reviews (StoreOverviewFragment, StoreReviewFragment, which read this
 * screen's store, preferences, tracker and hasServerToken). StoreProductActivity.openReviewActivity
 * starts it with the "STORE_DETAIL" extra (the Store).
 */
public class ReviewActivity extends BaseActivity {

    public Store store;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_mart);
        initToolbar();
        if (getIntent().getExtras() != null) {
            // store stays null when the extra is missing; the title is then left as initToolbar
            // set it.
            store = getIntent().getParcelableExtra("STORE_DETAIL");
        }
        if (store != null) {
            setTitleText(store.getName());
        }
        ViewPager pager = findViewById(R.id.reviewViewpager);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // Tab order follows the addFragment calls, so position 0 is the overview and position 1
        // the reviews. The strings passed here become the tab labels.
        adapter.addFragment(new StoreOverviewFragment(), getString(R.string.text_overview));
        adapter.addFragment(new StoreReviewFragment(), getString(R.string.text_reviews));
        pager.setAdapter(adapter);
        TabLayout tabs = findViewById(R.id.reviewTabsLayout);
        // setupWithViewPager builds the tabs from the adapter's page titles, so it has to run
        // after setAdapter.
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
