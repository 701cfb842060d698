/*
 * Shows history in four tabs (taxi, food, service and delivery), each a fragment in a ViewPager
 * linked to a TabLayout. Each tab gets a custom view from one inflated layout. A tab listener
 * restyles them so the selected tab has the round_green_food background and white text, while the
 * rest use rounded_corner_green_food and black text. A non-empty from extra in the launch intent
 * opens the delivery tab first.
 */
package com.renlaro.rider;

import app.adapters2.TabPagerAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.feres.user.R;
import com.google.android.material.tabs.TabLayout;

import app.mart.ui.DeliveriesFragment;
import app.mart.ui.OrderHistoryFragment;
import app.mart.ui.OrderHistoryFragment3;

import app.map.TaxiFragment;

public class HistoryActivity extends BaseActivity {

    public ViewPager viewPager;
    private TabLayout tabLayout;
    private String logTag = "EarningActivity";
    /**
     * The four fragments are created in onCreate before setupPager adds them; their order there
     * fixes tab positions 0 to 3.
     */
    public TaxiFragment taxiFragment;
    public OrderHistoryFragment3 serviceFragment;
    public OrderHistoryFragment foodFragment;
    public DeliveriesFragment deliveryFragment;

    /**
     * Adds the four fragments in tab order (taxi 0, food 1, service 2, delivery 3) with their
     * titles. The adapter must be set before setupWithViewPager so the tabs can be built from it.
     */
    private void setupPager(ViewPager pager) {

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(taxiFragment, getString(R.string.text_service_taxi));
        adapter.addFragment(foodFragment, getString(R.string.text_service_food));
        adapter.addFragment(serviceFragment, getString(R.string.text_service_service));
        adapter.addFragment(deliveryFragment, getString(R.string.text_service_delivery));
        pager.setAdapter(adapter);

    }

    @Override
    public void onNavigationIconClicked() {
        onBackPressed();
    }

    @Override
    public void onLocationStateChanged(boolean enabled) {
        // Location turned off shows the map dialog; turned back on dismisses it.
        if (enabled) {
            dismissMapDialog();
        } else {
            showMapDialog();
        }
    }

    @Override
    public void onResponse2(String response, int responseCode) {
        TextUtils.isEmpty(response);
    }


    @Override
    public void onConnectivityChanged(boolean connected) {
        if (connected) {
            dismissSettingsDialog();
        } else {
            showSettingsDialog();
        }
    }

    @Override
    public void onRetryRequested() {
        showAdminAlertAfterReset();
    }

    @Override
    public void onCancelRequested() {
        switchToDrawer();
    }

    /**
     * Adds a slide animation to the back transition, which the toolbar navigation icon also uses
     * through onNavigationIconClicked.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        setupToolbar();
        taxiFragment = new TaxiFragment();
        serviceFragment = new OrderHistoryFragment3();
        foodFragment = new OrderHistoryFragment();
        deliveryFragment = new DeliveriesFragment();
        // A single inflated layout supplies the four tab views; each LinearLayout is later placed
        // in its tab with setCustomView, and the four TextViews are restyled along with them.
        LayoutInflater inflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customTabLayout = inflater.inflate(R.layout.customtablayout, null, false);
        LinearLayout ll = (LinearLayout) customTabLayout.findViewById(R.id.ll);
        LinearLayout ll2 = (LinearLayout) customTabLayout.findViewById(R.id.ll2);
        LinearLayout ll3 = (LinearLayout) customTabLayout.findViewById(R.id.ll3);
        LinearLayout ll5 = (LinearLayout) customTabLayout.findViewById(R.id.ll5);

        TextView tab1 = (TextView) customTabLayout.findViewById(R.id.tvtab1);
        TextView tab2 = (TextView) customTabLayout.findViewById(R.id.tvtab2);
        TextView tab3 = (TextView) customTabLayout.findViewById(R.id.tvtab3);
        TextView tab5 = (TextView) customTabLayout.findViewById(R.id.tvtab5);

        viewPager = (ViewPager) findViewById(R.id.historyPager);

        setupPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.histortyTabs);
        tabLayout.setTabRippleColor(null);
        // Creates one tab per adapter page, so tabs 0 to 3 exist from here on.
        tabLayout.setupWithViewPager(viewPager);
        Intent intent = getIntent();
        // getStringExtra returns null when the intent has no from extra; the length call then
        // throws NullPointerException, which is caught, leaving the first tab selected.
        try {
            if (intent.getStringExtra("from").length() > 0) {
                // This selection happens before the listener is added below, so the delivery tab's
                // highlighted look is applied by hand in the lines that follow.
                TabLayout.Tab call = tabLayout.getTabAt(3);
                call.setCustomView(ll5);
                call.select();
                ll.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));
                ll2.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));
                ll3.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));
                ll5.setBackground(getResources().getDrawable(R.drawable.round_green_food));
                tab1.setTextColor(getResources().getColor(R.color.blackColor));
                tab2.setTextColor(getResources().getColor(R.color.blackColor));
                tab3.setTextColor(getResources().getColor(R.color.blackColor));
                tab5.setTextColor(getResources().getColor(R.color.whiteColor));

            }
        } catch (NullPointerException ne) {

        }
        // Each position gets its view from the inflated layout: 0 ll, 1 ll2, 2 ll3, 3 ll5.
        tabLayout.getTabAt(0).setCustomView(ll);
        tabLayout.getTabAt(1).setCustomView(ll2);
        tabLayout.getTabAt(2).setCustomView(ll3);
        tabLayout.getTabAt(3).setCustomView(ll5);
        // Only onTabSelected restyles. Reselecting or leaving a tab does nothing, since the newly
        // selected tab's callback sets the look of all four.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @SuppressLint("ResourceAsColor")
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @SuppressLint("ResourceAsColor")
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // The position picks the one view to highlight. For example, selecting food (1)
                // gives ll2 round_green_food with white text, and the other three
                // rounded_corner_green_food with black text.
                int k = tab.getPosition();
                switch (k) {
                    case 0:
                        ll.setBackground(getResources().getDrawable(R.drawable.round_green_food));
                        ll2.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));
                        ll3.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));
                        ll5.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));
                        tab1.setTextColor(getResources().getColor(R.color.whiteColor));
                        tab2.setTextColor(getResources().getColor(R.color.blackColor));
                        tab3.setTextColor(getResources().getColor(R.color.blackColor));
                        tab5.setTextColor(getResources().getColor(R.color.blackColor));
                        break;
                    case 1:
                        ll.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));
                        ll2.setBackground(getResources().getDrawable(R.drawable.round_green_food));
                        ll3.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));
                        ll5.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));
                        tab1.setTextColor(getResources().getColor(R.color.blackColor));
                        tab2.setTextColor(getResources().getColor(R.color.whiteColor));
                        tab3.setTextColor(getResources().getColor(R.color.blackColor));
                        tab5.setTextColor(getResources().getColor(R.color.blackColor));
                        break;
                    case 2:
                        ll.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));
                        ll2.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));
                        ll3.setBackground(getResources().getDrawable(R.drawable.round_green_food));
                        ll5.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));
                        tab1.setTextColor(getResources().getColor(R.color.blackColor));
                        tab2.setTextColor(getResources().getColor(R.color.blackColor));
                        tab3.setTextColor(getResources().getColor(R.color.whiteColor));
                        tab5.setTextColor(getResources().getColor(R.color.blackColor));
                        break;
                    case 3:
                        ll.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));
                        ll2.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));
                        ll3.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));
                        ll5.setBackground(getResources().getDrawable(R.drawable.round_green_food));
                        tab1.setTextColor(getResources().getColor(R.color.blackColor));
                        tab2.setTextColor(getResources().getColor(R.color.blackColor));
                        tab3.setTextColor(getResources().getColor(R.color.blackColor));
                        tab5.setTextColor(getResources().getColor(R.color.whiteColor));
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Registers this activity for the base class's admin approval and connectivity callbacks each
     * time it resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setAdminApprovedListener(this);
        setConnectivityListener(this);
    }


}
