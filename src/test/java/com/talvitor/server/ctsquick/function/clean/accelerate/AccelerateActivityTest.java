/*
 * Checks the one-key boost screen. The boost widget's click reaches the screen through the
 * AccelerateIntentActivity trampoline. The boost stops the running processes whose packages fall
 * outside the whitelist, and the finish page follows with the memory-accelerate type. The time
 * stored under "key_mem_op_time" decides whether the trampoline opens the screen or the finish
 * page at once, and the tests set that time directly to probe the five-minute edge. Other tests
 * cover the stop dialog, which sends a widget-started boost back to the main screen, and the
 * storage-permission prompt, whose close still ends on the finish page.
 */
package com.talvitor.server.ctsquick.function.clean.accelerate;

import static com.talvitor.server.ctsquick.ScreenSteps.install;
import static com.talvitor.server.ctsquick.ScreenSteps.runFor;
import static com.talvitor.server.ctsquick.ScreenSteps.showWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import app.toast.AppSettings;
import com.talvitor.server.ctsquick.R;
import com.talvitor.server.ctsquick.function.appwidget.AccelerateIntentActivity;
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity;
import com.talvitor.server.ctsquick.function.common.RecommendType;
import com.talvitor.server.ctsquick.function.main.MainActivity;
import com.talvitor.server.ctsquick.function.util.ProcessCleaner;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.junit.Before;
import widget.BoostWidget;

/** One-key boost: the widget starts it; it stops the running background apps outside the whitelist. */
@RunWith(RobolectricTestRunner.class)
public class AccelerateActivityTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * The shadow of this service serves the fake process list and records the stopped package, so
   * every check on stopped apps reads it.
   */
  private final ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

  @Before
  public void setUp() {
    // Animators and Lottie advance only as the test moves the clock.
    ShadowChoreographer.setPaused(true);
  }

  /** The widget's tap: BoostWidget's click intent opens AccelerateIntentActivity, which starts the next screen. */
  private Intent tapWidget() {
    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    // Each call creates a new widget instance, so the helper can be used more than once in a test.
    int id = widgets.createWidget(BoostWidget.class, R.layout.boost_widget_layout);
    widgets.getViewFor(id).performClick();
    // The widget's click starts the trampoline rather than the boost screen. Building the
    // trampoline lets it choose and start the next screen, which is returned.
    Intent trampoline = shadowOf(app).getNextStartedActivity();
    assertEquals(AccelerateIntentActivity.class.getName(), trampoline.getComponent().getClassName());
    Robolectric.buildActivity(AccelerateIntentActivity.class, trampoline).setup();
    return shadowOf(app).getNextStartedActivity();
  }

  @Test
  public void widgetBoostStopsTheAppsOutsideTheWhitelistThenOpensTheFinishPage() throws Exception {
    // Both running processes belong to installed packages, so the boost has one app to stop and
    // one whitelisted app to skip.
    install("com.example.game", null);
    install("com.zxly.keeper", null); // whitelisted prefix "com.zxly"
    shadowOf(activityManager).setProcesses(Arrays.asList(
        new ActivityManager.RunningAppProcessInfo("com.example.game", 101, new String[] {"com.example.game"}),
        new ActivityManager.RunningAppProcessInfo("com.zxly.keeper", 102, new String[] {"com.zxly.keeper"})));
    // With storage permission granted, the boost runs without the permission prompt that the last
    // test expects.
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

    Intent boost = tapWidget();
    assertEquals(AccelerateActivity.class.getName(), boost.getComponent().getClassName());
    AccelerateActivity activity = Robolectric.buildActivity(AccelerateActivity.class, boost).setup().get();
    showWindow(activity);

    // The test polls in 100 ms steps until the shadow reports a stopped package, giving up after
    // 20 s of real time and leaving the failure to the assert below.
    long deadline = System.currentTimeMillis() + 20_000;
    while (shadowOf(activityManager).getBackgroundPackage() == null && System.currentTimeMillis() < deadline) {
      runFor(100);
    }
    runFor(200);
    // Only the last kill is recorded by the shadow; the whitelisted app sorts last, so it would show here.
    assertEquals("com.example.game", shadowOf(activityManager).getBackgroundPackage());

    runFor(10_000); // scan, boost and done animations
    Intent finish = shadowOf(app).getNextStartedActivity();
    assertEquals(NewRecommandActivity.class.getName(), finish.getComponent().getClassName());
    assertEquals(RecommendType.MEMORY_ACCELERATE.ordinal(), finish.getIntExtra("recommend_type", -1));
    assertTrue(activity.isFinishing());
    // A finished boost writes the operation time, so the cooldown is now running.
    assertFalse(AccelerateActivity.Helpers.isCooldownExpired());
  }

  @Test
  public void stoppingAWidgetBoostGoesBackToTheMainScreen() throws Exception {
    AccelerateActivity activity = Robolectric.buildActivity(AccelerateActivity.class, tapWidget()).setup().get();
    showWindow(activity);

    activity.onBackPressed();
    ShadowDialog.getLatestDialog().findViewById(R.id.tv_stop).performClick();
    runFor(500); // the interrupt ad's load fails, then the page closes
    assertTrue(activity.isFinishing());
    // For a widget-started boost, stopping must start MainActivity instead of only closing the
    // screen.
    assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void widgetTapInsideTheCooldownOpensTheFinishPageAtOnce() {
    // Four minutes ago lies inside the five-minute cooldown, so the trampoline skips the boost
    // screen.
    AppSettings.putLong("key_mem_op_time", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(4));

    Intent next = tapWidget();

    assertEquals(NewRecommandActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(RecommendType.MEMORY_ACCELERATE.ordinal(), next.getIntExtra("recommend_type", -1));
  }

  @Test
  public void cooldownEndsAfterFiveMinutes() {
    // One second past five minutes counts as expired and one second short does not, which pins the
    // edge at exactly five minutes.
    AppSettings.putLong("key_mem_op_time", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(5) - 1000);
    assertTrue(AccelerateActivity.Helpers.isCooldownExpired());
    AppSettings.putLong("key_mem_op_time", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(5) + 1000);
    assertFalse(AccelerateActivity.Helpers.isCooldownExpired());
  }

  @Test
  public void whitelistedPackagesAreNeverStopped() {
    // Both of these packages are expected on the whitelist, so stopping them records nothing.
    ProcessCleaner.INSTANCE.killBackgroundApp(app, "com.ss.android.ugc.aweme");
    ProcessCleaner.INSTANCE.killBackgroundApp(app, "com.shyz.toutiao");
    assertNull(shadowOf(activityManager).getBackgroundPackage());
    // A package outside the whitelist is stopped and recorded.
    ProcessCleaner.INSTANCE.killBackgroundApp(app, "com.example.reader");
    assertEquals("com.example.reader", shadowOf(activityManager).getBackgroundPackage());
  }

  @Test
  public void withoutThePermissionClosingThePromptStillEndsOnTheFinishPage() throws Exception {
    // The screen is opened from "home" without the storage permission being granted.
    AccelerateActivity activity = Robolectric.buildActivity(AccelerateActivity.class,
        new Intent(app, AccelerateActivity.class).putExtra("source", "home")).setup().get();
    showWindow(activity);
    runFor(3000); // the scan animation ends, the permission is missing: the prompt shows
    android.app.Dialog prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    assertTrue(prompt.isShowing());
    // Closing the prompt skips the boost, yet it still starts the finish page and closes the
    // screen.
    prompt.findViewById(R.id.ic_close).performClick();
    Intent finish = shadowOf(app).getNextStartedActivity();
    assertEquals(NewRecommandActivity.class.getName(), finish.getComponent().getClassName());
    assertTrue(activity.isFinishing());
  }
}
