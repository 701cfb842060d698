/*
 * Shows one item with its images, option groups, a live price and similar items. onCreate reads
 * the item id and sends two requests keyed by it, with no order between them. The detail reply
 * fills the texts, both image views and the option list, then prices the item, and the similar
 * reply fills a strip from cart. Later picks in the option and thumbnail adapters update the
 * screen in place. The specifications list is shared by the option adapter and the price sum, so a
 * change made through one is seen by the other.
 */
package com.renlaro.rider.mart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.feres.user.R;
import com.renlaro.rider.mart.models.datamodels.Item;
import com.renlaro.rider.mart.models.datamodels.ProductItem;
import com.renlaro.rider.mart.models.datamodels.SpecificationSubItem;
import com.renlaro.rider.mart.models.datamodels.Specifications;
import com.renlaro.rider.mart.models.responsemodels.EItemsDetailResponse;
import com.renlaro.rider.mart.models.responsemodels.similarProductsResponse;
import com.renlaro.rider.mart.parser.ApiInterface;

import app.adapters.ImagePagerAdapter2;
import app.adapters.ItemSpecificationAdapter;
import app.adapters.ProductImagesAdapter;
import app.adapters.ProductSearchAdapter;
import app.network.RetrofitClient;
import app.util.AppLogger;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * An item's detail. The category, offer and item adapters start it with the "itemId" extra; its
 * option list (ItemSpecificationAdapter) and image strip (ProductImagesAdapter) call back into it.
 */
public class ItemDetailActivitynew extends BaseActivity {

    /**
     * Read once in onCreate and used by itemRequest for both calls.
     */
    public String itemId;
    public String selectedImage;
    /**
     * Replaced by a new list of the item's URLs on load, and later by whatever list
     * setSelectedImage receives.
     */
    public ArrayList<String> images = new ArrayList<>();
    private Item item;
    /**
     * Starts empty, so the option list shows no rows when the item has no specifications.
     */
    private ArrayList<Specifications> specifications = new ArrayList<>();
    /**
     * Created only in the detail callback; selectSpecificationItem expects it to exist.
     */
    private ItemSpecificationAdapter specificationAdapter;
    private ViewPager imagePager;
    private RecyclerView imageList, specificationList, similarList;
    private TextView nameText, priceText, detailsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_detail);
        initToolbar();
        itemId = getIntent().getStringExtra("itemId");
        imagePager = findViewById(R.id.vpItemImages);
        imageList = findViewById(R.id.rcvItemImages);
        imageList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        specificationList = findViewById(R.id.rcvItemSpecification);
        specificationList.setLayoutManager(new LinearLayoutManager(this));
        similarList = findViewById(R.id.rcvSimilarItems);
        similarList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        nameText = findViewById(R.id.tvItemName);
        priceText = findViewById(R.id.tvItemPrice);
        detailsText = findViewById(R.id.tvItemDetails);
        updateCartCount();
        // Both requests are sent at once and may answer in either order.
        loadItemDetail();
        loadSimilarItems();
    }

    /** The item (getEItemsListDetail): name, details, images and options, then its price. */
    private void loadItemDetail() {
        // Both the success and the failure callback dismiss it.
        AppUtils.showProgressDialog(this, false);
        ApiInterface service = RetrofitClient.getRetrofit().create(ApiInterface.class);
        service.getEItemsListDetail(RetrofitClient.jsonObjectBody(itemRequest())).enqueue(new Callback<EItemsDetailResponse>() {
            @Override
            public void onResponse(Call<EItemsDetailResponse> call, Response<EItemsDetailResponse> response) {
                AppUtils.dismissProgressDialog();
                // The item must be non-null too, or nothing on screen changes.
                if (tracker.isSuccessful(response) && response.body().getSuccess() && response.body().getItem() != null) {
                    item = response.body().getItem();
                    setTitleText(item.getName());
                    nameText.setText(item.getName());
                    detailsText.setText(item.getDetails());
                    // The same new list object goes to both the pager and the thumbnail adapter.
                    images = new ArrayList<>(item.getImageUrl());
                    imagePager.setAdapter(new ImagePagerAdapter2(ItemDetailActivitynew.this, images));
                    imageList.setAdapter(new ProductImagesAdapter(ItemDetailActivitynew.this, images));
                    // When the item has no specifications, the earlier empty list is kept.
                    if (item.getSpecifications() != null) {
                        specifications = new ArrayList<>(item.getSpecifications());
                    }
                    specificationAdapter = new ItemSpecificationAdapter(ItemDetailActivitynew.this, specifications);
                    specificationList.setAdapter(specificationAdapter);
                    // Priced only after item and the option list exist, since refreshPrice reads
                    // item.
                    refreshPrice();
                }
            }

            @Override
            public void onFailure(Call<EItemsDetailResponse> call, Throwable t) {
                AppLogger.logError("ITEM_DETAIL_ACTIVITY", t);
                AppUtils.dismissProgressDialog();
            }
        });
    }

    /** Other items of the store (get_similar_products); a tap opens one that is not sold out. */
    private void loadSimilarItems() {
        ApiInterface service = RetrofitClient.getRetrofit().create(ApiInterface.class);
        service.get_similar_products(RetrofitClient.jsonObjectBody(itemRequest())).enqueue(new Callback<similarProductsResponse>() {
            @Override
            public void onResponse(Call<similarProductsResponse> call, Response<similarProductsResponse> response) {
                if (tracker.handleSimilarProductsResponse(response)) {
                    // tracker has stored the similar items in cart, and they are read back from
                    // there.
                    final ArrayList<ProductItem> similarItems = cart.getRecommendedProducts();
                    similarList.setAdapter(new ProductSearchAdapter(ItemDetailActivitynew.this, similarItems) {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Rows with a total quantity below 1 ignore taps.
                            if (similarItems.get(position).getTotal_quantity() >= 1) {
                                // A new instance of this activity goes on top, so back returns to
                                // the previous item.
                                Intent intent = new Intent(ItemDetailActivitynew.this, ItemDetailActivitynew.class);
                                intent.putExtra("itemId", similarItems.get(position).getId());
                                startActivity(intent);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<similarProductsResponse> call, Throwable t) {
                AppLogger.logError("ITEM_DETAIL_ACTIVITY", t);
            }
        });
    }

    private JSONObject itemRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The same one-field body serves both the detail and the similar-items requests.
            jsonObject.put("item_id", itemId);
        } catch (JSONException e) {
            AppLogger.logError("ITEM_DETAIL_ACTIVITY", e);
        }
        return jsonObject;
    }

    /**
     * An option was picked in group groupPosition, row childPosition (absolutePosition in the list):
     * it becomes the group's only choice.
     */
    public void selectSpecificationItem(int groupPosition, int childPosition, int absolutePosition) {
        List<SpecificationSubItem> items = specifications.get(groupPosition).getList();
        // Every option in the group is cleared first, so only one stays picked; for example, with
        // A picked, choosing row 2 clears A and B and picks C.
        for (SpecificationSubItem subItem : items) {
            subItem.setIsDefaultSelected(false);
        }
        items.get(childPosition).setIsDefaultSelected(true);
        // The group's count is forced to 1 whatever it was before.
        specifications.get(groupPosition).setSelectedCount(1);
        // The whole list is redrawn so the cleared rows lose their mark.
        specificationAdapter.notifyDataSetChanged();
        refreshPrice();
    }

    /** The chosen options changed, so the shown price is worked out again: the item's price plus each chosen option. */
    public void refreshPrice() {
        // For example, price 10 with picked options 2 × qty 1 and 1.5 × qty 2 gives 10 + 2 + 3 =
        // 15.
        double price = item.getPrice();
        for (Specifications specification : specifications) {
            for (SpecificationSubItem subItem : specification.getList()) {
                if (subItem.isIsDefaultSelected()) {
                    // Options in every group count, and unpicked ones add nothing.
                    price += subItem.getPrice() * subItem.getQty();
                }
            }
        }
        // The currency rate is applied to the full sum, then formatted by tracker.priceFormat and
        // shown after the currency and a tab.
        priceText.setText(preferences.getCurrency() + "\t" + tracker.priceFormat.format(preferences.getCurrencyRate() * price));
    }

    /** A thumbnail was tapped: it becomes the shown image. */
    public void setSelectedImage(String image, ArrayList<String> images) {
        this.selectedImage = image;
        this.images = images;
        // The pager moves to the image's place in the list it was passed.
        imagePager.setCurrentItem(images.indexOf(image));
    }

    @Override
    protected void onBackClicked() {
        // The toolbar back button behaves like the system back button.
        onBackPressed();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        // Losing the connection shows the internet dialog, and regaining it dismisses it.
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog(this);
        }
    }

    @Override
    public void onLocationStateChanged(boolean isEnabled) {
        // Location being turned off shows the confirm dialog, and turning it back on dismisses it.
        if (isEnabled) {
            dismissConfirmDialog();
        } else {
            showConfirmDialog();
        }
    }
}
