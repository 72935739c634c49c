/*
 * Scans for junk files through the ObvaLioManager singleton, groups the results into five
 * categories, lets the user toggle items, and deletes the checked ones, publishing progress
 * through LiveData. loadExpandData runs the scan on an eight-thread pool, then hands the
 * per-category child lists to onScanFinished on the main thread. That method fills the summary
 * groups by index from those lists. mItemBeanList and mExpandLiveData are parallel lists, so index
 * i in both must be the same category. clearData cancels the work, closes the pool and destroys
 * the manager.
 */
package com.torsavio.library.function.clean

import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talvitor.server.ctsquick.App
import app.obvalio.ObvaLioManager
import obvalio.GarbageFiles
import app.obvalio.GarbageGroupItem as GarbageGroup
import app.obvalio.GarbageInfo
import app.obvalio.GarbageFileItem as GarbageItem
import app.obvalio.GarbageScanListener
import com.torsavio.library.R
import com.torsavio.library.function.clean.garbage.GarbageCategory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.Executors

class CleanViewModel : ViewModel() {

    companion object {
        private const val TAG = "CleanViewModel"
    }

    /**
     * Holds the scan started by loadExpandData so clearData can cancel it while it is still
     * active.
     */
    private var mScanFileJob: Job? = null

    /**
     * 缓存依赖信息
     */
    private val mItemBeanList: MutableLiveData<MutableList<GarbageGroup>> = MutableLiveData()

    /**
     * mItemBeanList 中缓存 状态信息定位条目到实际 展开条目状态信息
     */
    private val mExpandLiveData: MutableLiveData<MutableList<MutableList<GarbageItem>>> =
        MutableLiveData()

    /**
     * Starts at 0 and is updated from the scan listener while scanning and again when the scan
     * finishes.
     */
    private val mTotalSize: MutableLiveData<Long> = MutableLiveData(0L)
    private val mSelectedSize: MutableLiveData<Long> = MutableLiveData()
    private val mScanningFile: MutableLiveData<String> = MutableLiveData()
    private val mCleanGarbageSize: MutableLiveData<Long> = MutableLiveData()
    private val mCleanGarbageComplete: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Backs both the scan and the clean coroutines; clearData closes it, which shuts the executor
     * down.
     */
    private var cleanThreads = Executors.newFixedThreadPool(8).asCoroutineDispatcher()

    /**
     * Maps scan records to list items, all checked by default. Type 0 uses the file icon and type
     * 1 the ad icon. Any other type tries the owning app's icon and passes icon resource 0. Null
     * or empty input yields an empty list.
     */
    private fun garbageInfoList2BeanList(
        from: List<GarbageInfo>?,
        type: Int
    ): MutableList<GarbageItem> {
        val context = App.getContext()
        val res = context.resources
        val packageManager = context.packageManager
        val to: MutableList<GarbageItem> = mutableListOf()
        if (from.isNullOrEmpty()) {
            return to
        }
        for (info in from) {
            var bean: GarbageItem
            when (type) {
                0 -> bean = GarbageItem(
                    R.drawable.ic_file,
                    info.getAppGarbageName(), true, null, info
                )

                1 -> bean = GarbageItem(
                    R.drawable.ic_ad,
                    info.getAppGarbageName(), true, null, info
                )

                else -> if (TextUtils.isEmpty(info.getAppPackageName()) || packageManager == null) {
                    bean = GarbageItem(
                        R.drawable.ic_file, info.getAppGarbageName(),
                        true, null, info
                    )
                } else {
                    try {
                        bean = GarbageItem(
                            0, info.getAppGarbageName(), true,
                            getAppIcon(info.getAppPackageName()!!, packageManager), info
                        )
                    } catch (t: PackageManager.NameNotFoundException) {
                        bean = GarbageItem(
                            R.drawable.ic_file, info.getAppGarbageName(),
                            true, null, info
                        )
                    }
                }
            }

            to.add(bean)
        }
        return to
    }

    /**
     * Throws NameNotFoundException when the package is not installed; the caller handles it.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    private fun getAppIcon(pkgName: String, packageManager: PackageManager): Drawable {
        val applicationInfo = packageManager.getApplicationInfo(pkgName, 0)
        return applicationInfo.loadIcon(packageManager)
    }

    /**
     * 获取扫描结果
     */
    internal
    /**
     * Builds five fresh child lists from the manager's copied results, in the same order as
     * initItemBeanList: cache, ad, uninstall, apk, system. Cache and uninstall lists use type 2 to
     * get app icons.
     */
    val scanResult: MutableList<MutableList<GarbageItem>>
        get() {
            val ins = ObvaLioManager.getInstance()
            val beans: MutableList<MutableList<GarbageItem>> = mutableListOf()

            //缓存垃圾；Other Garbage 归类到缓存；
            beans.add(garbageInfoList2BeanList(ins.copyCacheGarbages(), 2))
            // 广告残留；
            beans.add(garbageInfoList2BeanList(ins.copyAdGarbages(), 1))
            // 卸载残留；
            beans.add(garbageInfoList2BeanList(ins.copyUninstallGarbages(), 2))
            // 安装包；
            beans.add(garbageInfoList2BeanList(ins.copyApkFiles(), 0))
            // 无用系统文件；
            beans.add(garbageInfoList2BeanList(ins.copySystemGarbages(), 0))

            return beans
        }

    val expandLiveData: LiveData<MutableList<MutableList<GarbageItem>>>
        get() = mExpandLiveData

    /**
     * Creates the five summary groups whose order must match scanResult. It uses setValue, so it
     * must run on the main thread.
     */
    private fun initItemBeanList() {
        val itemBeanList: MutableList<GarbageGroup> = mutableListOf()
        var clazz = GarbageGroup()
        clazz.setCategory(GarbageCategory.CACHE_GARBAGE)
        itemBeanList.add(clazz)
        clazz = GarbageGroup()
        clazz.setCategory(GarbageCategory.AD_GARBAGE)
        itemBeanList.add(clazz)
        clazz = GarbageGroup()
        clazz.setCategory(GarbageCategory.UNLOAD_RESIDUE)
        itemBeanList.add(clazz)
        clazz = GarbageGroup()
        clazz.setCategory(GarbageCategory.INSTALL_PACKAGE)
        itemBeanList.add(clazz)
        clazz = GarbageGroup()
        clazz.setCategory(GarbageCategory.OTHER_GARBAGE)
        itemBeanList.add(clazz)
        mItemBeanList.setValue(itemBeanList)
    }

    /**
     * Only fills the groups when both lists have the same length, which is normally five. Each
     * group is sized by summing its children and marked state 1 if it has items or 2 if it is
     * empty. Its selected size equals its full size because every child starts checked. If the
     * groups were never initialized, the loop is skipped.
     */
    internal fun onScanFinished(list: MutableList<MutableList<GarbageItem>>?) {
        val ins = ObvaLioManager.getInstance()
        // 更新扫描总数据大小；
        mTotalSize.postValue(ins.getTotalGarbageSize())
        // 更新集合大小；
        mExpandLiveData.postValue(list)
        // 展开缓存默认全部被被选中
        val itemBeanList = mItemBeanList.getValue()
        // Init default
        val res = App.getContext().resources
        if (itemBeanList != null && list != null && list.size == itemBeanList.size) {
            for (i in 0..<itemBeanList.size) {
                val item = itemBeanList[i]
                item.setIconRes(R.drawable.ic_checked)
                val elements = list[i]
                var size = 0L
                for (c in elements) {
                    size += c.getSize()
                }
                item.setState(if (elements.isNotEmpty()) 1 else 2)
                item.setSelectedSize(size)
                item.setSize(size)
            }
        }
        mItemBeanList.postValue(itemBeanList)
        // Selected total starts as the whole garbage size, matching the all-checked default.
        mSelectedSize.postValue(ins.getTotalGarbageSize())
    }

    /**
     * Blocks until the manager's scan completes, then reads its results.
     */
    private fun scanGarbage(): MutableList<MutableList<GarbageItem>> {
        ObvaLioManager.getInstance().scanAllGarbage()
        return this.scanResult
    }

    /**
     * Each step is guarded by one catch, so a failure in an earlier step skips the later ones.
     */
    fun clearData() {
        try {
            if (mScanFileJob?.isActive == true) {
                mScanFileJob?.cancel()
            }
            cleanThreads.cancel()
            cleanThreads.cancelChildren()
            cleanThreads.close()
            ObvaLioManager.destroy()
        } catch (t: Exception) {
            t.printStackTrace()
        }
    }

    /**
     * Adds a signed delta to the running selected total; it uses setValue, so the call must be on
     * the main thread.
     */
    private fun updateSelectedSize(selectedSize: Long) {
        val old = mSelectedSize.value ?: 0L
        mSelectedSize.value = old + selectedSize
    }

    /**
     * Toggles one child and adjusts its group and the selected total by the child's size. Example:
     * a checked 300-byte item becomes unchecked, giving a delta of -300. Out-of-range positions
     * return without changing anything.
     */
    fun changeExpandItemSelectState(parentPosition: Int, childPosition: Int) {
        if (mExpandLiveData.value == null) {
            return
        }
        val value = mExpandLiveData.getValue()
        if (value == null || value.size <= parentPosition) {
            return
        }
        // 更新展开View
        val itemBeans: MutableList<GarbageItem> = value.get(parentPosition)
        if (itemBeans.size <= childPosition) {
            return
        }
        val itemBean = itemBeans.get(childPosition)
        val b = itemBean.isChecked()
        itemBean.setChecked(!b)
        // 更新分类View选中大小
        val itemBeans1 = mItemBeanList.getValue()
        val beanCache = if (itemBeans1 == null) null else itemBeans1.get(parentPosition)
        if (beanCache == null) {
            return
        }
        val size = itemBean.getSize()
        beanCache.setSize(beanCache.getSize() + (if (b) -size else size))
        updateSelectedSize(if (b) -size else size)
        // 实时刷新Item
        val itemBeansCache = mItemBeanList.getValue()
        val beanUi = if (itemBeansCache == null) null else itemBeansCache.get(parentPosition)
        if (beanUi != null) {
            beanUi.setSize(beanCache.getSize())
        }
    }

    /**
     * The listener is registered after the launch, so path and size updates posted before it is
     * set are not seen.
     */
    fun loadExpandData() {
        mScanFileJob = GlobalScope.launch(cleanThreads) {
            scanGarbage()
            withContext(Dispatchers.Main) {
                onScanFinished(scanResult)
            }
        }
        val ins = ObvaLioManager.getInstance()
        ins.setListener(object : GarbageScanListener {
            override fun onScanPath(path: String) {
                mScanningFile.postValue(path)
            }

            // Reports the manager's running total rather than the per-call size.
            override fun onGarbageSize(size: Long) {
                mTotalSize.postValue(ins.getTotalGarbageSize())
            }
        })
    }

    /**
     * 全选清理缓存：分类ViewGroup实时计算
     */
    fun cleanAllSelected() {
        // Posts a countdown starting from the selected total and lowers it by each deleted item's
        // size. Example: with 1000 selected and checked items of 400 and 600, it posts 1000, then
        // 600, then 0. The first two deletions each pause 500 ms. Any exception ends the loop
        // silently, but completion is still posted; if there are no child lists, completion is
        // never posted.
        GlobalScope.launch(cleanThreads) {
            var remaining = mSelectedSize.value
            mCleanGarbageSize.postValue(remaining)
            // 清理优化
            ObvaLioManager.getInstance().recordCleanTime()
            val value = mExpandLiveData.getValue()
            var i = 0
            if (value != null) {
                try {
                    for (elements in value) {
                        for (c in elements) {
                            if (!c.isChecked()) {
                                continue
                            }

                            GarbageFiles.deleteFile(App.getContext(), c.getName())

                            if (i == 0 || i == 1) {
                                i++
                                SystemClock.sleep(500)
                            }

                            remaining = remaining!! - c.getSize()
                            mCleanGarbageSize.postValue(remaining)
                        }
                    }
                } catch (t: Exception) {
                }
                mCleanGarbageComplete.postValue(true)
            }
        }
    }

    /**
     * Lazily creates the default groups on first read, so the first read must be on the main
     * thread.
     */
    val itemBeanLiveData: LiveData<MutableList<GarbageGroup>>
        get() {
            if (mItemBeanList.getValue() == null) {
                initItemBeanList()
            }
            return mItemBeanList
        }

    val totalGarbageSize: LiveData<Long>
        get() = mTotalSize

    val selectedGarbageSize: LiveData<Long>
        get() = mSelectedSize

    val scanningFile: LiveData<String>
        get() = mScanningFile

    /**
     * Exposed as mutable, so observers can also write to it.
     */
    val cleanGarbageSize: MutableLiveData<Long>
        get() = mCleanGarbageSize

    val cleanGarbageComplete: MutableLiveData<Boolean>
        get() = mCleanGarbageComplete
}
