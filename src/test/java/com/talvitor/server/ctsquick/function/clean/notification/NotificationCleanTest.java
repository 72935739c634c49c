/*
 * Checks the notification-bar clean. A finish-page card opens NotificationCleanActivity, which
 * shows a "guide" page when the app's listener lacks notification access and a "collect" page when
 * it has it. connect grants that access through the secure setting, adds another app's
 * notifications to a created NotificationCollectService and calls onListenerConnected, so the
 * collect page can list them. Tests then tick or untick rows, tap clean and follow the count-down
 * screen to the finish page. Others cover the guide's jump to the settings, recreation of both
 * pages, an empty bar and an empty choice.
 */
package com.talvitor.server.ctsquick.function.clean.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.finish.card.FinishCardHolder;
import app.finish.card.FinishCardInfo;

import com.talvitor.server.ctsquick.R;
import com.talvitor.server.ctsquick.databinding.LbesecFragmentNotificationCollectBinding;
import com.talvitor.server.ctsquick.databinding.LbesecItemCompleteLayoutBinding;
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity;
import com.talvitor.server.ctsquick.function.common.RecommendType;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationListenerService;

/**
 * Notification-bar clean: the access guide, the notifications the app's listener collected, the cancel of
 * the ticked ones, the count-down and the finish page.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationCleanTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent clickCard() {
        // A plain Activity only supplies the inflater for the card layout.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FinishCardHolder holder = new FinishCardHolder(LbesecItemCompleteLayoutBinding.inflate(LayoutInflater.from(host)));
        // The card's texts are never checked; only its recommend type picks the screen that opens.
        holder.bind(new FinishCardInfo(R.drawable.lbesec_ic_finish_card_clean, "t", "c", "a", RecommendType.NOTIFICATION_CLEAN),
                RecommendType.NOTIFICATION_CLEAN);
        holder.getBinding().tvActionBut.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationCleanActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Gives the app notification access and connects its listener with the given notifications of another app. */
    private NotificationCollectService connect(String... titles) {
        ComponentName listener = new ComponentName(app, NotificationCollectService.class);
        // Listing the listener's flattened component in this setting is how the tests give the app
        // notification access.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", listener.flattenToString());
        NotificationCollectService service = Robolectric.buildService(NotificationCollectService.class).create().get();
        ShadowNotificationListenerService bar = Shadow.extract(service);
        for (int i = 0; i < titles.length; i++) {
            Notification notification = new Notification.Builder(app, "news")
                    .setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle(titles[i]).build();
            // Ids start at 1 and every notification uses one package, so each one gets its own
            // key.
            bar.addActiveNotification("com.example.news", i + 1, notification);
        }
        // This call comes after the notifications are added, so the service can collect them when
        // it connects.
        service.onListenerConnected();
        return service;
    }

    private LbesecFragmentNotificationCollectBinding openCollectPage() {
        NotificationCleanActivity activity = Robolectric.buildActivity(NotificationCleanActivity.class, clickCard()).setup().get();
        // Idling lets the screen commit its page before the page is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("collect");
        assertTrue(page instanceof NotificationCollectFragment);
        return ((NotificationCollectFragment) page).getBinding();
    }

    @Test
    public void withoutAccessTheGuideOpensTheListenerSettingsAndTheGuideOverIt() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        NotificationCleanActivity activity = Robolectric.buildActivity(NotificationCleanActivity.class, clickCard()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("guide");
        assertTrue(page instanceof NotificationCleanGuideFragment);

        ((NotificationCleanGuideFragment) page).getBinding().tvOpen.performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        // The access guide screen follows the settings jump after a delay, and 300 ms of looper
        // time covers that delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationAccessGuideActivity.class.getName(), guide.getComponent().getClassName());
    }

    @Test
    public void bothPagesAreMadeAgainWhenTheScreenIsRecreated() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        ActivityController<NotificationCleanActivity> guide = Robolectric.buildActivity(NotificationCleanActivity.class, clickCard()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the screen, and the page must be found again under its
        // tag.
        guide.recreate();
        assertTrue(guide.get().getSupportFragmentManager().findFragmentByTag("guide") instanceof NotificationCleanGuideFragment);

        // connect grants access, so the second screen shows the collect page instead of the guide.
        connect("a");
        ActivityController<NotificationCleanActivity> collect = Robolectric.buildActivity(NotificationCleanActivity.class, clickCard()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        collect.recreate();
        assertTrue(collect.get().getSupportFragmentManager().findFragmentByTag("collect") instanceof NotificationCollectFragment);
    }

    @Test
    public void collectedNotificationsAreCancelledOnlyWhenTicked() {
        NotificationCollectService service = connect("a", "b", "c");
        LbesecFragmentNotificationCollectBinding binding = openCollectPage();
        RecyclerView list = binding.recycler;
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("3", binding.tvNum.getText().toString());
        // Measuring and laying out the list at 1080 × 1920 creates its view holders, so a row can
        // be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();   // all come ticked: untick "b"

        binding.tvClean.performClick();
        // Only "a" and "c" are cancelled, so "b" stays active on the listener.
        StatusBarNotification[] left = service.getActiveNotifications();
        assertEquals(1, left.length);
        assertEquals("b", left[0].getNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        Intent cleaning = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationCleaningActivity.class.getName(), cleaning.getComponent().getClassName());
        Robolectric.buildActivity(NotificationCleaningActivity.class, cleaning).setup();
        // Three seconds of looper time cover the count-down screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent finish = shadowOf(app).getNextStartedActivity();
        assertEquals(NewRecommandActivity.class.getName(), finish.getComponent().getClassName());
        // The finish page receives the number of cleaned notifications, 3 − 1 = 2, together with
        // its unit text.
        assertEquals("2", finish.getStringExtra("describe_focus"));
        assertEquals("条通知", finish.getStringExtra("describe_focus_ext"));
        assertEquals(RecommendType.NOTIFICATION_CLEAN.ordinal(), finish.getIntExtra("recommend_type", -1));
    }

    @Test
    public void nothingTickedShowsTheToastAndCancelsNothing() {
        NotificationCollectService service = connect("a");
        LbesecFragmentNotificationCollectBinding binding = openCollectPage();
        binding.tvAllSelected.performClick();   // all ticked: untick all
        binding.tvClean.performClick();
        // Idling lets the toast be posted before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有选中通知", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(1, service.getActiveNotifications().length);
        // No screen starts when nothing is ticked.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void emptyBarGoesStraightToTheFinishPage() {
        connect();
        LbesecFragmentNotificationCollectBinding binding = openCollectPage();
        assertEquals(View.VISIBLE, binding.tvEmpty.getVisibility());
        // With no notifications the empty text shows, and the clean tap skips the count-down and
        // goes straight to the finish page.
        binding.tvClean.performClick();
        Intent finish = shadowOf(app).getNextStartedActivity();
        assertEquals(NewRecommandActivity.class.getName(), finish.getComponent().getClassName());
        assertEquals("已清理完成", finish.getStringExtra("describe"));
    }
}
