package widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.widget.RemoteViews
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.function.appwidget.CleanIntentActivity

/**
 * Home-screen widget of the garbage clean: a tap opens CleanIntentActivity.
 */
class CleanWidget : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val views = RemoteViews(context.packageName, R.layout.lbesec_widget_clean)
        val intent = CleanIntentActivity.Companion.createIntent(context)
        val pendingIntent = PendingIntent.getActivity(
            context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        views.setOnClickPendingIntent(R.id.widget_clean, pendingIntent)
        appWidgetManager.updateAppWidget(appWidgetIds, views)
    }
}
