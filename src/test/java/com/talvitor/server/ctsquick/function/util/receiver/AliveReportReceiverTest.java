/*
 * Checks the alive report that follows the package-scoped alarm broadcast: the broadcast reaches
 * the receiver, which starts a thread named AliveReport that the helper waits for. Report counts
 * are read from ReportEndpoint before and after each step, so the tests compare differences rather
 * than absolute counts. One test expects exactly one report of event type 9 and a stored triggered
 * flag, with a second alarm adding nothing. Another swaps the MatrixClient transport for one that
 * always throws and restores it afterwards, then expects the next alarm to send the report; the
 * last calls onReceive directly with a foreign action and with null.
 */
package com.talvitor.server.ctsquick.function.util.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import com.lbe.matrix.MatrixClient;
import com.lbe.matrix.server.ReportEndpoint;
import java.io.IOException;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import policy.nano.ReportE;

/** Alive report: the daily alarm's broadcast reaches the manifest's AliveReportReceiver. */
@RunWith(RobolectricTestRunner.class)
public class AliveReportReceiverTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /** Sends the alarm's broadcast the way AlarmManager does and waits for the report thread it starts. */
  private void alarm() throws InterruptedException {
    // The action is the package name plus a fixed suffix, and the intent is limited to this
    // package so only this app's receivers can get it.
    app.sendBroadcast(new Intent(app.getPackageName() + ".ALIVE_REPORT_ALARM_ACTION").setPackage(app.getPackageName()));
    // Draining the main looper delivers the broadcast, which starts the report thread.
    shadowOf(Looper.getMainLooper()).idle();
    // Joins every live thread named AliveReport for at most ten seconds each; when no such thread
    // is running, the loop joins nothing.
    for (Thread t : Thread.getAllStackTraces().keySet()) {
      if ("AliveReport".equals(t.getName())) {
        t.join(10_000);
      }
    }
  }

  private boolean triggered() {
    // Reads the flag the tests expect to be set only after a report has gone through; mode 0 is
    // MODE_PRIVATE.
    return app.getSharedPreferences("AliveReportPrefs", 0).getBoolean("AliveReportHasTriggered", false);
  }

  @Test
  public void reportsEventNineOnceThenNeverAgain() throws InterruptedException {
    int before = ReportEndpoint.reports().size();

    alarm();
    List<ReportE.AddictionReportRequest> reports = ReportEndpoint.reports();
    assertEquals(before + 1, reports.size());
    // The newest report, at the end of the list, must carry event type 9.
    assertEquals(9, reports.get(reports.size() - 1).eventType);
    assertTrue(triggered());
    assertTrue(ShadowLog.getLogsForTag("EventTracker").stream().anyMatch(l -> l.msg.startsWith("alarm_report")));

    alarm();
    // The count is unchanged: once the flag is set, a later alarm sends nothing.
    assertEquals(before + 1, ReportEndpoint.reports().size());
  }

  @Test
  public void aFailedReportIsTriedAgainAtTheNextAlarm() throws InterruptedException {
    int before = ReportEndpoint.reports().size();
    MatrixClient.Transport server = MatrixClient.getTransport();
    // Every send fails with an IOException during this one alarm; the finally restores the
    // original transport even if alarm throws, so the later alarm can send normally.
    MatrixClient.setTransport((context, url, request) -> {
      throw new IOException("offline");
    });
    try {
      alarm();
    } finally {
      MatrixClient.setTransport(server);
    }
    // A failed send leaves the flag unset, stores no report and logs no alarm_report event, which
    // is what lets the next alarm try again.
    assertFalse(triggered());
    assertEquals(before, ReportEndpoint.reports().size());
    assertFalse(ShadowLog.getLogsForTag("EventTracker").stream().anyMatch(l -> l.msg.startsWith("alarm_report")));

    alarm();
    assertTrue(triggered());
    assertEquals(before + 1, ReportEndpoint.reports().size());
  }

  @Test
  public void otherActionsStartNoReport() throws InterruptedException {
    int before = ReportEndpoint.reports().size();
    // Called directly, once with another package's action and once with a null intent; neither
    // call may throw or start a report.
    new AliveReportReceiver().onReceive(app, new Intent("com.other.ALIVE_REPORT_ALARM_ACTION"));
    new AliveReportReceiver().onReceive(app, null);
    for (Thread t : Thread.getAllStackTraces().keySet()) {
      if ("AliveReport".equals(t.getName())) {
        t.join(10_000);
      }
    }
    assertEquals(before, ReportEndpoint.reports().size());
    assertFalse(triggered());
  }
}
