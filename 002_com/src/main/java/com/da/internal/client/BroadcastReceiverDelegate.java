/*
 * Forwards each broadcast to a plugin receiver created lazily from a plugin context, lending it
 * this receiver's pending result so ordered results and asynchronous finishing go through the
 * framework's record. Subclasses supply the context and delegate, and may rewrite or drop intents
 * in beforeReceive.
 */
package com.da.internal.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BroadcastReceiverDelegate extends BroadcastReceiver {

    public abstract Context getPluginContext();

    public abstract BroadcastReceiver getDelegate(Context context);

    /**
     * Once the context or delegate comes back null, every later broadcast is ignored without
     * retrying.
     */
    private boolean mFailed = false;
    private BroadcastReceiver mDelegate = null;
    private Context mContext = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mFailed) {
            return;
        }
        if (mContext == null) {
            mContext = getPluginContext();
        }
        if (mContext == null) {
            mFailed = true;
            return;
        }
        if (mDelegate == null) {
            mDelegate = getDelegate(mContext);
        }
        if (mDelegate == null) {
            mFailed = true;
            return;
        }
        // A null intent drops only this broadcast and does not set mFailed.
        Intent intent1 = beforeReceive(intent);
        if (intent1 == null) {
            return;
        }
        BroadcastReceiver.PendingResult pendingResult = Reflection.android.content.BroadcastReceiver
                .getPendingResult.invoke(this);
        Reflection.android.content.BroadcastReceiver.setPendingResult
                .invoke(mDelegate, pendingResult);
        mDelegate.onReceive(mContext, intent1);
        //noinspection unchecked
        pendingResult = Reflection.android.content.BroadcastReceiver.getPendingResult
                .invoke(mDelegate);
        // If the delegate took the result, as goAsync does, this receiver's copy is cleared too,
        // so the framework does not finish the broadcast when onReceive returns.
        if (pendingResult == null) {
            Reflection.android.content.BroadcastReceiver.setPendingResult
                    .invoke(this, new Object[]{null});
        }
    }

    @SuppressWarnings("WeakerAccess")
    public Intent beforeReceive(Intent intent) {
        return intent;
    }
}
