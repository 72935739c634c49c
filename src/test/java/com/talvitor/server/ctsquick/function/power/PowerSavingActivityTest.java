/*
 * Opens power saving from its finish-page card and walks its scan and optimization under a paused
 * Choreographer, so counting, progress and Lottie move only as runFor advances the clock. A
 * finished optimization stores "power_save_cd" in AppSettings; while that time is less than thirty
 * minutes old the card skips the screen and opens the finish page directly, which the second test
 * checks on both sides at 29 and 31 minutes.
 */
package com.talvitor.server.ctsquick.function.power;

import static com.talvitor.server.ctsquick.ScreenSteps.forgetTheLastTap;
import static com.talvitor.server.ctsquick.ScreenSteps.runFor;
import static com.talvitor.server.ctsquick.ScreenSteps.showWindow;
import static com.talvitor.server.ctsquick.ScreenSteps.tapFinishCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import app.toast.AppSettings;
import com.talvitor.server.ctsquick.R;
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity;
import com.talvitor.server.ctsquick.function.common.RecommendType;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** Power saving: opened by its finish-page card. */
@RunWith(RobolectricTestRunner.class)
public class PowerSavingActivityTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * The clock pause and the tap reset must come before the card is tapped, or the tap could be
   * dropped.
   */
  @Before
  public void setUp() {
    // Animators and Lottie advance only as the test moves the clock.
    ShadowChoreographer.setPaused(true);
    forgetTheLastTap();
  }

  @Test
  public void scanCountThenOptimizeWithItsTextsAndProgressToTheFinishPage() throws InterruptedException {
    // tapFinishCard returns the intent the tapped card started, here the power saving screen
    // because no cooldown is stored.
    Intent open = tapFinishCard("省电优化", "立即优化", RecommendType.POWER_SAVE);
    assertEquals(PowerSavingActivity.class.getName(), open.getComponent().getClassName());
    PowerSavingActivity activity = Robolectric.buildActivity(PowerSavingActivity.class, open).setup().get();
    showWindow(activity);
    // 200 ms is enough for the scan to show its count.
    runFor(200);
    int count = Integer.parseInt(((TextView) activity.findViewById(R.id.tip_value)).getText().toString());
    // The scanned app count lies between 10 and 30 inclusive.
    assertTrue(count >= 10 && count <= 30);

    activity.findViewById(R.id.to_save_power).performClick();
    runFor(1000);
    assertEquals(View.VISIBLE, activity.findViewById(R.id.ps_save_root).getVisibility());
    String text = ((TextView) activity.findViewById(R.id.opt_texts)).getText().toString();
    // The optimizing text shown at any moment is one of the power_opt strings, and the progress
    // bar has started moving.
    assertTrue(text, Arrays.asList(app.getResources().getStringArray(R.array.power_opt)).contains(text));
    assertTrue(((ProgressBar) activity.findViewById(R.id.popt_progress)).getProgress() > 0);

    // Long enough for the optimization to run out and hand over to the finish page.
    runFor(9000);
    Intent finish = shadowOf(app).getNextStartedActivity();
    assertEquals(NewRecommandActivity.class.getName(), finish.getComponent().getClassName());
    assertEquals(RecommendType.POWER_SAVE.ordinal(), finish.getIntExtra("recommend_type", -1));
    assertTrue(activity.isFinishing());
    // The cooldown was written during this test, within the last minute.
    assertTrue(System.currentTimeMillis() - AppSettings.getLong("power_save_cd", 0L) < TimeUnit.MINUTES.toMillis(1));
  }

  @Test
  public void withinThirtyMinutesTheCardOpensTheFinishPageAtOnce() {
    // 29 minutes ago is inside the thirty-minute window, so the card goes straight to the finish
    // page.
    AppSettings.putLong("power_save_cd", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(29));
    Intent finish = tapFinishCard("省电优化", "立即优化", RecommendType.POWER_SAVE);
    assertEquals(NewRecommandActivity.class.getName(), finish.getComponent().getClassName());
    assertEquals(RecommendType.POWER_SAVE.ordinal(), finish.getIntExtra("recommend_type", -1));

    // 31 minutes ago is outside it, so the card opens the power saving screen again.
    AppSettings.putLong("power_save_cd", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(31));
    assertEquals(PowerSavingActivity.class.getName(), tapFinishCard("省电优化", "立即优化", RecommendType.POWER_SAVE).getComponent().getClassName());
  }
}
