/*
 * Binds a layout and its tap intent for the widget providers.
 */
package widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews

/**
 * Shows [layout] in the given widgets; a tap on [viewId] starts [intent].
 */
internal fun AppWidgetManager.showOpening(
    context: Context, appWidgetIds: IntArray, layout: Int, viewId: Int, intent: Intent
) {
    // Equal intents under request code 0 share one pending intent, and FLAG_UPDATE_CURRENT
    // refreshes its extras; Android 12 and later require the mutability flag.
    val pendingIntent = PendingIntent.getActivity(
        context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
    val views = RemoteViews(context.packageName, layout)
    views.setOnClickPendingIntent(viewId, pendingIntent)
    updateAppWidget(appWidgetIds, views)
}
