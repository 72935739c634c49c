package widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.widget.RemoteViews
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.function.appwidget.AccelerateIntentActivity

/**
 * The one-key boost home-screen widget: a tap opens AccelerateIntentActivity, which starts the
 * boost (or, inside its cooldown, the finish page).
 */
class BoostWidget : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val intent = AccelerateIntentActivity.Companion.createIntent(context)
        val pendingIntent = PendingIntent.getActivity(
            context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        for (appWidgetId in appWidgetIds) {
            val views = RemoteViews(context.packageName, R.layout.boost_widget_layout)
            views.setOnClickPendingIntent(R.id.boost_widget_root, pendingIntent)
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }
}
