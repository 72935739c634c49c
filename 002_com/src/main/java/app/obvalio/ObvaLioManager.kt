/*
 * Scans the device for several kinds of garbage on a shared pool of eight threads and keeps one
 * process-wide instance that holds the results in a list per category. The results are mirrored as
 * JSON into the garbage_clean_config preferences, and construction restores them. scanAllGarbage
 * clears the results, runs four scan tasks at once and waits for all of them, then totals the
 * sizes, saves the results and stamps the scan time. While a scan runs, the scanners report
 * progress through the callback methods, which add to the running total and pass it on to the
 * optional listener. Readers get copies of the lists, not the live lists.
 */
package app.obvalio

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.text.format.DateUtils
import androidx.core.content.edit
import com.talvitor.server.ctsquick.App
import app.toast.SizeFormatter
import com.torsavio.library.function.clean.garbage.AppGarbageName
import com.torsavio.library.function.clean.garbage.GarbageDescription
import com.torsavio.library.function.clean.garbage.GarbageType
import com.alibaba.fastjson.JSON
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * Scans for garbage, keeps the last scan results and persists them in shared preferences.
 */
class ObvaLioManager : GarbageScanCallback {
    companion object {
        private var INSTANCE: ObvaLioManager? = null

        @Synchronized
        fun getInstance(): ObvaLioManager {
            // The first call builds the manager, and its init block restores the saved results
            // before the instance is returned.
            return INSTANCE ?: ObvaLioManager().also { INSTANCE = it }
        }

        /**
         * Clears the in-memory results but keeps the stored preferences, closes the pool and
         * detaches the context. A later getInstance call then builds and restores a new instance.
         */
        fun destroy() {
            INSTANCE?.let { manager ->
                manager.clearResults()
                manager.shutdown()
                manager.context = null
            }
            INSTANCE = null
            System.gc()
        }
    }

    /**
     * Held for the whole of a scan in scanAllGarbage and also released by shutdown.
     */
    private val lock: Lock by lazy {
        ReentrantLock()
    }
    /**
     * adGarbages, cacheGarbages and uninstallGarbages are refilled together only at the end of
     * ScanGarbageForAppsTask.
     */
    private val adGarbages: MutableList<GarbageInfo> by lazy {
        mutableListOf()
    }
    private val cacheGarbages: MutableList<GarbageInfo> by lazy {
        mutableListOf()
    }
    private val uninstallGarbages: MutableList<GarbageInfo> by lazy {
        mutableListOf()
    }
    private val apkFiles: MutableList<GarbageInfo> by lazy {
        mutableListOf()
    }
    /**
     * Each scan appends the running-app entries here and then one memory entry.
     */
    private val systemGarbages: MutableList<GarbageInfo> by lazy {
        mutableListOf()
    }
    /**
     * Filled only by restoreScanResults and written back only when it holds entries.
     */
    private val runningGarbages: MutableList<GarbageInfo> by lazy {
        mutableListOf()
    }
    /**
     * The outer scan jobs and all their children run on this dispatcher. After shutdown closes it,
     * it can run no new work.
     */
    private val scope = Executors.newFixedThreadPool(8).asCoroutineDispatcher()

    /**
     * Taken from App once, at construction. Once destroy sets it to null, preferences is null too,
     * so every method that uses preferences does nothing or returns false.
     */
    private var context: Context? = App.getContext()

    /**
     * Grows during a scan through onGarbageSize, then computeTotalSize overwrites it with the sum
     * of the stored lists.
     */
    private var totalGarbageSize = 0L
    private var listener: GarbageScanListener? = null
    private var appCacheGarbage: GarbageInfo? = null
    /**
     * Passed to the scanners through isCanceled. clearResults and every finished scan reset it to
     * false.
     */
    private var canceled = false

    /**
     * Kept so that shutdown can cancel these jobs and their children.
     */
    private var scanJob: Job? = null
    private var appsScanJob: Job? = null

    /**
     * Read again on every access, so it follows the current context and becomes null once destroy
     * clears that context.
     */
    private val preferences: SharedPreferences?
        get() = context?.getSharedPreferences("garbage_clean_config", Context.MODE_PRIVATE)


    init {
        restoreScanResults()
    }

    /**
     * True only when a clean was recorded less than five minutes ago. With no stored time, the
     * default of 0 makes the difference large, so the result is false.
     */
    fun isCleanedRecently(): Boolean {
        return preferences?.let { pref ->
            val lastCleanTime = pref.getLong("last_clean_time", 0)
            System.currentTimeMillis() - lastCleanTime <
                    TimeUnit.MINUTES.toMillis(5L)
        } ?: false
    }

    /**
     * When this is true, scanAllGarbage returns early and the previous results stay in place.
     */
    fun isScannedRecently(): Boolean {
        return preferences?.let { pref ->
            val lastScanTime = pref.getLong("last_scan_time", 0)
            System.currentTimeMillis() - lastScanTime <
                    TimeUnit.MINUTES.toMillis(3L)
        } ?: false
    }

    /**
     * Each key is applied only when it is present. A missing key leaves that in-memory list as it
     * is, and a present key replaces the whole list.
     */
    fun restoreScanResults() {
        preferences?.let { pref ->
            totalGarbageSize = pref.getLong("last_scan_garbage_size", 0)

            pref.getString("last_scan_all_ad_garbage", null)?.let { jsonStr ->
                adGarbages.clear()
                adGarbages.addAll(JSON.parseArray(jsonStr, GarbageInfo::class.java))
            }

            pref.getString("last_scan_all_cache_garbage", null)?.let { jsonStr ->
                cacheGarbages.clear()
                cacheGarbages.addAll(JSON.parseArray(jsonStr, GarbageInfo::class.java))
            }

            pref.getString("last_scan_all_uninstall_garbage", null)?.let { jsonStr ->
                uninstallGarbages.clear()
                uninstallGarbages.addAll(JSON.parseArray(jsonStr, GarbageInfo::class.java))
            }

            pref.getString("last_scan_all_apk_files", null)?.let { jsonStr ->
                apkFiles.clear()
                apkFiles.addAll(JSON.parseArray(jsonStr, GarbageInfo::class.java))
            }

            pref.getString("last_scan_all_system_garbage", null)?.let { jsonStr ->
                systemGarbages.clear()
                systemGarbages.addAll(JSON.parseArray(jsonStr, GarbageInfo::class.java))
            }

            pref.getString("last_scan_all_app_running", null)?.let { jsonStr ->
                runningGarbages.clear()
                runningGarbages.addAll(JSON.parseArray(jsonStr, GarbageInfo::class.java))
            }

            pref.getString("last_scan_app_cache", null)?.let { jsonStr ->
                appCacheGarbage = JSON.parseObject(jsonStr, GarbageInfo::class.java)
            }
        }
    }

    /**
     * Resets the in-memory totals, the category lists and the cancel flag. The stored preferences
     * are left untouched.
     */
    fun clearResults() {
        totalGarbageSize = 0
        adGarbages.clear()
        cacheGarbages.clear()
        uninstallGarbages.clear()
        apkFiles.clear()
        systemGarbages.clear()
        appCacheGarbage = null
        canceled = false
    }

    /**
     * Writes every category in one preferences edit. The core-ktx edit helper applies the edit
     * asynchronously by default.
     */
    fun saveScanResults() {
        preferences?.let { pref ->
            pref.edit {
                putLong("last_scan_garbage_size", totalGarbageSize)

                // An empty list is written too ("[]"), so an older stored entry for that key does
                // not survive.
                putString("last_scan_all_ad_garbage", JSON.toJSONString(adGarbages))

                putString("last_scan_all_cache_garbage", JSON.toJSONString(cacheGarbages))

                putString(
                    "last_scan_all_uninstall_garbage",
                    JSON.toJSONString(uninstallGarbages))

                putString("last_scan_all_apk_files", JSON.toJSONString(apkFiles))

                putString("last_scan_all_system_garbage", JSON.toJSONString(systemGarbages))

                // With no app cache entry an empty string is stored, so an older stored entry is
                // overwritten.
                if (appCacheGarbage != null) {
                    putString("last_scan_app_cache", JSON.toJSONString(appCacheGarbage))
                } else {
                    putString("last_scan_app_cache", "")
                }

                // An empty list is skipped, so any earlier stored running-app list stays.
                if (runningGarbages.isNotEmpty()) {
                    putString("last_scan_all_app_running", JSON.toJSONString(runningGarbages))
                }
            }
        }
    }

    @Synchronized
    fun scanAllGarbage() {
        try {
            // If tryLock fails, the else branch waits for the lock, and finally then releases it
            // without running a scan.
            if (lock.tryLock()) {
                // If a scan ran within the last three minutes, the method stops here, and finally
                // still releases the lock.
                if (isScannedRecently()) {
                    return
                }

                // Clears before launching, so each task starts from empty results.
                clearResults()
                // Each of the four tasks counts down once when it completes, whether it ends
                // normally, throws or is cancelled; this call blocks until every scan has finished.
                val latch = CountDownLatch(4)

                // The outer job only starts four children. They run at the same time on the pool,
                // and each writes to its own field.
                scanJob = GlobalScope.launch(scope) {
                    // This task blocks its pool thread while its own four sub-scans run on the
                    // same pool.
                    launch(scope) {
                        val appsTask = ScanGarbageForAppsTask()
                        appsTask.scanGarbageForApps()
                    }.invokeOnCompletion { latch.countDown() }

                    launch(scope) {
                        apkFiles.clear()
                        apkFiles.addAll(
                            GarbageScanner.ScanHelper.scanApkFiles(
                                context = App.getContext(),
                                callback = this@ObvaLioManager
                            )
                        )
                    }.invokeOnCompletion { latch.countDown() }

                    launch(scope) {
                        // The running-app entries go into systemGarbages, followed by the memory
                        // entry.
                        var runAppGarbages = GarbageScanner.ScanHelper.scanRunningApps(App.getContext(), this@ObvaLioManager)
                        systemGarbages.addAll(runAppGarbages)
                        systemGarbages.add(createMemoryGarbage())
                    }.invokeOnCompletion { latch.countDown() }

                    launch(scope) {
                        var appCacheItems: List<GarbageItem>? = null
                        // Devices on API 26 or later use a separate system-cache scanner.
                        if (Build.VERSION.SDK_INT >= 26) {
                            appCacheItems = GarbageScanner.ScanHelper.scanSystemCacheApi26(
                                context = App.getContext(),
                                callback = this@ObvaLioManager
                            )
                        } else {
                            appCacheItems = GarbageScanner.ScanHelper.scanSystemCache(
                                context = App.getContext(),
                                callback = this@ObvaLioManager
                            )
                        }

                        // A null result leaves appCacheGarbage null, as clearResults left it.
                        // Otherwise one SYSTEM_CACHE entry groups all the items, and its totalSize
                        // is their sum: items of 10 and 30 bytes give 40.
                        if (appCacheItems != null) {
                            appCacheGarbage = GarbageInfo()
                            appCacheGarbage?.appGarbageName = AppGarbageName.SYSTEM_CACHE
                            appCacheGarbage?.garbageType = GarbageType.TYPE_CACHE
                            appCacheItems.forEach { item ->
                                appCacheGarbage!!.subGarbages.add(item)
                                appCacheGarbage!!.totalSize += item.garbageSize
                            }
                        }
                    }.invokeOnCompletion { latch.countDown() }
                }

                // wait until all four scan tasks have finished
                latch.await()
                // Replaces the running total built up by the callbacks with the sum of what the
                // lists actually hold.
                computeTotalSize()
                saveScanResults()
                canceled = false
                // Stamped last, so the three-minute skip applies only after a scan that got this
                // far.
                recordScanTime()
            } else {
                lock.lock()
            }
        } catch (e: Exception) {
        } finally {
            // Releases the lock taken by tryLock or by lock.
            lock.unlock()
        }
    }

    fun setListener(listener: GarbageScanListener) {
        this.listener = listener
    }

    /**
     * Cancels both outer jobs and their children, then closes the pool, which also shuts down its
     * executor. Any exception in this sequence, including one from unlock when this thread does
     * not hold the lock, is caught and printed.
     */
    fun shutdown() {
        try {
            listener = null
            scanJob?.let { job -> job.cancelChildren() }
            appsScanJob?.let { job -> job.cancelChildren() }
            appsScanJob?.cancel()
            scanJob?.cancel()
            scope.cancel(null)
            scope.cancelChildren(null)
            scope.close()
            lock.unlock()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Adds up five lists plus the app cache entry. runningGarbages is not counted. For example,
     * ads of 100, APKs of 50, a cache entry of 20 and nothing else give 170.
     */
    fun computeTotalSize() {
        var total = 0L
        total += sumSizes(adGarbages)
        total += sumSizes(apkFiles)
        total += sumSizes(systemGarbages)
        total += sumSizes(cacheGarbages)
        total += sumSizes(uninstallGarbages)

        appCacheGarbage?.let { cache ->
            total += cache.totalSize
        }
        totalGarbageSize = total
    }

    fun recordScanTime() {
        // isScannedRecently compares against this stamp.
        preferences?.let { pref ->
            pref.edit {
                putLong("last_scan_time", System.currentTimeMillis())
            }
        }
    }

    /**
     * Reads the previous clean time before overwriting it in the same edit. If the previous clean
     * was earlier today, today_clean_count goes up by one, so 2 becomes 3. Otherwise the count
     * restarts at 1.
     */
    fun recordCleanTime() {
        preferences?.let { pref ->
            pref.edit {
                val lastCleanTime = pref.getLong("last_clean_time", 0)
                putLong("last_clean_time", System.currentTimeMillis())
                if (DateUtils.isToday(lastCleanTime)) {
                    val count = pref.getInt("today_clean_count", 0) + 1
                    putInt("today_clean_count", count)
                } else {
                    putInt("today_clean_count", 1)
                }
            }
        }
    }

    /**
     * Called from the scanner threads and passed on only while a listener is set.
     */
    override fun onScanPath(path: String?) {
        listener?.onScanPath(path)
    }

    /**
     * Can be called from several pool threads at once. It adds each reported size to the running
     * total before passing it on.
     */
    override fun onGarbageSize(size: Long) {
        totalGarbageSize += size
        listener?.onGarbageSize(size)
    }

    override fun isCanceled(): Boolean {
        return canceled
    }

    /**
     * Creates one entry that stands for available memory and is marked as recommended for cleanup.
     */
    private fun createMemoryGarbage(): GarbageInfo {
        return GarbageInfo().apply {
            garbageType = GarbageType.TYPE_MEMORY
            // The available memory in whole MB, as bytes like the other sizes: 512 MB becomes 536870912.
            totalSize = (SizeFormatter.getAvailableMemoryMb() * 1024 * 1024)
            appGarbageName = AppGarbageName.MEMORY_CACHE
            descp = GarbageDescription.RECOMMENDED_CLEAN_UP
        }
    }

    /**
     * Each copy method returns a new list, so later changes to the live list do not show through
     * it.
     */
    fun copyAdGarbages(): List<GarbageInfo> {
        return adGarbages.toMutableList()
    }

    fun copyApkFiles(): List<GarbageInfo> {
        return apkFiles.toMutableList()
    }

    /**
     * The app cache entry, when present, is appended after the cache entries.
     */
    fun copyCacheGarbages(): MutableList<GarbageInfo> {
        val resultList = cacheGarbages.toMutableList()
        appCacheGarbage?.let { cache ->
            resultList.add(cache)
        }
        return resultList
    }

    fun getTotalGarbageSize(): Long {
        return totalGarbageSize
    }

    fun copySystemGarbages(): List<GarbageInfo> {
        return systemGarbages.toMutableList()
    }

    fun copyUninstallGarbages(): List<GarbageInfo> {
        return uninstallGarbages.toMutableList()
    }

    /**
     * An empty list gives 0.
     */
    fun sumSizes(list: List<GarbageInfo>): Long {
        var total = 0L
        for (info in list) {
            total += info.totalSize
        }
        return total
    }

    /**
     * Splits the registered scan targets into four parts and scans them in parallel.
     */
    inner class ScanGarbageForAppsTask {
        /**
         * Splits the targets into four slices using integer division, and the last slice takes the
         * remainder. Ten targets give 0–2, 2–4, 4–6 and 6–10. Fewer than four targets leave the
         * first three slices empty and put every target in the fourth.
         */
        fun scanGarbageForApps() {
            val targets = ScanRegistryHolder.getInstance().targets
            val targetCount = targets.size
            val scanContext = context

            // All four slices append to these same three lists.
            var rubbishPkgs = mutableListOf<GarbageInfo>()
            var reSddInfos = mutableListOf<GarbageInfo>()
            var residualInfos = mutableListOf<GarbageInfo>()

            val subList1 = targets.subList(0, targetCount / 4)
            val subList2 = targets.subList(targetCount / 4, targetCount / 4 * 2)
            val subList3 = targets.subList(targetCount / 4 * 2, targetCount / 4 * 3)
            val subList4 = targets.subList(targetCount / 4 * 3, targetCount)

            // Without a context nothing is scanned, and the three result lists are left as they
            // are.
            if (scanContext != null) {
                val latch = CountDownLatch(4)

                // The children inherit the pool dispatcher from the outer launch. Each child
                // counts the latch down after its scanSubList call returns.
                appsScanJob = GlobalScope.launch(scope) {
                    launch {
                        GarbageScanner.ScanHelper.scanSubList(
                            scanContext,
                            subList1,
                            rubbishPkgs,
                            reSddInfos,
                            residualInfos,
                            this@ObvaLioManager
                        )
                        latch.countDown()
                    }
                    launch {
                        GarbageScanner.ScanHelper.scanSubList(
                            scanContext,
                            subList2,
                            rubbishPkgs,
                            reSddInfos,
                            residualInfos,
                            this@ObvaLioManager
                        )
                        latch.countDown()
                    }
                    launch {
                        GarbageScanner.ScanHelper.scanSubList(
                            scanContext,
                            subList3,
                            rubbishPkgs,
                            reSddInfos,
                            residualInfos,
                            this@ObvaLioManager
                        )
                        latch.countDown()
                    }
                    launch {
                        GarbageScanner.ScanHelper.scanSubList(
                            scanContext,
                            subList4,
                            rubbishPkgs,
                            reSddInfos,
                            residualInfos,
                            this@ObvaLioManager
                        )
                        latch.countDown()
                    }
                }

                // wait until all four scan tasks have finished
                latch.await()

                // The live lists are refilled only after all four slices finish. Each is cleared
                // first, so it holds only this scan's entries.
                adGarbages.clear()
                adGarbages.addAll(rubbishPkgs)
                cacheGarbages.clear()
                cacheGarbages.addAll(reSddInfos)
                uninstallGarbages.clear()
                uninstallGarbages.addAll(residualInfos)
            }
        }
    }
}
