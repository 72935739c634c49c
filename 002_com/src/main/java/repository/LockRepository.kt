package repository

import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.room.Room
import com.torsavio.library.function.locker.model.LockerDatabase
import l7.AppInfo
import java.util.concurrent.Executors

/**
 * The app lock's data: the installed apps that a launcher can open and the locked apps of [LockerDatabase].
 * [init] reads both off the main thread and posts them: [installLiveData] gets every app (chosen when locked),
 * [riskAppsLiveData] the package names of the locked ones.
 */
class LockRepository private constructor() {
    private val executor = Executors.newSingleThreadExecutor()

    private var database: LockerDatabase? = null

    private var riskApps = MutableLiveData<List<String>>()

    private var install = MutableLiveData<List<AppInfo>>()

    val riskAppsLiveData: LiveData<List<String>>
        get() = riskApps

    val installLiveData: LiveData<List<AppInfo>>
        get() = install

    /**
     * Starts a new read. Each call hands out new LiveData, so the observers of a new page get only this read, not
     * the list an earlier page was given.
     */
    fun init(context: Context) {
        val appContext = context.applicationContext
        val riskTarget = MutableLiveData<List<String>>()
        val installTarget = MutableLiveData<List<AppInfo>>()
        riskApps = riskTarget
        install = installTarget
        executor.execute {
            val locked = database(appContext).getLockedAppsDao().getLockedApps().map { it.packageName }.toSet()
            val apps = installedApps(appContext, locked)
            riskTarget.postValue(apps.filter { it.isChosen }.map { it.packageName })
            installTarget.postValue(apps)
        }
    }

    private fun database(context: Context): LockerDatabase =
        database ?: Room.databaseBuilder(context, LockerDatabase::class.java, DATABASE_NAME).build().also {
            database = it
        }

    /** The apps with a launcher entry, this app left out, by name. */
    private fun installedApps(context: Context, locked: Set<String>): List<AppInfo> {
        val pm = context.packageManager
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        return pm.queryIntentActivities(launcher, 0)
            .filter { it.activityInfo.packageName != context.packageName }
            .distinctBy { it.activityInfo.packageName }
            .map {
                val pkg = it.activityInfo.packageName
                AppInfo(pkg, it.loadLabel(pm).toString(), it.loadIcon(pm), pkg in locked)
            }
            .sortedBy { it.name }
    }

    companion object {
        /** The database file; LockerDatabase_Impl is Room's implementation of it. */
        const val DATABASE_NAME = "locker.db"

        private val holder by lazy { LockRepository() }

        @JvmStatic
        fun getRepository(): LockRepository = holder
    }
}
