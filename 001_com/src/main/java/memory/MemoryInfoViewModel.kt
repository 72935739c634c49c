/*
 * startScan runs on an IO coroutine. It collects the pids of running processes that do not belong
 * to this app, asks ActivityManager for their memory info and adds up total PSS. A value is posted
 * to cleanedMemory only when the sum is positive. An empty process list, a failed query or a zero
 * sum posts nothing, so observers keep their last value.
 */
package memory

import android.app.ActivityManager
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talvitor.server.ctsquick.function.util.ProcessCleaner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Measures the memory the one-key boost frees: the resident memory (PSS) of the other apps'
 * running processes, posted once as formatted text such as "123.0MB".
 */
class MemoryInfoViewModel : ViewModel() {

    private val cleanedMemory = MutableLiveData<String>()

    fun getCleanedMemory(): MutableLiveData<String> = cleanedMemory

    fun startScan(context: Context) {
        val appContext = context.applicationContext
        // Each call creates a new scope that is not tied to the ViewModel, so two calls run two
        // scans and either may post, even after the ViewModel is cleared.
        CoroutineScope(Dispatchers.IO).launch {
            val activityManager = appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val pids = activityManager.runningAppProcesses.orEmpty()
                .filter { process -> process.pkgList?.contains(appContext.packageName) != true && process.processName != appContext.packageName }
                .map { it.pid }
            if (pids.isEmpty()) return@launch
            // totalPss is in kilobytes.
            val memoryInfos = try {
                activityManager.getProcessMemoryInfo(pids.toIntArray())
            } catch (e: RuntimeException) {
                null
            }
            val totalKb = memoryInfos?.sumOf { it.totalPss.toLong() } ?: 0L
            if (totalKb > 0) {
                // Kilobytes times 1024 gives bytes. For example, 125,952 KB becomes 128,974,848
                // bytes. The two formatted parts are joined with no space between them.
                val parts = ProcessCleaner.formatSize(totalKb * 1024)
                cleanedMemory.postValue(parts[0] + parts[1])
            }
        }
    }
}
