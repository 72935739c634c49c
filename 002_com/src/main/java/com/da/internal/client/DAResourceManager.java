/*
 * Makes a plugin's resources reachable from Resources the framework already built, by adding the
 * plugin path to the asset managers whose resource directory matches the given application info.
 * The static initializer picks one implementation per process by API level: from 24 it edits the
 * framework's cached ResourcesImpl entries and their keys, below that the active Resources. Both
 * reach framework internals through Reflection accessors and hold the framework map's lock while
 * iterating.
 */
package com.da.internal.client;

import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;

import java.lang.ref.WeakReference;
import java.util.Map;

public class DAResourceManager {
    /**
     * Chosen once at class load; its constructor captures the framework ResourcesManager singleton
     * and its map for the rest of the process.
     */
    private static final AssetManagerPatcher _instance;

    static {
        if (Build.VERSION.SDK_INT >= 24) {
            _instance = new DAResourceManagerN();
        } else {
            _instance = new DAResourceManagerL();
        }
    }

    public static void addPluginResource(ApplicationInfo pluginAppInfo, String pluginPath) {
        _instance.addPluginResource(pluginAppInfo, pluginPath);
    }

    public interface AssetManagerPatcher {
        void addPluginResource(ApplicationInfo pluginAppInfo, String pluginPath);
    }

    /**
     * For each key whose mResDir equals sourceDir or publicSourceDir, appends pluginPath to the
     * key's split resource dirs so Resources built later from that key include it, then adds the
     * path to the live ResourcesImpl's AssetManager.
     */
    public static class DAResourceManagerN implements AssetManagerPatcher {
        private final Object resourceManager;
        private final ArrayMap<Object, WeakReference<Object>> mResourceImpls;

        public DAResourceManagerN() {
            resourceManager = Reflection.android.app.ResourcesManagerN.getInstance
                    .invoke();
            mResourceImpls = Reflection.android.app.ResourcesManagerN
                    .mResourceImpls.get(resourceManager);
        }

        @Override
        public void addPluginResource(ApplicationInfo pluginAppInfo, String pluginPath) {
            // Locks the same map object the framework keeps; weak values may already be cleared,
            // so get() can return null.
            synchronized (mResourceImpls) {
                for (Map.Entry<Object, WeakReference<Object>> entry : mResourceImpls.entrySet()) {
                    String resDir = Reflection.android.content.res.ResourcesKey
                            .mResDir.get(entry.getKey());
                    if (TextUtils.equals(resDir, pluginAppInfo.sourceDir)
                            || TextUtils.equals(resDir, pluginAppInfo.publicSourceDir)) {
                        String[] splitResDirs = Reflection.android.content.res.ResourcesKeyN
                                .mSplitResDirs.get(entry.getKey());
                        if (splitResDirs == null) {
                            // With splits {s1} the key gets {s1, pluginPath}; with none, just
                            // {pluginPath}. A second call with the same path appends it again.
                            splitResDirs = new String[]{pluginPath};
                        } else {
                            String[] newSplitResDirs = new String[splitResDirs.length + 1];
                            System.arraycopy(splitResDirs, 0, newSplitResDirs, 0,
                                    splitResDirs.length);
                            newSplitResDirs[newSplitResDirs.length - 1] = pluginPath;
                            splitResDirs = newSplitResDirs;
                        }
                        Reflection.android.content.res.ResourcesKeyN.mSplitResDirs
                                .set(entry.getKey(), splitResDirs);
                        Object resourceImpl = entry.getValue().get();
                        // A collected impl still has its key updated, but no AssetManager is
                        // touched.
                        if (resourceImpl != null) {
                            AssetManager assets = Reflection.android.content.res.ResourcesImpl
                                    .getAssets.invoke(resourceImpl);
                            Reflection.android.content.res.AssetManager_
                                    .addAssetPath.invoke(assets, pluginPath);
                        }
                    }
                }
            }
        }

    }

    /**
     * Below API 24 only the live Resources' AssetManager gains the path; keys are left unchanged
     * and collected Resources are skipped.
     */
    public static class DAResourceManagerL implements AssetManagerPatcher {
        private final Object resourceManager;
        private final ArrayMap<Object, WeakReference<Resources>> mActiveResources;

        public DAResourceManagerL() {
            resourceManager = Reflection.android.app.ResourcesManagerL.getInstance
                    .invoke();
            mActiveResources = Reflection.android.app.ResourcesManagerL
                    .mActiveResources.get(resourceManager);
        }

        @Override
        public void addPluginResource(ApplicationInfo pluginAppInfo, String pluginPath) {
            synchronized (mActiveResources) {
                for (Map.Entry<Object, WeakReference<Resources>> entry : mActiveResources.entrySet()) {
                    String resDir = Reflection.android.content.res.ResourcesKey
                            .mResDir.get(entry.getKey());
                    if (TextUtils.equals(resDir, pluginAppInfo.sourceDir)
                            || TextUtils.equals(resDir, pluginAppInfo.publicSourceDir)) {
                        Resources resources = entry.getValue().get();
                        if (resources != null) {
                            Reflection.android.content.res.AssetManager_
                                    .addAssetPath.invoke(resources.getAssets(), pluginPath);
                        }
                    }
                }
            }
        }
    }
}
