package app.obvalio

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import com.torsavio.library.function.clean.garbage.GarbageDescription
import com.torsavio.library.function.clean.garbage.GarbageType
import java.io.File

/**
 * Looks for garbage on the device's shared storage and among the running apps. Every piece found is
 * reported to the callback (its path, then its size); a scan stops early once the callback is
 * canceled. Empty pieces are left out: the result list hides them, and its rows must line up with
 * the scan's.
 */
class GarbageScanner {

    object ScanHelper {

        private fun storageRoot(): File = Environment.getExternalStorageDirectory()

        /** Size of a file, or of every file under a folder. */
        fun sizeOf(file: File): Long {
            if (file.isFile) return file.length()
            return file.walkTopDown().filter { it.isFile }.sumOf { it.length() }
        }

        private fun isInstalled(context: Context, packageName: String): Boolean {
            return try {
                context.packageManager.getPackageInfo(packageName, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }

        private fun garbageInfo(name: String, packageName: String?, type: Int, size: Long): GarbageInfo {
            return GarbageInfo().apply {
                appGarbageName = name
                appPackageName = packageName
                garbageType = type
                totalSize = size
                descp = GarbageDescription.RECOMMENDED_CLEAN_UP
            }
        }

        /** Every .apk file on the shared storage, one entry a file. */
        fun scanApkFiles(context: Context?, callback: GarbageScanCallback?): List<GarbageInfo> {
            val result = mutableListOf<GarbageInfo>()
            if (context == null) return result
            for (file in storageRoot().walkTopDown()) {
                if (callback?.isCanceled() == true) break
                if (file.isDirectory) {
                    callback?.onScanPath(file.absolutePath)
                    continue
                }
                if (!file.name.endsWith(".apk", ignoreCase = true)) continue
                val size = file.length()
                if (size <= 0) continue
                // A broken package file is still garbage; it just has no package name.
                val packageName = try {
                    context.packageManager.getPackageArchiveInfo(file.absolutePath, 0)?.packageName
                } catch (e: Exception) {
                    null
                }
                result.add(garbageInfo(file.absolutePath, packageName, GarbageType.TYPE_CACHE, size))
                callback?.onScanPath(file.absolutePath)
                callback?.onGarbageSize(size)
            }
            return result
        }

        /** The other apps' running processes, one entry a package, sized by the memory they hold. */
        fun scanRunningApps(context: Context?, callback: GarbageScanCallback?): List<GarbageInfo> {
            val result = mutableListOf<GarbageInfo>()
            if (context == null) return result
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val seen = mutableSetOf(context.packageName)
            for (process in am.runningAppProcesses ?: emptyList()) {
                if (callback?.isCanceled() == true) break
                val memory = am.getProcessMemoryInfo(intArrayOf(process.pid))?.firstOrNull()
                val size = (memory?.totalPss ?: 0) * 1024L
                if (size <= 0) continue
                val packages = (process.pkgList ?: arrayOf(process.processName)).filter { seen.add(it) }
                if (packages.isEmpty()) continue
                val share = size / packages.size
                for (packageName in packages) {
                    result.add(garbageInfo(packageName, packageName, GarbageType.TYPE_MEMORY, share))
                    callback?.onScanPath(packageName)
                    callback?.onGarbageSize(share)
                }
            }
            return result
        }

        /**
         * The cache folders of the installed apps on the shared storage (Android/data/<package>/cache).
         * Null without a context.
         */
        fun scanSystemCache(context: Context?, callback: GarbageScanCallback?): List<GarbageItem>? {
            if (context == null) return null
            val result = mutableListOf<GarbageItem>()
            val dataDir = File(storageRoot(), "Android/data")
            for (info in context.packageManager.getInstalledPackages(0)) {
                if (callback?.isCanceled() == true) break
                val cache = File(File(dataDir, info.packageName), "cache")
                callback?.onScanPath(cache.absolutePath)
                if (!cache.exists()) continue
                val size = sizeOf(cache)
                if (size <= 0) continue
                result.add(GarbageItem(cache.absolutePath, info.packageName, size))
                callback?.onGarbageSize(size)
            }
            return result
        }

        /**
         * From Android 8 other apps' cache sizes come only from StorageStatsManager, which needs usage
         * access and frees nothing; the cache folders on the shared storage are walked as before, so
         * what is counted can be deleted.
         */
        fun scanSystemCacheApi26(context: Context?, callback: GarbageScanCallback?): List<GarbageItem>? {
            return scanSystemCache(context, callback)
        }

        /**
         * The ad and cache folders of the installed targets, and the residue folders (which hold
         * everything the app left) of the targets that are not installed; one entry a folder that
         * holds something. The lists are shared by parallel scans.
         */
        fun scanSubList(
            context: Context,
            targets: List<ScanTarget>,
            adGarbages: MutableList<GarbageInfo>,
            cacheGarbages: MutableList<GarbageInfo>,
            residualGarbages: MutableList<GarbageInfo>,
            callback: GarbageScanCallback?
        ) {
            for (target in targets) {
                if (callback?.isCanceled() == true) break
                if (isInstalled(context, target.packageName)) {
                    scanFolders(target, target.adPaths, adGarbages, callback)
                    scanFolders(target, target.cachePaths, cacheGarbages, callback)
                } else {
                    scanFolders(target, target.residuePaths, residualGarbages, callback)
                }
            }
        }

        private fun scanFolders(
            target: ScanTarget,
            paths: List<String>,
            out: MutableList<GarbageInfo>,
            callback: GarbageScanCallback?
        ) {
            for (path in paths) {
                val folder = File(storageRoot(), path)
                callback?.onScanPath(folder.absolutePath)
                if (!folder.exists()) continue
                val size = sizeOf(folder)
                if (size <= 0) continue
                synchronized(out) {
                    out.add(garbageInfo(folder.absolutePath, target.packageName, GarbageType.TYPE_CACHE, size))
                }
                callback?.onGarbageSize(size)
            }
        }
    }
}
