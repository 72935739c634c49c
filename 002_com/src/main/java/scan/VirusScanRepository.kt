package scan

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.talvitor.server.ctsquick.App
import nano.CheckVirus.CheckVirusResponse
import z1.VirusCheckApi

/**
 * The antivirus scan's data: the installed apps, which of them the scan leaves out, and the virus
 * check of the others.
 */
object VirusScanRepository {

    /** Asks the virus-check server about the installed apps; throws when the request fails. */
    @JvmStatic
    fun checkVirus(): CheckVirusResponse = VirusCheckApi.requestCheckVirus()

    @JvmStatic
    fun getInstalledApps(): List<PackageInfo?>? = App.getContext().packageManager.getInstalledPackages(0)

    /** System apps and this app itself are not scanned. */
    @JvmStatic
    fun isIgnoredApp(info: PackageInfo?): Boolean {
        val appInfo = info?.applicationInfo ?: return true
        return appInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0 || info.packageName == App.getContext().packageName
    }

    /** The names of the apps that the response reports as risks (the package name when an app has no label). */
    @JvmStatic
    fun getRiskApps(response: CheckVirusResponse?): List<String> {
        val pm = App.getContext().packageManager
        return response?.riskPackage.orEmpty().map { pkg ->
            try {
                pm.getApplicationInfo(pkg, 0).loadLabel(pm).toString()
            } catch (e: Exception) {
                pkg
            }
        }
    }
}
