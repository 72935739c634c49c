package cleaner

import app.toast.AppSettings

/**
 * Keeps the record of what the cleaners removed (in the app's "common" settings).
 */
class CleanManager private constructor() {

    private val recorder = CleanRecorder()

    fun getCleanRecorder(): CleanRecorder = recorder

    class CleanRecorder {
        /** Adds count to the short videos cleaned so far and notes when. */
        fun cleanShortVideo(count: Int) {
            AppSettings.put(KEY_SHORT_VIDEO_COUNT, AppSettings.getInt(KEY_SHORT_VIDEO_COUNT, 0) + count)
            AppSettings.putLong(KEY_SHORT_VIDEO_TIME, System.currentTimeMillis())
        }
    }

    companion object {
        const val KEY_SHORT_VIDEO_COUNT = "clean_short_video_count"
        const val KEY_SHORT_VIDEO_TIME = "clean_short_video_time"
        private val instance = CleanManager()

        @JvmStatic
        fun getInstance(): CleanManager = instance
    }
}
