/*
 * Hosts the lock screen by inflating activity_locker_init with a LockViewModel and placing a
 * LockFragment in fragment_container.
 */
package com.talvitor.server.ctsquick.function.locker

import base.BaseActivity
import com.talvitor.server.ctsquick.R
import com.torsavio.library.function.locker.LockViewModel
import databinding.LockInitBinding
import fragment.LockFragment

open class LockInitActivity : BaseActivity<LockViewModel, LockInitBinding>() {

    override fun getLayoutId() = R.layout.activity_locker_init

    override fun getViewModelClass() = LockViewModel::class.java

    override fun setupContent() {
        // replace removes any fragment already in the container, so a repeated setupContent leaves
        // one LockFragment instead of stacking them.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, LockFragment()).commitAllowingStateLoss()
    }

    companion object
}
