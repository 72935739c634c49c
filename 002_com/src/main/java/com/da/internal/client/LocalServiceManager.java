/*
 * Hosts plugin Service classes inside the current process instead of letting the platform create
 * them. Each class is loaded through the host's class loader, attached by reflection to a context
 * and the activity thread, and tracked in a ServiceRecord keyed by component. Bind, rebind, start,
 * unbind and stop calls look up or create records, with creation and destruction run on the main
 * looper, either directly or through ServiceMessageHandler messages. State changes are pushed to
 * IDAActivityManager through reportService. ServiceConnectionProxy wraps client connections so
 * binders coming from proxy services reach the client as the real component and binder.
 */
package com.da.internal.client;

import Reflection.android.app.ActivityManagerNativeOreo;
import Reflection.android.app.ActivityManagerNative_;
import Reflection.android.app.ContextImpl_;

import android.app.Application;
import android.app.IServiceConnection;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.MainThread;

import com.da.internal.DAServiceInfo;
import com.da.internal.server.IDAActivityManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide singleton; getInstance returns null until initialize has run.
 */
public class LocalServiceManager {
  private static final int MSG_CREATE_SERVICE = 1;
  private static final int MSG_DESTROY_SERVICE = 2;

  private static LocalServiceManager _instance;

  private final Application mHost;
  private final IDAActivityManager mDAActivityManager;
  /**
   * Maps each caller connection to its wrapper, so repeated binds with one connection reuse one
   * proxy and releaseServiceConnection can hand back that same proxy.
   */
  private final HashMap<IServiceConnection, ServiceConnectionProxy> mRemoteServiceConnections;
  /**
   * Guarded by synchronizing on the map itself. A record is only put here by handleCreateService,
   * after its Service has been instantiated and attached.
   */
  private final Map<ComponentName, ServiceRecord> mLocalServiceMap;
  private final ServiceMessageHandler mHandler;
  /**
   * The proxy host Service set through setServiceProxy; handleDestroyService stops it once the
   * record map is empty.
   */
  private Service mService;

  /**
   * Bound to the main looper, so MSG_CREATE_SERVICE and MSG_DESTROY_SERVICE run the Service
   * lifecycle on the main thread even when requested from another thread.
   */
  public class ServiceMessageHandler extends Handler {
    public ServiceMessageHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_CREATE_SERVICE:
          handleCreateService((ServiceRecord) msg.obj);
          break;
        case MSG_DESTROY_SERVICE:
          handleDestroyService((ServiceRecord) msg.obj);
          break;
        default:
          break;
      }
    }
  }

  public static class ServiceConnectionProxy extends IServiceConnection.Stub {
    private final IServiceConnection delegate;

    /**
     * Looked up reflectively for the three-argument connected overload; if the lookup fails it
     * stays null, and the invoke below then throws inside its try and is only printed.
     */
    private static Method connectedOreo;

    static {
      try {
        connectedOreo = IServiceConnection.class.getDeclaredMethod("connected",
                ComponentName.class, IBinder.class, boolean.class);
        connectedOreo.setAccessible(true);
      } catch (Throwable e) {
        // ignored
      }
    }

    public ServiceConnectionProxy(IServiceConnection delegate) {
      this.delegate = delegate;
    }

    @Override
    public void connected(ComponentName name, IBinder service) throws RemoteException {
      // Only connections from a proxy service class in the hosted package are unwrapped; any other
      // component and binder are passed to the delegate unchanged.
      if ((DAClient.isServiceProxy(name.getClassName())) &&
              (TextUtils.equals(name.getPackageName(), DAClient.getHostedPackage()))) {
        // A null binder from a proxy is dropped, and the delegate is not told about the connection
        // at all.
        if (service == null) {
          return;
        }
        try {
          IRemoteService remoteService = IRemoteService.Stub.asInterface(service);
          ComponentName remoteName = remoteService.getComponent();
          IBinder remoteBinder = remoteService.getBinder();
          // Registers this wrapper's binder with the remote side under the real process name
          // before the name and binder are swapped; if any of these calls fail, the delegate is
          // not notified.
          remoteService.addConnection(DAClient.getRealProcessName(), asBinder());
          name = remoteName;
          service = remoteBinder;
        } catch (Throwable e) {
          e.printStackTrace();
          return;
        }
      }

      delegate.connected(name, service);
    }

    /**
     * Same unwrapping as the two-argument overload, but the dead flag is forwarded through the
     * reflected method.
     */
    public void connected(ComponentName name, IBinder service, boolean dead) {
      if ((DAClient.isServiceProxy(name.getClassName())) &&
              (TextUtils.equals(name.getPackageName(), DAClient.getHostedPackage()))) {
        if (service == null) {
          return;
        }
        try {
          IRemoteService remoteService = IRemoteService.Stub.asInterface(service);
          ComponentName remoteName = remoteService.getComponent();
          IBinder remoteBinder = remoteService.getBinder();
          remoteService.addConnection(DAClient.getRealProcessName(), asBinder());
          name = remoteName;
          service = remoteBinder;
        } catch (Throwable e) {
          e.printStackTrace();
          return;
        }
      }

      try {
        connectedOreo.invoke(delegate, name, service, dead);
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Extends Binder so the record itself can be passed as the token argument to Service.attach.
   */
  public static class ServiceRecord extends Binder {
    private boolean destroyed;
    private Service service;

    /**
     * A negative value means not started; stopLocalService resets it to -1 when the stop matches.
     */
    private int startId = -1;

    /**
     * Zero means no foreground notification is tracked for this service.
     */
    private int notificationId = 0;

    /**
     * FilterComparison compares intents by their filter fields and ignores extras, so two binds
     * whose intents differ only in extras count as one entry, and one unbind removes it. Locked on
     * itself because reportService reads it as well.
     */
    private final Set<Intent.FilterComparison> boundIntents;

    private final DAServiceInfo info;

    public ServiceRecord(ComponentName component) {
      this.info = new DAServiceInfo(component);

      info.foreground = false;
      info.activeSince = SystemClock.elapsedRealtime();
      info.lastActivityTime = SystemClock.uptimeMillis();
      info.pid = android.os.Process.myPid();
      info.uid = android.os.Process.myUid();
      info.started = false;
      info.processName = DAClient.getProcessName();
      info.clientCount = 0;

      this.boundIntents = new HashSet<Intent.FilterComparison>();
    }

    private void touch() {
      info.lastActivityTime = SystemClock.uptimeMillis();
    }

    public DAServiceInfo getInfo() {
      return info;
    }

    public int getNotificationId() {
      return notificationId;
    }

    public Service getService() {
      return service;
    }

    public int getStartId() {
      return startId;
    }

    public boolean isDestroyed() {
      return destroyed;
    }

    /**
     * A service is empty only when it is not started and has no bound intents. With startId 3 and
     * no bindings this returns false, and with startId -1 and one bound intent it also returns
     * false.
     */
    public boolean isEmptyService() {
      if (startId < 0) {
        synchronized (boundIntents) {
          return boundIntents.isEmpty();
        }
      } else {
        return false;
      }
    }

    public boolean isForeground() {
      return info.foreground;
    }

    @MainThread
    public void onBind(Intent intent) {
      synchronized (boundIntents) {
        boundIntents.add(new Intent.FilterComparison(intent));
      }

      touch();
    }

    @MainThread
    public void onUnbind(Intent intent) {
      synchronized (boundIntents) {
        boundIntents.remove(new Intent.FilterComparison(intent));
      }

      touch();
    }

    public void setDestroyed() {
      destroyed = true;
    }

    public void setService(Service service) {
      this.service = service;
    }

    public void setStartId(int startId) {
      this.startId = startId;
      touch();
    }

    public void startForeground(int notificationId) {
      info.foreground = true;
      this.notificationId = notificationId;
    }

    /**
     * The id is cleared only when the flag is true. Otherwise it stays, so
     * updateServiceNotifications can still cancel that notification right after this call.
     */
    public void stopForeground(boolean removeNotification) {
      info.foreground = false;
      if (removeNotification) {
        this.notificationId = 0;
      }
    }
  }

  private LocalServiceManager(Application application, IDAActivityManager daActivityManager) {
    mHost = application;
    mDAActivityManager = daActivityManager;
    mRemoteServiceConnections = new HashMap<IServiceConnection, ServiceConnectionProxy>();
    mLocalServiceMap = new HashMap<ComponentName, ServiceRecord>();
    mHandler = new ServiceMessageHandler(Looper.getMainLooper());
    mService = null;
  }

  /**
   * The lookup happens under the lock, while creation happens outside it. On the main thread the
   * new record is created synchronously, so its service is set or null if creation failed. From
   * another thread creation is posted and the returned record still has a null service, so callers
   * that test getService() skip it.
   */
  private ServiceRecord getServiceRecord(ComponentName component, boolean createIfMissing) {
    ServiceRecord serviceRecord = null;
    synchronized (mLocalServiceMap) {
      serviceRecord = mLocalServiceMap.get(component);
    }

    if ((serviceRecord == null) && createIfMissing) {
      serviceRecord = new ServiceRecord(component);

      if (Thread.currentThread() == mHandler.getLooper().getThread()) {
        handleCreateService(serviceRecord);
      } else {
        mHandler.obtainMessage(MSG_CREATE_SERVICE, serviceRecord).sendToTarget();
      }
    }

    return serviceRecord;
  }

  /**
   * Copies the values so the callback loops below run without holding the lock and are not
   * affected if a callback changes the map.
   */
  private Set<ServiceRecord> getServiceSnapshot() {
    synchronized (mLocalServiceMap) {
      return new HashSet<ServiceRecord>(mLocalServiceMap.values());
    }
  }

  @MainThread
  private void handleCreateService(ServiceRecord serviceRecord) {
    try {
      String serviceClassName = serviceRecord.getInfo().component.getClassName();

      // newInstance requires the plugin class to have an accessible no-argument constructor.
      Class<?> serviceClass = mHost.getClassLoader().loadClass(serviceClassName);
      Service service = (Service) serviceClass.newInstance();
      serviceRecord.setService(service);

      // Builds a fresh context for the host package and unwraps it to its ContextImpl, then sets
      // the outer context to the service, so that context resolves back to this service.
      Context appContext = mHost.createPackageContext(
              mHost.getPackageName(), Context.CONTEXT_INCLUDE_CODE);
      Context ctx = (Context) ContextImpl_.getImpl.invoke(appContext);
      ContextImpl_.setOuterContext.invoke(ctx, service);

      // The last attach argument is the activity manager proxy, which on O and later is read from
      // a different reflected class.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        Reflection.android.app.Service.attach.invoke(service, ctx, DAClient.getActivityThread(),
                serviceClassName, serviceRecord, mHost, ActivityManagerNativeOreo.getDefault.invoke());
      } else {
        Reflection.android.app.Service.attach.invoke(service, ctx, DAClient.getActivityThread(),
                serviceClassName, serviceRecord, mHost, ActivityManagerNative_.getDefault.invoke());
      }

      // The record is registered and reported before onCreate runs. Any exception here, including
      // from onCreate, clears the service and removes the record again.
      synchronized (mLocalServiceMap) {
        mLocalServiceMap.put(serviceRecord.getInfo().component, serviceRecord);
      }

      reportService(serviceRecord);

      service.onCreate();
    } catch (Exception exception) {
      exception.printStackTrace();

      serviceRecord.setService(null);
      synchronized (mLocalServiceMap) {
        mLocalServiceMap.remove(serviceRecord.getInfo().component);
      }
    }
  }

  @MainThread
  private void handleDestroyService(ServiceRecord serviceRecord) {
    // Destruction first drops foreground state. With only STOP_FOREGROUND_REMOVE set, the detach
    // bit is clear, the tracked id is kept, and the notification is cancelled and process priority
    // restored.
    updateServiceNotifications(serviceRecord, false, 0, null, Service.STOP_FOREGROUND_REMOVE);

    if (serviceRecord.getService() != null) {
      serviceRecord.getService().onDestroy();
      serviceRecord.setDestroyed();
      reportService(serviceRecord);
    }

    // The host proxy Service is stopped only when no records remain; callers remove the record
    // from the map before asking for destruction.
    synchronized (mLocalServiceMap) {
      if (mLocalServiceMap.isEmpty()) {
        if (mService != null) {
          mService.stopSelf();
        }
      }
    }
  }

  /**
   * Only the first call has any effect; arguments passed to later calls are ignored.
   */
  public static void initialize(Application application, IDAActivityManager daActivityManager) {
    if (_instance == null) {
      _instance = new LocalServiceManager(application, daActivityManager);
    }
  }

  public static LocalServiceManager getInstance() {
    return _instance;
  }

  /**
   * The started flag and client count are refreshed only while the service is alive, so a
   * destroyed record is reported with its last values plus the destroyed flag. Errors from the
   * manager are swallowed.
   */
  private void reportService(ServiceRecord serviceRecord) {
    if (!serviceRecord.isDestroyed()) {
      serviceRecord.getInfo().started = (serviceRecord.getStartId() >= 0);

      synchronized (serviceRecord.boundIntents) {
        serviceRecord.getInfo().clientCount = serviceRecord.boundIntents.size();
      }
    }

    try {
      mDAActivityManager.updatePluginServiceInfo(serviceRecord.getInfo(), serviceRecord.isDestroyed());
    } catch (Throwable e) {
      // ignored
    }
  }

  private void updateServiceNotifications(ServiceRecord serviceRecord, boolean startForeground,
                                          int id, Notification notification, int removeFlags) {
    if (startForeground) {
      serviceRecord.startForeground(id);
    } else {
      serviceRecord.stopForeground((removeFlags & Service.STOP_FOREGROUND_DETACH) != 0);
    }
    reportService(serviceRecord);

    // Key for priority tracking, for example "service:a.b.SyncService" for a service class
    // a.b.SyncService.
    String processUid = String.format(Locale.ROOT, "service:%1$s",
            serviceRecord.getInfo().component.getClassName());

    if (startForeground) {
      LocalNotificationService.setServiceForeground(id, notification);
      LocalActivityService.getInstance().boostProcessPriority(processUid);
    } else {
      // The tracked notification is cancelled only when REMOVE is requested and an id is still
      // recorded. A DETACH flag has already reset the id to 0 in stopForeground.
      if (((removeFlags & Service.STOP_FOREGROUND_REMOVE) != 0) && (serviceRecord.getNotificationId() != 0)) {
        LocalNotificationService.stopServiceForeground(serviceRecord.getNotificationId());
      }
      LocalActivityService.getInstance().restoreProcessPriority(processUid);
    }
  }

  /**
   * Returns the same wrapper for the same connection object until releaseServiceConnection removes
   * it.
   */
  public IServiceConnection getProxyServiceConnection(IServiceConnection local) {
    synchronized (mRemoteServiceConnections) {
      ServiceConnectionProxy serviceConnection = mRemoteServiceConnections.get(local);
      if (serviceConnection == null) {
        serviceConnection = new ServiceConnectionProxy(local);
        mRemoteServiceConnections.put(local, serviceConnection);
      }

      return serviceConnection;
    }
  }

  @MainThread
  public IBinder handleBindService(ComponentName serviceName, Intent intent) {
    // Binding creates the service if needed. On the main thread this is synchronous, so a failed
    // creation shows up here as a null service.
    ServiceRecord record = getServiceRecord(serviceName,  true);

    if ((record != null) && (record.getService() != null)) {
      // Points extras unparcelling at the plugin's class loader so Parcelable extras of plugin
      // classes can be read.
      intent.setExtrasClassLoader(record.getService().getClassLoader());

      record.onBind(intent);
      reportService(record);
      // The binding is recorded and reported before the plugin's onBind runs; its returned binder,
      // possibly null, is passed straight back.
      return record.getService().onBind(intent);
    } else {
      return null;
    }
  }

  @MainThread
  public void handleRebindService(ComponentName serviceName, Intent intent) {
    ServiceRecord record = getServiceRecord(serviceName,  true);

    if ((record != null) && (record.getService() != null)) {
      intent.setExtrasClassLoader(record.getService().getClassLoader());

      record.onBind(intent);
      reportService(record);
      record.getService().onRebind(intent);
    }
  }

  @MainThread
  public int handleStartServiceCommand(ComponentName serviceName, Intent intent,
                                       int flags, int startId) {
    ServiceRecord record = getServiceRecord(serviceName,  true);

    if ((record != null) && (record.getService() != null)) {
      record.setStartId(startId);
      reportService(record);

      intent.setExtrasClassLoader(record.getService().getClassLoader());

      return record.getService().onStartCommand(intent, flags, startId);
    } else {
      // Returned when the service could not be created, so nothing asks for a restart.
      return Service.START_NOT_STICKY;
    }
  }

  @MainThread
  public boolean handleUnbindService(ComponentName serviceName, Intent intent) {
    // Unbinding never creates a service; an unknown component returns false.
    ServiceRecord record = getServiceRecord(serviceName, false);

    if ((record != null) && (record.getService() != null)) {
      intent.setExtrasClassLoader(record.getService().getClassLoader());

      record.onUnbind(intent);
      reportService(record);
      boolean result = record.getService().onUnbind(intent);

      // After onUnbind, a record with no start and no bindings is removed right away, but its
      // destruction is posted, so onDestroy runs after this call returns.
      if (record.isEmptyService()) {

        synchronized (mLocalServiceMap) {
          mLocalServiceMap.remove(serviceName);
        }

        mHandler.obtainMessage(MSG_DESTROY_SERVICE, record).sendToTarget();
      }

      return result;
    }

    return false;
  }

  @MainThread
  public void handleUpdateConfiguration(Configuration config) {
    for (ServiceRecord serviceRecord : getServiceSnapshot()) {
      if (serviceRecord.getService() != null) {
        serviceRecord.getService().onConfigurationChanged(config);
      }
    }
  }

  @MainThread
  public void handleUpdateLowMemory() {
    for (ServiceRecord serviceRecord : getServiceSnapshot()) {
      if (serviceRecord.getService() != null) {
        serviceRecord.getService().onLowMemory();
      }
    }
  }

  @MainThread
  public void handleUpdateTrimMemory(int level) {
    for (ServiceRecord serviceRecord : getServiceSnapshot()) {
      if (serviceRecord.getService() != null) {
        serviceRecord.getService().onTrimMemory(level);
      }
    }
  }

  /**
   * Hands back the registered proxy so the caller unregisters the same object it registered;
   * without one it returns the given connection.
   */
  public IServiceConnection releaseServiceConnection(IServiceConnection local) {
    synchronized (mRemoteServiceConnections) {
      ServiceConnectionProxy service = mRemoteServiceConnections.remove(local);
      if (service != null) {
        return service;
      } else {
        return local;
      }
    }
  }

  @MainThread
  public void setServiceProxy(Service service) {
    mService = service;
  }

  /**
   * A negative startId stops regardless of the latest start. Otherwise it must match: a service
   * started with id 5 stays started after a stop with id 4. A record that is still bound is only
   * re-reported.
   */
  public void stopLocalService(ComponentName component, int startId) {
    ServiceRecord serviceRecord;

    synchronized (mLocalServiceMap) {
      serviceRecord = mLocalServiceMap.get(component);
      if (serviceRecord != null) {
        if ((startId < 0) || (startId == serviceRecord.getStartId())) {
          serviceRecord.setStartId(-1);
        }

        if (serviceRecord.isEmptyService()) {
          mLocalServiceMap.remove(component);
        } else {
          reportService(serviceRecord);

          // not an empty service. continue work
          return;
        }
      } else {
        return;
      }
    }

    // By now the record is out of the map; destruction runs inline on the main thread and is
    // posted from any other thread.
    if (Thread.currentThread() == mHandler.getLooper().getThread()) {
      handleDestroyService(serviceRecord);
    } else {
      mHandler.obtainMessage(MSG_DESTROY_SERVICE, serviceRecord).sendToTarget();
    }
  }

  /**
   * Ignored when no record exists; foreground changes never create a service.
   */
  public void updateServiceNotification(ComponentName childService,
                                        boolean foreground, int id, Notification notification, int flags) {
    ServiceRecord serviceRecord = getServiceRecord(childService, false);
    if (serviceRecord != null) {
      updateServiceNotifications(serviceRecord, foreground, id, notification, flags);
    }
  }
}
