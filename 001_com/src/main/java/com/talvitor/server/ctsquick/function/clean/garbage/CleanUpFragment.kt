/*
 * Runs the clean step. It reads the selected total from the CleanViewModel, shows the running size
 * while cleanAllSelected works, and on completion opens the recommendation page and finishes the
 * host activity. A Lottie animation plays once and then hands over to a looping one until cleaning
 * completes. The result page, the two settings entries and ThorViewModelManager's view model all
 * receive the total captured at start, not the running size.
 */
package com.talvitor.server.ctsquick.function.clean.garbage

import android.animation.Animator
import android.os.Bundle
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.function.common.RecommendType
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity
import com.talvitor.server.ctsquick.function.home.thor.ThorViewModelManager
import app.toast.SizeFormatter
import app.toast.AppSettings
import com.torsavio.library.function.clean.CleanViewModel
import com.torsavio.library.common.base.BaseFragment
import com.talvitor.server.ctsquick.databinding.LbesecFragmentNewCleanUpBinding

class CleanUpFragment : BaseFragment<CleanViewModel, LbesecFragmentNewCleanUpBinding>() {

    companion object {
        fun newInstance(bundle: Bundle? = null): CleanUpFragment {
            val fragment = CleanUpFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The total captured in initView is kept so the result reports the starting amount even after
     * cleanGarbageSize has changed the displayed value.
     */
    private var totalSize = 0L

    override fun initView() {
        // Forced non-null: totalGarbageSize must already hold a value when initView runs,
        // otherwise this throws.
        totalSize = viewModel.totalGarbageSize.value!!
        //显示要清理的大小
        showSize(totalSize)

        //监听清理进度 大小更新
        viewModel.cleanGarbageSize.observe(this) { showSize(it) }
        //监听清理结果 展示清理结果
        viewModel.cleanGarbageComplete.observe(this) { showRecommendAndFinish() }
        //开始清理
        viewModel.cleanAllSelected()

        //播放动画
        binding.lottieClean.playAnimation()

        binding.lottieClean.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // 隐藏当前动画 显示循环动画
                binding.lottieClean.pauseAnimation()
                // Removing the listeners makes this end handler run only once. lottieClean is then
                // hidden with alpha 0 and the looping view is shown in its place.
                binding.lottieClean.removeAllAnimatorListeners()
                binding.lottieClean.setAnimation(R.raw.clean_result_circle_waiting)
                binding.lottieClean.alpha = 0.0f
                binding.lottieLoop.alpha = 1.0f
                binding.lottieLoop.loop(true)
                binding.lottieLoop.playAnimation()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })

    }

    override fun getBindLayout() = R.layout.lbesec_fragment_new_clean_up

    override fun getViewModelClass() = CleanViewModel::class.java

    fun showSize(size: Long) {
        binding.tvCleanSize.text = SizeFormatter.formatSize(size, false)
    }

    fun showRecommendAndFinish() {
        val cleanSize = SizeFormatter.formatSize(totalSize, false)
        // With no context, nothing is launched, saved or finished.
        val context = this.context ?: return

        // If the arguments or the flag are missing, the launch below receives false.
        val launchSplash = arguments?.getBoolean("extra_launch_splash")

        //展示清理完成推荐
        com.talvitor.server.ctsquick.function.common.NewRecommandActivity.launchPage(
            context,
            context.resources.getString(R.string.garbage_result_title),
            context.resources.getString(R.string.clean_out),
            cleanSize,
            null, RecommendType.GARBAGE_CLEAN,
            "event_trash_clean_finish_page_show",
            arguments?.getString("source"), "event_trash_clean_finish_page_close", launchSplash ?: false
        )

        // The clean time and the captured total are saved, and ThorViewModelManager's view model
        // gets the same total. Only after that is the host activity finished.
        AppSettings.putLong("pre_garbage_clean_time", System.currentTimeMillis())

        ThorViewModelManager.getInstance().getViewModel().onGarbageCleaned(totalSize)

        AppSettings.putLong("pre_garbage_clean_count", totalSize)

        activity?.finish()
    }

}
