/*
 * Tests the finish page by launching it through its companion launchers, taking the started intent
 * and building the activity from it in open, then checking views, logs, intents and activity
 * results. setUp resets two statics that outlive a test: the set of acknowledged report events and
 * the last tap. It also wraps the Matrix transport so the event type of every addiction-report
 * request is recorded before the replacement server answers. Cards are offered only when a deep
 * clean was done recently, which deepCleanDoneJustNow arranges; otherwise the deep clean row is
 * shown. Permission flows are driven by calling onRequestPermissionsResult directly with the
 * request codes the page exposes.
 */
package com.talvitor.server.ctsquick.function.common;

import static com.talvitor.server.ctsquick.ScreenSteps.forgetTheLastTap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import app.finish.card.FinishCardHolder;
import app.finish.card.FinishCardInfo;
import app.finish.card.RecommendAdapter;
import app.toast.AppSettings;
import app.util.ReportKeyEventUtils;
import appdata.WidgetDataHolder;
import com.lbe.matrix.MatrixClient;
import com.lbe.matrix.server.ReplacementServer;
import com.talvitor.server.ctsquick.R;
import com.talvitor.server.ctsquick.databinding.LbesecActivityCompleteBinding;
import com.talvitor.server.ctsquick.function.ads.AwardVideoActivity;
import com.talvitor.server.ctsquick.function.ads.FullScreenAdActivity;
import com.talvitor.server.ctsquick.function.antivirus.AntiVirusActivity;
import com.talvitor.server.ctsquick.function.ash.AshRemovalActivity;
import com.talvitor.server.ctsquick.function.battery.BatteryCheckActivity;
import com.talvitor.server.ctsquick.function.clean.accelerate.AccelerateActivity;
import com.talvitor.server.ctsquick.function.clean.accelerate.ApplyPermissionGuideActivity;
import com.talvitor.server.ctsquick.function.clean.garbage.ObvaLioActivity;
import com.talvitor.server.ctsquick.function.clean.wechat.WxCleanActivity;
import com.talvitor.server.ctsquick.function.main.MainActivity;
import com.talvitor.server.ctsquick.function.phonemanager.PhoneManagerActivity;
import com.talvitor.server.ctsquick.function.power.PowerSavingActivity;
import com.talvitor.server.ctsquick.function.video.VideoCleanActivity;
import com.talvitor.server.ctsquick.function.wifi.WifiChannelOptimizeActivity;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import policy.nano.ReportE.AddictionReportRequest;

/** The finish page: what a feature's launcher opens, its cards, deep clean and the permission repair. */
@RunWith(RobolectricTestRunner.class)
public class NewRecommandActivityTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Synchronized because the transport callback can add to it from another thread while the test
   * thread polls contains.
   */
  private final List<Integer> reportedEvents = Collections.synchronizedList(new ArrayList<>());

  @Before
  public void setUp() throws Exception {
    // A fresh install: no key event acknowledged yet. The report endpoint's requests are recorded on their way.
    Field f = ReportKeyEventUtils.class.getDeclaredField("reportedEvents");
    f.setAccessible(true);
    ((Set<?>) f.get(null)).clear();
    // ... and no tap yet (the app-wide fast-click guard keeps its last tap across tests, whose clocks restart).
    forgetTheLastTap();
    // The wrapper only observes: every request still goes to ReplacementServer.INSTANCE, and its
    // reply is returned unchanged.
    MatrixClient.setTransport((context, url, request) -> {
      // Only this endpoint's bodies are parsed as AddictionReportRequest, because requests to
      // other URLs carry other messages.
      if (url.endsWith("/cm/addiction-report")) {
        reportedEvents.add(AddictionReportRequest.parseFrom(request).eventType);
      }
      return ReplacementServer.INSTANCE.exchange(context, url, request);
    });
  }

  @After
  public void tearDown() {
    // Puts the plain transport back so the recording lambda, which holds this instance's list,
    // does not carry over into later tests.
    MatrixClient.setTransport(ReplacementServer.INSTANCE);
  }

  private void idle(long millis) {
    // Runs the main-looper tasks that fall due within the given time.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  private Intent next() {
    // Pops the next started activity, so each intent can be read only once; returns null when none
    // is queued.
    return shadowOf(app).getNextStartedActivity();
  }

  /** Deep clean done a moment ago, so the page offers the recommendation cards. */
  private void deepCleanDoneJustNow() {
    // A fresh stamp makes the page hide the deep clean row and fill the card list; the 179 and 181
    // minute cases below show where that stops.
    AppSettings.putLong("key_deep_clean_time", System.currentTimeMillis());
  }

  private ActivityController<NewRecommandActivity> open(Intent page) {
    // Fails fast if the intent was meant for another activity.
    assertEquals(NewRecommandActivity.class.getName(), page.getComponent().getClassName());
    ActivityController<NewRecommandActivity> c = Robolectric.buildActivity(NewRecommandActivity.class, page).setup();
    // The 100 ms idle lets posted work, such as filling the card list, run before the test
    // inspects the page.
    idle(100);
    return c;
  }

  private ActivityController<NewRecommandActivity> openFrom(RecommendType type) {
    // Fixed texts, no focus texts, no events, source feature and launchSplash false, so back only
    // closes the page.
    NewRecommandActivity.Companion.launchPage(app, "完成", "已完成", null, null, type, null, "feature", null, false);
    return open(next());
  }

  private static LbesecActivityCompleteBinding binding(NewRecommandActivity a) {
    return a.getBinding();
  }

  private static boolean logged(String event) {
    // A prefix match is used because the logged message has the event's parameters after its name,
    // as in the source=feature check below.
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventTracker")) {
      if (item.msg.startsWith(event)) return true;
    }
    return false;
  }

  @Test
  public void featureLaunchShowsItsTextsHeaderAndBackgroundsAndReportsItsEvents() throws Exception {
    NewRecommandActivity.Companion.launchPage(app, "病毒查杀", "已查杀", "3", "个风险", RecommendType.ANTIVIRUS,
        "event_antivirus_finish_page_show", "feature", "event_antivirus_finish_page_close", true);
    ActivityController<NewRecommandActivity> c = open(next());
    NewRecommandActivity a = c.get();
    LbesecActivityCompleteBinding b = binding(a);

    assertEquals("病毒查杀", b.tvBack.getText().toString());
    assertEquals("已查杀", b.tvContent.getText().toString());
    assertEquals("3", b.tvContentFocus.getText().toString());
    assertEquals(View.VISIBLE, b.tvContentFocus.getVisibility());
    assertEquals("个风险", b.tvContentFocusExt.getText().toString());
    assertEquals(View.VISIBLE, b.ivHeaderIcon.getVisibility());
    assertEquals(View.GONE, b.llContent2.getVisibility());
    assertEquals(2131231034, shadowOf(b.llTopBg.getBackground()).getCreatedFromResId());
    assertEquals(2131231035, shadowOf(b.llItemBg.getBackground()).getCreatedFromResId());
    // The show event passed to launchPage is logged together with its source.
    assertTrue(logged("event_antivirus_finish_page_show {source=feature}"));
    // Opening the page for ANTIVIRUS leaves the value virus in the shared WidgetDataHolder data.
    assertEquals("virus", WidgetDataHolder.Companion.getInstance().getData().getValue());
    // The report is sent asynchronously. Each round sleeps 20 ms and idles 20 ms of looper time,
    // so 500 rounds bound the wait at about ten seconds of real time.
    for (int i = 0; i < 500 && !reportedEvents.contains(5); i++) {
      Thread.sleep(20);
      idle(20);
    }
    assertTrue(reportedEvents.contains(5));

    // Back: the page's return ad, which (opened with launchSplash) goes on to the main page.
    a.onBackPressed();
    // Because launchSplash was true, back starts the return ad instead of just closing.
    Intent ad = next();
    assertEquals(FullScreenAdActivity.class.getName(), ad.getComponent().getClassName());
    // The ad activity is built from the captured intent, and after a second of idle time it starts
    // MainActivity.
    Robolectric.buildActivity(FullScreenAdActivity.class, ad).setup();
    idle(1000);
    assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    // Destroying the page logs the close event that was passed to launchPage.
    c.destroy();
    assertTrue(logged("event_antivirus_finish_page_close"));
  }

  @Test
  public void pageWithHeaderLaunchShowsItsSecondLineAndBackOpensMainOnlyWhenAsked() {
    // launchPageWithHeader fills the second line and the bottom description and hides the header
    // icon. Its launchSplash argument is true here.
    NewRecommandActivity.Companion.launchPageWithHeader(app, "完成", "已完成", null, null, "第二行", "88", "底部说明", false,
        RecommendType.NONE, null, null, null, true);
    ActivityController<NewRecommandActivity> c = open(next());
    LbesecActivityCompleteBinding b = binding(c.get());
    assertEquals(View.GONE, b.ivHeaderIcon.getVisibility());
    assertEquals(View.VISIBLE, b.llContent2.getVisibility());
    assertEquals("第二行", b.tvContent2.getText().toString());
    assertEquals("88", b.tvContentFocus2.getText().toString());
    assertEquals("底部说明", b.tvContentDes.getText().toString());
    assertEquals(2131231056, shadowOf(b.llTopBg.getBackground()).getCreatedFromResId());
    // With launchSplash set, back here starts MainActivity directly.
    c.get().onBackPressed();
    assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());

    // Opened without launchSplash, back just closes the page.
    ActivityController<NewRecommandActivity> plain = openFrom(RecommendType.NONE);
    plain.get().onBackPressed();
    assertNull(next());
    assertTrue(plain.get().isFinishing());
  }

  /** The feature each card type opens once its permission is held. */
  private static String featureOf(RecommendType type) {
    // Maps each card type to the activity a tap should start. The three video types share
    // VideoCleanActivity, and types without a mapped feature return null.
    switch (type) {
      case MEMORY_ACCELERATE: return AccelerateActivity.class.getName();
      case GARBAGE_CLEAN: return ObvaLioActivity.class.getName();
      case WX_CLEAN: return WxCleanActivity.class.getName();
      case DOU_YIN: case KUAI_SHOU: case VIDEO_CLEAN: return VideoCleanActivity.class.getName();
      case POWER_SAVE: return PowerSavingActivity.class.getName();
      case PHONE_MANAGER: return PhoneManagerActivity.class.getName();
      case BATTERY_OPTIMIZING: return BatteryCheckActivity.class.getName();
      case ANTIVIRUS: return AntiVirusActivity.class.getName();
      case ASH_REMOVE: return AshRemovalActivity.class.getName();
      case NETWORK_OPTIMIZE: return WifiChannelOptimizeActivity.class.getName();
      default: return null;
    }
  }

  @Test
  public void twoCardsOfOtherFeaturesAreOfferedAndEachTapOpensItsFeature() {
    // Both permissions are granted so that every card opens its feature at once instead of asking
    // first.
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    deepCleanDoneJustNow();
    ActivityController<NewRecommandActivity> c = openFrom(RecommendType.GARBAGE_CLEAN);
    LbesecActivityCompleteBinding b = binding(c.get());
    assertEquals(View.GONE, b.rlDeepClean.getVisibility());
    assertEquals(View.VISIBLE, b.recyclerView.getVisibility());
    // The page's own type, GARBAGE_CLEAN, is left out of the two cards.
    assertEquals(2, b.recyclerView.getAdapter().getItemCount());

    for (int i = 0; i < 2; i++) {
      FinishCardHolder holder = (FinishCardHolder) b.recyclerView.findViewHolderForAdapterPosition(i);
      RecommendType type = holder.getInfo().type();
      assertNotEquals(RecommendType.GARBAGE_CLEAN, type);
      assertEquals(holder.getInfo().title(), holder.getBinding().tvTitle.getText().toString());
      holder.getBinding().tvActionBut.performClick();
      // The type name is passed as the assertion message so that a failure names the card.
      assertEquals(type.name(), featureOf(type), next().getComponent().getClassName());
      idle(1000); // the app-wide fast-click guard
    }
    // A card tap also finishes the page.
    assertTrue(c.get().isFinishing());
  }

  @Test
  public void aCardWithoutItsPermissionAsksFirstAndTheGrantedResultOpensTheFeature() {
    deepCleanDoneJustNow();
    NewRecommandActivity a = openFrom(RecommendType.MEMORY_ACCELERATE).get();
    LbesecActivityCompleteBinding b = binding(a);
    RecommendAdapter adapter = (RecommendAdapter) b.recyclerView.getAdapter();
    // Replaces the cards with a single garbage-clean card, so the tap takes the storage-permission
    // path; that permission is not granted in this test.
    adapter.setDataList(Collections.singletonList(new FinishCardInfo(2131231164, a.getString(R.string.garbage_clean),
        a.getString(2131820750), a.getString(R.string.clean_now_complete), RecommendType.GARBAGE_CLEAN)));
    // The idle lets the adapter rebind before the holder is fetched.
    idle(100);
    ((FinishCardHolder) b.recyclerView.findViewHolderForAdapterPosition(0)).getBinding().tvActionBut.performClick();
    // Without the permission the tap starts nothing and shows an explanation dialog instead.
    assertNull(next());

    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertTrue(((TextView) dialog.findViewById(R.id.up_content)).getText().toString().contains("存储权限"));
    // The dialog's action button makes the runtime request under REQ_GARBAGE.
    dialog.findViewById(R.id.up_action).performClick();
    ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
    assertEquals(NewRecommandActivity.REQ_GARBAGE, request.requestCode);
    assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

    // The permission is granted in the shadow before the result is delivered, so the permission
    // state matches the results passed in.
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    assertEquals(ObvaLioActivity.class.getName(), next().getComponent().getClassName());
  }

  @Test
  public void grantedResultsRouteByRequestCodeDouyinSeventeenKuaishouEighteen() {
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    NewRecommandActivity a = openFrom(RecommendType.NONE).get();
    String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    int[] granted = {PackageManager.PERMISSION_GRANTED};

    // The results are fed in without a prior request, and each code chooses its own target. The
    // video page learns its source from the type extra: 17 for REQ_DY and 18 for REQ_KS.
    a.onRequestPermissionsResult(NewRecommandActivity.REQ_DY, perms, granted);
    Intent video = next();
    assertEquals(VideoCleanActivity.class.getName(), video.getComponent().getClassName());
    assertEquals(17, video.getIntExtra("type", 0));
    a.onRequestPermissionsResult(NewRecommandActivity.REQ_KS, perms, granted);
    assertEquals(18, next().getIntExtra("type", 0));
    a.onRequestPermissionsResult(NewRecommandActivity.REQ_WX, perms, granted);
    assertEquals(WxCleanActivity.class.getName(), next().getComponent().getClassName());
  }

  @Test
  public void deepCleanGoesThroughTheRewardStepToTheDeepCleanResultPage() {
    NewRecommandActivity a = openFrom(RecommendType.GARBAGE_CLEAN).get();
    LbesecActivityCompleteBinding b = binding(a);
    // No deep-clean stamp is set here, so the page shows the deep clean row and hides the cards.
    assertEquals(View.VISIBLE, b.rlDeepClean.getVisibility());
    assertEquals(View.GONE, b.recyclerView.getVisibility());
    // The shown size is kept to check that it is carried to the result page.
    String size = b.tvDeepSize.getText().toString();
    assertFalse(size.isEmpty());

    b.rlDeepClean.performClick();
    // Deep clean starts the reward activity for a result instead of opening the result page
    // directly.
    Intent award = shadowOf(a).getNextStartedActivityForResult().intent;
    assertEquals(AwardVideoActivity.class.getName(), award.getComponent().getClassName());
    AwardVideoActivity reward = Robolectric.buildActivity(AwardVideoActivity.class, award).setup().get();
    idle(1000); // no ad to show: the reward step ends
    assertTrue(reward.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(reward).getResultCode());
    Intent result = shadowOf(reward).getResultIntent();

    // Handing the reward's own result back makes the page start the deep clean finish page, with
    // the size as describe_focus, and finish itself.
    shadowOf(a).receiveResult(award, Activity.RESULT_OK, result);
    Intent deep = next();
    assertEquals(RecommendType.DEEP_CLEAN.ordinal(), deep.getIntExtra("recommend_type", -1));
    assertEquals(a.getString(2131820748), deep.getStringExtra("title"));
    assertEquals(size, deep.getStringExtra("describe_focus"));
    assertTrue(a.isFinishing());

    // The deep clean result page itself offers cards: deep clean waits 180 minutes.
    assertEquals(View.GONE, binding(open(deep).get()).rlDeepClean.getVisibility());
  }

  @Test
  public void deepCleanIsOfferedOnlyMoreThan180MinutesAfterTheLastAndOnlyForItsOwnRewardResult() {
    long now = System.currentTimeMillis();
    // 179 minutes is still inside the 180 minute wait, so the row stays hidden; 181 minutes is
    // past it.
    AppSettings.putLong("key_deep_clean_time", now - TimeUnit.MINUTES.toMillis(179));
    assertEquals(View.GONE, binding(openFrom(RecommendType.NONE).get()).rlDeepClean.getVisibility());

    AppSettings.putLong("key_deep_clean_time", now - TimeUnit.MINUTES.toMillis(181));
    NewRecommandActivity a = openFrom(RecommendType.NONE).get();
    assertEquals(View.VISIBLE, binding(a).rlDeepClean.getVisibility());
    binding(a).rlDeepClean.performClick();
    Intent award = shadowOf(a).getNextStartedActivityForResult().intent;
    // Clears the queue so that only activities caused by the results below can be seen.
    shadowOf(app).clearNextStartedActivities();
    // A result naming another page and a cancelled result are both ignored: nothing starts and the
    // page stays open.
    shadowOf(a).receiveResult(award, Activity.RESULT_OK, new Intent().putExtra("page_name", "other_page"));
    shadowOf(a).receiveResult(award, Activity.RESULT_CANCELED, null);
    assertNull(next());
    assertFalse(a.isFinishing());
  }

  @Test
  public void aRefusedPermissionOffersRepairThenNotificationSettingsAndTheGuide() {
    ActivityController<NewRecommandActivity> c = openFrom(RecommendType.NONE);
    NewRecommandActivity a = c.get();
    // A denied storage result starts nothing, and the repair offer waits until the page resumes.
    a.onRequestPermissionsResult(NewRecommandActivity.REQ_GARBAGE, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
        new int[] {PackageManager.PERMISSION_DENIED});
    assertNull(next());

    // Back to the page, e.g. from the system's permission screen.
    c.pause().stop().restart().start().resume();
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    // Confirming closes the dialog and opens the notification listener settings; the guide
    // activity follows after a short delay.
    dialog.findViewById(R.id.tv_confirm).performClick();
    assertFalse(dialog.isShowing());
    assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, next().getAction());

    // The 300 ms idle lets the delayed guide start.
    idle(300);
    Intent guide = next();
    assertEquals(ApplyPermissionGuideActivity.class.getName(), guide.getComponent().getClassName());
    assertEquals(2131493026, guide.getIntExtra(ApplyPermissionGuideActivity.EXTRA_GUIDE_LAYOUT, 0));
    ApplyPermissionGuideActivity host = Robolectric.buildActivity(ApplyPermissionGuideActivity.class, guide).setup().get();
    // The guide shows its content in a window added through the host's WindowManager, so the test
    // searches the shadow's added views for the one holding the title.
    ShadowWindowManagerImpl windows = Shadow.extract(host.getWindowManager());
    View window = null;
    for (View v : windows.getViews()) {
      if (v.findViewById(R.id.tv_guide_title) != null) window = v;
    }
    assertNotNull(window);
    assertEquals(app.getString(R.string.app_name), ((TextView) window.findViewById(R.id.tv_guide_title)).getText().toString());

    // Its close view closes the guide and the host.
    window.findViewById(R.id.iv_guide_close).performClick();
    assertTrue(host.isFinishing());

    // Both buttons settle it: the page does not ask again.
    c.pause().stop().restart().start().resume();
    // The latest dialog is still the one dismissed earlier, which shows that no new dialog was
    // opened.
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }
}
