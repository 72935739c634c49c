/*
 * Routes package parsing through the framework parser reflected as PackageParserMarshmallow. init
 * creates that parser, parses apkFile into pkg, builds a default PackageUserState and looks up the
 * current user before super.init runs, so the generate methods must not be called earlier. Each
 * generate method converts a parsed component, or the package itself, into its public info object
 * using that default state and user.
 */
package com.da.internal.server.pm;

import Reflection.android.content.pm.PackageParserMarshmallow;
import Reflection.android.content.pm.PackageUserState;
import Reflection.android.os.UserHandle;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;

public class DAPackageParserMarshmallow extends DAPackageParser {

    /**
     * Public so subclasses can reach it; created once in init and reused by every generate call.
     */
    public Object defaultPackageUserState;

    /**
     * Read by the Nougat subclass when it adjusts package flags; filled in init from the process
     * uid, so it is zero until then.
     */
    public int userId;

    public DAPackageParserMarshmallow(String apkFile, int[] gids, String destDir, int flags, int userId) {
        super(apkFile, gids, destDir, flags, userId);
    }

    @Override
    public void collectCertificates(int flags) {
        PackageParserMarshmallow.collectCertificates.invoke(parser, pkg, flags);
    }

    @Override
    public ActivityInfo generateActivityInfoInner(Object a, int flags) {
        return PackageParserMarshmallow.generateActivityInfo.invoke(a, flags, defaultPackageUserState, userId);
    }

    @Override
    public ApplicationInfo generateApplicationInfoInner(int flags) {
        return PackageParserMarshmallow.generateApplicationInfo.invoke(pkg, flags, defaultPackageUserState);
    }

    @Override
    public PackageInfo generatePackageInfoInner(int flags) {
        return PackageParserMarshmallow.generatePackageInfo.invoke(pkg, hostGids, flags,
                apkFile.lastModified(), apkFile.lastModified(), null, defaultPackageUserState);
    }

    @Override
    public ProviderInfo generateProviderInfoInner(Object p, int flags) {
        return PackageParserMarshmallow.generateProviderInfo.invoke(p, flags, defaultPackageUserState, userId);
    }

    @Override
    public ActivityInfo generateReceiverInfoInner(Object r, int flags) {
        // Receiver components share the activity component type, which is why the activity
        // generator is reused here.
        return PackageParserMarshmallow.generateActivityInfo.invoke(r, flags, defaultPackageUserState, userId);
    }

    @Override
    public ServiceInfo generateServiceInfoInner(Object s, int flags) {
        return PackageParserMarshmallow.generateServiceInfo.invoke(s, flags, defaultPackageUserState, userId);
    }

    @Override
    public void init(int flag1, int flags) {
        parser = PackageParserMarshmallow.ctor.newInstance();
        pkg = PackageParserMarshmallow.parsePackage.invoke(parser, apkFile, flags);
        defaultPackageUserState = PackageUserState.ctor.newInstance();
        // UserHandle.getUserId turns the process uid into the Android user number passed to the
        // component generators.
        userId = UserHandle.getUserId.invoke(android.os.Process.myUid());
        super.init(flag1, flags);
    }
}
