package widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.widget.RemoteViews
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.function.appwidget.AntiVirusIntentActivity

/**
 * Home-screen widget of the antivirus scan: a tap opens AntiVirusIntentActivity, which starts the
 * scan (or, within 2 h of the last one, the finish page).
 */
class AntiVirusWidget : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val views = RemoteViews(context.packageName, R.layout.lbesec_widget_antivirus)
        val intent = AntiVirusIntentActivity.Companion.createIntent(context)
        val pendingIntent = PendingIntent.getActivity(
            context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        views.setOnClickPendingIntent(R.id.widget_antivirus, pendingIntent)
        appWidgetManager.updateAppWidget(appWidgetIds, views)
    }
}
