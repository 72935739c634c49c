package logging

/**
 * The app's log: writes to android.util.Log under the tag "App". With arguments, the message is a
 * String.format pattern.
 */
object Log {
    private const val TAG = "App"

    private fun text(message: String, args: Array<out Any?>): String =
        if (args.isEmpty()) message else String.format(message, *args)

    @JvmStatic
    fun info(message: String, vararg args: Any?) {
        android.util.Log.i(TAG, text(message, args))
    }

    @JvmStatic
    fun debug(message: String, vararg args: Any?) {
        android.util.Log.d(TAG, text(message, args))
    }
}
