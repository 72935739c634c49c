/*
 * Connects a host Android application to a plugin server and loads plugin APKs into the host's own
 * class loader and resources, one singleton per process. The main process is built straight from
 * init params, while other processes first register their binder through
 * IntentMaker.registerClient. Either way the constructor builds the proxy-process table, the
 * service binders and the process-name maps, and if this process maps to a plugin process name it
 * renames the process, starts the local services and loads the initial plugins; initLock opens at
 * the end. The IDAClient stub lets the server add plugins and route activity, broadcast, provider
 * and service calls into this process, and every stub method waits on initLock first. The host's
 * attachBaseContext and onCreate must call onApplicationAttachBaseContext and onApplicationCreate
 * so plugin entry callbacks run, and plugins added later get those callbacks replayed.
 */
package com.da.internal.client;

import Reflection.android.app.ActivityThread_;
import Reflection.android.app.ContextImpl_;
import Reflection.android.app.LoadedApk;
import Reflection.android.ddm.DdmHandleAppNameJBMR1;
import Reflection.android.ddm.DdmHandleAppNameR;
import Reflection.android.os.Process_;
import Reflection.dalvik.system.BaseDexClassLoader_;
import Reflection.dalvik.system.DexPathListL;
import Reflection.dalvik.system.DexPathListM;
import Reflection.dalvik.system.DexPathListO;
import Reflection.dalvik.system.DexPathListP;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.da.internal.DAConfiguration;
import com.da.internal.DAPackageInitParams;
import com.da.internal.DAPluginApplicationInfo;
import com.da.internal.DAProcessNameMapping;
import com.da.internal.DAProxyProcessInfo;
import com.da.internal.IntentMaker;
import com.da.internal.PendingResultInfo;
import com.da.internal.client.hook.HookManager;
import com.da.internal.client.oem.AssetManagerFix;
import com.da.internal.client.oem.SelectorPatcherL;
import com.da.internal.client.proxy.ProviderProxy;
import com.da.internal.server.IDAActivityManager;
import com.da.internal.server.IDAPackageManager;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Every public static method except the two create methods calls preCheck first and then delegates
 * to the single _instance. They therefore throw a RuntimeException before creation, and also in a
 * non-main process whose registration returned no params.
 */
public class DAClient {
    public static final String TAG = "DAClient";
    /**
     * Set by the first of the two synchronized create methods to run; later calls of either kind
     * are ignored.
     */
    private static DAClient _instance;

    private final Application host;
    /**
     * Written only by setupServices from a constructor, so getService_ reads it without a lock.
     */
    private final Map<String, IBinder> services = new HashMap<>(); // serviceName -> serviceStub
    /**
     * Guarded by synchronizing on the map itself; keyed by bundleId so one bundle is loaded at
     * most once per process.
     */
    private final Map<String, DALoadedPlugin> plugins = new HashMap<>(); // bundleId -> DALoadedPlugin
    /**
     * One proxy entry per configured real process name. The map is also the lock for hostProcesses
     * and both name maps.
     */
    private final Map<String, DAProxyProcessInfo> processes = new HashMap<>(); // real procName -> DAProxyProcessInfo
    /**
     * Real process names that count as their own process name and skip the name mapping in every
     * lookup below.
     */
    private final Set<String> hostProcesses = new HashSet<>(); // host proc real process name
    /**
     * Both name maps are cleared and refilled together by setupProcessNameMapping whenever the
     * server sends a new mapping.
     */
    private final Map<String, String> procNameToRealProcName = new HashMap<>(); // proc name -> real proc name
    private final Map<String, String> realProcNameToProcName = new HashMap<>(); // real proc name -> proc name
    private final DAConfiguration configuration;
    private final String realProcessName;
    private final boolean mainProcess;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    private Object currentActivityThread;
    /**
     * Starts as the host's split source dirs (or empty) and is replaced by a one-longer array for
     * each loaded plugin APK.
     */
    private String[] pluginResDirs;
    private DAPluginApplicationInfo pluginApplicationInfo;
    /**
     * Set once the host reaches attachBaseContext / onCreate; read under the plugins lock by
     * addPlugin to decide which callbacks to replay.
     */
    private boolean applicationAttachedBaseContext = false;
    private boolean applicationCreated = false;

    /**
     * Closed at first and opened at the end of either constructor, including the early return on
     * failed registration, so binder calls arriving mid-construction wait instead of seeing
     * half-built tables.
     */
    private final ConditionVariable initLock = new ConditionVariable(false);

    /**
     * Stays null unless initLocalProcess ran, which happens only when this process resolves to a
     * plugin process name.
     */
    public static Object getActivityThread() {
        preCheck();
        return _instance.currentActivityThread;
    }

    public static IBinder getBinder() {
        preCheck();
        return _instance.impl.asBinder();
    }

    /**
     * Returns the given Uri unchanged when its authority belongs to no loaded plugin or its
     * process has no proxy.
     */
    public static Uri createProxyUri(Uri uri) {
        preCheck();
        return _instance.createProxyUri_(uri);
    }

    /**
     * Uses component type 0; gives null if no loaded plugin declares the activity or its process
     * has no proxy entry.
     */
    public static String getActivityProxy(String pluginActivity, boolean isDialog) {
        preCheck();
        return _instance.getProxyComponentClassName(pluginActivity, 0, isDialog);
    }

    public static String getBundleIdForComponent(String pluginComponent, int componentType) {
        preCheck();
        return _instance.getBundleIdForComponent_(pluginComponent, componentType);
    }

    public static int getDefaultNotificationIcon() {
        preCheck();
        return _instance.configuration.defaultNotificationIcon;
    }

    public static Handler getHandler() {
        preCheck();
        return _instance.uiHandler;
    }

    public static Application getHost() {
        preCheck();
        return _instance.host;
    }

    public static String getHostedPackage() {
        preCheck();
        return _instance.host.getPackageName();
    }

    public static IDAClient getInterface() {
        preCheck();
        return _instance.impl;
    }

    /**
     * Works on a copy of the host's ApplicationInfo so the merge does not change the host's own
     * object.
     */
    public static ApplicationInfo getMergedApplicationInfo(int flags) {
        preCheck();
        ApplicationInfo appInfo = new ApplicationInfo(_instance.host.getApplicationInfo());
        DAClient.mergeApplicationInfo(appInfo, flags);
        return appInfo;
    }

    public static PermissionInfo getPluginPermission(String permName) {
        preCheck();
        return _instance.getPluginPermission_(permName);
    }

    /**
     * Type codes are those listed on getPluginForComponentLocked; the result is the plugin process
     * name, not the real one.
     */
    public static String getProcessForComponent(String pluginComponent, int componentType) {
        preCheck();
        return _instance.getProcessForComponent_(pluginComponent, componentType);
    }

    public static String getProcessName() {
        preCheck();
        return _instance.getProcessName_();
    }

    public static String getProcessName(String realProcessName) {
        preCheck();
        return _instance.getProcessName_(realProcessName);
    }

    /**
     * Type 3 selects the proxy provider class of the provider's process.
     */
    public static String getProviderProxy(String pluginProvider) {
        preCheck();
        return _instance.getProxyComponentClassName(pluginProvider, 3, false);
    }

    public static DAProxyProcessInfo getProxyProcess(String procName) {
        preCheck();
        return _instance.getProxyProcess_(procName);
    }

    /**
     * The argument is used directly as a key of processes, which is keyed by real process name, so
     * the result is null unless it equals one.
     */
    public static String getProxyProviderAuthority(String pluginAuthority) {
        preCheck();
        return _instance.getProxyProviderAuthority_(pluginAuthority);
    }

    public static String getRealProcessName() {
        preCheck();
        return _instance.realProcessName;
    }

    public static String getRealProcessName(String procName) {
        preCheck();
        return _instance.getRealProcessName_(procName);
    }

    /**
     * Returns the server binder sent under that name at startup, such as the "activity" and
     * "package" stubs used by initLocalProcess; null if it was not sent.
     */
    public static IBinder getService(String pluginService) {
        preCheck();
        return _instance.getService_(pluginService);
    }

    public static String getJobProxyClassName() {
        preCheck();
        return _instance.configuration.jobProxyClassName;
    }

    public static String getPendingIntentActivityProxyClassName() {
        preCheck();
        return _instance.configuration.pendingIntentActivityProxyClassName;
    }

    public static String getPendingIntentReceiverProxyClassName() {
        preCheck();
        return _instance.configuration.pendingIntentReceiverProxyClassName;
    }

    public static String getPendingIntentServiceProxyClassName() {
        preCheck();
        return _instance.configuration.pendingIntentServiceProxyClassName;
    }

    /**
     * Type 1 selects the proxy service class of the service's process.
     */
    public static String getServiceProxy(String pluginService) {
        preCheck();
        return _instance.getProxyComponentClassName(pluginService, 1, false);
    }

    /**
     * Matches either the activity or the dialog proxy class of any configured process.
     */
    public static boolean isActivityProxy(String clazz) {
        preCheck();
        return _instance.isProxyComponent(clazz, 0);
    }

    public static boolean isMainProcess() {
        preCheck();
        return _instance.mainProcess;
    }

    public static boolean isPluginProviderAuthority(String authority) {
        preCheck();
        return _instance.isPluginProviderAuthority_(authority);
    }

    public static boolean isProviderProxy(String clazz) {
        preCheck();
        return _instance.isProxyComponent(clazz, 3);
    }

    public static boolean isServiceProxy(String clazz) {
        preCheck();
        return _instance.isProxyComponent(clazz, 1);
    }

    /**
     * Metadata goes into a new Bundle and shared libraries into a new array, so callers can edit
     * them without touching pluginApplicationInfo. With only GET_META_DATA set, metaData is
     * replaced and sharedLibraryFiles keeps the caller's value.
     */
    public static void mergeApplicationInfo(ApplicationInfo appInfo, int flags) {
        preCheck();
        if ((flags & PackageManager.GET_META_DATA) != 0) {
            appInfo.metaData = new Bundle(_instance.pluginApplicationInfo.metaData);
        }

        if ((flags & PackageManager.GET_SHARED_LIBRARY_FILES) != 0) {
            String[] libs = _instance.pluginApplicationInfo.sharedLibraryFiles;
            appInfo.sharedLibraryFiles = new String[libs.length];
            System.arraycopy(libs, 0, appInfo.sharedLibraryFiles, 0, libs.length);
        }

        // Assigned whatever the flags, and as the same array pluginResDirs holds now; a later
        // plugin load swaps pluginResDirs for a new array and does not update results already
        // handed out.
        appInfo.splitSourceDirs = _instance.pluginResDirs;
        appInfo.splitPublicSourceDirs = appInfo.splitSourceDirs;
    }

    /**
     * Expected from the host's attachBaseContext; plugins loaded after this call get
     * onAttachBaseContext replayed in addPlugin.
     */
    public static void onApplicationAttachBaseContext() {
        preCheck();
        _instance.onApplicationAttachBaseContext_();
    }

    /**
     * Expected from the host's onCreate, after the attach call; installs plugin providers and runs
     * each plugin's onApplicationCreate.
     */
    public static void onApplicationCreate() {
        preCheck();
        _instance.onApplicationCreate_();
    }

    /**
     * Synchronized on the class so two racing callers cannot both build an instance; the
     * constructor makes a blocking registration call.
     */
    public static synchronized void createFromAuxProcess(Application host, String realProcessName) {
        if (_instance != null) {
            return;
        }
        _instance = new DAClient(host, realProcessName);
    }

    public static synchronized void createFromMainProcess(Application host, String realProcessName, DAClientInitParams initParams) {
        if (_instance != null) {
            return;
        }
        _instance = new DAClient(host, realProcessName, initParams);
    }

    /**
     * Built as a field initializer, so it already exists when the constructor body passes its
     * binder to the server.
     */
    private final IDAClient.Stub impl = new IDAClient.Stub() {
        // Mapping and application info are refreshed before the duplicate check, so a repeated
        // call for a loaded bundle still updates them. Replayed callbacks run in host order:
        // attach, then providers, then create.
        @Override
        public void addPlugin(DAPackageInitParams initParams, DAProcessNameMapping[] processNameMapping, DAPluginApplicationInfo pluginApplicationInfo) {
            initLock.block();

            setupProcessNameMapping(processNameMapping);
            setupApplicationInfo(pluginApplicationInfo);

            // Quick exit for a bundle that is already loaded; loadPluginPackage checks again under
            // its own lock.
            synchronized (plugins) {
                if (plugins.containsKey(initParams.bundleId)) {
                    return;
                }
            }

            DALoadedPlugin loadedPlugin;
            boolean attached;
            boolean created;
            // Loading and reading both flags under one lock pairs with the lifecycle methods,
            // which set the flag and snapshot plugins under the same lock. For each flag, either
            // the plugin is in their snapshot or this call sees the flag true, so exactly one side
            // runs the callback.
            synchronized (plugins) {
                loadedPlugin = loadPluginPackage(initParams);
                attached = applicationAttachedBaseContext;
                created = applicationCreated;
            }
            // Null means the plugin APK could not be merged into the host class loader; nothing is
            // registered then.
            if (loadedPlugin == null) {
                return;
            }

            // Plugin callbacks run outside the lock and their exceptions are swallowed, so a
            // failing plugin does not abort the binder call.
            if (attached) {
                if (loadedPlugin.plugin != null && loadedPlugin.onAttachBaseContext != null) {
                    try {
                        loadedPlugin.onAttachBaseContext.invoke(loadedPlugin.plugin, host);
                    } catch (Throwable ignore) {
                    }
                }

                installPluginProviders(loadedPlugin);
            }

            if (created) {
                if (loadedPlugin.plugin != null && loadedPlugin.onApplicationCreate != null) {
                    try {
                        loadedPlugin.onApplicationCreate.invoke(loadedPlugin.plugin, host);
                    } catch (Throwable ignore) {
                    }
                }
            }
        }

        // This and the following delegations use the Local* services set up by initLocalProcess,
        // which runs only when this process has a plugin process name.
        @Override
        public IBinder getContentProvider(ProviderInfo pluginProvider) {
            initLock.block();

            return LocalActivityService.getInstance().getContentProviderInCurrentProcess(pluginProvider);
        }

        @Override
        public void sendBroadcast(String callingPkg, PendingResultInfo pendingIntent, Intent pluginIntent) {
            initLock.block();

            LocalActivityService.getInstance().sendBroadcast(callingPkg, pendingIntent, pluginIntent);
        }

        @Override
        public void sendNewIntent(IBinder token, Intent intent) {
            initLock.block();

            LocalActivityService.getInstance().sendNewIntentInCurrentProcess(token, intent);
        }

        @Override
        public boolean startActivities(IBinder token, Intent[] pluginIntents, Bundle options) {
            initLock.block();

            return LocalActivityService.getInstance().startActivitiesInCurrentProcess(token, pluginIntents, options);
        }

        @Override
        public boolean startActivity(IBinder token, Intent pluginIntent, Bundle options) {
            initLock.block();

            return LocalActivityService.getInstance().startActivityInCurrentProcess(token, pluginIntent, options);
        }

        @Override
        public void stopActivity(IBinder token) {
            initLock.block();

            LocalActivityService.getInstance().finishActivityInCurrentProcess(token);
        }

        // Reports true whatever LocalServiceManager did with the request.
        @Override
        public boolean stopLocalService(ComponentName pluginService, int startId) {
            initLock.block();

            LocalServiceManager.getInstance().stopLocalService(pluginService, startId);
            return true;
        }
    };

    /**
     * Main-process path: the init params arrive directly, with no registration round trip.
     * Processes, services, mapping and app info are set up before getProcessName_, which needs
     * hostProcesses and the mapping, and before initLocalProcess, which needs the service binders.
     */
    private DAClient(Application host, String realProcessName, DAClientInitParams initParams) {
        this.host = host;
        this.realProcessName = realProcessName;
        this.configuration = initParams.configuration;
        mainProcess = true;

        // A null split list becomes an empty array so loadPluginResources can append to it.
        this.pluginResDirs = host.getApplicationInfo().splitSourceDirs;
        if (this.pluginResDirs == null) {
            this.pluginResDirs = new String[0];
        }

        AssetManagerFix.setupAssetManagerFix();

        setupProcesses(configuration);
        setupServices(initParams.serviceNames, initParams.services);
        setupProcessNameMapping(initParams.initParams.processMappings);
        setupApplicationInfo(initParams.applicationInfo);

        // A null name means this real process is neither a host process nor mapped; no local
        // services start and no plugins load, but initLock still opens.
        String procName = getProcessName_();
        if (procName != null) {
            initLocalProcess(procName);

            if (initParams.initParams.initPlugins != null) {
                for (DAPackageInitParams packageInitParams : initParams.initParams.initPlugins) {
                    loadPluginPackage(packageInitParams);
                }
            }
        }

        initLock.open();
    }

    /**
     * Non-main path: the process registers its stub with the server and receives the same init
     * params in return.
     */
    private DAClient(Application host, String realProcessName) {
        this.host = host;
        this.realProcessName = realProcessName;
        mainProcess = false;

        this.pluginResDirs = host.getApplicationInfo().splitSourceDirs;
        if (this.pluginResDirs == null) {
            this.pluginResDirs = new String[0];
        }

        AssetManagerFix.setupAssetManagerFix();

        DAClientInitParams initParams = IntentMaker.registerClient(impl.asBinder(), host, realProcessName);
        // With null params, configuration stays null, so preCheck rejects every static call, while
        // stub calls no longer block because the lock is open.
        if (initParams == null) {
            this.configuration = null;
            initLock.open();
            return;
        }

        configuration = initParams.configuration;
        setupProcesses(configuration);
        setupServices(initParams.serviceNames, initParams.services);
        setupProcessNameMapping(initParams.initParams.processMappings);
        setupApplicationInfo(initParams.applicationInfo);

        String procName = getProcessName_();
        if (procName != null) {
            initLocalProcess(procName);

            if (initParams.initParams.initPlugins != null) {
                for (DAPackageInitParams packageInitParams : initParams.initParams.initPlugins) {
                    loadPluginPackage(packageInitParams);
                }
            }
        }

        initLock.open();
    }

    /**
     * Builds a separate DexClassLoader over the plugin APK with the given parent, returning null
     * instead of throwing if construction fails.
     */
    private ClassLoader createClassLoader(ClassLoader parent, DAPackageInitParams packageInitParams) {
        try {
            DexClassLoader dexClassLoader = new DexClassLoader(
                    packageInitParams.apkPath,
                    packageInitParams.optimizationPath,
                    packageInitParams.libraryPath,
                    parent
            );
            return dexClassLoader;
        } catch (Throwable ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Two hops resolve the provider: providerAuthorities maps the authority to the provider class,
     * and providers maps that class to its process name. getProxyProcess_ then turns the process
     * name into proxy info, whose authority wraps the Uri. Any missing hop returns the input.
     */
    private Uri createProxyUri_(Uri pluginUri) {
        String authority = pluginUri.getAuthority();
        String provider = null;

        synchronized (plugins) {
            for (DALoadedPlugin loadedPlugin : plugins.values()) {
                String realProvider = loadedPlugin.providerAuthorities.get(authority);
                if (realProvider == null) {
                    continue;
                }

                provider = loadedPlugin.providers.get(realProvider);
                if (provider != null) {
                    break;
                }
            }
        }

        if (provider == null) {
            return pluginUri;
        }

        DAProxyProcessInfo process = getProxyProcess_(provider);
        if (process == null) {
            return pluginUri;
        }

        return ProviderProxy.encodeUri(process.providerAuthority, pluginUri);
    }

    private String getBundleIdForComponent_(String pluginComponent, int componentType) {
        synchronized (plugins) {
            DALoadedPlugin loadedPlugin = getPluginForComponentLocked(pluginComponent, componentType);
            return loadedPlugin != null ? loadedPlugin.bundleId : null;
        }
    }

    // componentType: -1 any, 0 activity, 1 service, 2 receiver, 3 provider
    private DALoadedPlugin getPluginForComponentLocked(String pluginComponent, int componentType) {
        // Callers hold the plugins lock; this loop does not take it. The first plugin in HashMap
        // order that declares the name wins, so with two plugins declaring the same class the pick
        // is not defined. Types other than -1..3 match nothing and give null.
        for (DALoadedPlugin loadedPlugin : plugins.values()) {
            if (componentType == -1) {
                if (loadedPlugin.activities.containsKey(pluginComponent)
                        || loadedPlugin.services.containsKey(pluginComponent)
                        || loadedPlugin.receivers.containsKey(pluginComponent)
                        || loadedPlugin.providers.containsKey(pluginComponent)) {
                    return loadedPlugin;
                }
            } else if (componentType == 0) {
                if (loadedPlugin.activities.containsKey(pluginComponent)) {
                    return loadedPlugin;
                }
            } else if (componentType == 1) {
                if (loadedPlugin.services.containsKey(pluginComponent)) {
                    return loadedPlugin;
                }
            } else if (componentType == 2) {
                if (loadedPlugin.receivers.containsKey(pluginComponent)) {
                    return loadedPlugin;
                }
            } else if (componentType == 3) {
                if (loadedPlugin.providers.containsKey(pluginComponent)) {
                    return loadedPlugin;
                }
            }
        }

        return null;
    }

    /**
     * Fetches the current ActivityThread and its bound-application data through the
     * ActivityThread_ helpers.
     */
    private void initLocalProcess(String procName) {
        currentActivityThread = ActivityThread_.currentActivityThread.invoke();
        Object mBoundApplication = ActivityThread_.mBoundApplication.get(currentActivityThread);
        // When the plugin name differs from the real one, the bound app data, argv0 and the DDM
        // app name are rewritten so the process reports the plugin name; on API 30 and later the
        // DDM call also takes the host package name.
        if (!TextUtils.equals(procName, realProcessName)) {
            ActivityThread_.AppBindData.processName.set(mBoundApplication, procName);
            Process_.setArgV0.invoke(procName);
            if (Build.VERSION.SDK_INT >= 30) {
                DdmHandleAppNameR.setAppName.invoke(procName, host.getPackageName(), 0);
            } else {
                DdmHandleAppNameJBMR1.setAppName.invoke(procName, 0);
            }
        }

        // Context.ACTIVITY_SERVICE is the string "activity", the key under which the server's
        // activity manager binder arrives.
        IDAActivityManager activityManager = IDAActivityManager.Stub.asInterface(getService_(Context.ACTIVITY_SERVICE));
        IDAPackageManager packageManager = IDAPackageManager.Stub.asInterface(getService_("package"));
        LocalActivityService.initialize(host, activityManager, currentActivityThread);
        LocalPackageService.initialize(host, packageManager);
        LocalServiceManager.initialize(host, activityManager);
        LocalJobService.initialize(host);
        HookManager.registerHooks(host);

        try {
            // If the server's activity manager binder dies, this process exits with status 0; a
            // failure to link is ignored and the process keeps running.
            activityManager.asBinder().linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    String.format(Locale.ROOT, "DAClient %s commit to suicide due to DAServer died", procName);
                    System.exit(0);
                }
            }, 0);

        } catch (Throwable ex) {

        }

        SelectorPatcherL.register();
    }

    /**
     * Resolves each authority the plugin declares and installs only providers whose processName
     * equals this real process name; providers of other processes are left to those processes.
     */
    private void installPluginProviders(DALoadedPlugin plugin) {
        LocalPackageService packageService = LocalPackageService.getInstance();
        for (String authority : plugin.providerAuthorities.keySet()) {
            ProviderInfo provider = packageService.resolvePluginContentProvider(authority, PackageManager.GET_URI_PERMISSION_PATTERNS);
            if (provider != null && TextUtils.equals(provider.processName, realProcessName)) {
                ActivityThread_.invokeInstallProvider(currentActivityThread, host, provider);
            }
        }
    }

    private boolean isPluginProviderAuthority_(String authority) {
        synchronized (plugins) {
            for (DALoadedPlugin loadedPlugin : plugins.values()) {
                if (loadedPlugin.providerAuthorities.containsKey(authority)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Idempotent per bundleId, and the whole load, including plugin class construction, runs under
     * the plugins lock. The result is null only when the class loader merge fails.
     */
    private DALoadedPlugin loadPluginPackage(DAPackageInitParams initParams) {
        synchronized (plugins) {
            DALoadedPlugin loadedPlugin = plugins.get(initParams.bundleId);
            if (loadedPlugin != null) {
                return loadedPlugin;
            }

            loadedPlugin = new DALoadedPlugin();
            // The plugin APK is merged into the host's own loader, which is returned, so plugin
            // classes load through host.getClassLoader().
            ClassLoader cl = mergeToApplicationClassLoader(host.getClassLoader(), initParams);
            if (cl == null) {
                return null;
            }

            loadedPlugin.bundleId = initParams.bundleId;
            // The component maps are taken from the init params as given, not copied.
            loadedPlugin.activities = initParams.activities;
            loadedPlugin.services = initParams.services;
            loadedPlugin.receivers = initParams.receivers;
            loadedPlugin.providers = initParams.providers;
            loadedPlugin.providerAuthorities = initParams.providerAuthorities;
            // Keyed by permission name; a later entry with the same name replaces an earlier one.
            loadedPlugin.permissions = new HashMap<>();

            if (initParams.permissions != null) {
                for (PermissionInfo permInfo : initParams.permissions) {
                    loadedPlugin.permissions.put(permInfo.name, permInfo);
                }
            }

            try {
                // The entry class needs a no-argument constructor, and getDeclaredMethod finds
                // only methods declared on that class itself. If a lookup throws, the fields after
                // it stay null, and callers check both plugin and method before invoking.
                Class<?> clz = cl.loadClass(initParams.entryClass);

                loadedPlugin.plugin = clz.getDeclaredConstructor().newInstance();
                loadedPlugin.onAttachBaseContext = clz.getDeclaredMethod("onAttachBaseContext", Application.class);

                loadedPlugin.onApplicationCreate = clz.getDeclaredMethod("onApplicationCreate", Application.class);
            } catch (Throwable ignore) {
            }

            // Resources are added even when the entry class could not be loaded.
            loadPluginResources(initParams);

            plugins.put(initParams.bundleId, loadedPlugin);

            return loadedPlugin;
        }
    }

    /**
     * Appends the APK to the split list; for host splits [a.apk] and plugin p.apk the result is
     * [a.apk, p.apk]. It is written to the loaded package's split res dirs and the host
     * ApplicationInfo, then passed to DAResourceManager and AssetManagerFix. Its only caller holds
     * the plugins lock, which serializes changes to pluginResDirs.
     */
    private void loadPluginResources(DAPackageInitParams initParams) {
        List<String> splitLst = new ArrayList<>(Arrays.asList(pluginResDirs));
        splitLst.add(initParams.apkPath);

        pluginResDirs = splitLst.toArray(new String[0]);
        Context appImpl = ContextImpl_.getImpl.invoke(host);
        Object mPackageInfo = ContextImpl_.mPackageInfo.get(appImpl);
        LoadedApk.mSplitResDirs.set(mPackageInfo, pluginResDirs);

        ApplicationInfo ai = host.getApplicationInfo();
        ai.splitPublicSourceDirs = ai.splitSourceDirs = pluginResDirs;
        DAResourceManager.addPluginResource(ai, initParams.apkPath);
        AssetManagerFix.addPluginResource(initParams.apkPath, host.getResources());
    }

    /**
     * Picks the path-list strategy by SDK level: 28+ P, 26-27 O, 23-25 M, lower L. Returns null if
     * the loader is not a BaseDexClassLoader or its path list cannot be read.
     */
    private ClassLoader mergeToApplicationClassLoader(ClassLoader base, DAPackageInitParams initParams) {
        if (!(base instanceof BaseDexClassLoader) || BaseDexClassLoader_.Class == null) {
            return null;
        }

        Object pathList = BaseDexClassLoader_.pathList.get(base);
        if (pathList == null) {
            return null;
        } else if (Build.VERSION.SDK_INT >= 28) {
            return mergeToPathListP(base, pathList, initParams);
        } else if (Build.VERSION.SDK_INT >= 26) {
            return mergeToPathListO(base, pathList, initParams);
        } else if (Build.VERSION.SDK_INT >= 23) {
            return mergeToPathListM(base, pathList, initParams);
        } else {
            return mergeToPathListL(base, pathList, initParams);
        }
    }

    /**
     * Builds dex elements for the plugin APK and puts them in front of the existing ones, so
     * plugin classes shadow host classes of the same name. With two existing elements and one new,
     * the new array has three entries and the plugin's sits at index 0.
     */
    private static ClassLoader mergeToPathListL(ClassLoader base, Object pathList, DAPackageInitParams initParams) {
        if (DexPathListL.Class == null || DexPathListL.Element.Class == null) {
            return null;
        }

        Object[] dexElements = DexPathListL.dexElements.get(pathList);
        File[] nativeDirs = DexPathListL.nativeLibraryDirectories.get(pathList);
        List<File> files = new ArrayList<>();
        files.add(new File(initParams.apkPath));
        Object[] extraElements = DexPathListL.makeDexElements.invoke(
                files,
                new File(initParams.optimizationPath),
                new ArrayList<>()
        );

        if (extraElements != null) {
            int length = (dexElements != null ? dexElements.length : 0) + extraElements.length;
            Object[] newElements = (Object[]) Array.newInstance(DexPathListL.Element.Class, length);
            System.arraycopy(extraElements, 0, newElements, 0, extraElements.length);

            if (dexElements != null) {
                System.arraycopy(dexElements, 0, newElements, extraElements.length, dexElements.length);
            }

            DexPathListL.dexElements.set(pathList, newElements);
        }

        // The plugin library directory becomes the first native directory searched.
        File[] newNativeDirs = new File[1 + nativeDirs.length];
        newNativeDirs[0] = new File(initParams.libraryPath);
        System.arraycopy(nativeDirs, 0, newNativeDirs, 1, nativeDirs.length);
        DexPathListL.nativeLibraryDirectories.set(pathList, newNativeDirs);

        return base;
    }

    /**
     * Uses makePathElements both for the dex file and for the native library directory; both new
     * element arrays put the plugin first.
     */
    private static ClassLoader mergeToPathListM(ClassLoader base, Object pathList, DAPackageInitParams initParams) {
        if (DexPathListM.Class == null || DexPathListM.Element.Class == null) {
            return null;
        }

        Object[] dexElements = DexPathListM.dexElements.get(pathList);
        Object[] nativeElements = DexPathListM.nativeLibraryPathElements.get(pathList);
        List<File> nativeDirs = DexPathListM.nativeLibraryDirectories.get(pathList);

        Object[] extraElements = DexPathListM.makePathElements.invoke(
                Collections.singletonList(new File(initParams.apkPath)),
                new File(initParams.optimizationPath),
                new ArrayList<>()
        );

        Object[] extraNativeElements = DexPathListM.makePathElements.invoke(
                Collections.singletonList(new File(initParams.libraryPath)),
                null,
                new ArrayList<>()
        );

        if (extraElements != null) {
            int length = (dexElements != null ? dexElements.length : 0) + extraElements.length;
            Object[] newElements = (Object[]) Array.newInstance(DexPathListM.Element.Class, length);
            System.arraycopy(extraElements, 0, newElements, 0, extraElements.length);

            if (dexElements != null) {
                System.arraycopy(dexElements, 0, newElements, extraElements.length, dexElements.length);
            }

            DexPathListM.dexElements.set(pathList, newElements);
        }

        if (extraNativeElements != null) {
            int length = (nativeElements != null ? nativeElements.length : 0) + extraNativeElements.length;
            Object[] newNativeElements = (Object[]) Array.newInstance(DexPathListM.Element.Class, length);
            System.arraycopy(extraNativeElements, 0, newNativeElements, 0, extraNativeElements.length);

            if (nativeElements != null) {
                System.arraycopy(nativeElements, 0, newNativeElements, extraNativeElements.length, nativeElements.length);
            }

            DexPathListM.nativeLibraryPathElements.set(pathList, newNativeElements);
            // The directory is also appended, in place, to the path list's
            // nativeLibraryDirectories.
            nativeDirs.add(new File(initParams.libraryPath));
        }

        return base;
    }

    /**
     * Same dex handling as the M path; native elements come from the O-specific maker and use the
     * NativeLibraryElement array type.
     */
    private static ClassLoader mergeToPathListO(ClassLoader base, Object pathList, DAPackageInitParams initParams) {
        if (DexPathListM.Class == null || DexPathListM.Element.Class == null || DexPathListO.NativeLibraryElement.Class == null) {
            return null;
        }

        Object[] dexElements = DexPathListM.dexElements.get(pathList);
        Object[] nativeElements = DexPathListM.nativeLibraryPathElements.get(pathList);
        List<File> nativeDirs = DexPathListM.nativeLibraryDirectories.get(pathList);

        Object[] extraElements = DexPathListM.makePathElements.invoke(
                Collections.singletonList(new File(initParams.apkPath)),
                new File(initParams.optimizationPath),
                new ArrayList<>()
        );

        Object[] extraNativeElements = DexPathListO.makePathElements.invoke(
                Collections.singletonList(new File(initParams.libraryPath))
        );

        if (extraElements != null) {
            int length = (dexElements != null ? dexElements.length : 0) + extraElements.length;
            Object[] newElements = (Object[]) Array.newInstance(DexPathListM.Element.Class, length);
            System.arraycopy(extraElements, 0, newElements, 0, extraElements.length);

            if (dexElements != null) {
                System.arraycopy(dexElements, 0, newElements, extraElements.length, dexElements.length);
            }

            DexPathListM.dexElements.set(pathList, newElements);
        }

        if (extraNativeElements != null) {
            int length = (nativeElements != null ? nativeElements.length : 0) + extraNativeElements.length;
            Object[] newNativeElements = (Object[]) Array.newInstance(DexPathListO.NativeLibraryElement.Class, length);
            System.arraycopy(extraNativeElements, 0, newNativeElements, 0, extraNativeElements.length);

            if (nativeElements != null) {
                System.arraycopy(nativeElements, 0, newNativeElements, extraNativeElements.length, nativeElements.length);
            }

            DexPathListM.nativeLibraryPathElements.set(pathList, newNativeElements);
            nativeDirs.add(new File(initParams.libraryPath));
        }

        return base;
    }

    /**
     * Uses the path list's own addDexPath and addNativePath rather than rebuilding element arrays,
     * then appends the library directory to nativeLibraryDirectories when that list exists.
     */
    private static ClassLoader mergeToPathListP(ClassLoader base, Object pathList, DAPackageInitParams initParams) {
        if (DexPathListP.Class == null) {
            return null;
        }

        DexPathListP.addDexPath.invoke(pathList, initParams.apkPath, new File(initParams.optimizationPath), false);
        DexPathListP.addNativePath.invoke(pathList, Collections.singletonList(initParams.libraryPath));

        List<File> nativeDirs = DexPathListP.nativeLibraryDirectories.get(pathList);
        if (nativeDirs != null) {
            nativeDirs.add(new File(initParams.libraryPath));
        }

        return base;
    }

    /**
     * The plugin set is copied under the lock, and callbacks run outside it, so plugin code never
     * runs while plugins is locked. The flag is set together with the copy, and addPlugin reads it
     * under the same lock to decide on replay.
     */
    private void onApplicationAttachBaseContext_() {
        Set<DALoadedPlugin> plugins_;

        synchronized (plugins) {
            plugins_ = new HashSet<>(plugins.values());
            applicationAttachedBaseContext = true;
        }

        for (DALoadedPlugin loadedPlugin : plugins_) {
            if (loadedPlugin.plugin != null && loadedPlugin.onAttachBaseContext != null) {
                try {
                    loadedPlugin.onAttachBaseContext.invoke(loadedPlugin.plugin, host);
                } catch (Throwable ignore) {
                }
            }
        }
    }

    /**
     * Same snapshot scheme as onApplicationAttachBaseContext_; providers are installed for a
     * plugin before its onApplicationCreate runs.
     */
    private void onApplicationCreate_() {
        Set<DALoadedPlugin> plugins_;

        synchronized (plugins) {
            plugins_ = new HashSet<>(plugins.values());
            applicationCreated = true;
        }

        for (DALoadedPlugin loadedPlugin : plugins_) {
            installPluginProviders(loadedPlugin);

            if (loadedPlugin.plugin != null && loadedPlugin.onApplicationCreate != null) {
                try {
                    loadedPlugin.onApplicationCreate.invoke(loadedPlugin.plugin, host);
                } catch (Throwable ignore) {
                }
            }
        }
    }

    /**
     * A null configuration marks a non-main process whose registration returned no params.
     */
    private static void preCheck() {
        if (_instance == null || _instance.configuration == null) {
            throw new RuntimeException("DAClient not initialized");
        }
    }

    /**
     * The host ApplicationInfo gets the plugin metadata and library array by reference, with no
     * lock; mergeApplicationInfo makes copies for callers.
     */
    private void setupApplicationInfo(DAPluginApplicationInfo appInfo) {
        pluginApplicationInfo = appInfo;
        ApplicationInfo hostAppInfo = host.getApplicationInfo();
        hostAppInfo.metaData = appInfo.metaData;
        hostAppInfo.sharedLibraryFiles = appInfo.sharedLibraryFiles;
    }

    /**
     * For a mapping of real name com.host:p1 to name com.plugin:remote, each map gets one
     * direction; the old entries are gone first.
     */
    private void setupProcessNameMapping(DAProcessNameMapping[] nameMappings) {
        synchronized (processes) {
            realProcNameToProcName.clear();
            procNameToRealProcName.clear();

            for (DAProcessNameMapping nameMapping : nameMappings) {
                realProcNameToProcName.put(nameMapping.realProcessName, nameMapping.processName);
                procNameToRealProcName.put(nameMapping.processName, nameMapping.realProcessName);
            }
        }
    }

    /**
     * Reads the configuration's parallel arrays at the same index, so each array must be at least
     * as long as realProcessNames; entry i gets element i of each.
     */
    private void setupProcesses(DAConfiguration configuration) {
        for (int i = 0; i<configuration.realProcessNames.length; ++i) {
            DAProxyProcessInfo procInfo = new DAProxyProcessInfo();
            procInfo.realProcessName = configuration.realProcessNames[i];
            procInfo.activityClassName = configuration.proxyActivityClassNames[i];
            procInfo.dialogClassName = configuration.proxyDialogClassNames[i];
            procInfo.serviceClassName = configuration.proxyServiceClassNames[i];
            procInfo.providerClassName = configuration.proxyProviderClassNames[i];
            procInfo.providerAuthority = configuration.proxyProviderAuthorities[i];
            processes.put(procInfo.realProcessName, procInfo);

            if (configuration.isHostProcess[i]) {
                hostProcesses.add(procInfo.realProcessName);
            }
        }
    }

    /**
     * Pairs beyond the shorter array are dropped; three names and two stubs give two entries.
     */
    private void setupServices(String[] serviceNames, IBinder[] serviceStubs) {
        for (int i = 0; i < Math.min(serviceNames.length, serviceStubs.length); ++i) {
            services.put(serviceNames[i], serviceStubs[i]);
        }
    }

    /**
     * Returns the first match in HashMap order over the loaded plugins, or null.
     */
    private PermissionInfo getPluginPermission_(String permName) {
        synchronized (plugins) {
            for (DALoadedPlugin loadedPlugin : plugins.values()) {
                PermissionInfo permInfo = loadedPlugin.permissions.get(permName);
                if (permInfo != null) {
                    return permInfo;
                }
            }
        }

        return null;
    }

    /**
     * For type -1 each plugin is searched in activities, services, receivers, providers order, and
     * the first hit across plugins stops the loop. Despite the variable name, the value is the
     * plugin process name, which getProxyProcess_ maps to a real one.
     */
    private String getProcessForComponent_(String componentName, int type) {
        String realProcName = null;

        synchronized (plugins) {
            for (DALoadedPlugin loadedPlugin : plugins.values()) {
                switch (type) {
                    case -1:
                        realProcName = loadedPlugin.activities.get(componentName);
                        if (realProcName == null) {
                            realProcName = loadedPlugin.services.get(componentName);
                        }
                        if (realProcName == null) {
                            realProcName = loadedPlugin.receivers.get(componentName);
                        }
                        if (realProcName == null) {
                            realProcName = loadedPlugin.providers.get(componentName);
                        }
                        break;

                    case 0:
                        realProcName = loadedPlugin.activities.get(componentName);
                        break;

                    case 1:
                        realProcName = loadedPlugin.services.get(componentName);
                        break;

                    case 2:
                        realProcName = loadedPlugin.receivers.get(componentName);
                        break;

                    case 3:
                        realProcName = loadedPlugin.providers.get(componentName);
                        break;
                }

                if (realProcName != null) {
                    break;
                }
            }
        }

        return realProcName;
    }

    /**
     * Host processes keep their real name; others translate through the mapping and give null when
     * unmapped.
     */
    private String getProcessName_() {
        synchronized (processes) {
            if (hostProcesses.contains(realProcessName)) {
                return realProcessName;
            }

            return realProcNameToProcName.get(realProcessName);
        }
    }

    private String getProcessName_(String realProcName) {
        synchronized (processes) {
            if (hostProcesses.contains(realProcName)) {
                return realProcName;
            }

            return realProcNameToProcName.get(realProcName);
        }
    }

    /**
     * The class argument is mapped to its plugin process, and then to that process's proxy info.
     * Only types 0, 1 and 3 have a proxy class; any other type gives null.
     */
    private String getProxyComponentClassName(String clazz, int componentType, boolean isDialog) {
        // For an unknown component the process name is null; getProxyProcess_ then returns null
        // because neither hostProcesses nor the name map holds a null key.
        DAProxyProcessInfo procInfo = getProxyProcess_(getProcessForComponent_(clazz, componentType));
        synchronized (processes) {
            if (procInfo == null) {
                return null;
            }

            switch (componentType) {
                case 0:
                    return isDialog ? procInfo.dialogClassName : procInfo.activityClassName;

                case 1:
                    return procInfo.serviceClassName;

                case 3:
                    return procInfo.providerClassName;

                default:
                    return null;
            }
        }
    }

    /**
     * Inverse of getProcessName_: host names pass through, others map back to their real name or
     * null.
     */
    private String getRealProcessName_(String procName) {
        synchronized (processes) {
            if (hostProcesses.contains(procName)) {
                return procName;
            }

            return procNameToRealProcName.get(procName);
        }
    }

    /**
     * A plugin name such as com.plugin:remote maps to its real name, say com.host:p1, whose proxy
     * entry is returned; a host process name looks itself up directly.
     */
    private DAProxyProcessInfo getProxyProcess_(String procName) {
        String realProcessName_;
        synchronized (processes) {
            if (hostProcesses.contains(procName)) {
                realProcessName_ = procName;
            } else {
                realProcessName_ = procNameToRealProcName.get(procName);
                if (realProcessName_ == null) {
                    return null;
                }
            }

            return processes.get(realProcessName_);
        }
    }

    private String getProxyProviderAuthority_(String procName) {
        synchronized (processes) {
            DAProxyProcessInfo proxyProcess = processes.get(procName);
            if (proxyProcess == null) {
                return null;
            }

            return proxyProcess.providerAuthority;
        }
    }

    /**
     * An unsupported type returns false at the first entry, and an empty process table returns
     * false.
     */
    private boolean isProxyComponent(String clazz, int componentType) {
        synchronized (processes) {
            for (DAProxyProcessInfo procInfo : processes.values()) {
                switch (componentType) {
                    case 0:
                        if (TextUtils.equals(clazz, procInfo.activityClassName) || TextUtils.equals(clazz, procInfo.dialogClassName)) {
                            return true;
                        }
                        break;

                    case 1:
                        if (TextUtils.equals(clazz, procInfo.serviceClassName)) {
                            return true;
                        }
                        break;

                    case 3:
                        if (TextUtils.equals(clazz, procInfo.providerClassName)) {
                            return true;
                        }
                        break;

                    default:
                        return false;
                }
            }
        }

        return false;
    }

    /**
     * True when any configured proxy process uses this authority.
     */
    private boolean isProxyProviderAuthority(String authority) {
        synchronized (processes) {
            for (DAProxyProcessInfo procInfo : processes.values()) {
                if (TextUtils.equals(authority, procInfo.providerAuthority)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * No lock needed: services is written only during construction.
     */
    private IBinder getService_(String service) {
        return services.get(service);
    }

    /**
     * Holds one loaded plugin, and only DAClient can create it. The component maps take a class
     * name to its plugin process name, and providerAuthorities takes an authority to a provider
     * class name. plugin and both methods stay null when the entry class could not be set up.
     */
    public static class DALoadedPlugin {
        public String bundleId;
        public Object plugin;
        public Method onAttachBaseContext;
        public Method onApplicationCreate;

        public Map<String, String> activities; // pluginActivity -> process name
        public Map<String, String> services;
        public Map<String, String> receivers;
        public Map<String, String> providers;
        public Map<String, String> providerAuthorities;
        public Map<String, PermissionInfo> permissions; // permName -> permInfo

        private DALoadedPlugin() {}
    }
}
