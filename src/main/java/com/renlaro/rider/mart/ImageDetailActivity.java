/*
 * Full-screen pager over image URLs passed in the "Images" intent extra, with a row of bullet dots
 * marking the current page and a close button that finishes the activity. onCreate copies the URLs
 * and calls setupViewPager, which builds the dots and the adapter. A page listener then recolours
 * the dots as pages are selected or scrolled.
 */
package com.renlaro.rider.mart;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.adapters.ImagePagerAdapter3;

import com.renlaro.rider.mart.component.AutoScrollViewPager;
import com.feres.user.R;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;

public class ImageDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout dotsLayout;
    private TextView[] dotViews;
    /**
     * Read only by createDots to pick the first highlighted dot; nothing here changes it from 0.
     */
    private int currentPage = 0;
    private AutoScrollViewPager viewPager;
    private ArrayList<String> imageUrls;
    private ImagePagerAdapter3 imagePagerAdapter;

    private ImageView closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);

        imageUrls = new ArrayList<>();
        dotsLayout = findViewById(R.id.llDots);
        viewPager = findViewById(R.id.vwPagerDetailImages);

        closeButton = findViewById(R.id.imClose);
        closeButton.setOnClickListener(this);
        if (getIntent().getExtras() != null) {
            // The list is filled only when the intent has extras; otherwise the pager is never set
            // up.
            imageUrls.addAll(getIntent().getStringArrayListExtra("Images"));
            setupViewPager();
        }
    }

    /**
     * Builds one gray bullet per image after clearing any old dots, so a repeated call does not
     * duplicate them; for example 3 URLs give 3 gray dots with the one at currentPage turned
     * white. A size of 0 leaves the layout untouched.
     */
    private void createDots(LinearLayout mLlIndicatorLayout, int listSize) {
        if (listSize > 0) {

            dotViews = new TextView[listSize];
            mLlIndicatorLayout.removeAllViews();

            for (int i = 0; i < dotViews.length; i++) {
                dotViews[i] = new TextView(this);
                dotViews[i].setText(Html.fromHtml("&#8226;"));
                dotViews[i].setTextSize(35);
                dotViews[i].setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_app_gray_trans, null));
                mLlIndicatorLayout.addView(dotViews[i]);
            }
            if (dotViews.length > 0) {
                dotViews[currentPage].setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
            }
        }
    }

    private void updateDots(LinearLayout dotsLayout, int index) {

        int count = dotsLayout.getChildCount();

        if (count > 0) {
            // Every dot is reset to gray and then the one at index is coloured dark red; an index
            // past the last child gives null from getChildAt and is skipped.
            for (int i = 0; i < dotsLayout.getChildCount(); i++) {
                TextView dotView = (TextView) dotsLayout.getChildAt(i);
                dotView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_app_gray_trans, null));
            }

            TextView textView = (TextView) dotsLayout.getChildAt(index);
            if (textView != null) {
                textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_red_dark, null));
            }
        }
    }

    private void setupViewPager() {
        createDots(dotsLayout, imageUrls.size());
        // Later calls reuse the adapter and only notify it, so the listener below is added once.
        if (imagePagerAdapter != null) {
            imagePagerAdapter.notifyDataSetChanged();
        } else {
            imagePagerAdapter = new ImagePagerAdapter3(this, imageUrls);
            viewPager.setAdapter(imagePagerAdapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int i) {
                    updateDots(dotsLayout, i);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // onPageScrolled fires repeatedly during a drag with the index of the leftmost
                    // visible page, so the highlight moves while scrolling as well as on
                    // selection.
                    updateDots(dotsLayout, position);

                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.imClose)
        {
            finish();
        }
    }
}
