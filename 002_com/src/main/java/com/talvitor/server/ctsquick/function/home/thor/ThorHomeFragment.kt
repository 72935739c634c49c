/*
 * Hosts the home tab: one transaction puts five child fragments into their frames, and two text
 * rows show the phone score and the memory in use. Each row opens its feature page and passes it
 * that number. Both numbers come from the companion's fields, which other pages write. While
 * nothing has been written, the getters fall back to a live memory reading, and onResume reads
 * them again each time the tab comes back.
 */
package com.talvitor.server.ctsquick.function.home.thor

import android.app.ActivityManager
import android.content.Context
import com.talvitor.server.ctsquick.App
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.LbesecFragmentThorLayoutBinding
import com.talvitor.server.ctsquick.function.clean.accelerate.AccelerateActivity
import com.talvitor.server.ctsquick.function.home.CheckCompleteFragment
import com.talvitor.server.ctsquick.function.home.FileManagerFragment
import com.talvitor.server.ctsquick.function.home.HomePageFragment
import com.talvitor.server.ctsquick.function.home.ObvaLioFragment
import com.talvitor.server.ctsquick.function.home.SpeedFragment
import com.talvitor.server.ctsquick.function.main.MainActivity
import com.talvitor.server.ctsquick.function.phonemanager.PhoneManagerActivity
import com.torsavio.library.common.base.BaseFragment
import com.torsavio.library.common.base.BaseViewModel

/**
 * The home tab: the phone score and memory rows, then the home cards (the home page, garbage,
 * speed, file and check-complete cards).
 */
class ThorHomeFragment : BaseFragment<BaseViewModel, LbesecFragmentThorLayoutBinding>() {

    companion object {
        private const val SOURCE = "home"

        /**
         * Memory in use, in percent: read from the device until AccelerateActivity reports the
         * level its boost reached.
         */
        var accelerateData: Int = -1
            get() = if (field < 0) memoryUsedPercent() else field

        /**
         * The phone score: PhoneManagerActivity reports it after its scan; until then 100 less the
         * memory in use.
         */
        var source: Int = -1
            get() = if (field < 0) 100 - accelerateData else field

        /**
         * It multiplies by 100 before dividing, so integer division keeps the percent: 8000 total
         * and 3000 free give 5000 * 100 / 8000 = 62, so the default score is 38.
         */
        private fun memoryUsedPercent(): Int {
            val am = App.getContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val info = ActivityManager.MemoryInfo()
            am.getMemoryInfo(info)
            // A zero total would divide by zero, so it reads as 0 percent and the default score
            // becomes 100.
            if (info.totalMem <= 0L) return 0
            return ((info.totalMem - info.availMem) * 100L / info.totalMem).toInt()
        }
    }

    override fun getBindLayout(): Int = R.layout.lbesec_fragment_thor_layout

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initView() {
        childFragmentManager.beginTransaction()
            .replace(R.id.fl_home_page, HomePageFragment())
            .replace(R.id.fl_garbage, ObvaLioFragment())
            .replace(R.id.fl_speed, SpeedFragment())
            .replace(R.id.fl_file, FileManagerFragment())
            .replace(R.id.fl_complete, CheckCompleteFragment())
            .commit()
        binding.tvScore.setOnClickListener {
            PhoneManagerActivity.startIfAllowed(requireContext(), SOURCE, source)
        }
        binding.tvMemory.setOnClickListener {
            // Hands over the current memory percent, which is read live if AccelerateActivity has
            // not reported one.
            AccelerateActivity.launchOrRecommend(requireContext(), SOURCE, false, accelerateData)
        }
    }

    override fun onResume() {
        super.onResume()
        // The texts are set here rather than in initView, so a number reported by a feature page
        // shows when the user comes back.
        binding.tvScore.text = getString(R.string.lbesec_home_score, source)
        binding.tvMemory.text = getString(R.string.lbesec_home_memory, accelerateData)
        (activity as? MainActivity)?.loadHomePopAd()
    }
}
