/*
 * Provides a screen for trying out ad pages and placements from an AdsConfiguration kept in a
 * static field. The user loads the default configuration from the menu, picks a page and a
 * placement in two spinners, then submits. Submitting pushes a version-bumped copy of the
 * configuration into UniAdsManager and checks that the manager's version moved. It then builds a
 * loader that fits the page's API style and shows the loaded ad as a view or as a fragment. Index
 * 0 of each spinner is a prompt, so page indexes into the configuration are shifted by one and
 * placement indexes by two.
 */
package com.talvitor.server.ctsquick.function.settings

import adscontrol.AdsController
import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.function.ads.DefaultAdsConfigBuilder
import com.google.protobuf.nano.MessageNano
import com.jaredrummler.materialspinner.MaterialSpinner
import com.lbe.uniads.AdExtensions
import com.lbe.uniads.AdListener
import com.lbe.uniads.AdLoadListener
import com.lbe.uniads.AdRequest
import com.lbe.uniads.AdResult
import com.lbe.uniads.ExpressAd
import com.lbe.uniads.ExpressFragmentAd
import com.lbe.uniads.StandaloneAds
import com.lbe.uniads.UniAds
import com.lbe.uniads.UniAdsManager
import com.lbe.uniads.proto.nano.UniAdsProto.AdsConfiguration
import com.lbe.uniads.proto.nano.UniAdsProto.AdsPage
import com.lbe.uniads.proto.nano.UniAdsProto.AdsPlacement
import com.talvitor.server.ctsquick.databinding.LbesecActivityUniAdsTestBinding
import ru.noties.scrollable.ScrollableLayout
import java.util.ArrayList
import java.util.Locale

/**
 * The activity is its own click, ad-event and spinner listener, so onItemSelected must tell the
 * two spinners apart by comparing the view it receives.
 */
class UniAdsTestActivity : AppCompatActivity(), View.OnClickListener, AdListener,
    MaterialSpinner.OnItemSelectedListener<String> {
    private lateinit var mDataBinding: LbesecActivityUniAdsTestBinding
    private lateinit var adsManager: UniAdsManager
    /**
     * Backing list for adsPageAdapter; it is changed in place and then followed by
     * notifyDataSetChanged, so the adapter must keep this same list instance.
     */
    private lateinit var adsPages: MutableList<String>
    private lateinit var adsPageAdapter: ArrayAdapter<String>
    private lateinit var adsPlacements: MutableList<String>
    private lateinit var adsPlacementAdapter: ArrayAdapter<String>

    /**
     * Toggled from the options menu and read only on the next submit, and only for EXPRESS_ADS
     * pages: true loads a fragment ad, false loads a view ad.
     */
    private var expressMode = false
    /**
     * Set by attachListener when a CONTENT_EXPRESS ad reports its scrollable view, and cleared on
     * every submit, so the scroll delegates answer false until the new ad reports one.
     */
    private var scrollLayout: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AdsController.getInstance().setCurrent(null)

        supportActionBar?.setTitle("UniAds测试工具")
        mDataBinding = DataBindingUtil.setContentView(this, R.layout.lbesec_activity_uni_ads_test)

        adsManager = UniAdsManager.getInstance()

        adsPages = ArrayList<String>()
        adsPageAdapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, adsPages)
        mDataBinding.pageSpinner.setAdapter(adsPageAdapter)

        adsPlacements = ArrayList<String>()
        adsPlacementAdapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, adsPlacements)
        mDataBinding.placementSpinner.setAdapter(adsPlacementAdapter)

        mDataBinding.pageSpinner.setOnItemSelectedListener(this)
        mDataBinding.placementSpinner.setOnItemSelectedListener(this)
        mDataBinding.submitButton.setOnClickListener(this)

        // The static configuration is null until a load succeeds in this process, so on first
        // launch both spinners hold only their prompts.
        refreshPages()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_uni_ads_test, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when(item.itemId) {
            R.id.uniAdsMenuTest -> {
                // Flips the mode and mirrors it on the checkable menu item; an ad already on
                // screen is not affected.
                expressMode = !expressMode
                item.setChecked(expressMode)
                return true
            }

            R.id.uniAdsMenuDefault -> {
                applyDefaultConfig()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onItemSelected(view: MaterialSpinner, i: Int, id: Long, item: String) {
        if (view == mDataBinding.pageSpinner) {
            // Page spinner index i maps to e[i - 1]; picking the prompt at 0 passes null, which
            // leaves the placement spinner with only its prompt.
            updatePlacements(if (i == 0) null else configuration!!.e[i - 1])
            setSubmitEnabled(false)
        } else if (view == mDataBinding.placementSpinner) {
            // Any real placement entry enables submit, including index 1, the waterfall entry.
            setSubmitEnabled(i != 0)
        }
    }

    override fun onClick(v: View) {
        // 清理旧的广告数据
        var fragment = getSupportFragmentManager().findFragmentByTag("express_fragment")
        // Removes the fragment left by an earlier fragment-mode ad; the tag must match the one
        // fragmentListener uses.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss()
        }

        mDataBinding.adsContainer.setBackgroundColor(Color.TRANSPARENT)
        mDataBinding.adsContainer.removeAllViews()
        supportActionBar?.setSubtitle(null)
        scrollLayout = null

        // 提交广告策略更新
        val selectedIndex = mDataBinding.pageSpinner.getSelectedIndex()
        val selectedIndexPlacement = mDataBinding.placementSpinner.getSelectedIndex()

        // Unless both spinners are past their prompts, a click only clears the previous ad.
        if (selectedIndex > 0 && selectedIndexPlacement > 0) {
            val configuration = configuration!!
            val adsPage = configuration.e[selectedIndex - 1]
            // Placement index 1 gives null, so the page keeps all its placements; a higher index k
            // gives d[k - 2], for example index 4 gives d[2].
            val adsPlacement = if (selectedIndexPlacement == 1) null else adsPage.d[selectedIndexPlacement - 2]

            // 判断广告策略是否设置成功
            val sequence = adsManager.getVersion()
            applyPlacement(adsPage, adsPlacement)
            if (adsManager.getVersion() == sequence) {
                AlertDialog.Builder(this).setMessage("广告策略设置失败").setPositiveButton(android.R.string.ok, null).show()
                return
            }

            // 加载并展示广告
            val type = UniAds.AdsType.valueOf(adsPage.c)
            if (type != null) {
                var builder: AdRequest<*>? = null
                when (type.apiStyle) {
                    UniAds.AdsApiStyle.EXPRESS_ADS -> {
                        when(expressMode) {
                            true -> {
                                // The fragment loader and the view loader return different ad
                                // types, so each gets its own listener.
                                builder = adsManager.createExpressFragmentLoader(adsPage.a) as AdRequest<ExpressFragmentAd>
                                builder.setLoadListener(fragmentListener)
                            }
                            else -> {
                                builder = adsManager.createExpressLoader(adsPage.a) as AdRequest<ExpressAd>
                                builder.setLoadListener(expressListener)
                            }
                        }

                    }

                    UniAds.AdsApiStyle.STANDALONE_ADS -> {
                        builder = adsManager.createStandaloneLoader(adsPage.a) as AdRequest<StandaloneAds>
                        builder.setLoadListener(standaloneListener)
                    }

                    else -> {
                        // The configuration has already been pushed at this point; only the
                        // loading step is skipped.
                        AlertDialog.Builder(this).setMessage("暂不支持原生广告").setPositiveButton(android.R.string.ok, null).show()
                        return
                    }
                }

                // Activity-scoped ad types need this activity attached before load.
                if (type.scope == UniAds.AdsScope.ACTIVITY) {
                    builder!!.attachActivity(this)
                }

                if (type === UniAds.AdsType.CONTENT_EXPRESS) {
                    // Only CONTENT_EXPRESS gets the scrollable-view extension; its view arrives
                    // through attachListener and feeds the scroll delegates.
                    builder!!.setExtension(AdExtensions.SCROLLABLE_VIEW, attachListener)
                }
                // Loading completes later in one of the three listeners below, each of which
                // registers this activity for show, click and dismiss events.
                builder!!.load()
            } else {
                AlertDialog.Builder(this).setMessage("未知的广告类型:" + adsPage.c + "，请检查UniAdsSDK是否为最新版本").setPositiveButton(android.R.string.ok, null).show()
            }
        }
    }

    override fun onAdShow(ads: UniAds) {
        // A black background is set only for DRAW_EXPRESS ads; the next submit resets it to
        // transparent.
        if (ads.adsType === UniAds.AdsType.DRAW_EXPRESS) {
            mDataBinding.adsContainer.setBackgroundColor(0xFF000000.toInt())
        }

        Toast.makeText(this, "广告展示", Toast.LENGTH_SHORT).show()
        // The action bar is hidden while a standalone ad shows; the next non-standalone ad shows
        // it again.
        if (ads.adsType.apiStyle !== UniAds.AdsApiStyle.STANDALONE_ADS) {
            supportActionBar?.show()
            supportActionBar?.setSubtitle("正在展示: " + ads.adsPageName)
        } else {
            supportActionBar?.hide()
        }
    }

    override fun onAdInteraction(ads: UniAds) {
        Toast.makeText(this, "广告点击", Toast.LENGTH_SHORT).show()
    }

    override fun onAdDismiss(ads: UniAds) {
        Toast.makeText(this, "广告结束", Toast.LENGTH_SHORT).show()
        // Restores the controls that a SPLASH load hides, then clears both the fragment and the
        // view forms of the ad.
        mDataBinding.controlLayout.setVisibility(View.VISIBLE)
        var fragment = supportFragmentManager.findFragmentByTag("express_fragment")
        if (fragment != null) {
            supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        }
        mDataBinding.adsContainer.removeAllViews()
        supportActionBar?.setSubtitle(null)
    }

    /**
     * Rebuilds the placement entries for the given page; the waterfall entry is added only when
     * the page has at least one placement, so the index offset of two holds whenever real
     * placements are listed.
     */
    private fun updatePlacements(adsPage: AdsPage?) {
        adsPlacements.clear()
        adsPlacements.add("选择Ads Placement")
        if (adsPage != null && adsPage.d != null && adsPage.d.isNotEmpty()) {
            adsPlacements.add("瀑布流自动加载")
            for (i in adsPage.d.indices) {
                val placement = adsPage.d[i]
                // A provider code the SDK does not know is shown as "Unknown:" followed by the raw
                // value instead of failing.
                val advType = UniAds.AdsProvider.valueOf(placement.c.a)?.toString() ?: "Unknown:" + placement.c.a
                // Each entry has two lines: the first from placement.c.b, the second from the
                // provider name and placement.c.c and placement.c.e.
                adsPlacements.add(
                    String.format(
                        Locale.US,
                        "%1\$s\n(%2\$s Prio %3\$d ECPM %4\$d)",
                        placement.c.b,
                        advType,
                        placement.c.c,
                        placement.c.e
                    )
                )
            }
        }

        adsPlacementAdapter.notifyDataSetChanged()
        // Resetting to the prompt also means submit must stay disabled until a placement is picked
        // again.
        mDataBinding.placementSpinner.setSelectedIndex(0)
        setSubmitEnabled(false)
    }

    private fun setSubmitEnabled(enabled: Boolean) {
        mDataBinding.submitButton.setEnabled(enabled)
    }

    /**
     * Rebuilds the page entries from the static configuration, labelling each page with its ad
     * type or with the raw unknown code.
     */
    private fun refreshPages() {
        adsPages.clear()
        adsPages.add("选择Ads Page")

        if (configuration != null && configuration!!.e != null && configuration!!.e.isNotEmpty()) {
            for (i in configuration!!.e.indices) {
                val adsPage = configuration!!.e[i]
                val type = UniAds.AdsType.valueOf(adsPage.c)
                if (type != null) {
                    adsPages.add(adsPage.a + " (" + type + ")")
                } else {
                    adsPages.add(adsPage.a + " (Unknown:" + adsPage.c + ")")
                }
            }
        }

        adsPageAdapter.notifyDataSetChanged()
        mDataBinding.pageSpinner.setSelectedIndex(0)
        // Clears the placement spinner because the old page selection no longer applies.
        updatePlacements(null)
    }

    // 代码注入推送策略，需要保证本地策略有更新
    private fun applyPlacement(adsPage: AdsPage, adsPlacement: AdsPlacement?) {
        // Without a configuration nothing is pushed, so the caller's version check reports
        // failure.
        if (configuration == null) {
            return
        }

        // 拷贝当前配置，提高版本号后重新注入；选中广告位时该页面只保留这一个广告位
        var buff = MessageNano.toByteArray(configuration);
        try {
            val c = AdsConfiguration.parseFrom(buff);
            // The copy must carry a version above the manager's, for example 8 when the manager is
            // at 7, for the update to move the version.
            c.a = adsManager.getVersion() + 1;
            if (adsPlacement != null) {
                for (i in 0 until c.e.size) {
                    // The copy holds new page objects, so the selected page is found by comparing
                    // field a rather than by reference.
                    if (adsPage.a == c.e[i].a) {
                        c.e[i].d = arrayOf(adsPlacement)
                        break
                    }
                }
            }

            buff = MessageNano.toByteArray(c);
        } catch (ignore: Throwable) {
        }
        // If parsing or copying threw, buff still holds the original bytes with their old version,
        // and those are what get pushed.
        adsManager.updateConfiguration(buff);
    }

    /**
     * The callback is registered before show so that onAdShow and onAdDismiss get this ad's
     * events.
     */
    private val standaloneListener: AdLoadListener<StandaloneAds> = object : AdLoadListener<StandaloneAds> {
        override fun onLoadSuccess(container: AdResult<StandaloneAds>) {
            Toast.makeText(this@UniAdsTestActivity, "广告加载成功", Toast.LENGTH_SHORT).show()
            val ads = container.get()
            ads.registerCallback(this@UniAdsTestActivity)
            ads.show(this@UniAdsTestActivity)
        }

        override fun onLoadFailure() {
            Toast.makeText(this@UniAdsTestActivity, "广告加载失败", Toast.LENGTH_SHORT).show()
        }
    }

    private val expressListener: AdLoadListener<ExpressAd> = object : AdLoadListener<ExpressAd> {
        override fun onLoadSuccess(container: AdResult<ExpressAd>) {
            Toast.makeText(this@UniAdsTestActivity, "广告加载成功", Toast.LENGTH_SHORT).show()
            val ads = container.get()
            ads.registerCallback(this@UniAdsTestActivity)
            if (ads.adsType === UniAds.AdsType.CONTENT_EXPRESS) {
                // The inflated ScrollableLayout asks the ad's own scrollable view whether it can
                // scroll, and says no while that view has not been reported.
                var scrollableLayout = View.inflate(this@UniAdsTestActivity, R.layout.layout_ads_scrollable, null)
                (scrollableLayout as ScrollableLayout).setCanScrollVerticallyDelegate { direction ->
                    if (scrollLayout != null)
                        scrollLayout!!.canScrollVertically(direction)
                    else
                        false
                }
                mDataBinding.adsContainer.addView(scrollableLayout)
                scrollableLayout.addView(ads.getAdsView())
            } else {
                // SPLASH ads hide the controls; onAdDismiss makes them visible again.
                if (ads.adsType === UniAds.AdsType.SPLASH) {
                    mDataBinding.controlLayout.setVisibility(View.GONE)
                }
                mDataBinding.adsContainer.addView(ads.getAdsView())
            }
        }

        override fun onLoadFailure() {
            Toast.makeText(this@UniAdsTestActivity, "广告加载失败", Toast.LENGTH_SHORT).show()
        }
    }

    private val fragmentListener: AdLoadListener<ExpressFragmentAd> = object : AdLoadListener<ExpressFragmentAd> {
        override fun onLoadSuccess(container: AdResult<ExpressFragmentAd>) {
            Toast.makeText(this@UniAdsTestActivity, "广告加载成功", Toast.LENGTH_SHORT).show()
            val ads = container.get()
            ads.registerCallback(this@UniAdsTestActivity)
            if (ads.adsType === UniAds.AdsType.CONTENT_EXPRESS) {
                var scrollableLayout = View.inflate(this@UniAdsTestActivity, R.layout.layout_ads_scrollable, null)
                (scrollableLayout as ScrollableLayout).setCanScrollVerticallyDelegate { direction ->
                    if (scrollLayout != null)
                        scrollLayout!!.canScrollVertically(direction)
                    else
                        false
                }
                mDataBinding.adsContainer.addView(scrollableLayout)
                // The fragment goes into scrollableContent inside the just-added layout, under the
                // tag that onClick and onAdDismiss look up to remove it.
                supportFragmentManager.beginTransaction().replace(R.id.scrollableContent, ads.getAdsFragment(), "express_fragment").commitAllowingStateLoss()
            } else {
                if (ads.adsType === UniAds.AdsType.SPLASH) {
                    mDataBinding.controlLayout.setVisibility(View.GONE)
                }
                supportFragmentManager.beginTransaction().replace(R.id.expressLayout, ads.getAdsFragment(), "express_fragment").commitAllowingStateLoss()
            }

        }

        override fun onLoadFailure() {
            Toast.makeText(this@UniAdsTestActivity, "广告加载失败", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Stores the scrollable view reported by a CONTENT_EXPRESS ad so that both scroll delegates
     * can query it.
     */
    private val attachListener: AdExtensions.ScrollableViewListener = AdExtensions.ScrollableViewListener { view ->
        scrollLayout = view
    }

    private fun applyDefaultConfig() {
        // The built default configuration goes through the same byte path as any other
        // configuration, so it gets the same package check and version handling.
        val buff = MessageNano.toByteArray(DefaultAdsConfigBuilder.build())
        loadConfiguration(buff)
    }

    /**
     * Parses the bytes, checks that field c equals this app's package name, writes a version one
     * above the manager's and pushes it; any parse or push exception ends in the corrupt-file
     * dialog.
     */
    private fun loadConfiguration(buff: ByteArray) {
        try {
            val configuration = AdsConfiguration.parseFrom(buff)
            if (TextUtils.equals(configuration.c, getPackageName())) {
                configuration.a = adsManager.getVersion() + 1
                adsManager.updateConfiguration(MessageNano.toByteArray(configuration))
                // The manager has accepted the update only if its version now equals the value
                // written into the configuration.
                if (adsManager.getVersion() == configuration.a) {
                    AlertDialog.Builder(this).setMessage("广告策略加载成功").setPositiveButton(android.R.string.ok, null).show()
                    // The static configuration and the spinners change only after the manager has
                    // accepted the update, so a failed load keeps the previous selection data.
                    UniAdsTestActivity.configuration = configuration
                    refreshPages()
                } else {
                    AlertDialog.Builder(this).setMessage("广告策略加载失败").setPositiveButton(android.R.string.ok, null).show()
                }
            } else {
                AlertDialog.Builder(this).setMessage("广告策略包名不匹配(" + getPackageName() + " vs " + configuration.c + ")").setPositiveButton(android.R.string.ok, null).show()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            AlertDialog.Builder(this).setMessage("无法解析广告策略，配置文件已损坏").setPositiveButton(android.R.string.ok, null).show()
        }
    }

    companion object {
        /**
         * Held in the companion object so it outlives recreation of this activity within the
         * process; only loadConfiguration assigns it.
         */
        private var configuration: AdsConfiguration? = null
    }
}
