/*
 * Installs BinderHook proxies for several system services in the current process. Each register
 * method fetches the current service interface through reflection helpers and wraps it in a
 * dynamic proxy driven by a hook. It then calls attachProxyInterface and writes the proxy into the
 * framework's cached singletons or fields. Most also write the hook's binder into ServiceManager's
 * cache so that later lookups by name return it. registerHooks runs all six in a fixed order,
 * using the application's ContextImpl when one can be obtained.
 */
package com.da.internal.client.hook;

import Reflection.android.app.ActivityClient;
import Reflection.android.app.ActivityManagerNativeOreo;
import Reflection.android.app.ActivityManagerNative_;
import Reflection.android.app.ActivityManagerOreo;
import Reflection.android.app.ActivityTaskManager;
import Reflection.android.app.ActivityThread_;
import Reflection.android.app.ApplicationPackageManager;
import Reflection.android.app.ContextImpl_;
import Reflection.android.app.IActivityClientController_;
import Reflection.android.app.IActivityManager_;
import Reflection.android.app.IActivityTaskManager_;
import Reflection.android.app.INotificationManager;
import Reflection.android.app.JobSchedulerImpl;
import Reflection.android.app.NotificationManager;
import Reflection.android.app.job.IJobScheduler;
import Reflection.android.content.pm.IPackageManager;
import Reflection.android.os.ServiceManager_;
import Reflection.android.util.Singleton;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

public class HookManager {
    /**
     * Counts finished registerHooks runs. It is only incremented in this code.
     */
    private static volatile AtomicInteger refreshNonVolatile = new AtomicInteger(0);

    private static void registerActivityClientHook(Context context) {
        // Only on Android 12 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            IInterface defaultInterface = (IInterface) ActivityClient.getActivityClientController.invoke();
            if (defaultInterface != null) {
                BinderHook hook = new IActivityClientControllerHook(context, defaultInterface);
                IInterface proxyInterface = (IInterface) Proxy.newProxyInstance(defaultInterface.getClass().getClassLoader(),
                        new Class[]{IActivityClientController_.Class}, hook);
                hook.attachProxyInterface(proxyInterface);
                // Replacing the instance held by ActivityClient's singleton sends later calls
                // through the proxy.
                Object container = ActivityClient.INTERFACE_SINGLETON.get();
                Singleton.mInstance.set(container, proxyInterface);
            }
        }
    }


    private static void registerActivityManagerHook(Context context) {
        IInterface defaultInterface;
        int version = Build.VERSION.SDK_INT;
        // From Oreo, the default comes from ActivityManager's singleton, and earlier versions use
        // ActivityManagerNative.gDefault. The write further down picks the same container for each
        // branch.
        if (version >= Build.VERSION_CODES.O) {
            defaultInterface = (IInterface) ActivityManagerNativeOreo.getDefault.invoke();
        } else {
            defaultInterface = (IInterface) ActivityManagerNative_.getDefault.invoke();
        }
        if (defaultInterface != null) {
            BinderHook hook = new IActivityManagerHook(context, defaultInterface);
            IInterface iinterfaceProxy = (IInterface) Proxy.newProxyInstance(defaultInterface.getClass().getClassLoader(),
                    new Class[]{IActivityManager_.Class}, hook);
            hook.attachProxyInterface(iinterfaceProxy);
            if (version >= Build.VERSION_CODES.O) {
                Object container = ActivityManagerOreo.IActivityManagerSingleton.get();
                Singleton.mInstance.set(container, iinterfaceProxy);

            } else {
                Object gDefault = ActivityManagerNative_.gDefault.get();
                Singleton.mInstance.set(gDefault, iinterfaceProxy);
            }
            //直接修改缓存
            registerServiceManagerCache(Context.ACTIVITY_SERVICE, hook.getIBinder());
        }
    }

    private static void registerActivityTaskManagerHook(Context context) {
        // Only on Android 10 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            IInterface defaultInterface = (IInterface) ActivityTaskManager.getService.invoke();
            if (defaultInterface != null) {
                BinderHook hook = new IActivityTaskManagerHook(context, defaultInterface);
                IInterface proxyInterface = (IInterface) Proxy.newProxyInstance(defaultInterface.getClass().getClassLoader(),
                        new Class[]{IActivityTaskManager_.Class}, hook);
                hook.attachProxyInterface(proxyInterface);
                Object container = ActivityTaskManager.IActivityTaskManagerSingleton.get();
                // This must run after attachProxyInterface, because getIBinder returns null until
                // then.
                Singleton.mInstance.set(container, proxyInterface);
                //直接修改缓存
                registerServiceManagerCache("activity_task", hook.getIBinder());
            }
        }
    }


    /**
     * Shared path for services found through ServiceManager. It returns null and changes nothing
     * when the service is absent or is already a BinderProxy, so repeated calls do not wrap a
     * service twice. The callback builds the hook from the raw binder. The proxy is returned so
     * callers can also patch other fields that hold the interface.
     */
    public static IInterface registerCommonProxy(Context context, String service_name, Class<?> clazz,
                                                 CreateHookCallback callback) {
        IBinder iBinder = ServiceManager_.checkService.invoke(service_name);
        if (iBinder == null || iBinder instanceof BinderProxy) {
            return null;
        }
        BinderHook binderHook = callback.createHook(context, iBinder);
        IInterface iInterface = (IInterface) Proxy.newProxyInstance(iBinder.getClass().getClassLoader(),
                new Class[]{clazz}, binderHook);
        binderHook.attachProxyInterface(iInterface);
        registerServiceManagerCache(service_name, binderHook.getIBinder());
        return iInterface;
    }


    /**
     * Supplies the concrete hook for registerCommonProxy.
     */
    public interface CreateHookCallback {
        /**
         * Creates the hook for the given service binder.
         *
         * @param context  the context
         * @param iBinder the service binder
         * @return the hook
         */
        BinderHook createHook(Context context, IBinder iBinder);
    }

    /**
     * Falls back to the Application itself when ContextImpl.getImpl returns null. The counter is
     * bumped only after all six registrations return without throwing.
     */
    public static void registerHooks(Application app) {
        /**
         * Perform hooks.
         */
        Context context = app;
        Context ctx = context;
        context = ContextImpl_.getImpl.invoke(context);
        if (context != null) {
            ctx = context;
        }
        registerPackageManagerHook(ctx);
        registerJobSchedulerHook(ctx);
        registerActivityManagerHook(ctx);
        registerActivityTaskManagerHook(ctx);
        registerActivityClientHook(ctx);
        registerNotificationManagerHook(ctx);
        refreshNonVolatile.incrementAndGet();
    }

    /**
     * A JobScheduler instance keeps its own interface reference in mBinder, so updating the
     * ServiceManager cache alone would not reach it. The field is swapped only when a proxy was
     * installed and it does not already hold that proxy.
     */
    private static void registerJobSchedulerHook(Context context) {
        IInterface binderIInterface = registerCommonProxy(context, Context.JOB_SCHEDULER_SERVICE,
                IJobScheduler.Class, new CreateHookCallback() {

                    @Override
                    public BinderHook createHook(Context context, IBinder iBinder) {
                        IInterface iInterface = IJobScheduler.Stub.asInterface.invoke(iBinder);
                        BinderHook hook = new IJobSchedulerHook(context, iInterface);
                        return hook;
                    }
                });
        if (binderIInterface != null) {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            IInterface old = (IInterface) JobSchedulerImpl.mBinder.get(scheduler);
            if (old != binderIInterface) {
                JobSchedulerImpl.mBinder.set(scheduler, binderIInterface);
            }
        }
    }

    /**
     * Both the ServiceManager cache and NotificationManager's static sService are updated, so
     * cached and fresh lookups both see the proxy.
     */
    private static void registerNotificationManagerHook(Context context) {
        IInterface oldIInterface = (IInterface) NotificationManager.getService.invoke();
        if (oldIInterface != null) {
            BinderHook hook = new INotificationManagerHook(context, oldIInterface);
            IInterface newIInterface = (IInterface) Proxy.newProxyInstance(oldIInterface.getClass().getClassLoader(),
                    new Class[]{INotificationManager.Class}, hook);
            hook.attachProxyInterface(newIInterface);
            //直接修改缓存
            registerServiceManagerCache(Context.NOTIFICATION_SERVICE, hook.getIBinder());
            NotificationManager.sService.set(newIInterface);
        }
    }

    /**
     * Replaces the interface held by this context's ApplicationPackageManager and ActivityThread's
     * static sPackageManager. Both places then use the proxy. The cache write comes after
     * attachProxyInterface because getIBinder is null before that.
     */
    private static void registerPackageManagerHook(Context context) {
        PackageManager pm = context.getPackageManager();
        IInterface oldIPM = (IInterface) ApplicationPackageManager.mPM.get(pm);
        if (oldIPM != null) {
            IPackageManagerHook hook = new IPackageManagerHook(context, oldIPM);// 自定义的Hook类
            IInterface newIPM = (IInterface) Proxy.newProxyInstance(oldIPM.getClass().getClassLoader(),
                    new Class[]{IPackageManager.Class}, hook);// 动态代理
            ApplicationPackageManager.mPM.set(pm, newIPM);
            ActivityThread_.sPackageManager.set(newIPM);
            hook.attachProxyInterface(newIPM);
            //直接修改缓存
            registerServiceManagerCache("package", hook.getIBinder());
        }
    }


    /**
     * Overwrites any existing entry for the name in ServiceManager's sCache map.
     */
    private static void registerServiceManagerCache(String service_name, IBinder iBinder) {
        ServiceManager_.sCache.get().put(service_name, iBinder);
    }

}
