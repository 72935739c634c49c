/*
 * Tests the Wi-Fi boost screen that the finish-page card opens, with frames and timers moved only
 * by the test's clock steps. The first test checks that the boost ends between 1.2 and 1.8 seconds
 * and then starts the finish page with the recommend type and the "finish_page" source. The second
 * stops the boost through the back-press dialog and expects no finish page and no stored boost
 * time. The third sets the stored time to 5 hours ago and then 7 hours ago: the first goes
 * straight to the finish page and the second opens the boost again.
 */
package com.talvitor.server.ctsquick.function.wifi;

import static com.talvitor.server.ctsquick.ScreenSteps.runFor;
import static com.talvitor.server.ctsquick.ScreenSteps.tapFinishCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import app.finish.card.FinishCardHolder;
import app.finish.card.FinishCardInfo;
import app.toast.AppSettings;
import com.talvitor.server.ctsquick.R;
import com.talvitor.server.ctsquick.databinding.LbesecItemCompleteLayoutBinding;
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

/** Wi-Fi boost: opened by its finish-page card. */
@RunWith(RobolectricTestRunner.class)
public class WiFiAccelerateActivityTest {
  /**
   * Its shadow queues the intents the app starts; each getNextStartedActivity call removes and
   * returns the oldest one, or null.
   */
  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * Without pausing, frame callbacks would run on their own, and the elapsed-time checks below
   * could not pin down when the boost ends.
   */
  @Before
  public void framesFollowTheClock() {
    // Animators and Lottie advance only as the test moves the clock.
    ShadowChoreographer.setPaused(true);
  }

  @Test
  public void boostsForOneAndAHalfSecondsThenTheFinishPage() throws InterruptedException {
    // tapFinishCard returns the intent the card started, so this also asserts that the card opens
    // the boost screen.
    Intent open = tapFinishCard("网络优化", "立即加速", RecommendType.WIFI_ACCELERATE);
    assertEquals(WiFiAccelerateActivity.class.getName(), open.getComponent().getClassName());
    WiFiAccelerateActivity activity = Robolectric.buildActivity(WiFiAccelerateActivity.class, open).setup().get();

    // After 1200 ms no activity has started, and by 1800 ms (1200 + 600) one has, so the boost
    // ends after 1200 ms and no later than 1800 ms.
    runFor(1200);
    assertNull(shadowOf(app).getNextStartedActivity());
    runFor(600);
    Intent finish = shadowOf(app).getNextStartedActivity();
    assertEquals(NewRecommandActivity.class.getName(), finish.getComponent().getClassName());
    // The extra holds the enum's ordinal; the -1 default makes a missing extra fail the check.
    assertEquals(RecommendType.WIFI_ACCELERATE.ordinal(), finish.getIntExtra("recommend_type", -1));
    assertEquals("finish_page", finish.getStringExtra("source"));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void stoppingDuringTheBoostOpensNoFinishPageAndRecordsNoBoost() throws InterruptedException {
    Intent open = tapFinishCard("网络优化", "立即加速", RecommendType.WIFI_ACCELERATE);
    WiFiAccelerateActivity activity = Robolectric.buildActivity(WiFiAccelerateActivity.class, open).setup().get();

    runFor(500);
    // A back press shows a dialog instead of leaving; clicking its tv_stop view cancels the boost.
    activity.onBackPressed();
    org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_stop).performClick();
    // At 500 + 1500 = 2000 ms the run is past the 1800 ms mark, so a pending finish-page start
    // would have fired by now.
    runFor(1500);
    assertTrue(activity.isFinishing());
    assertNull(shadowOf(app).getNextStartedActivity());
    // The boost time is stored only when a boost completes; a cancelled one leaves the 0 default.
    assertEquals(0L, AppSettings.getLong("pre_wifi_accelerate_time", 0L));
  }

  @Test
  public void withinSixHoursTheCardOpensTheFinishPageAtOnce() {
    AppSettings.putLong("pre_wifi_accelerate_time", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(5));
    Intent finish = tapFinishCard("网络优化", "立即加速", RecommendType.WIFI_ACCELERATE);
    assertEquals(NewRecommandActivity.class.getName(), finish.getComponent().getClassName());
    assertEquals(RecommendType.WIFI_ACCELERATE.ordinal(), finish.getIntExtra("recommend_type", -1));

    // Both stores use the same key, so this overwrites the 5-hour value within the same test.
    AppSettings.putLong("pre_wifi_accelerate_time", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(7));
    assertEquals(WiFiAccelerateActivity.class.getName(), tapFinishCard("网络优化", "立即加速", RecommendType.WIFI_ACCELERATE).getComponent().getClassName());
  }
}
