/*
 * Reaches the debug ad tester through SettingsActivityTest's helpers with the debuggable bit set,
 * then drives its controls: the default-configuration menu item, the page and placement spinners,
 * and the submit button. The single test checks the text of the dialog shown after loading, the
 * page spinner's size against the default configuration, that submit becomes enabled only once
 * both a page and a placement are picked, and that submitting shows the load-failure toast and
 * adds nothing to the ads container.
 */
package com.talvitor.server.ctsquick.function.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.talvitor.server.ctsquick.R;
import com.talvitor.server.ctsquick.databinding.LbesecActivityUniAdsTestBinding;
import com.talvitor.server.ctsquick.function.ads.DefaultAdsConfigBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The debug ad tester: opened by tapping the version line of a debug build. */
@RunWith(RobolectricTestRunner.class)
public class UniAdsTestActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void releaseBuild() {
        // Clears the debuggable bit that the test sets, so it is not left on once the test ends.
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
    }

    /** Picks entry {@code index} (0 is the placeholder) the way a tap in the spinner's list does. */
    private static void pick(MaterialSpinner spinner, int index) {
        // The spinner's list leaves out the placeholder, so entry index sits at list position
        // index - 1; index 0 would point at position -1.
        spinner.getListView().performItemClick(null, index - 1, index - 1);
    }

    @Test
    public void defaultConfigurationFillsTheSpinnersAndSubmitShowsTheLoadFailure() {
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Intent intent = SettingsActivityTest.tap(SettingsActivityTest.openFromMeTab(), R.id.tv_app_version);
        UniAdsTestActivity tester = Robolectric.buildActivity(UniAdsTestActivity.class, intent).setup().get();
        // The binding is found through the control layout view, so it is the binding actually
        // attached to the activity's layout.
        LbesecActivityUniAdsTestBinding b = DataBindingUtil.findBinding(tester.findViewById(R.id.control_layout));
        // Submit starts disabled before any configuration is loaded.
        assertFalse(b.submitButton.isEnabled());

        shadowOf(tester).clickMenuItem(R.id.uniAdsMenuDefault);
        assertEquals("广告策略加载成功", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
        int pages = DefaultAdsConfigBuilder.build().e.length;
        // The page spinner holds one item per element of the array read above, plus the
        // placeholder at index 0.
        assertEquals(pages + 1, b.pageSpinner.getItems().size());
        assertEquals("splash_express (SPLASH)", b.pageSpinner.getItems().get(1));

        pick(b.pageSpinner, 1);
        assertEquals(3, b.placementSpinner.getItems().size()); // placeholder, auto-load, the page's one placement
        // Picking a page alone leaves submit disabled; a placement must be picked too.
        assertFalse(b.submitButton.isEnabled());
        pick(b.placementSpinner, 2);
        assertTrue(b.submitButton.isEnabled());

        b.submitButton.performClick();
        // The main looper is drained so work the submit posted has run before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("广告加载失败", ShadowToast.getTextOfLatestToast());
        // A failed load leaves the ads container without any child view.
        assertEquals(0, b.adsContainer.getChildCount());
    }
}
