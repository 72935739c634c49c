/*
 * Opens the ad setup screen through the settings row and checks that the personalised-ads switch
 * starts off, shows on after a tap, stores true under its AppSettings key, reopens as on, and
 * turns off again on a second tap.
 */
package com.talvitor.server.ctsquick.function.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talvitor.server.ctsquick.R;
import com.talvitor.server.ctsquick.databinding.LbesecActivityAdSetupBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.toast.AppSettings;

/** Ad setup: opened from the settings row; the personalised-ads switch flips and is kept. */
@RunWith(RobolectricTestRunner.class)
public class AdSetUpActivityTest {
    /**
     * The AppSettings key holding the switch state.
     */
    private static final String KEY = "is_show_allow_recommend_switch";

    private AdSetUpActivity openFromSettings() {
        // Reuses the settings test's steps, the me tab then the row, and builds the screen from
        // the intent that row started.
        Intent intent = SettingsActivityTest.tap(SettingsActivityTest.openFromMeTab(), R.id.tv_use_setting);
        return Robolectric.buildActivity(AdSetUpActivity.class, intent).setup().get();
    }

    /**
     * Reads which drawable resource the switch icon was created from.
     */
    private int icon(LbesecActivityAdSetupBinding b) {
        return shadowOf(b.imageSwitchState.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void switchStartsOffFlipsAndIsStored() {
        AdSetUpActivity page = openFromSettings();
        LbesecActivityAdSetupBinding b = page.getBinding();
        assertEquals("个性化广告推荐已关闭", b.tvSwitchState.getText().toString());
        assertEquals(R.drawable.switch_uncheck, icon(b));

        // The tap target is the whole container, not the icon.
        b.switchContainer.performClick();
        assertEquals("个性化广告推荐已开启", b.tvSwitchState.getText().toString());
        assertEquals(R.drawable.switch_check, icon(b));
        // The default false means this passes only when true was stored.
        assertTrue(AppSettings.getBoolean(KEY, false));

        // A fresh screen must read the stored value and start with the switch on.
        LbesecActivityAdSetupBinding later = openFromSettings().getBinding();
        assertEquals(R.drawable.switch_check, icon(later));
        later.switchContainer.performClick();
        // The default true means this passes only when false was stored.
        assertFalse(AppSettings.getBoolean(KEY, true));
        assertEquals("个性化广告推荐已关闭", later.tvSwitchState.getText().toString());
    }
}
