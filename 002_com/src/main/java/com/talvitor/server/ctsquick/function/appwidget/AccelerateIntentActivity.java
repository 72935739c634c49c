/*
 * A trampoline activity for an app widget. It logs an accelerate click tagged "appwidget" and
 * hands off to AccelerateActivity.Helpers.launchOrRecommend with the accelerate data held by
 * ThorHomeFragment. It then finishes at once. IntentFactory builds the intent that starts it.
 */
package com.talvitor.server.ctsquick.function.appwidget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import analytics.EventParams;
import analytics.EventTracker;

import com.talvitor.server.ctsquick.function.clean.accelerate.AccelerateActivity;
import com.talvitor.server.ctsquick.function.home.thor.ThorHomeFragment;

public final class AccelerateIntentActivity extends AppCompatActivity {
    public static final IntentFactory Companion = new IntentFactory();
    
    public AccelerateIntentActivity() {
        super();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131493000);
        EventTracker.track("event_accelerae_click", new EventParams().put("location", "appwidget").build());
        AccelerateActivity.Helpers.launchOrRecommend(this, "appWidget", true, ThorHomeFragment.Companion.getAccelerateData());
        // Finishes right after the hand-off, so this activity does not stay on the back stack.
        finish();
    }
    
    public static final class IntentFactory {
        
        public IntentFactory() {
        }
        
        public final Intent createIntent(Context context) {
            Intent intent = new Intent(context, AccelerateIntentActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a context that
            // is not an activity, such as a widget's.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }
    }
}
