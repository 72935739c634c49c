/*
 * Unwraps an encoded pending-intent service start, starts only the first decoded intent, then
 * stops itself; binding is refused, since onBind returns null.
 */
package com.da.internal.server.proxy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.da.internal.IntentMaker;

public class PendingIntentServiceProxy extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Pair<Intent[], IntentMaker.PendingIntentFillInExtras> pair
                = IntentMaker.decodePendingIntentProxyIntent(intent);
        if (pair != null) {
            startService(pair.first[0]);
        } else {
            new StringBuilder().append("Can't decode intent ").append(intent.cloneFilter());
        }
        stopSelf();
        // Not sticky, so the system does not recreate this proxy after it is killed.
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
