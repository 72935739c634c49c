/*
 * Tests the Wi-Fi channel optimization card and screen, with the location permission granted
 * before each test. tapCard binds the finish-page card on a blank activity, clicks its button and
 * returns the intent that started, or null. With Wi-Fi off, the card only shows a toast. With scan
 * results on channels 1, 6 and 11, the screen scans for more than 7.6 and at most 8.4 seconds,
 * then starts the finish page with the chosen channel.
 */
package com.talvitor.server.ctsquick.function.wifi;

import static com.talvitor.server.ctsquick.ScreenSteps.runFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.LayoutInflater;
import app.finish.card.FinishCardHolder;
import app.finish.card.FinishCardInfo;
import com.talvitor.server.ctsquick.databinding.LbesecItemCompleteLayoutBinding;
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity;
import com.talvitor.server.ctsquick.function.common.RecommendType;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

/** Wi-Fi channel optimization: opened by its finish-page card (which needs the location permission). */
@RunWith(RobolectricTestRunner.class)
public class WifiChannelOptimizeActivityTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * The shadow of this manager backs both the Wi-Fi on/off switch and the scan results the screen
   * reads.
   */
  private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

  @Before
  public void setUp() {
    // Animators and Lottie advance only as the test moves the clock.
    ShadowChoreographer.setPaused(true);
    // The card's action needs this permission, so without it neither test reaches the screen.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
  }

  private Intent tapCard() {
    // Any started activity serves as the context for inflating the card layout.
    Activity finishPage = Robolectric.buildActivity(Activity.class).setup().get();
    LbesecItemCompleteLayoutBinding binding = LbesecItemCompleteLayoutBinding.inflate(LayoutInflater.from(finishPage));
    new FinishCardHolder(binding).bind(
        new FinishCardInfo(0, "信道优化", "", "立即优化", RecommendType.NETWORK_OPTIMIZE), RecommendType.NETWORK_OPTIMIZE);
    binding.tvActionBut.performClick();
    // Idling runs the work posted by the click, so any start is recorded before it is read.
    shadowOf(Looper.getMainLooper()).idle();
    return shadowOf(app).getNextStartedActivity();
  }

  /**
   * Adds count access points on one frequency at -50 dBm. For example, count 1 at 2462 gives SSID
   * "ap2462-0" and BSSID "02:00:00:00:00:62" (2462 % 100 = 62).
   */
  private static void add(List<ScanResult> results, int count, int frequency) {
    for (int i = 0; i < count; i++) {
      results.add(ShadowScanResult.newInstance("ap" + frequency + "-" + i, "02:00:00:00:0" + i + ":" + frequency % 100,
          "[WPA2-PSK-CCMP]", -50, frequency));
    }
  }

  @Test
  public void withWifiOffTheCardOnlyToasts() {
    wifi.setWifiEnabled(false);
    assertNull(tapCard());
    assertEquals("WiFi未打开", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void scansEightSecondsAndPassesTheLeastCrowdedChannel() throws InterruptedException {
    wifi.setWifiEnabled(true);
    List<ScanResult> results = new ArrayList<>();
    // In the 2.4 GHz band, channel = (frequency - 2407) / 5, for example (2437 - 2407) / 5 = 6.
    add(results, 3, 2412); // channel 1
    add(results, 2, 2437); // channel 6
    add(results, 1, 2462); // channel 11
    shadowOf(wifi).setScanResults(results);

    Intent open = tapCard();
    assertEquals(WifiChannelOptimizeActivity.class.getName(), open.getComponent().getClassName());
    WifiChannelOptimizeActivity activity = Robolectric.buildActivity(WifiChannelOptimizeActivity.class, open).setup().get();
    // With nothing started at 7600 ms and the finish page started by 8400 ms (7600 + 800), the
    // scan ends between the two.
    runFor(7600);
    assertNull(shadowOf(app).getNextStartedActivity());

    runFor(800);
    Intent finish = shadowOf(app).getNextStartedActivity();
    assertEquals(NewRecommandActivity.class.getName(), finish.getComponent().getClassName());
    assertEquals(RecommendType.NETWORK_OPTIMIZE.ordinal(), finish.getIntExtra("recommend_type", -1));
    // An access point counts for the channel it is on: 2 is the first channel that sees none.
    assertEquals("2", finish.getStringExtra("describe_focus"));
    // The screen finishes itself once it hands off to the finish page.
    assertTrue(activity.isFinishing());
  }
}
