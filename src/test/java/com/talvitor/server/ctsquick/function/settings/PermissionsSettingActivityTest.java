/*
 * Drives the permission settings screen under Robolectric, reached the way a user reaches it:
 * through the me tab and settings page helpers in SettingsActivityTest, then by building the
 * activity from the intent that the permission row started. One test sets granted and denied
 * permissions on the shadow application and checks each state row's text and colour. It also
 * checks that every description row starts the app-details system screen for a result with request
 * code 1, then changes the permissions and replays a result to see the rows refresh. Another test
 * walks the charge-protect switch through on, a cancelled off, a confirmed off and a fresh visit,
 * reading the stored flag through AppSettings; the last checks the section's visibility when no
 * verify key is written.
 */
package com.talvitor.server.ctsquick.function.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvitor.server.ctsquick.R;
import com.talvitor.server.ctsquick.databinding.LbesecActivityPermissionsSettingBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.toast.AppSettings;
import prefs.PrefsHelper;

/** Permission settings: opened from the settings row; the rows follow the device's permission state. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsSettingActivityTest {
    /**
     * The activity's state rows are expected to follow the grants and denials set on this
     * application's shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The settings page is opened from the me tab and its permission row is tapped; the intent
     * that tap started is then used to create, start and resume PermissionsSettingActivity, so the
     * extras the row put on it are kept.
     */
    private PermissionsSettingActivity openFromSettings() {
        SettingsActivity settings = SettingsActivityTest.openFromMeTab();
        Intent intent = SettingsActivityTest.tap(settings, R.id.permission_settings);
        return Robolectric.buildActivity(PermissionsSettingActivity.class, intent).setup().get();
    }

    /**
     * Checks a state row against both its string and its colour resource, so a row that shows the
     * right word in the wrong colour still fails; true expects the granted pair and false the
     * denied pair.
     */
    private void assertRow(TextView state, boolean granted) {
        assertEquals(app.getString(granted ? R.string.permission_state_granted : R.string.permission_state_denied),
                state.getText().toString());
        assertEquals(app.getColor(granted ? R.color.permission_state_granted : R.color.permission_state_denied),
                state.getCurrentTextColor());
    }

    /**
     * Returns the drawable resource id the image was created from, as recorded by its shadow, so
     * the switch's on or off look can be compared with R.drawable ids.
     */
    private int switchIcon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rowsShowTheHeldPermissionsAndOpenTheAppDetailsSettings() {
        // Only the coarse location permission is held and the fine one is denied, yet the location
        // row is expected to read granted below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        PermissionsSettingActivity page = openFromSettings();
        LbesecActivityPermissionsSettingBinding b = page.getBinding();

        assertRow(b.tvPermissionPhoneState, true);
        assertRow(b.tvPermissionStorageState, false);
        assertRow(b.tvPermissionLocationState, true);

        // After each click the next started-for-result intent is popped, so every row must start
        // its own app-details screen; a row that starts nothing leaves next null and the test
        // fails there.
        for (View row : new View[]{b.permissionPhoneDesc, b.permissionStorageDesc, b.permissionLocationDesc}) {
            row.performClick();
            ShadowActivity.IntentForResult next = shadowOf(page).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.intent.getAction());
            // The data is a package-scheme URI built from the app's own package name with no
            // fragment.
            assertEquals(Uri.fromParts("package", app.getPackageName(), null), next.intent.getData());
            // This is the same request code that is replayed to onRequestPermissionsResult below.
            assertEquals(1, next.requestCode);
        }

        // The user grants storage and denies phone in the system settings; the result re-reads the state.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With coarse location now denied as well, neither location permission is held, so the
        // location row flips to denied together with the phone row.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The arrays are empty, so the refreshed rows can only come from re-reading the shadow's
        // current grants, not from anything in this result.
        page.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertRow(b.tvPermissionPhoneState, false);
        assertRow(b.tvPermissionStorageState, true);
        assertRow(b.tvPermissionLocationState, false);
    }

    @Test
    public void chargeProtectTurnsOnAtOnceAndOffOnlyThroughTheConfirmDialog() {
        // The key is written with the value false and the section still shows, while the last test
        // never writes it and expects the section gone, so visibility follows whether the key is
        // present, not its value.
        PrefsHelper.get(app).getPreferences().edit().putBoolean("key_is_verify", false).commit();
        PermissionsSettingActivity page = openFromSettings();
        LbesecActivityPermissionsSettingBinding b = page.getBinding();
        assertEquals(View.VISIBLE, b.permissionChargingProtection.getVisibility());
        assertEquals(R.drawable.switch_uncheck, switchIcon(b.ivChargingState));

        // Turning on needs no dialog: the first tap changes both the stored flag and the image.
        b.ivChargingState.performClick();
        // The default of false means this passes only when true was actually stored.
        assertTrue(AppSettings.getBoolean(PermissionsSettingActivity.KEY_CHARGE_PROTECT_MODE, false));
        assertEquals(R.drawable.switch_check, switchIcon(b.ivChargingState));

        b.ivChargingState.performClick();
        // A tap while the switch is on opens a confirm dialog instead of turning it off at once.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.core_dialog_cancel).performClick();
        // Cancel must leave both the stored flag and the image on.
        assertTrue(AppSettings.getBoolean(PermissionsSettingActivity.KEY_CHARGE_PROTECT_MODE, false));
        assertEquals(R.drawable.switch_check, switchIcon(b.ivChargingState));

        b.ivChargingState.performClick();
        confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.core_dialog_confirm).performClick();
        assertFalse(confirm.isShowing());
        // The default of true means this passes only when false was actually stored; a removed key
        // would fail here.
        assertFalse(AppSettings.getBoolean(PermissionsSettingActivity.KEY_CHARGE_PROTECT_MODE, true));
        assertEquals(R.drawable.switch_uncheck, switchIcon(b.ivChargingState));

        // A later visit reads the stored state.
        PermissionsSettingActivity again = openFromSettings();
        // A new activity instance must show the stored off state, not state left over in the
        // earlier instance's views.
        assertEquals(R.drawable.switch_uncheck, switchIcon(again.getBinding().ivChargingState));
    }

    @Test
    public void chargeProtectSectionIsHiddenWhileKeyIsVerifyIsUnset() {
        // Nothing is written to the preferences in this test, so the verify key is absent.
        assertEquals(View.GONE, openFromSettings().getBinding().permissionChargingProtection.getVisibility());
    }
}
