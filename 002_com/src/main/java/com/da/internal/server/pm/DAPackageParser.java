/*
 * Parses an APK through Android's hidden package parser, reached via reflection wrappers, and
 * caches what it finds per component. The static factory picks a subclass by SDK level. The base
 * constructor calls init, which subclasses override to create the parser and set pkg before
 * calling the base init. The base init then reads the package name and, depending on the load
 * flags, collects certificates and fills the maps below. Getters read either those maps or fields
 * of pkg, using the PackageParserP wrappers at SDK 28 and above and the PackageParser wrappers
 * below it.
 */
package com.da.internal.server.pm;

import Reflection.android.content.pm.PackageParser;
import Reflection.android.content.pm.PackageParserP;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.da.internal.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class DAPackageParser {
  /**
   * Bit flags read by parsePackageDetail: LOAD_SIGNATURE triggers collectCertificates, LOAD_DETAIL
   * fills the component caches, and LOAD_ALL (3) asks for both.
   */
  public static final int LOAD_SIGNATURE = 2;
  public static final int LOAD_DETAIL = 1;
  public static final int LOAD_ALL = LOAD_SIGNATURE | LOAD_DETAIL;

  /**
   * Raw parser component objects keyed by ComponentName. Each map is locked on itself when
   * parsePackageDetail writes it and when the get...FromComponent methods read it.
   */
  private final Map<ComponentName, Object> mActivities = new TreeMap<>(new ComponentNameComparator());
  private final Map<ComponentName, Object> mProviders = new TreeMap<>(new ComponentNameComparator());
  private final Map<ComponentName, Object> mServices = new TreeMap<>(new ComponentNameComparator());
  private final Map<ComponentName, Object> mReceivers = new TreeMap<>(new ComponentNameComparator());

  /**
   * Per-component copies of intent filters. Each value is a fresh list of IntentFilter copies, and
   * it is empty rather than null when the component declared no filters.
   */
  private final Map<ComponentName, List<IntentFilter>> mActivityIntentFilterCache = new TreeMap<>(new ComponentNameComparator());
  private final Map<ComponentName, List<IntentFilter>> mServiceIntentFilterCache = new TreeMap<>(new ComponentNameComparator());
  private final Map<ComponentName, List<IntentFilter>> mProviderIntentFilterCache = new TreeMap<>(new ComponentNameComparator());
  private final Map<ComponentName, List<IntentFilter>> mReceiverIntentFilterCache = new TreeMap<>(new ComponentNameComparator());

  /**
   * Info objects generated once with flag 0 during parsePackageDetail. The get...InfoCache methods
   * return new lists of these values in comparator order.
   */
  private final Map<ComponentName, ActivityInfo> mActivityInfoCache = new TreeMap<>(new ComponentNameComparator());
  private final Map<ComponentName, ServiceInfo> mServiceInfoCache = new TreeMap<>(new ComponentNameComparator());
  private final Map<ComponentName, ProviderInfo> mProviderInfoCache = new TreeMap<>(new ComponentNameComparator());
  private final Map<ComponentName, ActivityInfo> mReceiversInfoCache = new TreeMap<>(new ComponentNameComparator());

  /**
   * Keyed by name, so a later entry with the same name replaces an earlier one. Unlike the
   * component maps, these are written and returned without locking.
   */
  private final Map<String, PermissionInfo> mPermissions = new HashMap<>();
  private final Map<String, PermissionGroupInfo> mPermissionGroups = new HashMap<>();

  /**
   * Parse bits passed through as parseFlag to the subclass's parsing. The shorter parsePackage
   * overload always supplies PARSE_MUST_BE_APK (4).
   */
  public static final int PARSE_IS_SYSTEM = 1 << 0;
  public static final int PARSE_CHATTY = 1 << 1;
  public static final int PARSE_MUST_BE_APK = 1 << 2;
  public static final int PARSE_IGNORE_PROCESSES = 1 << 3;
  public static final int PARSE_FORWARD_LOCK = 1 << 4;
  public static final int PARSE_ON_SDCARD = 1 << 5;
  public static final int PARSE_IS_SYSTEM_DIR = 1 << 6;
  public static final int PARSE_IS_PRIVILEGED = 1 << 7;
  public static final int PARSE_COLLECT_CERTIFICATES = 1 << 8;
  public static final int PARSE_TRUSTED_OVERLAY = 1 << 9;

  /**
   * Untyped handles to the framework parser and the parsed package. A subclass must set pkg in
   * init before calling the base init, because every pkg-reading getter dereferences it.
   */
  public Object parser;
  public Object pkg;
  public String packageName;
  public File apkFile;
  public String hostPackageName;
  public int[] hostGids;

  /**
   * The single flag is the load flag; parsing uses PARSE_MUST_BE_APK.
   */
  public static DAPackageParser parsePackage(String packageName, int[] gids, String path, int flag) {
    return parsePackage(packageName, gids, path, flag, PARSE_MUST_BE_APK);
  }

  /**
   * Chooses the parser by SDK level: 28 and up P, 24 to 27 Nougat, 23 Marshmallow, 22 LollipopMR1,
   * and anything lower Lollipop. Parsing runs inside the constructor, so the returned object is
   * already populated.
   */
  public static DAPackageParser parsePackage(String packageName, int[] gids, String path, int loadFlag, int parseFlag) {
    if (Build.VERSION.SDK_INT >= 28) {
      return new DAPackageParserP(packageName, gids, path, loadFlag, parseFlag);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return new DAPackageParserNougat(packageName, gids, path, loadFlag, parseFlag);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return new DAPackageParserMarshmallow(packageName, gids, path, loadFlag, parseFlag);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
      return new DAPackageParserLollipopMR1(packageName, gids, path, loadFlag, parseFlag);
    } else {
      // Only this branch has a fallback. Any exception from constructing the Lollipop parser,
      // including one raised while parsing in its init, retries with the MR1 parser, while the
      // other branches let exceptions propagate.
      try {
        return new DAPackageParserLollipop(packageName, gids, path, loadFlag, parseFlag);
      } catch (Exception e) {
        // Fall back to the MR1 parser when the Lollipop one cannot be built
        return new DAPackageParserLollipopMR1(packageName, gids, path, loadFlag, parseFlag);
      }
    }
  }

  /**
   * Any Throwable from the package manager lookup yields an empty array instead of propagating.
   */
  public static int[] getHostGids(@NonNull Context context) {
    try {
      PackageInfo hostPkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_GIDS);
      return hostPkgInfo.gids;
    } catch (Throwable e) {
      return new int[0];
    }
  }

  /**
   * A null process name becomes the package name; otherwise Utils.getProcessName resolves it
   * against the package name. The same object is mutated and returned so the call can wrap a
   * generator.
   */
  private static <T extends ApplicationInfo> T updateProcessName(T appInfo) {
    if (appInfo.processName == null) {
      appInfo.processName = appInfo.packageName;
    } else {
      appInfo.processName = Utils.getProcessName(appInfo.processName, appInfo.packageName);
    }
    return appInfo;
  }

  /**
   * The application's process name is resolved first because a component with no process name of
   * its own inherits it. A component that has its own name is resolved against the component's
   * packageName.
   */
  private static <T extends ComponentInfo> T updateProcessName(T cmpInfo) {
    if (cmpInfo.applicationInfo.processName == null) {
      cmpInfo.applicationInfo.processName = cmpInfo.applicationInfo.packageName;
    } else {
      cmpInfo.applicationInfo.processName = Utils.getProcessName(cmpInfo.applicationInfo.processName, cmpInfo.applicationInfo.packageName);
    }
    if (cmpInfo.processName == null) {
      cmpInfo.processName = cmpInfo.applicationInfo.processName;
    } else {
      cmpInfo.processName = Utils.getProcessName(cmpInfo.processName, cmpInfo.packageName);
    }
    return cmpInfo;
  }

  /**
   * init runs inside this constructor, before any subclass field initializers. State an overriding
   * init sets must therefore live in fields with no declaration initializer, or it would be reset
   * afterwards.
   */
  public DAPackageParser(String packageName, int[] gids, String path, int loadFlag, int parseFlag) {
    this.hostPackageName = packageName;
    this.hostGids = gids;
    this.apkFile = new File(path);
    this.init(loadFlag, parseFlag);
  }

  /**
   * parseFlag is unused here and only matters to overriding implementations that parse the APK.
   * packageName must be read before parsePackageDetail because every ComponentName built there
   * uses it.
   */
  public void init(int flag, int parseFlag) {
    this.packageName = this.getPackageName();
    this.parsePackageDetail(flag);
  }

  public void parsePackageDetail(int flags) {
    // Certificates are collected with flag 0 before any component details are built.
    if ((flags & DAPackageParser.LOAD_SIGNATURE) != 0) {
      this.collectCertificates(0);
    }
    if ((flags & DAPackageParser.LOAD_DETAIL) != 0) {
      // Each activity gets three entries under the same ComponentName, built from the parsed
      // package name and the component's class name: the raw object, its generated info, and
      // copied filters.
      for (Object activity : this.getActivities()) {
        ComponentName componentName = new ComponentName(packageName, this.getComponentClassName(activity));
        synchronized (mActivities) {
          mActivities.put(componentName, activity);
        }
        synchronized (mActivityInfoCache) {
          ActivityInfo info = this.generateActivityInfo(activity, 0);
          // generateActivityInfo has already applied updateProcessName. This check still replaces
          // a null or empty process name with the package name before caching.
          if (TextUtils.isEmpty(info.processName)) {
            info.processName = info.packageName;
          }
          mActivityInfoCache.put(componentName, info);
        }
        List<IntentFilter> filters = this.getIntentFilterFromComponent(activity);
        synchronized (mActivityIntentFilterCache) {
          // The entry is removed and then put, so a repeated parse replaces it. Filters are
          // duplicated with the IntentFilter copy constructor so the cache does not share
          // instances with the parser's objects, and a null list is stored as empty.
          mActivityIntentFilterCache.remove(componentName);
          List<IntentFilter> copiedFilters = new ArrayList<>();
          if (filters != null) {
            for (IntentFilter intent : filters) {
              copiedFilters.add(new IntentFilter(intent));
            }
          }
          mActivityIntentFilterCache.put(componentName, copiedFilters);
        }
      }

      // Receivers follow the same pattern as activities, with their info built by
      // generateReceiverInfo.
      for (Object receiver : this.getReceivers()) {
        ComponentName componentName = new ComponentName(packageName, this.getComponentClassName(receiver));
        synchronized (mReceivers) {
          mReceivers.put(componentName, receiver);
        }
        synchronized (mReceiversInfoCache) {
          ActivityInfo info = this.generateReceiverInfo(receiver, 0);
          if (TextUtils.isEmpty(info.processName)) {
            info.processName = info.packageName;
          }
          mReceiversInfoCache.put(componentName, info);
        }
        List<IntentFilter> filters = this.getIntentFilterFromComponent(receiver);
        synchronized (mReceiverIntentFilterCache) {
          mReceiverIntentFilterCache.remove(componentName);
          List<IntentFilter> copiedFilters = new ArrayList<>();
          if (filters != null) {
            for (IntentFilter intent : filters) {
              copiedFilters.add(new IntentFilter(intent));
            }
          }
          mReceiverIntentFilterCache.put(componentName, copiedFilters);
        }
      }

      // Services follow the same pattern, with their info built by generateServiceInfo.
      for (Object service : this.getServices()) {
        ComponentName componentName = new ComponentName(packageName, this.getComponentClassName(service));
        synchronized (mServices) {
          mServices.put(componentName, service);
        }
        synchronized (mServiceInfoCache) {
          ServiceInfo info = this.generateServiceInfo(service, 0);
          if (TextUtils.isEmpty(info.processName)) {
            info.processName = info.packageName;
          }
          mServiceInfoCache.put(componentName, info);
        }
        List<IntentFilter> filters = this.getIntentFilterFromComponent(service);
        synchronized (mServiceIntentFilterCache) {
          mServiceIntentFilterCache.remove(componentName);
          List<IntentFilter> copiedFilters = new ArrayList<>();
          if (filters != null) {
            for (IntentFilter intent : filters) {
              copiedFilters.add(new IntentFilter(intent));
            }
          }
          mServiceIntentFilterCache.put(componentName, copiedFilters);
        }
      }

      // Providers follow the same pattern, with their info built by generateProviderInfo.
      for (Object provider : this.getProviders()) {
        ComponentName componentName = new ComponentName(packageName, this.getComponentClassName(provider));
        synchronized (mProviders) {
          mProviders.put(componentName, provider);
        }
        synchronized (mProviderInfoCache) {
          ProviderInfo info = this.generateProviderInfo(provider, 0);
          if (TextUtils.isEmpty(info.processName)) {
            info.processName = info.packageName;
          }
          mProviderInfoCache.put(componentName, info);
        }
        List<IntentFilter> filters = this.getIntentFilterFromComponent(provider);
        synchronized (mProviderIntentFilterCache) {
          mProviderIntentFilterCache.remove(componentName);
          List<IntentFilter> copiedFilters = new ArrayList<>();
          if (filters != null) {
            for (IntentFilter intent : filters) {
              copiedFilters.add(new IntentFilter(intent));
            }
          }
          mProviderIntentFilterCache.put(componentName, copiedFilters);
        }
      }

      // Each permission's PermissionInfo is stored by name; with duplicate names, the last one
      // parsed wins.
      for (Object permission : this.getPermissions()) {
        PermissionInfo info = DAPackageParser.getPermissionInfo(permission);
        mPermissions.put(info.name, info);
      }

      for (Object group : this.getPermissionGroups()) {
        PermissionGroupInfo groupInfo = DAPackageParser.getPermissionGroupInfo(group);
        mPermissionGroups.put(groupInfo.name, groupInfo);
      }
    }
  }

  /**
   * Each of these getters reads one field of pkg through the reflection wrapper for the running
   * SDK level.
   */
  public List getActivities() {
    if (Build.VERSION.SDK_INT >= 28) {
      return PackageParserP.Package.activities.get(pkg);
    } else {
      return PackageParser.Package.activities.get(pkg);
    }
  }

  public List getReceivers() {
    if (Build.VERSION.SDK_INT >= 28) {
      return PackageParserP.Package.receivers.get(pkg);
    } else {
      return PackageParser.Package.receivers.get(pkg);
    }
  }

  public List getServices() {
    if (Build.VERSION.SDK_INT >= 28) {
      return PackageParserP.Package.services.get(pkg);
    } else {
      return PackageParser.Package.services.get(pkg);
    }
  }

  public List getProviders() {
    if (Build.VERSION.SDK_INT >= 28) {
      return PackageParserP.Package.providers.get(pkg);
    } else {
      return PackageParser.Package.providers.get(pkg);
    }
  }

  public List getPermissions() {
    if (Build.VERSION.SDK_INT >= 28) {
      return PackageParserP.Package.permissions.get(pkg);
    } else {
      return PackageParser.Package.permissions.get(pkg);
    }
  }

  public List getPermissionGroups() {
    if (Build.VERSION.SDK_INT >= 28) {
      return PackageParserP.Package.permissionGroups.get(pkg);
    } else {
      return PackageParser.Package.permissionGroups.get(pkg);
    }
  }

  public List<String> getProtectedBroadcasts() {
    if (Build.VERSION.SDK_INT >= 28) {
      return PackageParserP.Package.protectedBroadcasts.get(pkg);
    } else {
      return PackageParser.Package.protectedBroadcasts.get(pkg);
    }
  }

  public List<String> getRequestedPermissions() {
    // VERSION_CODES.P is 28, so the split matches the other getters.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      return PackageParserP.Package.requestedPermissions.get(pkg);
    } else {
      return PackageParser.Package.requestedPermissions.get(pkg);
    }
  }

  public String getComponentClassName(Object component) {
    if (Build.VERSION.SDK_INT >= 28) {
      return PackageParserP.Component.className.get(component);
    } else {
      return PackageParser.Component.className.get(component);
    }
  }

  public Bundle getAppMetaData() {
    if (Build.VERSION.SDK_INT >= 28) {
      return PackageParserP.Package.mAppMetaData.get(pkg);
    } else {
      return PackageParser.Package.mAppMetaData.get(pkg);
    }
  }

  public String getShareUserId() {
    if (Build.VERSION.SDK_INT >= 28) {
      return PackageParserP.Package.mSharedUserId.get(pkg);
    } else {
      return PackageParser.Package.mSharedUserId.get(pkg);
    }
  }

  public List<IntentFilter> getIntentFilterFromComponent(Object component) {
    if (Build.VERSION.SDK_INT >= 28) {
      return PackageParserP.Component.intents.get(component);
    } else {
      return PackageParser.Component.intents.get(component);
    }
  }

  /**
   * Returns the live map rather than a copy, unlike the info-cache getters below.
   */
  public Map<String, PermissionInfo> getPermissionsFromCache() {
    return mPermissions;
  }

  public Map<String, PermissionGroupInfo> getPermissionGroupsFromCache() {
    return mPermissionGroups;
  }

  /**
   * A snapshot copy in ComponentName order. The read itself is not locked.
   */
  public List<ActivityInfo> getReceiverInfoCache() {
    return new ArrayList<>(mReceiversInfoCache.values());
  }

  public List<ServiceInfo> getServiceInfoCache() {
    return new ArrayList<>(mServiceInfoCache.values());
  }

  public List<ActivityInfo> getActivityInfoCache() {
    return new ArrayList<>(mActivityInfoCache.values());
  }

  public List<ProviderInfo> getProviderInfoCache() {
    return new ArrayList<>(mProviderInfoCache.values());
  }

  /**
   * From SDK 28 the signatures sit inside the package's SigningDetails object, so that object is
   * fetched and its field set. Earlier levels set mSignatures on the package directly.
   */
  public void setSignature(Signature[] signatures) {
    if (Build.VERSION.SDK_INT >= 28) {
      PackageParserP.SigningDetails.signatures.set(PackageParserP.Package.mSigningDetails.get(pkg), signatures);
    } else {
      PackageParser.Package.mSignatures.set(pkg, signatures);
    }
  }

  public Object getParser() {
    return parser;
  }

  public File getApkFile() {
    return apkFile;
  }

  public String getPackageName() {
    if (Build.VERSION.SDK_INT >= 28) {
      return PackageParserP.Package.packageName.get(pkg);
    } else {
      return PackageParser.Package.packageName.get(pkg);
    }
  }

  public Object getPackage() {
    return pkg;
  }

  public int getVersionCode() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      return PackageParserP.Package.mVersionCode.get(pkg);
    } else {
      return PackageParser.Package.mVersionCode.get(pkg);
    }
  }

  public abstract void collectCertificates(int flag);

  public static PermissionGroupInfo getPermissionGroupInfo(Object group) {
    if (Build.VERSION.SDK_INT >= 28) {
      return PackageParserP.PermissionGroup.info.get(group);
    } else {
      return PackageParser.PermissionGroup.info.get(group);
    }
  }

  public static PermissionInfo getPermissionInfo(Object permission) {
    if (Build.VERSION.SDK_INT >= 28) {
      return PackageParserP.Permission.info.get(permission);
    } else {
      return PackageParser.Permission.info.get(permission);
    }
  }

  public static ActivityInfo getActivityInfo(Object activity) {
    if (Build.VERSION.SDK_INT >= 28) {
      return updateProcessName(PackageParserP.Activity.info.get(activity));
    }
    return updateProcessName(PackageParser.Activity.info.get(activity));
  }

  public static ServiceInfo getServiceInfo(Object service) {
    if (Build.VERSION.SDK_INT >= 28) {
      return updateProcessName(PackageParserP.Service.info.get(service));
    }
    return updateProcessName(PackageParser.Service.info.get(service));
  }

  public static ProviderInfo getProviderInfo(Object provider) {
    if (Build.VERSION.SDK_INT >= 28) {
      return updateProcessName(PackageParserP.Provider.info.get(provider));
    }
    return updateProcessName(PackageParser.Provider.info.get(provider));
  }

  /**
   * Collects the non-null filters into an array sized to the list and then trims it. For example,
   * [f1, null, f2] fills a length-3 array with f1 and f2, and copyOfRange cuts it to length 2. A
   * null or empty list returns null, while a list of only nulls returns an empty array.
   */
  public static IntentFilter[] getComponentIntentFilters(Object cmp) {
    List<IntentFilter> filters;
    if (Build.VERSION.SDK_INT >= 28) {
      filters = PackageParserP.Component.intents.get(cmp);
    } else {
      filters = PackageParser.Component.intents.get(cmp);
    }
    int n = filters != null ? filters.size() : 0;
    IntentFilter[] array = n != 0 ? new IntentFilter[n] : null;
    if (n != 0) {
      int i = 0;
      for (IntentFilter filter : filters) {
        if (filter != null) {
          array[i++] = filter;
        }
      }
      array = Arrays.copyOfRange(array, 0, i);
    } else {
      array = null;
    }
    return array;
  }

  /**
   * Version-specific hooks. The final generate... wrappers below run updateProcessName on what
   * these return.
   */
  public abstract ActivityInfo generateActivityInfoInner(Object activity, int flag);

  public abstract ServiceInfo generateServiceInfoInner(Object service, int flag);

  public abstract ProviderInfo generateProviderInfoInner(Object provider, int flag);

  public abstract ActivityInfo generateReceiverInfoInner(Object receiver, int flag);

  public abstract ApplicationInfo generateApplicationInfoInner(int flag);

  public abstract PackageInfo generatePackageInfoInner(int flag);

  public final ActivityInfo generateActivityInfo(Object activity, int flag) {
    return updateProcessName(generateActivityInfoInner(activity, flag));
  }

  public final ProviderInfo generateProviderInfo(Object provider, int flag) {
    return updateProcessName(generateProviderInfoInner(provider, flag));
  }

  public final ActivityInfo generateReceiverInfo(Object receiver, int flag) {
    return updateProcessName(generateReceiverInfoInner(receiver, flag));
  }

  public final ServiceInfo generateServiceInfo(Object service, int flag) {
    return updateProcessName(generateServiceInfoInner(service, flag));
  }

  /**
   * The process name is normalized only when both the PackageInfo and its applicationInfo are
   * non-null; a null PackageInfo is returned as is.
   */
  public final PackageInfo generatePackageInfo(int flag) {
    PackageInfo packageInfo = generatePackageInfoInner(flag);
    if (packageInfo != null && packageInfo.applicationInfo != null) {
      updateProcessName(packageInfo.applicationInfo);
    }
    return packageInfo;
  }

  public final ApplicationInfo generateApplicationInfo(int flag) {
    return updateProcessName(generateApplicationInfoInner(flag));
  }

  /**
   * Reads under the same lock used when the map was filled. Returns null when the name was never
   * cached, including when LOAD_DETAIL was not set.
   */
  public Object getActivityFromComponent(ComponentName name) {
    synchronized (mActivities) {
      return mActivities.get(name);
    }
  }

  public Object getServiceFromComponent(ComponentName name) {
    synchronized (mServices) {
      return mServices.get(name);
    }
  }

  public Object getProviderFromComponent(ComponentName name) {
    synchronized (mProviders) {
      return mProviders.get(name);
    }
  }

  public Object getReceiverFromComponent(ComponentName name) {
    synchronized (mReceivers) {
      return mReceivers.get(name);
    }
  }

  /**
   * Returns the cached list itself, not a copy, so every caller shares the same instance.
   */
  public List<IntentFilter> getSeriviceIntentFiltersFromCache(ComponentName componentName) {
    synchronized (mServiceIntentFilterCache) {
      return mServiceIntentFilterCache.get(componentName);
    }
  }

  public List<IntentFilter> getProviderIntentFiltersFromCache(ComponentName componentName) {
    synchronized (mProviderIntentFilterCache) {
      return mProviderIntentFilterCache.get(componentName);
    }
  }

  public List<IntentFilter> getReceiverIntentFiltersFromCache(ComponentName componentName) {
    synchronized (mReceiverIntentFilterCache) {
      return mReceiverIntentFilterCache.get(componentName);
    }
  }

  public List<IntentFilter> getActivityIntentFiltersFromCache(ComponentName componentName) {
    synchronized (mActivityIntentFilterCache) {
      return mActivityIntentFilterCache.get(componentName);
    }
  }

  /**
   * Orders ComponentName keys for the TreeMaps, with null sorting before non-null. The private
   * constructor means only the enclosing class creates instances.
   */
  public static class ComponentNameComparator implements Comparator<ComponentName> {

    private ComponentNameComparator() {}

    @Override
    public int compare(ComponentName left, ComponentName right) {
      int result;
      if ((left == null) && (right == null)) {
        result = 0;
      } else if ((left != null) && (right == null)) {
        result = 1;
      } else if ((left == null) && (right != null)) {
        result = -1;
      } else {
        // Names whose package and short class name are both equal count as equal. Any other pair
        // defers to ComponentName.compareTo.
        if (!TextUtils.equals(left.getPackageName(), right.getPackageName()) || !TextUtils.equals(left.getShortClassName(), right.getShortClassName())) {
          result = left.compareTo(right);
        } else {
          result = 0;
        }
      }
      return result;
    }
  }
}
