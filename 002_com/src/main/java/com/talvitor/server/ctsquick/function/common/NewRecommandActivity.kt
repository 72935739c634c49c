/*
 * Drives the result page shown after a cleaning or optimization feature finishes. The companion
 * launchers pack titles, description texts, a RecommendType ordinal and tracking events into an
 * Intent. initView unpacks them to fill the header, pick per-type ad slot names and background
 * drawables, and build up to two recommendation cards for other features. Three ad streams run
 * independently: a standalone ad, a native express ad in adContainer, and a content feed appended
 * to scrollRoot, whose inner scrolling view is fed back to scrollRoot through canScrollDelegate.
 * When the last deep clean is older than mScanIntervalTime, a deep-clean panel replaces the card
 * list, and finishing its reward video relaunches the page as the DEEP_CLEAN result.
 */
package com.talvitor.server.ctsquick.function.common

import ads.AdManager
import adconfig.AdPageName
import com.lbe.uniads.AdListener
import com.lbe.uniads.AdLoadListener
import com.lbe.uniads.ExpressAd
import com.lbe.uniads.StandaloneAds
import analytics.EventParams
import analytics.EventTracker
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import app.util.ReportKeyEventUtils
import appdata.WidgetDataHolder
import com.talvitor.server.ctsquick.App
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.LbesecActivityCompleteBinding
import com.talvitor.server.ctsquick.function.ads.AwardVideoActivity
import com.talvitor.server.ctsquick.function.ads.FullScreenAdActivity
import com.talvitor.server.ctsquick.function.antivirus.AntiVirusActivity
import com.talvitor.server.ctsquick.function.battery.BatteryCheckActivity
import com.talvitor.server.ctsquick.function.clean.accelerate.AccelerateActivity
import com.talvitor.server.ctsquick.function.clean.accelerate.ApplyPermissionGuideActivity
import com.talvitor.server.ctsquick.function.clean.garbage.ObvaLioActivity
import com.talvitor.server.ctsquick.function.clean.wechat.WxCleanActivity
import com.talvitor.server.ctsquick.function.cooldown.CoolDownActivity
import com.talvitor.server.ctsquick.function.main.MainActivity
import com.talvitor.server.ctsquick.function.power.PowerSavingActivity
import com.talvitor.server.ctsquick.function.video.VideoCleanActivity
import com.talvitor.server.ctsquick.function.wifi.WiFiAccelerateActivity
import com.talvitor.server.ctsquick.function.wifi.WifiChannelOptimizeActivity
import com.lbe.matrix.ActivityUtils
import com.lbe.uniads.AdExtensions
import com.lbe.uniads.UniAds
import com.lbe.uniads.UniAdsManager
import com.lbe.uniads.AdResult
import com.torsavio.library.common.base.BaseActivity
import com.torsavio.library.common.base.BaseViewModel
import com.torsavio.library.function.phonemanager.PhoneManagerViewModel
import dialog.RepairPermDialog
import features.FeatureFlags
import logging.Log
import app.finish.card.FinishCardInfo
import app.finish.card.RecommendAdapter
import app.finish.card.RecommendRouter
import screen.ScreenUtils
import ru.noties.scrollable.CanScrollVerticallyDelegate
import app.settings.LibraryHolder
import app.toast.AppSettings
import tools.LayoutWaiter
import app.toast.NotificationAccessChecker
import app.toast.SizeFormatter
import wechat.WxCleanConfig
import dialog.ConfirmDialog
import java.util.Collections
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/**
 * Uses the plain BaseViewModel, so all page state lives in the fields below. initView must run
 * initIntentContent before anything that reads mRecommendType or the three page-name fields.
 */
class NewRecommandActivity : BaseActivity<BaseViewModel, LbesecActivityCompleteBinding>() {
    /**
     * Native express ad now attached to adContainer. closeAndRecycleAd recycles it and resets it
     * to null, so at most one is held at a time.
     */
    private var expressAdsCache: ExpressAd? = null

    /**
     * The content ad now shown in scrollRoot; null when none is shown.
     */
    private var contentAdCache: ExpressAd? = null

    /**
     * Created in initView with the recommend type, so it is null before then and
     * loadRecommendData's setDataList call would be skipped.
     */
    private var mRecommendAdapter: RecommendAdapter? = null

    /**
     * Built by showRetryDialog the first time it is needed and reused on later onStart calls.
     */
    private var mRetryDialog: ConfirmDialog? = null

    /**
     * Main-thread handler created in initView. entryPerMissionActivity posts through it with ?.,
     * so nothing is posted while it is still null.
     */
    private var handler: Handler? = null
    /**
     * Set by onRequestPermissionsResult when storage permission is still missing, and cleared when
     * the user answers RepairPermDialog.
     */
    private var needShowRetryPerMission = false
    /**
     * Open event name from the intent. Besides tracking, the value
     * "event_accelerae_finish_page_show" marks the accelerate result page in initView and
     * showRetryDialog.
     */
    private var logEvent: String? = null
    /**
     * Event tracked once in onDestroy when it is not empty.
     */
    private var mCloseEvent: String? = null

    /**
     * Stays NONE until initIntentContent reads EXTRA_RECOMMEND_TYPE. Page names, widget data,
     * backgrounds and card filtering all depend on it.
     */
    private var mRecommendType = RecommendType.NONE

    /**
     * Native ad slot chosen by initNativePageName. An empty value means loadNativeAd does nothing.
     */
    private var mNativePageName = ""

    /**
     * Standalone ad slot chosen by initFinishPageName. An empty value makes loadStandaloneAds
     * return at once.
     */
    private var mFinishPageName = ""

    /**
     * Return full-screen ad slot chosen by initBackPageName. close() only shows that ad when the
     * value is non-empty and the slot is enabled.
     */
    private var mReturnPageName = ""

    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult before
     * the activity is started. It receives the result of the reward video opened from rlDeepClean.
     */
    private val myActivityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val intent = result.data
            if (intent != null) {
                // Appending "" makes pageName a non-null String even when the extra is missing.
                val pageName = intent.getStringExtra("page_name") + ""
                // Only a result tagged with the same page name used at launch in initDeepCleanView
                // counts as a finished reward. Other RESULT_OK results do not trigger the
                // deep-clean finish.
                if (pageName == AdPageName.getPageName()) {
                    // 执行结果回调
                    enterDeepCleanFinish()
                }
                intent.toString()
            }
        }
    }

    /**
     * Cleared together with needShowRetryPerMission when the user answers RepairPermDialog. After
     * that, onStart no longer tries to show the dialog on this page.
     */
    private var needShowPerMissionDialog = true

    /**
     * 两次深度清理之间的最小时间间隔
     */
    private var mScanIntervalTime: Long = TimeUnit.MINUTES.toMillis(180)
    /**
     * 最近一次深度清理的时间
     */
    val KEY_DEEP_CLEAN_TIME  = "key_deep_clean_time"
    /**
     * Inner scrolling view reported by the content ad. It stays null until the ad library calls
     * scrollableViewListener.
     */
    private var scrollableView: View? = null
    /**
     * Passed to the content ad loader as the SCROLLABLE_VIEW extension. It only records the view
     * it is given.
     */
    private val scrollableViewListener = AdExtensions.ScrollableViewListener { scrollableView ->
        this.scrollableView = scrollableView
    }

    /**
     * Lets scrollRoot ask whether the content ad's inner view can still scroll in the given
     * direction. While no view has been reported, it answers false.
     */
    private val canScrollDelegate = CanScrollVerticallyDelegate { direction ->
        scrollableView?.canScrollVertically(direction) ?: false
    }

    override fun getBindLayout(): Int {
        return R.layout.lbesec_activity_complete
    }

    override fun getViewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    /**
     * 更新深度清理时间
     */
    fun updateDeepCleanTime() {
        // Stores wall-clock millis. isDeepCleanEnable compares against this value, so calling it
        // starts a new 180-minute wait.
        AppSettings.putLong(KEY_DEEP_CLEAN_TIME, System.currentTimeMillis())
    }

    /**
     * 是否用深度清理
     */
    fun isDeepCleanEnable(): Boolean {
        // A missing key reads as 0. A device that never deep-cleaned therefore has an elapsed time
        // far above the interval, and the panel shows.
        val lastTime = AppSettings.getLong(KEY_DEEP_CLEAN_TIME, 0L)
        val currentTime = System.currentTimeMillis()
        // The comparison is strictly greater. With the default 10,800,000 ms, a clean exactly
        // 10,800,000 ms ago returns false and one 10,800,001 ms ago returns true. A clock set back
        // before lastTime gives a negative difference and false.
        return (currentTime - lastTime) > mScanIntervalTime
    }

    /**
     * Text shown in tvDeepSize. initDeepCleanView sets it and enterDeepCleanFinish reuses it as
     * the result page's focus text, so it stays empty while the panel is hidden.
     */
    private var memorySize = ""

    /**
     * Converts with the current display density. For example, 12 dp at density 3.0 gives 36 px,
     * and the caller truncates with toInt().
     */
    private fun dpToPx(context: Context, dp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            context.getResources().getDisplayMetrics()
        )
    }

    /**
     * Builds the displayed deep-clean size from a random share of total memory, so each call can
     * yield a different text.
     */
    private fun getMemoryTotal(): String {
        // 随机生成 5 到 15 之间的数字
        var percent = IntRange(5, 15).random(Random.Default)
        //获取总内存大小 并计算出内存大小
        var memoryTotal = SizeFormatter.getTotalMemory() * percent * 1024 / 100

        // memoryTotal is total × percent × 1024 / 100, with the multiplications done before the
        // division. Percent 10 and a total of 4,000,000 give 409,600,000. percent comes from the
        // inclusive range 5..15.
        val formatSize = SizeFormatter.formatSize(
            memoryTotal,
            false
        )

        // !! throws if formatSize returns null.
        return formatSize!!
    }

    /**
     * Chooses between the deep-clean panel and the card list, and anchors adContainer below
     * whichever one is visible. It replaces adContainer's layout params from the layout file with
     * these new ones.
     */
    private fun initDeepCleanView() {
        // 动态创建 LayoutParams
        val layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT, // 宽度：填充父容器
            ConstraintLayout.LayoutParams.WRAP_CONTENT // 高度：根据内容调整
        ).apply {
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID // 左边与父容器对齐
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID // 右边与父容器对齐
            // 12 dp gap between adContainer and the view it is anchored below.
            topMargin = dpToPx(this@NewRecommandActivity, 12f).toInt()
        }

        // The panel and the card list are exclusive. When deep clean is due, the cards are hidden
        // even though loadRecommendData already filled them.
        if (isDeepCleanEnable()) {
            binding.rlDeepClean.visibility = View.VISIBLE
            binding.lavManualClick.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.GONE

            //计算内存大小 并显示
            memorySize = getMemoryTotal()
            binding. tvDeepSize.text = memorySize

            // 启动lottie动画
            binding.lavManualClick.playAnimation()
            layoutParams.topToBottom = binding.rlDeepClean.id // 顶部在 rl_deep_clean 的底部
            // Tapping the panel opens the reward video with the current ad page name. The result
            // returns to myActivityLauncher, which calls enterDeepCleanFinish.
            binding. rlDeepClean.setOnClickListener {
                myActivityLauncher.launch(
                    AwardVideoActivity.createIntent(this, AdPageName.getPageName())
                )
            }
        } else {
            // Deep clean is not due yet, so hide the panel and its animation, show the cards, and
            // place the ads below the list.
            binding.    rlDeepClean.visibility = View.GONE
            binding.   lavManualClick.visibility = View.GONE
            binding.  recyclerView.visibility = View.VISIBLE
            layoutParams.topToBottom = binding.recyclerView.id
        }

        binding.adContainer.layoutParams = layoutParams
    }

    // 深度清理结束
    private fun enterDeepCleanFinish() {
        // 设置深度清理时间
        updateDeepCleanTime()
        // Starts a new result page of type DEEP_CLEAN with memorySize as its focus text and its
        // own open and close events. The resource ids are passed through as the title and
        // description strings.
        launchPage(this@NewRecommandActivity,
            getString(2131820748),
            getString(2131820747), memorySize,
            recommendType = RecommendType.DEEP_CLEAN, logEvent = "event_deep_clean_finish_page_show",
            source = "feature", closeLogEvent = "event_deep_clean_finish_page_close"
        )

        // Closes this page so only the new deep-clean result remains. The time was saved first, so
        // the new page's initDeepCleanView finds deep clean not due and shows the card list.
        finish()
    }

    /**
     * The order here matters. initIntentContent sets mRecommendType and the page names, which
     * updateAppWidgetData, the adapter, loadRecommendData and the three ad loads all read. Moving
     * it later would leave them on NONE and empty names.
     */
    override fun initView() {
        localClassName
        initBackViewState()
        initIntentContent()
        updateAppWidgetData()
        handler = Handler(Looper.getMainLooper())
        binding.tvBack.setOnClickListener { v: View? -> onBackPressed() }
        // The adapter must exist before loadRecommendData, which hands it the card list.
        mRecommendAdapter = RecommendAdapter(this, mRecommendType)
       binding. recyclerView.setAdapter(mRecommendAdapter)
        binding. recyclerView.setLayoutManager(LinearLayoutManager(this))
      // scrollRoot consults canScrollDelegate, which answers false until the content ad reports
      // its scrolling view.
      binding.  scrollRoot.setCanScrollVerticallyDelegate(canScrollDelegate)
        loadRecommendData()
        loadStandaloneAds(mFinishPageName)
        loadNativeAd()
        loadContentAd()

        // Only the accelerate result page counts completions. It reads SP_MODULE_CLEAN_UP_COUNT (0
        // when absent) and writes back one more with commit, which writes synchronously; a stored
        // 4 becomes 5.
        if (logEvent != null && logEvent == "event_accelerae_finish_page_show") {
            val count = LibraryHolder.instance.getLibraryApp()
                .getInt(SP_MODULE_CLEAN_UP_COUNT, 0)
            Log.info("$logEvent $count")
            LibraryHolder.instance.getLibraryApp().edit()
                .putInt(SP_MODULE_CLEAN_UP_COUNT, count + 1).commit()
        }
        // Requests a new layout of scrollRoot from a callback that LayoutWaiter runs for
        // adContainer.
        LayoutWaiter.instance.runOnLayout(binding.adContainer) {
            binding.  scrollRoot.requestLayout()
        }
        // Runs last, after the adapter has its data, and decides whether the panel or the list is
        // visible.
        initDeepCleanView()
    }

    /**
     * Maps the recommend type to the standalone ad slot used on entry. Any type without a branch,
     * NONE included, leaves mFinishPageName empty, and no standalone ad loads.
     */
    private fun initFinishPageName() {
        when (mRecommendType) {
            RecommendType.WX_CLEAN -> mFinishPageName =
                "clean_wechat_finish_standalone"

            RecommendType.DOU_YIN -> mFinishPageName =
                "clean_douyin_finish_standalone"

            RecommendType.KUAI_SHOU -> mFinishPageName =
                "clean_kuaishou_finish_standalone"

            RecommendType.WIFI_ACCELERATE -> mFinishPageName =
                "wifi_boost_finish_standalone"

            RecommendType.COOL_DOWN -> mFinishPageName =
                "cool_temperature_finish_standalone"

            RecommendType.BATTERY_OPTIMIZING -> mFinishPageName =
                "battery_opt_finish_standalone"

            RecommendType.ANTIVIRUS -> mFinishPageName =
                "antivirus_finish_standalone"

            RecommendType.ASH_REMOVE -> mFinishPageName =
                "clean_dust_finish_standalone"

            RecommendType.VIDEO_CLEAN -> mFinishPageName =
                "clean_video_finish_standalone"

            RecommendType.POWER_SAVE -> mFinishPageName =
                "save_power_finish_standalone"

            RecommendType.GARBAGE_CLEAN -> mFinishPageName =
                "clean_garbage_finish_standalone"

            RecommendType.MEMORY_ACCELERATE -> mFinishPageName =
                "onekey_boost_finish_standalone"

            RecommendType.NETWORK_OPTIMIZE -> mFinishPageName =
                "wifi_channel_finish_standalone"

            RecommendType.PHONE_MANAGER -> mFinishPageName =
                "phone_guardian_finish_standalone"

            RecommendType.NOTIFICATION_CLEAN -> mFinishPageName =
                "clean_notification_finish_standalone"

            RecommendType.DEEP_CLEAN -> mFinishPageName =
                "deep_clean_finish_standalone"

            else -> {}
        }
    }

    /**
     * Maps the type to its native slot, using the same set of branches as initFinishPageName.
     * Unmatched types leave mNativePageName empty, which stops loadNativeAd.
     */
    private fun initNativePageName() {
        when (mRecommendType) {
            RecommendType.WX_CLEAN -> mNativePageName =
                "clean_wechat_feed_native_express"

            RecommendType.DOU_YIN -> mNativePageName =
                "clean_douying_feed_native_express"

            RecommendType.KUAI_SHOU -> mNativePageName =
                "clean_kuaishou_feed_native_express"

            RecommendType.WIFI_ACCELERATE -> mNativePageName =
                "wifi_boost_feed_native_express"

            RecommendType.COOL_DOWN -> mNativePageName =
                "cool_temperature_feed_native_express"

            RecommendType.BATTERY_OPTIMIZING -> mNativePageName =
                "battery_opt_feed_native_express"

            RecommendType.ANTIVIRUS -> mNativePageName =
                "antivirus_feed_native_express"

            RecommendType.ASH_REMOVE -> mNativePageName =
                "clean_dust_feed_native_express"

            RecommendType.VIDEO_CLEAN -> mNativePageName =
                "clean_video_feed_native_express"

            RecommendType.POWER_SAVE -> mNativePageName =
                "save_power_feed_native_express"

            RecommendType.GARBAGE_CLEAN -> mNativePageName =
                "clean_garbage_feed_native_express"

            RecommendType.MEMORY_ACCELERATE -> mNativePageName =
                "onekey_boost_feed_native_express"

            RecommendType.NETWORK_OPTIMIZE -> mNativePageName =
                "wifi_channel_feed_native_express"

            RecommendType.PHONE_MANAGER -> mNativePageName =
                "phone_guardian_feed_native_express"

            RecommendType.NOTIFICATION_CLEAN -> mNativePageName =
                "clean_notification_feed_native_express"

            RecommendType.DEEP_CLEAN -> mNativePageName =
                "deep_clean_feed_native_express"

            else -> {}
        }
    }

    /**
     * Maps the type to its return slot for close(). Unmatched types leave mReturnPageName empty,
     * so leaving the page shows no full-screen ad.
     */
    private fun initBackPageName() {
        when (mRecommendType) {
            RecommendType.WX_CLEAN -> mReturnPageName =
                "clean_wechat_return_standalone"

            RecommendType.DOU_YIN -> mReturnPageName =
                "clean_douyin_return_standalone"

            RecommendType.KUAI_SHOU -> mReturnPageName =
                "clean_kuaishou_return_standalone"

            RecommendType.WIFI_ACCELERATE -> mReturnPageName =
                "wifi_boost_return_standalone"

            RecommendType.COOL_DOWN -> mReturnPageName =
                "cool_temperature_return_standalone"

            RecommendType.BATTERY_OPTIMIZING -> mReturnPageName =
                "battery_opt_return_standalone"

            RecommendType.ANTIVIRUS -> mReturnPageName =
                "antivirus_return_standalone"

            RecommendType.ASH_REMOVE -> mReturnPageName =
                "clean_dust_return_standalone"

            RecommendType.VIDEO_CLEAN -> mReturnPageName =
                "clean_video_return_standalone"

            RecommendType.POWER_SAVE -> mReturnPageName =
                "save_power_return_standalone"

            RecommendType.GARBAGE_CLEAN -> mReturnPageName =
                "clean_garbage_return_standalone"

            RecommendType.MEMORY_ACCELERATE -> mReturnPageName =
                "onekey_boost_return_standalone"

            RecommendType.NETWORK_OPTIMIZE -> mReturnPageName =
                "wifi_channel_return_standalone"

            RecommendType.PHONE_MANAGER -> mReturnPageName =
                "phone_guardian_return_standalone"

            RecommendType.NOTIFICATION_CLEAN -> mReturnPageName =
                "clean_notification_return_standalone"

            RecommendType.DEEP_CLEAN -> mReturnPageName =
                "deep_clean_return_standalone"

            else -> {}
        }
    }

    /**
     * Opens the notification access settings, then after 300 ms starts the guide activity with a
     * layout resource id. This way the guide starts after the settings screen has been launched;
     * if handler is still null, the guide is not shown.
     */
    private fun entryPerMissionActivity() {
        NotificationAccessChecker.openSettings(this)
        handler?.postDelayed(
            { startActivity(ApplyPermissionGuideActivity.Companion.createGuideIntent(this, 2131493026)) },
            300
        )
    }

    /**
     * Shows RepairPermDialog only while a refused permission is pending. On the accelerate page it
     * is skipped once notification access is on; elsewhere it always shows. Returns true whenever
     * a retry was pending, whether or not the dialog appeared.
     */
    private fun showRetryDialog(): Boolean {
        if (needShowRetryPerMission) {

            val needShow = if (logEvent != null && logEvent == "event_accelerae_finish_page_show") {
                !NotificationAccessChecker.isEnabled(this)
            } else {
                true
            }
            if (needShow) {
                // The dialog is created once, and its listeners stay attached to the reused
                // instance.
                if (mRetryDialog == null) {
                    mRetryDialog = RepairPermDialog(this)
                    val repairPermDialog = mRetryDialog as RepairPermDialog
                    repairPermDialog.setOnCancelClickListener {
                        // Both buttons clear both flags, so once the user answers, onStart never
                        // offers the dialog again on this page.
                        needShowRetryPerMission = false
                        needShowPerMissionDialog = false
                        mRetryDialog?.dismiss()
                    }
                    repairPermDialog.setOnConfirmClickListener {
                        needShowRetryPerMission = false
                        needShowPerMissionDialog = false
                        // Confirm additionally routes to the settings screen and the guide.
                        entryPerMissionActivity()
                        mRetryDialog?.dismiss()
                    }
                }

                // Skips show() when the activity is no longer alive. The flags stay set, so a
                // later onStart can try again.
                if (ActivityUtils.isAlive(this)) {
                    mRetryDialog?.show()
                }
            }

            return true
        }
        return false
    }

    /**
     * Runs on every return to the foreground, for example after the settings screen, so a pending
     * retry is offered at that point.
     */
    override fun onStart() {
        super.onStart()

        if (needShowPerMissionDialog) {
            Log.info("onStart()")
            showRetryDialog()
        }
    }

    /**
     * Sizes the back icon as a square of the dimension resource's pixel size and places it at the
     * start of tvBack. setBounds is required because setCompoundDrawablesRelative uses the
     * drawable's own bounds.
     */
    private fun initBackViewState() {
        val paddingEnd = resources.getDimension(2131165360).toInt()
        // 设置左移图标
        val drawable = AppCompatResources.getDrawable(this, 2131231371)
        drawable?.setBounds(0, 0, paddingEnd, paddingEnd)

        // 将图标应用到 TextView
        binding.tvBack.setCompoundDrawablesRelative(drawable, null, null, null)
    }

    /**
     * Publishes a key to the widget data for three types only; other types leave the widget value
     * unchanged. It reads mRecommendType, so it must run after initIntentContent.
     */
    private fun updateAppWidgetData() {
        when (mRecommendType) {
            RecommendType.ANTIVIRUS -> WidgetDataHolder.instance.getData().setValue("virus")
            RecommendType.GARBAGE_CLEAN -> WidgetDataHolder.instance.getData().setValue("garbage")
            RecommendType.MEMORY_ACCELERATE -> WidgetDataHolder.instance.getData().setValue("acc")
            else -> {}
        }
    }

    /**
     * Reads the extras written by launchPage or launchPageWithHeader. Optional texts only change
     * their views when non-empty, so missing extras keep the layout's defaults.
     */
    private fun initIntentContent() {
        intent?.let { intent ->
            val title = intent.getStringExtra(EXTRA_TITLE)
            val describe = intent.getStringExtra(EXTRA_DESCRIBE)
            val describeFocus = intent.getStringExtra(EXTRA_DESCRIBE_FOCUS)
            val describe_focus_ext = intent.getStringExtra(EXTRA_DESCRIBE_FOCUS_EXT)
            val describe2 = intent.getStringExtra(EXTRA_DESCRIBE2)
            val describeFocus2 = intent.getStringExtra(EXTRA_DESCRIBE_FOCUS2)
            val describeBottom = intent.getStringExtra(EXTRA_DESCRIBE_BOTTOM)
            val isShowHeader = intent.getBooleanExtra(EXTRA_IS_SHOW_HEADER, true)
            // A missing extra falls back to NONE's ordinal.
            val type = intent.getIntExtra(EXTRA_RECOMMEND_TYPE, RecommendType.NONE.ordinal)

            binding.tvBack.setText(title)
            // The ordinal indexes values() directly, so a value outside the enum's range throws
            // ArrayIndexOutOfBoundsException.
            mRecommendType = RecommendType.values()[type]

            ReportKeyEventUtils.reportKeyEvent("5", this)

            // The page names depend on the type set just above.
            initNativePageName()
            initFinishPageName()
            initBackPageName()

            // The header icon defaults to visible when the extra is absent.
            binding.ivHeaderIcon.visibility = if (isShowHeader) View.VISIBLE else View.GONE

            if (!TextUtils.isEmpty(describe)) {
               binding. tvContent.text = describe
            }
            if (!TextUtils.isEmpty(describeFocus)) {
                Typeface.createFromAsset(assets, "Abel-Regular.ttf")
                binding.tvContentFocus.visibility = View.VISIBLE
               binding. tvContentFocus.text = describeFocus
            }

            if(!TextUtils.isEmpty(describe_focus_ext)){
                binding. tvContentFocusExt.visibility = View.VISIBLE
                binding.  tvContentFocusExt.text = describe_focus_ext
            }

            if (!TextUtils.isEmpty(describe2)) {
                // Either second-row text makes the llContent2 row visible.
                binding.llContent2.visibility = View.VISIBLE
                binding.tvContent2.visibility = View.VISIBLE
                binding.tvContent2.text = describe2
            }
            if (!TextUtils.isEmpty(describeFocus2)) {
                binding.  llContent2.visibility = View.VISIBLE
                Typeface.createFromAsset(assets, "Abel-Regular.ttf")
                binding.  tvContentFocus2.visibility = View.VISIBLE
                binding.   tvContentFocus2.text = describeFocus2
            }

            if (!TextUtils.isEmpty(describeBottom)) {
                binding.  tvContentDes.visibility = View.VISIBLE
                binding.   tvContentDes.text = describeBottom
            }

            // Background drawables follow the type. Types without their own entry get the shared
            // default.
            binding.    llTopBg.setBackground(getDrawable(contentTopBgColor(mRecommendType)))
            binding.   llItemBg.setBackground(getDrawable(contentItemBgColor(mRecommendType)))

            logEvent = intent.getStringExtra(EXTRA_LOG_EVENT)
            // The event name is read again for tracking, with EXTRA_SOURCE as its "source"
            // parameter. No event is tracked when the extra is missing.
            intent.getStringExtra(EXTRA_LOG_EVENT)?.let {
                EventTracker.track(
                    it,
                    EventParams().put("source", intent.getStringExtra(EXTRA_SOURCE)).build()
                )
            }
            // Kept until onDestroy, where it is tracked if not empty.
            mCloseEvent = intent.getStringExtra(EXTRA_CLOSE_LOG_EVENT)
        }
    }

    /**
     * Returns a drawable resource id. WIFI_ACCELERATE and NETWORK_OPTIMIZE share one, and types
     * without a branch, such as COOL_DOWN or NONE, use the last one.
     */
    private fun contentTopBgColor(type: RecommendType): Int {
        return when (type) {
            RecommendType.WX_CLEAN -> 2131231070
            RecommendType.DOU_YIN -> 2131231052
            RecommendType.KUAI_SHOU -> 2131231059
            RecommendType.WIFI_ACCELERATE -> 2131231068
            RecommendType.BATTERY_OPTIMIZING -> 2131231038
            RecommendType.ANTIVIRUS -> 2131231034
            RecommendType.ASH_REMOVE -> 2131231036
            RecommendType.POWER_SAVE -> 2131231065
            RecommendType.GARBAGE_CLEAN -> 2131231054
            RecommendType.MEMORY_ACCELERATE -> 2131231061
            RecommendType.NETWORK_OPTIMIZE -> 2131231068
            RecommendType.PHONE_MANAGER -> 2131231063
            else -> 2131231056
        }
    }

    /**
     * Item-background counterpart of contentTopBgColor, with the same branches and the same
     * sharing between WIFI_ACCELERATE and NETWORK_OPTIMIZE.
     */
    fun contentItemBgColor(type: RecommendType): Int {
        return when (type) {
            RecommendType.WX_CLEAN -> 2131231071
            RecommendType.DOU_YIN -> 2131231053
            RecommendType.KUAI_SHOU -> 2131231060
            RecommendType.WIFI_ACCELERATE -> 2131231069
            RecommendType.BATTERY_OPTIMIZING -> 2131231039
            RecommendType.ANTIVIRUS -> 2131231035
            RecommendType.ASH_REMOVE -> 2131231037
            RecommendType.POWER_SAVE -> 2131231066
            RecommendType.GARBAGE_CLEAN -> 2131231055
            RecommendType.MEMORY_ACCELERATE -> 2131231062
            RecommendType.NETWORK_OPTIMIZE -> 2131231069
            RecommendType.PHONE_MANAGER -> 2131231064
            else -> 2131231057
        }
    }

    /**
     * 加载独立广告
     *
     * @param pageName 独立广告位名称
     */
    private fun loadStandaloneAds(pageName: String) {
        // An empty name comes from an unmatched type, so no loader is created.
        if (TextUtils.isEmpty(pageName)) {
            return
        }
        val adManager = AdManager
        if (!adManager.isAdEnabled(pageName)) {
            return
        }
        val adsManager = UniAdsManager.getInstance()
        val loader = adsManager.createStandaloneLoader(pageName)
        if (loader != null) {
            // The width is the display width minus 48 dp, and the height is passed as -1.
            loader.setAdsSize(ActivityUtils.getDisplayWidth(App.getApp()) - ActivityUtils.dpToPx(App.getApp(), 48), -1)
            // Attaches this activity only when the loader has none.
            if (!loader.hasActivity()) {
                loader.attachActivity(this)
            }
            loader.setLoadListener(object : AdLoadListener<StandaloneAds> {
                override fun onLoadSuccess(ads: AdResult<StandaloneAds>?) {
                    // An ad that arrives after finishing has begun is not shown. The !! assumes
                    // the library passes a non-null result on success.
                    if (!isFinishing) {
                        ads!!.get().show(this@NewRecommandActivity)
                    }
                }

                // Failures are ignored, and the page simply shows no standalone ad.
                override fun onLoadFailure() {}
            })
            loader.load()
        }
    }

    /**
     * Loads one native ad into adContainer. A later success, or a close or dismiss, replaces or
     * removes the current ad through closeAndRecycleAd.
     */
    private fun loadNativeAd() {
        // native 广告
        if (!TextUtils.isEmpty(mNativePageName)) {
            if (!AdManager.isAdEnabled(mNativePageName)) {
                return
            }
            val adsManager = UniAdsManager.getInstance()
            val loader = adsManager.createExpressLoader(mNativePageName)
            if (loader != null) {
                val width =
                    ScreenUtils.getScreenWidth(this) - ActivityUtils.dpToPx(App.getApp().applicationContext, 32)
                loader.setAdsSize(width, -1)
                // The ad's close callback removes and recycles the current native ad.
                loader.setExtension(AdExtensions.CLOSE_CALLBACK, object : AdExtensions.CloseCallback {
                    override fun getActivity(): Activity {
                        return this@NewRecommandActivity
                    }

                    override fun onClose(pageName: String?) {
                        closeAndRecycleAd()
                    }
                })
                loader.setLoadListener(object : AdLoadListener<ExpressAd> {
                    override fun onLoadSuccess(ads: AdResult<ExpressAd>) {
                        // Releases any ad already shown before taking the new one, so only one is
                        // held at a time.
                        closeAndRecycleAd()
                        // If the page died while loading, the result is released instead of
                        // attached.
                        if (!ActivityUtils.isAlive(this@NewRecommandActivity)) {
                            ads.release()
                            return
                        }
                        expressAdsCache = ads.get()
                        if (expressAdsCache != null) {
                            expressAdsCache?.registerCallback(object : AdListener {
                                override fun onAdShow(ads: UniAds) {}
                                override fun onAdInteraction(ads: UniAds) {}
                                // On dismiss, the callback recycles the ad and then clears it
                                // through closeAndRecycleAd.
                                override fun onAdDismiss(ads: UniAds) {
                                    ads.recycle()
                                    closeAndRecycleAd()
                                }
                            })
                            // Clears the container first so the new view is its only child.
                            binding.     adContainer.removeAllViews()
                            binding.  adContainer.addView(expressAdsCache?.adsView)
                        }
                    }

                    override fun onLoadFailure() {}
                })
                loader.load()
            }
        }
    }

    /**
     * Loads the news feed ad for a fixed slot name and appends its view to scrollRoot. This load
     * does not depend on mRecommendType.
     */
    private fun loadContentAd() {
        if (AdManager.isAdEnabled("finish_news_content")) {
            val loader = UniAdsManager.getInstance().createExpressLoader("finish_news_content")
            if (loader != null) {
                loader.attachActivity(this)
                // The ad reports its inner scrolling view through this listener, which
                // canScrollDelegate then queries.
                loader.setExtension(AdExtensions.SCROLLABLE_VIEW, scrollableViewListener)
                loader.setLoadListener(object : AdLoadListener<ExpressAd> {
                    override fun onLoadSuccess(ads: AdResult<ExpressAd>) {
                        if (!ActivityUtils.isAlive(this@NewRecommandActivity)) {
                            ads.release()
                            return
                        }
                        val ad = ads.get()
                        // contentAdCache is set before the null check, so a null ad leaves it
                        // null.
                        contentAdCache = ad
                        if (ad != null) {
                            ad.registerCallback(object : AdListener {
                                override fun onAdShow(ads: UniAds) {
                                }

                                override fun onAdInteraction(ads: UniAds) {
                                }

                                // Dismiss recycles the ad and clears contentAdCache, so onDestroy
                                // does not recycle it again.
                                override fun onAdDismiss(ads: UniAds) {
                                    ads.recycle()
                                    contentAdCache = null
                                }
                            })
                            val view: View = ad.adsView
                            binding.    scrollRoot.addView(view)
                            Log.debug(
                                "robin " + " bd onLoadSuccess  addView "
                            )
                        }
                    }

                    override fun onLoadFailure() {}
                })
                loader.load()
            } else {
                Log.debug("robin " + " loader null  ")
            }
        }
    }

    /**
     * Clears adContainer, recycles the held native ad if there is one, and resets the field. A
     * second call finds the field null and only clears the container.
     */
    fun closeAndRecycleAd() {
        binding.   adContainer.removeAllViews()
        if (expressAdsCache != null) {
            expressAdsCache!!.recycle()
        }
        expressAdsCache = null
    }


    /**
     * 加载推荐数据
     */
    private fun loadRecommendData() {
        // Builds every candidate card, keeps those for features other than the current one whose
        // own gate allows them, and shows at most two.
        val finishCardInfoList: MutableList<FinishCardInfo> = ArrayList()

        //加速
        val accelerateCardInfo = FinishCardInfo(
            2131231160,
            resources.getString(R.string.memory_boost),
            resources.getString(2131820753),
            resources.getString(R.string.speed_up_now_complete),
            RecommendType.MEMORY_ACCELERATE
        )

        //微信清理
        val wxCleanCardInfo = FinishCardInfo(
            2131231272,
            resources.getString(R.string.wechat_clean_title),
            resources.getString(2131820763),
            resources.getString(R.string.clean_now_complete),
            RecommendType.WX_CLEAN
        )

        //抖音清理
        val douYinCleanCardInfo = FinishCardInfo(
            2131231189,
            resources.getString(R.string.dy_clean),
            resources.getString(2131820760),
            resources.getString(R.string.one_shot_complete),
            RecommendType.DOU_YIN
        )

        //快手清理
        val kuaiShouCleanCardInfo = FinishCardInfo(
            2131231199,
            resources.getString(R.string.ks_clean),
            resources.getString(2131820761),
            resources.getString(R.string.clean_now_complete),
            RecommendType.KUAI_SHOU
        )

        //网络优化
        val wifiAccelerateCardInfo = FinishCardInfo(
            2131231278,
            resources.getString(R.string.wifi_optimization),
            resources.getString(R.string.complete_wifi_content),
            resources.getString(R.string.power_save_complete),
            RecommendType.NETWORK_OPTIMIZE
        )

        //灰尘清理
        val ashRemoveCardInfo = FinishCardInfo(
            2131231183,
            resources.getString(R.string.ash_and_drain),
            resources.getString(R.string.complete_ash_content),
            resources.getString(R.string.ash_complete),
            RecommendType.ASH_REMOVE
        )

        //充/烫/耗
        val batteryOptimizingCardInfo = FinishCardInfo(
            2131231153,
            resources.getString(R.string.battery_optimization),
            resources.getString(2131820744),
            resources.getString(R.string.testing_now_complete),
            RecommendType.BATTERY_OPTIMIZING
        )

        //省电模式
        val powerSaveCardInfo = FinishCardInfo(
            2131231229,
            resources.getString(2131820758),
            resources.getString(2131820757),
            resources.getString(R.string.power_save_complete),
            RecommendType.POWER_SAVE
        )

        //垃圾清理
        val obvaLioCardInfo = FinishCardInfo(
            2131231164,
            resources.getString(R.string.garbage_clean),
            resources.getString(2131820750),
            resources.getString(R.string.clean_now_complete),
            RecommendType.GARBAGE_CLEAN
        )

        //杀毒
        val antiVirusCardInfo = FinishCardInfo(
            2131231245,
            resources.getString(R.string.anti_virus),
            resources.getString(R.string.complete_anti_content),
            resources.getString(R.string.anti_complete),
            RecommendType.ANTIVIRUS
        )

        //优化手机
        val phoneOptimizeCardInfo = FinishCardInfo(
            2131231195,
            resources.getString(R.string.phone_manager),
            resources.getString(R.string.complete_phone_content),
            resources.getString(2131821495),
            RecommendType.PHONE_MANAGER
        )

        // Each gate excludes the current page's own feature. Most also need a cooldown or scan-due
        // check, an installed app or a feature flag; dust removal and network optimization only
        // need to differ from the current type.
        if (mRecommendType != RecommendType.MEMORY_ACCELERATE && AccelerateActivity.isCooldownExpired()) {
            finishCardInfoList.add(accelerateCardInfo)
        }
        // The WeChat card also needs the package installed and its clean settings enabled.
        if (mRecommendType != RecommendType.WX_CLEAN && SizeFormatter.isAppInstalled(this, "com.tencent.mm") && WxCleanConfig.instance.getSettings()
                .isEnabled
        ) {
            finishCardInfoList.add(wxCleanCardInfo)
        }

        if (mRecommendType != RecommendType.DOU_YIN
            && FeatureFlags.isFeatureEnabled(17)
            && SizeFormatter.isDouyinInstalled()
        ) {
            finishCardInfoList.add(douYinCleanCardInfo)
        }
        if (mRecommendType != RecommendType.KUAI_SHOU
            && FeatureFlags.isFeatureEnabled(18)
            && SizeFormatter.isKuaishouInstalled()
        ) {
            finishCardInfoList.add(kuaiShouCleanCardInfo)
        }

        if (mRecommendType != RecommendType.ASH_REMOVE) {
            finishCardInfoList.add(ashRemoveCardInfo)
        }

        if (mRecommendType != RecommendType.NETWORK_OPTIMIZE) {
            finishCardInfoList.add(wifiAccelerateCardInfo)
        }

        if (mRecommendType != RecommendType.BATTERY_OPTIMIZING && BatteryCheckActivity.Companion.isCooldownOver()) {
            finishCardInfoList.add(batteryOptimizingCardInfo)
        }

        if (mRecommendType != RecommendType.POWER_SAVE && PowerSavingActivity.isCooldownOver()) {
            finishCardInfoList.add(powerSaveCardInfo)
        }
        if (mRecommendType != RecommendType.GARBAGE_CLEAN && ObvaLioActivity.isScanExpired()) {
            finishCardInfoList.add(obvaLioCardInfo)
        }

        if (mRecommendType != RecommendType.ANTIVIRUS && AntiVirusActivity.isScanDue()) {
            finishCardInfoList.add(antiVirusCardInfo)
        }

        if (mRecommendType != RecommendType.PHONE_MANAGER && PhoneManagerViewModel.isOptimizeNeeded()) {
            finishCardInfoList.add(phoneOptimizeCardInfo)
        }
        // Fewer than two candidates, including none, are shown as they are. Otherwise the list is
        // shuffled and the first two are kept, so with five candidates any two may appear, in
        // random order. subList returns a view backed by the shuffled list.
        val listRet = if (finishCardInfoList.size < 2) {
            finishCardInfoList
        } else {
            Collections.shuffle(finishCardInfoList)
            finishCardInfoList.subList(0,2)
        }

        mRecommendAdapter?.setDataList(listRet)
    }

    /**
     * Chooses what opens as the page is left. It prefers the return full-screen ad when its slot
     * is set and enabled, passing the splash flag on. Otherwise it opens the main screen only when
     * the splash flag is set and the page is alive, and in any other case nothing opens.
     */
    fun close() {
        val needShowSplash = intent.getBooleanExtra(EXTRA_LAUNCH_SPLASH, false)

        if (!TextUtils.isEmpty(mReturnPageName) && AdManager.isAdEnabled(mReturnPageName)) {
            FullScreenAdActivity.start(this, mReturnPageName, needShowSplash)
        } else if (needShowSplash && ActivityUtils.isAlive(this)) {
            MainActivity.Companion.start(this)
        }
    }

    /**
     * close() runs before super, so the next screen is started before this one finishes.
     */
    override fun onBackPressed() {
        close()
        super.onBackPressed()
    }

    override fun onDestroy() {
        // fb_log 的 关闭事件上报
        if (!TextUtils.isEmpty(mCloseEvent)) {
            mCloseEvent?.let { EventTracker.track(it) }
        }

        super.onDestroy()
        // Releases both ad types. contentAdCache is already null if the feed ad was dismissed.
        closeAndRecycleAd()
        contentAdCache?.recycle()
        contentAdCache = null
    }

    /**
     * Routes to a feature only once access is granted. The Wi-Fi request also needs
     * hasLocationPermission.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Routing checks the current storage permission rather than grantResults, so any request
        // code proceeds once storage is granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val notificationAccessChecker = NotificationAccessChecker
        if (notificationAccessChecker.hasStoragePermission()) {
            // Each request code starts its feature with the source "finish_page". The integer
            // passed to VideoCleanActivity is forwarded as given.
            when (requestCode) {
                REQ_WX -> WxCleanActivity.start(this, "finish_page")
                REQ_KS -> VideoCleanActivity.Companion.start(
                    this,
                    18,
                    "finish_page"
                )

                REQ_DY -> VideoCleanActivity.Companion.start(
                    this,
                    17,
                    "finish_page"
                )

                REQ_VIDEO -> VideoCleanActivity.Companion.start(
                    this,
                    16,
                    "finish_page"
                )

                REQ_GARBAGE -> ObvaLioActivity.launch(this, "finish_page")
                REQ_VIRUS -> AntiVirusActivity.startAntiVirus(this, "finish_page")
            }
            // Wi-Fi channel optimization also needs location permission. Without it nothing
            // happens, and no retry is set.
            if (requestCode == REQ_WIFI) {
                if (notificationAccessChecker.hasLocationPermission()) {
                    WifiChannelOptimizeActivity.launch(this, "finish_page")
                }
            }
        } else {
            // A refused permission leaves a retry pending: onStart offers RepairPermDialog.
            needShowRetryPerMission = true
        }
    }

    companion object {
        /**
         * Intent extra keys shared by the launchers and initIntentContent. Changing a key on one
         * side but not the other loses that value.
         */
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_DESCRIBE = "describe"
        private const val EXTRA_DESCRIBE_FOCUS = "describe_focus"
        private const val EXTRA_DESCRIBE_FOCUS_EXT = "describe_focus_ext"
        private const val EXTRA_DESCRIBE2 = "describe2"
        private const val EXTRA_DESCRIBE_FOCUS2 = "describe_focus2"
        private const val EXTRA_DESCRIBE_BOTTOM = "describe_bottom"
        private const val EXTRA_IS_SHOW_HEADER = "is_show_header"
        private const val EXTRA_RECOMMEND_TYPE = "recommend_type"
        private const val EXTRA_LOG_EVENT = "log_event"
        private const val EXTRA_SOURCE = "source"
        private const val EXTRA_CLOSE_LOG_EVENT = "close_log_event"
        /**
         * Public, unlike the other keys. close() reads this flag to decide whether to open the
         * main screen.
         */
        const val EXTRA_LAUNCH_SPLASH = "extra_launch_splash"

        /**
         * 模块清理完成页计数的存储键
         */
        const val SP_MODULE_CLEAN_UP_COUNT = "module_clean_up_count"
        /**
         * Request codes matched in onRequestPermissionsResult; each one must stay distinct.
         */
        const val REQ_WX = 0x1
        const val REQ_KS = 0x2
        const val REQ_DY = 0x3
        const val REQ_VIDEO = 0x4
        const val REQ_GARBAGE = 0x5
        const val REQ_VIRUS = 0x6
        const val REQ_WIFI = 0x7

        /**
         * Starts the result page without the second text row. When recommendType is NONE, the type
         * is taken from the calling activity's class through resolveRecommendType.
         */
        fun launchPage(
            cxt: Context,
            title: String? = null,
            describe: String? = null,
            describeFocus: String? = null,
            describe_focus_ext: String? = null,
            recommendType: RecommendType = RecommendType.NONE,
            logEvent: String? = null,
            source: String? = null,
            closeLogEvent: String? = null,
            launchSplash: Boolean = false
        ) {
            // The target class comes from RecommendRouter, so it may be this activity or another
            // one the router names.
            val intent = Intent(cxt, RecommendRouter.instance.targetActivity)
            intent.putExtra(EXTRA_TITLE, title)
            intent.putExtra(EXTRA_DESCRIBE, describe)
            intent.putExtra(EXTRA_DESCRIBE_FOCUS, describeFocus)
            intent.putExtra(EXTRA_DESCRIBE_FOCUS_EXT, describe_focus_ext)
            intent.putExtra(
                EXTRA_RECOMMEND_TYPE,
                if (recommendType == RecommendType.NONE) resolveRecommendType(cxt) else recommendType.ordinal
            )
            intent.putExtra(EXTRA_LOG_EVENT, logEvent)
            intent.putExtra(EXTRA_SOURCE, source)
            intent.putExtra(EXTRA_CLOSE_LOG_EVENT, closeLogEvent)
            intent.putExtra(EXTRA_LAUNCH_SPLASH, launchSplash)
            // NEW_TASK lets a non-activity context start the page, and CLEAR_TOP removes
            // activities above an existing instance of the target in its task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            cxt.startActivity(intent)
        }

        /**
         * Same as launchPage, plus describe2, describeFocus2, describeBottom and the header flag.
         */
        fun launchPageWithHeader(
            cxt: Context,
            title: String? = null,
            describe: String? = null,
            describeFocus: String? = null,
            describe_focus_ext: String? = null,
            describe2: String? = null,
            describeFocus2: String? = null,
            describeBottom: String? = null,
            isShowHeader: Boolean? = true,
            recommendType: RecommendType = RecommendType.NONE,
            logEvent: String? = null,
            source: String? = null,
            closeLogEvent: String? = null,
            launchSplash: Boolean = false
        ) {
            val intent = Intent(cxt, RecommendRouter.instance.targetActivity)
            intent.putExtra(EXTRA_TITLE, title)
            intent.putExtra(EXTRA_DESCRIBE, describe)
            intent.putExtra(EXTRA_DESCRIBE_FOCUS, describeFocus)
            intent.putExtra(EXTRA_DESCRIBE_FOCUS_EXT, describe_focus_ext)
            intent.putExtra(EXTRA_DESCRIBE2, describe2)
            intent.putExtra(EXTRA_DESCRIBE_FOCUS2, describeFocus2)
            intent.putExtra(EXTRA_DESCRIBE_BOTTOM, describeBottom)
            intent.putExtra(EXTRA_IS_SHOW_HEADER, isShowHeader)
            intent.putExtra(
                EXTRA_RECOMMEND_TYPE,
                if (recommendType == RecommendType.NONE) resolveRecommendType(cxt) else recommendType.ordinal
            )
            intent.putExtra(EXTRA_LOG_EVENT, logEvent)
            intent.putExtra(EXTRA_SOURCE, source)
            intent.putExtra(EXTRA_CLOSE_LOG_EVENT, closeLogEvent)
            intent.putExtra(EXTRA_LAUNCH_SPLASH, launchSplash)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            cxt.startActivity(intent)
        }

        /**
         * Maps the caller's activity class to a type ordinal, and the first matching branch wins.
         * A null or any other context gives NONE, and every VideoCleanActivity maps to KUAI_SHOU.
         * For example, launchPage(this) from ObvaLioActivity stores GARBAGE_CLEAN's ordinal.
         */
        fun resolveRecommendType(context: Context?): Int {
            return when (context) {
                is WxCleanActivity -> RecommendType.WX_CLEAN.ordinal
                is VideoCleanActivity -> RecommendType.KUAI_SHOU.ordinal
                is WiFiAccelerateActivity -> RecommendType.WIFI_ACCELERATE.ordinal
                is CoolDownActivity -> RecommendType.COOL_DOWN.ordinal
                is BatteryCheckActivity -> RecommendType.BATTERY_OPTIMIZING.ordinal
                is AccelerateActivity -> RecommendType.MEMORY_ACCELERATE.ordinal
                is ObvaLioActivity -> RecommendType.GARBAGE_CLEAN.ordinal
                else -> RecommendType.NONE.ordinal
            }
        }
    }
}
