/*
 * Shows a store's contact details, opening hours and action buttons inside ReviewActivity, reading
 * everything from that activity's store field. onCreate casts the host activity, onCreateView
 * binds the views, and onActivityCreated calls init, which fills the texts, hides empty fields and
 * registers this fragment as the click listener for five views. onClick then routes by view id to
 * opening the website, dialing, opening map directions, sharing through a chooser, or toggling the
 * hours list with a matching arrow icon.
 */
package app.mart.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.ReviewActivity;
import com.feres.user.R;

import app.adapters.StoreTimeAdapter;
import app.util.AppUtils;

public class StoreOverviewFragment extends Fragment implements View.OnClickListener {

    private LinearLayout shareButton, directionButton;
    private MyFontTextView storeWebsite, storePhone, storeAddress, storeSlogan, storeTimeLabel;
    private RecyclerView storeTimeList;
    /**
     * Set by a cast in onCreate, so the fragment can only be hosted by ReviewActivity; every
     * method reads store data through it.
     */
    private ReviewActivity reviewActivity;
;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reviewActivity = (ReviewActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_overview,container,false);

        storeAddress = view.findViewById(R.id.tvStoreAddress);
        storeSlogan = view.findViewById(R.id.tvSlogan);
        storeTimeLabel = view.findViewById(R.id.tvStoreTime);
        storeWebsite = view.findViewById(R.id.tvStoreWebsite);
        storePhone = view.findViewById(R.id.tvStorePhoneNumber);
        directionButton = view.findViewById(R.id.btnGetDirection);
        shareButton = view.findViewById(R.id.btnShare);
        storeTimeList = view.findViewById(R.id.rcvStoreTime);

        return view;
    }

    //<editor-fold desc="Private Functions">
    private void shareStore(){
        // Joins a localized lead-in, the store name, the website in parentheses and a closing
        // phrase; no space is put between the name and the parenthesis or before the closing
        // phrase.
        String shareText = getResources().getString(R.string.text_try) + " " +
                reviewActivity.store.getName() + "(" + reviewActivity.store.getWebsiteUrl() + ")"
                + getResources().getString(R.string.text_share);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.msg_share_referral)));
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, it does not place the call;
     * country code and number are joined with no separator, as in the text init shows.
     */
    public void dialStorePhone() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + reviewActivity.store.getCountryPhoneCode() + reviewActivity.store.getPhone()));
        startActivity(intent);
    }
    //</editor-fold>













    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init(){
        directionButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        storeWebsite.setOnClickListener(this);

        // Texts are set even when empty and the visibility lines below hide the empty ones; the
        // phone row is hidden on getPhone alone, even when a country code exists.
        storeAddress.setText(reviewActivity.store.getAddress());
        storeSlogan.setText(reviewActivity.store.getSlogan());
        storeWebsite.setText(reviewActivity.store.getWebsiteUrl());
        storePhone.setText(reviewActivity.store.getCountryPhoneCode() + reviewActivity.store.getPhone());
        storeAddress.setVisibility(TextUtils.isEmpty(reviewActivity.store.getAddress()) ? View.GONE : View.VISIBLE);
        storeSlogan.setVisibility(TextUtils.isEmpty(reviewActivity.store.getSlogan()) ? View.GONE : View.VISIBLE);
        storeWebsite.setVisibility(TextUtils.isEmpty(reviewActivity.store.getWebsiteUrl()) ? View.GONE : View.VISIBLE);
        storePhone.setVisibility(TextUtils.isEmpty(reviewActivity.store.getPhone()) ? View.GONE : View.VISIBLE);

        // The hours list is built once here but starts hidden; nested scrolling is off so it moves
        // with its scrolling parent instead of scrolling on its own.
        storeTimeList.setLayoutManager(new LinearLayoutManager(reviewActivity));
        StoreTimeAdapter timeAdapter = new StoreTimeAdapter(reviewActivity.store.getStoreTime());
        storeTimeList.setAdapter(timeAdapter);
        storeTimeList.setNestedScrollingEnabled(false);
        storeTimeList.setVisibility(View.GONE);


        // These two listeners are added after the data fill; together with the three above, all
        // five views share onClick.
        storeTimeLabel.setOnClickListener(this);
        storePhone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvStoreWebsite:
                AppUtils.openUrl(reviewActivity, reviewActivity.store.getWebsiteUrl());
                break;
            case R.id.tvStorePhoneNumber:dialStorePhone();break;
            case R.id.btnGetDirection:
                // The store's location is [latitude, longitude].
                AppUtils.openUrl(reviewActivity, "https://www.google.com/maps/dir/?api=1&destination="
                        + reviewActivity.store.getLocation().get(0) + "," + reviewActivity.store.getLocation().get(1));
                break;
            case R.id.btnShare:
                shareStore();
                break;
            case R.id.tvStoreTime:
                // The toggle state is read from the list's visibility rather than kept in a field;
                // the clock icon stays at the start while the end icon flips to an up arrow when
                // shown and a down arrow when hidden.
                if (storeTimeList.getVisibility() == View.GONE) {
                    storeTimeList.setVisibility(View.VISIBLE);
                    storeTimeLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            androidx.appcompat.content.res.AppCompatResources.getDrawable(reviewActivity, R.drawable.ic_clock_01),
                            null,
                            androidx.appcompat.content.res.AppCompatResources.getDrawable(reviewActivity, R.drawable.ic_arrow_drop_up_black_24dp),
                            null);
                } else {
                    storeTimeList.setVisibility(View.GONE);
                    storeTimeLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            androidx.appcompat.content.res.AppCompatResources.getDrawable(reviewActivity, R.drawable.ic_clock_01),
                            null,
                            androidx.appcompat.content.res.AppCompatResources.getDrawable(reviewActivity, R.drawable.ic_arrow_drop_down_black_24dp),
                            null);
                }
                break;
        }
    }
}
