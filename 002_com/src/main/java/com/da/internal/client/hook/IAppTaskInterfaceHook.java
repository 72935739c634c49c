/*
 * Rewrites the task info that the IAppTask binder returns so that it shows the decoded target
 * activity rather than a proxy intent. After the real getTaskInfo call, IntentMaker decodes the
 * returned baseIntent. When decoding gives a pair, baseIntent becomes its first half and, on
 * Android M and later, baseActivity is rebuilt from the target activity's package and class name.
 */
package com.da.internal.client.hook;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IInterface;
import android.util.Pair;

import com.da.internal.IntentMaker;

import java.lang.reflect.Method;

class IAppTaskInterfaceHook extends BinderHook {
    public IAppTaskInterfaceHook(Context context, IInterface iface) {
        super(context, iface, "android.app.IAppTask");
    }

    @Override
    public void registerMethodHooks() {
        // Handlers are looked up by method name alone, so any overload named getTaskInfo goes
        // through this one handler.
        mHandlers.put("getTaskInfo", new getTaskInfo());
    }

    @Override
    public boolean shouldRegisterHooks() {
        return true;
    }

    public static class getTaskInfo extends HookedMethodHandler {
        private getTaskInfo() {}

        @Override
        public Object afterInvoke(Object who, Method method, Object[] args, Object result, Context context) {
            ActivityManager.RecentTaskInfo taskInfo = (ActivityManager.RecentTaskInfo) result;
            // A null result passes through untouched.
            if (taskInfo != null) {
                Pair<Intent, IntentMaker.ActivityExtras> pair = IntentMaker.decodeActivityProxyIntent(taskInfo.baseIntent);
                // A null pair means the base intent did not decode, so the task info is returned
                // as the system gave it.
                if (pair != null) {
                    taskInfo.baseIntent = pair.first;
                    // RecentTaskInfo.baseActivity exists only from API 23, so older releases get
                    // only the intent replaced.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        taskInfo.baseActivity = new ComponentName(pair.second.targetActivityInfo.packageName,
                                pair.second.targetActivityInfo.name);
                    }
                }
            }
            return result;
        }
    }


}
