package com.torsavio.library.function.phonemanager

import androidx.lifecycle.ViewModel
import app.toast.AppSettings
import com.talvitor.server.ctsquick.App
import com.talvitor.server.ctsquick.R
import java.util.concurrent.TimeUnit

/**
 * The phone manager's view model. The page title and the "is an optimize due" rule are shared by
 * the page, its finish page and the finish cards of other features, so they live in the companion.
 */
class PhoneManagerViewModel : ViewModel() {

    companion object {
        private const val KEY_LAST_OPTIMIZE_TIME = "phone_manager_last_optimize_time"
        private val optimizeInterval = TimeUnit.HOURS.toMillis(6)

        /** The page and finish-page title. */
        fun getTitle(): String = App.getContext().getString(R.string.phone_manager_title)

        /**
         * True until an optimize has reached the finish page, and again once more than 6 hours have
         * passed since the last one (a clock set back keeps it false).
         */
        fun isOptimizeNeeded(): Boolean =
            System.currentTimeMillis() - AppSettings.getLong(KEY_LAST_OPTIMIZE_TIME, 0L) > optimizeInterval

        /** Records the optimize that just reached the finish page. */
        fun onOptimizeComplete() {
            AppSettings.putLong(KEY_LAST_OPTIMIZE_TIME, System.currentTimeMillis())
        }
    }
}
