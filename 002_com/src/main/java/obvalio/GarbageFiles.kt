package obvalio

import android.app.ActivityManager
import android.content.Context
import app.obvalio.GarbageScanner
import com.torsavio.library.function.clean.garbage.AppGarbageName
import java.io.File

/**
 * Cleans one garbage entry by the name the scan gave it: a path is deleted with everything under it,
 * the app-cache entry deletes the installed apps' cache folders, and a running app (named by its
 * package) has its background processes stopped. The memory entry holds nothing to delete: it is
 * freed by stopping the running apps listed beside it.
 */
object GarbageFiles {

    @JvmStatic
    fun deleteFile(context: Context, path: String?): Boolean {
        if (path.isNullOrEmpty() || path == AppGarbageName.MEMORY_CACHE) {
            return false
        }
        if (path == AppGarbageName.SYSTEM_CACHE) {
            GarbageScanner.ScanHelper.scanSystemCache(context, null)?.forEach { item ->
                item.path?.let { File(it).deleteRecursively() }
            }
            return true
        }
        val file = File(path)
        if (file.isAbsolute) {
            return file.deleteRecursively()
        }
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        am.killBackgroundProcesses(path)
        return true
    }
}
