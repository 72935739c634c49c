/*
 * Robolectric tests of the lock screen. open builds ScreenLockerActivity from an intent and runs
 * the main looper, and charging builds an intent that names ChargingFragment and its arguments
 * through FragmentArgs. The tests check the date, clock and logo, the fragment placed in each
 * layout style, each shortcut's launch and event, and the half-second tap filter. setUp resets the
 * ClickFilter clock and the PrefsHelper singleton, and each page is destroyed before the next is
 * built, since some tests open several.
 */
package com.talvitor.server.ctsquick.function.locker;

import static com.talvitor.server.ctsquick.ScreenSteps.forgetTheLastTap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.toast.ClickFilter;
import com.talvitor.server.ctsquick.R;
import com.talvitor.server.ctsquick.function.antivirus.AntiVirusActivity;
import com.talvitor.server.ctsquick.function.ash.AshRemovalActivity;
import com.talvitor.server.ctsquick.function.clean.accelerate.AccelerateActivity;
import com.talvitor.server.ctsquick.function.phonemanager.PhoneManagerActivity;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import o3.FragmentArgs;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import prefs.PrefsHelper;

/**
 * Lock screen: ScreenLockerActivity (its manifest entry) with the fragment its extras name, the date, time
 * and logo, and the four shortcuts. Robolectric's screen has no notch.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenLockerActivityTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * The page opened last, kept so that open and tearDown can destroy it.
   */
  private ActivityController<ScreenLockerActivity> controller;

  @Before
  public void setUp() {
    // ClickFilter is one app-wide clock; an earlier test's click must not swallow this test's tap.
    forgetTheLastTap();
    // PrefsHelper keeps the context it was first asked with, an earlier test's application.
    ReflectionHelpers.setStaticField(PrefsHelper.class, "sInstance", null);
  }

  @After
  public void tearDown() {
    if (controller != null) controller.destroy();
  }

  private ScreenLockerActivity open(Intent intent) {
    // tap opens a fresh page for each shortcut, so the previous page is destroyed first.
    if (controller != null) controller.destroy();
    controller = Robolectric.buildActivity(ScreenLockerActivity.class, intent).setup();
    // Running the main looper lets work the page posted during setup finish before views are read.
    shadowOf(Looper.getMainLooper()).idle();
    return controller.get();
  }

  private Intent charging() {
    Bundle args = new Bundle();
    // ChargingFragment is expected to receive this bundle as its arguments, which the first test
    // checks through from=power.
    args.putString("from", "power");
    return new Intent(app, ScreenLockerActivity.class)
        .putExtra(FragmentArgs.KEY_CLASS, ChargingFragment.class.getName())
        .putExtra(FragmentArgs.KEY_ARGS, args);
  }

  private static String today() {
    // The Chinese characters are not pattern letters, so SimpleDateFormat copies them literally
    // and only the digits vary with the day.
    return new SimpleDateFormat("yyyy年MM月dd日", Locale.US).format(new Date());
  }

  @Test
  public void showsDateLogoAndTheNamedFragment() {
    // Written before open; the second test shows the logo staying hidden without it.
    PrefsHelper.get(app).getPreferences().edit().putBoolean("lockscreen_logo_show", true).commit();
    ScreenLockerActivity activity = open(charging());

    assertEquals(today(), ((TextView) activity.findViewById(R.id.tv_date)).getText().toString());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_ad_logo).getVisibility());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_ads_container).getVisibility());
    assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_clean_ash).getVisibility());
    // In the default style, ScreenLockerFragment fills fl_locker_content and places the named
    // fragment into fl_ads_container through its child fragment manager.
    ScreenLockerFragment locker =
        (ScreenLockerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_locker_content);
    Fragment child = locker.getChildFragmentManager().findFragmentById(R.id.fl_ads_container);
    assertTrue(child instanceof ChargingFragment);
    assertEquals("power", child.getArguments().getString("from"));
    assertTrue(ShadowLog.getLogsForTag("EventTracker").toString().contains("event_screensaver_info_show"));
  }

  @Test
  public void secondVersionShowsClockOnTopAndTheNamedFragmentBelow() {
    // EXTRA_NEW_STYLE switches the layout. The named fragment goes straight into
    // fl_locker_content, and a ScreenLocker2TopFragment fills fl_locker_top.
    ScreenLockerActivity activity = open(charging().putExtra(ScreenLockerActivity.EXTRA_NEW_STYLE, true));

    // Two-digit hours and minutes, whatever the current time.
    assertTrue(((TextView) activity.findViewById(R.id.tv_time)).getText().toString().matches("\\d\\d:\\d\\d"));
    assertEquals(today(), ((TextView) activity.findViewById(R.id.tv_date)).getText().toString());
    // The logo stays hidden while lockscreen_logo_show was never set.
    assertEquals(View.GONE, activity.findViewById(R.id.ll_ad_logo).getVisibility());
    assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_locker_top)
        instanceof ScreenLocker2TopFragment);
    assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_locker_content)
        instanceof ChargingFragment);
  }

  /** Taps one shortcut of a new lock screen; returns the page it opened after checking the lock screen closed. */
  private Intent tap(int id) {
    // Half a second and more since the last tap, as a person's next tap would be.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    ScreenLockerActivity activity = open(new Intent(app, ScreenLockerActivity.class));
    activity.findViewById(id).performClick();
    assertTrue(activity.isFinishing());
    return shadowOf(app).getNextStartedActivity();
  }

  @Test
  public void eachShortcutLogsOpensItsPageAndClosesTheLockScreen() {
    assertEquals(PhoneManagerActivity.class.getName(), tap(R.id.img_phone_manager).getComponent().getClassName());
    assertEquals(AntiVirusActivity.class.getName(), tap(R.id.img_virs_kill).getComponent().getClassName());
    assertEquals(AccelerateActivity.class.getName(), tap(R.id.img_memory_up).getComponent().getClassName());
    Intent dust = tap(R.id.tv_clean_ash);
    assertEquals(AshRemovalActivity.class.getName(), dust.getComponent().getClassName());
    // The dust shortcut also tells AshRemovalActivity through the entry extra that it came from
    // the lock screen; -1 is only the fallback if the extra is missing.
    assertEquals(AshRemovalActivity.ENTRY_LOCK_SCREEN, dust.getIntExtra("entry", -1));

    // Three of the shortcuts are expected to log a click event with location=screen; the dust
    // shortcut's event is not checked.
    String log = ShadowLog.getLogsForTag("EventTracker").toString();
    assertTrue(log.contains("event_phone_butler_click {location=screen}"));
    assertTrue(log.contains("event_antivirus_click {location=screen}"));
    assertTrue(log.contains("event_accelerae_click {location=screen}"));
  }

  @Test
  public void aSecondTapWithinHalfASecondIsDropped() {
    // There is no idle between the taps, so the second falls inside ClickFilter's half-second
    // window and is expected to start nothing.
    ScreenLockerActivity activity = open(new Intent(app, ScreenLockerActivity.class));
    activity.findViewById(R.id.img_memory_up).performClick();
    activity.findViewById(R.id.img_memory_up).performClick();

    assertEquals(AccelerateActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    assertNull(shadowOf(app).getNextStartedActivity());
  }
}
