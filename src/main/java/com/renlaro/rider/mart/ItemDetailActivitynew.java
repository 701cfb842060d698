package com.renlaro.rider.mart;

import android.os.Bundle;
import android.view.View;
import com.feres.user.R;
import java.util.ArrayList;

/**
 * An item's detail. The category, offer and item adapters start it with the "itemId" extra; its
 * option list (ItemSpecificationAdapter) and image strip (ProductImagesAdapter) call back into it.
 */
public class ItemDetailActivitynew extends BaseActivity {

    public String itemId;
    public String selectedImage;
    public ArrayList<String> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_detail);
        initToolbar();
        itemId = getIntent().getStringExtra("itemId");
        updateCartCount();
    }

    /** An option was picked in group groupPosition, row childPosition (absolutePosition in the list). */
    public void selectSpecificationItem(int groupPosition, int childPosition, int absolutePosition) {
    }

    /** The chosen options changed, so the shown price is worked out again. */
    public void refreshPrice() {
    }

    /** A thumbnail was tapped: it becomes the shown image. */
    public void setSelectedImage(String image, ArrayList<String> images) {
        this.selectedImage = image;
        this.images = images;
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
