/*
 * Opens the settings page the way a user reaches it, by tapping the settings entry of
 * ThorMeFramgment hosted in a plain FragmentActivity, and checks what each row of the page starts
 * or shows. The two static helpers, openFromMeTab and tap, are also used by the permission
 * settings and ad tester tests in this package to reach their screens. The tests cover the
 * document rows that open web pages, the rows that open other screens, the update toast, and the
 * logout and revoke dialogs together with the consent flags revoke clears. They also cover the
 * version line and app icon, which react only while the application info carries the debuggable
 * bit; an @After step clears that bit because a test sets it on the application info.
 */
package com.talvitor.server.ctsquick.function.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.lbe.matrix.DeviceSettings;
import com.talvitor.server.ctsquick.R;
import com.talvitor.server.ctsquick.function.home.thor.ThorMeFramgment;
import com.talvitor.server.ctsquick.function.outside.NewsWebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import z7.PrivacyChecker;

/** The settings page: opened from the me tab; each row does its job. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void releaseBuild() {
        // Clears the debuggable bit after every test, so no test finishes with the flag that
        // debugEntriesWorkOnlyInADebugBuild sets still on.
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
    }

    /** The me tab's settings entry, then the screen it started. */
    static SettingsActivity openFromMeTab() {
        // A plain FragmentActivity hosts the fragment, so the entry is tapped on the fragment's
        // real layout without the app's main screen around it.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new ThorMeFramgment()).commitNow();
        // The fragment's settings entry is clicked and the intent it started is read back from the
        // host's shadow; the class check makes a wrong target fail here rather than when the page
        // is built.
        host.findViewById(R.id.tv_settings).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the started intent instead of a fresh one keeps any extras the entry
        // added.
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** Taps a row of the page and returns the screen it started. */
    static Intent tap(SettingsActivity settings, int row) {
        // Returns null when the row started nothing, so a caller that reads the component fails
        // with a null pointer rather than an assertion.
        settings.findViewById(row).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void documentRowsOpenTheirPagesInTheAppsWebPage() {
        SettingsActivity settings = openFromMeTab();
        // rows and urls are parallel arrays: the row at index i must open a web page whose last
        // loaded URL is the string resource at the same index in urls, so adding a row means
        // adding its URL at that index too.
        int[] rows = {R.id.service_terms, R.id.privacy_policy, R.id.tv_app_permission, R.id.tv_personal_phone_info,
                R.id.tv_third_party_service};
        int[] urls = {R.string.service_terms_url, R.string.privacy_policy_url, R.string.per_terms_url,
                R.string.per_app_terms_url, R.string.terms_third_party_url};
        for (int i = 0; i < rows.length; i++) {
            Intent page = tap(settings, rows[i]);
            assertEquals(NewsWebActivity.class.getName(), page.getComponent().getClassName());
            // Each intent is built into a real NewsWebActivity so the URL its web view actually
            // loaded is compared, and every document page is expected to keep its title bar
            // visible.
            NewsWebActivity web = Robolectric.buildActivity(NewsWebActivity.class, page).setup().get();
            assertEquals(app.getString(urls[i]), shadowOf(web.getBinding().webView).getLastLoadedUrl());
            assertEquals(View.VISIBLE, web.getBinding().titleBar.getVisibility());
        }
    }

    @Test
    public void pageRowsOpenTheirScreensAndUpdatesShowsTheLatestVersionToast() {
        SettingsActivity settings = openFromMeTab();
        // The version line is compared as one whole literal, including its prefix, so a build with
        // a different version name fails here.
        assertEquals("版本号:V1.0.220419.1338", settings.getBinding().tvAppVersion.getText().toString());

        assertEquals(FeedbackActivity.class.getName(), tap(settings, R.id.tv_feed_back).getComponent().getClassName());
        assertEquals(PermissionsSettingActivity.class.getName(),
                tap(settings, R.id.permission_settings).getComponent().getClassName());
        // The ad setup row must be visible, not just clickable, before it is tapped.
        assertEquals(View.VISIBLE, settings.getBinding().tvUseSetting.getVisibility());
        assertEquals(AdSetUpActivity.class.getName(), tap(settings, R.id.tv_use_setting).getComponent().getClassName());

        // Only the latest-version toast text is checked for this row.
        settings.getBinding().tvCheckForUpdates.performClick();
        assertEquals(app.getString(R.string.latest_version), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutDialogClosesOnItsButtonAndRevokeWithdrawsTheConsent() {
        // Consent is set both in PrivacyChecker's preferences and through DeviceSettings, so
        // revoking below has two flags to clear.
        app.getSharedPreferences(PrivacyChecker.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(PrivacyChecker.KEY_AGREED, true).commit();
        DeviceSettings.setUserAllowed(app, true);
        SettingsActivity settings = openFromMeTab();

        settings.getBinding().tvLogout.performClick();
        Dialog logout = ShadowDialog.getLatestDialog();
        assertTrue(logout.isShowing());
        // Confirm on the logout dialog only closes it; the page must stay open.
        logout.findViewById(R.id.tv_confirm).performClick();
        assertFalse(logout.isShowing());
        assertFalse(settings.isFinishing());

        settings.getBinding().tvUnauth.performClick();
        Dialog revoke = ShadowDialog.getLatestDialog();
        // Cancel on the revoke dialog closes it and keeps the agreed flag; reading it with a
        // default of false proves true is still stored.
        revoke.findViewById(R.id.tv_cancel).performClick();
        assertFalse(revoke.isShowing());
        assertTrue(app.getSharedPreferences(PrivacyChecker.PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(PrivacyChecker.KEY_AGREED, false));

        settings.getBinding().tvUnauth.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // With a default of true this passes only when false was stored, so a removed key would
        // fail.
        assertFalse(app.getSharedPreferences(PrivacyChecker.PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(PrivacyChecker.KEY_AGREED, true));
        assertFalse(DeviceSettings.isUserAllowed(app));
        // Confirming the revoke also finishes the settings page.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void debugEntriesWorkOnlyInADebugBuild() {
        // A known ANDROID_ID is stored so the debug dialog's text can be matched literally below.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        DeviceSettings.setUserAllowed(app, true);
        SettingsActivity settings = openFromMeTab();

        settings.getBinding().tvAppVersion.performClick();
        // Without the debuggable bit, neither the version line nor the icon reacts: no activity is
        // started and no dialog is shown.
        assertNull(shadowOf(settings).getNextStartedActivity());
        settings.getBinding().ivAppIcon.performClick();
        assertNull(ShadowDialog.getLatestDialog());

        // The bit is turned on for the same page instance, which shows the check is made at click
        // time, not when the page was created.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals(UniAdsTestActivity.class.getName(),
                tap(settings, R.id.tv_app_version).getComponent().getClassName());
        settings.getBinding().ivAppIcon.performClick();
        // The main looper is drained so work posted by the click has run before the latest dialog
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        String text = ((TextView) info.findViewById(android.R.id.message)).getText().toString();
        // Each check passes the full text as its message, so a failure prints what the dialog
        // actually showed.
        assertTrue(text, text.contains("AndroidID:0123456789abcdef"));
        assertTrue(text, text.contains("Channel:official"));
        assertTrue(text, text.contains("user_allowed: true"));
    }
}
