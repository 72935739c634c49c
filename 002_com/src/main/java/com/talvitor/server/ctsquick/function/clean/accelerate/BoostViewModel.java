/*
 * A ViewModel that turns installed-app data into LiveData for the boost screen.
 * resolveActiveBgApps filters installed packages by their flags and posts their names.
 * resolveOptimizeApps picks 5 to 14 distinct random installed apps and posts their names and icons
 * as two lists in the same order. Both resolvers post to the shared pkgNames, so observers see
 * whichever ran last. Both use postValue, so they can be called from a background thread.
 * getOptimizePercent returns a random value from 5 to 34.
 */
package com.talvitor.server.ctsquick.function.clean.accelerate;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.talvitor.server.ctsquick.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

public final class BoostViewModel extends androidx.lifecycle.ViewModel {
    @org.jetbrains.annotations.NotNull()
    private final androidx.lifecycle.MutableLiveData<java.util.ArrayList<java.lang.String>> pkgNames = new androidx.lifecycle.MutableLiveData<>();
    @org.jetbrains.annotations.NotNull()
    private final androidx.lifecycle.MutableLiveData<java.lang.Integer> progressLiveData = new androidx.lifecycle.MutableLiveData<>();
    @org.jetbrains.annotations.NotNull()
    private final java.util.Random mRandom = new java.util.Random();
    @org.jetbrains.annotations.NotNull()
    private final androidx.lifecycle.MutableLiveData<java.util.List<android.graphics.drawable.Drawable>> optimizeAppList = new androidx.lifecycle.MutableLiveData<>();
    @org.jetbrains.annotations.NotNull()
    private final androidx.lifecycle.MutableLiveData<android.graphics.drawable.Drawable> appDrawable = new androidx.lifecycle.MutableLiveData<>();
    @org.jetbrains.annotations.NotNull()
    public static final com.talvitor.server.ctsquick.function.clean.accelerate.BoostViewModel.Companion Companion = new Companion();
    
    @org.jetbrains.annotations.NotNull()
    public final androidx.lifecycle.MutableLiveData<java.util.ArrayList<java.lang.String>> getPkgNames() {
        return pkgNames;
    }
    
    @org.jetbrains.annotations.NotNull()
    public final androidx.lifecycle.MutableLiveData<java.lang.Integer> getProgressLiveData() {
        return progressLiveData;
    }
    
    @org.jetbrains.annotations.NotNull()
    public final androidx.lifecycle.MutableLiveData<java.util.List<android.graphics.drawable.Drawable>> getOptimizeAppList() {
        return optimizeAppList;
    }
    
    /**
     * Throws NameNotFoundException if the package is no longer installed, and resolveOptimizeApps
     * passes that exception on to its caller.
     */
    private final android.graphics.drawable.Drawable getAppIcon(java.lang.String packageName, android.content.pm.PackageManager manager) throws android.content.pm.PackageManager.NameNotFoundException {
        ApplicationInfo applicationInfo = manager.getApplicationInfo(packageName, 0);
        return applicationInfo.loadIcon(manager);
    }
    
    @org.jetbrains.annotations.NotNull()
    public final androidx.lifecycle.MutableLiveData<android.graphics.drawable.Drawable> getAppDrawable() {
        return appDrawable;
    }
    
    public final void resolveActiveBgApps() {
        // Lists every installed application with no extra query flags.
        List<ApplicationInfo> installedApplications = App.getApp().getPackageManager().getInstalledApplications(0);
        List<ApplicationInfo> activeApps = new ArrayList<>(10);
        for (ApplicationInfo applicationInfo : installedApplications) {
            int flags = applicationInfo.flags;
            // keep user apps that are neither updated system apps nor stopped, excluding this app
            boolean notSystemApp = (flags & ApplicationInfo.FLAG_SYSTEM) == 0;
            boolean notUpdatedSystemApp = (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;
            // FLAG_STOPPED marks an app in the stopped state, for example one that was
            // force-stopped or never launched, so such apps are dropped.
            boolean notStopped = (flags & ApplicationInfo.FLAG_STOPPED) == 0;
            // Compares against this app's own package name so it never appears in its own list.
            boolean isSelf = Objects.equals(applicationInfo.packageName, App.getApp().getPackageName());
            if (notSystemApp && notUpdatedSystemApp && notStopped && !isSelf) {
                activeApps.add(applicationInfo);
            }
        }
        // Second pass keeps only the package names, in the order getInstalledApplications returned
        // them.
        ArrayList<String> packageNames = new ArrayList<>(activeApps.size());
        for (ApplicationInfo info : activeApps) {
            packageNames.add(info.packageName);
        }
        // postValue hands the list to the main thread; if another post arrives before dispatch,
        // only the newer list is delivered.
        pkgNames.postValue(packageNames);
    }
    
    public final void resolveOptimizeApps() throws android.content.pm.PackageManager.NameNotFoundException {
        PackageManager manager = App.getApp().getPackageManager();
        List<ApplicationInfo> installedApplications = manager.getInstalledApplications(0);
        List<ApplicationInfo> selectedApps = new ArrayList<>(10);
        Random random = new Random();
        // nextInt(10) yields 0 to 9, so count runs from 5 to 14; for example a draw of 3 gives 8
        // apps.
        int count = random.nextInt(10) + 5;
        // pick distinct random installed apps
        for (int i = 0; i < count; i++) {
            // Each pass adds exactly one app not already chosen, so selectedApps ends with exactly
            // count entries.
            ApplicationInfo applicationInfo = installedApplications.get(random.nextInt(installedApplications.size()));
            if (!selectedApps.contains(applicationInfo)) {
                selectedApps.add(applicationInfo);
            } else {
                ApplicationInfo newApplication;
                // Draws again until it finds an app that is not yet in selectedApps by
                // ApplicationInfo equality.
                do {
                    newApplication = installedApplications.get(random.nextInt(installedApplications.size()));
                } while (selectedApps.contains(newApplication));
                selectedApps.add(newApplication);
            }
        }
        // Icons and names are filled in one loop, so index i in both lists refers to the same app.
        List<Drawable> icons = new ArrayList<>(selectedApps.size());
        ArrayList<String> packageNames = new ArrayList<>(selectedApps.size());
        for (ApplicationInfo info : selectedApps) {
            icons.add(getAppIcon(info.packageName, manager));
            packageNames.add(info.packageName);
        }
        // Names are posted before icons; both lists have the same length.
        pkgNames.postValue(packageNames);
        optimizeAppList.postValue(icons);
    }
    
    /**
     * 获取待加速的百分比
     */
    public final int getOptimizePercent() {
        // nextInt(30) yields 0 to 29, so the result runs from 5 to 34; a draw of 0 gives 5.
        return mRandom.nextInt(30) + 5;
    }
    
    public BoostViewModel() {
        super();
    }
    
    public static final class Companion {
        
        public Companion() {
            super();
        }
    }
}
