/*
 * Drives a scan-then-clean screen for short videos. It reads a type and source from its arguments
 * and asks VideoCleanViewModel to load video info. The grouped results appear in a three-column
 * grid, where each tap flips an item's selection. The clean button asks the view model to delete
 * selected items, stops observing scan results and plays a cleaning animation; the delete callback
 * then opens the result page, and an empty scan goes there after a short delay instead. Type 17
 * selects one set of drawables, strings, event names and ad position, any other value the other
 * set.
 */
package com.talvitor.server.ctsquick.function.video

import ads.AdManager
import analytics.EventTracker
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import backpress.BackPressHandler
import binder.VideoItemViewBinder
import cleaner.CleanManager
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.LbesecFragmentVideoCleanLayoutBinding
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity
import com.talvitor.server.ctsquick.function.common.RecommendType
import com.drakeet.multitype.MultiTypeAdapter
import com.lbe.matrix.ActivityUtils
import com.torsavio.library.common.base.BaseFragment
import com.torsavio.library.function.video.VideoCleanViewModel
import app.permission.DeterrentDialog
import listener.ItemClickListener
import media.VideoItem
import app.toast.AnimatorUtils
import app.toast.DeleteCallback
import app.toast.Toaster

class VideoCleanFragment : BaseFragment<VideoCleanViewModel, LbesecFragmentVideoCleanLayoutBinding>(),
    ItemClickListener<VideoItem>, BackPressHandler {
    /**
     * Set in initView; every branch in this class only compares it with 17.
     */
    private var type = 0
    private lateinit var source: String
    private lateinit var mAdapter: MultiTypeAdapter
    private var deterrentDialog: DeterrentDialog? = null
    /**
     * Written by the delete callback before showComplete reads it; on the empty-scan path it stays
     * 0, so no number or unit is shown.
     */
    private var deleteCount: Int = 0
    /**
     * Value the select-all button writes into items next; starting true means the first press
     * selects everything, and it flips after each press.
     */
    private var allSelected = true
    override fun getBindLayout(): Int {
        return R.layout.lbesec_fragment_video_clean_layout
    }

    override fun getViewModelClass(): Class<VideoCleanViewModel> {
        return VideoCleanViewModel::class.java
    }

    override fun initView() {
        ActivityUtils.setStatusBarPaddingTop(binding.inTitleLayout.root)

        // With no arguments bundle the type is 17 and the source is "feature"; create always puts
        // both keys.
        type = this.arguments?.getInt("type") ?: 17
        source = this.arguments?.getString("source", "feature") ?: "feature"
        binding.root.setBackgroundResource(if (type == 17) R.drawable.lbesec_video_clean_douyin_bg else R.drawable.lbesec_video_clean_kuaishou_bg)
        binding.tvClean.setBackgroundResource(if (type == 17) R.drawable.lbesec_video_clean_button_douyin_shape else R.drawable.lbesec_video_clean_button_kuaishou_shape)
        binding.inTitleLayout.tvTitle.text = getString(if (type == 17) R.string.lbesec_douyin_name else R.string.ks_clean)
        binding.ivImg.setImageResource(if (type == 17) R.drawable.dou_yin_clean_video else R.drawable.kuai_shou_clean_video)
        // Hidden until the first scan result, because showResult uses this visibility as its
        // run-once guard.
        binding.bottomParent.visibility = View.GONE
        binding.lottieAnim.playAnimation()
        binding.tvClean.setOnClickListener {
            EventTracker.track(
                if (type == 17) "event_douyin_clean_scan_click" else "event_kuaishou_clean_scan_click",
                "source",
                source
            )
            // When nothing can be cleaned for this type only a toast is shown, and no deletion or
            // animation starts.
            if (viewModel.checkCleanEnable(type)) {
                viewModel.cleanSelectedVideo(type, object : DeleteCallback<Int> {
                    override fun onDeleted(count: Int) {
                        // The callback can arrive after the user has left, so the result page
                        // opens only while the activity is still running.
                        if (activity != null && activity?.isFinishing == false) {
                            deleteCount = count
                            showComplete(false)
                        }
                    }

                })
                // Removing observers before the animation keeps a later scan emission from calling
                // showResult or replacing the grid mid-clean.
                viewModel.videoLiveData.removeObservers(this)
                clean()
            } else {
                context?.let { it1 -> Toaster.showToastAsync(it1, "没有选中文件") }
            }
        }
        // The observer registered here writes to mAdapter, which is assigned just below, so it
        // must not receive a value before this call returns.
        initViewModel()
        mAdapter = MultiTypeAdapter()
        mAdapter.register(VideoItem::class.java, VideoItemViewBinder(requireContext(), this))
        binding.recycler.layoutManager = GridLayoutManager(context, 3)
        binding.recycler.adapter = mAdapter
        binding.inTitleLayout.ivBack.setOnClickListener {
            showDeterrentDialog()
        }

        binding.tvAllSelected.setOnClickListener {
            // Only items whose state differs are changed and notified, with the item as payload;
            // with three items of which one is already selected, a select-all press notifies two
            // rows.
            for ((i, item) in mAdapter.items.withIndex()) {
                if (item is VideoItem && item.isSelected != allSelected) {
                    item.isSelected = allSelected
                    mAdapter.notifyItemChanged(i, item)
                }
            }
            // After the flip the label names the action the next press will take.
            allSelected = !allSelected
            binding.tvAllSelected.text = if (allSelected) "全选" else "全不选"
        }

        EventTracker.track(
            if (type == 17) "event_douyin_clean_page_show" else "event_kuaishou_clean_page_show",
            "source",
            source
        )
        // loadInterruptAd shows this same position id on exit, so that ad is preloaded here.
        val standalone = if (type == 17) "clean_douyin_finish_standalone" else "clean_kuaishou_finish_standalone"
        activity?.let {
            AdManager.preloadAd(it, standalone)
        }
    }

    /**
    * 扫描
    **/
    private fun initViewModel() {
        // Each emission carries a count and a map of groups; the groups are flattened into one
        // list, in map iteration order, for the grid.
        viewModel.videoLiveData.observe(this) {
            binding.tvNumber.text = resources.getString(R.string.lbesec_found_short_video, it.count)
            binding.tvCleanNumber.text = it.count.toString()
            // Called on every emission but animates only the first time.
            showResult()
                val dataList = mutableListOf<VideoItem>()
                it.groups.values.forEach { item ->
                    dataList.addAll(item)
                }
                if (dataList.isNotEmpty()) {
                    mAdapter.items = dataList
                    mAdapter.notifyDataSetChanged()
                } else {
                    // On an empty scan, after 1200 ms the result page opens with the no-videos
                    // subtitle and the view model is told there was nothing to clean.
                    binding.tvClean.postDelayed({
                        // requireActivity is reached only after the null check, so it cannot throw
                        // here.
                        if ((activity != null && requireActivity().isFinishing == false)) {
                            showComplete(true)
                            viewModel.updateWithNoGarbage(type)
                        }
                    }, 1200)
                }
        }
        EventTracker.track(if (type == 17) "event_douyin_clean_scan" else "event_kuaishou_clean_scan")
        viewModel.startLoadVideoInfo(type)
    }

    override fun onBackPressed(): Boolean {
        showDeterrentDialog()
        // Leaving happens through the dialog's confirm path, which finishes the activity via
        // loadInterruptAd.
        return false
    }

    /**
     * 弹框
     */
    fun showDeterrentDialog() {
        // Each call builds a new dialog and replaces the stored reference.
        deterrentDialog = DeterrentDialog(requireContext()).apply {
            setSource(if (type == 17) "douyin_clean" else "kuaishou_clean")
            setOnConfirmListener {
                // Confirm may fire after the activity has gone, so tracking and the ad run only
                // while it is alive.
                if (ActivityUtils.isAlive(activity)) {
                    EventTracker.track(if (type == 17) "event_douyin_clean_page_close" else "event_kuaishou_clean_page_close")
                    loadInterruptAd()
                }
            }
        }
        if (ActivityUtils.isAlive(activity)) {
            deterrentDialog?.show()
        }
    }

    /**
     * 清理前动画
     */
    private fun clean() {
        // Grows the animation view from its current height to the root's width, writing the same
        // value to width and height so it stays square; if createIntAnimator returns null no
        // resize runs.
        val lottieValueAnim = AnimatorUtils.createIntAnimator(binding.lottieAnim.height, this.binding.root.width, {
            val v: ValueAnimator = it
            val lottieItemParams = binding.lottieAnim.layoutParams
            lottieItemParams.width =
                v.animatedValue as Int
            lottieItemParams.height =
                v.animatedValue as Int
            binding.lottieAnim.layoutParams =
                lottieItemParams
        })
        lottieValueAnim?.apply {
            duration = 1000
            start()
        }
        binding.tvCleaning.visibility = View.VISIBLE
        // The result content is hidden and the bottom panel slides 300 dp down while fading,
        // leaving the looping cleaning animation in view until the delete callback opens the
        // result page.
        binding.llContentClean.alpha = 0f
        binding.lottieAnim.setAnimation(R.raw.lbesec_video_clean_anim)
        binding.lottieAnim.loop(true)
        binding.lottieAnim.setImageAssetsFolder("video_clean")
        binding.lottieAnim.playAnimation()
        binding.lottieAnim.alpha = 1f
        val transY = ActivityUtils.dpToPx(requireContext(), 300).toFloat()
        binding.bottomParent.animate().translationY(transY)
            .alpha(0f).setDuration(1000).start()
        binding.tvNumber.text = resources.getString(R.string.lbesec_video_cleanning)
    }

    /**
     * 扫描完成
     */
    private fun showResult() {
        // Keeps later emissions of the scan data from replaying the entrance animation.
        if (binding.bottomParent.visibility == View.VISIBLE) {
            return
        }
        binding.lottieAnim.repeatCount = 0
        binding.lottieAnim.alpha = 0f
        binding.bottomParent.alpha = 0f
        binding.ivImg.alpha = 0f
        // The panel starts 300 dp below its place at zero alpha, then slides up to 0 while fading
        // in over 1000 ms.
        binding.bottomParent.translationY =
            ActivityUtils.dpToPx(requireContext(), 300).toFloat()
        binding.bottomParent.animate().translationY(0f)
            .alpha(1f).setDuration(1000).start()
        binding.bottomParent.visibility = View.VISIBLE
        // Target square size is the root height less 550 dp; a 2000 px root where 550 dp is 1650
        // px gives 350 px.
        val value = binding.root.height - ActivityUtils.dpToPx(requireContext(), 550)
        val lottieValueAnim = AnimatorUtils.createIntAnimator(binding.lottieAnim.height, value, {
            val v: ValueAnimator = it
            val lottieItemParams = binding.lottieAnim.layoutParams
            lottieItemParams.width =
                v.animatedValue as Int
            lottieItemParams.height =
                v.animatedValue as Int
            binding.lottieAnim.layoutParams =
                lottieItemParams
        })
        lottieValueAnim?.apply {
            duration = 1000
            start()
        }
        binding.tvNumber.alpha = 0f
        binding.llContentClean.alpha = 1f
        EventTracker.track(if (type == 17) "event_douyin_clean_scan_result" else "event_kuaishou_clean_scan_result")
    }

    private fun loadInterruptAd() {
        // The activity finishes inside the ad callback, so leaving waits for AdManager to call
        // back.
        val positionId = if (type == 17) "clean_douyin_finish_standalone" else "clean_kuaishou_finish_standalone"
        AdManager.showAd(requireActivity(), positionId) {
            requireActivity().finish()
        }
    }

    /**
     * 结果页
     */
    private fun showComplete(isNoNeed: Boolean) {
        // Same title string that initView puts in the toolbar.
        val resId = if (type == 17) R.string.lbesec_douyin_name else R.string.ks_clean
        val title = getString(resId)
        var subTitle = getString(
            if (type == 17) R.string.lbesec_text_video_clean else R.string.clean_ks_video_num
        )
        // An empty scan replaces the type-specific subtitle.
        if (isNoNeed) {
            subTitle = getString(R.string.found_no_videos)
        }
        var number = ""
        var unit = ""
        // Only a positive count is shown and recorded with the clean recorder; otherwise number
        // and unit stay empty.
        if (deleteCount > 0) {
            number = deleteCount.toString()
            CleanManager.getInstance().getCleanRecorder().cleanShortVideo(deleteCount)
            unit = "个"
        }
        // The result page opens and this activity finishes only while it is alive; otherwise
        // nothing happens.
        if (ActivityUtils.isAlive(activity)) {
            NewRecommandActivity.launchPage(
                requireActivity(),
                title, subTitle, number, unit,
                if (type == 17) RecommendType.DOU_YIN else RecommendType.KUAI_SHOU,
                if (type == 17) "event_douyin_clean_finish_page_show" else "event_kuaishou_clean_finish_page_show",
                source, if (type == 17) "event_douyin_clean_finish_page_close" else "event_kuaishou_clean_finish_page_close"
            )
            requireActivity().finish()
        }
    }

    companion object {
        /**
         * Builds the fragment with both keys that initView reads, so neither default is used.
         */
        fun create(type: Int, source: String): VideoCleanFragment {
            val fragment = VideoCleanFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putString("source", source)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onItemClick(item: VideoItem, position: Int) {
        // Only flips the flag on the item object; no notify is sent from here, so redrawing the
        // selection is left to the binder.
        item.isSelected = !item.isSelected
    }

}
