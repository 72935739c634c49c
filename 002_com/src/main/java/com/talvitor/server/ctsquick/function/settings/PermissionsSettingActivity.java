/*
 * Shows a screen with the current state of the phone, storage and location permissions, plus a
 * switch for a charging-protection mode. initView sets up the back button and click listeners,
 * fills in the permission labels, sets the switch icon from the stored flag, and may hide the
 * charging section. Tapping any permission description opens the system app-details page. When the
 * user comes back, or a permission request returns, the labels are refreshed. The switch flips a
 * boolean stored through AppSettings under KEY_CHARGE_PROTECT_MODE. Starter opens the screen with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.talvitor.server.ctsquick.function.settings;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import app.toast.AppSettings;
import app.toast.NotificationAccessChecker;

import dialog.ConfirmDialog;

import com.talvitor.server.ctsquick.databinding.LbesecActivityPermissionsSettingBinding;
import com.torsavio.library.common.base.BaseActivity;
import com.torsavio.library.common.base.BaseViewModel;

import prefs.PrefsHelper;

import analytics.EventTracker;

import kotlin.Metadata;

import com.talvitor.server.ctsquick.App;

/**
 * 权限设置页面
 */
@Metadata
public final class PermissionsSettingActivity extends BaseActivity<BaseViewModel, LbesecActivityPermissionsSettingBinding> {
    /**
     * Preference key for the charging-protection flag. It is read in initView and
     * onChargingStateClick, and written by onChargingStateClick and onCloseChargingConfirmed. A
     * missing value counts as false.
     */
    public static final String KEY_CHARGE_PROTECT_MODE = "charge_protect_mode";

    /**
     * Shared launcher so callers can open this screen without building the Intent themselves.
     */
    public static final Starter Companion = new Starter(null);

    /**
     * Asks NotificationAccessChecker about each of the three permissions in turn. Each label gets
     * one text and color pair when the permission is held and the other pair when it is not, and
     * all three labels use the same two pairs. initView and both result callbacks call this, so
     * the labels match the state seen at the latest of those points.
     */
    private final void checkPermissionState() {
        NotificationAccessChecker notificationAccessChecker = NotificationAccessChecker.INSTANCE;
        if (notificationAccessChecker.hasPhonePermission()) {
            getBinding().tvPermissionPhoneState.setText(2131821316);
            getBinding().tvPermissionPhoneState.setTextColor(getResources().getColor(2131099741));
        } else {
            getBinding().tvPermissionPhoneState.setText(2131821314);
            getBinding().tvPermissionPhoneState.setTextColor(getResources().getColor(2131099690));
        }
        if (notificationAccessChecker.hasStoragePermission()) {
            getBinding().tvPermissionStorageState.setText(2131821316);
            getBinding().tvPermissionStorageState.setTextColor(getResources().getColor(2131099741));
        } else {
            getBinding().tvPermissionStorageState.setText(2131821314);
            getBinding().tvPermissionStorageState.setTextColor(getResources().getColor(2131099690));
        }
        if (notificationAccessChecker.hasLocationPermission()) {
            getBinding().tvPermissionLocationState.setText(2131821316);
            getBinding().tvPermissionLocationState.setTextColor(getResources().getColor(2131099741));
        } else {
            getBinding().tvPermissionLocationState.setText(2131821314);
            getBinding().tvPermissionLocationState.setTextColor(getResources().getColor(2131099690));
        }
    }

    /**
     * Opens the system details page for this app's own package, where the user can change
     * permissions by hand. The request code 1 is not checked later, because onActivityResult
     * refreshes the labels for any result.
     */
    private final void gotoSettingPermission() {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, 1);
    }

    /**
     * Scales the back icon to a square whose side is the dimension resource value.
     * setCompoundDrawablesRelative draws a drawable only within the bounds already set on it, so
     * they must be set first. If the drawable lookup returns null, the start drawable is cleared.
     */
    private final void initBackViewState() {
        int dimension = (int) getResources().getDimension(2131165360);
        Drawable drawable = AppCompatResources.getDrawable(this, 2131231122);
        if (drawable != null) {
            drawable.setBounds(0, 0, dimension, dimension);
        }
        getBinding().tvBack.setCompoundDrawablesRelative(drawable, null, null, null);
    }

    /**
     * Sets up five click handlers. The phone, location and storage descriptions all lead to the
     * same settings page.
     */
    private final void initViewListener() {
        // Captured as a final local so the anonymous listeners below can pass the activity to the
        // static handlers.
        final PermissionsSettingActivity permissionsSettingActivity = this;
        getBinding().tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PermissionsSettingActivity.onBackClick(permissionsSettingActivity, view);
            }
        });
        getBinding().permissionPhoneDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PermissionsSettingActivity.onPhoneDescClick(permissionsSettingActivity, view);
            }
        });
        getBinding().permissionLocationDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PermissionsSettingActivity.onLocationDescClick(permissionsSettingActivity, view);
            }
        });
        getBinding().permissionStorageDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PermissionsSettingActivity.onStorageDescClick(permissionsSettingActivity, view);
            }
        });
        getBinding().ivChargingState.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PermissionsSettingActivity.onChargingStateClick(permissionsSettingActivity, view);
            }
        });
    }

    private static final void onBackClick(PermissionsSettingActivity permissionsSettingActivity, View view) {
        // Throws if the activity reference is null; the same check opens each static handler
        // below.
        Intrinsics.checkNotNullParameter(permissionsSettingActivity, "this$0");
        permissionsSettingActivity.onBackPressed();
    }

    private static final void onPhoneDescClick(PermissionsSettingActivity permissionsSettingActivity, View view) {
        Intrinsics.checkNotNullParameter(permissionsSettingActivity, "this$0");
        permissionsSettingActivity.gotoSettingPermission();
    }

    private static final void onLocationDescClick(PermissionsSettingActivity permissionsSettingActivity, View view) {
        Intrinsics.checkNotNullParameter(permissionsSettingActivity, "this$0");
        permissionsSettingActivity.gotoSettingPermission();
    }

    private static final void onStorageDescClick(PermissionsSettingActivity permissionsSettingActivity, View view) {
        Intrinsics.checkNotNullParameter(permissionsSettingActivity, "this$0");
        permissionsSettingActivity.gotoSettingPermission();
    }

    // Turning the mode on happens at once; turning it off asks for confirmation first.
    private static final void onChargingStateClick(PermissionsSettingActivity permissionsSettingActivity, View view) {
        // Each tap inverts the stored value. For example, stored false gives enable true, so true
        // is written and the "on" icon is set. Stored true gives enable false, so the dialog opens
        // and nothing is written yet.
        Intrinsics.checkNotNullParameter(permissionsSettingActivity, "this$0");
        AppSettings.Companion prefsStore = AppSettings.Companion;
        boolean enable = !prefsStore.getBoolean(KEY_CHARGE_PROTECT_MODE, false);
        if (!enable) {
            permissionsSettingActivity.showCloseChargingConfirmDialog();
            return;
        }
        // Only reached when enable is true, so the flag is saved and the icon is picked from that
        // value.
        prefsStore.putBoolean(KEY_CHARGE_PROTECT_MODE, enable);
        ((LbesecActivityPermissionsSettingBinding) permissionsSettingActivity.getBinding()).ivChargingState.setImageResource(enable ? 2131231137 : 2131231136);
    }

    /**
     * Opens a confirmation dialog. Only its confirm listener turns the mode off, so dismissing the
     * dialog any other way leaves the stored flag and icon unchanged.
     */
    private final void showCloseChargingConfirmDialog() {
        final PermissionsSettingActivity permissionsSettingActivity = this;
        final ConfirmDialog confirmDialog = new ConfirmDialog(permissionsSettingActivity);
        confirmDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PermissionsSettingActivity.onCloseChargingConfirmed(confirmDialog, permissionsSettingActivity, view);
            }
        });
        confirmDialog.show();
    }

    private static final void onCloseChargingConfirmed(ConfirmDialog confirmDialog, PermissionsSettingActivity permissionsSettingActivity, View view) {
        Intrinsics.checkNotNullParameter(confirmDialog, "$dialog");
        Intrinsics.checkNotNullParameter(permissionsSettingActivity, "this$0");
        // Closes the dialog first, then saves false and shows the "off" icon, so the stored value
        // and the icon agree.
        confirmDialog.dismiss();
        AppSettings.Companion.putBoolean(KEY_CHARGE_PROTECT_MODE, false);
        ((LbesecActivityPermissionsSettingBinding) permissionsSettingActivity.getBinding()).ivChargingState.setImageResource(2131231136);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        // After a runtime permission prompt returns, the labels are refreshed and a tracking event
        // is logged, whatever the grant results were.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        checkPermissionState();
        EventTracker.trackPermissionsResult();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs when the user comes back from the settings page opened by gotoSettingPermission.
        // The labels are refreshed whatever the request or result code.
        super.onActivityResult(requestCode, resultCode, data);
        checkPermissionState();
    }

    @Override
    public int getBindLayout() {
        return 2131493013;
    }

    @Override
    public Class<BaseViewModel> getViewModelClass() {
        return BaseViewModel.class;
    }

    @Override
    public void initView() {
        // The back icon and listeners are set up before the first label refresh. The charging
        // switch and its visibility are handled after that.
        initBackViewState();
        initViewListener();
        checkPermissionState();
        boolean chargeProtectMode = AppSettings.Companion.getBoolean(KEY_CHARGE_PROTECT_MODE, false);
        getBinding().ivChargingState.setImageResource(chargeProtectMode ? 2131231137 : 2131231136);
        // The charging section is hidden when "key_is_verify" is true or missing, because the
        // default is true. It stays visible only when the value is explicitly false, or when no
        // preferences object is returned.
        SharedPreferences preferences = PrefsHelper.get(App.getContext()).getPreferences();
        boolean hideChargingProtection = false;
        if (preferences != null && preferences.getBoolean("key_is_verify", true)) {
            hideChargingProtection = true;
        }
        if (hideChargingProtection) {
            // 8 is View.GONE, so the section takes no space in the layout.
            getBinding().permissionChargingProtection.setVisibility(8);
        }
    }

    /**
     * Holds the entry point for opening this screen from any Context.
     */
    public static final class Starter {
        public Starter() {
        }

        public Starter(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final void start(Context context) {
            Intrinsics.checkNotNullParameter(context, "cxt");
            Intent intent = new Intent(context, PermissionsSettingActivity.class);
            // If this activity is already in the task's back stack, the activities above it are
            // cleared so it comes to the top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }
}
