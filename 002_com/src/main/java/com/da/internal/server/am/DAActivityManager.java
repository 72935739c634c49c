/*
 * Tracks each process that runs plugin code and serves those processes' binder calls for
 * activities, services, providers and broadcasts. A process attaches through registerClient, which
 * stores a DAProcessRecord keyed by real process name and puts the client in a RemoteCallbackList;
 * when the client dies, that list's callback tears the record down. Activity calls go to
 * DATaskStack. Provider and broadcast requests map a plugin process name to a live record,
 * starting the process through its proxy provider when needed. Plugin static receivers are
 * registered on the host and forwarded asynchronously under a timeout, and service connections are
 * recorded on both the caller and the service side so either one ending can remove them.
 */
package com.da.internal.server.am;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.SystemClock;
import android.text.TextUtils;

import com.da.internal.DAPackageInitParams;
import com.da.internal.DAParceledListSlice;
import com.da.internal.DAPluginApplicationInfo;
import com.da.internal.DAProcessNameMapping;
import com.da.internal.DAServiceInfo;
import com.da.internal.IntentMaker;
import com.da.internal.PendingResultInfo;
import com.da.internal.Utils;
import com.da.internal.client.DAClient;
import com.da.internal.client.DAClientInitParams;
import com.da.internal.client.IDAClient;
import com.da.internal.server.DAServiceManager;
import com.da.internal.server.IDAActivityManager;
import com.da.internal.server.IDAService;
import com.da.internal.server.pm.DAPackageManager;
import com.da.internal.server.task.DATaskStack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DAActivityManager extends IDAActivityManager.Stub implements IDAService {
    public static final String TAG = "DAActivityManager";
    /**
     * Action set on the bind intent sent to a process's proxy service when that process's priority
     * is raised.
     */
    private static final String ACTION_BIND_SERVICE_ELEVATION = "ACTION_BIND_SERVICE_ELEVATION";

    private final Application host;
    private final DAPackageManager pluginPackageManager;

    /**
     * Attached clients; each is registered with its DAProcessRecord as cookie, so a dead client
     * can be traced back to its record.
     */
    private final ClientCallbackManager clients;
    /**
     * Keyed by real process name and guarded by its own monitor; the per-record maps have their
     * own monitors, which some paths take while holding this one.
     */
    private final Map<String, DAProcessRecord> processes;

    /**
     * Milliseconds after forwarding at which BroadcastHandler finishes a broadcast that has not
     * been finished through finishBroadcast.
     */
    private static final int BROADCAST_ANR_TIMER = 9000;
    private final BroadcastHandler broadcastHandler;
    /**
     * Broadcasts sent to a plugin process and not yet finished, keyed by the PendingResultInfo
     * token and guarded by this map's monitor.
     */
    private final Map<IBinder, OngoingBroadcast> ongoingBroadcasts;

    private final DATaskStack taskStack;

    /**
     * Keyed by the process name given to boostProcessPriority; entries are created on first boost
     * and removed only in handleProcessDied.
     */
    private final Map<String, DAProcessElevation> elevatedProcesses;

    public DAActivityManager(Application host) {
        this.host = host;
        processes = new HashMap<>();
        clients = new ClientCallbackManager();
        ongoingBroadcasts = new HashMap<>();
        // The package manager must already be registered in DAServiceManager, and the cast needs
        // that entry to be the local DAPackageManager object.
        pluginPackageManager = (DAPackageManager) DAServiceManager.getService(DAServiceManager.PACKAGE_MANAGER);

        taskStack = new DATaskStack(host, this);
        elevatedProcesses = new HashMap<>();

        // Static receivers are registered with this handler, so their onReceive calls and the
        // timeout messages run on this thread instead of the main thread.
        HandlerThread thread = new HandlerThread("BroadcastThread");
        thread.start();
        broadcastHandler = new BroadcastHandler(thread.getLooper());

        // Registration comes last, after every field is set, so the published service is fully
        // built.
        DAServiceManager.registerService(DAServiceManager.ACTIVITY_MANAGER, this);
    }

    /**
     * Drops one boost token for the process, and the elevation binding is released only when the
     * last token goes. Example: with tokens A and B, restoring A keeps the binding and restoring B
     * unbinds it. A process or token that was never boosted is ignored.
     */
    @Override
    public void restoreProcessPriority(String processName, String token) {
        if (TextUtils.equals(processName, DAClient.getRealProcessName())) {
            // Caller is running in host process
            return;
        }

        DAProcessElevation pe;
        // The map lock is released before the entry's own lock is taken, so this path never holds
        // both at once.
        synchronized (elevatedProcesses) {
            pe = elevatedProcesses.get(processName);
        }
        if (pe == null) {
            return;
        }

        synchronized (pe) {
            pe.tokens.remove(token);
            if (pe.tokens.isEmpty() && pe.bound) {
                // Unbind the elevation service
                host.unbindService(pe);
                pe.bound = false;
            }
        }
    }

    /**
     * Raises a process's priority by binding the host to that process's proxy service with
     * BIND_IMPORTANT. Holders are counted by token, so repeated boosts with the same token bind
     * only once.
     */
    @Override
    public void boostProcessPriority(String processName, String token) {
        if (TextUtils.equals(processName, DAClient.getRealProcessName())) {
            // Caller is running in host process
            return;
        }

        DAProcessElevation pe;
        synchronized (elevatedProcesses) {
            pe = elevatedProcesses.get(processName);
            // The entry is created under the map lock, so concurrent boosts of one process share
            // one connection object.
            if (pe == null) {
                pe = new DAProcessElevation();
                elevatedProcesses.put(processName, pe);
            }
        }

        synchronized (pe) {
            if (!pe.tokens.add(token)) {
                // Token already registered
                return;
            }
            // bound takes the result of bindService, so a failed bind leaves it false and the next
            // new token tries to bind again.
            if (!pe.bound) {
                // Bind the elevation service if not bound yet
                pe.bound = host.bindService(new Intent()
                        .setComponent(new ComponentName(host, DAClient.getServiceProxy(processName)))
                        .setAction(ACTION_BIND_SERVICE_ELEVATION), pe, Context.BIND_IMPORTANT);
            }
        }
    }

    /**
     * Connection for one elevated process. tokens holds the current boost holders. bound is set when
     * the binding is made and by the system connection callbacks, and boost/restore read and change
     * both fields under this instance's monitor.
     */
    public static class DAProcessElevation implements ServiceConnection {
        private DAProcessElevation() {
        }

        public Set<String> tokens = new HashSet<>();
        public boolean bound;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
        }
    }

    /**
     * A running plugin service together with the caller tokens bound to it, grouped by bind
     * intent.
     */
    public static class DAActiveServiceRecord {
        public DAServiceInfo info;
        /**
         * Intents that compare equal under FilterComparison share one token set;
         * getRunningPluginServices sums the sizes of all sets as the client count.
         */
        public final Map<Intent.FilterComparison, Set<IBinder>> connections;

        public DAActiveServiceRecord(DAServiceInfo info) {
            this.info = info;
            this.connections = new HashMap<>();
        }

        public void addConnection(Intent intent, IBinder token) {
            Intent.FilterComparison filterComparison = new Intent.FilterComparison(intent);
            synchronized (connections) {
                Set<IBinder> tokens = connections.get(filterComparison);
                if (tokens == null) {
                    tokens = new HashSet<>();
                    connections.put(filterComparison, tokens);
                }
                tokens.add(token);
            }
        }

        /**
         * Removes the token from every intent group, since the caller's bind intent is not known
         * here, and drops any group left empty.
         */
        public void removeConnection(IBinder token) {
            synchronized (connections) {
                Iterator<Map.Entry<Intent.FilterComparison, Set<IBinder>>> iterator = connections.entrySet().iterator();
                while (iterator.hasNext()) {
                    Set<IBinder> tokens = iterator.next().getValue();
                    tokens.remove(token);
                    if (tokens.isEmpty()) {
                        iterator.remove();
                    }
                }
            }
        }

        /**
         * Batch form used when a whole process dies; groups that end up empty are dropped as well.
         */
        public void removeConnections(Collection<IBinder> tokens) {
            synchronized (connections) {
                Iterator<Map.Entry<Intent.FilterComparison, Set<IBinder>>> iterator = connections.entrySet().iterator();
                while (iterator.hasNext()) {
                    Set<IBinder> bindedTokens = iterator.next().getValue();
                    bindedTokens.removeAll(tokens);
                    if (bindedTokens.isEmpty()) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * State for one attached process, created by registerClient and removed in handleProcessDied.
     */
    public static class DAProcessRecord {
        public int pid;
        /**
         * Set to SystemClock.uptimeMillis when the process registers.
         */
        public long processCreateTime = 0;
        public String realProcessName;
        public IDAClient client;
        /**
         * Plugin process name mapped from realProcessName; getRealProcessName and the broadcast
         * cleanup match against it.
         */
        public String processName;
        /**
         * Set once the process has died; addInstalledPlugin skips marked records.
         */
        public boolean marked = false;
        public final Map<IBinder, ArrayList<IntentFilter>> receivers;
        public final Map<String, DAActiveServiceRecord> serviceRecords; // class name -> active record
        /**
         * Filled by addPluginServiceConnection and read on unbind or death to find which service
         * records hold a token.
         */
        public final Map<IBinder, Set<String>> connectedProcesses; // token -> real process names

        public DAProcessRecord(int pid, String realProcessName) {
            this.pid = pid;
            this.realProcessName = realProcessName;
            this.client = null;
            this.processName = null;
            this.receivers = new HashMap<>();
            this.serviceRecords = new HashMap<>();
            this.connectedProcesses = new HashMap<>();
        }

        @Override
        public String toString() {
            return "DAProcessRecord{" +
                    "pid=" + pid +
                    ", realProcessName=" + realProcessName +
                    ", processName='" + processName + '\'' +
                    ", marked=" + marked +
                    '}';
        }
    }

    /**
     * When any registered client binder dies, onCallbackDied receives the record that was given as
     * the cookie at registration.
     */
    public class ClientCallbackManager extends RemoteCallbackList<IDAClient> {
        private ClientCallbackManager() {
        }

        @Override
        public void onCallbackDied(IDAClient callback, Object cookie) {
            DAActivityManager.this.handleProcessDied((DAProcessRecord) cookie);
        }
    }

    /**
     * Tears down the state of a dead process, in this order: mark it and schedule a task sweep,
     * unregister its callback, release its elevation binding, remove its record and its connection
     * tokens from other processes' services, then finish its pending broadcasts so the system
     * stops waiting on them.
     */
    private void handleProcessDied(DAProcessRecord pr) {
        if (pr == null) {
            return;
        }

        // The flag stays on the record object, so any code still holding a reference after the map
        // entry is gone can tell the process is dead.
        pr.marked = true;
        taskStack.scheduleSweepTaskRecord();

        IDAClient client = pr.client;
        if (client != null) {
            clients.unregister(client);
        }

        // Lets remove the elevation binding early
        synchronized (elevatedProcesses) {
            // The entry lock is taken inside the map lock here, while boost and restore take the
            // two locks one after the other and never nested.
            DAProcessElevation proxyPe = elevatedProcesses.remove(pr.realProcessName);
            if (proxyPe != null) {
                synchronized (proxyPe) {
                    if (proxyPe.bound) {
                        host.unbindService(proxyPe);
                        proxyPe.bound = false;
                    }
                }
            }
        }

        synchronized (processes) {
            // Removing the record lets the same real process name attach again through
            // registerClient.
            processes.remove(pr.realProcessName);

            // Remove this process's connections from services of other processes
            Set<IBinder> tokens;
            synchronized (pr.connectedProcesses) {
                // The tokens are copied so the dead record's map lock is not held while the other
                // processes' service records are updated.
                tokens = new HashSet<>(pr.connectedProcesses.keySet());
            }
            for (DAProcessRecord other : processes.values()) {
                synchronized (other.serviceRecords) {
                    for (DAActiveServiceRecord record : other.serviceRecords.values()) {
                        record.removeConnections(tokens);
                    }
                }
            }
        }

        synchronized (ongoingBroadcasts) {
            Iterator<Map.Entry<IBinder, OngoingBroadcast>> iterator = ongoingBroadcasts.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<IBinder, OngoingBroadcast> entry = iterator.next();
                OngoingBroadcast ob = entry.getValue();
                // Matches on the plugin process name, because forwardBroadcast stores that name
                // and not the real one; timeout messages still queued for these tokens later find
                // no record and do nothing.
                if (TextUtils.equals(pr.processName, ob.processName)) {
                    ob.info.getPendingResult().finish();
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Attaches a process. Returns null when its real process name already has a record. Otherwise
     * it records the process and returns init params with every registered service binder, the
     * configuration, the per-process init params and the plugin application info.
     */
    public DAClientInitParams registerClient(String realProcessName, int pid, IDAClient client) {
        DAProcessRecord pr;
        synchronized (processes) {
            if (processes.containsKey(realProcessName)) {
                String.format(Locale.ROOT, "Rejected process attach request, process %s already occupied", realProcessName);
                return null;
            }

            pr = new DAProcessRecord(pid, realProcessName);
            pr.client = client;
            pr.processName = pluginPackageManager.processNameForRealProcessName(realProcessName);
            // The record is passed as the cookie so the death callback knows what to tear down.
            clients.register(client, pr);
            updateProcessCreateTime(pr);

            processes.put(realProcessName, pr);
        }

        // The params are built after the processes lock is released, since they only read the
        // package manager and the service registry.
        DAClientInitParams params = new DAClientInitParams();
        DAServiceManager.setupServices(params);
        params.configuration = pluginPackageManager.getConfiguration();
        params.initParams = pluginPackageManager.getProcessInitParams(realProcessName);
        params.applicationInfo = pluginPackageManager.getPluginApplicationInfo();

        return params;

    }

    /**
     * Sends a newly installed plugin to each live process, then registers that plugin's static
     * receivers; returns early when the package manager has no init params for it.
     */
    public void addInstalledPlugin(String pluginPackage) {
        DAPackageInitParams pkgInitParams = pluginPackageManager.getPackageInitParams(pluginPackage);
        if (pkgInitParams == null) {
            return;
        }

        DAPluginApplicationInfo pluginAi = pluginPackageManager.getPluginApplicationInfo();
        DAProcessNameMapping[] mapping = pluginPackageManager.getPluginProcessNameMapping().toArray(new DAProcessNameMapping[0]);
        // Clients are copied under the lock and called after it is released, so slow or dead
        // remote processes do not block the map; a client whose call throws is skipped.
        List<IDAClient> clients = new ArrayList<>();
        synchronized (processes) {
            for (DAProcessRecord pr : processes.values()) {
                if (pr.marked) {
                    continue;
                }
                IDAClient client = pr.client;
                if (client != null) {
                    clients.add(client);
                }
            }
        }

        for (IDAClient client : clients) {
            try {
                client.addPlugin(pkgInitParams, mapping, pluginAi);
            } catch (Throwable ignored) {
            }
        }

        registerStaticReceivers(pluginPackageManager.getPluginStaticReceivers(pluginPackage));
    }

    /**
     * Registers each receiver for an explicit action built from its package and class, so sends
     * aimed at that one class reach it, and also for each declared non-null filter. One receiver
     * object serves all of these, delivery happens on broadcastHandler's thread, and failed
     * registrations are ignored.
     */
    private void registerStaticReceivers(List<DAPackageManager.DAComponentInfo<ActivityInfo>> receivers) {
        for (DAPackageManager.DAComponentInfo<ActivityInfo> receiver : receivers) {
            String clsName = receiver.info.name;
            String processName = Utils.getProcessName(receiver.info.processName, receiver.info.packageName);

            String explicitBroadcastAction = IntentMaker.createStaticBroadcastAction(receiver.info.packageName, clsName);
            BroadcastReceiver mReceiver = new StaticReceiver(clsName, processName, explicitBroadcastAction);
            try {
                host.registerReceiver(mReceiver, new IntentFilter(explicitBroadcastAction), null, broadcastHandler);
            } catch (Throwable ignored) {
            }

            if (receiver.filters == null) {
                continue;
            }

            for (IntentFilter intentFilter : receiver.filters) {
                if (intentFilter == null) {
                    continue;
                }
                try {
                    host.registerReceiver(mReceiver, intentFilter, null, broadcastHandler);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Receiver registered by the host on behalf of one plugin static receiver; it forwards each
     * broadcast it accepts to the process that should run that class.
     */
    public class StaticReceiver extends BroadcastReceiver {
        private final String className;
        private final String processName;
        private final String explicitBroadcastAction;

        private StaticReceiver(String className, String processName, String explicitBroadcastAction) {
            this.className = className;
            this.processName = processName;
            this.explicitBroadcastAction = explicitBroadcastAction;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast limited to registered receivers would not reach a manifest receiver, so
            // it is dropped here too.
            if ((intent.getFlags() & Intent.FLAG_RECEIVER_REGISTERED_ONLY) != 0) {
                return;
            }
            if (isInitialStickyBroadcast()) {
                // Do not deliver initial sticky broadcasts to plugins
                return;
            }

            // A send to the explicit action carries the real intent in wrapped form, so it is
            // decoded; a broadcast matched by a declared filter is forwarded as it is.
            Intent nIntent = TextUtils.equals(explicitBroadcastAction, intent.getAction()) ? IntentMaker.decodeStaticBroadcastIntent(intent) : intent;

            // goAsync keeps the broadcast open after onReceive returns. It is finished later
            // through finishBroadcast, by the timeout, on process death, or right here when
            // forwarding fails.
            PendingResult pendingResult = goAsync();
            PendingResultInfo prInfo = new PendingResultInfo(pendingResult);
            if (!DAActivityManager.this.forwardBroadcast(className, processName, prInfo, nIntent)) {
                pendingResult.finish();
            }
        }
    }

    /**
     * A forwarded broadcast waiting to be finished; processName holds the plugin process name.
     */
    public static class OngoingBroadcast {
        public String processName;
        public Intent intent;
        public PendingResultInfo info;

        public OngoingBroadcast(String processName, Intent intent, PendingResultInfo info) {
            this.processName = processName;
            this.intent = intent;
            this.info = info;
        }
    }

    @Override
    public void onActivityCreate(String processName, IBinder token, ComponentName component, int taskId, int affinity,
                                 String launchedFromPackage, String taskDescription, int color, Intent launchedFromIntent,
                                 int launchFlags, int themeId, int colorPrimary) {
        // The processName argument is looked up as a key of processes, so it must be a real
        // process name; calls from processes with no record are ignored.
        DAProcessRecord pr = getProcessRecord(processName);
        if (pr != null) {
            taskStack.onActivityCreate(pr, token, component, taskId, affinity, launchedFromPackage, taskDescription, color,
                    launchedFromIntent, launchFlags, themeId, colorPrimary);
        }
    }

    @Override
    public void onHostActivityCreate(String processName, IBinder token, int taskId,
                                     boolean finishWithRootActivity, int launchFlags, Intent launchedFromIntent, ActivityInfo activityInfo) {
        DAProcessRecord pr = getProcessRecord(processName);
        if (pr != null) {
            taskStack.onHostActivityCreate(pr, token, taskId, finishWithRootActivity, launchFlags, launchedFromIntent, activityInfo);
        }
    }

    /**
     * Finish and destroy both go to the same task stack method and differ only in the boolean
     * passed.
     */
    @Override
    public void onActivityFinish(IBinder token) {
        taskStack.onActivityDestroy(token, false);
    }

    @Override
    public void onActivityDestroy(IBinder token) {
        taskStack.onActivityDestroy(token, true);
    }

    @Override
    public int getPluginActivityThemeId(int taskId, IBinder token, int creationSeq, boolean checkStartState) {
        return taskStack.getActivityThemeId(taskId, token, creationSeq, checkStartState);
    }

    @Override
    public Intent startActivity(IBinder who, String resultWho, Intent intent, ActivityInfo info, Bundle options, int requestCode) {
        return taskStack.startActivity(who, resultWho, intent, info, options, requestCode);
    }

    @Override
    public Intent[] startActivities(IBinder who, Intent[] intents, Bundle options) {
        return taskStack.startActivities(who, intents, options);
    }

    /**
     * Finds or starts the process that should host the provider and asks its client for the
     * provider binder. Returns null when no process is found or the remote call throws.
     */
    @Override
    public IBinder getPluginContentProvider(ProviderInfo info) {
        String realProcessName = getRealProcessName(info.processName, true, IntentMaker.providerReason(info));
        if (realProcessName == null) {
            return null;
        }

        DAProcessRecord pr = getProcessRecord(realProcessName);
        if (pr == null) {
            return null;
        }

        try {
            return pr.client.getContentProvider(info);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Maps a plugin process name to the real process running it. The name is first normalized with
     * the host package, then a linear scan looks for a live record with that plugin name. If none
     * is found and flag is set, the real name mapped by the package manager is returned once its
     * proxy provider can be acquired; otherwise the result is null.
     */
    public String getRealProcessName(String processName, boolean flag, String reason) {
        processName = Utils.getProcessName(processName, host.getPackageName());
        DAProcessRecord pluginPr = null;
        synchronized (processes) {
            for (DAProcessRecord pr : processes.values()) {
                if (TextUtils.equals(pr.processName, processName)) {
                    pluginPr = pr;
                    break;
                }
            }
        }
        if (pluginPr == null) {
            if (flag) {
                // Not created, lets try to create one.
                String realProcName = pluginPackageManager.getRealProcessName(processName);
                // Acquiring the proxy provider makes the system start the process that hosts it if
                // needed; the client is closed at once because only that effect is wanted.
                String proxyProviderAuthority = DAClient.getProxyProviderAuthority(realProcName);
                ContentResolver cr = host.getContentResolver();
                ContentProviderClient client = cr.acquireUnstableContentProviderClient(proxyProviderAuthority);
                if (client != null) {
                    client.close();
                    return realProcName;
                }
            }
            return null;
        }
        return pluginPr.realProcessName;
    }

    /**
     * Keyed by real process name; returns null for an unknown or null name.
     */
    private DAProcessRecord getProcessRecord(String processName) {
        synchronized (processes) {
            return processes.get(processName);
        }
    }

    @Override
    public DAParceledListSlice getRecentPluginTasks(int maxNum, int flags) {
        List<ActivityManager.RecentTaskInfo> list = taskStack.getRecentTasks(maxNum, flags);
        return new DAParceledListSlice<ActivityManager.RecentTaskInfo>(list);
    }

    @Override
    public DAParceledListSlice getRunningPluginTasks(int maxNum) {
        List<ActivityManager.RunningTaskInfo> tasks = taskStack.getRunningTasks(maxNum);
        return new DAParceledListSlice<ActivityManager.RunningTaskInfo>(tasks);
    }


    /**
     * Handles broadcast timeout messages, each with what 0 and the broadcast token as obj.
     */
    public class BroadcastHandler extends Handler {
        public BroadcastHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            OngoingBroadcast ob;
            synchronized (ongoingBroadcasts) {
                // Removing the record first means a broadcast already finished through
                // finishBroadcast or by process death is left alone.
                ob = ongoingBroadcasts.remove(msg.obj);
            }
            if (ob != null) {
                String.format(Locale.ROOT, "Broadcast %s on process %s is about to timeout, cancel it now", ob.intent, ob.processName);
                ob.info.getPendingResult().finish();
            }
        }
    }

    /**
     * Completes a forwarded broadcast. It drops the record and cancels the pending timeout under
     * the lock, then finishes the pending result even when no record was found.
     */
    @Override
    public void finishBroadcast(PendingResultInfo info) {
        OngoingBroadcast ob;
        synchronized (ongoingBroadcasts) {
            ob = ongoingBroadcasts.remove(info.mToken);
            broadcastHandler.removeMessages(0, info.mToken);
            if (ob == null) {
                String.format(Locale.ROOT, "Unable to find record for broadcast token %s", info.mToken);
            }
        }

        info.getPendingResult().finish();
    }

    /**
     * Returns true once the broadcast has been handed to the target process, starting that process
     * if needed; false means the caller must finish the pending result itself.
     */
    private boolean forwardBroadcast(String className, String processName, PendingResultInfo info, Intent intent) {
        ComponentName cn = new ComponentName(host, className);
        String reason = IntentMaker.receiverReason(cn, intent);
        String realProcessName = getRealProcessName(processName, true, reason);
        DAProcessRecord pr = getProcessRecord(realProcessName);
        if (pr == null) {
            return false;
        }

        // The record and the timeout are set before the remote send, so a finishBroadcast that
        // arrives during the send finds them.
        synchronized (ongoingBroadcasts) {
            OngoingBroadcast ob = new OngoingBroadcast(processName, intent, info);
            synchronized (ongoingBroadcasts) {
                ongoingBroadcasts.put(info.mToken, ob);
            }

            // The timeout can be cancelled later by matching what 0 together with the same token
            // object.
            broadcastHandler.sendMessageDelayed(broadcastHandler.obtainMessage(0, info.mToken), BROADCAST_ANR_TIMER);
            try {
                pr.client.sendBroadcast(className, info, intent);
            } catch (Throwable t) {
                // When the send fails, both the timer and the record are cleared, so neither the
                // timeout nor a late finish acts on this broadcast.
                broadcastHandler.removeMessages(0, info.mToken);
                synchronized (ongoingBroadcasts) {
                    ongoingBroadcasts.remove(info.mToken);
                }
                return false;
            }
            return true;
        }
    }

    /**
     * Builds a RunningServiceInfo for each recorded service in each attached process. clientCount
     * sums all connection tokens across intent groups; for example, groups of 2 and 1 give 3.
     * FLAG_STARTED and FLAG_FOREGROUND follow the started and foreground fields that fillIn sets.
     */
    @Override
    public DAParceledListSlice getRunningPluginServices(int maxNum) {
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        synchronized (processes) {
            for (DAProcessRecord pr : processes.values()) {
                synchronized (pr.serviceRecords) {
                    for (DAActiveServiceRecord record : pr.serviceRecords.values()) {
                        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                        record.info.fillIn(info);
                        for (Set<IBinder> connections : record.connections.values()) {
                            info.clientCount += connections.size();
                        }
                        if (info.started) {
                            info.flags |= ActivityManager.RunningServiceInfo.FLAG_STARTED;
                        }
                        if (info.foreground) {
                            info.flags |= ActivityManager.RunningServiceInfo.FLAG_FOREGROUND;
                        }
                        services.add(info);
                    }
                }
            }
        }

        return new DAParceledListSlice<ActivityManager.RunningServiceInfo>(services);
    }

    /**
     * Asks the caller's own client to stop the service; returns false when the caller has no
     * record or the remote call throws.
     */
    @Override
    public boolean stopPluginService(String callerProcessName, ComponentName component, int startId) {
        DAProcessRecord pr = getProcessRecord(callerProcessName);
        if (pr == null) {
            return false;
        }
        try {
            return pr.client.stopLocalService(component, startId);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * uptimeMillis does not advance while the device is in deep sleep.
     */
    private void updateProcessCreateTime(DAProcessRecord pr) {
        pr.processCreateTime = SystemClock.uptimeMillis();
    }

    /**
     * Attaches the host process as a client like any other, then registers the static receivers of
     * all installed plugins.
     */
    @Override
    public void serviceReady() {
        String hostProcess = DAClient.getRealProcessName();
        registerClient(hostProcess, android.os.Process.myPid(), DAClient.getInterface());

        registerStaticReceivers(pluginPackageManager.getPluginStaticReceivers());
    }

    private void dumpServiceRecords() {
    }

    /**
     * Keeps the per-process service map in step with the plugin. The owning process is looked up
     * without starting it. A removal drops the record along with its connections, while an update
     * replaces the info of an existing record and keeps its connections.
     */
    @Override
    public void updatePluginServiceInfo(DAServiceInfo info, boolean remove) {
        String realProcessName = getRealProcessName(info.processName, false, null);
        if (realProcessName == null) {
            return;
        }
        DAProcessRecord pr = getProcessRecord(realProcessName);
        if (pr == null) {
            return;
        }

        synchronized (pr.serviceRecords) {
            if (remove) {
                pr.serviceRecords.remove(info.component.getClassName());
            } else {
                DAActiveServiceRecord record = pr.serviceRecords.get(info.component.getClassName());
                if (record == null) {
                    record = new DAActiveServiceRecord(info);
                    pr.serviceRecords.put(info.component.getClassName(), record);
                } else {
                    record.info = info;
                }
            }
        }

        dumpServiceRecords();
    }

    /**
     * Records a binding on both sides: the caller token goes into the service record's
     * connections, and the service process goes under that token on the caller. The caller side is
     * recorded even when the service has no record for the component.
     */
    @Override
    public void addPluginServiceConnection(String callerProcess, IBinder callerToken, String serviceProcess, ComponentName component, Intent serviceIntent) {
        DAProcessRecord caller = getProcessRecord(callerProcess);
        DAProcessRecord service = getProcessRecord(serviceProcess);
        if (caller == null || service == null) {
            return;
        }
        synchronized (service.serviceRecords) {
            DAActiveServiceRecord record = service.serviceRecords.get(component.getClassName());
            if (record != null) {
                record.addConnection(serviceIntent, callerToken);
            }
        }

        synchronized (caller.connectedProcesses) {
            Set<String> processes = caller.connectedProcesses.get(callerToken);
            if (processes == null) {
                processes = new HashSet<>();
                caller.connectedProcesses.put(callerToken, processes);
            }
            processes.add(serviceProcess);
        }

        dumpServiceRecords();
    }

    /**
     * Undoes every binding made under the token: the caller's entry lists the service processes,
     * and each service record in each of those processes drops the token.
     */
    @Override
    public void removePluginServiceConnection(String callerProcess, IBinder callerToken) {
        DAProcessRecord caller = getProcessRecord(callerProcess);
        if (caller == null) {
            return;
        }
        Set<String> processes;
        synchronized (caller.connectedProcesses) {
            processes = caller.connectedProcesses.remove(callerToken);
        }

        if (processes != null) {
            for (String serviceProcess: processes) {
                DAProcessRecord service = getProcessRecord(serviceProcess);
                if (service != null) {
                    synchronized (service.serviceRecords) {
                        for (DAActiveServiceRecord record : service.serviceRecords.values()) {
                            record.removeConnection(callerToken);
                        }
                    }
                }
            }
        }

        dumpServiceRecords();
    }
}
