package y6

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.ArrayRes
import com.talvitor.server.ctsquick.App
import nano.CheckVirus.CheckVirusResponse
import scan.VirusScanRepository
import kotlin.concurrent.thread

/**
 * The antivirus session's scan and its result, shared by the scan, result and clean pages until
 * [release]. The scan goes through the items of its configuration array one at a time while the
 * virus check of the installed apps runs; the apps the check reports are the risks. A scan started
 * again on a finished session reuses the result without waiting (quick mode).
 */
class AppData private constructor() {

    companion object {
        private const val STEP_MILLIS = 300L
        private var instance: AppData? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): AppData = instance ?: AppData().also { instance = it }

        @JvmStatic
        @Synchronized
        fun release() {
            instance?.let {
                it.scanCallback = null
                it.cleanCallback = null
            }
            instance = null
        }
    }

    @Volatile
    private var scanCallback: ScanCallback? = null

    @Volatile
    private var cleanCallback: CleanCallback? = null

    @Volatile
    private var riskItems: List<String> = emptyList()

    @Volatile
    private var riskPackages: List<String> = emptyList()

    @Volatile
    private var finished = false

    @Volatile
    private var quickMode = false

    fun setScanCallback(callback: ScanCallback?) {
        scanCallback = callback
    }

    fun setCleanCallback(callback: CleanCallback?) {
        cleanCallback = callback
    }

    fun isQuickMode(): Boolean = quickMode

    /** Keeps the scan page's virus check as the result that [clean] removes. */
    fun setCheckResult(response: CheckVirusResponse?) {
        riskPackages = response?.riskPackage.orEmpty().toList()
        riskItems = VirusScanRepository.getRiskApps(response)
    }

    /** The names of the risk apps the last scan found. */
    fun getRiskItems(): List<String> = riskItems

    fun startScan(context: Context, @ArrayRes configRes: Int) {
        val items = context.resources.getStringArray(configRes).map { RiskItem(it) }
        quickMode = finished
        thread(name = "AppData-scan") {
            val response = if (quickMode) null else try {
                VirusScanRepository.checkVirus()
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            val packages = if (quickMode) riskPackages else response?.riskPackage.orEmpty().toList()
            val risks = if (quickMode) riskItems else VirusScanRepository.getRiskApps(response)
            items.forEachIndexed { index, item ->
                item.scanning = true
                scanCallback?.onScanCallback(items)
                if (!quickMode) Thread.sleep(STEP_MILLIS)
                item.scanning = false
                if (index == items.lastIndex) {
                    riskPackages = packages
                    riskItems = risks
                    finished = true
                }
                scanCallback?.onScanCallback(items)
                scanCallback?.onPercentUpdate((index + 1) * 100 / items.size)
            }
        }
    }

    /**
     * Asks the system to uninstall each risk app, one after another, then reports 100. The risk
     * list is then empty: what the user keeps is no longer reported.
     */
    fun clean() {
        val risks = riskItems
        val packages = riskPackages
        thread(name = "AppData-clean") {
            risks.forEachIndexed { index, name ->
                cleanCallback?.onCleanItem(name)
                App.getContext().startActivity(
                    Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packages[index]))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
                Thread.sleep(STEP_MILLIS)
                cleanCallback?.onCleaning((index + 1) * 100 / risks.size)
            }
            riskItems = emptyList()
            riskPackages = emptyList()
            if (risks.isEmpty()) cleanCallback?.onCleaning(100)
        }
    }
}
