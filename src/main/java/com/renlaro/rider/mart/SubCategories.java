/*
 * Lists up to three delivery groups taken from intent extras and opens the stores of the one that
 * is tapped. onCreate collects the extras that are not null into subCategories in a fixed order
 * (delivery, sweet, supermarket) and hands that list to DeliveriesAdapter. The touch listener
 * reads the same list, so adapter positions and list indexes always match.
 */
package com.renlaro.rider.mart;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.feres.user.R;
import com.renlaro.rider.mart.models.datamodels.Deliveries;

import java.util.ArrayList;

import app.adapters.DeliveriesAdapter;
import listeners.ItemClickListener;
import listeners.RecyclerTouchListener;

/**
 * The delivery sub-categories. mart BaseActivity.openSubCategories starts it with the
 * "delivery_store", "sweet_store" and "supermarket_store" extras (Deliveries); it lists those given
 * and each opens its stores.
 */
public class SubCategories extends BaseActivity {

    public Deliveries deliveryStore;
    public Deliveries sweetStore;
    public Deliveries supermarketStore;
    /**
     * Shared by the adapter and the click handler. It is filled before the adapter is built and is
     * not changed afterwards.
     */
    private final ArrayList<Deliveries> subCategories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_categories);
        initToolbar();
        if (getIntent().getExtras() != null) {
            deliveryStore = getIntent().getParcelableExtra("delivery_store");
            sweetStore = getIntent().getParcelableExtra("sweet_store");
            supermarketStore = getIntent().getParcelableExtra("supermarket_store");
        }
        setTitleText(getString(R.string.text_service_delivery));
        updateCartCount();
        // Skipping nulls keeps the list without gaps. With only the delivery and supermarket
        // extras, position 0 is delivery and position 1 is supermarket.
        for (Deliveries delivery : new Deliveries[]{deliveryStore, sweetStore, supermarketStore}) {
            if (delivery != null) {
                subCategories.add(delivery);
            }
        }
        RecyclerView list = findViewById(R.id.rcvSubCategories);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new DeliveriesAdapter(subCategories, this));
        list.addOnItemTouchListener(new RecyclerTouchListener(this, list, new ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Both arguments come from the same entry: the tapped group and the stores that
                // HomeActivity.storesFrom derives from it.
                openStoresActivity(subCategories.get(position), HomeActivity.storesFrom(subCategories.get(position)));
            }

            // Long presses do nothing.
            @Override
            public void onLongClick(View view, int position) {
            }
        }));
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
