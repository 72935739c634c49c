package com.talvitor.server.ctsquick.function.clean.garbage

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.obvalio.ObvaLioManager
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.LbesecActivityObvaLioBinding
import com.torsavio.library.common.base.BaseActivity
import com.torsavio.library.common.base.BaseViewModel

/**
 * Garbage clean: hosts the scan page, the result list and the cleaning page in turn. The source and
 * the splash flag it was launched with go on to the page that opens the finish page.
 */
class ObvaLioActivity : BaseActivity<BaseViewModel, LbesecActivityObvaLioBinding>() {

    companion object {
        const val EXTRA_SOURCE = "source"
        const val EXTRA_LAUNCH_SPLASH = "extra_launch_splash"

        @JvmStatic
        @JvmOverloads
        fun launch(ctx: Context, source: String? = null, launchSplash: Boolean = false) {
            val intent = Intent(ctx, ObvaLioActivity::class.java)
                .putExtra(EXTRA_SOURCE, source)
                .putExtra(EXTRA_LAUNCH_SPLASH, launchSplash)
            if (ctx !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            ctx.startActivity(intent)
        }

        /** True once the last garbage scan is no longer recent. */
        @JvmStatic
        fun isScanExpired(): Boolean {
            return !ObvaLioManager.getInstance().isScannedRecently()
        }
    }

    override fun getBindLayout(): Int = R.layout.lbesec_activity_garbage_clean

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initView() {
        showCurrentFragment(CleanFragment.Companion.newInstance(null))
    }

    fun showCurrentFragment(fragment: Fragment) {
        if (fragment.arguments == null) {
            fragment.arguments = intent.extras
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_container, fragment)
            .commitAllowingStateLoss()
    }
}
