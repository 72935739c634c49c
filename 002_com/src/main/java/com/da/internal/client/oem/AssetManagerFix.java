/*
 * Registers extra asset paths with a native layer, gated on a one-time setup. setupAssetManagerFix
 * must run first. It refuses on Android O and later, or when AssetManager.getResourceIdentifier is
 * not a native method. Otherwise it passes the nativeStub Method to initializeJNIMethodHook and
 * then calls hookAssetManagerGetResourceIdentifier, whose result becomes patchReady.
 * addPluginResource does nothing until patchReady is true; after that it builds an AssetManager
 * for the given path and hands it to the synchronized native addPluginAssetManager.
 */
package com.da.internal.client.oem;

import Reflection.android.content.res.AssetManager_;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class AssetManagerFix {
    static {
        // Loads the native library behind every native method here; without it those calls throw
        // UnsatisfiedLinkError.
        System.loadLibrary("DAClient");
    }

    private static boolean patchReady = false;

    public static void addPluginResource(String path, Resources mHostResources) {
        // Returns silently, with no error, when setup has not succeeded.
        if (!patchReady) return;
        try {
            AssetManager am = AssetManager.class.newInstance();
            AssetManager_.addAssetPath.invoke(am, path);
            new Resources(am, mHostResources.getDisplayMetrics(), mHostResources.getConfiguration());
            addPluginAssetManager(am);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private synchronized native static void addPluginAssetManager(AssetManager am);

    private static boolean checkAssetManagerGetResourceIdentifier() {
        try {
            // If the method is absent, getDeclaredMethod throws; the throwable is caught, so the
            // check reports false instead of failing.
            if ((AssetManager.class.getDeclaredMethod("getResourceIdentifier", String.class, String.class, String.class).getModifiers() & Modifier.NATIVE) != 0) {
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public native static void nativeStub();

    private native static boolean initializeJNIMethodHook(Method nativeStub, int modifiers);

    private native static boolean hookAssetManagerGetResourceIdentifier();

    public synchronized static boolean setupAssetManagerFix() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            patchReady = false;
            return false;
        }
        if (!checkAssetManagerGetResourceIdentifier()) {
            patchReady = false;
            return false;
        }
        nativeStub();
        try {
            Method stub = AssetManagerFix.class.getDeclaredMethod("nativeStub");
            if (!initializeJNIMethodHook(stub, stub.getModifiers())) {
                patchReady = false;
                return false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            patchReady = false;
            return false;
        }
        patchReady = hookAssetManagerGetResourceIdentifier();
        return patchReady;
    }
}
