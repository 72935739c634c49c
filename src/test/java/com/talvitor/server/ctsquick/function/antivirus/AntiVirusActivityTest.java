package com.talvitor.server.ctsquick.function.antivirus;

import static com.talvitor.server.ctsquick.ScreenSteps.install;
import static com.talvitor.server.ctsquick.ScreenSteps.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import app.toast.AppSettings;
import app.toast.ClickFilter;
import com.talvitor.server.ctsquick.R;
import com.talvitor.server.ctsquick.ScreenSteps;
import com.talvitor.server.ctsquick.function.appwidget.AntiVirusIntentActivity;
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity;
import com.talvitor.server.ctsquick.function.common.RecommendType;
import com.talvitor.server.ctsquick.function.main.MainActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import widget.AntiVirusWidget;

/**
 * The antivirus scan: started from its widget, the new-user guide or the main screen's back offer, it checks
 * the installed apps against the virus-check server's risk list (stubs/com/lbe/matrix/server/virus_risk_list.txt),
 * shows what it found, asks to uninstall the apps found, then opens the finish page.
 */
@RunWith(RobolectricTestRunner.class)
public class AntiVirusActivityTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /** ClickFilter's one clock outlives a test while Robolectric restarts SystemClock: forget the last tap. */
  @Before
  public void forgetTheLastTap() {
    ScreenSteps.forgetTheLastTap();
  }

  /** Main-looper time in small steps, with real time between them for the work of other threads to land. */
  private void runFor(long millis) throws InterruptedException {
    for (long t = 0; t < millis; t += 100) {
      Thread.sleep(5);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
  }

  /** The widget's tap: AntiVirusWidget's click intent opens AntiVirusIntentActivity, which starts the next screen. */
  private Intent tapWidget() {
    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    int id = widgets.createWidget(AntiVirusWidget.class, R.layout.lbesec_widget_antivirus);
    widgets.getViewFor(id).performClick();
    Intent trampoline = shadowOf(app).getNextStartedActivity();
    assertEquals(AntiVirusIntentActivity.class.getName(), trampoline.getComponent().getClassName());
    Robolectric.buildActivity(AntiVirusIntentActivity.class, trampoline).setup();
    return shadowOf(app).getNextStartedActivity();
  }

  /** The packages whose uninstall the clean step asked for, in order. */
  private final List<String> uninstalled = new ArrayList<>();

  /** Runs the scan page until the finish page is started; returns what the result page said. */
  private String scanToTheFinishPage(Intent scan) throws InterruptedException {
    assertEquals(AntiVirusActivity.class.getName(), scan.getComponent().getClassName());
    AntiVirusActivity activity = Robolectric.buildActivity(AntiVirusActivity.class, scan).setup().get();
    Intent finish = null;
    String said = null;
    long deadline = System.currentTimeMillis() + 20_000;
    while (finish == null && System.currentTimeMillis() < deadline) {
      runFor(200);
      Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.cp_content);
      if (shown instanceof AntiVirusScanResultFragment) {
        said = ((AntiVirusScanResultFragment) shown).getBinding().tvAction.getText().toString();
      }
      for (Intent next; finish == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
        if (Intent.ACTION_DELETE.equals(next.getAction())) {
          uninstalled.add(next.getData().getSchemeSpecificPart());
        } else if (next.getComponent() != null && NewRecommandActivity.class.getName().equals(next.getComponent().getClassName())) {
          finish = next;
        }
      }
    }
    assertNotNull("the finish page was not opened", finish);
    assertEquals(RecommendType.ANTIVIRUS.ordinal(), finish.getIntExtra("recommend_type", -1));
    assertTrue(activity.isFinishing());
    return said;
  }

  private static boolean hasText(android.view.View view, String text) {
    if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
      return true;
    }
    if (view instanceof android.view.ViewGroup) {
      android.view.ViewGroup group = (android.view.ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        if (hasText(group.getChildAt(i), text)) return true;
      }
    }
    return false;
  }

  private boolean logged(String text) {
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventTracker")) {
      if (item.msg.contains(text)) return true;
    }
    return false;
  }

  @Test
  public void widgetScanReportsTheAppOnTheRiskList() throws Exception {
    install("com.risk.fakebank.mobile", "手机银行");
    install("com.example.notes", "笔记");

    String said = scanToTheFinishPage(tapWidget());

    assertEquals("发现1个风险应用：手机银行", said);
    assertTrue(logged("event_antivirus_scan_result {status=need}"));
    // The found app is cleaned before the finish page: its uninstall is asked for.
    assertEquals(List.of("com.risk.fakebank.mobile"), uninstalled);
    // The scan's time is kept where the due rule reads it: a start within 2 h goes to the finish page at once.
    assertFalse(AntiVirusActivity.Companion.isScanDue());
  }

  @Test
  public void theNewUserGuideStartsTheScan() throws Exception {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    runFor(200);

    main.findViewById(R.id.menu_function).performClick(); // the guide shows over the optimize tab
    main.findViewById(R.id.iv_img).performClick();

    assertNotNull(nextStarted(AntiVirusActivity.class));
  }

  @Test
  public void backOnTheMainScreenOffersTheDueScanAndStartsIt() throws Exception {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    runFor(200);

    // Each back offers one due function (the garbage clean comes first when it is due too): decline all but the scan.
    Intent scan = null;
    for (int i = 0; i < 2 && scan == null; i++) {
      main.onBackPressed();
      Dialog dialog = ShadowDialog.getLatestDialog();
      boolean virus = hasText(dialog.getWindow().getDecorView(), app.getString(R.string.lbesec_exit_virus_title));
      dialog.findViewById(virus ? R.id.tv_confirm : R.id.tv_cancel).performClick();
      scan = nextStarted(AntiVirusActivity.class);
    }
    assertNotNull(scan);
  }

  @Test
  public void widgetScanWithNoAppOnTheRiskListReportsSafe() throws Exception {
    install("com.example.notes", "笔记");

    String said = scanToTheFinishPage(tapWidget());

    assertEquals(app.getString(R.string.antivirus_safe), said);
    assertTrue(logged("event_antivirus_scan_result {status=clean}"));
    assertTrue(uninstalled.isEmpty());
  }

  @Test
  public void widgetScanWithNoOtherAppInstalledStillEnds() throws Exception {
    assertEquals(app.getString(R.string.antivirus_safe), scanToTheFinishPage(tapWidget()));
  }

  @Test
  public void withoutNetworkTheToastShowsAndNothingStarts() throws Exception {
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setActiveNetworkInfo(null);

    assertNull(tapWidget());
    runFor(100);
    assertEquals("病毒库检测需要连网，请重试", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void withinTwoHoursOfTheLastScanTheFinishPageOpensAtOnce() {
    AppSettings.putLong(AntiVirusActivity.PRE_ANTI_VIRUS_TIME, System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(110));

    Intent next = tapWidget();

    assertEquals(NewRecommandActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(RecommendType.ANTIVIRUS.ordinal(), next.getIntExtra("recommend_type", -1));

    AppSettings.putLong(AntiVirusActivity.PRE_ANTI_VIRUS_TIME, System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(121));
    assertTrue(AntiVirusActivity.Companion.isScanDue());
  }

  @Test
  public void backDuringTheScanAsksTheStopDialogAndStopLeaves() throws Exception {
    AntiVirusActivity activity = Robolectric.buildActivity(AntiVirusActivity.class,
        new Intent(app, AntiVirusActivity.class).putExtra("source", "feature")).setup().get();

    activity.onBackPressed();
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertFalse(activity.isFinishing());

    dialog.findViewById(R.id.tv_stop).performClick();
    runFor(500); // the interrupt ad's load fails, then the page closes
    assertTrue(activity.isFinishing());
    assertTrue(logged("event_antivirus_page_close"));
  }
}
