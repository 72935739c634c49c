/*
 * Hooks the activity task manager interface that HookManager installs on Android 10 and later. It
 * registers IActivityManagerHook handlers for starting activities and listing tasks. Below Android
 * 12 it also registers the activity finish and navigation handlers, because on those versions the
 * calls reach this interface. From Android 12 those handlers live in IActivityClientControllerHook
 * instead.
 */
package com.da.internal.client.hook;

import android.content.Context;
import android.os.Build;
import android.os.IInterface;

public class IActivityTaskManagerHook extends BinderHook {
    /**
     * Used as the override lookup key. It matches the name HookManager uses for this service in
     * the ServiceManager cache.
     */
    public static final String DESCRIPTOR = "activity_task";

    public IActivityTaskManagerHook(Context context, IInterface iInterface) {
        super(context, iInterface, DESCRIPTOR);
    }

    @Override
    public void registerMethodHooks() {
        mHandlers.put("startActivity", new IActivityManagerHook.startActivity());
        mHandlers.put("startActivityAsCaller", new IActivityManagerHook.startActivityAsCaller());
        mHandlers.put("startActivityAndWait", new IActivityManagerHook.startActivityAndWait());
        mHandlers.put("startActivityWithConfig", new IActivityManagerHook.startActivityWithConfig());

        mHandlers.put("startActivityIntentSender", new IActivityManagerHook.startActivityIntentSender());
        mHandlers.put("getAppTasks", new IActivityManagerHook.getAppTasks());
        mHandlers.put("getTasks", new IActivityManagerHook.getTasks());
        mHandlers.put("getRecentTasks", new IActivityManagerHook.getRecentTasks());
        mHandlers.put("startActivities", new IActivityManagerHook.startActivities());
        // From Android 12 these calls go through the activity client controller instead
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            mHandlers.put("finishActivity", new IActivityManagerHook.finishActivity());
            mHandlers.put("getCallingActivity", new IActivityManagerHook.getCallingActivity());
            mHandlers.put("navigateUpTo", new IActivityManagerHook.navigateUpTo());
            mHandlers.put("shouldUpRecreateTask", new IActivityManagerHook.shouldUpRecreateTask());
            mHandlers.put("overridePendingTransition", new IActivityManagerHook.overridePendingTransition());
        }
    }


    @Override
    public boolean shouldRegisterHooks() {
        return true;
    }

}
