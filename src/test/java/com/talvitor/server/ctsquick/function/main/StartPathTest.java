/*
 * Walks the app's start path under Robolectric: the launcher opens the splash, the splash sends a
 * user without stored consent to the privacy policy, and agreeing or disagreeing there decides
 * whether the splash later goes on to the main screen. Each test starts screens by building them
 * from the intent the previous screen started, taken from the application's queue of started
 * activities. Time moves only through the paused main looper, so the splash's three-second minimum
 * is crossed by idling the clock. Consent is set either by tapping agree or by calling
 * StartupInitializer.onPrivacyAgreed directly.
 */
package com.talvitor.server.ctsquick.function.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;

import com.lbe.matrix.DeviceSettings;
import com.talvitor.server.ctsquick.App;
import com.talvitor.server.ctsquick.R;
import com.talvitor.server.ctsquick.function.extActivity.LaunchDelegateActivity;
import com.talvitor.server.ctsquick.function.extActivity.PrivacyPolicyActivity;
import com.talvitor.server.ctsquick.ui.widget.CommonTextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import startup.StartupInitializer;

/**
 * The start path: launcher, splash, the privacy policy while consent is missing, then the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    /**
     * The Robolectric application; every started activity is recorded on it, so next() reads from
     * one queue shared by all screens in a test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Pops the oldest started activity not yet read, or null when nothing was started since the
     * last call.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Advances the main looper's fake clock and runs every task due by then, which is how the
     * splash's delayed hand-off is reached.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Fails with the expected screen's name when nothing started, before comparing the started
     * component's class name.
     */
    private static void assertOpens(Class<?> screen, Intent intent) {
        assertNotNull("nothing started, expected " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void firstStartGoesFromTheLauncherToThePolicy() {
        // The launcher activity does nothing visible itself; the test only needs the splash intent
        // it starts.
        Robolectric.buildActivity(LaunchDelegateActivity.class).setup();
        Intent splash = next();
        assertOpens(SplashActivity.class, splash);

        // Building from the launcher's own intent keeps whatever extras the launcher put on it.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        assertOpens(PrivacyPolicyActivity.class, next());
        // Without consent the splash closes itself instead of staying under the policy screen.
        assertTrue(activity.isFinishing());
        // nothing that waits for consent has started
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void disagreeLeavesAndTheNextStartAsksAgain() {
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        // Disagree must close the policy without starting anything, and must not store consent.
        policy.findViewById(R.id.btn_disagree).performClick();
        assertTrue(policy.isFinishing());
        assertNull(next());
        assertFalse(DeviceSettings.isUserAllowed(app));

        // A fresh splash with no intent extras still finds consent missing and asks again.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertOpens(PrivacyPolicyActivity.class, next());
    }

    @Test
    public void agreeRecordsConsentInitialisesAndGoesOnToMain() {
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        // Agree stores consent, runs the app's component setup and hands back to the splash.
        policy.findViewById(R.id.btn_agree).performClick();
        assertTrue(policy.isFinishing());
        assertTrue(DeviceSettings.isUserAllowed(app));
        // App.initComponents: the alive-report alarm
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Only the consent step schedules this alarm, so its presence shows the setup ran.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        Intent splash = next();
        assertOpens(SplashActivity.class, splash);
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        // 3100 ms is just past the three-second minimum, so the splash has started main by then.
        idle(3100);
        assertOpens(MainActivity.class, next());
    }

    @Test
    public void laterStartsOpenMainAfterTheThreeSecondMinimum() {
        // Stores consent directly, so the splash skips the policy screen.
        StartupInitializer.INSTANCE.onPrivacyAgreed(app);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At 2500 ms the minimum has not passed and nothing may have started.
        idle(2500);
        assertNull(next());

        // 2500 + 600 = 3100 ms, past the minimum.
        idle(600);
        Intent main = next();
        assertOpens(MainActivity.class, main);
        // The main intent must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(splash.isFinishing());
        // A splash with no extras reports source "launcher" and goto_main true.
        assertTrue(logged("event_splash {goto_main=true, source=launcher}"));
    }

    @Test
    public void aLaterProcessWithConsentStoredStartsTheAdSdkAndTheAlarm() {
        // With consent already stored, calling onCreate again stands for the next launch, which
        // must schedule the alarm without any tap on agree.
        StartupInitializer.INSTANCE.onPrivacyAgreed(app);
        ((App) app).onCreate(); // the app's next process
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        Robolectric.buildActivity(SplashActivity.class).setup();
        idle(3100);
        // Main is built from the intent the splash started; the extra 200 ms lets its ad request
        // log.
        Robolectric.buildActivity(MainActivity.class, next()).setup();
        idle(200);
        String ads = ShadowLog.getLogsForTag("UniAds").toString();
        // The log must show the ad SDK answering "no ad network" rather than refusing with "SDK
        // not started", so the SDK was started in this process.
        assertTrue(ads, ads.contains("no ad network"));
        assertFalse(ads, ads.contains("SDK not started"));
    }

    @Test
    public void gotoMainFalseClosesTheSplashWithoutMain() {
        StartupInitializer.INSTANCE.onPrivacyAgreed(app);
        // EXTRA_GOTO_MAIN false asks the splash to close after the minimum without opening main;
        // the source extra is passed on to the event log.
        Intent intent = new Intent(app, SplashActivity.class)
                .putExtra("EXTRA_GOTO_MAIN", false)
                .putExtra("GOTO_MAIN_SOURCE", "notification");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        idle(3100);
        assertTrue(splash.isFinishing());
        // Nothing at all is started, not even main.
        assertNull(next());
        assertTrue(logged("event_splash {goto_main=false, source=notification}"));
    }

    @Test
    public void policyButtonsTakeTheirColoursFromTheCommonTextViewAttributes() {
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        CommonTextView disagree = policy.findViewById(R.id.btn_disagree);
        CommonTextView agree = policy.findViewById(R.id.btn_agree);
        int grey = app.getColor(R.color.lbesec_button_grey);
        // Disagree gets a solid grey background, read back from the GradientDrawable that
        // CommonTextView builds.
        assertEquals(grey, ((GradientDrawable) disagree.getBackground()).getColor().getDefaultColor());
        int[] gradient = {app.getColor(R.color.lbesec_button_blue_start), app.getColor(R.color.lbesec_button_blue_end)};
        // Agree gets a two-colour gradient in this order, from the blue start colour to the blue
        // end colour.
        assertArrayEquals(gradient, ((GradientDrawable) agree.getBackground()).getColors());
    }

    /**
     * True only when some EventTracker log message equals the text exactly, so the key order
     * inside the braces must match what the tracker prints; false on no match or no logs.
     */
    private static boolean logged(String text) {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("EventTracker");
        for (ShadowLog.LogItem item : items) {
            if (item.msg.equals(text)) {
                return true;
            }
        }
        return false;
    }
}
