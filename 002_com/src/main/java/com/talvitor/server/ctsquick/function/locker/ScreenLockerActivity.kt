package com.talvitor.server.ctsquick.function.locker

import android.os.Build
import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.LbesecActivityScreenLockerNewBinding
import com.torsavio.library.common.base.BaseActivity
import com.torsavio.library.common.base.BaseViewModel
import o3.FragmentArgs

/**
 * The lock screen's host, shown over the keyguard. By default it shows [ScreenLockerFragment] and hands it the
 * intent's extras as its arguments ([FragmentArgs.KEY_CLASS] / [FragmentArgs.KEY_ARGS] name the fragment it shows
 * inside). With [EXTRA_NEW_STYLE] it shows the second version: [ScreenLocker2TopFragment] on top and the named
 * fragment below it.
 */
class ScreenLockerActivity : BaseActivity<BaseViewModel, LbesecActivityScreenLockerNewBinding>() {

    companion object {
        const val EXTRA_NEW_STYLE = "screen_locker_new_style"
    }

    override fun getBindLayout(): Int = R.layout.lbesec_activity_screen_locker_new

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        }
        // After a restore the fragment manager brings the fragments back by itself.
        if (supportFragmentManager.findFragmentById(R.id.fl_locker_content) != null) return

        val extras = intent.extras
        val transaction = supportFragmentManager.beginTransaction()
        if (intent.getBooleanExtra(EXTRA_NEW_STYLE, false)) {
            transaction.replace(R.id.fl_locker_top, ScreenLocker2TopFragment())
            extras?.getString(FragmentArgs.KEY_CLASS)?.let { className ->
                val child = Class.forName(className).newInstance() as Fragment
                extras.getBundle(FragmentArgs.KEY_ARGS)?.let { child.arguments = it }
                transaction.replace(R.id.fl_locker_content, child)
            }
        } else {
            val locker = ScreenLockerFragment()
            locker.arguments = extras
            transaction.replace(R.id.fl_locker_content, locker)
        }
        transaction.commit()
    }
}
