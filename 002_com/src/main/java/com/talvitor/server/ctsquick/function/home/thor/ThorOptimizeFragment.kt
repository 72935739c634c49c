/*
 * Wires every row of the optimize tab to its feature page. Each click passes SOURCE, so the page
 * it opens knows it came from this tab. The boost and phone manager rows also pass the memory
 * percent and phone score held by ThorHomeFragment's companion, so they get the same numbers the
 * home tab shows. Pages without a launcher of their own go through open, which builds the intent
 * itself.
 */
package com.talvitor.server.ctsquick.function.home.thor

import android.content.Intent
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.LbesecFragmentOptimizeBinding
import com.talvitor.server.ctsquick.function.antivirus.AntiVirusActivity
import com.talvitor.server.ctsquick.function.ash.AshRemovalActivity
import com.talvitor.server.ctsquick.function.battery.BatteryCheckActivity
import com.talvitor.server.ctsquick.function.clean.accelerate.AccelerateActivity
import com.talvitor.server.ctsquick.function.clean.garbage.ObvaLioActivity
import com.talvitor.server.ctsquick.function.clean.notification.NotificationCleanActivity
import com.talvitor.server.ctsquick.function.clean.wechat.WxCleanActivity
import com.talvitor.server.ctsquick.function.cooldown.CoolDownActivity
import com.talvitor.server.ctsquick.function.filemanager.PhoneLighteningActivity
import com.talvitor.server.ctsquick.function.memory.MemoryAccelerateActivity
import com.talvitor.server.ctsquick.function.phonemanager.PhoneManagerActivity
import com.talvitor.server.ctsquick.function.power.PowerSavingActivity
import com.talvitor.server.ctsquick.function.video.VideoCleanActivity
import com.talvitor.server.ctsquick.function.wifi.WiFiAccelerateActivity
import com.talvitor.server.ctsquick.function.wifi.WifiChannelOptimizeActivity
import com.torsavio.library.common.base.BaseFragment
import com.torsavio.library.common.base.BaseViewModel

/**
 * The optimize (function) tab: one row for each feature of the app, each opening that feature
 * with the source "feature".
 */
class ThorOptimizeFragment : BaseFragment<BaseViewModel, LbesecFragmentOptimizeBinding>() {

    companion object {
        /**
         * Every launch from this tab carries this source value, as an argument or as the source
         * extra.
         */
        private const val SOURCE = "feature"
    }

    override fun getBindLayout(): Int = R.layout.lbesec_fragment_optimize

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initView() {
        binding.tvGarbage.setOnClickListener { ObvaLioActivity.launch(requireContext(), SOURCE) }
        binding.tvAntivirus.setOnClickListener { AntiVirusActivity.startAntiVirus(requireContext(), SOURCE) }
        binding.tvBoost.setOnClickListener {
            // The getter returns a live memory reading until AccelerateActivity writes a value, so
            // this is never the -1 placeholder.
            AccelerateActivity.launchOrRecommend(requireContext(), SOURCE, false, ThorHomeFragment.accelerateData)
        }
        binding.tvMemoryBoost.setOnClickListener { open(MemoryAccelerateActivity::class.java) }
        binding.tvPhoneManager.setOnClickListener {
            // This is the same score the home tab shows: 100 less the memory percent, until
            // PhoneManagerActivity writes one.
            PhoneManagerActivity.startIfAllowed(requireContext(), SOURCE, ThorHomeFragment.source)
        }
        binding.tvWechat.setOnClickListener { WxCleanActivity.start(requireContext(), SOURCE) }
        // The three video rows open the same VideoCleanActivity and differ only in the numeric
        // code passed before the source.
        binding.tvDouyin.setOnClickListener { VideoCleanActivity.Companion.start(requireContext(), 17, SOURCE) }
        binding.tvKuaishou.setOnClickListener { VideoCleanActivity.Companion.start(requireContext(), 18, SOURCE) }
        binding.tvVideo.setOnClickListener { VideoCleanActivity.Companion.start(requireContext(), 16, SOURCE) }
        binding.tvNotification.setOnClickListener { NotificationCleanActivity.start(requireContext(), SOURCE) }
        binding.tvWifi.setOnClickListener { WiFiAccelerateActivity.launch(requireContext(), SOURCE) }
        binding.tvChannel.setOnClickListener { WifiChannelOptimizeActivity.launch(requireContext(), SOURCE) }
        binding.tvBattery.setOnClickListener { BatteryCheckActivity.Companion.launch(requireContext(), SOURCE) }
        binding.tvPowerSave.setOnClickListener { PowerSavingActivity.launch(requireContext(), SOURCE) }
        binding.tvCoolDown.setOnClickListener { open(CoolDownActivity::class.java) }
        binding.tvAshRemoval.setOnClickListener { AshRemovalActivity.start(requireContext(), SOURCE) }
        // This row passes the activity, so PhoneLighteningActivity.start adds no new-task flag,
        // and it sends no source.
        binding.tvFileManager.setOnClickListener { PhoneLighteningActivity.start(requireActivity()) }
    }

    /**
     * For the features that have no launcher of their own; they read the source extra.
     */
    private fun open(cls: Class<*>) {
        startActivity(Intent(requireContext(), cls).putExtra("source", SOURCE))
    }
}
