/*
 * Opens feedback through the settings row and submits the form. Checks run in order: empty
 * content, then empty email, then no network, each stopping the send with its own toast and
 * leaving the screen open. A complete form shows the success toast after about half a second and
 * closes the screen.
 */
package com.talvitor.server.ctsquick.function.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.talvitor.server.ctsquick.R;
import com.talvitor.server.ctsquick.databinding.LbesecActivityFeedbackBinding;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Feedback: opened from the settings row; the form is checked in order before it is sent. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reuses the settings test's steps and builds the screen from the intent the feedback row
     * started.
     */
    private FeedbackActivity openFromSettings() {
        Intent intent = SettingsActivityTest.tap(SettingsActivityTest.openFromMeTab(), R.id.tv_feed_back);
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }

    /**
     * Taps submit, runs pending main-looper work so the toast is posted, and returns the latest
     * toast's text.
     */
    private String submit(FeedbackActivity page) {
        page.getBinding().submitBtn.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void emptyContentThenEmptyEmailThenNoNetworkEachStopWithTheirToast() {
        FeedbackActivity page = openFromSettings();
        LbesecActivityFeedbackBinding b = page.getBinding();

        // Email alone is filled, so content is the failing check.
        b.etEmail.setText("user@example.com");
        assertEquals(app.getString(R.string.feedback_error_content), submit(page));

        // Content is filled and email emptied, so the email check fails next.
        b.etContent.setText("清理后仍然卡顿");
        b.etEmail.setText("");
        assertEquals(app.getString(R.string.feedback_error_email), submit(page));

        b.etEmail.setText("user@example.com");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the network check fail once both fields pass.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(app.getString(R.string.network_error), submit(page));

        // A second later none of the failed attempts has closed the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(page.isFinishing());
    }

    @Test
    public void aFilledFormShowsTheSuccessToastAfterHalfASecondAndCloses() {
        FeedbackActivity page = openFromSettings();
        page.getBinding().etContent.setText("希望增加定时清理");
        page.getBinding().etEmail.setText("user@example.com");
        page.getBinding().submitBtn.performClick();

        // At 400 ms the delayed success step has not run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(page.isFinishing());
        // 400 + 200 = 600 ms, past the half-second delay, so the toast has shown and the screen is
        // closing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(app.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }
}
