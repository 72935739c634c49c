/*
 * Hosts the charging screen by inflating activity_charging with AccelerateBinding as its view
 * model class and adding one ChargingFragment to sc_scene_ui_container.
 */
package com.talvitor.server.ctsquick.function.locker

import base.AccelerateBinding
import base.BaseActivity
import com.talvitor.server.ctsquick.R
import databinding.ChargingBinding
import fragment.ChargingFragment

open class ChargingActivity : BaseActivity<AccelerateBinding, ChargingBinding>() {

    override fun getLayoutId() = R.layout.activity_charging

    override fun getViewModelClass() = AccelerateBinding::class.java

    override fun setupContent() {
        // commitAllowingStateLoss lets this commit run even after state is saved, at the cost of
        // losing it on restore.
        supportFragmentManager.beginTransaction()
            .add(R.id.sc_scene_ui_container, ChargingFragment())
            .commitAllowingStateLoss()
    }

    companion object
}
