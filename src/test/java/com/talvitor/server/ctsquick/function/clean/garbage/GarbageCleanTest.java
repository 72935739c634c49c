/*
 * Checks the garbage clean flow around ObvaLioActivity and the process-wide ObvaLioManager, which
 * setUp destroys so that each test scans afresh. Files are written to storage with put, the home
 * card or the clean widget opens the screen, and waitFor polls until the screen's container shows
 * the list page or the clean page. The list's CleanViewModel exposes the groups found and the
 * selected and remaining sizes. The tests change these through the page's selection callbacks
 * before tapping its button. Other tests cover the home card's permission dialog, the fallback to
 * settings, a rescan after three minutes and the widget's choice between the clean and the finish
 * page.
 */
package com.talvitor.server.ctsquick.function.clean.garbage;

import static com.talvitor.server.ctsquick.ScreenSteps.install;
import static com.talvitor.server.ctsquick.ScreenSteps.put;
import static com.talvitor.server.ctsquick.ScreenSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.obvalio.GarbageInfo;
import app.obvalio.ObvaLioManager;

import com.talvitor.server.ctsquick.R;
import com.talvitor.server.ctsquick.function.appwidget.CleanIntentActivity;
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity;
import com.talvitor.server.ctsquick.function.home.ObvaLioFragment;
import com.torsavio.library.function.clean.CleanViewModel;

import java.io.File;
import java.time.Duration;
import java.util.List;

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

import widget.CleanWidget;

/**
 * Garbage clean: the home card, the widget, the scan over the device's storage, the choice and the clean.
 */
@RunWith(RobolectricTestRunner.class)
public class GarbageCleanTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The manager is a process-wide singleton: each test starts it over on its own application.
        ObvaLioManager.Companion.destroy();
    }

    /** Runs the main looper until the page shown in the garbage screen is of the given type (the scan and clean run on their own threads). */
    private <T extends Fragment> T waitFor(ObvaLioActivity activity, Class<T> page) throws InterruptedException {
        // waitUntil returns only once the page has the wanted type, so the second lookup can be
        // cast safely.
        waitUntil(() -> page.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.fl_container)));
        return page.cast(activity.getSupportFragmentManager().findFragmentById(R.id.fl_container));
    }

    private Intent startFromHomeCard() {
        // A bare FragmentActivity hosts the home card, so its click is tested without the main
        // screen.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        showCard(host).getBinding().cvClean.performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    private ObvaLioActivity open(Intent intent) {
        // setup drives the screen to resumed and visible, so its first page is chosen before this
        // returns.
        ActivityController<ObvaLioActivity> controller = Robolectric.buildActivity(ObvaLioActivity.class, intent);
        return controller.setup().get();
    }

    @Test
    public void homeCardScanFindsGarbageAndCleansOnlyTheTickedOnes() throws Exception {
        // The permission is granted up front, so the home card opens the clean screen directly
        // instead of the permission dialog.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        install("com.example.cached", null);
        // Each file gets a distinct size (1000, 2000, 3000 and 4000), so every entry can be told
        // apart by its size alone.
        File appCache = put("Android/data/com.example.cached/cache/img.tmp", 1000);
        File apk = put("Download/old.apk", 2000);
        // com.tencent.mm is a registered target that is not installed: its folder is left behind.
        File leftover = put("tencent/MicroMsg/log/a.dat", 3000);
        File qqLeftover = put("tencent/MobileQQ/log/b.dat", 4000);

        Intent intent = startFromHomeCard();
        assertEquals(ObvaLioActivity.class.getName(), intent.getComponent().getClassName());
        ObvaLioActivity activity = open(intent);
        CleanDisplayFragment list = waitFor(activity, CleanDisplayFragment.class);

        CleanViewModel model = list.getViewModel();
        List<List<app.obvalio.GarbageFileItem>> found = model.getExpandLiveData().getValue();
        // Groups are read by index: 0 holds caches, 2 holds leftovers and 3 holds install
        // packages; group 1 is not checked here.
        assertEquals(1000L, found.get(0).get(0).getSize());   // cache group: the app caches
        assertEquals(3000L, found.get(2).get(0).getSize());   // leftovers of uninstalled apps
        assertEquals(2000L, found.get(3).get(0).getSize());   // install packages
        // A leftover entry is named after the folder two levels above its file, so
        // "tencent/MicroMsg/log/a.dat" is listed under the path of "tencent/MicroMsg".
        assertEquals(leftover.getParentFile().getParent(), found.get(2).get(0).getName());
        assertEquals(apk.getAbsolutePath(), found.get(3).get(0).getName());

        // unticking the apk lowers the selected size by its size and changes the button's text
        long before = model.getSelectedGarbageSize().getValue();
        // Unticking item 0 of group 3, the apk, must take exactly 2000 off the selected total.
        list.onItemSelectionChanged(3, 0);
        assertEquals(before - 2000L, (long) model.getSelectedGarbageSize().getValue());
        // The button text follows the LiveData on the main looper, so it is read only after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        String label = list.getBinding().tvActionBut.getText().toString();
        assertTrue(label, label.startsWith("清理"));

        list.getBinding().tvActionBut.performClick();
        waitFor(activity, CleanUpFragment.class);
        // After the clean page appears, the test waits for the screen to finish and then reads the
        // finish page it started.
        waitUntil(activity::isFinishing);
        Intent finish = shadowOf(app).getNextStartedActivity();
        assertEquals(NewRecommandActivity.class.getName(), finish.getComponent().getClassName());

        // Every ticked item, including the second leftover of 4000, is deleted, while the unticked
        // apk survives.
        assertFalse(appCache.exists());
        assertFalse(leftover.exists());
        assertFalse(qqLeftover.exists());
        // the remaining size drops by each deleted item down to nothing
        assertEquals(0L, (long) model.getCleanGarbageSize().getValue());
        assertTrue(apk.exists());
        // the clean is recorded: a new start within the window goes straight to the finish page
        assertTrue(ObvaLioManager.Companion.getInstance().isCleanedRecently());
    }

    @Test
    public void aLaterScanKeepsNoStaleEntryAndCountsTheFreeMemoryInBytes() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 512 × 1024 × 1024 = 536 870 912 bytes, and the memory entry must carry this value in
        // bytes.
        memory.availMem = 512L * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        File apk = put("Download/old.apk", 2000);
        ObvaLioManager manager = ObvaLioManager.Companion.getInstance();
        // The scan is called on the manager directly, without any screen.
        manager.scanAllGarbage();
        assertEquals(1, manager.copyApkFiles().size());
        List<GarbageInfo> system = manager.copySystemGarbages();
        assertEquals(512L * 1024 * 1024, system.get(system.size() - 1).getTotalSize());   // the memory entry comes last

        // The apk is gone by a scan more than three minutes later; the stored results follow it.
        assertTrue(apk.delete());
        // Backdating the stored scan time by four minutes puts it past the three-minute window, so
        // the next call scans again.
        app.getSharedPreferences("garbage_clean_config", Context.MODE_PRIVATE).edit()
                .putLong("last_scan_time", System.currentTimeMillis() - 4 * 60_000).commit();
        manager.scanAllGarbage();
        // Destroying and recreating the manager checks that the stored results dropped the deleted
        // apk, and not only the ones held in memory.
        ObvaLioManager.Companion.destroy();
        assertTrue(ObvaLioManager.Companion.getInstance().copyApkFiles().isEmpty());
    }

    @Test
    public void nothingTickedShowsTheToastAndStaysOnTheList() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File apk = put("Download/only.apk", 500);
        ObvaLioActivity activity = open(startFromHomeCard());
        CleanDisplayFragment list = waitFor(activity, CleanDisplayFragment.class);
        CleanViewModel model = list.getViewModel();
        // untick every group that holds something
        List<List<app.obvalio.GarbageFileItem>> found = model.getExpandLiveData().getValue();
        // Each non-empty group is toggled once, and the assert below confirms that this leaves
        // nothing selected.
        for (int g = 0; g < found.size(); g++) {
            if (!found.get(g).isEmpty()) {
                list.onGroupSelectionChanged(g);
            }
        }
        assertEquals(0L, (long) model.getSelectedGarbageSize().getValue());

        list.getBinding().tvActionBut.performClick();
        // One second of looper time lets the toast be posted before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(app.getString(R.string.lbesec_garbage_nothing_selected), ShadowToast.getTextOfLatestToast());
        // The screen stays on the list page and the apk is untouched.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof CleanDisplayFragment);
        assertTrue(apk.exists());
    }

    private ObvaLioFragment showCard(FragmentActivity host) {
        ObvaLioFragment card = new ObvaLioFragment();
        // commitNow attaches the card at once, so its binding exists when the caller clicks it.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, card).commitNow();
        return card;
    }

    @Test
    public void homeCardAsksForStorageFirstAndOpensTheCleanOnceGranted() {
        // With the rationale flag set, the card first shows its own dialog and starts no screen
        // until the user confirms.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ObvaLioFragment card = showCard(host);
        card.getBinding().cvClean.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is delivered to the host by hand, using the request's own code and
        // permissions, as if the system had answered.
        host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent clean = shadowOf(app).getNextStartedActivity();
        assertEquals(ObvaLioActivity.class.getName(), clean.getComponent().getClassName());
    }

    @Test
    public void homeCardSendsToTheSettingsOnceTheSystemNoLongerAsks() {
        // No rationale flag is set here, so after the first request the card treats the permission
        // as no longer asked for and offers the settings instead.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ObvaLioFragment card = showCard(host);
        card.getBinding().cvClean.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // The first confirm still starts the system permission request.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());

        card.getBinding().cvClean.performClick();
        TextView confirm = ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm);
        assertEquals("跳转设置", confirm.getText().toString());
        confirm.performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        // The second confirm opens this app's details page in the system settings.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
    }

    @Test
    public void widgetOpensTheCleanOrTheFinishPageWhenCleanedRecently() {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int id = shadowOf(widgets).createWidget(CleanWidget.class, R.layout.lbesec_widget_clean);
        shadowOf(widgets).getViewFor(id).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(CleanIntentActivity.class.getName(), tap.getComponent().getClassName());

        Robolectric.buildActivity(CleanIntentActivity.class, tap).setup();
        Intent clean = shadowOf(app).getNextStartedActivity();
        assertEquals(ObvaLioActivity.class.getName(), clean.getComponent().getClassName());
        assertEquals("appwidget", clean.getStringExtra("source"));
        // A clean opened from the widget asks for the splash screen.
        assertTrue(clean.getBooleanExtra("extra_launch_splash", false));

        // Recording a clean makes the same widget tap go straight to the finish page.
        ObvaLioManager.Companion.getInstance().recordCleanTime();
        Robolectric.buildActivity(CleanIntentActivity.class, tap).setup();
        Intent finish = shadowOf(app).getNextStartedActivity();
        assertNotNull(finish);
        assertEquals(NewRecommandActivity.class.getName(), finish.getComponent().getClassName());
    }
}
