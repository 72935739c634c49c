package widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.function.appwidget.AccelerateIntentActivity

/**
 * The one-key boost home-screen widget: a tap opens AccelerateIntentActivity, which starts the
 * boost (or, inside its cooldown, the finish page).
 */
class BoostWidget : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        appWidgetManager.showOpening(
            context, appWidgetIds, R.layout.boost_widget_layout, R.id.boost_widget_root,
            AccelerateIntentActivity.Companion.createIntent(context)
        )
    }
}
