/*
 * Client-side wrapper over an IDAPackageManager that answers queries about plugin packages and
 * folds plugin components into the host's PackageInfo. Each query forwards to the manager and
 * turns any Throwable into a fallback: null, the default enabled state, or nothing at all for the
 * setter. mergePluginPackageInfo fetches the plugin package info once. It then appends the
 * plugin's activities, services, receivers, providers and permissions to the host's arrays, and
 * points plugin components at the host ApplicationInfo. handleActivityAliasIfNeeded and
 * mergeArrays are static and need no instance; the shared instance is created once by initialize.
 */
package com.da.internal.client;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.da.internal.DAPluginPackageInfo;
import com.da.internal.server.IDAPackageManager;

import java.lang.reflect.Array;
import java.util.List;

public class LocalPackageService {

    private Application host;
    private IDAPackageManager mDAPackageManager;

    /**
     * Stays null until initialize runs.
     */
    private static LocalPackageService _instance;

    /**
     * The first call wins; later calls with a different manager are ignored.
     */
    public static void initialize(Application host, IDAPackageManager daPackageManager) {
        if (_instance == null) {
            _instance = new LocalPackageService(host, daPackageManager);
        }
    }

    public static LocalPackageService getInstance() {
        return _instance;
    }

    private LocalPackageService(Application host, IDAPackageManager daPackageManager) {
        this.host = host;
        this.mDAPackageManager = daPackageManager;
    }

    /**
     * If the resolved activity is an alias (targetActivity is set), it replaces
     * resolveInfo.activityInfo with the real target's info from the host PackageManager. An
     * explicit intent is also redirected to the target, while an implicit intent with no component
     * stays implicit. If the target cannot be found, the stack trace is printed and both objects
     * stay as they were.
     */
    public static void handleActivityAliasIfNeeded(Context hostContext, Intent intent, ResolveInfo resolveInfo) {
        if (resolveInfo.activityInfo.targetActivity != null) {
            try {
                ComponentName componentName = new ComponentName(resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.targetActivity);
                resolveInfo.activityInfo = hostContext.getPackageManager().getActivityInfo(componentName, 0);
                if (intent.getComponent() != null) {
                    intent.setComponent(componentName);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Concatenates the arrays in argument order into one new array; every argument array must be
     * non-null. Example: [a, b] and [c] give [a, b, c], with offsets 0 and 2.
     */
    @SafeVarargs
    public static <T> T[] mergeArrays(Class<T> clazz, T[]... arrays) {
        int length = 0;
        for (T[] array : arrays) {
            length += array.length;
        }
        // A generic T[] cannot be created directly, so Array.newInstance with the element class
        // gives the result a runtime type such as ActivityInfo[]. This lets the result be assigned
        // back into PackageInfo fields.
        @SuppressWarnings("unchecked") final T[] result = (T[]) Array.newInstance(clazz, length);
        int offset = 0;
        for (T[] array : arrays) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    /**
     * Failures are swallowed, so the caller gets no signal when the state was not changed.
     */
    public void setPluginComponentEnabledSetting(ComponentName componentName, int newState, int flags) {
        try {
            mDAPackageManager.setPluginComponentEnabledSetting(componentName, newState, flags);
        } catch (Throwable aThrowable) {
        }
    }

    /**
     * On any failure it reports the default state, as if no setting had been stored.
     */
    public int getPluginComponentEnabledSetting(ComponentName componentName) {
        try {
            return mDAPackageManager.getPluginComponentEnabledSetting(componentName);
        } catch (Throwable aThrowable) {
            return PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
        }
    }

    /**
     * Returns null rather than an empty list on any failure, so callers must check for null; the
     * other query and lookup methods below follow the same rule.
     */
    public List<ResolveInfo> queryPluginIntentActivities(Intent intent, String type, int flags) {
        try {
            return mDAPackageManager.queryPluginIntentActivities(intent, type, flags);
        } catch (Throwable aThrowable) {
            return null;
        }
    }

    public List<ResolveInfo> queryPluginIntentServices(Intent intent, String type, int flags) {
        try {
            return mDAPackageManager.queryPluginIntentServices(intent, type, flags);
        } catch (Throwable aThrowable) {
            return null;
        }
    }

    public List<ResolveInfo> queryPluginIntentReceivers(Intent intent, String type, int flags) {
        try {
            return mDAPackageManager.queryPluginIntentReceivers(intent, type, flags);
        } catch (Throwable aThrowable) {
            return null;
        }
    }

    public List<ResolveInfo> queryPluginIntentProviders(Intent intent, String type, int flags) {
        try {
            return mDAPackageManager.queryPluginIntentProviders(intent, type, flags);
        } catch (Throwable aThrowable) {
            return null;
        }
    }

    public ActivityInfo getPluginActivityInfo(ComponentName componentName, int flags) {
        try {
            return mDAPackageManager.getPluginActivityInfo(componentName, flags);
        } catch (Throwable aThrowable) {
            return null;
        }
    }

    public ServiceInfo getPluginServiceInfo(ComponentName componentName, int flags) {
        try {
            return mDAPackageManager.getPluginServiceInfo(componentName, flags);
        } catch (Throwable aThrowable) {
            return null;
        }
    }

    public ActivityInfo getPluginReceiverInfo(ComponentName componentName, int flags) {
        try {
            return mDAPackageManager.getPluginReceiverInfo(componentName, flags);
        } catch (Throwable aThrowable) {
            return null;
        }
    }

    public ProviderInfo getPluginProviderInfo(ComponentName componentName, int flags) {
        try {
            return mDAPackageManager.getPluginProviderInfo(componentName, flags);
        } catch (Throwable aThrowable) {
            return null;
        }
    }

    public List<ProviderInfo> queryPluginContentProviders(String processName, int flags) {
        try {
            return mDAPackageManager.queryPluginContentProviders(processName, flags);
        } catch (Throwable aThrowable) {
            return null;
        }
    }

    /**
     * Null here means either that no plugin provider matches the authority or that the manager
     * call failed; the caller cannot tell these apart.
     */
    public ProviderInfo resolvePluginContentProvider(String authority, int flags) {
        try {
            return mDAPackageManager.resolvePluginContentProvider(authority, flags);
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Mutates hostPackageInfo in place. If fetching the plugin info throws, it returns before
     * anything is changed. For each component kind, a null or empty plugin array leaves the host
     * array unchanged; otherwise host entries come first and plugin entries follow.
     */
    public void mergePluginPackageInfo(PackageInfo hostPackageInfo, int flags) {
        DAPluginPackageInfo pluginPackageInfo;
        try {
            pluginPackageInfo = mDAPackageManager.getPluginPackageInfo(flags);
        } catch (Throwable th) {
            return;
        }
        // Merging runs before the loops, so plugin components are pointed at an already merged
        // host ApplicationInfo.
        DAClient.mergeApplicationInfo(hostPackageInfo.applicationInfo, flags);
        if (pluginPackageInfo.activities != null && pluginPackageInfo.activities.length > 0) {
            for (ActivityInfo activityInfo : pluginPackageInfo.activities) {
                // Plugin activities now report the host application, so callers see them as
                // belonging to the host package.
                activityInfo.applicationInfo = hostPackageInfo.applicationInfo;
            }
            if (hostPackageInfo.activities != null) {
                // Each host component's own ApplicationInfo is merged with the same flags, so host
                // and plugin entries in the combined array look consistent.
                for (ActivityInfo activityInfo : hostPackageInfo.activities) {
                    DAClient.mergeApplicationInfo(activityInfo.applicationInfo, flags);
                }
                hostPackageInfo.activities = mergeArrays(ActivityInfo.class, hostPackageInfo.activities, pluginPackageInfo.activities);
            }
            else {
                // With no host activities, the plugin array is assigned by reference rather than
                // copied.
                hostPackageInfo.activities = pluginPackageInfo.activities;
            }
        }
        if (pluginPackageInfo.services != null && pluginPackageInfo.services.length > 0) {
            for (ServiceInfo serviceInfo : pluginPackageInfo.services) {
                serviceInfo.applicationInfo = hostPackageInfo.applicationInfo;
            }
            if (hostPackageInfo.services != null) {
                for (ServiceInfo serviceInfo : hostPackageInfo.services) {
                    DAClient.mergeApplicationInfo(serviceInfo.applicationInfo, flags);
                }

                hostPackageInfo.services = mergeArrays(ServiceInfo.class, hostPackageInfo.services, pluginPackageInfo.services);
            }
            else {
                hostPackageInfo.services = pluginPackageInfo.services;
            }
        }
        if (pluginPackageInfo.receivers != null && pluginPackageInfo.receivers.length > 0) {
            for (ActivityInfo activityInfo : pluginPackageInfo.receivers) {
                activityInfo.applicationInfo = hostPackageInfo.applicationInfo;
            }
            if (hostPackageInfo.receivers != null) {
                for (ActivityInfo activityInfo : hostPackageInfo.receivers) {
                    DAClient.mergeApplicationInfo(activityInfo.applicationInfo, flags);
                }
                hostPackageInfo.receivers = mergeArrays(ActivityInfo.class, hostPackageInfo.receivers, pluginPackageInfo.receivers);
            }
            else {
                hostPackageInfo.receivers = pluginPackageInfo.receivers;
            }
        }
        if (pluginPackageInfo.providers != null && pluginPackageInfo.providers.length > 0) {
            for (ProviderInfo providerInfo : pluginPackageInfo.providers) {
                providerInfo.applicationInfo = hostPackageInfo.applicationInfo;
            }
            if (hostPackageInfo.providers != null) {
                for (ProviderInfo providerInfo : hostPackageInfo.providers) {
                    DAClient.mergeApplicationInfo(providerInfo.applicationInfo, flags);
                }
                hostPackageInfo.providers = mergeArrays(ProviderInfo.class, hostPackageInfo.providers, pluginPackageInfo.providers);
            }
            else {
                hostPackageInfo.providers = pluginPackageInfo.providers;
            }
        }
        // Permissions have no applicationInfo to rewrite; they are only concatenated.
        if (pluginPackageInfo.permissions != null && pluginPackageInfo.permissions.length > 0) {
            if (hostPackageInfo.permissions != null) {
                hostPackageInfo.permissions = mergeArrays(PermissionInfo.class, hostPackageInfo.permissions, pluginPackageInfo.permissions);
            }
            else {
                hostPackageInfo.permissions = pluginPackageInfo.permissions;
            }
            // Permissions are the last block, so returning here only skips the
            // requested-permission update.
            if (hostPackageInfo.requestedPermissions == null) {
                return;
            }
            // Plugin permissions are appended to the requested ones and flagged as granted
            String[] newRequestedPermissions = new String[(hostPackageInfo.requestedPermissions.length + pluginPackageInfo.permissions.length)];
            // Each new array is sized from its own host array's length; this relies on
            // requestedPermissionsFlags being non-null whenever requestedPermissions is set.
            int[] newRequestedPermissionFlags = new int[(hostPackageInfo.requestedPermissionsFlags.length + pluginPackageInfo.permissions.length)];
            System.arraycopy(hostPackageInfo.requestedPermissions, 0, newRequestedPermissions, 0, hostPackageInfo.requestedPermissions.length);
            System.arraycopy(hostPackageInfo.requestedPermissionsFlags, 0, newRequestedPermissionFlags, 0, hostPackageInfo.requestedPermissionsFlags.length);
            for (int index = 0; index < pluginPackageInfo.permissions.length; index++) {
                newRequestedPermissions[hostPackageInfo.requestedPermissions.length + index] = pluginPackageInfo.permissions[index].name;
                // Example: with 3 host requests and 2 plugin permissions, both arrays grow to
                // length 5, and indexes 3 and 4 receive the plugin names with flag value 2
                // (PackageInfo.REQUESTED_PERMISSION_GRANTED).
                newRequestedPermissionFlags[hostPackageInfo.requestedPermissionsFlags.length + index] = 2;
            }
            hostPackageInfo.requestedPermissions = newRequestedPermissions;
            hostPackageInfo.requestedPermissionsFlags = newRequestedPermissionFlags;
        }
    }
}
