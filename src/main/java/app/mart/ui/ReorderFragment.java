/*
 * Shows the stores and items of a past order from the host's history detail and, when the reorder
 * button is pressed, adds every item back to the cart. Each item goes out in its own request, all
 * of them started in one loop, and a counter of unanswered requests decides when the pass is over.
 * If every add succeeded, the cart is fetched, passed to the host's tracker, and the cart screen
 * opens; if any failed, only the progress dialog is closed. Views are found in onCreateView and
 * wired up in onActivityCreated, which runs after it.
 */
package app.mart.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CartStoreAdapter;
import app.network.RetrofitClient;

import com.renlaro.rider.mart.ECartActivity;
import com.renlaro.rider.mart.models.datamodels.BrafoLocation;
import com.renlaro.rider.mart.models.datamodels.CartOrderNew;
import com.renlaro.rider.mart.models.datamodels.Destination;
import com.renlaro.rider.mart.models.datamodels.ItemtoAddCart;
import com.renlaro.rider.mart.models.datamodels.Stores;
import com.renlaro.rider.mart.models.responsemodels.AddCartResponse;
import com.renlaro.rider.mart.models.responsemodels.NewCartResponse;
import com.renlaro.rider.mart.parser.ApiInterface;
import com.feres.user.R;

import location.LocationStore;

import app.util.AppLogger;
import app.util.AppUtils;
import app.util.OrderDividerDecoration;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReorderFragment extends BaseOrderFragment {
    private RecyclerView recyclerView;
    private Button reorderButton;
    ArrayList<ItemtoAddCart> itemsToAdd;
    /**
     * Set by the first failed add of a pass; it limits error toasts to one and stops the cart
     * fetch at the end of the pass.
     */
    private boolean reorderFailed = false;
    /**
     * Number of add requests still waiting for an answer in the current pass.
     */
    private int pendingAdds;

    /**
     * Called once for each answered request, whether it succeeded or failed; only the call that
     * brings the count to zero acts. Example: with three items where the second fails, the count
     * goes 2, 1, 0, and at zero the failure flag closes the progress dialog instead of fetching
     * the cart.
     */
    private void onAddFinished() {
        pendingAdds--;
        if (pendingAdds == 0) {
            if (reorderFailed) {
                AppUtils.dismissProgressDialog();
            } else {
                fetchCart();
            }
        }
    }

    private void addAllToCart() {
        AppUtils.showProgressDialog(activity, false);
        // Reset here because a failure in an earlier pass would otherwise block this pass's cart
        // fetch.
        reorderFailed = false;
        // Set once for the whole pass rather than incremented per request, so the count reaches
        // zero only after every item has answered.
        pendingAdds = itemsToAdd.size();
        for (int i = 0; i < itemsToAdd.size(); i++) {
            ItemtoAddCart item = new ItemtoAddCart();
            item = itemsToAdd.get(i);
            CartOrderNew cartOrder = new CartOrderNew();
            Destination destination = new Destination();
            // The destination gets coordinates only when a current location is known; the address
            // is set either way.
            if (LocationStore.getInstance().getCurrentLocation() != null) {
                BrafoLocation location = new BrafoLocation();
                location.setLat(LocationStore.getInstance().getCurrentLocation().latitude);
                location.setLng(LocationStore.getInstance().getCurrentLocation().longitude);
                destination.setLocation(location);
            }
            cartOrder.setUser_id(activity.preferences.getUserId());
            destination.setAddress(LocationStore.getInstance().getAddress());
            cartOrder.setCart_unique_token(activity.preferences.getCartUniqueToken());
            cartOrder.setServerToken(activity.preferences.getServerToken());
            cartOrder.setDestination(destination);
            cartOrder.setItem(item);
            final int itemPosition = i;
            RetrofitClient.getRetrofit().create(ApiInterface.class).addItemInCartNew(RetrofitClient.gsonBody(cartOrder)).enqueue(new Callback<AddCartResponse>() {
                @Override
                public void onFailure(Call<AddCartResponse> call, Throwable t) {
                    AppLogger.handleThrowable("PRODUCT_SPE_ACTIVITY",t);
                    // Only the first failure in a pass shows a toast.
                    if (!reorderFailed) {
                        Toast.makeText(activity, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                    reorderFailed = true;
                    onAddFinished();
                }

                @Override
                public void onResponse(Call<AddCartResponse> call, Response<AddCartResponse> response) {
                    if (response.body() != null && response.body().isSuccess()) {
                        // The cart is fetched only once every request of this pass has answered
                        // and all of them reported success.
                        onAddFinished();
                    } else {
                        if (!reorderFailed) {
                            if (response.body() != null) {
                                AppUtils.showErrorCodeToast(response.body().getErrorCode(),activity);
                            } else {
                                Toast.makeText(activity, response.message(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        reorderFailed = true;
                        onAddFinished();
                    }
                }
            });
        }
        // With no items, no callback ever calls onAddFinished, so the progress dialog is closed
        // here.
        if (itemsToAdd.isEmpty()) {
            AppUtils.dismissProgressDialog();
        }
    }

    private void fetchCart() {
        RetrofitClient.getRetrofit().create(ApiInterface.class).getCart(RetrofitClient.jsonObjectBody(activity.getCartTokenJson())).enqueue(new Callback<NewCartResponse>() {
            @Override
            public void onFailure(Call<NewCartResponse> call, Throwable t) {
                // On failure the progress dialog closes and the cart screen is not opened.
                AppLogger.handleThrowable("HOME_FRAGMENT",t);
                AppUtils.dismissProgressDialog();
            }

            @Override
            public void onResponse(Call<NewCartResponse> call, Response<NewCartResponse> response) {
                // Every response, whatever its status, goes to the tracker and then opens the cart
                // screen.
                AppUtils.dismissProgressDialog();
                activity.tracker.updateCart(response);
                openCart();
            }
        });
    }

    private void openCart() {
        Intent intent = new Intent(activity, ECartActivity.class);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list is drawn from the stores in the host's loaded order detail, which must be set
        // before this runs; the views it uses come from onCreateView.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        CartStoreAdapter adapter = new CartStoreAdapter(activity, activity.historyDetailResponse.getOrderHistoryDetail().getCartDetail().getStores(), activity.historyDetailResponse.getCurrency(), false);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new OrderDividerDecoration());
        reorderButton.setOnClickListener(this);
        itemsToAdd = new ArrayList<>();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnReorder:
                //reorder
                activity.cart.clear();
                // The list is rebuilt from scratch on every press, collecting the items of all
                // stores into one flat list before the requests go out.
                itemsToAdd.clear();
                for (Stores store: activity.historyDetailResponse.getOrderHistoryDetail().getCartDetail().getStores()) {
                    itemsToAdd.addAll(store.getItems());
                }
                addAllToCart();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_cart_history, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rcvOrderProductItem);
        reorderButton = rootView.findViewById(R.id.btnReorder);
        return rootView;
    }
}
