/*
 * Hosts other services behind one real Service. Each incoming intent is decoded back into the
 * target intent. An explicit target component is taken from it, or else resolved through
 * LocalPackageService by picking the highest-sorted match, and the lifecycle call is handed to
 * LocalServiceManager for that component. onCreate and onDestroy register and clear this instance
 * with LocalServiceManager, and configuration and memory callbacks are forwarded unchanged.
 * Binding returns a BinderServiceProxy that exposes the target's binder and component and passes
 * client connections to LocalActivityService.
 */
package com.da.internal.client.proxy;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.IBinder;

import com.da.internal.IntentMaker;
import com.da.internal.Utils;
import com.da.internal.client.IRemoteService;
import com.da.internal.client.LocalActivityService;
import com.da.internal.client.LocalPackageService;
import com.da.internal.client.LocalServiceManager;

import java.util.Collections;
import java.util.List;

public class ServiceProxy extends Service {

    /**
     * Binder handed to binding clients; it bundles the resolved component, the binder the service
     * returned and the decoded intent, all fixed at construction.
     */
    public static class BinderServiceProxy extends IRemoteService.Stub {

        private final ComponentName cn;
        private final IBinder binder;
        private final Intent intent;

        public BinderServiceProxy(ComponentName cn, IBinder binder, Intent intent) {
            this.cn = cn;
            this.binder = binder;
            this.intent = intent;
        }

        @Override
        public void addConnection(String connId, IBinder connection) {
            // Passes the caller's connection id and binder to LocalActivityService, together with
            // the component and decoded intent held here.
            LocalActivityService.getInstance().addServiceConnection(connId, connection, cn, intent);
        }

        @Override
        public IBinder getBinder() {
            return binder;
        }

        @Override
        public ComponentName getComponent() {
            return cn;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null) {
            // When decoding fails, nothing is bound and null is returned.
            Intent _intent = IntentMaker.decodeServiceProxyIntent(intent);
            if (_intent != null) {
                ComponentName cn = _intent.getComponent();
                if (cn == null) {
                    // For an implicit intent, plugin services are queried, sorted with
                    // RESOLVE_PRIORITY_SORTER, and the first entry is taken; with no matches cn
                    // stays null.
                    List<ResolveInfo> infos = LocalPackageService.getInstance()
                            .queryPluginIntentServices(_intent, null, 0);
                    if (infos != null && infos.size() > 0) {
                        Collections.sort(infos, Utils.RESOLVE_PRIORITY_SORTER);
                        cn = new ComponentName(infos.get(0).serviceInfo.packageName,
                                infos.get(0).serviceInfo.name);
                    }
                }
                if (cn != null) {
                    IBinder binder = LocalServiceManager.getInstance()
                            .handleBindService(cn, _intent);
                    // The binder from handleBindService is wrapped, and the client receives the
                    // wrapper's own binder, not the target binder; getBinder on the wrapper yields
                    // the target's binder.
                    return new BinderServiceProxy(cn, binder, _intent).asBinder();
                }
            }
        }
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LocalServiceManager.getInstance().handleUpdateConfiguration(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers this instance with LocalServiceManager as the running host; onDestroy clears
        // it with null.
        LocalServiceManager.getInstance().setServiceProxy(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalServiceManager.getInstance().setServiceProxy(null);
    }

    @Override
    public void onLowMemory() {
        LocalServiceManager.getInstance().handleUpdateLowMemory();
    }

    @Override
    public void onRebind(Intent intent) {
        // Rebind and unbind decode through EncodedFilter.getDecodedIntentFilter, not
        // decodeServiceProxyIntent as onBind and onStartCommand do.
        Intent _intent = IntentMaker.EncodedFilter.getDecodedIntentFilter(intent);
        ComponentName cn = _intent.getComponent();

        if (cn == null) {
            List<ResolveInfo> infos = LocalPackageService.getInstance()
                    .queryPluginIntentServices(_intent, null, 0);
            if (infos != null && infos.size() > 0) {
                Collections.sort(infos, Utils.RESOLVE_PRIORITY_SORTER);
                cn = new ComponentName(infos.get(0).serviceInfo.packageName,
                        infos.get(0).serviceInfo.name);
            }
        }

        // If no component resolves, the rebind is dropped.
        if (cn != null) {
            LocalServiceManager.getInstance().handleRebindService(cn, _intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // START_NOT_STICKY is returned for a null, undecodable or unresolvable intent; only a
            // resolved component reaches handleStartServiceCommand, whose return value becomes the
            // restart mode.
            return START_NOT_STICKY;
        }

        Intent _intent = IntentMaker.decodeServiceProxyIntent(intent);
        if (_intent == null) {
            return START_NOT_STICKY;
        }

        ComponentName cn = _intent.getComponent();

        if (cn == null) {
            List<ResolveInfo> infos = LocalPackageService.getInstance()
                    .queryPluginIntentServices(_intent, null, 0);
            if (infos != null && infos.size() > 0) {
                Collections.sort(infos, Utils.RESOLVE_PRIORITY_SORTER);
                cn = new ComponentName(infos.get(0).serviceInfo.packageName,
                        infos.get(0).serviceInfo.name);
            }
        }

        if (cn == null) {
            return START_NOT_STICKY;
        }

        return LocalServiceManager.getInstance().handleStartServiceCommand(cn, _intent, flags, startId);
    }

    @Override
    public void onTrimMemory(int level) {
        LocalServiceManager.getInstance().handleUpdateTrimMemory(level);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Intent _intent = IntentMaker.EncodedFilter.getDecodedIntentFilter(intent);
        ComponentName cn = _intent.getComponent();

        if (cn == null) {
            List<ResolveInfo> infos = LocalPackageService.getInstance()
                    .queryPluginIntentServices(_intent, null, 0);
            if (infos != null && infos.size() > 0) {
                Collections.sort(infos, Utils.RESOLVE_PRIORITY_SORTER);
                cn = new ComponentName(infos.get(0).serviceInfo.packageName,
                        infos.get(0).serviceInfo.name);
            }
        }

        if (cn != null) {
            // Whether onRebind should later be called is decided by handleUnbindService's result;
            // an unresolved intent gives false.
            return LocalServiceManager.getInstance().handleUnbindService(cn, _intent);
        }

        return false;
    }

}
