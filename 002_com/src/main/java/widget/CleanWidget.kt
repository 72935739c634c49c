/*
 * Fills each instance of the garbage-clean widget with its layout and sends a tap on widget_clean
 * to CleanIntentActivity.
 */
package widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.function.appwidget.CleanIntentActivity

/**
 * Home-screen widget of the garbage clean: a tap opens CleanIntentActivity.
 */
class CleanWidget : AppWidgetProvider() {

    /**
     * One call serves all the ids, so every instance looks and behaves alike.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        appWidgetManager.showOpening(
            context, appWidgetIds, R.layout.lbesec_widget_clean, R.id.widget_clean,
            CleanIntentActivity.Companion.createIntent(context)
        )
    }
}
