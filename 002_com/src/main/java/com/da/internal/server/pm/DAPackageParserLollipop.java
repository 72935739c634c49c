/*
 * Implements the parser hooks for Android versions below API 22 through Lollipop-era reflection
 * entries. init builds the framework parser, parses apkFile with parseFlag, and creates a default
 * PackageUserState and the user id derived from this process's uid, all before the base init runs.
 * The generate... hooks then pass that state and user id to the static framework generators.
 */
package com.da.internal.server.pm;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;

public class DAPackageParserLollipop extends DAPackageParser {
  /**
   * Both fields are assigned in init, which the base constructor calls. Neither has a declaration
   * initializer, so the values survive the rest of construction.
   */
  private int userId;
  private Object defaultPackageUserState;

  public DAPackageParserLollipop(String packageName, int[] gids, String path, int loadFlag, int parseFlag) {
    super(packageName, gids, path, loadFlag, parseFlag);
  }

  @Override
  public void collectCertificates(int flag) {
    Reflection.android.content.pm.PackageParserLollipop.collectCertificates.invoke(parser, pkg, flag);
  }

  @Override
  public ActivityInfo generateActivityInfoInner(Object activity, int flag) {
    return Reflection.android.content.pm.PackageParserLollipop.generateActivityInfo.invoke(activity, flag, defaultPackageUserState, userId);
  }

  @Override
  public ServiceInfo generateServiceInfoInner(Object service, int flags) {
    return Reflection.android.content.pm.PackageParserLollipop.generateServiceInfo.invoke(service, flags, defaultPackageUserState, userId);
  }

  @Override
  public ProviderInfo generateProviderInfoInner(Object provider, int flags) {
    return Reflection.android.content.pm.PackageParserLollipop.generateProviderInfo.invoke(provider, flags, defaultPackageUserState, userId);
  }

  @Override
  public ActivityInfo generateReceiverInfoInner(Object receiver, int flag) {
    // Receivers are ActivityInfo objects, so they go through the same generateActivityInfo entry
    // as activities.
    return Reflection.android.content.pm.PackageParserLollipop.generateActivityInfo.invoke(receiver, flag, defaultPackageUserState, userId);
  }

  @Override
  public ApplicationInfo generateApplicationInfoInner(int flag) {
    return Reflection.android.content.pm.PackageParserLollipop.generateApplicationInfo.invoke(pkg, flag, defaultPackageUserState);
  }

  @Override
  public PackageInfo generatePackageInfoInner(int flag) {
    // hostGids supplies the gids, and both long arguments take the APK file's last-modified time.
    return Reflection.android.content.pm.PackageParserLollipop.generatePackageInfo.invoke(pkg,
        hostGids,
        flag,
        this.apkFile.lastModified(),
        this.apkFile.lastModified(),
        null,
        defaultPackageUserState);
  }

  @Override
  public void init(int flag, int parseFlag) {
    // Order matters: the parser must exist before parsing, and pkg, the user state and the user id
    // must all be set before the base init, which generates infos from them.
    parser = Reflection.android.content.pm.PackageParserLollipop.ctor.newInstance();
    pkg = Reflection.android.content.pm.PackageParserLollipop.parsePackage.invoke(parser, this.apkFile, parseFlag);
    defaultPackageUserState = Reflection.android.content.pm.PackageUserState.ctor.newInstance();
    userId = Reflection.android.os.UserHandle.getUserId.invoke(android.os.Process.myUid());
    super.init(flag, parseFlag);
  }
}
