/*
 * Checks that reportKeyEvent sends an event once and then records it under "had_report" in the
 * "report_key_event_sp" preferences. It also checks that a failed send is not recorded and is sent
 * again at the next call. Report counts are read before each test, so reports from earlier tests
 * do not change the expected numbers.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import com.lbe.matrix.MatrixClient;
import com.lbe.matrix.server.ReportEndpoint;
import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Key-event reports: MainActivity ("2"-"4") and the finish page ("5") call reportKeyEvent. */
@RunWith(RobolectricTestRunner.class)
public class ReportKeyEventUtilsTest {
  private final Application app = RuntimeEnvironment.getApplication();

  private SharedPreferences prefs() {
    return app.getSharedPreferences("report_key_event_sp", 0);
  }

  /** reportKeyEvent sends on a background coroutine: waits until the condition holds (10 s at most). */
  private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
    // 1000 rounds of 10 ms give the 10 s limit. On timeout it returns quietly and leaves the
    // failure to the assertion that follows.
    for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
      Thread.sleep(10);
    }
  }

  private boolean remembered(String event) {
    return prefs().getStringSet("had_report", Collections.emptySet()).contains(event);
  }

  @Test
  public void sendsEachEventOnceAndRemembersIt() throws InterruptedException {
    // Reports sent by earlier tests stay in the list, so new ones are indexed from this count.
    int before = ReportEndpoint.reports().size();

    ReportKeyEventUtils.INSTANCE.reportKeyEvent("5", app);
    await(() -> remembered("5"));
    assertTrue(remembered("5"));
    assertEquals(before + 1, ReportEndpoint.reports().size());
    assertEquals(5, ReportEndpoint.reports().get(before).eventType);

    ReportKeyEventUtils.INSTANCE.reportKeyEvent("5", app);
    // A skipped send leaves nothing to wait for, so a fixed pause has to show that no second
    // report arrives.
    Thread.sleep(300);
    assertEquals(before + 1, ReportEndpoint.reports().size());
  }

  @Test
  public void aFailedReportIsNotRememberedAndIsSentAtTheNextCall() throws InterruptedException {
    int before = ReportEndpoint.reports().size();
    AtomicInteger tries = new AtomicInteger();
    // Kept so the finally block can restore it, letting later sends, including the retry below,
    // reach the endpoint again.
    MatrixClient.Transport server = MatrixClient.getTransport();
    // Every request fails with IOException, and each attempt is counted.
    MatrixClient.setTransport((context, url, request) -> {
      tries.incrementAndGet();
      throw new IOException("offline");
    });
    try {
      ReportKeyEventUtils.INSTANCE.reportKeyEvent("3", app);
      await(() -> tries.get() > 0);
      // The extra pause gives any retry time to show in tries, which must stay at 1.
      Thread.sleep(100);
    } finally {
      MatrixClient.setTransport(server);
    }
    assertEquals(1, tries.get());
    assertEquals(before, ReportEndpoint.reports().size());
    assertTrue(!remembered("3"));

    // The same event is sent again through the restored transport, since the failure left it
    // unrecorded.
    ReportKeyEventUtils.INSTANCE.reportKeyEvent("3", app);
    await(() -> remembered("3"));
    assertEquals(before + 1, ReportEndpoint.reports().size());
    assertEquals(3, ReportEndpoint.reports().get(before).eventType);
  }
}
