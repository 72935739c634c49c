/*
 * Checks the speaker dust removal flow from end to end. A finish-page card built from the real
 * item layout is tapped, and the intent it starts is used to build the removal screen. The test
 * then runs the screen's clock in two steps. After the first step the progress bar must sit
 * strictly between 0 and 100 and nothing may have started yet. After the second step the screen
 * must have started the finish page with the dust-removal recommend type and finished itself.
 */
package com.talvitor.server.ctsquick.function.ash;

import static com.talvitor.server.ctsquick.ScreenSteps.runFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import app.finish.card.FinishCardHolder;
import app.finish.card.FinishCardInfo;
import com.talvitor.server.ctsquick.R;
import com.talvitor.server.ctsquick.databinding.LbesecItemCompleteLayoutBinding;
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity;
import com.talvitor.server.ctsquick.function.common.RecommendType;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** Speaker dust removal: opened by its finish-page card. */
@RunWith(RobolectricTestRunner.class)
public class AshRemovalActivityTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * With frames paused, the progress read after runFor(15_000) depends on the test's own steps
   * rather than on how fast the machine runs.
   */
  @Before
  public void framesFollowTheClock() {
    // Animators and Lottie advance only as the test moves the clock.
    ShadowChoreographer.setPaused(true);
  }

  @Test
  public void playsThirtySecondsWithProgressThenTheFinishPage() throws InterruptedException {
    // A plain Activity is enough to host the card, because only its LayoutInflater is needed to
    // inflate the binding.
    Activity finishPage = Robolectric.buildActivity(Activity.class).setup().get();
    LbesecItemCompleteLayoutBinding binding = LbesecItemCompleteLayoutBinding.inflate(LayoutInflater.from(finishPage));
    new FinishCardHolder(binding).bind(
        new FinishCardInfo(0, "除尘排水", "", "立即除尘", RecommendType.ASH_REMOVE), RecommendType.ASH_REMOVE);
    binding.tvActionBut.performClick();
    Intent open = shadowOf(app).getNextStartedActivity();
    assertEquals(AshRemovalActivity.class.getName(), open.getComponent().getClassName());

    AshRemovalActivity activity = Robolectric.buildActivity(AshRemovalActivity.class, open).setup().get();
    runFor(15_000);
    int progress = ((ProgressBar) activity.findViewById(R.id.pb_progress)).getProgress();
    assertTrue(String.valueOf(progress), progress > 0 && progress < 100);
    // Halfway through the run no screen may have started, because the finish page has to wait for
    // the whole run.
    assertNull(shadowOf(app).getNextStartedActivity());

    // 15 000 + 15 500 ms passes the thirty seconds, with 500 ms left for the last step.
    runFor(15_500);
    Intent finish = shadowOf(app).getNextStartedActivity();
    assertEquals(NewRecommandActivity.class.getName(), finish.getComponent().getClassName());
    assertEquals(RecommendType.ASH_REMOVE.ordinal(), finish.getIntExtra("recommend_type", -1));
    assertEquals("finish_page", finish.getStringExtra("source"));
    // The default of true makes this fail when the extra is missing, so the finish page must be
    // told explicitly not to show the splash.
    assertFalse(finish.getBooleanExtra(NewRecommandActivity.EXTRA_LAUNCH_SPLASH, true));
    assertTrue(activity.isFinishing());
  }
}
