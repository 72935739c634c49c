/*
 * A trampoline activity for an app widget. It logs an antivirus click tagged "appwidget", starts
 * the scan through AntiVirusActivity.Companion.startAntiVirus, and finishes immediately.
 * IntentFactory supplies the widget's launch intent.
 */
package com.talvitor.server.ctsquick.function.appwidget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import analytics.EventParams;
import analytics.EventTracker;

import com.talvitor.server.ctsquick.function.antivirus.AntiVirusActivity;

public final class AntiVirusIntentActivity extends AppCompatActivity {
    public static final IntentFactory Companion = new IntentFactory();
    
    public AntiVirusIntentActivity() {
        super();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131493000);
        EventTracker.track("event_antivirus_click", new EventParams().put("location", "appwidget").build());
        AntiVirusActivity.Companion.startAntiVirus(this, "appwidget", true);
        // Finishes straight after starting the scan, so pressing back from the scan never returns
        // here.
        finish();
    }
    
    public static final class IntentFactory {
        
        public IntentFactory() {
        }
        
        public final Intent createIntent(Context context) {
            Intent intent = new Intent(context, AntiVirusIntentActivity.class);
            // The new-task flag lets the intent be started from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }
    }
}
