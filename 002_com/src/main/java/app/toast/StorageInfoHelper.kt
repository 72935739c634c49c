package app.toast

import android.os.Environment
import android.os.StatFs

/**
 * Space used on the device's internal storage.
 */
class StorageInfoHelper {
    companion object {
        /** Bytes in use on the data partition. */
        fun getUsedStorageSize(): Long {
            val stat = StatFs(Environment.getDataDirectory().path)
            return stat.totalBytes - stat.availableBytes
        }

        fun formatStorageSize(size: Long): String {
            return SizeFormatter.formatSize(size, false)
        }
    }
}
