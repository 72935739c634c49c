/*
 * Drives the memory-acceleration screen under Robolectric with usage access toggled through the
 * shadow AppOpsManager. Without access, a prompt leads to the usage-access settings. With access
 * and two installed apps in the shadow process list, the screen's view model loads the running
 * apps on a background thread, the grid shows them, and accelerate stops them one after another
 * with random delays before opening the finish page. awaitNewList joins the background load to the
 * test by watching the LiveData value, and runFor moves the paused clock for the stop sequence.
 */
package com.talvitor.server.ctsquick.function.memory;

import static com.talvitor.server.ctsquick.ScreenSteps.forgetTheLastTap;
import static com.talvitor.server.ctsquick.ScreenSteps.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.toast.ClickFilter;
import com.talvitor.server.ctsquick.R;
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity;
import com.talvitor.server.ctsquick.function.common.RecommendType;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import runningapp.RunningAppInfo;

/** Powerful acceleration, opened from the optimize tab (an intent with source "feature"). */
@RunWith(RobolectricTestRunner.class)
public class MemoryAccelerateActivityTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * The shadow of this service holds the process list the screen reads and records the last
   * package it was asked to stop.
   */
  private final ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

  /**
   * Runs before each test so a tap time left by an earlier test cannot suppress this test's
   * clicks.
   */
  @Before
  public void clickClock() {
    // ClickFilter is one app-wide clock; the fake clock of an earlier test must not block this test's taps.
    forgetTheLastTap();
  }

  /**
   * The "source" extra "feature" matches how the optimize tab opens the screen.
   */
  private MemoryAccelerateActivity open() {
    return Robolectric.buildActivity(MemoryAccelerateActivity.class,
        new Intent(app, MemoryAccelerateActivity.class).putExtra("source", "feature")).setup().get();
  }

  private void runFor(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** The start and the tap reload the app list on a background thread: waits, without moving the clock, until a list other than [before] is set. */
  private void awaitNewList(MemoryAccelerateActivity activity, List<RunningAppInfo> before) throws InterruptedException {
    // Compares by reference, so any newly set list counts even when its contents match; gives up
    // silently after about 1000 × 5 ms, leaving the assertions that follow to fail.
    for (int i = 0; i < 1000 && activity.getViewModel().getMemoryAppInfo().getValue() == before; i++) {
      Thread.sleep(5);
      // Running the looper delivers the background thread's posted value to the LiveData.
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  @Test
  public void withoutUsageAccessThePromptOpensTheUsageAccessSettings() {
    // MODE_IGNORED for this app's uid and package makes the screen treat usage access as missing.
    shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
        .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
    open();
    // The prompt is the most recent dialog the screen showed.
    Dialog prompt = ShadowDialog.getLatestDialog();
    assertTrue(prompt.isShowing());
    prompt.findViewById(R.id.tv_confirm).performClick();
    assertEquals("android.settings.USAGE_ACCESS_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
  }

  @Test
  public void gridListsTheRunningAppsAndAccelerateStopsThemOneByOne() throws Exception {
    // Both apps must be installed as well as running, or the list would not show them.
    install("com.example.music", null);
    install("com.example.shop", null);
    // This app's own process is listed too, so the count of 2 below proves it is filtered out.
    shadowOf(activityManager).setProcesses(Arrays.asList(
        new ActivityManager.RunningAppProcessInfo("com.example.music", 201, new String[] {"com.example.music"}),
        new ActivityManager.RunningAppProcessInfo("com.example.shop", 202, new String[] {"com.example.shop"}),
        new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), new String[] {app.getPackageName()})));
    shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
        .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);

    MemoryAccelerateActivity activity = open();
    // Passing null waits for the first loaded list, since nothing was set before the start.
    awaitNewList(activity, null);
    runFor(100);
    RecyclerView grid = activity.findViewById(R.id.rv_apps);
    assertEquals(2, grid.getAdapter().getItemCount()); // this app itself is not listed
    assertTrue(((TextView) activity.findViewById(R.id.tv_count)).getText().toString().startsWith("2"));

    // Kept by reference so the wait below detects the list replaced by the tap.
    List<RunningAppInfo> shown = activity.getViewModel().getMemoryAppInfo().getValue();
    activity.findViewById(R.id.btn_accelerate).performClick();
    awaitNewList(activity, shown);
    runFor(300); // each app takes 360 to 1159 ms
    // After 300 ms the first app has been stopped while the remaining count still starts with 2.
    assertEquals("com.example.music", shadowOf(activityManager).getBackgroundPackage());
    assertTrue(((TextView) activity.findViewById(R.id.tv_accelerate_count)).getText().toString().startsWith("2"));

    // Up to 120 steps of 10 ms, 1200 ms in all, which covers the longest single delay of 1159 ms.
    for (int waited = 0; waited < 1200 && !"com.example.shop".equals(shadowOf(activityManager).getBackgroundPackage()); waited += 10) {
      runFor(10); // the delays are random, so the second app's turn is waited for
    }
    assertEquals("com.example.shop", shadowOf(activityManager).getBackgroundPackage());
    assertTrue(((TextView) activity.findViewById(R.id.tv_accelerate_count)).getText().toString().startsWith("1"));

    // Lets the last delay and the hand-off to the finish page pass.
    runFor(1200);
    Intent finish = shadowOf(app).getNextStartedActivity();
    assertEquals(NewRecommandActivity.class.getName(), finish.getComponent().getClassName());
    // The finish page is told which feature finished by the enum's ordinal.
    assertEquals(RecommendType.MEMORY_ACCELERATE.ordinal(), finish.getIntExtra("recommend_type", -1));
    assertTrue(activity.isFinishing());
  }
}
