/*
 * Routes notification posting and cancelling through LocalNotificationService before the system
 * call. Both handlers locate their arguments by type rather than by fixed position. cancel finds
 * the first Integer and reads the package just before it; enqueue finds the Notification and reads
 * the package two slots before and the id one slot before. When the local service reports the call
 * as handled, the handler sets a faked null result and returns true.
 */
package com.da.internal.client.hook;

import android.app.Notification;
import android.content.Context;
import android.os.IInterface;

import com.da.internal.client.LocalNotificationService;

import java.lang.reflect.Method;

public class INotificationManagerHook extends BinderHook {
    public static final String SERVICE_NAME = "notification";
    /**
     * One shared flag object, passed to the constructors of both handlers.
     */
    public final static HookedMethodHandler.SkipMethodHookFlag SKIP_ENQUEUE_AND_CANCEL = new HookedMethodHandler.SkipMethodHookFlag();

    public INotificationManagerHook(Context context, IInterface iface) {
        super(context, iface, SERVICE_NAME);
    }


    @Override
    public void registerMethodHooks() {
        mHandlers.put("enqueueNotificationWithTag", new enqueueNotificationWithTag());
        // The priority variant reuses the same handler because arguments are located by type, not
        // by index.
        mHandlers.put("enqueueNotificationWithTagPriority", new enqueueNotificationWithTag());
        mHandlers.put("cancelNotificationWithTag", new cancelNotificationWithTag());
    }

    @Override
    public boolean shouldRegisterHooks() {
        return true;
    }


    public static class cancelNotificationWithTag extends HookedMethodHandler {
        public cancelNotificationWithTag() {
            super(SKIP_ENQUEUE_AND_CANCEL);
        }

        @Override
        public boolean beforeInvoke(Object who, Method method, Object[] args, Context context) {

            if (args != null) {
                int idx = BinderHook.findFirstInArgs(args, Integer.class, 0);
                // idx must be above zero so that a preceding slot exists; a value of zero or below
                // skips local handling.
                if (idx > 0) {
                    String pkg = (String) args[idx - 1];
                    int id = (Integer) args[idx];
                    // true means the local service handled the cancel, so a null result is faked.
                    boolean processed = LocalNotificationService.cancelNotification(id, pkg);
                    if (processed) {
                        setFakedResult(null);
                        return true;
                    }
                }
            }
            return super.beforeInvoke(who, method, args, context);
        }
    }

    public static class enqueueNotificationWithTag extends HookedMethodHandler {
        public enqueueNotificationWithTag() {
            super(SKIP_ENQUEUE_AND_CANCEL);
        }

        @Override
        public boolean beforeInvoke(Object who, Method method, Object[] args, Context context) {
            if (args != null) {
                // For example, with the Notification at index 4, the package is read from index 2
                // and the id from index 3.
                int idx = BinderHook.findFirstInArgs(args, Notification.class, 0);
                if (idx > 0) {
                    String pkg = (String) args[idx - 2];
                    int id = (Integer) args[idx - 1];
                    Notification notification = (Notification) args[idx];
                    // A null notification skips the local service and the call proceeds unchanged.
                    if (notification != null) {
                        notification = LocalNotificationService.enqueueNotification(id, pkg, notification);
                        // A null return from the local service means it consumed the notification,
                        // so a null result is faked.
                        if (notification == null) {
                            setFakedResult(null);
                            return true;
                        }
                        // Otherwise the returned notification replaces the original in args so the
                        // system posts that object.
                        args[idx] = notification;
                    }
                }
            }
            return super.beforeInvoke(who, method, args, context);
        }
    }
}
