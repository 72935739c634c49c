/*
 * Relays an encoded pending-intent launch: this activity decodes its own intent into the real
 * intents plus fill-in extras, starts them through the DAActivityManager service, and finishes at
 * once. A single intent is first resolved against plugin activities and sent to the
 * highest-priority match. Several intents go to startActivities without that lookup.
 */
package com.da.internal.server.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Pair;

import com.da.internal.IntentMaker;
import com.da.internal.Utils;
import com.da.internal.client.LocalPackageService;
import com.da.internal.server.DAServiceManager;
import com.da.internal.server.am.DAActivityManager;

import java.util.Collections;
import java.util.List;

public class PendingIntentActivityProxy extends Activity {
    private void processIntent(Intent intent) {
        Pair<Intent[], IntentMaker.PendingIntentFillInExtras> pair
                = IntentMaker.decodePendingIntentProxyIntent(intent);
        if (pair == null) {
            new StringBuilder().append("Can't decode intent: ").append(intent.cloneFilter());
            return;
        }
        Intent[] intents = pair.first;
        // The decoded array must hold at least one intent; only its final one is used in the
        // single-intent path.
        Intent last = intents[intents.length - 1];
        IntentMaker.PendingIntentFillInExtras extras = pair.second;
        if (extras == null) {
            // An empty extras object lets the calls below read the caller and options fields
            // without null checks.
            extras = new IntentMaker.PendingIntentFillInExtras();
        }
        DAActivityManager am = (DAActivityManager) DAServiceManager.
                getService(Context.ACTIVITY_SERVICE);
        if (intents.length > 1) {
            am.startActivities(extras.callerActivity, intents, extras.activityOptions);
        } else {
            List<ResolveInfo> ris = LocalPackageService.getInstance()
                    .queryPluginIntentActivities(last, null /* resolvedType */, 0 /* flags */);
            if (ris == null || ris.size() <= 0) {
                // No plugin activity matches the intent, so nothing is launched.
                return;
            }
            Collections.sort(ris, Utils.RESOLVE_PRIORITY_SORTER);
            am.startActivity(extras.callerActivity, extras.callerActivityClassName, last,
                    ris.get(0).activityInfo, extras.activityOptions, -1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        processIntent(getIntent());
        // finish runs even when decoding or resolution failed, so the proxy never stays open.
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processIntent(intent);
        finish();
    }
}
