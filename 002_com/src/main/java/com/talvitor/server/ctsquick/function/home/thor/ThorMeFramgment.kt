/*
 * Sets up the me tab, whose only action is the settings row. The layout comes from getBindLayout,
 * and initView wires the row's tap to SettingsActivity.openSettings with the fragment's context.
 */
package com.talvitor.server.ctsquick.function.home.thor

import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.LbesecFragmentThorMeLayoutBinding
import com.talvitor.server.ctsquick.function.settings.SettingsActivity
import com.torsavio.library.common.base.BaseFragment
import com.torsavio.library.common.base.BaseViewModel

/**
 * The me tab: the app's name and the way into the settings.
 */
class ThorMeFramgment : BaseFragment<BaseViewModel, LbesecFragmentThorMeLayoutBinding>() {

    override fun getBindLayout(): Int = R.layout.lbesec_fragment_thor_me_layout

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initView() {
        binding.tvSettings.setOnClickListener {
            SettingsActivity.openSettings(requireContext())
        }
    }
}
