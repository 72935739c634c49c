/*
 * Shows the cleaning phase. It hides the host's back label, observes AntiVirusViewModel's clean
 * percent and current item name, and then calls cleanRisk. When the percent hits 100 it opens the
 * recommendation page and finishes the host activity. It then saves the current time, which drives
 * AntiVirusActivity.isScanDue, and hands the virus count to the home view model and to
 * AppSettings.
 */
package com.talvitor.server.ctsquick.function.antivirus

import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.LbesecFragmentVirusCleanLayoutBinding
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity
import com.talvitor.server.ctsquick.function.common.RecommendType
import com.lbe.matrix.ActivityUtils
import com.torsavio.library.common.base.BaseFragment
import com.torsavio.library.function.antivirus.AntiVirusViewModel
import com.talvitor.server.ctsquick.function.home.thor.ThorViewModelManager
import app.toast.AppSettings

class AntiVirusCleanFragment :
    BaseFragment<AntiVirusViewModel, LbesecFragmentVirusCleanLayoutBinding>() {

    companion object {}

    override fun getViewModelClass(): Class<AntiVirusViewModel> {
        return AntiVirusViewModel::class.java
    }

    override fun getBindLayout(): Int {
        return R.layout.lbesec_fragment_virus_clean_layout
    }

    override fun initView() {
        context?.let {
            binding.progress.setProgressPadding(ActivityUtils.dpToPx(it, 2))

            (activity as AntiVirusActivity).setToolbarVisible(false)
        }

        initViewModel()
    }

    private fun initViewModel() {
        viewModel.cleanRiskPercent.observe(this) {
            it?.let {
                // The same integer drives the bar and the label, so 42 shows as "42%".
                val value = it.toInt()
                binding.progress.setProgress(value)
                binding.tvProgressValue.text = "%d%%".format(value)

                // Completion fires only on exactly 100.
                if (it == 100) {
                    jumpCompleteActivity()
                }
            }
        }

        viewModel.cleanRiskItem.observe(this) {
            binding.tvAntiVirusName.text = it
        }

        viewModel.cleanRisk()
    }

    private fun jumpCompleteActivity() {
        context?.let { ctx ->
            val launchSplash = arguments?.getBoolean("extra_launch_splash")
            NewRecommandActivity.launchPage(
                ctx,
                ctx.resources.getString(R.string.lbesec_anti_virus),
                "您的手机已经很安全了",
                "",
                recommendType = RecommendType.ANTIVIRUS,
                logEvent = "event_antivirus_finish_page_show",
                source = arguments?.getString("source"),
                closeLogEvent = "event_antivirus_finish_page_close",
                launchSplash = launchSplash == true
            )
            activity?.finish()

            // Saving the time restarts the two-hour window that isScanDue checks.
            AppSettings.put(AntiVirusActivity.PRE_ANTI_VIRUS_TIME, System.currentTimeMillis())
            // virusApp must hold a value by now, or the !! throws. The same count goes to
            // solveSafe and is stored under PRE_ANTI_VIRUS_COUNT.
            ThorViewModelManager.getInstance().getViewModel().solveSafe(viewModel.virusApp.value!!.toInt())
            AppSettings.put(AntiVirusActivity.PRE_ANTI_VIRUS_COUNT, viewModel.virusApp.value!!.toInt())
        }
    }
}
