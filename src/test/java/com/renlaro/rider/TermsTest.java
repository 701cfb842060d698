/*
 * Robolectric tests of the legal pages. Tapping a link in ProfileActivity records an intent for
 * TermsActivity, which the test launches with that intent. The test then checks the page title and
 * the URL the WebView last loaded. GoalsTermsActivity loads its page directly, with no intent.
 */
package com.renlaro.rider;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.feres.user.R;

import harness.Host;
import harness.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The terms and privacy pages from the profile, and the weekly goals' terms: each WebView gets its page. */
@RunWith(RobolectricTestRunner.class)
public class TermsTest {
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
        host.signedInUser("911000404", "Abebe");
    }

    @After
    public void stop() {
        host.close();
    }

    private String pageOpenedBy(Activity profile, int link) throws Exception {
        // Robolectric does not start the requested activity, so the recorded intent is handed to
        // host.launch.
        profile.findViewById(link).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        Activity page = host.launch(TermsActivity.class, next);
        assertTrue(Screens.visibleTexts(page).toString(), Screens.visibleTexts(page).contains(
                page.getString(link == R.id.tvTermsConditions ? R.string.title_terms_condition : R.string.title_privacy_policy)));
        // getLastLoadedUrl is the last URL passed to loadUrl on the shadow WebView.
        return shadowOf((WebView) page.findViewById(R.id.webViewTerms)).getLastLoadedUrl();
    }

    @Test
    public void eachPageLoadsItsAddress() throws Exception {
        Activity profile = host.launch(ProfileActivity.class, null);
        // Each link opens a different path on the same backend.
        assertEquals("https://backend.example/terms/user", pageOpenedBy(profile, R.id.tvTermsConditions));
        assertEquals("https://backend.example/terms/user_privacy", pageOpenedBy(profile, R.id.tvPrivacyPolicy));

        Activity goals = host.launch(GoalsTermsActivity.class, null);
        assertEquals("https://tma.zanteo.example/terms/weekly_goals_terms",
                shadowOf((WebView) goals.findViewById(R.id.webViewTerms)).getLastLoadedUrl());
    }
}
