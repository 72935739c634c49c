/*
 * Hooks the activity client controller interface, which HookManager installs on Android 12 and
 * later. It reuses five IActivityManagerHook handlers for finishing activities, looking up the
 * calling activity, up-navigation and pending transitions.
 */
package com.da.internal.client.hook;

import android.content.Context;
import android.os.IInterface;

public class IActivityClientControllerHook extends BinderHook {
    /**
     * Used as the descriptor key when looking up overrides registered with BinderHook.
     */
    public static final String DESCRIPTOR = "activity_client_controller";

    public IActivityClientControllerHook(Context context, IInterface iInterface) {
        super(context, iInterface, DESCRIPTOR);
    }

    @Override
    public void registerMethodHooks() {
        mHandlers.put("finishActivity", new IActivityManagerHook.finishActivity());
        mHandlers.put("getCallingActivity", new IActivityManagerHook.getCallingActivity());
        mHandlers.put("navigateUpTo", new IActivityManagerHook.navigateUpTo());
        mHandlers.put("shouldUpRecreateTask", new IActivityManagerHook.shouldUpRecreateTask());
        mHandlers.put("overridePendingTransition", new IActivityManagerHook.overridePendingTransition());
    }


    @Override
    public boolean shouldRegisterHooks() {
        return true;
    }

}
