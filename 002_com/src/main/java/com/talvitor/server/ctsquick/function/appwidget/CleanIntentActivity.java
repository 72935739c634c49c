/*
 * A trampoline activity for an app widget's trash-clean button. After logging the click, it asks
 * the shared ObvaLioManager whether a clean happened recently. If not, it starts the cleaning flow
 * in ObvaLioActivity; if so, it shows the result page. Either way it finishes at once, and
 * IntentFactory builds its launch intent.
 */
package com.talvitor.server.ctsquick.function.appwidget;

import app.obvalio.ObvaLioManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import analytics.EventParams;
import analytics.EventTracker;

import com.talvitor.server.ctsquick.function.clean.garbage.ObvaLioActivity;
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity;
import com.talvitor.server.ctsquick.function.common.RecommendType;

public final class CleanIntentActivity extends AppCompatActivity {
    public static final IntentFactory Companion = new IntentFactory();
    
    public CleanIntentActivity() {
        super();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131493000);
        EventTracker.track("event_trash_clean_click", new EventParams().put("location", "appwidget").build());
        // The recent-clean check is the only branch point: a false result starts the full cleaning
        // flow with source "appwidget".
        if (!ObvaLioManager.Companion.getInstance().isCleanedRecently()) {
            ObvaLioActivity.launch(this, "appwidget", true);
        } else {
            // Already cleaned recently: go straight to the result page
            NewRecommandActivity.Companion.launchPage(this, getResources().getString(2131820984),
                    getResources().getString(2131821613), " ", null, RecommendType.NONE, null, null, null, true);
        }
        // Runs after either branch, so the trampoline never remains on screen.
        finish();
    }
    
    public static final class IntentFactory {
        
        public IntentFactory() {
        }
        
        public final Intent createIntent(Context context) {
            Intent intent = new Intent(context, CleanIntentActivity.class);
            // The new-task flag is needed because the intent is started from a context that is not
            // an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }
    }
}
