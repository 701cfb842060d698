/*
 * Shows the signed-in rider's profile from stored preferences and routes taps to the wallet,
 * referral, points, terms, privacy, settings, language choice, account deletion and logout.
 * onCreate wires the views, requests the rider's points and, when preferences ask for it, runs a
 * two-step showcase over the points and referral rows. Every network reply arrives in onResponse2,
 * which dispatches on the request code the sender passed to ApiRequest2: 8 for logout, 67 for
 * points, 12 for profile updates. populateFields rereads preferences on creation and again on
 * every resume, so changes made on other screens appear on return.
 */
package com.renlaro.rider;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.renlaro.rider.components.ConfirmDialog;
import com.renlaro.rider.components.CustomCircularProgressView;
import com.renlaro.rider.components.LanguageSelectionDialog;
import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.MyFontTextViewMedium;
import com.feres.user.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

import app.network2.ApiRequest2;
import app.util.AppLogger;
import app.util.AppUtils;
import androidx.core.content.res.ResourcesCompat;
import com.bumptech.glide.Glide;
import util.RequestHelper;
import calls.CallHelper;
import showcase.ShowcaseStyle;

public class ProfileActivity extends
		BaseActivity {
	private CircleImageView mProfileImageCircle;
	private MyFontTextView mProfileFirstName, mTotalPoints, mReferralCredit, mBronzeTv;
	private MyFontEdittextView mFirstName, mLastName, mContact, mEmail;
	private MyFontTextViewMedium mCountryCode;
	private MyFontButton mLogout;
	private MyFontTextView mVersion, mLanguage,mDeleteAccountTextView;
	private MyAppTitleFontTextView mTermCondition, mRateApp, mPrivacyPolicy;
	/**
	 * Kept so that a second tap on the delete text returns early while the first dialog is still
	 * showing.
	 */
	ConfirmDialog deleteAccountDialog;
	private LinearLayout mPointsRaw, mReferRaw, mNnameRaw,mEmailRaw;
	private LinearLayout mLanguageRaw;
	private String path = null;
	private String imageFilePath = "";

	private CustomCircularProgressView mProgressBar;

	/**
	 * Cleared on each fresh creation; only onRestoreInstanceState sets it back to true, when a
	 * saved image Uri is found.
	 */
	private boolean picChange;


	/**
	 * Uri of selected image
	 */
	private Uri picUri;

	private RequestHelper requestHelper;

	private int REQUEST_CODE_PICKER = 9;

	private int REQUEST_CODE_CROP = 9;

	private String typeofimage = "";

	private File f = null;
	/**
	 * Kept so that repeated taps on the language row cannot stack a second dialog over an open
	 * one.
	 */
	private LanguageSelectionDialog languageDialog;

	@Override
	public void onNavigationIconClicked() {
		// Toolbar navigation goes through onBackPressed so the reverse slide animation plays here
		// too.
		onBackPressed();
	}

	@Override
	public void onLocationStateChanged(
			boolean statusCode) {
		// True means location is available, so the map prompt is closed; false shows it again.
		if (statusCode) {
			dismissMapDialog();

		} else {
			showMapDialog();

		}
	}

	@Override
	public void onResponse2(
			String response,
			int statusCode) {
		// An empty body dismisses the progress dialog and is dropped before the switch.
		if (TextUtils
				.isEmpty(response)) {
			AppUtils.dismissProgressDialog();
			return;
		}
		// Each case matches the code its sender used: 8 comes from requestLogout and 67 from
		// fetchUserPoints. Codes not listed here are ignored without dismissing any progress view.
		switch (statusCode) {
		case 8:
			AppLogger.logInfo(
					"LOGOUT",
					response);
			handleLogoutResponse(
					response);
			break;
		case 12:
			AppLogger.logInfo(
					"UP_DATE_PROFILE",
					response);
			handleProfileUpdateResponse(
					response,
					statusCode);
			break;
		case 67:
			AppLogger.logInfo(
					"GET_USER_POINTS",
					response);
			handlePointsResponse(response);

		}
	}

	@Override
	public void onConnectivityChanged(
			boolean state) {
		// A restored connection closes the settings prompt; a lost one shows it.
		if (state) {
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

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Replaces the default transition with the reverse of the slide used when this screen
		// opens its child screens, so the profile leaves to the right.
		overridePendingTransition(
				R.anim.slide_in_left,
				R.anim.slide_out_right);
	}

	@Override
	public void onClick(View v) {
		// Taps on the first-name, last-name and email fields all go to openEditProfile rather than
		// editing in place.
		switch (v.getId()) {
		case R.id.etEmail:
		case R.id.etProfileLasttName:
		case R.id.etProfileFirstName:
			openEditProfile();
			break;
		case R.id.llReferral:
			openReferral();
			break;

		case R.id.llWallet:
			openWallet();
			break;

		case R.id.llPoints:
			openPointsDisplay();
			break;

		case R.id.tvTermsConditions:
			openTerms(true);
			break;
		case R.id.tvRateApp:
			openAppStoreListing();
			break;
		case R.id.tvPrivacyPolicy:
			openTerms(false);
			break;
		// Deletion always passes through a confirmation dialog before any request is sent.
		case R.id.tvDeleteAccount:
			showDeleteAccountDialog();
			break;
		case R.id.btnLogOut:
			requestLogout();
			break;
		case R.id.tvSettings:
			startActivity(new Intent(this, SettingActivity.class));
			break;

		// Both the whole language row and its label open the same dialog.
		case R.id.ChangeLanguageRaw:
		case R.id.tvLanguage:
			showLanguageDialog();
			break;
		}
	}

	@Override
	protected void onCreate(
			Bundle savedInstanceState) {
		super.onCreate(
				savedInstanceState);
		setContentView(
				R.layout.activity_profile);

		setupToolbar();

		setToolbarTitle(
				getResources().getString(
						R.string.text_profile));
		// Sends the points request with code 67 and shows the loading view; the reply reaches
		// handlePointsResponse through onResponse2.
		fetchUserPoints();

		requestHelper = new RequestHelper(
				this);

		// Reset here; a recreated activity with a saved Uri turns it back on in
		// onRestoreInstanceState.
		picChange = false;

		mTotalPoints = findViewById(
				R.id.tvtotalPoints);
		mReferralCredit = findViewById(
				R.id.tvReferralCredit);
		mBronzeTv = findViewById(
				R.id.bronze_tv);
		mFirstName = findViewById(
				R.id.etProfileFirstName);
		mLastName = findViewById(
				R.id.etProfileLasttName);
		mEmail = findViewById(
				R.id.etEmail);
		mContact = findViewById(
				R.id.etProfileContactNumber);
		mCountryCode = findViewById(
				R.id.tvProfileCountryCode);
		mCountryCode.setOnClickListener(
				this);
		mProfileFirstName = findViewById(
				R.id.tvProfileFirstName);
		mLogout = findViewById(
				R.id.btnLogOut);
		mProfileImageCircle = findViewById(
				R.id.ivProfileImage);
		mProgressBar = findViewById(
				R.id.ivProgressBarProfile);
		mPointsRaw = findViewById(
				R.id.llPoints);
		mReferRaw = findViewById(
				R.id.llReferral);
		mNnameRaw = findViewById(
				R.id.llFirstName);
		mEmailRaw = findViewById(
				R.id.llEmail);
		mPointsRaw.setOnClickListener(
				this);
		mReferRaw.setOnClickListener(
				this);

		mLogout.setOnClickListener(
				this);
		
		// Fills the fields from preferences; onResume calls this again, so on first launch the
		// values are written twice.
		populateFields();
		// The showcase targets mPointsRaw and mReferRaw, so this check has to stay after those two
		// lookups.
		if (preferenceManager
				.shouldShowTutorial()) {

			showTutorial();
		}
		mVersion = findViewById(
				R.id.tvVersion);
		mLanguageRaw = findViewById(R.id.ChangeLanguageRaw);
		mLanguage = findViewById(R.id.tvLanguage);
		mTermCondition = findViewById(
				R.id.tvTermsConditions);
		mRateApp = findViewById(
				R.id.tvRateApp);
		mPrivacyPolicy = findViewById(
				R.id.tvPrivacyPolicy);
		mDeleteAccountTextView = findViewById(
				R.id.tvDeleteAccount);
		mPrivacyPolicy.setOnClickListener(
				this);
		mRateApp.setOnClickListener(
				this);
		mTermCondition.setOnClickListener(
				this);
		mLanguage.setOnClickListener(
				this);
		mLanguageRaw.setOnClickListener(
				this);
		// Must run after mLanguage is found, because it writes the current language name into that
		// view.
		setupLanguageLabel();
		mVersion.setText("v"+getAppVersionName());
		// Points and referral credit use Poppins Bold and mBronzeTv uses Roboto Bold; both fonts
		// are loaded from assets on each creation.
		Typeface typeFace = Typeface
				.createFromAsset(getAssets(),
						"fonts/Poppins-Bold.ttf");

		mTotalPoints.setTypeface(typeFace);
		mReferralCredit.setTypeface(typeFace);

		Typeface typeFace1 = Typeface
				.createFromAsset(getAssets(),
						"fonts/Roboto_Bold.ttf");
		mBronzeTv.setTypeface(typeFace1);

		mFirstName.setOnClickListener(
				this);

		mLastName.setOnClickListener(
				this);

		mEmail.setOnClickListener(
				this);
		mDeleteAccountTextView.setOnClickListener(
				this);
		findViewById(R.id.tvSettings).setOnClickListener(this);
		findViewById(R.id.llWallet).setOnClickListener(
				this);

		// Loads the stored profile image URL into the circle, scaled to 200x200 and
		// center-cropped; the ellipse drawable shows while loading and also when the load fails.
		Glide.with(
				this).load(preferenceManager
						.getProfileImageUrl())
				.override(200, 200)
				.placeholder(R.drawable.ellipse)
				.error(R.drawable.ellipse)
				.centerCrop()
				.into(mProfileImageCircle);
	}

	/**
	 * Finds the stored language code in the code array and shows the name at the same index of the
	 * name array, so both arrays must list languages in the same order. When
	 * AppUtils.isSupported() is true the default pair is swapped for the _feres pair. Example: a
	 * stored code at index 2 of the code array shows name 2. If no code matches, mLanguage keeps
	 * whatever text it had.
	 */
	private void setupLanguageLabel() {
		TypedArray languageCode = getResources()
				.obtainTypedArray(R.array.language_code);
		TypedArray languageStrings = getResources()
				.obtainTypedArray(R.array.language_name);

		if (AppUtils.isSupported()) {
			// Releases the first pair before the references are replaced; once reassigned, nothing
			// would be left to recycle them.
			languageCode.recycle();
			languageStrings.recycle();
			languageCode = getResources()
					.obtainTypedArray(R.array.language_code_feres);
			languageStrings = getResources()
					.obtainTypedArray(R.array.language_name_feres);
		}

		final int listLength = languageCode.length();
		for (int i = 0; i < listLength; i++) {
			if (TextUtils.equals(preferenceManager
					.getLanguageCode(), languageCode.getString(i))) {
				mLanguage.setText(languageStrings.getString(i));
				break;
			}
		}
		// Reached whether or not a match was found, so both arrays are recycled on every path
		// through the loop.
		languageCode.recycle();
		languageStrings.recycle();
	}
	/**
	 * Fetches the profile information and populates the views inside this
	 * activity
	 */
	private void populateFields() {
		mFirstName.setText(preferenceManager
				.getFirstName());
		mLastName.setText(preferenceManager
				.getLastName());
		// The email row is made visible only when an email is stored; nothing here hides it, so
		// otherwise it keeps the visibility the layout gives it.
		if (!preferenceManager
				.getEmail()
				.isEmpty()) {

			mEmail.setText(preferenceManager
					.getEmail());

			mEmailRaw.setVisibility(View.VISIBLE);
		}
		mProfileFirstName.setText(preferenceManager
				.getFirstName());
		mCountryCode.setText(preferenceManager
				.getCountryCode());
		// Code and number are joined by a space, e.g. "+1" and "5550100" give "+1 5550100".
		mContact.setText(preferenceManager
				.getCountryCode()
				+ " "
				+ preferenceManager
						.getPhoneNumber());

		// Moves each cursor to the end of the filled text, so a focused field does not start at
		// position zero.
		mEmail.setSelection(
				mEmail.getText()
						.length());
		mFirstName.setSelection(
				mFirstName.getText()
						.length());
	}


	@Override
	protected void onPause() {
		super.onPause();

	}


	@Override
	protected void onRestoreInstanceState(
			Bundle savedInstanceState) {
		super.onRestoreInstanceState(
				savedInstanceState);

		// A non-null Uri saved by onSaveInstanceState brings back the edit state: the fields are
		// enabled, picChange is set and the toolbar shows the check icon with this activity as its
		// listener.
		picUri = savedInstanceState.getParcelable(
				"picUri");

		if (picUri != null) {
			setEditFieldsEnabled(
					true);

			picChange = true;

			setToolbarIcon(
					ResourcesCompat.getDrawable(
							getResources(),
							R.drawable.check,
							null),
					this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-registers this activity for admin-approval and connectivity callbacks on each resume,
		// then rereads the profile fields from preferences.
		setAdminApprovedListener(
				this);
		setConnectivityListener(
				this);
		populateFields();
	}

	@Override
	protected void onSaveInstanceState(
			Bundle outState) {
		// Written under the same "picUri" key that onRestoreInstanceState reads; a null Uri skips
		// the restore branch there.
		outState.putParcelable(
				"picUri",
				picUri);

		super.onSaveInstanceState(
				outState);
	}

	// Log out handling
	/**
	 * Parses the JSON response returned as a result of logout operation
	 * 
	 * @param response
	 *            JSON response as a string returned from logout operation
	 */
	private void handleLogoutResponse(
			String response) {
		try {
			JSONObject responseObject = new JSONObject(
					response);

			if (responseObject
					.getBoolean(
							"success")) {

				new MainDrawerActivity().stopTripStatusSchedule();

				AppUtils.dismissProgressDialog();

				// On success the stored user id and token are cleared and the login method reset
				// to "FMAP" before the main screen is opened.
				preferenceManager
						.setUserId(
								null);

				preferenceManager
						.setToken(
								null);

				preferenceManager
						.setLoginMethod(
								"FMAP");

				openMainActivity();

				// Only a call session marked active is logged out; its callback, onSessionCleared,
				// then marks it inactive.
				if (preferenceManager
						.isSessionActive()) {
					CallHelper.logout(
							this,
							this::onSessionCleared);
				}

			} else {
				// A reply without "success" or "error_code" makes the getter throw, which lands in
				// the catch and dismisses the progress view.
				AppUtils.showErrorCodeStringToast(
						responseObject.getString(
								"error_code"),
						this);
			}
		} catch (JSONException e) {
			AppUtils.dismissProgressDialog();
			AppLogger.logError(
					"MainDrawerActivity",
					e);
		}
	}

	// Profile handling
	/**
	 * Handles the JSON response for profile related operations
	 * 
	 * @param response
	 *            JSON response as a string
	 * @param serviceCode
	 *            Service code of the operation
	 */
	private void handleProfileUpdateResponse(
			String response,
			int serviceCode) {
		// apiClient.isSuccess judges the reply against the service code; on success the screen
		// closes through onBackPressed, so the slide-out animation plays as well.
		if (apiClient
				.isSuccess(response,
						serviceCode)) {

			AppUtils.dismissProgressDialog();

			onBackPressed();

		} else {
			AppUtils.dismissProgressDialog();

		}
	}

	/**
	 * Marks the session inactive whatever value isSuccess carries.
	 */
	private void onSessionCleared(
			boolean isSuccess) {
		preferenceManager
				.setSessionActive(
						false);
	}

	/**
	 * Posts user_id and token with request code 8, so the reply is routed to handleLogoutResponse
	 * through onResponse2. A JSON error while building the params is only logged, and the request
	 * is still sent with whatever had been accumulated. The progress view shown after it is
	 * dismissed by that handler on success or on a parse error. The delete-account dialog also
	 * calls this method.
	 */
	private void requestLogout() {
		JSONObject params = new JSONObject();
		try {
			params.accumulate(
					"user_id",
					preferenceManager
							.getUserId());
			params.accumulate(
					"token",
					preferenceManager
							.getToken());
		} catch (JSONException e) {
			AppLogger.logError("MainDrawerActivity", e);
		}
		new ApiRequest2(
				this,
				"https://api.ridehail.example/logout",
				params,
				8,
				this,
				"POST");

		AppUtils.showProgressView(
				this,
				getResources().getString(
						R.string.msg_waiting_for_log_out),
				false,
				null);
	}

	/**
	 * Converts points and pending referral points to money by multiplying by
	 * preferenceManager.getPointRate() and shows each after the currency code and a space.
	 * Example: point "40" with a rate of 0.25 gives 10.0, which formatOptionalTwoDecimals formats
	 * before display. A missing, zero or negative "point", or a missing or null
	 * "pending_referral_point", shows the currency code followed by " 0". The progress view is
	 * dismissed on success, on failure and on a JSON error.
	 */
	private void handlePointsResponse(
			String response) {
		try {
			JSONObject jsonObject = new JSONObject(
					response);
			if (jsonObject
					.getBoolean(
							"success")) {
				// Requires a "user" object: without one, getJSONObject throws and the catch leaves
				// both labels unchanged.
				jsonObject.getJSONObject("user");
				// has() is checked first so the string is only parsed when the key exists; only
				// values above 0 are converted.
				if (jsonObject.has("point")
						&& Double.parseDouble(
								jsonObject.getString(
										"point")) > 0) {
					mTotalPoints.setText(
							preferenceManager.getCurrencyCode()
									+ " "
									+
									AppUtils.formatOptionalTwoDecimals(
											(Float.parseFloat(
											jsonObject.getString(
													"point"))
											* preferenceManager
													.getPointRate())));
				} else {
					mTotalPoints.setText(
							preferenceManager.getCurrencyCode() + " " + "0");
				}
				if (jsonObject.has("pending_referral_point")
						&& !jsonObject.isNull(
								"pending_referral_point")) {
					mReferralCredit.setText(
							preferenceManager.getCurrencyCode()
									+ " " + AppUtils
											.formatOptionalTwoDecimals(Float
													.parseFloat(jsonObject.getString(
															"pending_referral_point"))
													* preferenceManager.getPointRate()));
				} else {
					mReferralCredit.setText(
							preferenceManager.getCurrencyCode() + " " + "0");
				}

				AppUtils.dismissProgressDialog();

			} else {
				AppUtils.dismissProgressDialog();

			}
		} catch (JSONException e) {
			AppUtils.dismissProgressDialog();
			AppLogger.logError(
					"ProfileActivity",
					e);
		}
	}

	/**
	 * The loading view is shown after the try, so it still appears when building the params fails
	 * and no request is sent.
	 */
	private void fetchUserPoints() {
		JSONObject params = new JSONObject();
		try {
			params.accumulate(
					"user_id",
					preferenceManager
							.getUserId());
			params.accumulate("token",
					preferenceManager
							.getToken());
			new ApiRequest2(
					this,
					"https://api.ridehail.example/points",
					params,
					67,
					this,
					"POST");
		} catch (JSONException e) {
			AppLogger.logError(
					"ProfileActivity",
					e);
		}
		AppUtils.showProgressView(
				this,
				getResources().getString(
						R.string.msg_loading),
				false,
				null);
	}

	/**
	 * Opens the payment screen
	 */
	private void openWallet() {
		Intent intent = new Intent(
				this,
				PaymentActivity.class);
		intent.putExtra("is_click_inside_drawer",
				true);
		startActivity(intent);
		// Slides the new screen in from the right, the mirror of the animation in onBackPressed.
		overridePendingTransition(
				R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	/**
	 * Opens the screen which contains the list of referrals of this user
	 */
	private void openReferral() {
		Intent intent = new Intent(
				this,
				ReferralDisplayActivtiy.class);
		startActivity(intent);
		overridePendingTransition(
				R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	private void showLanguageDialog() {
		// Returns early while a dialog is already open so repeated taps cannot stack dialogs.
		if (languageDialog != null && languageDialog.isShowing()) {
			return;
		}
		languageDialog = new LanguageSelectionDialog(this) {
			@Override
			public void onLanguageSelected(final String languageName, final String languageCode) {
				mLanguage.setText(languageName);
				// Only a different code is saved; finishAffinity closes this task's activities and
				// openSplashScreen starts the app again under the new code. Picking the current
				// language just updates the label and closes the dialog.
				if (!TextUtils.equals(
						preferenceManager.getLanguageCode(),
						languageCode)) {
					AppLogger.logInfo(className, languageCode);
					preferenceManager.setLanguageCode(languageCode);
				    finishAffinity();
					openSplashScreen();
				}
				dismiss();
			}
		};
		languageDialog.show();
	}
private void showDeleteAccountDialog() {
	// Same guard as the language dialog: an open confirmation blocks a second one.
	if (deleteAccountDialog != null && deleteAccountDialog.isShowing()) {
		return;
	}
	deleteAccountDialog = new ConfirmDialog(
			this,
			getString(
					R.string.text_delete_account),
			(
					getString(
							R.string.msg_are_you_sure_delete)),

			(getString(
					R.string.text_yes)),
			(getString(
					R.string.text_no)),
			false) {

		@Override
		public void onNoClicked() {
			deleteAccountDialog.dismiss();
		}

		@Override
		public void onYesClicked() {
			// Confirming dismisses the dialog and then sends the same logout request, code 8, that
			// the logout button sends.
			deleteAccountDialog.dismiss();

			requestLogout();
		}
	};
	deleteAccountDialog.show();
}


	// Showcase
	private void showTutorial() {
		ShowcaseConfig config =
				new ShowcaseConfig();
		// Each showcase item waits 500 ms before appearing.
		config.setDelay(
				500L);

		MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(
				this,
				"sequence Profile");
		sequence.setOnItemShownListener(new MaterialShowcaseSequence.OnSequenceItemShownListener() {
			@Override
			public void onShow(MaterialShowcaseView materialShowcaseView, int position) {
			}
		});

		sequence.setConfig(config);
		// Items are added in order: the points row first, then the referral row.
		sequence.addSequenceItem(getTutorialItem(1));
		sequence.addSequenceItem(getTutorialItem(2));
		sequence.setOnItemDismissedListener(new MaterialShowcaseSequence.OnSequenceItemDismissedListener() {
			@Override
			public void onDismiss(MaterialShowcaseView materialShowcaseView, int position) {
				// openMainDrawer runs only when the dismissed item reports position 2.
				if (position == 2) {
					openMainDrawer();
				}
			}
		});
		sequence.start();
	}

	/**
	 * Position 1 highlights the points row with a rectangle and position 2 the referral row with
	 * ShowcaseStyle; both use a green mask, white text, a 500 ms delay and dismiss on touch. Any
	 * other position returns null.
	 */
	private MaterialShowcaseView
			getTutorialItem(int position) {

		switch (position) {
		case 1:
			return new MaterialShowcaseView.Builder(
					this)
							.setTarget(
									mPointsRaw)
							.setDismissText(
									getResources()
											.getString(
													R.string.text_got_it))
							.setTitleText(
									getResources()
											.getString(
													R.string.text_feres_miles))
							.setContentText(
									getResources()
											.getString(
													R.string.text_points_desc))
							.setMaskColour(
									getResources()
											.getColor(
													R.color.color_app_green))
							.setContentTextColor(
									getResources()
											.getColor(
													R.color.color_white))
							.setDelay(
									500)
							.withRectangleShape()
							.setDismissOnTouch(
									true)
							.build();

		case 2:
			return new MaterialShowcaseView.Builder(
					this)
							.setTarget(
									mReferRaw)
							.setDismissText(
									getResources()
											.getString(
													R.string.text_got_it))
							.setTitleText(
									getResources()
											.getString(R.string.text_referral))
							.setContentText(
									getResources()
											.getString(R.string.text_referral_decs))
							.setMaskColour(
									getResources()
											.getColor(
													R.color.color_app_green))
							.setContentTextColor(
									getResources()
											.getColor(
													R.color.color_white))
							.setShape(
									new ShowcaseStyle())

							.setDelay(
									500)
							.setDismissOnTouch(true)
							.build();

		default:
			return null;
		}
	}

	/**
	 * Toggles first name, email and country code together; last name and contact number are left
	 * as they are.
	 */
	private void setEditFieldsEnabled(
			boolean enabled) {
		mFirstName.setEnabled(
				enabled);
		mEmail.setEnabled(
				enabled);
		mCountryCode.setEnabled(
				enabled);
	}

}
