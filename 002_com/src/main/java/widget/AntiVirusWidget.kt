package widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.function.appwidget.AntiVirusIntentActivity

/**
 * Home-screen widget of the antivirus scan: a tap opens AntiVirusIntentActivity, which starts the
 * scan (or, within 2 h of the last one, the finish page).
 */
class AntiVirusWidget : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        appWidgetManager.showOpening(
            context, appWidgetIds, R.layout.lbesec_widget_antivirus, R.id.widget_antivirus,
            AntiVirusIntentActivity.Companion.createIntent(context)
        )
    }
}
