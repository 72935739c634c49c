package com.talvitor.server.ctsquick.function.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;
import app.toast.AppSettings;
import com.talvitor.server.ctsquick.App;
import com.talvitor.server.ctsquick.R;
import com.talvitor.server.ctsquick.function.ads.FullScreenAdActivity;
import com.talvitor.server.ctsquick.function.settings.PermissionsSettingActivity;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import startup.StartupInitializer;

/** Charging page: ChargingActivity (its manifest entry, or a plugged-in charger once the app has started) over the battery state. */
@RunWith(RobolectricTestRunner.class)
public class ChargingActivityTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private ActivityController<ChargingActivity> controller;

  /** The battery monitor is app-wide: the page must let go of it, as it does on a device, before the next test. */
  @After
  public void tearDown() {
    if (controller != null) controller.destroy();
  }

  private void battery(int level, int status) {
    app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_LEVEL, level)
        .putExtra(BatteryManager.EXTRA_SCALE, 100)
        .putExtra(BatteryManager.EXTRA_STATUS, status));
    shadowOf(Looper.getMainLooper()).idle();
  }

  private ChargingActivity open() {
    controller = Robolectric.buildActivity(ChargingActivity.class).setup();
    ChargingActivity activity = controller.get();
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  private static String text(ChargingActivity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /** Charging with fast charge off takes the charging branch: the time to full and the switch's "on" text. */
  @Test
  public void chargingShowsDateAndTimeToFull() {
    battery(60, BatteryManager.BATTERY_STATUS_CHARGING);
    ChargingActivity activity = open();

    assertEquals(new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(new Date()),
        text(activity, R.id.tv_date));
    assertEquals("充满时间：0小时48分钟", text(activity, R.id.tv_charge_time));
    assertEquals("开启闪电快充", text(activity, R.id.tv_fast_charge));
    assertEquals("", text(activity, R.id.tv_save_time));
  }

  /** On battery the bar shows the level and the text how long the charge lasts. */
  @Test
  public void dischargingShowsLevelAndTimeLeft() {
    battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
    ChargingActivity activity = open();

    assertEquals(50, ((ProgressBar) activity.findViewById(R.id.pb_percent)).getProgress());
    assertEquals("电池耗电中", text(activity, R.id.tv_fast_charge));
    assertEquals("可用：8小时0分钟", text(activity, R.id.tv_charge_time));

    // A charger plugged in while the page is open switches it to the charging texts.
    battery(50, BatteryManager.BATTERY_STATUS_CHARGING);
    assertEquals("充满时间：1小时0分钟", text(activity, R.id.tv_charge_time));
  }

  /** "开启闪电快充" turns fast charge on and opens its full-screen ad; "闪电快充中" turns it off again. */
  @Test
  public void fastChargeSwitchOnThenOff() {
    battery(30, BatteryManager.BATTERY_STATUS_CHARGING);
    ChargingActivity activity = open();
    TextView button = activity.findViewById(R.id.tv_fast_charge);

    button.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("闪电快充中", button.getText().toString());
    assertTrue(text(activity, R.id.tv_save_time).matches("节约1[3-9]分钟充电时间"));
    Intent ad = shadowOf(app).getNextStartedActivity();
    assertEquals(FullScreenAdActivity.class.getName(), ad.getComponent().getClassName());
    assertEquals("fast_charge_lock_standalone", ad.getStringExtra("placement"));

    button.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("开启闪电快充", button.getText().toString());
    assertNull(shadowOf(app).getNextStartedActivity());
    String log = ShadowLog.getLogsForTag("EventTracker").toString();
    assertTrue(log.contains("event_screensaver_info_fast_charging_click"));
    assertTrue(log.contains("event_screensaver_info_fast_charging_close"));
  }

  /**
   * A start with consent stored listens for the charger: plugging it in opens the page only while the charge-protect
   * switch of the settings is on.
   */
  @Test
  public void powerConnectedOpensThePageOnlyWithChargeProtectOn() {
    StartupInitializer.INSTANCE.onPrivacyAgreed(app);
    ((App) app).onCreate();
    app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(shadowOf(app).getNextStartedActivity());

    AppSettings.putBoolean(PermissionsSettingActivity.KEY_CHARGE_PROTECT_MODE, true);
    app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
    shadowOf(Looper.getMainLooper()).idle();
    Intent next = shadowOf(app).getNextStartedActivity();
    assertEquals(ChargingActivity.class.getName(), next.getComponent().getClassName());
  }
}
