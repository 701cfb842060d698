/*
 * Runs the start screen. It sets the language label and icon, picks a dial code and flag for the
 * country, and sends sign-in and register taps to RegisterActivity. The country is first taken
 * from the network country ISO in onCreate. Only if that leaves countryName empty does onConnected
 * look it up from the last location, after permission is granted and the helper connects in
 * onStart. That lookup uses GeocodeTask when a platform Geocoder exists, or an HTTP geocode
 * request with result code 91 otherwise. Location updates pass through locationFilter into the
 * shared currentLocation, and onStop disconnects the helper.
 */
package com.renlaro.rider;

import app.network2.ResponseParser;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.network2.ApiRequest2;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.BlurTransformation;
import com.bumptech.glide.Glide;
import app.util.LocationHelper;

import com.renlaro.rider.components.LanguageSelectionDialog;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.MyFontTextViewMedium;
import com.feres.user.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import models.Country;

public class MainActivity extends BaseActivity implements LocationHelper.LocationConnectionListener
{
    /**
     * Static and shared. Written from the main thread and copied by GeocodeTask on the main
     * thread when the task is created.
     */
    public static Location currentLocation;
    private MyFontTextViewMedium countryCodeText;
    private MyFontTextView versionText;
    private LinearLayout contactNumberLayout, mainImageLayout, changeLanguageLayout;
    private LocationHelper locationHelper;
    private BlurTransformation locationFilter;
    private MyFontTextView registerText, signInText, languageText;
    private ImageView countryFlagView, chooseFlagView, languageIconView, countryFlag;
    private LanguageSelectionDialog countryDialog;
    /**
     * Holds the dial code chosen by selectCountry or detectCountryFromSim. While it is empty,
     * onConnected starts a location-based lookup.
     */
    private String countryName = "";
    /**
     * Set once the settings screen has been opened for the permission. Nothing in this class
     * resets it, so that screen opens at most once per activity instance.
     */
    private boolean permissionSettingsOpened;

    private void requestGeocode(LatLng latLng)
    {
        try
        {
            // Produces a query such as latlng=9.03,38.74&key= with the server key appended next.
            // The reply returns through onResponse2 with code 91.
            String latLong = latLng.latitude + "," + latLng.longitude + "&key=";
            String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latLong + preferenceManager.getGoogleServerKey();
            new ApiRequest2(this, url, null, 91, this, "GET");
        } catch (Exception e)
        {
        }
    }

    private void checkLocationPermission()
    {
        // Permission is requested only when neither location permission is held. Holding either
        // one connects the helper directly.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED))
        {
            // Request code 2 is matched in onRequestPermissionsResult. The same code is used for
            // the settings screen, so onActivityResult can check again.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
        }
        else
        {
            locationHelper.connect();
        }
    }

    private boolean checkPlayServices()
    {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        // Any non-success result returns false. A resolvable one shows the platform dialog with
        // request code 12, and anything else finishes the activity.
        if (result != ConnectionResult.SUCCESS)
        {
            if (googleAPI.isUserResolvableError(result))
            {
                googleAPI.getErrorDialog(this, result, 12).show();
            }
            else
            {
                AppLogger.d("Google Paly Service", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    private void selectCountry(String code)
    {
        List<Country> countries = Country.getCountries();
        for (Country country : countries)
        {
            // Matches on the country name, ignoring case. The first match wins, and no match
            // leaves the current dial code and flag unchanged.
            if (country.getCountryName().toUpperCase().equals(code.toUpperCase().toString()))
            {
                countryName = country.getDialCode();
                countryCodeText.setText(country.getDialCode());
                countryFlag.setImageResource(country.getFlag());
                AppLogger.d("MYCOUNTRY", country.getCountryName());
                break;
            }

        }
    }

    private void detectCountryFromSim()
    {
        String countryCode;
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // An empty ISO code skips detection and leaves countryName empty, so the location lookup
        // can run later.
        countryCode = manager.getNetworkCountryIso();
        if (!TextUtils.isEmpty(countryCode))
        {
            List<Country> countries = Country.getCountries();
            for (Country country : countries)
            {
                // Matches on the ISO country code rather than the name, unlike selectCountry.
                if (country.getCountryCode().toUpperCase().equals(countryCode.toUpperCase().toString()))
                {
                    countryName = country.getDialCode();
                    countryCodeText.setText(country.getDialCode());
                    countryFlag.setImageResource(country.getFlag());
                    AppLogger.d("MYCOUNTRY_1", country.getCountryName());
                    break;
                }
            }
        }
    }

    private void handlePermissionResult(int[] grantResults)
    {
        // Either permission is enough. The results follow the order of the request array.
        int permissionResult = grantResults[0];
        // For example, grantResults of {DENIED, GRANTED} starts as DENIED and becomes GRANTED
        // here, so the helper connects.
        if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)
            permissionResult = PackageManager.PERMISSION_GRANTED;
        if (permissionResult == PackageManager.PERMISSION_GRANTED)
        {
            locationHelper.connect();
        } else if (permissionResult == PackageManager.PERMISSION_DENIED)
        {
            // The rationale dialog appears only when both permissions can still be asked for.
            // Otherwise the settings screen opens once, with code 2.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))
            {
                showLocationPermissionDialog(MainActivity.this);
            } else if (!permissionSettingsOpened)
            {
                // Set before opening the settings screen, so a later denial in the same activity
                // instance does not open it again.
                permissionSettingsOpened = true;
                openPermissionSettings(2);
            }
        }
    }

    private void updateLocation(Location location)
    {
        if (location == null)
        {
            return;
        }
        // The first fix becomes currentLocation itself, and the filtered values below are then
        // written back into that same object.
        if (currentLocation == null)
            currentLocation = location;
        // Each fix goes in with its accuracy and time. Afterwards, currentLocation holds the
        // filter's output rather than the raw fix.
        locationFilter.process(location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.getTime());
        currentLocation.setLatitude(locationFilter.getLatitude());
        currentLocation.setLongitude(locationFilter.getLongitude());
        currentLocation.setAccuracy(locationFilter.getAccuracy());
    }

    private void showLanguageDialog()
    {
        if (countryDialog != null && countryDialog.isShowing())
        {
            return;
        }
        countryDialog = new LanguageSelectionDialog(this)
        {
            @Override
            public void onLanguageSelected(String languageName, String lang)
            {
                // The label is updated even when the chosen language is already the current one.
                languageText.setText(getResources().getString(R.string.text_continue_or_cont) + " " + languageName);
                // Restart the app when the language changed
                if (!TextUtils.equals(preferenceManager.getLanguageCode(), lang))
                {
                    AppLogger.d("MainActivity", lang);
                    // The new code is stored first, so it is already saved when every activity in
                    // the task is closed and the splash screen opens.
                    preferenceManager.putLanguageCode(lang);
                    finishAffinity();
                    openSplashScreen();
                }
                // Picking the current language only updates the label and closes the dialog.
                dismiss();
            }
        };
        countryDialog.show();
    }

    private void parseGeocodeResponse(String response)
    {
        try
        {
            // A null result falls back to Ethiopia only when AppUtils.isSupported() holds, and
            // otherwise leaves the country unchanged.
            HashMap geocode = ResponseParser.parseGeocode(response);
            if (geocode != null)
            {
                // A missing key makes this throw NullPointerException, which the RuntimeException
                // catch below logs.
                String address = geocode.get("formatted_address").toString();
                if (!address.isEmpty())
                {
                    // String.valueOf turns a missing country into the text null, which
                    // selectCountry matches only if a country carries that name.
                    String country = String.valueOf(geocode.get("country"));
                    selectCountry(country);
                    // The progress view is dismissed only on this path.
                    AppUtils.dismissProgressDialog();
                }
                else
                {
                    // An empty address only shows a toast and leaves the dial code as it was.
                    AppUtils.showToast("Can't get location please give valid location.", MainActivity.this);
                }
            }
            else if (AppUtils.isSupported())
            {
                selectCountry("Ethiopia");
            }
        }
        catch (RuntimeException e)
        {
            AppLogger.e("MapFragment", e);
        }
    }

    private void setLanguageFlag()
    {
        TypedArray languageCode = getResources().obtainTypedArray(R.array.language_code);
        TypedArray languageArray = getResources().obtainTypedArray(R.array.language_name);
        // When isSupported holds, the default arrays are recycled and replaced by the _feres pair
        // before the lookup.
        if(AppUtils.isSupported() == true) {
            languageCode.recycle();
            languageArray.recycle();
            languageCode = getResources().obtainTypedArray(R.array.language_code_feres);
            languageArray = getResources().obtainTypedArray(R.array.language_name_feres);
        }
        // Codes and names are read at the same index, so both arrays must list languages in the
        // same order. No match leaves the label as laid out.
        for (int i = 0; i < languageCode.length(); i++)
        {
            if (TextUtils.equals(preferenceManager.getLanguageCode(), languageCode.getString(i)))
            {
                languageText.setText(getResources().getString(R.string.text_continue_or_cont) + " " + languageArray.getString(i));
                // Only the name Arabic gets flag_sd. Every other language shows the united_kingdom
                // image, and both are loaded at 50 by 50.
                if (languageArray.getString(i).equals("Arabic"))
                {
                    Glide.with(getApplicationContext()).load(R.drawable.flag_sd).dontAnimate().override(50, 50).into(languageIconView);
                }
                else
                {
                    Glide.with(getApplicationContext()).load(R.drawable.united_kingdom).dontAnimate().override(50, 50).into(languageIconView);
                }
                break;
            }
        }
        // Both arrays are recycled after use, whichever pair was chosen above.
        languageCode.recycle();
        languageArray.recycle();
    }

    @Override
    public void onNavigationIconClicked()
    {
    }

    @Override
    public void onLocationStateChanged(boolean locationEnabled)
    {
        // Turning location off shows the map dialog, and turning it back on dismisses it.
        if (locationEnabled)
        {
            dismissMapDialog();
        }
        else
        {
            showMapDialog();
        }
    }

    @Override
    public void onResponse2(String response, int resultCode)
    {
        // Empty replies are dropped without calling the base class. Only code 91, the HTTP geocode
        // reply, is handled.
        if (TextUtils.isEmpty(response))
        {
            return;
        }
        switch (resultCode)
        {
            case 91:
                AppLogger.d("GEOCODE_APT_FOR_PICKUP_ADDRESS", response);
                parseGeocodeResponse(response);
                break;
        }
    }

    @Override
    public void onConnectivityChanged(boolean state)
    {
        // Losing connectivity shows the settings dialog, and regaining it dismisses it.
        if (state)
        {
            dismissSettingsDialog();
        }
        else
        {
            showSettingsDialog();
        }
    }

    @Override
    public void onRetryRequested()
    {
        showAdminAlertAfterReset();
    }

    @Override
    public void onCancelRequested()
    {
        switchToDrawer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 is the settings screen opened by handlePermissionResult. Returning from it checks
        // again and connects if a permission was granted there.
        if (requestCode == 2)
        {
            checkLocationPermission();
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.ChangeLanguageRaw:
            case R.id.tvLanguage:
                showLanguageDialog();
                break;
            case R.id.tvCountryCode:
            case R.id.ivCountryFlag:
            case R.id.ivChooseflag:
            case R.id.llContactNumber:
            case R.id.tvSingIn:
            case R.id.tvRegister:
                // Every country, contact, sign-in and register view opens the same registration
                // screen.
                startActivity(new Intent(MainActivity.this, RegisterActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            default:
                break;
        }
    }

    @Override
    public void onConnected(Bundle bundle)
    {
        AppLogger.d("MainActivity", "GoogleApiClient is Connected Successfully");
        // Replaces any filtered location with the helper's last known fix, which may be null.
        currentLocation = locationHelper.getLastLocation();
        if (currentLocation != null)
        {
            // Skipped when detectCountryFromSim has already set a dial code.
            if (TextUtils.isEmpty(countryName))
            {
                // Without a platform geocoding backend, the HTTP geocode request is used instead.
                if (Geocoder.isPresent())
                {
                    // Built here on the main thread, after the null check, because its fields read
                    // currentLocation at construction.
                    GeocodeTask geocodeTask = new GeocodeTask();
                    geocodeTask.execute();
                }
                else
                {
                    LatLng target = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                    requestGeocode(target);
                }
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        AppLogger.d("MainActivity", "GoogleApiClient is Failed to Connect ");
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
        AppLogger.d("MainActivity", "GoogleApiClient is Connection Suspended ");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        locationHelper = new LocationHelper(this);
        locationHelper.setLocationConnectionListener(MainActivity.this);
        mainImageLayout = (LinearLayout) findViewById(R.id.llMainImage);
        if(AppUtils.isSupported() == true) {
            mainImageLayout.setBackground(getResources().getDrawable(R.drawable.eber_sp_feres));
        }
        languageText = (MyFontTextView) findViewById(R.id.tvLanguage);
        languageText.setOnClickListener(this);
        changeLanguageLayout = (LinearLayout) findViewById(R.id.ChangeLanguageRaw);
        changeLanguageLayout.setOnClickListener(this);
        versionText = (MyFontTextView) findViewById(R.id.tvVersion);
        signInText = (MyFontTextView) findViewById(R.id.tvSingIn);
        // countryFlag and countryFlagView are found by the same id, so both name one view. The
        // country lookups write through one name and the click listener is set through the other.
        countryFlag = (ImageView) findViewById(R.id.ivCountryFlag);
        registerText = (MyFontTextView) findViewById(R.id.tvRegister);
        countryCodeText = (MyFontTextViewMedium) findViewById(R.id.tvCountryCode);
        countryFlagView = (ImageView) findViewById(R.id.ivCountryFlag);
        chooseFlagView = (ImageView) findViewById(R.id.ivChooseflag);
        languageIconView = (ImageView) findViewById(R.id.ivlanguageicon);
        contactNumberLayout = (LinearLayout) findViewById(R.id.llContactNumber);
        contactNumberLayout.setOnClickListener(this);
        countryCodeText.setOnClickListener(this);
        countryFlagView.setOnClickListener(this);
        chooseFlagView.setOnClickListener(this);
        registerText.setOnClickListener(this);
        signInText.setOnClickListener(this);
        // On a failure that cannot be resolved this finishes the activity. A resolvable one shows
        // the platform dialog and setup continues.
        checkPlayServices();
        versionText.setText(getResources().getString(R.string.text_version) + " " + getAppVersionName());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Created before onStart connects the helper, so it exists before any location update
        // reaches updateLocation.
        locationFilter = new BlurTransformation(25.0F);
        // Runs after countryCodeText and countryFlag are bound, since a match writes to both.
        detectCountryFromSim();
        setLanguageFlag();
    }

    @Override
    public void onLocationChanged(Location location)
    {
        updateLocation(location);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which the platform delivers when the request is interrupted, is
        // ignored.
        if (grantResults.length > 0)
        {
            switch (requestCode)
            {
                case 2:
                    handlePermissionResult(grantResults);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registered again on each resume, pointing the base class's approval and connectivity
        // callbacks at this activity.
        setAdminApprovedListener(this);
        setConnectivityListener(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Each start checks permission again and reconnects the helper, pairing with the
        // disconnect in onStop.
        checkLocationPermission();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        locationHelper.disconnect();
        AppLogger.d("RegisterActivity", "GoogleApiClient is Disconnected");
    }

    /**
     * Reverse-geocodes, on a background thread, the coordinates captured when the task was
     * created, and hands the first address's country to selectCountry.
     */
    protected class GeocodeTask extends AsyncTask<String, Void, Address>
    {
        // Copied on the main thread when the task is created.
        private final double latitude = currentLocation.getLatitude();
        private final double longitude = currentLocation.getLongitude();

        protected Address doInBackground(String... locationName)
        {
            Address address = null;
            List<Address> addressList;
            // The en-US locale makes the returned country name independent of the device language
            // before selectCountry compares it.
            Geocoder geocoder = new Geocoder(MainActivity.this, new Locale("en", "US"));
            try
            {
                // Asks for at most one address. A null or empty list leaves the result null.
                addressList = geocoder.getFromLocation(latitude, longitude, 1);
                if (addressList != null && !addressList.isEmpty())
                {
                    address = addressList.get(0);
                }
            }
            catch (IOException e)
            {
                AppLogger.e("RegisterActivity", e);
                // After this the method returns null, so onPostExecute does nothing.
                // onProgressUpdate only calls the base method.
                publishProgress();
            }
            return address;
        }

        @Override
        protected void onPostExecute(Address address)
        {
            if (address != null)
            {
                // Runs on the main thread, where selectCountry updates the dial code and flag
                // views.
                selectCountry(address.getCountryName());
                AppLogger.d("RegisterActivity", "countryName= " + address.getCountryName());
            }
        }

        @Override
        protected void onProgressUpdate(Void... values)
        {
            super.onProgressUpdate(values);
        }
    }
}
