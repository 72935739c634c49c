/*
 * Runs the cool-down screen on a paused frame clock, so the animated value and the hint text move
 * only when runFor advances time. The test reads the hint at three points. It then checks that
 * shortly after ten seconds the screen starts the finish page with COOL_DOWN and the source it was
 * given, finishes, and stores the time of this cool-down.
 */
package com.talvitor.server.ctsquick.function.cooldown;

import static com.talvitor.server.ctsquick.ScreenSteps.runFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import app.toast.AppSettings;
import com.talvitor.server.ctsquick.R;
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity;
import com.talvitor.server.ctsquick.function.common.RecommendType;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** CPU cool-down: opened from its manifest entry as the optimize tab opens it. */
@RunWith(RobolectricTestRunner.class)
public class CoolDownActivityTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void framesFollowTheClock() {
    // Animators and Lottie advance only as the test moves the clock.
    ShadowChoreographer.setPaused(true);
  }

  @Test
  public void tenSecondsOfHintsByBandThenTheFinishPage() throws InterruptedException {
    CoolDownActivity activity = Robolectric.buildActivity(CoolDownActivity.class,
        new Intent(app, CoolDownActivity.class).putExtra("source", "feature")).setup().get();
    // The hint is chosen by the band the animated value is in: at most 30, 31 to 60, or above 60.
    TextView hint = activity.findViewById(R.id.tv_content);

    runFor(2000); // the animated value is still at most 30
    assertEquals(app.getString(R.string.cool_down_hint_1), hint.getText().toString());
    runFor(3000); // 5 s: 31 to 60
    assertEquals(app.getString(R.string.cool_down_hint_2), hint.getText().toString());
    runFor(3000); // 8 s: above 60
    assertEquals(app.getString(R.string.cool_down_hint_3), hint.getText().toString());
    // At 8 s nothing has started yet; the finish page comes only once the run ends.
    assertNull(shadowOf(app).getNextStartedActivity());

    // 2300 ms more brings the total to 10.3 s, past the end of the run.
    runFor(2300);
    Intent finish = shadowOf(app).getNextStartedActivity();
    assertEquals(NewRecommandActivity.class.getName(), finish.getComponent().getClassName());
    assertEquals(RecommendType.COOL_DOWN.ordinal(), finish.getIntExtra("recommend_type", -1));
    assertEquals("feature", finish.getStringExtra("source"));
    assertTrue(activity.isFinishing());
    // The stored stamp must come from this run, so it has to be less than a minute old.
    long stored = AppSettings.getLong(CoolDownActivity.PRE_COOL_DOWN_TIME, 0L);
    assertTrue(System.currentTimeMillis() - stored < TimeUnit.MINUTES.toMillis(1));
  }
}
