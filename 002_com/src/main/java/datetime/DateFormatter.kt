/*
 * Turns a millisecond timestamp into local date-and-minute text, building a new formatter per
 * call.
 */
package datetime

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateFormatter {
    /** [time] in ms as "2024-01-31 08:05". */
    @JvmStatic
    fun format(time: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(time))
}
