/*
 * Runs the scanning phase. It observes AntiVirusViewModel's scan percent, item list and virus
 * count, then starts a scan over R.array.launch_scans. At 100 percent it asks the host
 * AntiVirusActivity to replace it with AntiVirusScanResultFragment, after a short delay unless
 * quick mode is on. The page event takes the source the activity placed in the arguments.
 */
package com.talvitor.server.ctsquick.function.antivirus

import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.LbesecFragmentAntiVirusLayoutBinding
import com.lbe.matrix.ActivityUtils
import com.torsavio.library.common.base.BaseFragment
import com.torsavio.library.function.antivirus.AntiVirusViewModel
import analytics.EventParams
import analytics.EventTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import y6.AppData
import y6.RiskItem
import z1.VirusCheckApi

class AntiVirusFragment : BaseFragment<AntiVirusViewModel, LbesecFragmentAntiVirusLayoutBinding>(){

    companion object

    val TAG = "AntiVirusFragment"

    override fun getViewModelClass(): Class<AntiVirusViewModel> {
        return AntiVirusViewModel::class.java
    }

    override fun getBindLayout(): Int {
        return R.layout.lbesec_fragment_anti_virus_layout
    }

    override fun initView() {
        context?.let {
            binding.progress.setProgressPadding(ActivityUtils.dpToPx(it, 2))
        }

        initViewModel()
    }

    private fun initViewModel() {
        viewModel.scanPercent.observe(this) {
            it?.let {
                val value = it.toInt()
                binding.progress.setProgress(value)
                binding.tvProgressValue.text = "%d%%".format(value)

                // The delay is 0 ms in quick mode and 200 ms otherwise. The posted task checks the
                // activity again, because by then it may be finishing or may not be an
                // AntiVirusActivity.
                if (it == 100) {
                    binding.progress.postDelayed({
                        activity?.let { activity ->
                            if (!activity.isFinishing
                                && activity is AntiVirusActivity
                            ) {
                                // Null arguments make showCurrentFragment create a fresh Bundle
                                // holding source and launchSplash.
                                activity.showCurrentFragment(AntiVirusScanResultFragment.Companion.newInstance(null))
                            }
                        }
                    }, if (AppData.getInstance().isQuickMode()) 0L else 200L)
                }
            }
        }
        viewModel.scanItemList.observe(this) { items ->
            items?.let {
                // Keeps the last item that reports isScanning, so when several are scanning the
                // later one in the list is shown. If none is scanning, the label keeps its
                // previous text.
                var item2Show: RiskItem? = null
                it.forEach { item ->
                    if (item.isScanning()) {
                        item2Show = item
                    }
                }
                item2Show?.let {
                    binding.tvAntiVirusName.text = it.label()
                }
            }
        }

        // The count label is updated only for non-null values.
        viewModel.virusApp.observe(this) {
            it?.let {
                binding.tvAntiVirusCount.text = it.toString()
            }
        }

        // Requests the virus data in the background; failures are only printed.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val response = VirusCheckApi.requestCheckVirus()
                val virusData = "virusData:$response"
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        logShowPage()
        // The scan starts only after the observers and the page event are set up.
        viewModel.startScan(R.array.launch_scans)
    }

    private fun logShowPage() {
        // Without arguments no show event is tracked.
        val arg = arguments ?: return
        EventTracker.track(
            "event_antivirus_scan_page_show",
            EventParams().put("source", arg.getString("source")).build()
        )
    }
}
