package utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.ContextCompat

/**
 * What the media store and the storage say.
 */
object MediaStoreUtils {
    const val PERMISSION_READ_STORAGE = 1
    const val PERMISSION_WRITE_STORAGE = 2

    /** [permission] 1: read external storage, 2: write external storage. */
    fun hasPermission(context: Context, permission: Int): Boolean {
        val name = when (permission) {
            PERMISSION_READ_STORAGE -> Manifest.permission.READ_EXTERNAL_STORAGE
            PERMISSION_WRITE_STORAGE -> Manifest.permission.WRITE_EXTERNAL_STORAGE
            else -> return false
        }
        return ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED
    }

    /** The highest id in the media store's file table, 0 when it lists nothing. */
    fun getLastMediaId(context: Context): Long = highest(context, MediaStore.Files.FileColumns._ID)

    /** The newest modification time (seconds) in the media store's file table, 0 when none. */
    fun getLastMediaDateId(context: Context): Long = highest(context, MediaStore.Files.FileColumns.DATE_MODIFIED)

    fun storagePath(context: Context): String = Environment.getExternalStorageDirectory().absolutePath

    private fun highest(context: Context, column: String): Long {
        return try {
            context.contentResolver.query(
                MediaStore.Files.getContentUri("external"), arrayOf(column), null, null, "$column DESC"
            )?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getLong(0) else 0L
            } ?: 0L
        } catch (e: Exception) {
            0L
        }
    }
}
