/*
 * Adapts the shared package parser to the framework parser reflected as PackageParserLollipop22,
 * calling every framework method through reflection wrappers. init must run first: it builds the
 * framework parser, parses apkFile into pkg, creates a default PackageUserState and derives
 * userId, and only then calls super.init. Each generate*Inner method then turns one parsed
 * component, or the whole package, into its public info object, passing that same default user
 * state.
 */
package com.da.internal.server.pm;

import Reflection.android.content.pm.PackageParserLollipop22;
import Reflection.android.content.pm.PackageUserState;
import Reflection.android.os.UserHandle;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;

public class DAPackageParserLollipopMR1 extends DAPackageParser {

    /**
     * Default per-user state handed to every generate call; it stays null until init runs.
     */
    private Object defaultPackageUserState;

    /**
     * Set in init from the calling process uid rather than from the constructor argument, so it
     * reads zero before init.
     */
    private int userId;

    public DAPackageParserLollipopMR1(String apkFile, int[] gids, String destDir, int flags, int userId) {
        super(apkFile, gids, destDir, flags, userId);
    }

    @Override
    public void collectCertificates(int flags) {
        PackageParserLollipop22.collectCertificates.invoke(parser, pkg, flags);
    }

    @Override
    public ActivityInfo generateActivityInfoInner(Object a, int flags) {
        return PackageParserLollipop22.generateActivityInfo.invoke(a, flags, defaultPackageUserState, userId);
    }

    @Override
    public ApplicationInfo generateApplicationInfoInner(int flags) {
        return PackageParserLollipop22.generateApplicationInfo.invoke(pkg, flags, defaultPackageUserState);
    }

    @Override
    public PackageInfo generatePackageInfoInner(int flags) {
        // The APK file's modification time fills both time arguments, and null is passed for the
        // argument after them.
        return PackageParserLollipop22.generatePackageInfo.invoke(pkg, hostGids, flags,
                apkFile.lastModified(), apkFile.lastModified(), null, defaultPackageUserState);
    }

    @Override
    public ProviderInfo generateProviderInfoInner(Object p, int flags) {
        return PackageParserLollipop22.generateProviderInfo.invoke(p, flags, defaultPackageUserState, userId);
    }

    @Override
    public ActivityInfo generateReceiverInfoInner(Object r, int flags) {
        // Receivers are parsed as activity-type components, so the activity generator also builds
        // their ActivityInfo.
        return PackageParserLollipop22.generateActivityInfo.invoke(r, flags, defaultPackageUserState, userId);
    }

    @Override
    public ServiceInfo generateServiceInfoInner(Object s, int flags) {
        return PackageParserLollipop22.generateServiceInfo.invoke(s, flags, defaultPackageUserState, userId);
    }

    @Override
    public void init(int flag1, int flags) {
        parser = PackageParserLollipop22.ctor.newInstance();
        pkg = PackageParserLollipop22.parsePackage.invoke(parser, apkFile, flags);
        defaultPackageUserState = PackageUserState.ctor.newInstance();
        userId = UserHandle.getUserId.invoke(android.os.Process.myUid());
        super.init(flag1, flags);
    }
}
