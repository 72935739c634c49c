/*
 * Builds the home completion card: a ViewPager whose first page is a fixed layout, followed by up
 * to two native express ad pages. loadData returns at once with only the first page, then posts
 * one ExpressAdTask per ad slot. Each task adds its ad container to the shared list on success and
 * reports through a ResultCallback. The counter adTaskCount, starting at 2, makes the pager reload
 * the list and start auto-scroll only after both tasks have reported. Auto-scroll is Handler
 * message 1, re-sent every five seconds. Separately, onResume schedules a one-time guide five
 * seconds later, gated by a stored flag.
 */
package com.talvitor.server.ctsquick.function.home

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.FragmentActivity
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.LbesecAdContainerBinding
import com.talvitor.server.ctsquick.databinding.LbesecFragmentCompleteLayoutBinding
import com.talvitor.server.ctsquick.function.main.MainActivity
import com.lbe.matrix.ActivityUtils
import com.lbe.uniads.AdExtensions
import com.lbe.uniads.AdResult
import com.lbe.uniads.UniAds
import com.lbe.uniads.UniAdsManager
import com.torsavio.library.common.base.BaseFragment
import com.torsavio.library.common.base.BaseViewModel
import callback.ResultCallback
import java.util.concurrent.TimeUnit
import com.lbe.uniads.AdListener
import com.lbe.uniads.AdLoadListener
import com.lbe.uniads.ExpressAd
import com.lbe.uniads.AdRequest
import app.toast.AppSettings
import ads.AdManager

class CheckCompleteFragment : BaseFragment<BaseViewModel, LbesecFragmentCompleteLayoutBinding>(),
    Handler.Callback {
    /**
     * Counts outstanding ad reports; every onResult, including a later ad close, decrements it.
     * For example, slot one fails (2 → 1, no refresh), then slot two loads (1 → 0, refresh). A
     * close afterwards drops it to -1 and still refreshes, because the check is <= 0.
     */
    private var adTaskCount: Int = 2

    private lateinit var mAdapter: CompletePagerAdapter

    private val mHandler: Handler = Handler(Looper.getMainLooper(), this)

    override fun getBindLayout(): Int = R.layout.lbesec_fragment_complete_layout

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    private val guideTask = Runnable {
        if (ActivityUtils.isAlive(activity)) {
            // The flag is set only when showCompleteGuide returns true. Otherwise the guide is
            // tried again on the next resume.
            if (activity is MainActivity && (activity!! as MainActivity).showCompleteGuide()) {
                AppSettings.putBoolean("show_more_func_guide", true)
            }
        }
    }

    /**
     * Inflated against the pager for layout params but not attached, so the page list alone
     * controls where the view goes.
     */
    private fun getFirstItem(): ViewDataBinding {
        return DataBindingUtil.inflate(
            LayoutInflater.from(context),
            2131493031,
            binding.viewPager,
            false
        )
    }

    private fun loadAdData(pageName: String, list: ArrayList<ViewDataBinding>) {
        val containerBinding = DataBindingUtil.inflate<LbesecAdContainerBinding>(
            LayoutInflater.from(context),
            R.layout.lbesec_ad_container,
            binding.viewPager,
            false
        )

        // Both tasks share and mutate the same list object that was already handed to the adapter.
        // Posting defers each load until after the current UI pass.
        binding.root.post(
            ExpressAdTask(
                pageName,
                list,
                containerBinding,
                object : ResultCallback<Boolean> {

                    override fun onResult(result: Boolean) {
                        // Posting again puts refreshPages on the UI thread's queue, whichever
                        // thread the result came from.
                        binding.root.post { refreshPages() }
                    }

                    private fun refreshPages() {
                        adTaskCount--
                        if (adTaskCount <= 0) {
                            mAdapter.setDataList(list)
                            binding.viewPager.setCurrentItem(0)
                            // Clears any pending scroll message first, so repeated refreshes never
                            // stack several five-second timers.
                            mHandler.removeMessages(1)
                            mHandler.sendEmptyMessageDelayed(
                                1,
                                TimeUnit.SECONDS.toMillis(5L)
                            )
                        }
                    }
                })
        )
    }

    private fun loadData(): ArrayList<ViewDataBinding> {
        val list = ArrayList<ViewDataBinding>()
        list.add(getFirstItem())
        loadAdData("home_card_native_express", list)
        loadAdData("home_card2_native_express", list)
        return list
    }

    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == 1) {
            val currentItem: Int = binding.viewPager.currentItem
            // Wraps around. With three pages, item 2 goes to 0 and item 0 goes to 1. With one
            // page, nothing is re-sent, so scrolling stays stopped until the next refresh.
            if (mAdapter.count > 1) {
                if (currentItem == mAdapter.count - 1) {
                    binding.viewPager.setCurrentItem(0, true)
                } else {
                    binding.viewPager.setCurrentItem(currentItem + 1, true)
                }
                mHandler.sendEmptyMessageDelayed(1, TimeUnit.SECONDS.toMillis(5L))
            }
            return false
        }
        return false
    }

    override fun initView() {
        binding.cvClean.setOnClickListener {
            if (ActivityUtils.isAlive(activity)) {
                if (activity is MainActivity) {
                    (activity!! as MainActivity).intentToMoreFunc()
                }
            }
        }

        mAdapter = CompletePagerAdapter()
        binding.viewPager.adapter = mAdapter
        // At this point the list holds only the first page; ad pages appear only when refreshPages
        // reloads it.
        mAdapter.setDataList(loadData())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending scroll messages so the handler cannot touch the pager after the view is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        if (!AppSettings.getBoolean("show_more_func_guide", false)) {
            // Removes any earlier post first, so repeated resumes leave just one pending guide
            // task.
            binding.root.removeCallbacks(guideTask)
            binding.root.postDelayed(guideTask, TimeUnit.SECONDS.toMillis(5L))
        }
    }

    inner class ExpressAdTask(
        val pageName: String,
        val list: ArrayList<ViewDataBinding>,
        val binding: LbesecAdContainerBinding,
        val callback: ResultCallback<Boolean>
    ) : Runnable, AdLoadListener<ExpressAd> {

        override fun run() {
            if (TextUtils.isEmpty(pageName)) {
                return
            }
            // A disabled slot still reports, as false, so the shared counter can reach zero.
            if (AdManager.isAdEnabled(pageName)) {

                val loader: AdRequest<ExpressAd> = UniAdsManager.getInstance().createExpressLoader(pageName)
                loader.setExtension(AdExtensions.CLOSE_CALLBACK, object : AdExtensions.CloseCallback {
                    override fun onClose(slotId: String?) {
                        // Removes this task's own container if it is in the list. If it is not,
                        // and the list holds exactly two entries, it drops index 1, the only page
                        // after the fixed first one.
                        if (list.contains(binding)) {
                            list.remove(binding)
                        } else {
                            if (list.size == 2) {
                                list.removeAt(1)
                            }
                        }
                        callback.onResult(true)
                    }

                    override fun getActivity(): FragmentActivity {
                        return binding.root.context as FragmentActivity
                    }
                })
                // Requests 88% of the screen width; on a 1080 px screen, 1080 × 0.88 = 950.4,
                // which truncates to 950. The height is passed as -1.
                val width: Int = (binding.root.resources.displayMetrics.widthPixels * 0.88).toInt()
                loader.setAdsSize(width, -1)
                loader.setLoadListener(this)

                loader.load()
            } else {
                callback.onResult(false)
            }


        }

        override fun onLoadSuccess(adResult: AdResult<ExpressAd>?) {
            // Shows the ad only while the host activity exists and is not finishing. Otherwise the
            // loaded result is released instead.
            if (activity != null && !activity!!.isFinishing) {
                adResult?.let {
                    adResult.get().registerCallback(ExpressAdListener())
                    // Clears the container so a reused binding never holds two ad views.
                    binding.container.removeAllViews()
                    binding.container.addView(adResult.get().adsView)

                    list.add(binding)
                    callback.onResult(true)
                }

            } else {
                adResult?.release()
            }

        }

        override fun onLoadFailure() {
            callback.onResult(false)
        }


        inner class ExpressAdListener : AdListener {
            override fun onAdShow(adView: UniAds?) {
            }

            override fun onAdInteraction(adView: UniAds?) {
            }

            override fun onAdDismiss(adView: UniAds?) {
                // Recycles the ad when it is dismissed; the show and interaction callbacks do
                // nothing.
                adView?.recycle()
            }

        }

    }

}
