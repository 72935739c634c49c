/*
 * Manages plugin APKs that run inside the host app under the host's package name. Installing
 * stages an APK and its native libraries, then either moves them into place or queues them as a
 * pending update, and records paths and component overrides in SharedPreferences. serviceReady
 * applies queued removals and updates, then loads cached or freshly parsed package info for each
 * plugin and builds the lookup tables for components, provider authorities and process mappings.
 * Proxy processes come from host manifest components tagged with meta-data, and each distinct
 * plugin process name is bound to one free plugin proxy process. Lookups and installs hold the
 * pluginPackages monitor, which guards every shared map; the BeforeReady methods touch only
 * preferences and disk.
 */
package com.da.internal.server.pm;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.da.DAEngine;
import com.da.internal.DAConfiguration;
import com.da.internal.DAPackageInitParams;
import com.da.internal.DAPluginApplicationInfo;
import com.da.internal.DAPluginPackageInfo;
import com.da.internal.DAProcessInitParams;
import com.da.internal.DAProcessNameMapping;
import com.da.internal.DAProxyProcessInfo;
import com.da.internal.Utils;
import com.da.internal.client.DAClient;
import com.da.internal.server.DAServiceManager;
import com.da.internal.server.IDAPackageManager;
import com.da.internal.server.IDAService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 插件目录：
 * da_plugins：已安装插件的根目录，每个插件一个子目录。
 * da_updates：待激活的插件更新，下次启动时移入 da_plugins。
 * da_tmp：安装过程中使用的临时目录。
 */
public class DAPackageManager extends IDAPackageManager.Stub implements IDAService {
  private final File rootDir;
  private final File pendingUpdateDir;
  private final File updateTempDir;
  private final Application host;
  /**
   * Group ids of the host, passed to DAPackageParser.parsePackage each time a plugin APK is
   * parsed.
   */
  private final int[] hostGids;
  /**
   * Maps each provider authority to the provider's class name. A provider whose authority string
   * holds several ';'-separated parts gets one entry per part. The merge steps rebuild it.
   */
  private final Map<String, String> pluginProviderAuthorityMap;
  /**
   * Keyed by COMPONENT_TYPE_*; each value maps a component class name to the bundle id that owns
   * it. It stays empty until the full merge puts the four per-type maps in.
   */
  private final SparseArray<Map<String, String>> pluginComponentMap;
  /**
   * Bundle id to loaded or parsed package info. A plugin whose info could be neither loaded nor
   * parsed is missing here, so this map can be smaller than pluginPackages.
   */
  private final Map<String, DAPackageInfo> pluginPackageMap;
  /**
   * Host processes, keyed by real process name, in which plugin components may run under that same
   * name. After the manifest scan, each entry has a complete set of proxy classes.
   */
  private final Map<String, DAProxyProcessInfo> hostProcesses;
  /**
   * Plugin proxy processes not yet bound to any plugin process name, keyed by real process name.
   * Process allocation takes entries out of this map.
   */
  private final Map<String, DAProxyProcessInfo> freePluginProcesses;
  /**
   * Plugin-declared process name to the proxy process assigned to it. The reverse lookups in
   * getProcessInitParams and processNameForRealProcessName scan the values of this map.
   */
  private final Map<String, DAProxyProcessInfo> usedPluginProcessMap;
  /**
   * Process names used by host components that did not become usable proxy processes. A plugin
   * that declares one of these names makes the merge throw.
   */
  private final Set<String> restrictedProcesses;
  /**
   * Bundle id to on-disk package record. This map's monitor also guards every other table and
   * every method whose name ends in Locked.
   */
  private final Map<String, DAPackage> pluginPackages;
  /**
   * Merged application info returned by getPluginApplicationInfo: the host's meta-data and shared
   * libraries plus those of every merged plugin.
   */
  private final DAPluginApplicationInfo applicationInfo;
  /**
   * Proxy class names and per-process arrays, built from the host manifest or restored from the
   * cache. It is not final because a successful cache load replaces it.
   */
  private DAConfiguration configuration;

  /**
   * Component type ids index both DAPackageInfo.components and pluginComponentMap. COUNT sizes the
   * components array; ANY is never used as an index in this class.
   */
  public static final int COMPONENT_TYPE_ANY = -1;
  public static final int COMPONENT_TYPE_ACTIVITY = 0;
  public static final int COMPONENT_TYPE_SERVICE = 1;
  public static final int COMPONENT_TYPE_RECEIVER = 2;
  public static final int COMPONENT_TYPE_PROVIDER = 3;
  public static final int COMPONENT_TYPE_COUNT = 4;

  public static final String META_DEF_NOTIFICATION_ICON = "da_def_notification_icon";

  /**
   * Flag set passed to DAPackageParser.generatePackageInfo whenever a plugin is parsed.
   */
  private static final int GET_ALL_FLAGS = 843407;

  /**
   * SharedPreferences names. The plugin database holds the installed set and per-plugin records.
   * The pending database holds queued removals and updates plus the records of staged updates. The
   * host process database holds the cache validity keys and the preferred process mapping.
   */
  private static final String PLUGIN_DATABASE = "da_plugins";
  private static final String PENDING_PLUGIN_DATABASE = "da_updates";
  private static final String HOST_PROCESS_DATABASE = "da_host_process";
  private static final String HOST_PROCESS_PERSIST_FILE = "da_host_process_parcel";
  private static final String UPDATE_TEMP_PATH = "da_tmp";
  private static final String PENDING_UPDATE_PATH = "da_updates";
  private static final String ROOT_PATH = "da_plugins";
  private static final String KEY_INSTALLED_PLUGINS = "installed_plugins";
  private static final String KEY_PENDING_REMOVE_PLUGINS = "pending_remove_plugins";
  private static final String KEY_PENDING_UPDATE_PLUGINS = "pending_update_plugins";
  /**
   * Per-plugin keys are the bundle id followed by a suffix. For example, bundle "demo" stores its
   * version under "demo_version" and its library path under "demo_lib".
   */
  private static final String KEY_VERSION_CODE_SUFFIX = "_version";
  private static final String KEY_FLAGS_SUFFIX = "_flags";
  private static final String KEY_ROOT_PATH_SUFFIX = "_root";
  private static final String KEY_APK_PATH_SUFFIX = "_apk";
  private static final String KEY_PACKAGE_INFO_PATH_SUFFIX = "_package_info";
  private static final String KEY_OPTIMIZATION_PATH_SUFFIX = "_odex";
  private static final String KEY_LIBRARY_PATH_SUFFIX = "_lib";
  private static final String KEY_ENABLED_COMPONENTS_SUFFIX = "_enabled_components";
  private static final String KEY_DISABLED_COMPONENTS_SUFFIX = "_disabled_components";
  private static final String KEY_DEFAULT_DISABLED_COMPONENTS_SUFFIX = "_default_disabled_components";
  /**
   * The host APK's length, its last-modified time and the build fingerprint together decide
   * whether the cached host process tables may be reused.
   */
  private static final String KEY_PREFERRED_PROCESS_MAPPING = "pref_proc_map";
  private static final String KEY_HOST_SIZE = "apk_size";
  private static final String KEY_HOST_DATE = "apk_date";
  private static final String KEY_FINGERPRINT = "fingerprint";

  /**
   * The job-proxy key marks a host service whose class name goes into the configuration, not into
   * any process entry.
   */
  public static final String META_JOB_PROXY = "da_job_proxy";

  /**
   * The entry-class key is read from plugin meta-data into DAPackageInfo.entryClass. The other
   * keys are read from host components: DA_PROCESS marks a plugin proxy process, DA_HOST_PROCESS a
   * host process, and the pending-intent keys name proxy classes kept in the configuration.
   */
  public static final String META_DA_ENTRY_CLASS = "da_entry_class";
  public static final String META_DA_PROCESS = "da_process";
  public static final String META_DA_HOST_PROCESS = "da_host_process";
  public static final String META_DA_PENDING_INTENT_SERVICE_PROXY = "da_pi_service_proxy";
  public static final String META_DA_PENDING_INTENT_RECEIVER_PROXY = "da_pi_receiver_proxy";
  public static final String META_DA_PENDING_INTENT_ACTIVITY_PROXY = "da_pi_activity_proxy";

  public static final String INIT_PROVIDER_AUTHORITY = "da_init_provider_%1$s";

  /**
   * On-disk record of one installed plugin: where its files live, its version, and component
   * overrides. enabledComponents and disabledComponents hold explicit overrides from
   * setPluginComponentEnabledSetting. defaultDisabledComponents holds the components the plugin
   * manifest itself disables, which are used to restore the default state.
   */
  public static class DAPackage {
    public String bundleId;
    public long versionCode;
    public File rootPath;
    public File apkPath;
    public File packageInfoPath;
    public File optimizationPath;
    public File libraryPath;
    public Set<String> enabledComponents = new HashSet<>();
    public Set<String> disabledComponents = new HashSet<>();
    public Set<String> defaultDisabledComponents = new HashSet<>();
  }

  /**
   * Pairs a component with the intent filter that matched it. The filter is null when the intent
   * named the component explicitly.
   */
  public static class DAResolveInfo<T extends ComponentInfo> {
    public T info;
    public IntentFilter filter;
    public DAResolveInfo(T info, IntentFilter filter) {
      this.info = info;
      this.filter = filter;
    }
  }

  /**
   * A parsed plugin package, plus per-type maps from class name to info and filters, plus the
   * entry class from meta-data. It is parceled to a cache file so later starts can skip APK
   * parsing.
   */
  public static class DAPackageInfo implements Parcelable {
    public PackageInfo pi;
    public String entryClass;
    public Map<String, DAComponentInfo>[] components;

    /**
     * All four maps are created up front, so the parcel constructor and the merge steps can put
     * into them without null checks.
     */
    public DAPackageInfo() {
      //noinspection unchecked
      components = new Map[COMPONENT_TYPE_COUNT];
      components[COMPONENT_TYPE_ACTIVITY] = new HashMap<String, DAComponentInfo>();
      components[COMPONENT_TYPE_SERVICE] = new HashMap<String, DAComponentInfo>();
      components[COMPONENT_TYPE_RECEIVER] = new HashMap<String, DAComponentInfo>();
      components[COMPONENT_TYPE_PROVIDER] = new HashMap<String, DAComponentInfo>();
    }

    public static final Parcelable.Creator<DAPackageInfo> CREATOR = new Creator<DAPackageInfo>() {
      @Override
      public DAPackageInfo createFromParcel(Parcel source) {
        return new DAPackageInfo(source);
      }

      @Override
      public DAPackageInfo[] newArray(int size) {
        return new DAPackageInfo[size];
      }
    };

    @Override
    public int describeContents() {
      return 0;
    }

    /**
     * Writes the count, then for each component its info, a filter count and the filters. A null
     * filter list is written as count 0, so it reads back as an empty list, not as null.
     */
    private <T extends ComponentInfo> void writeComponentMap(Parcel parcel, int flags,
                                                             HashMap<String, DAComponentInfo<T>> map) {
      parcel.writeInt(map.size());
      for (DAComponentInfo<T> componentInfo : map.values()) {
        componentInfo.info.writeToParcel(parcel, flags);
        if (componentInfo.filters != null) {
          parcel.writeInt(componentInfo.filters.size());
          for (IntentFilter intentFilter : componentInfo.filters) {
            intentFilter.writeToParcel(parcel, flags);
          }
        } else {
          parcel.writeInt(0);
        }
      }
    }

    /**
     * Mirror of writeComponentMap. Each component gets its own copy of the package's
     * ApplicationInfo and is keyed by class name, so if two entries share a name the later one
     * wins.
     */
    private <T extends ComponentInfo> void readComponentMap(Parcel parcel,
                                                            ApplicationInfo baseApk,
                                                            HashMap<String, DAComponentInfo<T>> map,
                                                            Parcelable.Creator<T> creator) {
      final int size = parcel.readInt();
      for (int i = 0; i < size; i++) {
        DAComponentInfo<T> componentInfo = new DAComponentInfo<T>();
        componentInfo.info = creator.createFromParcel(parcel);
        componentInfo.info.applicationInfo = new ApplicationInfo(baseApk);
        componentInfo.filters = new ArrayList<>();
        final int size2 = parcel.readInt();
        for (int i2 = 0; i2 < size2; i2++) {
          componentInfo.filters.add(IntentFilter.CREATOR.createFromParcel(parcel));
        }
        map.put(componentInfo.info.name, componentInfo);
      }
    }

    /**
     * The order here (package info, activities, services, receivers, providers, entry class) must
     * match the parcel constructor exactly, because nothing in the stream marks section
     * boundaries.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
      pi.writeToParcel(dest, flags);
      writeComponentMap(dest, flags, (HashMap) components[COMPONENT_TYPE_ACTIVITY]);
      writeComponentMap(dest, flags, (HashMap) components[COMPONENT_TYPE_SERVICE]);
      writeComponentMap(dest, flags, (HashMap) components[COMPONENT_TYPE_RECEIVER]);
      writeComponentMap(dest, flags, (HashMap) components[COMPONENT_TYPE_PROVIDER]);
      dest.writeString(entryClass);
    }

    /**
     * Receivers are ActivityInfo in the platform model, which is why the receiver map is read with
     * ActivityInfo.CREATOR.
     */
    public DAPackageInfo(Parcel parcel) {
      this();
      pi = PackageInfo.CREATOR.createFromParcel(parcel);
      readComponentMap(parcel, pi.applicationInfo, (HashMap) components[COMPONENT_TYPE_ACTIVITY], ActivityInfo.CREATOR);
      readComponentMap(parcel, pi.applicationInfo, (HashMap) components[COMPONENT_TYPE_SERVICE], ServiceInfo.CREATOR);
      readComponentMap(parcel, pi.applicationInfo, (HashMap) components[COMPONENT_TYPE_RECEIVER], ActivityInfo.CREATOR);
      readComponentMap(parcel, pi.applicationInfo, (HashMap) components[COMPONENT_TYPE_PROVIDER], ProviderInfo.CREATOR);
      entryClass = parcel.readString();
    }
  }

  /**
   * A component's info with its intent filters. After a cache read, filters is always a non-null
   * list. After a fresh parse it holds whatever the parser returned, and the intent query skips
   * null lists.
   */
  public static class DAComponentInfo<T extends ComponentInfo> {
    public T info;
    public List<IntentFilter> filters;
  }

  /**
   * Order matters: the maps and the configuration must exist before initHostProcessMap fills them,
   * and registration comes last so the service is published only after the process tables are
   * built.
   */
  public DAPackageManager(Application host) {
    this.host = host;
    rootDir = host.getDir(ROOT_PATH, Context.MODE_PRIVATE);
    // Mode 0771 gives owner and group full access and lets others only traverse into the
    // directory.
    Utils.chmod(rootDir, 0771);
    pendingUpdateDir = host.getDir(PENDING_UPDATE_PATH, Context.MODE_PRIVATE);
    updateTempDir = host.getDir(UPDATE_TEMP_PATH, Context.MODE_PRIVATE);
    hostGids = DAPackageParser.getHostGids(host);
    pluginProviderAuthorityMap = new HashMap<>();
    pluginComponentMap = new SparseArray<>();
    pluginPackageMap = new HashMap<>();
    hostProcesses = new HashMap<>();
    freePluginProcesses = new HashMap<>();
    usedPluginProcessMap = new HashMap<>();
    restrictedProcesses = new HashSet<>();
    pluginPackages = new HashMap<>();
    configuration = new DAConfiguration();
    applicationInfo = new DAPluginApplicationInfo();
    // Starts the merged info from the host's own meta-data and shared library files. Any failure
    // is ignored, and the merged info keeps its defaults.
    try {
      final PackageManager pm = host.getPackageManager();
      ApplicationInfo ai = pm.getApplicationInfo(host.getPackageName(),
                                                 PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES);
      if (ai.metaData != null) {
        applicationInfo.metaData = ai.metaData;
      }
      if (ai.sharedLibraryFiles != null) {
        applicationInfo.sharedLibraryFiles = ai.sharedLibraryFiles;
      }
    } catch (Throwable ignored) {}
    initHostProcessMap();
    DAServiceManager.registerService(Context.PACKAGE_SERVICE, this);
  }

  /**
   * Computes the default file layout for a bundle under dir without touching disk. It is used for
   * both rootDir and pendingUpdateDir, and with version 0 when only the paths are needed for
   * deletion.
   */
  private DAPackage buildDAPackage(File dir, String bundleId, long versionCode) {
    DAPackage dap = new DAPackage();
    dap.bundleId = bundleId;
    dap.versionCode = versionCode;
    dap.rootPath = Utils.getPluginRootFile(dir, bundleId);
    dap.apkPath = Utils.getPluginPackageFile(dir, bundleId);
    dap.packageInfoPath = Utils.getPluginPackageInfoFile(dir, bundleId);
    dap.optimizationPath = Utils.getPluginOptimizationFile(dir, bundleId);
    dap.libraryPath = Utils.getPluginLibraryFile(dir, bundleId);
    return dap;
  }

  /**
   * Flattens a plugin into init params: for each type, component class name to process name;
   * provider authority to class name; and the permissions.
   */
  private DAPackageInitParams buildPackageInitParams(DAPackage dap, DAPackageInfo dapi) {
    DAPackageInitParams params = new DAPackageInitParams();
    params.bundleId = dap.bundleId;
    params.rootPath = dap.rootPath.getAbsolutePath();
    params.apkPath = dap.apkPath.getAbsolutePath();
    params.optimizationPath = dap.optimizationPath.getAbsolutePath();
    params.libraryPath = dap.libraryPath.getAbsolutePath();
    params.entryClass = dapi.entryClass;
    writeComponents(params.activities, dapi.components[COMPONENT_TYPE_ACTIVITY]);
    writeComponents(params.services, dapi.components[COMPONENT_TYPE_SERVICE]);
    writeComponents(params.receivers, dapi.components[COMPONENT_TYPE_RECEIVER]);
    writeComponents(params.providers, dapi.components[COMPONENT_TYPE_PROVIDER]);
    // The authority key here is the raw string, so a provider with authority "a;b" is stored under
    // "a;b", whereas pluginProviderAuthorityMap splits it into "a" and "b".
    for (DAComponentInfo<ProviderInfo> providerInfo : ((Map<String, DAComponentInfo<ProviderInfo>>) (Map) dapi.components[COMPONENT_TYPE_PROVIDER]).values()) {
      params.providerAuthorities.put(providerInfo.info.authority, providerInfo.info.name);
    }
    params.permissions = dapi.pi.permissions;
    return params;
  }

  /**
   * Components sharing a class name overwrite one another in the target map, and the last one
   * written wins.
   */
  private static void writeComponents(Map<String, String> map, Map<String, DAComponentInfo> components) {
    for (DAComponentInfo<?> componentInfo : components.values()) {
      map.put(componentInfo.info.name, componentInfo.info.processName);
    }
  }

  /**
   * Stores every path as an absolute string, so validateDAPackage later finds the files from these
   * keys before falling back to the default layout. It only fills the editor; callers apply it.
   */
  private void writeDAPackage(DAPackage dap, SharedPreferences.Editor editor) {
    editor.putLong(dap.bundleId + KEY_VERSION_CODE_SUFFIX, dap.versionCode);
    editor.putString(dap.bundleId + KEY_ROOT_PATH_SUFFIX, dap.rootPath.getAbsolutePath());
    editor.putString(dap.bundleId + KEY_APK_PATH_SUFFIX, dap.apkPath.getAbsolutePath());
    editor.putString(dap.bundleId + KEY_PACKAGE_INFO_PATH_SUFFIX, dap.packageInfoPath.getAbsolutePath());
    editor.putString(dap.bundleId + KEY_OPTIMIZATION_PATH_SUFFIX, dap.optimizationPath.getAbsolutePath());
    editor.putString(dap.bundleId + KEY_LIBRARY_PATH_SUFFIX, dap.libraryPath.getAbsolutePath());
    editor.putStringSet(dap.bundleId + KEY_ENABLED_COMPONENTS_SUFFIX, dap.enabledComponents);
    editor.putStringSet(dap.bundleId + KEY_DISABLED_COMPONENTS_SUFFIX, dap.disabledComponents);
    editor.putStringSet(dap.bundleId + KEY_DEFAULT_DISABLED_COMPONENTS_SUFFIX,
                        dap.defaultDisabledComponents);
  }

  /**
   * Extracts the native libraries of the chosen ABIs from the APK into libPath. It first indexes
   * the zip entries by ABI, then writes out the files of each requested ABI.
   */
  private static void copyNativeLibs(File srcFile, File libPath, String[] abis) throws IOException {
    try (ZipFile zipFile = new ZipFile(srcFile)) {
      Map<String, Map<String, ZipEntry>> entryMap = new HashMap<>();
      Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
      while (enumeration.hasMoreElements()) {
        ZipEntry entry = enumeration.nextElement();
        if (!entry.isDirectory() && entry.getName().startsWith("lib/")) {
          String[] path = entry.getName().split("/");
          if (path != null && path.length == 3) {
            Map<String, ZipEntry> libMap = entryMap.get(path[1]);
            if (libMap == null) {
              libMap = new HashMap<>();
              entryMap.put(path[1], libMap);
            }
            libMap.put(path[2], entry);
          }
        }
      }
      // ABIs are visited in the order of the array passed in, and an ABI with no entries in the
      // APK is skipped.
      for (String abi : abis) {
        Map<String, ZipEntry> libMap = entryMap.get(abi);
        if (libMap != null) {
          for (Map.Entry<String, ZipEntry> entry : libMap.entrySet()) {
            File dstFile = new File(libPath, entry.getKey());
            // Skips any entry whose canonical destination is not directly inside libPath. For
            // example, a file named ".." resolves to libPath's parent and is not written.
            File dstParent = dstFile.getCanonicalFile().getParentFile();
            if (dstParent == null || !dstParent.equals(libPath.getCanonicalFile())) {
              continue;
            }
            Utils.writeToFile(zipFile.getInputStream(entry.getValue()), dstFile);
            // Mode 0775 lets group and others read and execute the extracted libraries.
            Utils.chmod(dstFile, 0775);
          }
        }
      }
    }
  }

  /**
   * Builds a platform ResolveInfo from a copy of the plugin activity. The copy's applicationInfo
   * is replaced by the merged one from DAClient for the given flags. Priority comes from the
   * matched filter, or is 0 for an explicit component match.
   */
  private static ResolveInfo createResolveInfo(ActivityInfo ai, IntentFilter filter, int flags) {
    ResolveInfo resolveInfo = new ResolveInfo();
    resolveInfo.activityInfo = new ActivityInfo(ai);
    resolveInfo.activityInfo.applicationInfo = DAClient.getMergedApplicationInfo(flags);
    resolveInfo.filter = filter;
    resolveInfo.resolvePackageName = resolveInfo.activityInfo.packageName;
    resolveInfo.labelRes = resolveInfo.activityInfo.labelRes;
    resolveInfo.icon = resolveInfo.activityInfo.icon;
    resolveInfo.specificIndex = 1;
    resolveInfo.priority = filter != null ? filter.getPriority() : 0;
    resolveInfo.preferredOrder = 0;
    return resolveInfo;
  }

  /**
   * Same construction as the activity overload, but fills providerInfo.
   */
  private static ResolveInfo createResolveInfo(ProviderInfo pi, IntentFilter filter, int flags) {
    ResolveInfo resolveInfo = new ResolveInfo();
    resolveInfo.providerInfo = new ProviderInfo(pi);
    resolveInfo.providerInfo.applicationInfo = DAClient.getMergedApplicationInfo(flags);
    resolveInfo.filter = filter;
    resolveInfo.resolvePackageName = resolveInfo.providerInfo.packageName;
    resolveInfo.labelRes = resolveInfo.providerInfo.labelRes;
    resolveInfo.icon = resolveInfo.providerInfo.icon;
    resolveInfo.specificIndex = 1;
    resolveInfo.priority = filter != null ? filter.getPriority() : 0;
    resolveInfo.preferredOrder = 0;
    return resolveInfo;
  }

  /**
   * Same construction as the activity overload, but fills serviceInfo.
   */
  private static ResolveInfo createResolveInfo(ServiceInfo si, IntentFilter filter, int flags) {
    ResolveInfo resolveInfo = new ResolveInfo();
    resolveInfo.serviceInfo = new ServiceInfo(si);
    resolveInfo.serviceInfo.applicationInfo = DAClient.getMergedApplicationInfo(flags);
    resolveInfo.filter = filter;
    resolveInfo.resolvePackageName = resolveInfo.serviceInfo.packageName;
    resolveInfo.labelRes = resolveInfo.serviceInfo.labelRes;
    resolveInfo.icon = resolveInfo.serviceInfo.icon;
    resolveInfo.specificIndex = 1;
    resolveInfo.priority = filter != null ? filter.getPriority() : 0;
    resolveInfo.preferredOrder = 0;
    return resolveInfo;
  }

  /**
   * Finds the owning bundle by class name, then the component in that bundle's map. It returns
   * null at any missing step, or when the component is disabled and GET_DISABLED_COMPONENTS is not
   * set. It returns the stored instance, so the public callers copy it. It relies on the full
   * merge having put a map for this type into pluginComponentMap.
   */
  private <T extends ComponentInfo> T getPluginComponentInfoLocked(String className, int flags, int type) {
    Map<String, String> map = pluginComponentMap.get(type);
    String bundleId = map.get(className);
    if (bundleId == null) {
      return null;
    }
    DAPackageInfo dapi = pluginPackageMap.get(bundleId);
    if (dapi == null) {
      return null;
    }
    DAComponentInfo<T> componentInfo = dapi.components[type].get(className);
    if (componentInfo == null || componentInfo.info == null) {
      return null;
    }
    if ((flags & PackageManager.GET_DISABLED_COMPONENTS) == 0 && !componentInfo.info.enabled) {
      return null;
    }
    return componentInfo.info;
  }

  /**
   * Each mapping pairs the assigned host process name with the plugin-declared process name that
   * runs in it.
   */
  private List<DAProcessNameMapping> getPluginProcessNameMappingLocked() {
    List<DAProcessNameMapping> mapping = new ArrayList<>();
    for (Map.Entry<String, DAProxyProcessInfo> entry : usedPluginProcessMap.entrySet()) {
      mapping.add(new DAProcessNameMapping(entry.getValue().realProcessName, entry.getKey()));
    }
    return mapping;
  }

  /**
   * Restores the process tables from the parcel written by saveHostProcessMapCache. This happens
   * only if the build fingerprint, the host APK's size and its modification time all match the
   * stored values, so a reinstalled host or a system update forces a fresh manifest scan.
   */
  private boolean loadHostProcessMapFromCache() {
    final File apkFile = new File(host.getApplicationInfo().sourceDir);
    if (!apkFile.exists()) {
      return false;
    }
    SharedPreferences sp = host.getSharedPreferences(HOST_PROCESS_DATABASE, Context.MODE_MULTI_PROCESS);
    if (!TextUtils.equals(sp.getString(KEY_FINGERPRINT, null), Build.FINGERPRINT)) {
      return false;
    }
    if (apkFile.length() != sp.getLong(KEY_HOST_SIZE, 0L) ||
        apkFile.lastModified() != sp.getLong(KEY_HOST_DATE, 0L)) {
      return false;
    }
    // The parcel layout is: configuration; host process count and entries; free plugin process
    // count and entries; restricted count and names. This is the same order the save side writes.
    Parcel parcel = Parcel.obtain();
    try {
      InputStream inputStream = host.openFileInput(HOST_PROCESS_PERSIST_FILE);
      byte[] data = Utils.readFully(inputStream);
      inputStream.close();
      parcel.unmarshall(data, 0, data.length);
      parcel.setDataPosition(0);
      DAConfiguration configuration = DAConfiguration.CREATOR.createFromParcel(parcel);
      if (configuration == null) {
        return false;
      }
      // Reads into locals and copies into the fields only after the whole parcel has parsed, so a
      // failure part way leaves the fields untouched and initHostProcessMap rebuilds them from the
      // manifest.
      Map<String, DAProxyProcessInfo> hostProcesses = new HashMap<>();
      Map<String, DAProxyProcessInfo> freePluginProcesses = new HashMap<>();
      Set<String> restrictedProcesses = new HashSet<>();
      int count = parcel.readInt();
      for (int i = 0; i < count; i++) {
        DAProxyProcessInfo processInfo = DAProxyProcessInfo.CREATOR.createFromParcel(parcel);
        hostProcesses.put(processInfo.realProcessName, processInfo);
      }
      count = parcel.readInt();
      for (int i = 0; i < count; i++) {
        DAProxyProcessInfo processInfo = DAProxyProcessInfo.CREATOR.createFromParcel(parcel);
        freePluginProcesses.put(processInfo.realProcessName, processInfo);
      }
      count = parcel.readInt();
      for (int i = 0; i < count; i++) {
        restrictedProcesses.add(parcel.readString());
      }
      this.configuration = configuration;
      this.hostProcesses.putAll(hostProcesses);
      this.freePluginProcesses.putAll(freePluginProcesses);
      this.restrictedProcesses.addAll(restrictedProcesses);
      return true;
    } catch (Throwable e) {
      e.printStackTrace();
    } finally {
      parcel.recycle();
    }
    return false;
  }

  /**
   * Writes the parcel file first and the validity keys after it.
   */
  private void saveHostProcessMapCache() {
    final File apkFile = new File(host.getApplicationInfo().sourceDir);
    if (!apkFile.exists()) {
      return;
    }
    Parcel parcel = Parcel.obtain();
    try {
      configuration.writeToParcel(parcel, 0);
      parcel.writeInt(hostProcesses.size());
      for (DAProxyProcessInfo processInfo : hostProcesses.values()) {
        processInfo.writeToParcel(parcel, 0);
      }
      parcel.writeInt(freePluginProcesses.size());
      for (DAProxyProcessInfo processInfo : freePluginProcesses.values()) {
        processInfo.writeToParcel(parcel, 0);
      }
      parcel.writeInt(restrictedProcesses.size());
      for (String process : restrictedProcesses) {
        parcel.writeString(process);
      }
      FileOutputStream stream = host.openFileOutput(HOST_PROCESS_PERSIST_FILE, Context.MODE_PRIVATE);
      stream.write(parcel.marshall());
      stream.close();
      SharedPreferences sp = host.getSharedPreferences(HOST_PROCESS_DATABASE, Context.MODE_MULTI_PROCESS);
      SharedPreferences.Editor editor = sp.edit();
      editor.putLong(KEY_HOST_SIZE, apkFile.length());
      editor.putLong(KEY_HOST_DATE, apkFile.lastModified());
      editor.putString(KEY_FINGERPRINT, Build.FINGERPRINT);
      // The stored preferred process mapping names proxy processes from an earlier scan, so it is
      // dropped whenever the tables are rebuilt.
      editor.remove(KEY_PREFERRED_PROCESS_MAPPING);
      editor.apply();
    } catch (Throwable e) {
      e.printStackTrace();
    } finally {
      parcel.recycle();
    }
  }

  /**
   * Rebuilds the plugin database at startup: it applies queued removals, promotes staged updates,
   * revalidates each remaining installed plugin, then rewrites the installed set and empties the
   * pending database. The editor starts cleared, so only plugins that pass validation keep their
   * records.
   */
  private void loadInstalledPackagesLocked() {
    final SharedPreferences sp = host.getSharedPreferences(PLUGIN_DATABASE, Context.MODE_MULTI_PROCESS);
    final String oldFingerprint = sp.getString(KEY_FINGERPRINT, null);
    // A changed build fingerprint causes each kept plugin's cached package info to be deleted, so
    // the merge reparses its APK.
    boolean compatibilityFlag = !TextUtils.equals(oldFingerprint, Build.FINGERPRINT);
    final SharedPreferences.Editor editor = sp.edit().clear();
    editor.putString(KEY_FINGERPRINT, Build.FINGERPRINT);
    final SharedPreferences sp2 = host.getSharedPreferences(PENDING_PLUGIN_DATABASE, Context.MODE_MULTI_PROCESS);
    final Set<String> pendingRemove = sp2.getStringSet(KEY_PENDING_REMOVE_PLUGINS,
                                                       Collections.<String>emptySet());
    // Removals run first. A bundle listed in both pending sets is treated as removed, and its
    // staged update is skipped.
    for (String bundleId : pendingRemove) {
      Utils.rmrf(Utils.getPluginRootFile(rootDir, bundleId));
    }
    final Set<String> pendingUpdate = sp2.getStringSet(KEY_PENDING_UPDATE_PLUGINS,
                                                       Collections.<String>emptySet());
    for (String bundleId : pendingUpdate) {
      if (pendingRemove.contains(bundleId)) {
        continue;
      }
      DAPackage dap = validateDAPackage(pendingUpdateDir, bundleId, sp2);
      if (dap != null) {
        // Swap: the current plugin directory is moved aside into updateTempDir as a backup, then
        // the staged update directory takes its place.
        Utils.rmrf(updateTempDir);
        final File oldRootPath = Utils.getPluginRootFile(rootDir, bundleId);
        oldRootPath.renameTo(updateTempDir);
        dap.rootPath.renameTo(oldRootPath);
        // Validated against the plugin database, whose stored paths still describe the old
        // install. The version code is then taken from the staged record.
        DAPackage pluginDap = validateDAPackage(rootDir, bundleId, sp);
        if (pluginDap != null) {
          pluginDap.versionCode = dap.versionCode;
          if (compatibilityFlag) {
            Utils.rmrf(pluginDap.packageInfoPath);
          }
          // The user's enable and disable overrides from the existing record carry over to the
          // updated plugin.
          DAPackage oldPluginDap = validateDAPackage(rootDir, bundleId, sp);
          if (oldPluginDap != null) {
            pluginDap.enabledComponents = oldPluginDap.enabledComponents;
            pluginDap.disabledComponents = oldPluginDap.disabledComponents;
          }
          writeDAPackage(pluginDap, editor);
          pluginPackages.put(bundleId, pluginDap);
        } else {
          // If the swapped-in directory cannot be validated, the backup is moved back so the
          // previous version stays installed.
          updateTempDir.renameTo(oldRootPath);
        }
        Utils.rmrf(updateTempDir);
        continue;
      }
      // A staged update that fails validation is deleted from the pending directory.
      Utils.rmrf(Utils.getPluginRootFile(pendingUpdateDir, bundleId));
    }
    // Installed plugins are revalidated and rewritten, except those queued for removal and those
    // already handled as updates.
    Set<String> installed = sp.getStringSet(KEY_INSTALLED_PLUGINS, Collections.<String>emptySet());
    for (String bundleId : installed) {
      if (pendingRemove.contains(bundleId) || pluginPackages.containsKey(bundleId)) {
        continue;
      }
      DAPackage dap = validateDAPackage(rootDir, bundleId, sp);
      if (dap != null) {
        if (compatibilityFlag) {
          Utils.rmrf(dap.packageInfoPath);
        }
        writeDAPackage(dap, editor);
        pluginPackages.put(bundleId, dap);
      }
    }
    // Persists the surviving set and empties the pending database, so each queued action is
    // applied at most once.
    editor.putStringSet(KEY_INSTALLED_PLUGINS, pluginPackages.keySet());
    editor.apply();
    sp2.edit().clear().apply();
  }

  /**
   * Merges one newly installed plugin into the live tables without rebuilding the others;
   * installPlugin calls it while the service is ready. Unlike the full merge, it strips the
   * entry-class key right after merging meta-data and registers only permissions named under the
   * host package. It also takes the first free proxy process for each new process name without
   * using the preferred mapping, and registers authorities only for this bundle. It reads the
   * per-type maps from pluginComponentMap, so the full merge must have run first.
   */
  private void mergePackageInfoLocked(DAPackage dap) {
    DAPackageInfo dapi = loadPackageInfoFromCache(dap.packageInfoPath);
    DAPackageParser parser = null;
    // A readable cache file means no parsing. Otherwise the APK is parsed, and the merge returns
    // silently unless the manifest package equals the host's.
    if (dapi == null) {
      dapi = new DAPackageInfo();
      parser = DAPackageParser.parsePackage(host.getPackageName(), hostGids,
                                            dap.apkPath.getAbsolutePath(),
                                            1);
      if (parser == null ||
          !TextUtils.equals(host.getPackageName(), parser.getPackageName())) {
        return;
      }
      dapi.pi = parser.generatePackageInfo(GET_ALL_FLAGS);
      if (dapi.pi == null) {
        return;
      }
      // Manifest-disabled components are recomputed from scratch on every fresh parse.
      dap.defaultDisabledComponents.clear();
    }
    final Map<String, String> pluginActivitiesMap = pluginComponentMap.get(COMPONENT_TYPE_ACTIVITY);
    final Map<String, String> pluginServicesMap = pluginComponentMap.get(COMPONENT_TYPE_SERVICE);
    final Map<String, String> pluginReceiversMap = pluginComponentMap.get(COMPONENT_TYPE_RECEIVER);
    final Map<String, String> pluginProvidersMap = pluginComponentMap.get(COMPONENT_TYPE_PROVIDER);
    if (dapi.pi.activities != null) {
      for (ActivityInfo ai : dapi.pi.activities) {
        // put returns the previous owner. A class name already declared by another plugin is taken
        // out of that plugin's map, so the plugin merged last owns the name.
        String oldBundleId = pluginActivitiesMap.put(ai.name, dap.bundleId);
        if (oldBundleId != null) {
          DAPackageInfo oldDapi = pluginPackageMap.get(oldBundleId);
          if (oldDapi != null) {
            oldDapi.components[COMPONENT_TYPE_ACTIVITY].remove(ai.name);
          }
        }
        if (parser != null && !ai.enabled) {
          dap.defaultDisabledComponents.add(ai.name);
        }
        // Explicit user overrides take precedence over the manifest's enabled flag; a name in
        // neither set keeps the manifest value.
        if (dap.enabledComponents.contains(ai.name)) {
          ai.enabled = true;
        } else if (dap.disabledComponents.contains(ai.name)) {
          ai.enabled = false;
        }
        // On a fresh parse, the process name is normalized against the host package, the parsed
        // application info is replaced by an empty one (public readers substitute the merged
        // info), and filters come from the parser's cache.
        if (parser != null) {
          ai.processName = Utils.getProcessName(ai.processName, host.getPackageName());
          DAComponentInfo<ActivityInfo> componentInfo = new DAComponentInfo<>();
          componentInfo.info = ai;
          // The application theme is copied into a theme-less activity before the next lines
          // discard the parsed application info.
          if (ai.theme == 0) {
            ai.theme = ai.applicationInfo.theme;
          }
          ai.applicationInfo = new ApplicationInfo();
          componentInfo.filters = parser.getActivityIntentFiltersFromCache(
            new ComponentName(host.getPackageName(), ai.name));
          dapi.components[COMPONENT_TYPE_ACTIVITY].put(ai.name, componentInfo);
        }
      }
    }
    if (dapi.pi.services != null) {
      for (ServiceInfo si : dapi.pi.services) {
        String oldBundleId = pluginServicesMap.put(si.name, dap.bundleId);
        if (oldBundleId != null) {
          DAPackageInfo oldDapi = pluginPackageMap.get(oldBundleId);
          if (oldDapi != null) {
            oldDapi.components[COMPONENT_TYPE_SERVICE].remove(si.name);
          }
        }
        if (parser != null && !si.enabled) {
          dap.defaultDisabledComponents.add(si.name);
        }
        if (dap.enabledComponents.contains(si.name)) {
          si.enabled = true;
        } else if (dap.disabledComponents.contains(si.name)) {
          si.enabled = false;
        }
        if (parser != null) {
          si.processName = Utils.getProcessName(si.processName, host.getPackageName());
          DAComponentInfo<ServiceInfo> componentInfo = new DAComponentInfo<>();
          componentInfo.info = si;
          si.applicationInfo = new ApplicationInfo();
          componentInfo.filters = parser.getSeriviceIntentFiltersFromCache(
            new ComponentName(host.getPackageName(), si.name));
          dapi.components[COMPONENT_TYPE_SERVICE].put(si.name, componentInfo);
        }
      }
    }
    if (dapi.pi.receivers != null) {
      for (ActivityInfo ai : dapi.pi.receivers) {
        String oldBundleId = pluginReceiversMap.put(ai.name, dap.bundleId);
        if (oldBundleId != null) {
          DAPackageInfo oldDapi = pluginPackageMap.get(oldBundleId);
          if (oldDapi != null) {
            oldDapi.components[COMPONENT_TYPE_RECEIVER].remove(ai.name);
          }
        }
        if (parser != null && !ai.enabled) {
          dap.defaultDisabledComponents.add(ai.name);
        }
        if (dap.enabledComponents.contains(ai.name)) {
          ai.enabled = true;
        } else if (dap.disabledComponents.contains(ai.name)) {
          ai.enabled = false;
        }
        if (parser != null) {
          ai.processName = Utils.getProcessName(ai.processName, host.getPackageName());
          DAComponentInfo<ActivityInfo> componentInfo = new DAComponentInfo<>();
          componentInfo.info = ai;
          ai.applicationInfo = new ApplicationInfo();
          componentInfo.filters = parser.getReceiverIntentFiltersFromCache(
            new ComponentName(host.getPackageName(), ai.name));
          dapi.components[COMPONENT_TYPE_RECEIVER].put(ai.name, componentInfo);
        }
      }
    }
    if (dapi.pi.providers != null) {
      for (ProviderInfo pi : dapi.pi.providers) {
        String oldBundleId = pluginProvidersMap.put(pi.name, dap.bundleId);
        if (oldBundleId != null) {
          DAPackageInfo oldDapi = pluginPackageMap.get(oldBundleId);
          if (oldDapi != null) {
            oldDapi.components[COMPONENT_TYPE_PROVIDER].remove(pi.name);
          }
        }
        if (parser != null && !pi.enabled) {
          dap.defaultDisabledComponents.add(pi.name);
        }
        if (dap.enabledComponents.contains(pi.name)) {
          pi.enabled = true;
        } else if (dap.disabledComponents.contains(pi.name)) {
          pi.enabled = false;
        }
        if (parser != null) {
          pi.processName = Utils.getProcessName(pi.processName, host.getPackageName());
          DAComponentInfo<ProviderInfo> componentInfo = new DAComponentInfo<>();
          componentInfo.info = pi;
          pi.applicationInfo = new ApplicationInfo();
          componentInfo.filters = parser.getProviderIntentFiltersFromCache(
            new ComponentName(host.getPackageName(), pi.name));
          dapi.components[COMPONENT_TYPE_PROVIDER].put(pi.name, componentInfo);
        }
      }
    }
    // Plugin meta-data is merged into the shared application info. The entry-class key is removed
    // there because each plugin keeps its own value in entryClass.
    if (dapi.pi.applicationInfo.metaData != null &&
        !dapi.pi.applicationInfo.metaData.isEmpty()) {
      applicationInfo.metaData.putAll(dapi.pi.applicationInfo.metaData);
      applicationInfo.metaData.remove(META_DA_ENTRY_CLASS);
      dapi.entryClass = dapi.pi.applicationInfo.metaData.getString(META_DA_ENTRY_CLASS);
    }
    if (dapi.pi.permissions != null) {
      if (parser != null) {
        for (PermissionInfo pi : dapi.pi.permissions) {
          // Only permissions whose names start with the host package name are added to the system,
          // with the name used as plain-text label and description. Failures are ignored.
          if (pi.name.startsWith(host.getPackageName())) {
            pi.nonLocalizedLabel = pi.name;
            pi.nonLocalizedDescription = pi.name;
            try {
              host.getPackageManager().addPermissionAsync(pi);
            } catch(Throwable ignored) {
            }
          }
        }
      }
    }
    // Freshly parsed results are persisted: the record, now carrying defaultDisabledComponents,
    // and the package info cache file.
    if (parser != null) {
      final SharedPreferences.Editor editor = host.getSharedPreferences(
        PLUGIN_DATABASE, Context.MODE_MULTI_PROCESS).edit();
      writeDAPackage(dap, editor);
      editor.apply();
      savePackageInfoToCache(dapi, dap.packageInfoPath);
    }
    pluginPackageMap.put(dap.bundleId, dapi);
    // Authorities are split on ';', so a provider with authority "a;b" answers for both "a" and
    // "b".
    for (Map.Entry<String, String> entry : pluginProvidersMap.entrySet()) {
      String className = entry.getKey();
      String bundleId = entry.getValue();
      if (!TextUtils.equals(bundleId, dap.bundleId)) {
        continue;
      }
      DAComponentInfo<ProviderInfo> componentInfo =
        dapi.components[COMPONENT_TYPE_PROVIDER].get(className);
      if (componentInfo == null) {
        continue;
      }
      for (String authority : componentInfo.info.authority.split(";")) {
        pluginProviderAuthorityMap.put(authority, className);
      }
    }
    // Process allocation for each component: names already served by a host process or already
    // bound are skipped. A restricted name, or an empty free pool, throws a RuntimeException out
    // of installPlugin.
    for (Map<String, DAComponentInfo> map : dapi.components) {
      for (DAComponentInfo<?> componentInfo : map.values()) {
        String processName = componentInfo.info.processName;
        if (hostProcesses.containsKey(processName)) {
          continue;
        }
        if (usedPluginProcessMap.containsKey(processName)) {
          continue;
        }
        if (restrictedProcesses.contains(processName)) {
          throw new RuntimeException("Plugin " + dap.bundleId + " uses restricted process name " + processName + "解决方案：1. 修改Plugin进程名，使之与Host进程不重复。2. 在Host中将此进程注册为可运行Plugin的进程。");
        }
        if (freePluginProcesses.isEmpty()) {
          throw new RuntimeException("Unable to allocate process name mapping for plugin: " +
                                     dap.bundleId + " component: " + componentInfo.info.name +
                                     " process: " + processName);
        }
        Iterator<Map.Entry<String, DAProxyProcessInfo>> it =
          freePluginProcesses.entrySet().iterator();
        // The free process taken is whichever entry the HashMap iterator yields first.
        DAProxyProcessInfo processInfo = it.next().getValue();
        it.remove();
        usedPluginProcessMap.put(processName, processInfo);
      }
    }
    // Shared library files are combined as a set, so duplicates across host and plugins collapse
    // into one entry and the order is not kept.
    if (dapi.pi.applicationInfo.sharedLibraryFiles != null &&
        dapi.pi.applicationInfo.sharedLibraryFiles.length > 0) {
      Set<String> libraries = new HashSet<>(Arrays.asList(applicationInfo.sharedLibraryFiles));
      libraries.addAll(Arrays.asList(dapi.pi.applicationInfo.sharedLibraryFiles));
      applicationInfo.sharedLibraryFiles = libraries.toArray(new String[0]);
    }
  }

  /**
   * Rebuilds every lookup table from pluginPackages: it clears the maps, loads or parses each
   * plugin, then registers provider authorities and allocates proxy processes. Meta-data and
   * library lists accumulate in locals seeded from the current application info, and replace it
   * only at the end. When two plugins declare the same class name, the one visited later in
   * pluginPackages' iteration order owns it.
   */
  private void mergePackageInfoLocked() {
    pluginPackageMap.clear();
    Bundle metaData = new Bundle(applicationInfo.metaData);
    Set<String> libraries = new HashSet<>(Arrays.asList(applicationInfo.sharedLibraryFiles));
    pluginProviderAuthorityMap.clear();
    pluginComponentMap.clear();
    Map<String, String> pluginActivitiesMap = new HashMap<>();
    Map<String, String> pluginServicesMap = new HashMap<>();
    Map<String, String> pluginReceiversMap = new HashMap<>();
    Map<String, String> pluginProvidersMap = new HashMap<>();
    pluginComponentMap.put(COMPONENT_TYPE_ACTIVITY, pluginActivitiesMap);
    pluginComponentMap.put(COMPONENT_TYPE_SERVICE, pluginServicesMap);
    pluginComponentMap.put(COMPONENT_TYPE_RECEIVER, pluginReceiversMap);
    pluginComponentMap.put(COMPONENT_TYPE_PROVIDER, pluginProvidersMap);
    // Process bindings are recomputed from scratch together with the other tables.
    usedPluginProcessMap.clear();
    for (Map.Entry<String, DAPackage> entry : pluginPackages.entrySet()) {
      String bundleId = entry.getKey();
      DAPackage dap = entry.getValue();
      DAPackageInfo dapi = loadPackageInfoFromCache(dap.packageInfoPath);
      DAPackageParser parser = null;
      // A plugin that cannot be parsed, or whose package name differs from the host's, is skipped.
      // It is left out of pluginPackageMap but stays in pluginPackages.
      if (dapi == null) {
        dapi = new DAPackageInfo();
        parser = DAPackageParser.parsePackage(host.getPackageName(), hostGids,
                                              dap.apkPath.getAbsolutePath(),
                                              1);
        if (parser == null ||
            !TextUtils.equals(host.getPackageName(), parser.getPackageName())) {
          continue;
        }
        dapi.pi = parser.generatePackageInfo(GET_ALL_FLAGS);
        if (dapi.pi == null) {
          continue;
        }
        dap.defaultDisabledComponents.clear();
      }
      if (dapi.pi.activities != null) {
        for (ActivityInfo ai : dapi.pi.activities) {
          // Same ownership rule as the single-plugin merge: the previous owner loses the class
          // name.
          String oldBundleId = pluginActivitiesMap.put(ai.name, bundleId);
          if (oldBundleId != null) {
            DAPackageInfo oldDapi = pluginPackageMap.get(oldBundleId);
            if (oldDapi != null) {
              oldDapi.components[COMPONENT_TYPE_ACTIVITY].remove(ai.name);
            }
          }
          if (parser != null && !ai.enabled) {
            dap.defaultDisabledComponents.add(ai.name);
          }
          if (dap.enabledComponents.contains(ai.name)) {
            ai.enabled = true;
          } else if (dap.disabledComponents.contains(ai.name)) {
            ai.enabled = false;
          }
          if (parser != null) {
            ai.processName = Utils.getProcessName(ai.processName, host.getPackageName());
            DAComponentInfo<ActivityInfo> componentInfo = new DAComponentInfo<>();
            componentInfo.info = ai;
            if (ai.theme == 0) {
              ai.theme = ai.applicationInfo.theme;
            }
            ai.applicationInfo = new ApplicationInfo();
            componentInfo.filters = parser.getActivityIntentFiltersFromCache(
              new ComponentName(host.getPackageName(), ai.name));
            dapi.components[COMPONENT_TYPE_ACTIVITY].put(ai.name, componentInfo);
          }
        }
      }
      if (dapi.pi.services != null) {
        for (ServiceInfo si : dapi.pi.services) {
          String oldBundleId = pluginServicesMap.put(si.name, bundleId);
          if (oldBundleId != null) {
            DAPackageInfo oldDapi = pluginPackageMap.get(oldBundleId);
            if (oldDapi != null) {
              oldDapi.components[COMPONENT_TYPE_SERVICE].remove(si.name);
            }
          }
          if (parser != null && !si.enabled) {
            dap.defaultDisabledComponents.add(si.name);
          }
          if (dap.enabledComponents.contains(si.name)) {
            si.enabled = true;
          } else if (dap.disabledComponents.contains(si.name)) {
            si.enabled = false;
          }
          if (parser != null) {
            si.processName = Utils.getProcessName(si.processName, host.getPackageName());
            DAComponentInfo<ServiceInfo> componentInfo = new DAComponentInfo<>();
            componentInfo.info = si;
            si.applicationInfo = new ApplicationInfo();
            componentInfo.filters = parser.getSeriviceIntentFiltersFromCache(
              new ComponentName(host.getPackageName(), si.name));
            dapi.components[COMPONENT_TYPE_SERVICE].put(si.name, componentInfo);
          }
        }
      }
      if (dapi.pi.receivers != null) {
        for (ActivityInfo ai : dapi.pi.receivers) {
          String oldBundleId = pluginReceiversMap.put(ai.name, bundleId);
          if (oldBundleId != null) {
            DAPackageInfo oldDapi = pluginPackageMap.get(oldBundleId);
            if (oldDapi != null) {
              oldDapi.components[COMPONENT_TYPE_RECEIVER].remove(ai.name);
            }
          }
          if (parser != null && !ai.enabled) {
            dap.defaultDisabledComponents.add(ai.name);
          }
          if (dap.enabledComponents.contains(ai.name)) {
            ai.enabled = true;
          } else if (dap.disabledComponents.contains(ai.name)) {
            ai.enabled = false;
          }
          if (parser != null) {
            ai.processName = Utils.getProcessName(ai.processName, host.getPackageName());
            DAComponentInfo<ActivityInfo> componentInfo = new DAComponentInfo<>();
            componentInfo.info = ai;
            ai.applicationInfo = new ApplicationInfo();
            componentInfo.filters = parser.getReceiverIntentFiltersFromCache(
              new ComponentName(host.getPackageName(), ai.name));
            dapi.components[COMPONENT_TYPE_RECEIVER].put(ai.name, componentInfo);
          }
        }
      }
      if (dapi.pi.providers != null) {
        for (ProviderInfo pi : dapi.pi.providers) {
          String oldBundleId = pluginProvidersMap.put(pi.name, bundleId);
          if (oldBundleId != null) {
            DAPackageInfo oldDapi = pluginPackageMap.get(oldBundleId);
            if (oldDapi != null) {
              oldDapi.components[COMPONENT_TYPE_PROVIDER].remove(pi.name);
            }
          }
          if (parser != null && !pi.enabled) {
            dap.defaultDisabledComponents.add(pi.name);
          }
          if (dap.enabledComponents.contains(pi.name)) {
            pi.enabled = true;
          } else if (dap.disabledComponents.contains(pi.name)) {
            pi.enabled = false;
          }
          if (parser != null) {
            pi.processName = Utils.getProcessName(pi.processName, host.getPackageName());
            DAComponentInfo<ProviderInfo> componentInfo = new DAComponentInfo<>();
            componentInfo.info = pi;
            pi.applicationInfo = new ApplicationInfo();
            componentInfo.filters = parser.getProviderIntentFiltersFromCache(
              new ComponentName(host.getPackageName(), pi.name));
            dapi.components[COMPONENT_TYPE_PROVIDER].put(pi.name, componentInfo);
          }
        }
      }
      if (dapi.pi.applicationInfo.metaData != null &&
          !dapi.pi.applicationInfo.metaData.isEmpty()) {
        metaData.putAll(dapi.pi.applicationInfo.metaData);
        // entryClass is read from the plugin's own meta-data; the key is stripped from the merged
        // copy only at the end.
        dapi.entryClass = dapi.pi.applicationInfo.metaData.getString(META_DA_ENTRY_CLASS);
      }
      if (dapi.pi.applicationInfo.sharedLibraryFiles != null &&
          dapi.pi.applicationInfo.sharedLibraryFiles.length > 0) {
        libraries.addAll(Arrays.asList(dapi.pi.applicationInfo.sharedLibraryFiles));
      }
      // Every permission of a freshly parsed plugin is added, without the host-name prefix check
      // that the single-plugin merge applies.
      if (dapi.pi.permissions != null) {
        if (parser != null) {
          for (PermissionInfo pi : dapi.pi.permissions) {
            pi.nonLocalizedLabel = pi.name;
            pi.nonLocalizedDescription = pi.name;
            try {
              host.getPackageManager().addPermissionAsync(pi);
            } catch(Throwable ignored) {
            }
          }
        }
      }
      if (parser != null) {
        final SharedPreferences.Editor editor = host.getSharedPreferences(
          PLUGIN_DATABASE, Context.MODE_MULTI_PROCESS).edit();
        writeDAPackage(dap, editor);
        editor.apply();
        savePackageInfoToCache(dapi, dap.packageInfoPath);
      }
      pluginPackageMap.put(bundleId, dapi);
    }
    // By now each class name maps to its final owner, so each authority points at the provider
    // that survived any name clash.
    for (Map.Entry<String, String> entry : pluginProvidersMap.entrySet()) {
      String className = entry.getKey();
      String bundleId = entry.getValue();
      DAPackageInfo dapi = pluginPackageMap.get(bundleId);
      if (dapi == null) {
        continue;
      }
      DAComponentInfo<ProviderInfo> componentInfo =
        dapi.components[COMPONENT_TYPE_PROVIDER].get(className);
      if (componentInfo == null) {
        continue;
      }
      for (String authority : componentInfo.info.authority.split(";")) {
        pluginProviderAuthorityMap.put(authority, className);
      }
    }
    // The mapping saved on an earlier run is tried first, so a plugin process can keep the same
    // host process across starts.
    SharedPreferences sp = host.getSharedPreferences(HOST_PROCESS_DATABASE, Context.MODE_MULTI_PROCESS);
    Map<String, String> preferredProcessMappingMap = loadPreferredProcessMapping(sp);
    boolean isNeedUpdate = false;
    for (Map.Entry<String, DAPackageInfo> entry : pluginPackageMap.entrySet()) {
      String bundleId = entry.getKey();
      DAPackageInfo dapi = entry.getValue();
      for (Map<String, DAComponentInfo> map : dapi.components) {
        for (DAComponentInfo<?> componentInfo : map.values()) {
          String processName = componentInfo.info.processName;
          if (hostProcesses.containsKey(processName)) {
            continue;
          }
          if (usedPluginProcessMap.containsKey(processName)) {
            continue;
          }
          if (restrictedProcesses.contains(processName)) {
            throw new RuntimeException("Plugin " + bundleId + " uses restricted process name " + processName + "解决方案：1. 修改Plugin进程名，使之与Host进程不重复。2. 在Host中将此进程注册为可运行Plugin的进程。");
          }
          if (freePluginProcesses.isEmpty()) {
            throw new RuntimeException("Unable to allocate process name mapping for plugin: " +
                                       bundleId + " component: " + componentInfo.info.name +
                                       " process: " + processName + "请减少Plugin声明的进程数，或者是增加Host的动态进程数");
          }
          // Example: if "pkg:remote" was bound to "pkg:p1" last time and "pkg:p1" is still free,
          // it is reused, and nothing needs saving.
          DAProxyProcessInfo processInfo = null;
          String preferredName = preferredProcessMappingMap.get(processName);
          if (preferredName != null) {
            processInfo = freePluginProcesses.remove(preferredName);
          }
          if (processInfo == null) {
            Iterator<Map.Entry<String, DAProxyProcessInfo>> it =
              freePluginProcesses.entrySet().iterator();
            processInfo = it.next().getValue();
            it.remove();
            // Only a fallback pick marks the stored mapping as stale, and then the whole current
            // mapping is saved.
            isNeedUpdate = true;
          }
          usedPluginProcessMap.put(processName, processInfo);
        }
      }
    }

    if (isNeedUpdate) {
      savePreferredProcessMapping(sp);
    }

    // The entry-class key belongs to each plugin, so it is removed from the merged meta-data
    // before that meta-data is published.
    metaData.remove(META_DA_ENTRY_CLASS);
    applicationInfo.metaData = metaData;
    applicationInfo.sharedLibraryFiles = libraries.toArray(new String[0]);
  }

  /**
   * Rebuilds a record from stored absolute paths, falling back to the default layout under
   * rootPath when a stored path is missing or empty. A version missing from sp reads as 0. It
   * returns null only when the root, odex or library directory cannot be created; the APK file
   * itself is not checked.
   */
  private DAPackage validateDAPackage(File rootPath, String bundleId, SharedPreferences sp) {
    DAPackage dap = new DAPackage();
    dap.bundleId = bundleId;
    dap.versionCode = sp.getLong(bundleId + KEY_VERSION_CODE_SUFFIX, 0L);
    String path = sp.getString(bundleId + KEY_ROOT_PATH_SUFFIX, null);
    if (TextUtils.isEmpty(path)) {
      dap.rootPath = Utils.getPluginRootFile(rootPath, bundleId);
    } else {
      dap.rootPath = new File(path);
    }
    // Missing directories are created instead of rejected, so a plugin whose directories were
    // cleared still validates.
    if (!dap.rootPath.exists()) {
      if (!dap.rootPath.mkdirs()) {
        return null;
      }
    }
    path = sp.getString(bundleId + KEY_APK_PATH_SUFFIX, null);
    if (TextUtils.isEmpty(path)) {
      dap.apkPath = Utils.getPluginPackageFile(rootPath, bundleId);
    } else {
      dap.apkPath = new File(path);
    }
    path = sp.getString(bundleId + KEY_PACKAGE_INFO_PATH_SUFFIX, null);
    if (TextUtils.isEmpty(path)) {
      dap.packageInfoPath = Utils.getPluginPackageInfoFile(rootPath, bundleId);
    } else {
      dap.packageInfoPath = new File(path);
    }
    path = sp.getString(bundleId + KEY_OPTIMIZATION_PATH_SUFFIX, null);
    if (TextUtils.isEmpty(path)) {
      dap.optimizationPath = Utils.getPluginOptimizationFile(rootPath, bundleId);
    } else {
      dap.optimizationPath = new File(path);
    }
    if (!dap.optimizationPath.exists()) {
      if (!dap.optimizationPath.mkdirs()) {
        return null;
      }
    }
    path = sp.getString(bundleId + KEY_LIBRARY_PATH_SUFFIX, null);
    if (TextUtils.isEmpty(path)) {
      dap.libraryPath = Utils.getPluginLibraryFile(rootPath, bundleId);
    } else {
      dap.libraryPath = new File(path);
    }
    if (!dap.libraryPath.exists()) {
      if (!dap.libraryPath.mkdirs()) {
        return null;
      }
    }
    Set<String> components = sp.getStringSet(bundleId + KEY_ENABLED_COMPONENTS_SUFFIX, null);
    if (components != null) {
      dap.enabledComponents.addAll(components);
    }
    components = sp.getStringSet(bundleId + KEY_DISABLED_COMPONENTS_SUFFIX, null);
    if (components != null) {
      dap.disabledComponents.addAll(components);
    }
    components = sp.getStringSet(bundleId + KEY_DEFAULT_DISABLED_COMPONENTS_SUFFIX, null);
    if (components != null) {
      dap.defaultDisabledComponents.addAll(components);
    }
    return dap;
  }

  /**
   * Removes all per-plugin keys for the bundle from the editor; callers apply it.
   */
  private void removeDAPackage(String bundleId, SharedPreferences.Editor editor) {
    editor.remove(bundleId + KEY_VERSION_CODE_SUFFIX);
    editor.remove(bundleId + KEY_FLAGS_SUFFIX);
    editor.remove(bundleId + KEY_ROOT_PATH_SUFFIX);
    editor.remove(bundleId + KEY_APK_PATH_SUFFIX);
    editor.remove(bundleId + KEY_PACKAGE_INFO_PATH_SUFFIX);
    editor.remove(bundleId + KEY_OPTIMIZATION_PATH_SUFFIX);
    editor.remove(bundleId + KEY_LIBRARY_PATH_SUFFIX);
    editor.remove(bundleId + KEY_ENABLED_COMPONENTS_SUFFIX);
    editor.remove(bundleId + KEY_DISABLED_COMPONENTS_SUFFIX);
    editor.remove(bundleId + KEY_DEFAULT_DISABLED_COMPONENTS_SUFFIX);
  }

  /**
   * Decodes the base64 parcel written by savePreferredProcessMapping into a map from
   * plugin-declared process name to real host process name. Every failure is swallowed, which can
   * leave the map empty or partly filled.
   */
  private Map<String, String> loadPreferredProcessMapping(SharedPreferences sp) {
    Map<String, String> mapping = new HashMap<>();
    String base64 = sp.getString(KEY_PREFERRED_PROCESS_MAPPING, null);
    Parcel parcel = Parcel.obtain();
    try {
      byte[] raw = Base64.decode(base64, Base64.DEFAULT);
      parcel.unmarshall(raw, 0, raw.length);
      parcel.setDataPosition(0);
      String[] proxyProcessNames = parcel.createStringArray();
      String[] realProcessNames = parcel.createStringArray();
      for (int i = 0; i < proxyProcessNames.length; i++) {
        mapping.put(proxyProcessNames[i], realProcessNames[i]);
      }
    } catch (Throwable e) {
    }
    parcel.recycle();
    return mapping;
  }

  private void savePreferredProcessMapping(SharedPreferences sp) {
    Parcel parcel = Parcel.obtain();
    try {
      // The array names follow usedPluginProcessMap: its keys become the first array and the real
      // process names of its values the second, stored in matching positions.
      String[] realProcessNames = new String[usedPluginProcessMap.size()];
      String[] proxyProcessNames = new String[usedPluginProcessMap.size()];
      int i = 0;
      for (Iterator<Map.Entry<String, DAProxyProcessInfo>> it = usedPluginProcessMap.entrySet().iterator(); it.hasNext(); ) {
        Map.Entry<String, DAProxyProcessInfo> entry = it.next();
        proxyProcessNames[i] = entry.getKey();
        realProcessNames[i] = entry.getValue().realProcessName;
        i++;
      }
      parcel.writeStringArray(proxyProcessNames);
      parcel.writeStringArray(realProcessNames);
      String base64 = Base64.encodeToString(parcel.marshall(), Base64.DEFAULT);
      sp.edit().putString(KEY_PREFERRED_PROCESS_MAPPING, base64).apply();
    } catch (Throwable e) {
    }
    parcel.recycle();
  }

  /**
   * Returns null when the cache file is missing, truncated or in another layout, and callers then
   * reparse the APK.
   */
  private DAPackageInfo loadPackageInfoFromCache(File infoFile) {
    DAPackageInfo dapi = null;
    Parcel parcel = Parcel.obtain();
    try {
      byte[] raw = Utils.readFully(infoFile);
      parcel.unmarshall(raw, 0, raw.length);
      parcel.setDataPosition(0);
      dapi = DAPackageInfo.CREATOR.createFromParcel(parcel);
    } catch (Throwable e) {
    }
    parcel.recycle();
    return dapi;
  }

  /**
   * Errors are swallowed; a missing cache file only costs a reparse on the next start.
   */
  private void savePackageInfoToCache(DAPackageInfo dapi, File infoFile) {
    Parcel parcel = Parcel.obtain();
    try {
      dapi.writeToParcel(parcel, 0);
      byte[] raw = parcel.marshall();
      OutputStream os = new FileOutputStream(infoFile);
      os.write(raw);
      os.close();
    } catch (Throwable e) {
    }
    parcel.recycle();
  }

  /**
   * Builds the proxy process tables from the host manifest unless the cache is valid. Every host
   * component's process is first marked restricted. Components tagged DA_PROCESS or
   * DA_HOST_PROCESS contribute proxy class names to their process. Processes that end up with a
   * full set (activity, dialog activity, service, provider) are kept and unrestricted. If the
   * host's package info cannot be read, the tables stay empty and nothing is cached.
   */
  private void initHostProcessMap() {
    final String mainProcessName = host.getPackageName();
    if (loadHostProcessMapFromCache()) {
      return;
    }
    PackageInfo pi = null;
    try {
      pi = host.getPackageManager().getPackageInfo(mainProcessName,
                                                   PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
    } catch (Throwable ignored) {
    }
    if (pi == null) {
      return;
    }
    // Caches dialog checks by theme resource id, so each theme is resolved only once.
    SparseBooleanArray themeDialogMap = new SparseBooleanArray();
    if (pi.activities != null) {
      for (ActivityInfo ai : pi.activities) {
        final String processName = Utils.getProcessName(ai.processName, mainProcessName);
        restrictedProcesses.add(processName);
        if (ai.metaData == null) {
          continue;
        }
        DAProxyProcessInfo processInfo = null;
        // DA_PROCESS is checked before DA_HOST_PROCESS, so a component carrying both keys counts
        // as a plugin proxy.
        if (ai.metaData.containsKey(META_DA_PROCESS)) {
          processInfo = getOrCreatePluginProcess(processName);
        } else if (ai.metaData.containsKey(META_DA_HOST_PROCESS)) {
          processInfo = getOrCreateHostProcess(processName);
        } else if (ai.metaData.containsKey(META_DA_PENDING_INTENT_ACTIVITY_PROXY)) {
          configuration.pendingIntentActivityProxyClassName = ai.name;
          continue;
        } else {
          continue;
        }
        final int activityTheme = ai.getThemeResource();
        final int index = themeDialogMap.indexOfKey(activityTheme);
        boolean isDialog;
        if (index < 0) {
          isDialog = Utils.isDialogTheme(host.getResources(), activityTheme);
          themeDialogMap.put(activityTheme, isDialog);
        } else {
          isDialog = themeDialogMap.valueAt(index);
        }
        // A process holds one dialog-themed and one regular proxy activity. A later activity of
        // the same kind in the same process replaces the earlier class name.
        if (isDialog) {
          processInfo.dialogClassName = ai.name;
        } else {
          processInfo.activityClassName = ai.name;
        }
      }
    }
    if (pi.services != null) {
      for (ServiceInfo si : pi.services) {
        final String processName = Utils.getProcessName(si.processName, mainProcessName);
        restrictedProcesses.add(processName);
        if (si.metaData == null) {
          continue;
        }
        DAProxyProcessInfo processInfo = null;
        if (si.metaData.containsKey(META_DA_PROCESS)) {
          processInfo = getOrCreatePluginProcess(processName);
        } else if (si.metaData.containsKey(META_DA_HOST_PROCESS)) {
          processInfo = getOrCreateHostProcess(processName);
        } else if (si.metaData.containsKey(META_DA_PENDING_INTENT_SERVICE_PROXY)) {
          configuration.pendingIntentServiceProxyClassName = si.name;
          continue;
        } else if (si.metaData.containsKey(META_JOB_PROXY)) {
          configuration.jobProxyClassName = si.name;
          continue;
        } else {
          continue;
        }
        // Only one proxy service is kept per process; later ones replace earlier ones.
        processInfo.serviceClassName = si.name;
      }
    }
    if (pi.receivers != null) {
      for (ActivityInfo ai : pi.receivers) {
        final String processName = Utils.getProcessName(ai.processName, mainProcessName);
        restrictedProcesses.add(processName);
        if (ai.metaData == null) {
          continue;
        }
        // Receivers supply only the pending-intent receiver proxy; they never complete a process
        // entry.
        if (ai.metaData.containsKey(META_DA_PENDING_INTENT_RECEIVER_PROXY)) {
          configuration.pendingIntentReceiverProxyClassName = ai.name;
          continue;
        }
      }
    }
    if (pi.providers != null) {
      for (ProviderInfo pro : pi.providers) {
        final String processName = Utils.getProcessName(pro.processName, mainProcessName);
        restrictedProcesses.add(processName);
        if (pro.metaData == null) {
          continue;
        }
        DAProxyProcessInfo processInfo = null;
        if (pro.metaData.containsKey(META_DA_PROCESS)) {
          processInfo = getOrCreatePluginProcess(processName);
        } else if (pro.metaData.containsKey(META_DA_HOST_PROCESS)) {
          processInfo = getOrCreateHostProcess(processName);
        } else {
          continue;
        }
        processInfo.providerClassName = pro.name;
        processInfo.providerAuthority = pro.authority;
      }
    }
    // Incomplete processes are dropped but stay restricted, so plugins cannot claim their names
    // either. For example, a process with activity, dialog and service proxies but no provider is
    // removed here.
    for (Iterator<DAProxyProcessInfo> it = hostProcesses.values().iterator(); it.hasNext(); ) {
      DAProxyProcessInfo processInfo = it.next();
      if (processInfo.activityClassName == null || processInfo.dialogClassName == null || processInfo.serviceClassName == null || processInfo.providerClassName == null) {
        it.remove();
        continue;
      }
      restrictedProcesses.remove(processInfo.realProcessName);
    }
    for (Iterator<DAProxyProcessInfo> it = freePluginProcesses.values().iterator(); it.hasNext(); ) {
      DAProxyProcessInfo processInfo = it.next();
      if (processInfo.activityClassName == null || processInfo.dialogClassName == null || processInfo.serviceClassName == null || processInfo.providerClassName == null) {
        it.remove();
        continue;
      }
      restrictedProcesses.remove(processInfo.realProcessName);
    }
    // Parallel arrays, one slot per process: host processes first with isHostProcess set to true,
    // then free plugin processes with it set to false.
    int totalProcessCount = hostProcesses.size() + freePluginProcesses.size();
    configuration.realProcessNames = new String[totalProcessCount];
    configuration.proxyActivityClassNames = new String[totalProcessCount];
    configuration.proxyDialogClassNames = new String[totalProcessCount];
    configuration.proxyServiceClassNames = new String[totalProcessCount];
    configuration.proxyProviderClassNames = new String[totalProcessCount];
    configuration.proxyProviderAuthorities = new String[totalProcessCount];
    configuration.isHostProcess = new boolean[totalProcessCount];
    int index = 0;
    for (DAProxyProcessInfo processInfo : hostProcesses.values()) {
      configuration.realProcessNames[index] = processInfo.realProcessName;
      configuration.proxyActivityClassNames[index] = processInfo.activityClassName;
      configuration.proxyDialogClassNames[index] = processInfo.dialogClassName;
      configuration.proxyServiceClassNames[index] = processInfo.serviceClassName;
      configuration.proxyProviderClassNames[index] = processInfo.providerClassName;
      configuration.proxyProviderAuthorities[index] = processInfo.providerAuthority;
      configuration.isHostProcess[index] = true;
      index++;
    }
    for (DAProxyProcessInfo processInfo : freePluginProcesses.values()) {
      configuration.realProcessNames[index] = processInfo.realProcessName;
      configuration.proxyActivityClassNames[index] = processInfo.activityClassName;
      configuration.proxyDialogClassNames[index] = processInfo.dialogClassName;
      configuration.proxyServiceClassNames[index] = processInfo.serviceClassName;
      configuration.proxyProviderClassNames[index] = processInfo.providerClassName;
      configuration.proxyProviderAuthorities[index] = processInfo.providerAuthority;
      configuration.isHostProcess[index] = false;
      index++;
    }
    if (pi.applicationInfo.metaData != null) {
      // Default notification icon resource id from host meta-data, or 0 when the key is absent.
      configuration.defaultNotificationIcon = pi.applicationInfo.metaData.getInt(META_DEF_NOTIFICATION_ICON, 0);
    }
    saveHostProcessMapCache();
  }

  /**
   * Returns the entry for a real process name, creating an empty one on first use so that several
   * components can fill in parts of the same process.
   */
  private DAProxyProcessInfo getOrCreateHostProcess(String realProcessName) {
    DAProxyProcessInfo processInfo = hostProcesses.get(realProcessName);
    if (processInfo == null) {
      processInfo = new DAProxyProcessInfo();
      processInfo.realProcessName = realProcessName;
      hostProcesses.put(realProcessName, processInfo);
    }
    return processInfo;
  }

  /**
   * Same get-or-create rule as getOrCreateHostProcess, for the free plugin pool.
   */
  private DAProxyProcessInfo getOrCreatePluginProcess(String realProcessName) {
    DAProxyProcessInfo processInfo = freePluginProcesses.get(realProcessName);
    if (processInfo == null) {
      processInfo = new DAProxyProcessInfo();
      processInfo.realProcessName = realProcessName;
      freePluginProcesses.put(realProcessName, processInfo);
    }
    return processInfo;
  }

  /**
   * Collects the stored instances, not copies, of one component type across all plugins.
   */
  private <T extends ComponentInfo> List<T> getComponentInfoArrayLocked(int type) {
    List<T> array = new ArrayList<>();
    for (DAPackageInfo dapi : pluginPackageMap.values()) {
      for (DAComponentInfo<T> component : ((Map<String, DAComponentInfo<T>>) (Map) dapi.components[type]).values()) {
        array.add(component.info);
      }
    }
    return array;
  }

  /**
   * Resolves an intent against plugin components of one type. It returns null when the intent
   * targets another package, or names a component that is not an enabled plugin component. An
   * explicit match yields a single entry with a null filter. Otherwise there is one entry per
   * matching filter, so a component with two matching filters appears twice.
   */
  private <T extends ComponentInfo> List<DAResolveInfo<T>> queryPluginComponentsForIntentLocked(Intent intent, int flags, int type) {
    Intent intentToMatch = intent;
    ComponentName comp = intentToMatch.getComponent();
    // The selector is used only when the intent names no component itself.
    if (comp == null && intentToMatch.getSelector() != null) {
      intentToMatch = intentToMatch.getSelector();
      comp = intentToMatch.getComponent();
    }
    String targetPackage;
    if (comp != null) {
      targetPackage = comp.getPackageName();
    } else {
      targetPackage = intentToMatch.getPackage();
    }
    // A null package places no restriction; any package other than the host's cannot contain
    // plugin components.
    if (targetPackage != null && !TextUtils.equals(targetPackage, host.getPackageName())) {
      return null;
    }
    if (comp != null) {
      Map<String, String> map = pluginComponentMap.get(type);
      String bundleId = map.get(comp.getClassName());
      if (bundleId == null) {
        return null;
      }
      DAPackageInfo dapi = pluginPackageMap.get(bundleId);
      if (dapi == null) {
        return null;
      }
      DAComponentInfo<T> component = dapi.components[type].get(comp.getClassName());
      if (component == null || component.info == null) {
        return null;
      }
      if ((flags & PackageManager.GET_DISABLED_COMPONENTS) == 0 && !component.info.enabled) {
        return null;
      }
      return Collections.singletonList(new DAResolveInfo<>(component.info, null));
    }
    List<DAResolveInfo<T>> result = new ArrayList<>();
    for (DAPackageInfo dapi : pluginPackageMap.values()) {
      for (DAComponentInfo<T> component : ((Map<String, DAComponentInfo<T>>) (Map) dapi.components[type]).values()) {
        if ((flags & PackageManager.GET_DISABLED_COMPONENTS) == 0 && !component.info.enabled) {
          continue;
        }
        if (component.filters == null) {
          continue;
        }
        for (IntentFilter intentFilter : component.filters) {
          // IntentFilter.match returns a negative code on mismatch. The host's content resolver is
          // used to resolve the intent's data type.
          if (intentFilter.match(host.getContentResolver(), intentToMatch, true, "") >= 0) {
            // With MATCH_DEFAULT_ONLY, only filters that list CATEGORY_DEFAULT count as matches.
            if ((flags & PackageManager.MATCH_DEFAULT_ONLY) != 0) {
              if (intentFilter.hasCategory(Intent.CATEGORY_DEFAULT)) {
                result.add(new DAResolveInfo<>(component.info, intentFilter));
              }
            } else {
              result.add(new DAResolveInfo<>(component.info, intentFilter));
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * Stages an APK for bundleId under updateTempDir: a fresh root with odex and library
   * directories, the APK copied from src, and native libraries extracted for the running process.
   * On SUCCEED, the staged directory is left for the caller to move into place.
   */
  private DAEngine.InstallResult installPluginCommon(String bundleId, InputStream src) {
    updateTempDir.mkdirs();
    final File tmpRootPath = Utils.getPluginRootFile(updateTempDir, bundleId);
    Utils.rmrf(tmpRootPath);
    // If the old staging directory could not be deleted, installation fails instead of mixing old
    // and new files.
    if (tmpRootPath.exists()) {
      return DAEngine.InstallResult.FAILED;
    }
    if (!tmpRootPath.mkdirs()) {
      return DAEngine.InstallResult.FAILED;
    }
    Utils.chmod(tmpRootPath, 0771);
    final File tmpOptimizationPath = Utils.getPluginOptimizationFile(updateTempDir, bundleId);
    if (!tmpOptimizationPath.mkdirs()) {
      return DAEngine.InstallResult.FAILED;
    }
    final File tmpLibraryPath = Utils.getPluginLibraryFile(updateTempDir, bundleId);
    if (!tmpLibraryPath.mkdirs()) {
      return DAEngine.InstallResult.FAILED;
    }
    final File tmpApkPath = Utils.getPluginPackageFile(updateTempDir, bundleId);
    try {
      Utils.writeToFile(src, tmpApkPath);
      Utils.chmod(tmpApkPath, 0644);
    } catch (IOException e) {
      Utils.rmrf(tmpRootPath);
      return DAEngine.InstallResult.FAILED;
    }
    try {
      // Libraries come from the 64-bit or 32-bit ABI list according to the running process, since
      // a process loads only native code of its own bitness.
      copyNativeLibs(tmpApkPath, tmpLibraryPath, Utils.is64BitProcess() ? Build.SUPPORTED_64_BIT_ABIS : Build.SUPPORTED_32_BIT_ABIS);
    } catch (IOException e) {
      Utils.rmrf(tmpRootPath);
      return DAEngine.InstallResult.FAILED;
    }
    return DAEngine.InstallResult.SUCCEED;
  }

  /**
   * Assembles one combined package view across all plugins for the requested flag bits. The
   * component arrays hold the stored instances.
   */
  @Override
  public DAPluginPackageInfo getPluginPackageInfo(int flags) {
    final DAPluginPackageInfo pkgInfo = new DAPluginPackageInfo();
    final Map<String, PermissionInfo> permissionMap = new HashMap<>();
    synchronized (pluginPackages) {
      if ((flags & PackageManager.GET_ACTIVITIES) != 0) {
        pkgInfo.activities =
          getComponentInfoArrayLocked(COMPONENT_TYPE_ACTIVITY).toArray(new ActivityInfo[0]);
      }
      if ((flags & PackageManager.GET_SERVICES) != 0) {
        pkgInfo.services =
          getComponentInfoArrayLocked(COMPONENT_TYPE_SERVICE).toArray(new ServiceInfo[0]);
      }
      if ((flags & PackageManager.GET_RECEIVERS) != 0) {
        pkgInfo.receivers =
          getComponentInfoArrayLocked(COMPONENT_TYPE_RECEIVER).toArray(new ActivityInfo[0]);
      }
      if ((flags & PackageManager.GET_PROVIDERS) != 0) {
        pkgInfo.providers =
          getComponentInfoArrayLocked(COMPONENT_TYPE_PROVIDER).toArray(new ProviderInfo[0]);
      }
      if ((flags & PackageManager.GET_PERMISSIONS) != 0) {
        for (DAPackageInfo dapi : pluginPackageMap.values()) {
          if (dapi.pi.permissions != null) {
            for (PermissionInfo pi : dapi.pi.permissions) {
              permissionMap.put(pi.name, pi);
            }
          }
        }
      }
    }
    // Permissions are deduplicated by name, with a later plugin's definition replacing an earlier
    // one. The array is always set, and is empty when GET_PERMISSIONS is absent.
    pkgInfo.permissions = permissionMap.values().toArray(new PermissionInfo[0]);
    return pkgInfo;
  }

  /**
   * Records an override for a plugin component and updates its live info. DISABLED and
   * DISABLED_USER disable it; ENABLED and DISABLED_UNTIL_USED enable it. Any other state clears
   * both overrides and restores the manifest default from defaultDisabledComponents. Nothing is
   * written when neither override set changed.
   */
  @Override
  public void setPluginComponentEnabledSetting(ComponentName componentName, int newState, int flags) {
    if (!TextUtils.equals(host.getPackageName(), componentName.getPackageName())) {
      return;
    }
    final String className = componentName.getClassName();
    synchronized (pluginPackages) {
      String bundleId = null;
      int componentType = -1;
      // After the full merge, the SparseArray holds keys 0 to 3 in order, so the index of the
      // first map containing the class equals the component type.
      for (int i = 0; bundleId == null && i < pluginComponentMap.size(); i++) {
        Map<String, String> map = pluginComponentMap.valueAt(i);
        bundleId = map.get(className);
        componentType = i;
      }
      if (bundleId != null) {
        DAPackage dap = pluginPackages.get(bundleId);
        if (dap != null) {
          boolean changed = false;
          if (newState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
              newState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
            changed |= dap.disabledComponents.add(className);
            changed |= dap.enabledComponents.remove(className);
          } else if (newState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED ||
                     newState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
            changed |= dap.enabledComponents.add(className);
            changed |= dap.disabledComponents.remove(className);
          } else {
            changed |= dap.enabledComponents.remove(className);
            changed |= dap.disabledComponents.remove(className);
          }
          if (changed) {
            DAComponentInfo<?> di = pluginPackageMap.get(bundleId).components[componentType].get(className);
            if (newState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                newState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
              di.info.enabled = false;
            } else if (newState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED ||
                       newState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
              di.info.enabled = true;
            } else {
              // Example: a receiver the manifest disables is in defaultDisabledComponents, so
              // resetting it to the default state makes it disabled again.
              di.info.enabled = !dap.defaultDisabledComponents.contains(className);
            }
            SharedPreferences.Editor editor = host.getSharedPreferences(PLUGIN_DATABASE, Context.MODE_MULTI_PROCESS).edit();
            writeDAPackage(dap, editor);
            editor.apply();
          }
        }
      }
    }
  }

  /**
   * Reports only explicit overrides. A component without one, or a name that is not a plugin
   * component, reports DEFAULT even if the manifest disables it.
   */
  @Override
  public int getPluginComponentEnabledSetting(ComponentName componentName) {
    if (!TextUtils.equals(host.getPackageName(), componentName.getPackageName())) {
      return PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
    }
    final String className = componentName.getClassName();
    synchronized (pluginPackages) {
      String bundleId = null;
      for (int i = 0; bundleId == null && i < pluginComponentMap.size(); i++) {
        Map<String, String> map = pluginComponentMap.valueAt(i);
        bundleId = map.get(className);
      }
      if (bundleId != null) {
        DAPackage dap = pluginPackages.get(bundleId);
        if (dap != null) {
          if (dap.enabledComponents.contains(className)) {
            return PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
          } else if (dap.disabledComponents.contains(className)) {
            return PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
          }
        }
      }
    }
    return PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
  }

  /**
   * Only components under the host package name can be plugin components.
   */
  @Override
  public ActivityInfo getPluginActivityInfo(ComponentName componentName, int flags) {
    if (!TextUtils.equals(host.getPackageName(), componentName.getPackageName())) {
      return null;
    }
    return getPluginActivityInfo(componentName.getClassName(), flags);
  }

  /**
   * Returns a copy carrying the merged application info, so changes to the returned object's
   * fields do not reach the stored entry.
   */
  public ActivityInfo getPluginActivityInfo(String className, int flags) {
    synchronized (pluginPackages) {
      ActivityInfo ai = this.<ActivityInfo>getPluginComponentInfoLocked(className, flags, COMPONENT_TYPE_ACTIVITY);
      if (ai != null) {
        ai = new ActivityInfo(ai);
        ai.applicationInfo = DAClient.getMergedApplicationInfo(flags);
      }
      return ai;
    }
  }

  @Override
  public ServiceInfo getPluginServiceInfo(ComponentName componentName, int flags) {
    if (!TextUtils.equals(host.getPackageName(), componentName.getPackageName())) {
      return null;
    }
    return getPluginServiceInfo(componentName.getClassName(), flags);
  }

  /**
   * Same copy-and-merge pattern as getPluginActivityInfo, for services.
   */
  public ServiceInfo getPluginServiceInfo(String className, int flags) {
    synchronized (pluginPackages) {
      ServiceInfo si = this.<ServiceInfo>getPluginComponentInfoLocked(className, flags, COMPONENT_TYPE_SERVICE);
      if (si != null) {
        si = new ServiceInfo(si);
        si.applicationInfo = DAClient.getMergedApplicationInfo(flags);
      }
      return si;
    }
  }

  @Override
  public ActivityInfo getPluginReceiverInfo(ComponentName componentName, int flags) {
    if (!TextUtils.equals(host.getPackageName(), componentName.getPackageName())) {
      return null;
    }
    return getPluginReceiverInfo(componentName.getClassName(), flags);
  }

  /**
   * Same copy-and-merge pattern as getPluginActivityInfo, for receivers.
   */
  public ActivityInfo getPluginReceiverInfo(String className, int flags) {
    synchronized (pluginPackages) {
      ActivityInfo ai = this.<ActivityInfo>getPluginComponentInfoLocked(className, flags, COMPONENT_TYPE_RECEIVER);
      if (ai != null) {
        ai = new ActivityInfo(ai);
        ai.applicationInfo = DAClient.getMergedApplicationInfo(flags);
      }
      return ai;
    }
  }

  @Override
  public ProviderInfo getPluginProviderInfo(ComponentName componentName, int flags) {
    if (!TextUtils.equals(host.getPackageName(), componentName.getPackageName())) {
      return null;
    }
    return getPluginProviderInfo(componentName.getClassName(), flags);
  }

  /**
   * Same copy-and-merge pattern as getPluginActivityInfo, for providers looked up by class name.
   */
  public ProviderInfo getPluginProviderInfo(String className, int flags) {
    synchronized (pluginPackages) {
      ProviderInfo pi = this.<ProviderInfo>getPluginComponentInfoLocked(className, flags, COMPONENT_TYPE_PROVIDER);
      if (pi != null) {
        pi = new ProviderInfo(pi);
        pi.applicationInfo = DAClient.getMergedApplicationInfo(flags);
      }
      return pi;
    }
  }

  /**
   * Resolves an authority through pluginProviderAuthorityMap, then applies the usual enabled
   * check. URI permission patterns are dropped unless GET_URI_PERMISSION_PATTERNS is set.
   */
  @Override
  public ProviderInfo resolvePluginContentProvider(String authority, int flags) {
    synchronized (pluginPackages) {
      String className = pluginProviderAuthorityMap.get(authority);
      if (className == null) {
        return null;
      }
      ProviderInfo pi = this.<ProviderInfo>getPluginComponentInfoLocked(className, flags, COMPONENT_TYPE_PROVIDER);
      if (pi != null) {
        pi = new ProviderInfo(pi);
        pi.applicationInfo = DAClient.getMergedApplicationInfo(flags);
        if ((flags & PackageManager.GET_URI_PERMISSION_PATTERNS) == 0) {
          pi.uriPermissionPatterns = null;
        }
      }
      return pi;
    }
  }

  /**
   * Normalizes the name and returns null unless it is a host process or a bound plugin process
   * name. It then lists copies of the providers declared for exactly that process name.
   */
  @Override
  public List<ProviderInfo> queryPluginContentProviders(String processName, int flags) {
    synchronized (pluginPackages) {
      processName = Utils.getProcessName(processName, host.getPackageName());
      if (!hostProcesses.containsKey(processName) && !usedPluginProcessMap.containsKey(processName)) {
        return null;
      }
      List<ProviderInfo> array = new ArrayList<>();
      for (DAPackageInfo dapi : pluginPackageMap.values()) {
        @SuppressWarnings("unchecked")
        Map<String, DAComponentInfo<ProviderInfo>> providers = (Map) dapi.components[COMPONENT_TYPE_PROVIDER];
        for (DAComponentInfo<ProviderInfo> pi : providers.values()) {
          if (TextUtils.equals(processName, pi.info.processName)) {
            ProviderInfo p = new ProviderInfo(pi.info);
            p.applicationInfo = DAClient.getMergedApplicationInfo(flags);
            array.add(p);
          }
        }
      }
      return array;
    }
  }

  /**
   * resolvedType is not used; matching relies on the intent alone.
   */
  @Override
  public List<ResolveInfo> queryPluginIntentActivities(Intent intent, String resolvedType,
                                                       int flags) {
    return queryPluginIntentActivities(intent, flags);
  }

  /**
   * Matching runs under the lock; each ResolveInfo is built after the lock is released, from a
   * copy of the component.
   */
  public List<ResolveInfo> queryPluginIntentActivities(Intent intent, int flags) {
    List<DAResolveInfo<ActivityInfo>> activities = null;
    synchronized (pluginPackages) {
      activities = queryPluginComponentsForIntentLocked(intent, flags, COMPONENT_TYPE_ACTIVITY);
    }
    if (activities != null) {
      final List<ResolveInfo> infos = new ArrayList<>();
      for (DAResolveInfo<ActivityInfo> componentInfo : activities) {
        infos.add(createResolveInfo(componentInfo.info, componentInfo.filter, flags));
      }
      return infos;
    }
    return null;
  }

  @Override
  public List<ResolveInfo> queryPluginIntentProviders(Intent intent, String resolvedType,
                                                      int flags) {
    return queryPluginIntentProviders(intent, flags);
  }

  public List<ResolveInfo> queryPluginIntentProviders(Intent intent, int flags) {
    List<DAResolveInfo<ProviderInfo>> providers = null;
    synchronized (pluginPackages) {
      providers = queryPluginComponentsForIntentLocked(intent, flags, COMPONENT_TYPE_PROVIDER);
    }
    if (providers != null) {
      final List<ResolveInfo> infos = new ArrayList<>();
      for (DAResolveInfo<ProviderInfo> componentInfo : providers) {
        infos.add(createResolveInfo(componentInfo.info, componentInfo.filter, flags));
      }
      return infos;
    }
    return null;
  }

  @Override
  public List<ResolveInfo> queryPluginIntentReceivers(Intent intent, String resolvedType,
                                                      int flags) {
    return queryPluginIntentReceivers(intent, flags);
  }

  public List<ResolveInfo> queryPluginIntentReceivers(Intent intent, int flags) {
    List<DAResolveInfo<ActivityInfo>> receivers = null;
    synchronized (pluginPackages) {
      receivers = queryPluginComponentsForIntentLocked(intent, flags, COMPONENT_TYPE_RECEIVER);
    }
    if (receivers != null) {
      final List<ResolveInfo> infos = new ArrayList<>();
      for (DAResolveInfo<ActivityInfo> componentInfo : receivers) {
        infos.add(createResolveInfo(componentInfo.info, componentInfo.filter, flags));
      }
      return infos;
    }
    return null;
  }

  @Override
  public List<ResolveInfo> queryPluginIntentServices(Intent intent, String resolvedType,
                                                     int flags) {
    return queryPluginIntentServices(intent, flags);
  }

  public List<ResolveInfo> queryPluginIntentServices(Intent intent, int flags) {
    List<DAResolveInfo<ServiceInfo>> services = null;
    synchronized (pluginPackages) {
      services = queryPluginComponentsForIntentLocked(intent, flags, COMPONENT_TYPE_SERVICE);
    }
    if (services != null) {
      final List<ResolveInfo> infos = new ArrayList<>();
      for (DAResolveInfo<ServiceInfo> componentInfo : services) {
        infos.add(createResolveInfo(componentInfo.info, componentInfo.filter, flags));
      }
      return infos;
    }
    return null;
  }

  /**
   * Returns null for a free, unbound plugin proxy process and for unknown names. Host processes,
   * restricted processes and bound plugin proxy processes each receive the init params of every
   * merged plugin, plus the full process name mapping.
   */
  @Override
  public DAProcessInitParams getProcessInitParams(String processName) {
    processName = Utils.getProcessName(processName, host.getPackageName());
    synchronized (pluginPackages) {
      if (freePluginProcesses.containsKey(processName)) {
        return null;
      }
      String proxyName = null;
      if (hostProcesses.containsKey(processName) || restrictedProcesses.contains(processName)) {
        proxyName = processName;
      } else {
        // Reverse lookup: finds the plugin-declared process name whose assigned proxy runs under
        // processName.
        for (Map.Entry<String, DAProxyProcessInfo> entry : usedPluginProcessMap.entrySet()) {
          if (TextUtils.equals(processName, entry.getValue().realProcessName)) {
            proxyName = entry.getKey();
            break;
          }
        }
      }
      if (proxyName == null) {
        return null;
      }
      DAProcessInitParams initParams = new DAProcessInitParams();
      List<DAPackageInitParams> packageInitParams = new ArrayList<>();
      for (DAPackage dap : pluginPackages.values()) {
        DAPackageInfo dapi = pluginPackageMap.get(dap.bundleId);
        if (dapi == null) {
          continue;
        }
        packageInitParams.add(buildPackageInitParams(dap, dapi));
      }
      initParams.initPlugins = packageInitParams.toArray(new DAPackageInitParams[0]);
      initParams.processMappings = getPluginProcessNameMappingLocked().toArray(new DAProcessNameMapping[0]);
      return initParams;
    }
  }

  /**
   * Loading must come before the full merge, because the merge iterates the pluginPackages that
   * loading fills.
   */
  @Override
  public void serviceReady() {
    synchronized (pluginPackages) {
      loadInstalledPackagesLocked();
      mergePackageInfoLocked();
    }
  }

  /**
   * Version codes of the plugins loaded in this run. A staged update's version appears only after
   * the next start applies it.
   */
  public Map<String, Long> getInstalledPlugins() {
    Map<String, Long> map = new HashMap<>();
    synchronized (pluginPackages) {
      for (DAPackage dap : pluginPackages.values()) {
        map.put(dap.bundleId, dap.versionCode);
      }
    }
    return map;
  }

  /**
   * Returns 0 for a bundle that is not loaded.
   */
  public long getPluginVersionCode(String bundleId) {
    synchronized (pluginPackages) {
      DAPackage dap = pluginPackages.get(bundleId);
      if (dap == null) {
        return 0;
      }
      return dap.versionCode;
    }
  }

  /**
   * Returns the shared instance that the merge steps keep updating, not a snapshot.
   */
  @Override
  public DAPluginApplicationInfo getPluginApplicationInfo() {
    return applicationInfo;
  }

  /**
   * Maps a host process name, or a bound plugin-declared process name, to the real process it runs
   * in; otherwise returns null.
   */
  public String getRealProcessName(String processName) {
    synchronized (pluginPackages) {
      DAProxyProcessInfo processInfo = hostProcesses.get(processName);
      if (processInfo != null) {
        return processInfo.realProcessName;
      }
      processInfo = usedPluginProcessMap.get(processName);
      if (processInfo != null) {
        return processInfo.realProcessName;
      }
      return null;
    }
  }

  /**
   * Inverse of getRealProcessName, after normalizing: host processes map to themselves, and bound
   * proxy processes map to the plugin-declared name that uses them.
   */
  public String processNameForRealProcessName(String realProcessName) {
    realProcessName = Utils.getProcessName(realProcessName, host.getPackageName());
    synchronized (pluginPackages) {
      if (hostProcesses.containsKey(realProcessName)) {
        return realProcessName;
      }
      for (Map.Entry<String, DAProxyProcessInfo> entry : usedPluginProcessMap.entrySet()) {
        if (TextUtils.equals(realProcessName, entry.getValue().realProcessName)) {
          return entry.getKey();
        }
      }
      return null;
    }
  }

  public List<DAProcessNameMapping> getPluginProcessNameMapping() {
    synchronized (pluginPackages) {
      return getPluginProcessNameMappingLocked();
    }
  }

  /**
   * Null unless the bundle is both loaded and merged.
   */
  public DAPackageInitParams getPackageInitParams(String bundleId) {
    synchronized (pluginPackages) {
      DAPackage dap = pluginPackages.get(bundleId);
      DAPackageInfo dapi = pluginPackageMap.get(bundleId);
      if (dap == null || dapi == null) {
        return null;
      }
      return buildPackageInitParams(dap, dapi);
    }
  }

  /**
   * Installs while the service is ready. A bundle that is already loaded is not replaced in place:
   * its staged copy moves into pendingUpdateDir and is queued for the next
   * loadInstalledPackagesLocked, and the call returns RESTART_PENDING. A new bundle moves into
   * rootDir and is merged at once.
   */
  public DAEngine.InstallResult installPlugin(String bundleId, InputStream src,
                                              long versionCode) {
    if (installPluginCommon(bundleId, src) == DAEngine.InstallResult.FAILED) {
      return DAEngine.InstallResult.FAILED;
    }
    final File tmpRootPath = Utils.getPluginRootFile(updateTempDir, bundleId);
    synchronized (pluginPackages) {
      if (pluginPackages.containsKey(bundleId)) {
        DAPackage dap = buildDAPackage(pendingUpdateDir, bundleId, versionCode);
        Utils.rmrf(dap.rootPath);
        if (!tmpRootPath.renameTo(dap.rootPath)) {
          Utils.rmrf(tmpRootPath);
          return DAEngine.InstallResult.FAILED;
        }
        SharedPreferences sp = host.getSharedPreferences(PENDING_PLUGIN_DATABASE, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        Set<String> pendingRemove = sp.getStringSet(KEY_PENDING_REMOVE_PLUGINS, Collections.<String>emptySet());
        // The set from getStringSet is copied before editing, since the returned instance must not
        // be modified.
        pendingRemove = new HashSet<>(pendingRemove);
        // A new install cancels a queued removal of the same bundle.
        if (pendingRemove.remove(bundleId)) {
          editor.putStringSet(KEY_PENDING_REMOVE_PLUGINS, pendingRemove);
        }
        Set<String> pendingUpdate = sp.getStringSet(KEY_PENDING_UPDATE_PLUGINS, Collections.<String>emptySet());
        pendingUpdate = new HashSet<>(pendingUpdate);
        if (pendingUpdate.add(bundleId)) {
          editor.putStringSet(KEY_PENDING_UPDATE_PLUGINS, pendingUpdate);
        }
        // The staged record goes into the pending database, where loading reads its version and
        // paths.
        writeDAPackage(dap, editor);
        editor.apply();
        return DAEngine.InstallResult.RESTART_PENDING;
      }
      DAPackage dap = buildDAPackage(rootDir, bundleId, versionCode);
      Utils.rmrf(dap.rootPath);
      if (!tmpRootPath.renameTo(dap.rootPath)) {
        Utils.rmrf(tmpRootPath);
        return DAEngine.InstallResult.FAILED;
      }
      SharedPreferences sp = host.getSharedPreferences(PLUGIN_DATABASE, Context.MODE_MULTI_PROCESS);
      SharedPreferences.Editor editor = sp.edit();
      Set<String> installed = sp.getStringSet(KEY_INSTALLED_PLUGINS, Collections.<String>emptySet());
      installed = new HashSet<>(installed);
      if (installed.add(bundleId)) {
        editor.putStringSet(KEY_INSTALLED_PLUGINS, installed);
      }
      writeDAPackage(dap, editor);
      editor.apply();
      pluginPackages.put(bundleId, dap);
      mergePackageInfoLocked(dap);
      return DAEngine.InstallResult.SUCCEED;
    }
  }

  /**
   * Installs before serviceReady by writing straight into rootDir, so the next load treats it as
   * an ordinary installed plugin. Any queued removal or staged update for the bundle is cancelled
   * and the staged files deleted.
   */
  public DAEngine.InstallResult installPluginBeforeReady(String bundleId, InputStream src,
                                                         long versionCode) {
    if (installPluginCommon(bundleId, src) == DAEngine.InstallResult.FAILED) {
      return DAEngine.InstallResult.FAILED;
    }
    final File tmpRootPath = Utils.getPluginRootFile(updateTempDir, bundleId);
    DAPackage dap = buildDAPackage(rootDir, bundleId, versionCode);
    Utils.rmrf(dap.rootPath);
    if (!tmpRootPath.renameTo(dap.rootPath)) {
      Utils.rmrf(tmpRootPath);
      return DAEngine.InstallResult.FAILED;
    }
    SharedPreferences sp = host.getSharedPreferences(PENDING_PLUGIN_DATABASE, Context.MODE_MULTI_PROCESS);
    Set<String> pendingRemove = sp.getStringSet(KEY_PENDING_REMOVE_PLUGINS, Collections.<String>emptySet());
    pendingRemove = new HashSet<>(pendingRemove);
    Set<String> pendingUpdate = sp.getStringSet(KEY_PENDING_UPDATE_PLUGINS, Collections.<String>emptySet());
    pendingUpdate = new HashSet<>(pendingUpdate);
    SharedPreferences.Editor editor = null;
    if (pendingRemove.remove(bundleId)) {
      editor = sp.edit();
      editor.putStringSet(KEY_PENDING_REMOVE_PLUGINS, pendingRemove);
    }
    if (pendingUpdate.remove(bundleId)) {
      if (editor == null) {
        editor = sp.edit();
      }
      editor.putStringSet(KEY_PENDING_UPDATE_PLUGINS, pendingUpdate);
      removeDAPackage(bundleId, editor);
      DAPackage oldDap = buildDAPackage(pendingUpdateDir, bundleId, versionCode);
      Utils.rmrf(oldDap.rootPath);
    }
    if (editor != null) {
      editor.apply();
    }
    sp = host.getSharedPreferences(PLUGIN_DATABASE, Context.MODE_MULTI_PROCESS);
    Set<String> installed = sp.getStringSet(KEY_INSTALLED_PLUGINS, Collections.<String>emptySet());
    installed = new HashSet<>(installed);
    editor = sp.edit();
    if (installed.add(bundleId)) {
      editor.putStringSet(KEY_INSTALLED_PLUGINS, installed);
    } else {
      // Reinstalling a bundle that is already installed keeps its user enable and disable
      // overrides.
      DAPackage oldDap = validateDAPackage(rootDir, bundleId, sp);
      if (oldDap != null) {
        dap.enabledComponents = oldDap.enabledComponents;
        dap.disabledComponents = oldDap.disabledComponents;
      }
    }
    writeDAPackage(dap, editor);
    editor.apply();
    return DAEngine.InstallResult.SUCCEED;
  }

  /**
   * If the bundle has a staged update that is not also queued for removal, the staged version is
   * returned. Otherwise the installed record's version is returned, or 0 if there is none.
   */
  public long getPluginVersionCodeBeforeReady(String bundleId) {
    SharedPreferences sp = host.getSharedPreferences(PLUGIN_DATABASE, Context.MODE_MULTI_PROCESS);
    SharedPreferences sp2 = host.getSharedPreferences(PENDING_PLUGIN_DATABASE, Context.MODE_MULTI_PROCESS);
    Set<String> pendingRemove = sp2.getStringSet(KEY_PENDING_REMOVE_PLUGINS,
                                                 Collections.<String>emptySet());
    pendingRemove = new HashSet<>(pendingRemove);
    Set<String> pendingUpdate = sp2.getStringSet(KEY_PENDING_UPDATE_PLUGINS,
                                                 Collections.<String>emptySet());
    pendingUpdate = new HashSet<>(pendingUpdate);
    Set<String> installed = sp.getStringSet(KEY_INSTALLED_PLUGINS,
                                            Collections.<String>emptySet());
    installed = new HashSet<>(installed);
    installed.removeAll(pendingRemove);
    pendingUpdate.removeAll(pendingRemove);
    installed.removeAll(pendingUpdate);
    if (pendingUpdate.contains(bundleId)) {
      return sp2.getLong(bundleId + KEY_VERSION_CODE_SUFFIX, 0L);
    }
    return sp.getLong(bundleId + KEY_VERSION_CODE_SUFFIX, 0L);
  }

  /**
   * Predicts the set the next load will produce: installed bundles minus queued removals, with
   * staged versions replacing installed ones. Example: installed {a, b}, staged update {b},
   * removal {a} gives {b mapped to its staged version}.
   */
  public Map<String, Long> getInstalledPluginsBeforeReady() {
    SharedPreferences sp = host.getSharedPreferences(PLUGIN_DATABASE, Context.MODE_MULTI_PROCESS);
    SharedPreferences sp2 = host.getSharedPreferences(PENDING_PLUGIN_DATABASE, Context.MODE_MULTI_PROCESS);
    Set<String> pendingRemove = sp2.getStringSet(KEY_PENDING_REMOVE_PLUGINS,
                                                 Collections.<String>emptySet());
    pendingRemove = new HashSet<>(pendingRemove);
    Set<String> pendingUpdate = sp2.getStringSet(KEY_PENDING_UPDATE_PLUGINS,
                                                 Collections.<String>emptySet());
    pendingUpdate = new HashSet<>(pendingUpdate);
    Set<String> installed = sp.getStringSet(KEY_INSTALLED_PLUGINS,
                                            Collections.<String>emptySet());
    installed = new HashSet<>(installed);
    installed.removeAll(pendingRemove);
    pendingUpdate.removeAll(pendingRemove);
    installed.removeAll(pendingUpdate);
    Map<String, Long> map = new HashMap<>();
    for (String bundleId : installed) {
      map.put(bundleId, sp.getLong(bundleId + KEY_VERSION_CODE_SUFFIX, 0L));
    }
    for (String bundleId : pendingUpdate) {
      map.put(bundleId, sp2.getLong(bundleId + KEY_VERSION_CODE_SUFFIX, 0L));
    }
    return map;
  }

  public DAConfiguration getConfiguration() {
    return configuration;
  }

  /**
   * Queues a removal, so an installed plugin's files are deleted at the next load, while a staged
   * update is discarded at once. Returns RESTART_PENDING when the plugin is loaded now, SUCCEED
   * otherwise.
   */
  public DAEngine.InstallResult uninstallPlugin(String bundleId) {
    SharedPreferences sp2 = host.getSharedPreferences(PENDING_PLUGIN_DATABASE, Context.MODE_MULTI_PROCESS);
    SharedPreferences.Editor editor = sp2.edit();
    Set<String> pendingUpdate = sp2.getStringSet(KEY_PENDING_UPDATE_PLUGINS,
                                                 Collections.<String>emptySet());
    pendingUpdate = new HashSet<>(pendingUpdate);
    if (pendingUpdate.remove(bundleId)) {
      editor.putStringSet(KEY_PENDING_UPDATE_PLUGINS, pendingUpdate);
      removeDAPackage(bundleId, editor);
      DAPackage oldDap = buildDAPackage(pendingUpdateDir, bundleId, 0L);
      Utils.rmrf(oldDap.rootPath);
    }
    Set<String> pendingRemove = sp2.getStringSet(KEY_PENDING_REMOVE_PLUGINS, Collections.<String>emptySet());
    pendingRemove = new HashSet<>(pendingRemove);
    // The bundle is queued even if it was never installed; loading then just deletes a nonexistent
    // directory.
    if (pendingRemove.add(bundleId)) {
      editor.putStringSet(KEY_PENDING_REMOVE_PLUGINS, pendingRemove);
    }
    editor.apply();
    synchronized (pluginPackages) {
      if (pluginPackages.containsKey(bundleId)) {
        return DAEngine.InstallResult.RESTART_PENDING;
      }
    }
    return DAEngine.InstallResult.SUCCEED;
  }

  /**
   * Removes at once before serviceReady: it cancels queued actions, drops the installed record and
   * deletes the plugin directory. Always returns SUCCEED, even for an unknown bundle.
   */
  public DAEngine.InstallResult uninstallPluginBeforeReady(String bundleId) {
    SharedPreferences sp2 = host.getSharedPreferences(PENDING_PLUGIN_DATABASE, Context.MODE_MULTI_PROCESS);
    Set<String> pendingRemove = sp2.getStringSet(KEY_PENDING_REMOVE_PLUGINS,
                                                 Collections.<String>emptySet());
    pendingRemove = new HashSet<>(pendingRemove);
    Set<String> pendingUpdate = sp2.getStringSet(KEY_PENDING_UPDATE_PLUGINS,
                                                 Collections.<String>emptySet());
    pendingUpdate = new HashSet<>(pendingUpdate);
    SharedPreferences.Editor editor = null;
    if (pendingRemove.remove(bundleId)) {
      editor = sp2.edit();
      editor.putStringSet(KEY_PENDING_REMOVE_PLUGINS, pendingRemove);
    }
    if (pendingUpdate.remove(bundleId)) {
      if (editor == null) {
        editor = sp2.edit();
      }
      editor.putStringSet(KEY_PENDING_UPDATE_PLUGINS, pendingUpdate);
      removeDAPackage(bundleId, editor);
      DAPackage oldDap = buildDAPackage(pendingUpdateDir, bundleId, 0L);
      Utils.rmrf(oldDap.rootPath);
    }
    if (editor != null) {
      editor.apply();
    }
    SharedPreferences sp = host.getSharedPreferences(PLUGIN_DATABASE, Context.MODE_MULTI_PROCESS);
    Set<String> installed = sp.getStringSet(KEY_INSTALLED_PLUGINS,
                                            Collections.<String>emptySet());
    installed = new HashSet<>(installed);
    if (installed.remove(bundleId)) {
      editor = sp.edit();
      editor.putStringSet(KEY_INSTALLED_PLUGINS, installed);
      removeDAPackage(bundleId, editor);
      editor.apply();
      DAPackage oldDap = buildDAPackage(rootDir, bundleId, 0L);
      Utils.rmrf(oldDap.rootPath);
    }
    return DAEngine.InstallResult.SUCCEED;
  }

  /**
   * Returns copies of every plugin's receivers. Each copy gets a copy of its own plugin's
   * application info, not the merged one, and a new filter list holding the same filter objects.
   */
  public List<DAComponentInfo<ActivityInfo>> getPluginStaticReceivers() {
    List<DAComponentInfo<ActivityInfo>> result = new ArrayList<>();
    synchronized (pluginPackages) {
      for (DAPackageInfo dapi : pluginPackageMap.values()) {
        Map<String, DAComponentInfo> receivers =
          (Map) dapi.components[COMPONENT_TYPE_RECEIVER];
        for (DAComponentInfo<ActivityInfo> componentInfo : receivers.values()) {
          DAComponentInfo<ActivityInfo> newComponentInfo = new DAComponentInfo<>();
          newComponentInfo.info = new ActivityInfo(componentInfo.info);
          newComponentInfo.info.applicationInfo = new ApplicationInfo(dapi.pi.applicationInfo);
          newComponentInfo.filters = new ArrayList<>();
          if (componentInfo.filters != null) {
            newComponentInfo.filters.addAll(componentInfo.filters);
          }
          result.add(newComponentInfo);
        }
      }
    }
    return result;
  }

  /**
   * Same copying as the overload above, for one bundle; the list is empty for an unknown or
   * unmerged bundle.
   */
  public List<DAComponentInfo<ActivityInfo>> getPluginStaticReceivers(String bundleId) {
    List<DAComponentInfo<ActivityInfo>> result = new ArrayList<>();
    synchronized (pluginPackages) {
      DAPackageInfo dapi = pluginPackageMap.get(bundleId);
      if (dapi != null) {
        Map<String, DAComponentInfo> receivers =
          (Map) dapi.components[COMPONENT_TYPE_RECEIVER];
        for (DAComponentInfo<ActivityInfo> componentInfo : receivers.values()) {
          DAComponentInfo<ActivityInfo> newComponentInfo = new DAComponentInfo<>();
          newComponentInfo.info = new ActivityInfo(componentInfo.info);
          newComponentInfo.info.applicationInfo = new ApplicationInfo(dapi.pi.applicationInfo);
          newComponentInfo.filters = new ArrayList<>();
          if (componentInfo.filters != null) {
            newComponentInfo.filters.addAll(componentInfo.filters);
          }
          result.add(newComponentInfo);
        }
      }
    }
    return result;
  }
}
