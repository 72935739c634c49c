package helper;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.talvitor.server.ctsquick.App;

import java.util.concurrent.TimeUnit;

import app.toast.AppSettings;
import widget.AntiVirusWidget;
import widget.BoostWidget;
import widget.CleanWidget;

/**
 * Decides when the main screen may offer one of the app's widgets: at most one offer a day, and
 * only for a widget that is not on the home screen yet.
 */
public final class WidgetStateManager {
    public static final WidgetStateManager instance = new WidgetStateManager();

    private static final String KEY_LAST_OFFER = "key_widget_offer_time";
    private static final long OFFER_INTERVAL = TimeUnit.DAYS.toMillis(1);

    private WidgetStateManager() {
    }

    public boolean shouldShowBoostWidget() {
        return isOfferDue() && !isAdded(BoostWidget.class);
    }

    public boolean shouldShowCleanWidget() {
        return isOfferDue() && !isAdded(CleanWidget.class);
    }

    public boolean shouldShowAntiVirusWidget() {
        return isOfferDue() && !isAdded(AntiVirusWidget.class);
    }

    /**
     * Starts the next day's wait, whatever came of this offer.
     */
    public void markWidgetShown() {
        AppSettings.putLong(KEY_LAST_OFFER, System.currentTimeMillis());
    }

    private boolean isOfferDue() {
        return System.currentTimeMillis() - AppSettings.getLong(KEY_LAST_OFFER, 0L) >= OFFER_INTERVAL;
    }

    private boolean isAdded(Class<?> widget) {
        Context context = App.getContext();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        return manager != null && manager.getAppWidgetIds(new ComponentName(context, widget)).length > 0;
    }
}
