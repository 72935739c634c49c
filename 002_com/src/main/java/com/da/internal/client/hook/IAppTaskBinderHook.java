/*
 * Hooks an app-task binder at the transact level and rewrites getTaskInfo replies so that a task
 * started through a proxy activity reports the intent and activity it was meant to launch. When
 * transact succeeds for that code, the reply parcel is read and its baseIntent is decoded through
 * IntentMaker. If decoding succeeds, the reply is rebuilt with the corrected RecentTaskInfo. Any
 * other transaction code, or a transact that returns false, leaves the result to the base
 * afterInvoke.
 */
package com.da.internal.client.hook;

import Reflection.android.app.IAppTask_;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.da.internal.IntentMaker;

import java.lang.reflect.Method;

public class IAppTaskBinderHook extends IBinderMethodHook<IBinder> {
    /**
     * Read once at class load, through reflection, from the IAppTask stub.
     */
    private static final int TRANSACTION_getTaskInfo;

    static {
        TRANSACTION_getTaskInfo = IAppTask_.Stub.TRANSACTION_getTaskInfo.get();
    }

    public IAppTaskBinderHook(Context context, IBinder binder) {
        super(context, binder);
    }

    @Override
    public void registerMethodHooks() {
        // transact is the only method registered with a handler here.
        mHandlers.put("transact", new transact());
    }

    public static class transact extends HookedMethodHandler {

        @Override
        public Object afterInvoke(Object receiver, Method method, Object[] args, Object result, Context context) {
            // Rewrite the getTaskInfo reply so the task shows the real target instead of the proxy activity
            if (args[0] != null && args[0] instanceof Integer && (Boolean) result == true) {
                if (TRANSACTION_getTaskInfo == (Integer) args[0]) {
                    Parcel reply = (Parcel) args[2];
                    try {
                        // readException throws when the reply carries an exception. The parcel is
                        // then rewound and left as it is.
                        reply.readException();
                    } catch (Exception e) {
                        reply.setDataPosition(0);
                        return result;
                    }
                    // A nonzero int marks a non-null parcelable that follows, matching the AIDL
                    // reply layout.
                    if (reply.readInt() != 0) {
                        ActivityManager.RecentTaskInfo taskInfo = ActivityManager.RecentTaskInfo.CREATOR.createFromParcel(reply);
                        {
                            Pair<Intent, IntentMaker.ActivityExtras> intentActivityExtrasPair = IntentMaker.decodeActivityProxyIntent(taskInfo.baseIntent);
                            // A null pair means the intent is not a proxy intent. The reply keeps
                            // its bytes and is only rewound.
                            if (intentActivityExtrasPair != null) {
                                taskInfo.baseIntent = intentActivityExtrasPair.first;
                                if(Build.VERSION.SDK_INT>=23) {
                                    // baseActivity is rebuilt from the target activity's package
                                    // and name only on API 23 and later.
                                    taskInfo.baseActivity = new ComponentName(intentActivityExtrasPair.second.targetActivityInfo.packageName, intentActivityExtrasPair.second.targetActivityInfo.name);
                                }
                                // Position and size are reset before the reply is written again in
                                // AIDL order: a no-exception header, a non-null marker of 1, then
                                // the parcelable.
                                reply.setDataPosition(0);
                                reply.setDataSize(0);

                                reply.writeNoException();
                                reply.writeInt(1);
                                taskInfo.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                            }
                        }
                    }
                    // Reading moved the data position, so it is rewound in every branch that
                    // reaches here. The caller then parses the reply from the start.
                    reply.setDataPosition(0);

                } else {
                    return super.afterInvoke(receiver, method, args, result, context);
                }
            } else {
                return super.afterInvoke(receiver, method, args, result, context);
            }
            return result;
        }

    }

    @Override
    public boolean shouldRegisterHooks() {
        return true;
    }

}
