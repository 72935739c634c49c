/*
 * Checks the battery check screen against a sticky ACTION_BATTERY_CHANGED broadcast posted in
 * setUp, so the screen reads level 45 of 100, charging, 4012 mV and "Li-poly" from it. One test
 * follows the finish-page card to the screen, checks the figures shown and taps the check through
 * to the finish page. Another checks that the card skips the screen while the stored
 * "bat_check_cd" time is less than twelve hours old. A third stops a running check from the back
 * dialog and expects no finish page.
 */
package com.talvitor.server.ctsquick.function.battery;

import static com.talvitor.server.ctsquick.ScreenSteps.forgetTheLastTap;
import static com.talvitor.server.ctsquick.ScreenSteps.runFor;
import static com.talvitor.server.ctsquick.ScreenSteps.showWindow;
import static com.talvitor.server.ctsquick.ScreenSteps.tapFinishCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;
import app.toast.AppSettings;
import app.toast.ClickFilter;
import com.talvitor.server.ctsquick.R;
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity;
import com.talvitor.server.ctsquick.function.common.RecommendType;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** Battery check: opened by its finish-page card, with the battery state of a sticky battery broadcast. */
@RunWith(RobolectricTestRunner.class)
public class BatteryCheckActivityTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() {
    // Animators and Lottie advance only as the test moves the clock.
    ShadowChoreographer.setPaused(true);
    // ClickFilter is one app-wide clock; an earlier test's click must not swallow this test's tap.
    forgetTheLastTap();
    Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_LEVEL, 45)
        .putExtra(BatteryManager.EXTRA_SCALE, 100)
        .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
        .putExtra(BatteryManager.EXTRA_VOLTAGE, 4012)
        .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-poly");
    // Because the broadcast is sticky, a receiver the screen registers later still gets this
    // battery state at once.
    app.sendStickyBroadcast(battery);
  }

  /** Taps the finish page's battery card; returns the screen it started. */

  private static String desc(View row) {
    // The second child of each info row holds its value text, and the cast fails if the id names
    // anything other than a BatteryInfoRow.
    return ((TextView) ((BatteryInfoRow) row).getChildAt(1)).getText().toString();
  }

  @Test
  public void showsTheDeviceBatteryThenOptimizesToTheFinishPage() throws InterruptedException {
    Intent open = tapFinishCard("电池优化", "立即检测", RecommendType.BATTERY_OPTIMIZING);
    assertEquals(BatteryCheckActivity.class.getName(), open.getComponent().getClassName());
    BatteryCheckActivity activity = Robolectric.buildActivity(BatteryCheckActivity.class, open).setup().get();
    showWindow(activity);
    // A short run of 200 ms lets the screen bind the broadcast values before they are read.
    runFor(200);

    assertEquals("45", ((TextView) activity.findViewById(R.id.btr_remain)).getText().toString());
    assertEquals("充电中", desc(activity.findViewById(R.id.bc_state)));
    // 4012 mV is shown in volts with two decimals: 4012 / 1000 = 4.012, which is shown as "4.01V".
    assertEquals("4.01V", desc(activity.findViewById(R.id.bc_volt)));
    assertEquals("Li-poly", desc(activity.findViewById(R.id.bc_craft)));
    // 0.45 × 24 h = 10.8 h, which is 10 hours and 48 minutes.
    assertEquals("10小时48分钟", desc(activity.findViewById(R.id.bc_phone))); // 45% of 24 h
    int score = Integer.parseInt(((TextView) activity.findViewById(R.id.opt_percent)).getText().toString());
    // The score is not fixed, so only its range of 80 to 98 is checked.
    assertTrue(score >= 80 && score <= 98);

    activity.findViewById(R.id.battery_check).performClick();
    assertEquals(View.VISIBLE, activity.findViewById(R.id.btr_check_root).getVisibility());
    runFor(3000);
    Intent finish = shadowOf(app).getNextStartedActivity();
    assertEquals(NewRecommandActivity.class.getName(), finish.getComponent().getClassName());
    assertEquals(RecommendType.BATTERY_OPTIMIZING.ordinal(), finish.getIntExtra("recommend_type", -1));
    assertTrue(activity.isFinishing());
    // A finished check stores the current time under "bat_check_cd", and the one-minute margin
    // allows for the test's own run time.
    assertTrue(System.currentTimeMillis() - AppSettings.getLong("bat_check_cd", 0L) < TimeUnit.MINUTES.toMillis(1));
  }

  @Test
  public void withinTwelveHoursTheCardOpensTheFinishPageAtOnce() {
    // 11 hours ago lies inside the twelve-hour window, so the card must lead straight to the
    // finish page with the source "finish_page".
    AppSettings.putLong("bat_check_cd", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(11));
    Intent finish = tapFinishCard("电池优化", "立即检测", RecommendType.BATTERY_OPTIMIZING);
    assertEquals(NewRecommandActivity.class.getName(), finish.getComponent().getClassName());
    assertEquals(RecommendType.BATTERY_OPTIMIZING.ordinal(), finish.getIntExtra("recommend_type", -1));
    assertEquals("finish_page", finish.getStringExtra("source"));

    // 13 hours ago lies past the window, so the same tap opens the check screen again.
    AppSettings.putLong("bat_check_cd", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(13));
    assertEquals(BatteryCheckActivity.class.getName(), tapFinishCard("电池优化", "立即检测", RecommendType.BATTERY_OPTIMIZING).getComponent().getClassName());
  }

  @Test
  public void backAsksTheStopDialogAndStopLeavesWithoutTheFinishPage() throws InterruptedException {
    // The screen is opened directly with the source "feature" instead of through a card.
    BatteryCheckActivity activity = Robolectric.buildActivity(BatteryCheckActivity.class,
        new Intent(app, BatteryCheckActivity.class).putExtra("source", "feature")).setup().get();
    activity.findViewById(R.id.battery_check).performClick();
    activity.onBackPressed();
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    // Back during a check must not close the screen; it only shows the stop dialog.
    assertTrue(!activity.isFinishing());

    dialog.findViewById(R.id.tv_stop).performClick();
    runFor(3000);
    assertTrue(activity.isFinishing());
    // A stopped check closes the screen without starting the finish page.
    assertNull(shadowOf(app).getNextStartedActivity());
  }
}
