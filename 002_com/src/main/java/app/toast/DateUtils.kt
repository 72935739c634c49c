package app.toast

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Dates as text. */
object DateUtils {
    /** Today's date in [pattern] (a SimpleDateFormat pattern), e.g. "yyyy年MM月dd日". */
    @JvmStatic
    fun standardDate(pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date())
}
