/*
 * Robolectric tests of MainActivity. Each test starts from reset singletons, and start builds the
 * activity and advances the main looper 200 ms so its delayed work runs. The tests drive the
 * bottom bar, the pager's fragments, the first-start permission dialog, the optimize-tab guide and
 * the back button. Preferences written before start decide which branch it takes: key_is_verify
 * removes the news tab, and the scan times set by noPendingFunction decide whether back exits or
 * first offers a function. Some tests call start twice to check that a dialog or guide does not
 * return in the same process.
 */
package com.talvitor.server.ctsquick.function.main;

import static com.talvitor.server.ctsquick.ScreenSteps.forgetTheLastTap;
import static com.talvitor.server.ctsquick.ScreenSteps.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talvitor.server.ctsquick.R;
import com.talvitor.server.ctsquick.function.antivirus.AntiVirusActivity;
import com.talvitor.server.ctsquick.function.clean.garbage.ObvaLioActivity;
import com.talvitor.server.ctsquick.function.exit.AppExitAdActivity;
import com.talvitor.server.ctsquick.function.home.CheckCompleteFragment;
import com.talvitor.server.ctsquick.function.home.HomePageFragment;
import com.talvitor.server.ctsquick.function.home.MainPagerAdapter;
import com.talvitor.server.ctsquick.function.home.SpeedFragment;
import com.talvitor.server.ctsquick.function.home.thor.ThorHomeFragment;
import com.talvitor.server.ctsquick.function.home.thor.ThorMeFramgment;
import com.talvitor.server.ctsquick.function.home.thor.ThorOptimizeFragment;
import com.talvitor.server.ctsquick.function.news.NewsFragment;
import com.talvitor.server.ctsquick.function.phonemanager.PhoneManagerActivity;
import com.talvitor.server.ctsquick.function.settings.SettingsActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.obvalio.ObvaLioManager;
import app.toast.AppSettings;
import app.toast.Toaster;
import config.AppKeys;
import prefs.PrefsHelper;

/**
 * The main screen: its tabs, the permission dialog, the new-user guide and the back rules.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A fresh process: the singletons that earlier tests' apps filled start over.
     */
    @Before
    public void freshProcess() throws Exception {
        // The resets cover state a previous test's application left behind: the garbage-scan
        // manager, the preferences helper's cached context, the toast Toaster last recorded and
        // the ClickFilter tap time.
        ObvaLioManager.Companion.destroy();
        ReflectionHelpers.setStaticField(PrefsHelper.class, "sInstance", null);
        Toaster.INSTANCE.setLastToast(null);
        forgetTheLastTap();
    }

    /**
     * The activity is not destroyed afterwards, so a second start in the same test builds a new
     * one while the first still exists.
     */
    private MainActivity start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(200);
        return controller.get();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs the tasks that fall due within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void setVerify(boolean verify) {
        // commit writes synchronously, so the next start already reads the new value.
        PrefsHelper.get(RuntimeEnvironment.getApplication()).getPreferences().edit().putBoolean("key_is_verify", verify).commit();
    }

    /** Nothing left for the back press to offer: both scans were just done. */
    private void noPendingFunction() {
        // Setting both times to now makes the garbage scan and the antivirus scan count as recent.
        app.getSharedPreferences("garbage_clean_config", Context.MODE_PRIVATE).edit()
                .putLong("last_scan_time", System.currentTimeMillis()).commit();
        AppSettings.putLong(AntiVirusActivity.PRE_ANTI_VIRUS_TIME, System.currentTimeMillis());
    }

    private static Fragment currentPage(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.main_pager);
        // The adapter's getItem for the current index is taken as the page being shown.
        return ((MainPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    @Test
    public void newsTabIsThereOnlyWhenVerifyIsOff() {
        MainActivity activity = start();
        BottomNavigationView bar = activity.findViewById(R.id.menu_bar);
        ViewPager pager = activity.findViewById(R.id.main_pager);
        assertNotNull(bar.getMenu().findItem(R.id.menu_info));
        // With key_is_verify unset, the bar has the info item and the pager has four pages.
        assertEquals(4, pager.getAdapter().getCount());

        setVerify(true);
        activity = start();
        bar = activity.findViewById(R.id.menu_bar);
        pager = activity.findViewById(R.id.main_pager);
        // With verify on, both the bar and the pager drop to three.
        assertEquals(3, bar.getMenu().size());
        assertNull(bar.getMenu().findItem(R.id.menu_info));
        assertEquals(3, pager.getAdapter().getCount());
    }

    @Test
    public void eachTabShowsItsFragment() {
        AppSettings.putBoolean(AppKeys.newsGuideKey(), true);
        MainActivity activity = start();
        // Tabs and pages are paired by index, and the loop ends on home after visiting the other
        // three tabs.
        int[] tabs = {R.id.menu_function, R.id.menu_info, R.id.menu_me, R.id.menu_home};
        Class<?>[] pages = {ThorOptimizeFragment.class, NewsFragment.class, ThorMeFramgment.class, ThorHomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            idle(100);
            Fragment page = currentPage(activity);
            // The class name serves as the failure message. A non-null view shows the page was
            // actually created, not only returned by the adapter.
            assertTrue(pages[i].getSimpleName(), pages[i].isInstance(page));
            assertNotNull(page.getView());
        }
    }

    @Test
    public void homeTabHostsItsCards() {
        MainActivity activity = start();
        // The home tab is the page shown right after start.
        Fragment home = currentPage(activity);
        assertTrue(home instanceof ThorHomeFragment);
        assertTrue(home.getChildFragmentManager().findFragmentById(R.id.fl_home_page) instanceof HomePageFragment);
        assertTrue(home.getChildFragmentManager().findFragmentById(R.id.fl_speed) instanceof SpeedFragment);
        Fragment complete = home.getChildFragmentManager().findFragmentById(R.id.fl_complete);
        assertTrue(complete instanceof CheckCompleteFragment);
        assertNotNull(home.getChildFragmentManager().findFragmentById(R.id.fl_garbage));
        assertNotNull(home.getChildFragmentManager().findFragmentById(R.id.fl_file));
        // the check-complete card's "more functions" leads to the optimize tab
        complete.getView().findViewById(R.id.cv_clean).performClick();
        assertTrue(currentPage(activity) instanceof ThorOptimizeFragment);
    }

    @Test
    public void meTabOpensSettingsAndOptimizeTabOpensAFeature() {
        MainActivity activity = start();
        // Both buttons are found from the activity's root without switching tabs, so the me and
        // optimize pages are already built after start.
        activity.findViewById(R.id.tv_settings).performClick();
        assertNotNull(nextStarted(SettingsActivity.class));
        activity.findViewById(R.id.tv_garbage).performClick();
        assertNotNull(nextStarted(ObvaLioActivity.class));
    }

    @Test
    public void permissionDialogConfirmAsksForThePermissions() {
        MainActivity activity = start();
        // The dialog comes up on the first start without any click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertFalse(dialog.isShowing());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // the phone manager waits for the answer
        assertNull(nextStarted(PhoneManagerActivity.class));
        // The result is delivered by hand, and a denial is enough to open the phone manager.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNotNull(nextStarted(PhoneManagerActivity.class));
    }

    @Test
    public void permissionDialogClosedOpensThePhoneManagerOnce() {
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancelling the dialog is the other way out; after 100 ms of idle the phone manager is
        // expected to have started.
        dialog.cancel();
        idle(100);
        assertNotNull(nextStarted(PhoneManagerActivity.class));

        // Records the shown-dialog count before a second start; an equal count afterwards means no
        // new dialog appeared.
        int shown = ShadowDialog.getShownDialogs().size();
        start();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertNull(nextStarted(PhoneManagerActivity.class));
    }

    @Test
    public void newUserGuideShowsOnceOnTheOptimizeTab() {
        MainActivity activity = start();
        ViewGroup container = activity.findViewById(R.id.container);
        activity.findViewById(R.id.menu_function).performClick();
        // The guide is one child view added to the container.
        assertEquals(1, container.getChildCount());
        // tabs wait while the guide is up
        activity.findViewById(R.id.menu_home).performClick();
        // The optimize page is still shown, so the home click was ignored while the guide was up.
        assertTrue(currentPage(activity) instanceof ThorOptimizeFragment);
        activity.findViewById(R.id.iv_close).performClick();
        assertEquals(0, container.getChildCount());

        // A second start in the same process skips the guide, leaving the container empty.
        activity = start();
        activity.findViewById(R.id.menu_function).performClick();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.container)).getChildCount());
    }

    @Test
    public void backOnceToastsAndTwiceWithinTwoSecondsExits() {
        // Without recent scans, back would offer a function first, as the last test shows.
        noPendingFunction();
        MainActivity activity = start();
        activity.onBackPressed();
        idle(100);
        assertEquals("再次点击退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Only 100 ms of idle separates the two presses, well inside the two-second window.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        Intent exit = nextStarted(AppExitAdActivity.class);
        assertNotNull(exit);
        // the exit page closes by itself once its ad has failed
        AppExitAdActivity page = Robolectric.buildActivity(AppExitAdActivity.class, exit).setup().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.content_layout).getVisibility());
        // 2100 ms, a little over two seconds, is enough for the page to finish itself after its
        // content layout has been shown.
        idle(2100);
        assertTrue(page.isFinishing());
    }

    @Test
    public void backOffersThePendingFunctionFirst() {
        // No scan times are stored, so back shows the pending-function dialog instead of the exit
        // toast.
        MainActivity activity = start();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.tv_confirm));
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertNotNull(nextStarted(ObvaLioActivity.class));
        // Confirming opens the garbage scan and leaves the main screen running.
        assertFalse(activity.isFinishing());
    }
}
