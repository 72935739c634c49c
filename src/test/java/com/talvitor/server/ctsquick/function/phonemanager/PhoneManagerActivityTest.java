/*
 * Runs the phone manager screen under a paused Choreographer, so its score ring, row animations
 * and Lottie move only as runFor advances the clock. The first test opens the screen the way home
 * does, waits for the ring to pass the starting score so optimize unlocks, then follows the scan
 * to a final score, the finish page and the cleared optimize-needed flag. The second test confirms
 * stop during the scan and checks that the finish page is not opened.
 */
package com.talvitor.server.ctsquick.function.phonemanager;

import static com.talvitor.server.ctsquick.ScreenSteps.forgetTheLastTap;
import static com.talvitor.server.ctsquick.ScreenSteps.runFor;
import static com.talvitor.server.ctsquick.ScreenSteps.showWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import app.toast.ClickFilter;
import com.talvitor.server.ctsquick.R;
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity;
import com.talvitor.server.ctsquick.function.common.RecommendType;
import com.talvitor.server.ctsquick.function.home.thor.ThorHomeFragment;
import com.torsavio.library.function.phonemanager.PhoneManagerViewModel;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** Phone manager, started as the home score and the finish card start it (startIfAllowed). */
@RunWith(RobolectricTestRunner.class)
public class PhoneManagerActivityTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * Runs before each test so an earlier test's tap time and clock cannot block taps here.
   */
  @Before
  public void clickClock() {
    // ClickFilter is one app-wide clock; the fake clock of an earlier test must not block this test's taps.
    forgetTheLastTap();
    // Animators and Lottie advance only as the test moves the clock.
    ShadowChoreographer.setPaused(true);
  }

  /**
   * A row counts as scanning while its loading_view is visible.
   */
  private boolean scanning(PhoneManagerActivity activity, int row) {
    return activity.findViewById(row).findViewById(R.id.loading_view).getVisibility() == View.VISIBLE;
  }

  @Test
  public void scanAnimatesTheRowsGivesAScoreAndOptimizeOpensTheFinishPage() throws Exception {
    // Before the first optimization the view model reports that one is needed.
    assertTrue(PhoneManagerViewModel.Companion.isOptimizeNeeded());
    // startIfAllowed puts the source "home" and the score 60 on the intent it starts, so the
    // activity is built from that intent.
    PhoneManagerActivity.Companion.startIfAllowed(app, "home", 60);
    Intent intent = shadowOf(app).getNextStartedActivity();
    PhoneManagerActivity activity = Robolectric.buildActivity(PhoneManagerActivity.class, intent).setup().get();
    showWindow(activity);
    View optimize = activity.findViewById(R.id.btn_optimize);
    // Optimize stays disabled until the ring animation has counted up to the starting score.
    assertFalse(optimize.isEnabled());

    runFor(5000); // the ring passes the starting score 60: the button unlocks
    assertTrue(optimize.isEnabled());
    optimize.performClick();
    assertTrue(scanning(activity, R.id.item_upgrade));
    assertTrue(scanning(activity, R.id.item_path));

    // Long enough for every row's scan to finish and the final score to show.
    runFor(6100);
    int score = Integer.parseInt(((TextView) activity.findViewById(R.id.tv_score)).getText().toString());
    // The final score lands between 80 and 98 inclusive.
    assertTrue(score >= 80 && score <= 98);
    assertFalse(scanning(activity, R.id.item_upgrade));
    assertEquals(app.getString(R.string.phone_guard_complete_text),
        ((TextView) activity.findViewById(R.id.tv_status)).getText().toString());

    // The finish page opens after a further delay once the complete text shows.
    runFor(1500);
    Intent finish = shadowOf(app).getNextStartedActivity();
    assertEquals(NewRecommandActivity.class.getName(), finish.getComponent().getClassName());
    assertEquals(RecommendType.PHONE_MANAGER.ordinal(), finish.getIntExtra("recommend_type", -1));
    // The final score is handed to the home fragment so it can show it.
    assertEquals(score, ThorHomeFragment.Companion.getSource());
    // A finished optimization clears the flag checked at the start.
    assertFalse(PhoneManagerViewModel.Companion.isOptimizeNeeded());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void stopConfirmedDuringTheScanLeavesWithoutTheFinishPage() throws Exception {
    // Built with "source" and "key_score" extras directly, the same values startIfAllowed gives.
    PhoneManagerActivity activity = Robolectric.buildActivity(PhoneManagerActivity.class,
        new Intent(app, PhoneManagerActivity.class).putExtra("source", "home").putExtra("key_score", 60)).setup().get();
    showWindow(activity);
    runFor(5000);
    activity.findViewById(R.id.btn_optimize).performClick();
    // Back during the scan does not leave at once but asks for confirmation.
    activity.onBackPressed();
    android.app.Dialog stop = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    assertTrue(stop.isShowing());
    stop.findViewById(R.id.tv_stop).performClick();
    // Even after 8000 ms, past the full scan, the finish page must not appear.
    runFor(8000);
    assertTrue(activity.isFinishing());
    Intent next = shadowOf(app).getNextStartedActivity();
    // Any started activity other than the finish page passes.
    assertTrue(next == null || !NewRecommandActivity.class.getName().equals(next.getComponent().getClassName()));
  }
}
