/*
 * Tracks, per system task id, which activities have been launched inside the host application, and
 * uses that record to decide which task each start request lands in. Create and destroy callbacks
 * add DAActivityRecord entries to the DATaskRecord held in mTasks. Start requests choose a target
 * task from intent flags, launch mode and document mode. The request is then returned as a proxy
 * intent for the caller to start, forwarded to the top activity of another task through its
 * process client, or started from the host with new-task flags. Activities are first marked and
 * later removed or stopped by a sweep posted to the main looper, and recent-task and running-task
 * query results are rewritten so proxy components are replaced by tracked ones or dropped.
 */
package com.da.internal.server.task;

import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.da.internal.IntentMaker;
import com.da.internal.Utils;
import com.da.internal.client.DAClient;
import com.da.internal.client.hook.IActivityManagerHook;
import com.da.internal.server.am.DAActivityManager;
import com.da.internal.server.am.DAActivityManager.DAProcessRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * One instance is built from the host Application and the DAActivityManager that resolves real
 * process names; every piece of mutable state lives in mTasks and its records, guarded by the
 * mTasks monitor.
 */
public class DATaskStack {

    /**
     * ORs the bits into the intent's existing flags without clearing any; e.g. flags 0b0101 with i
     * = 0b0010 become 0b0111.
     */
    public static void addFlag(Intent intent, int i) {
        Intent intent2 = intent;
        intent2.setFlags(intent2.getFlags() | i);
    }

    /**
     * True when at least one bit of i2 is set in i, not all of them; e.g. i = 0b0100 and i2 =
     * 0b0110 gives true.
     */
    public static boolean hasFlag(int i, int i2) {
        if ((i & i2) != 0) {
            return true;
        }
        return false;
    }

    public static boolean hasFlag(Intent intent, int i) {
        return hasFlag(intent.getFlags(), i);
    }

    public static void removeFlag(Intent intent, int i) {
        intent.setFlags(removeFlag(intent.getFlags(), i));
    }

    /**
     * Clears the bits of i2 and keeps the rest; e.g. i = 0b0111 and i2 = 0b0010 gives 0b0101.
     */
    public static int removeFlag(int i, int i2) {
        return (~i2) & i;
    }

    /**
     * Ordinals travel as plain ints: makeActivityProxyIntent stores clearTarget.ordinal() and
     * onActivityCreate rebuilds it with values()[clearTarget]. Reordering these constants changes
     * what encoded values mean, and NOTHING must stay at ordinal 0 because onActivityCreate treats
     * 0 as "no clearing".
     */
    public enum ClearTarget {
        NOTHING,
        TASK,
        ACTIVITY,
        TOP
    }

    public static final String TAG = "DATaskStack";
    // Flags copied from the original intent onto its proxy intent
    private static final int KEEP_FLAGS = (Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    /**
     * The only message code TaskStackHandler handles; scheduleSweepTaskRecord removes pending
     * copies before sending, so at most one is queued.
     */
    private static final int MSG_SWEEP = 0;
    private final Application host;
    private final ActivityManager mActivityManager;
    private final DAActivityManager mDAActivityManager;
    /**
     * Keyed by system task id; also the monitor that every method touching records locks. Each
     * record's activities list runs bottom to top, because new records are appended and
     * getTopActivity scans from the end.
     */
    private final SparseArray<DATaskRecord> mTasks;
    /**
     * Bound to the main looper, so sweeps run one at a time on the main thread rather than on the
     * thread that requested them.
     */
    private final TaskStackHandler mHandler;

    public class TaskStackHandler extends Handler {

        public TaskStackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The sweep mutates mTasks and its lists, so it takes the same lock the callbacks and
            // start methods hold.
            switch (msg.what) {
                case MSG_SWEEP: {
                    synchronized (mTasks) {
                        handleSweepTaskRecordsLocked();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Nothing is read from the system here; mTasks starts empty and fills only through the create
     * callbacks.
     */
    public DATaskStack(Application application, DAActivityManager aMS) {
        this.host = application;
        this.mDAActivityManager = aMS;
        this.mActivityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        this.mTasks = new SparseArray<>();
        this.mHandler = new TaskStackHandler(Looper.getMainLooper());
    }

    /**
     * The first activity reported for a task id creates its DATaskRecord, fixing the task's
     * affinity, launch mode and caller task id. The root intent is the given one or, when null,
     * whatever getTaskRootFromSystem finds, possibly null. clearTarget is a ClearTarget ordinal. A
     * nonzero value marks existing records before the new one is appended, so the new record is
     * never hit by its own clearing. E.g. with [A, B, C] and a new B using 3 (TOP), the old B and
     * C are marked and then the new B is added.
     */
    public void onActivityCreate(DAProcessRecord process, IBinder token, ComponentName component, int activityFlags, int launchMode, String affinity, String taskAffinity, int taskId, Intent task, int clearTarget, int themeId, int callerTaskId) {
        synchronized (mTasks) {
            DATaskRecord taskRecord = mTasks.get(taskId);
            if (taskRecord == null) {
                Intent rootIntent = task != null ? task : getTaskRootFromSystem(taskId);
                taskRecord = new DATaskRecord(taskId, taskAffinity, launchMode, rootIntent, callerTaskId);
                mTasks.put(taskId, taskRecord);
            }

            DAActivityRecord activityRecord = new DAActivityRecord(taskRecord, process, component, token, affinity, activityFlags, themeId);
            if (clearTarget != 0) {
                handleClearTargetLocked(taskRecord, activityRecord, ClearTarget.values()[clearTarget]);
            }
            taskRecord.activities.add(activityRecord);
            dumpTaskStackLocked(null);
        }
    }

    /**
     * For activities declared by the host itself. With useTaskInfo the new task's affinity and
     * root intent come from this activity. Otherwise the system's root intent for the task is
     * preferred and the affinity is taken from the activity it resolves to, falling back to this
     * activity when the system has no entry for the id.
     */
    public void onHostActivityCreate(DAProcessRecord process, IBinder token, int taskId, boolean useTaskInfo, int callerTaskId, Intent intent, ActivityInfo info) {
        synchronized (mTasks) {
            DATaskRecord taskRecord = mTasks.get(taskId);
            if (taskRecord == null) {
                String taskAffinity;
                Intent task;
                if (useTaskInfo) {
                    taskAffinity = getActivityAffinity(info);
                    task = intent;
                } else {
                    task = getTaskRootFromSystem(taskId);
                    if (task != null) {
                        taskAffinity = getActivityAffinity(task.resolveActivityInfo(host.getPackageManager(), 0));
                    } else {
                        taskAffinity = getActivityAffinity(info);
                        task = intent;
                    }
                }
                taskRecord = new DATaskRecord(taskId, taskAffinity, info.launchMode, task, callerTaskId);
                mTasks.put(taskId, taskRecord);
            }
            // The stored flags are info.flags, which reparentTasks later tests for
            // FLAG_ALLOW_TASK_REPARENTING; the affinity is derived from this activity, not from
            // the task.
            DAActivityRecord activityRecord = new DAActivityRecord(taskRecord, process, new ComponentName(info.packageName, info.name), token, getActivityAffinity(info), info.flags, info.getThemeResource());
            taskRecord.activities.add(activityRecord);
            dumpTaskStackLocked(null);
        }
    }

    /**
     * Tokens are matched by identity. With remove the record is dropped at once; without it the
     * record is only marked, so getTopActivity ignores it and the next sweep asks its process to
     * stop it. Every task is scanned, and a task is removed only when its list is actually empty,
     * not when all of its records are merely marked.
     */
    public void onActivityDestroy(IBinder token, boolean remove) {
        synchronized (mTasks) {
            int n = mTasks.size();
            for (int i = 0; i < n; i++) {
                DATaskRecord record = mTasks.valueAt(i);
                int m = record.activities.size();
                for (int j = 0; j < m; j++) {
                    DAActivityRecord activity = record.activities.get(j);
                    if (activity.token == token) {
                        // j and m are decremented so the element that shifted into slot j is
                        // checked next and the bound matches the shorter list.
                        if (remove) {
                            record.activities.remove(j);
                            j--;
                            m--;
                        } else {
                            activity.marked = true;
                        }
                    }
                }
                // removeAt shifts later SparseArray entries down one index, hence i-- and n--.
                if (record.activities.size() == 0) {
                    mTasks.removeAt(i);
                    i--;
                    n--;
                }
            }
        }
        dumpTaskStackLocked(null);
    }

    /**
     * Called after each change with null; the body is empty, so these calls produce no output and
     * content is never read.
     */
    public void dumpTaskStackLocked(StringBuffer content) {
        
    }

    public void scheduleSweepTaskRecord() {
        // Removing pending sweeps first coalesces requests: several calls before the handler runs
        // produce one sweep.
        mHandler.removeMessages(MSG_SWEEP);
        mHandler.sendEmptyMessage(MSG_SWEEP);
    }

    /**
     * Caller must hold mTasks. A record whose process is marked is dropped without contacting that
     * process. A record that is only marked stays in the list, and its process is asked to stop
     * it, so removal waits for onActivityDestroy to report it. A failed stop is only logged. Tasks
     * left empty are removed, with the same index adjustments as onActivityDestroy.
     */
    private void handleSweepTaskRecordsLocked() {
        int n = mTasks.size();
        for (int i = 0; i < n; i++) {
            DATaskRecord taskRecord = mTasks.valueAt(i);
            int m = taskRecord.activities.size();
            for (int j = 0; j < m; j++) {
                DAActivityRecord activityRecord = taskRecord.activities.get(j);
                DAProcessRecord process = activityRecord.process;
                if (process.marked) {
                    taskRecord.activities.remove(j);
                    j--;
                    m--;
                } else if (activityRecord.marked) {
                    try {
                        process.client.stopActivity(activityRecord.token);
                    } catch (RemoteException re) {
                        re.printStackTrace();
                    }
                }
            }
            if (taskRecord.activities.size() == 0) {
                mTasks.removeAt(i);
                i--;
                n--;
            }
        }

        dumpTaskStackLocked(null);
    }

    private Intent getTaskRootFromSystem(int taskId) {
        // The skip flag is set true only around this system query and reset to false right after
        // it.
        IActivityManagerHook.SKIP_GET_RECENT_TASKS_HOOK.set(true);
        // Asks for every recent task, including excluded ones and skipping unavailable ones, so
        // the lookup by id does not miss tasks the normal list would hide.
        List<RecentTaskInfo> recentTaskInfos = mActivityManager.getRecentTasks(Integer.MAX_VALUE, ActivityManager.RECENT_WITH_EXCLUDED | ActivityManager.RECENT_IGNORE_UNAVAILABLE);
        IActivityManagerHook.SKIP_GET_RECENT_TASKS_HOOK.set(false);
        int size = recentTaskInfos.size();
        for (int i = 0; i < size; i++) {
            RecentTaskInfo recentTaskInfo = recentTaskInfos.get(i);
            if (recentTaskInfo.id == taskId && recentTaskInfo.baseIntent != null) {
                // If the system's base intent decodes as a proxy intent, the Intent in the pair's
                // first slot is returned instead of the proxy. Null is returned when the id is
                // absent or its base intent is null.
                Pair pair = IntentMaker.decodeActivityProxyIntent(recentTaskInfo.baseIntent);
                return pair != null ? (Intent) pair.first : recentTaskInfo.baseIntent;
            }
        }

        return null;
    }

    /**
     * Returns the first task whose affinity equals the argument, in ascending task-id order since
     * SparseArray keeps keys sorted. affinity must be non-null because equals is called on it.
     */
    private DATaskRecord findTaskByAffinity(String affinity) {
        int n = mTasks.size();
        for (int i = 0; i < n; i++) {
            DATaskRecord task = mTasks.valueAt(i);
            if (affinity.equals(task.affinity)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Matches on the base intent's component only; data and extras are ignored, so two documents
     * of the same activity map to the same task. intent must carry a component, and the first
     * match in ascending task-id order wins.
     */
    private DATaskRecord findTaskByDocument(Intent intent) {
        int n = mTasks.size();
        for (int i = 0; i < n; i++) {
            DATaskRecord task = mTasks.valueAt(i);
            if (task.baseIntent != null && intent.getComponent().equals(task.baseIntent.getComponent())) {
                return task;
            }
        }
        return null;
    }

    /**
     * Unlike getTopActivity, this also returns records that are marked or whose process is marked;
     * a null or untracked token gives null.
     */
    private DAActivityRecord findActivity(IBinder token) {
        if (token == null) {
            return null;
        }
        int n = mTasks.size();
        for (int i = 0; i < n; i++) {
            DATaskRecord task = mTasks.valueAt(i);
            int m = task.activities.size();
            for (int j = 0; j < m; j++) {
                DAActivityRecord activity = task.activities.get(j);
                if (activity.token == token) {
                    return activity;
                }
            }
        }
        return null;
    }

    /**
     * Scans from the top down and skips records that are marked or whose process is marked. E.g.
     * [A, B(marked), C(process marked)] yields A. Null means the task is null or has no live
     * record, which callers treat as "start in a fresh task".
     */
    private DAActivityRecord getTopActivity(DATaskRecord task) {
        if (task == null) {
            return null;
        }
        int m = task.activities.size();
        for (int j = m - 1; j >= 0; j--) {
            DAActivityRecord activity = task.activities.get(j);
            if (!activity.marked && !activity.process.marked) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Compares action, data, type, effective package, component and categories; extras and flags
     * are ignored. The effective package is the explicit package or else the component's package,
     * so an intent with setPackage(p) equals one without a package whose component lives in p.
     * Either argument being null counts as equal, so callers check baseIntent for null first.
     */
    private boolean isIntentEquals(Intent i1, Intent i2) {
        if (i1 == null || i2 == null) {
            return true;
        }
        if (!Objects.equals(i1.getAction(), i2.getAction())) {
            return false;
        }
        if (!Objects.equals(i1.getData(), i2.getData())) {
            return false;
        }
        if (!Objects.equals(i1.getType(), i2.getType())) {
            return false;
        }
        String p1 = i1.getPackage();
        if (p1 == null && i1.getComponent() != null) {
            p1 = i1.getComponent().getPackageName();
        }
        String p2 = i2.getPackage();
        if (p2 == null && i2.getComponent() != null) {
            p2 = i2.getComponent().getPackageName();
        }
        if (!Objects.equals(p1, p2)) {
            return false;
        }
        if (!Objects.equals(i1.getComponent(), i2.getComponent())) {
            return false;
        }
        if (!Objects.equals(i1.getCategories(), i2.getCategories())) {
            return false;
        }
        return true;
    }

    /**
     * Only marks records; removal is left to the sweep, and the return value tells the caller
     * whether to schedule one. TASK marks all records and ACTIVITY marks every record with the
     * component. TOP finds the highest record with the component and marks it and all above, or
     * only those above when keepTarget. E.g. [A, B, C, D], component B, keepTarget true: index 1
     * becomes 2, so C and D are marked.
     */
    private boolean clearTarget(DATaskRecord task, ClearTarget clearTarget, ComponentName component, boolean keepTarget) {
        boolean changed = false;
        if (clearTarget == ClearTarget.TASK) {
            int m = task.activities.size();
            for (int j = 0; j < m; j++) {
                task.activities.get(j).marked = true;
                changed = true;
            }
        } else if (clearTarget == ClearTarget.ACTIVITY) {
            int m = task.activities.size();
            for (int j = 0; j < m; j++) {
                DAActivityRecord activity = task.activities.get(j);
                if (activity.component.equals(component)) {
                    activity.marked = true;
                    changed = true;
                }
            }
        } else if (clearTarget == ClearTarget.TOP) {
            int targetIndex = -1;
            int m = task.activities.size();
            for (int j = m - 1; j >= 0; j--) {
                DAActivityRecord activity = task.activities.get(j);
                if (activity.component.equals(component)) {
                    targetIndex = j;
                    break;
                }
            }
            if (targetIndex >= 0) {
                if (keepTarget) {
                    targetIndex++;
                }
                for (int j = targetIndex; j < task.activities.size(); j++) {
                    task.activities.get(j).marked = true;
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * singleInstance activities get an affinity unique to the activity, so affinity lookup never
     * puts them in another activity's task. Otherwise the activity's taskAffinity wins, then the
     * application's, then the package name. E.g. a null activity value and an application value of
     * "x" give "x". The result is non-null for any non-null info.
     */
    public static String getActivityAffinity(ActivityInfo info) {
        if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
            return "SINGLE_INSTANCE_" + info.packageName + "/" + info.name;
        }
        String affinity;
        if (info.taskAffinity == null && info.applicationInfo.taskAffinity == null) {
            affinity = info.packageName;
        } else {
            affinity = info.taskAffinity != null ? info.taskAffinity : info.applicationInfo.taskAffinity;
        }
        return affinity;
    }

    /**
     * CURRENT means the caller's task; AFFINITY an existing task with the same affinity; DOCUMENT
     * a task whose base intent has the same component. MULTIPLE performs no lookup, so the target
     * record stays null and a fresh task is started.
     */
    public enum TargetTask {
        CURRENT,
        AFFINITY,
        DOCUMENT,
        MULTIPLE
    }

    /**
     * An untracked token leaves both caller task and activity null, which steers the request away
     * from CURRENT. The result is the array for the caller to start itself, or null when this
     * class already started it.
     */
    public Intent[] startActivities(IBinder token, Intent[] intents, Bundle options) {
        synchronized (mTasks) {
            DAActivityRecord activity = findActivity(token);
            DATaskRecord task = activity != null ? activity.task : null;
            return handleStartActivitiesRequestLocked(task, activity, intents, options);
        }
    }

    /**
     * Returns the proxy intent the caller must start, or null when the request was handled here by
     * a new intent, a task move or a start from another task or the host.
     */
    public Intent startActivity(IBinder token, String resolvedType, Intent intent, ActivityInfo activityInfo, Bundle options, int requestCode) {
        synchronized (mTasks) {
            DAActivityRecord activity = findActivity(token);
            DATaskRecord task = activity != null ? activity.task : null;
            return handleStartActivityRequestLocked(task, activity, resolvedType, intent, activityInfo, options, requestCode);
        }
    }

    /**
     * Starts the proxies from inside the target task through its top live activity's process.
     * False when the task has no live activity or the remote call throws, and the caller then
     * falls back to starting from the host.
     */
    private boolean startActivitiesBy(DATaskRecord thatTask, Intent[] proxyIntents, Bundle options) {
        DAActivityRecord activity = getTopActivity(thatTask);
        if (activity == null) {
            return false;
        }
        try {
            return activity.process.client.startActivities(activity.token, proxyIntents, options);
        } catch (RemoteException re) {
            re.printStackTrace();
        }
        return false;
    }

    /**
     * The proxy is built with that task's base intent and forceNewTask true, so the top activity's
     * class name is embedded as the caller. A dead process marks both the activity and its
     * process, so the next sweep drops all of that process's records. Any other failure marks the
     * activity and makes a best-effort stop. No sweep is scheduled here; the caller does that when
     * false comes back.
     */
    private boolean startActivityBy(DATaskRecord thatTask, String resolvedType, Intent intent, ActivityInfo activityInfo, String affinity, Bundle options) {
        boolean success;
        DAActivityRecord activity = getTopActivity(thatTask);
        if (activity == null) {
            return false;
        }
        Intent proxyIntent = makeActivityProxyIntent(activity, resolvedType, intent, activityInfo, affinity, thatTask.baseIntent, ClearTarget.NOTHING, true, false);
        try {
            success = activity.process.client.startActivity(activity.token, proxyIntent, options);
        } catch (DeadObjectException e) {
            activity.marked = true;
            activity.process.marked = true;
            success = false;
        } catch (Throwable e) {
            success = false;
            activity.marked = true;
            e.printStackTrace();
            try {
                activity.process.client.stopActivity(activity.token);
            } catch (Throwable ignored) {
            }
        }
        return success;
    }

    /**
     * Used when no target task record exists. The proxy's base intent is the requested intent
     * itself, and MULTIPLE_TASK, NEW_TASK and NEW_DOCUMENT make the system open a fresh task for
     * it. Nothing starts when makeActivityProxyIntent returns null because no process name was
     * resolved.
     */
    private void doRequestedStartActivityFromAMS(DAActivityRecord caller, String resolvedType, Intent intent, ActivityInfo activityInfo, String affinity, Bundle options) {
        Intent proxyIntent = makeActivityProxyIntent(caller, resolvedType, intent, activityInfo, affinity, intent, ClearTarget.NOTHING, true, false);
        if (proxyIntent != null) {
            proxyIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            proxyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            proxyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            IActivityManagerHook.SKIP_START_ACTIVITY_HOOK.set(true);
            host.startActivity(proxyIntent, options);
            IActivityManagerHook.SKIP_START_ACTIVITY_HOOK.set(false);
        }
    }

    /**
     * Same marking as clearTarget with keepTarget false, matched against the new record's
     * component, plus the sweep scheduling. onActivityCreate calls it before appending the new
     * record, so TOP marks the earlier instance and everything above it.
     */
    private void handleClearTargetLocked(DATaskRecord task, DAActivityRecord activity, ClearTarget clearTarget) {
        boolean changed = false;
        if (task == null) {
            // Do nothing
        } else if (clearTarget == ClearTarget.TASK) {
            int m = task.activities.size();
            for (int j = 0; j < m; j++) {
                task.activities.get(j).marked = true;
                changed = true;
            }
        } else if (clearTarget == ClearTarget.ACTIVITY) {
            int m = task.activities.size();
            for (int j = 0; j < m; j++) {
                DAActivityRecord a = task.activities.get(j);
                if (a.component.equals(activity.component)) {
                    a.marked = true;
                    changed = true;
                }
            }
        } else if (clearTarget == ClearTarget.TOP) {
            int targetIndex = -1;
            int m = task.activities.size();
            for (int j = m - 1; j >= 0; j--) {
                DAActivityRecord a = task.activities.get(j);
                if (a.component.equals(activity.component)) {
                    targetIndex = j;
                    break;
                }
            }
            if (targetIndex >= 0) {
                for (int j = targetIndex; j < task.activities.size(); j++) {
                    task.activities.get(j).marked = true;
                    changed = true;
                }
            }
        }

        if (changed) {
            scheduleSweepTaskRecord();
        }
    }

    /**
     * The target task is decided from the first intent alone; the rest follow it. Overrides apply
     * in order: document mode, then NEW_TASK (which beats document mode), else a singleTask launch
     * mode. The array comes back only when the target is the caller's task, so the caller starts
     * it. Otherwise null is returned after the intents were started from another task or from the
     * host.
     */
    private Intent[] handleStartActivitiesRequestLocked(DATaskRecord caller, DAActivityRecord callerActivity, Intent[] intents, Bundle options) {
        if (intents == null || intents.length == 0) {
            return intents;
        }

        TargetTask targetTask = TargetTask.CURRENT;

        Intent intent = intents[0];
        PackageManager pm = host.getPackageManager();
        ActivityInfo activityInfo = intent.resolveActivityInfo(pm, 0);
        if (activityInfo == null) {
            throw new ActivityNotFoundException(intent.toString());
        }

        // A singleInstance task holds only its one activity, so anything it launches must go to
        // another task.
        if (caller != null && caller.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // CLEAR_TOP takes precedence over REORDER_TO_FRONT, matching the single-start path.
        if (hasFlag(intent, Intent.FLAG_ACTIVITY_CLEAR_TOP)) {
            removeFlag(intent, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }

        // CLEAR_TASK only has meaning together with NEW_TASK, so without it the flag is dropped
        // from the caller's intent.
        if (hasFlag(intent, Intent.FLAG_ACTIVITY_CLEAR_TASK)) {
            if (!hasFlag(intent, Intent.FLAG_ACTIVITY_NEW_TASK)) {
                removeFlag(intent, Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
        }

        switch (activityInfo.documentLaunchMode) {
            case ActivityInfo.DOCUMENT_LAUNCH_NEVER: {
                break;
            }

            case ActivityInfo.DOCUMENT_LAUNCH_INTO_EXISTING: {
                targetTask = TargetTask.DOCUMENT;
                break;
            }

            case ActivityInfo.DOCUMENT_LAUNCH_ALWAYS: {
                targetTask = TargetTask.MULTIPLE;
                break;
            }
        }
        // NEW_TASK overrides any target chosen from the document launch mode.
        if (hasFlag(intent, Intent.FLAG_ACTIVITY_NEW_TASK)) {
            if (hasFlag(intent, Intent.FLAG_ACTIVITY_MULTIPLE_TASK)) {
                targetTask = TargetTask.MULTIPLE;
            } else {
                targetTask = TargetTask.AFFINITY;
            }
        } else {
            if (activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                if (hasFlag(intent, Intent.FLAG_ACTIVITY_MULTIPLE_TASK)) {
                    targetTask = TargetTask.MULTIPLE;
                } else {
                    targetTask = TargetTask.AFFINITY;
                }
            }
        }

        // With no tracked caller task there is nothing to stay in, so the request falls back to an
        // affinity lookup.
        if (caller == null && targetTask == TargetTask.CURRENT) {
            targetTask = TargetTask.AFFINITY;
        }

        String affinity = getActivityAffinity(activityInfo);
        DATaskRecord targetTaskRecord = null;
        if (targetTask == TargetTask.AFFINITY) {
            targetTaskRecord = findTaskByAffinity(affinity);
        } else if (targetTask == TargetTask.DOCUMENT) {
            // A copy with an explicit component is matched, leaving the caller's intent untouched,
            // because findTaskByDocument needs a non-null component.
            targetTaskRecord = findTaskByDocument(new Intent(intent).setComponent(new ComponentName(activityInfo.packageName, activityInfo.name)));
        } else if (targetTask == TargetTask.CURRENT) {
            targetTaskRecord = caller;
        }

        // When a task was found, its affinity is stamped on the proxies so they describe the task
        // they land in rather than the activity's own affinity.
        affinity = targetTaskRecord != null ? targetTaskRecord.affinity : affinity;
        Intent[] proxyIntents = makeActivityProxyIntents(callerActivity, intents, targetTaskRecord, affinity);

        // Reached for MULTIPLE or when no task matched; NEW_TASK on the first proxy makes the
        // system open a task, and null tells the caller nothing is left to start.
        if (targetTaskRecord == null) {
            IActivityManagerHook.SKIP_START_ACTIVITIES_HOOK.set(true);
            proxyIntents[0].addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            host.startActivities(proxyIntents, options);
            IActivityManagerHook.SKIP_START_ACTIVITIES_HOOK.set(false);
            return null;
        }

        if (targetTaskRecord == caller) {
            return proxyIntents;
        }

        // Falls back to a host start in a new task when the target task has no live top activity
        // or the remote start failed.
        if (!startActivitiesBy(targetTaskRecord, proxyIntents, options)) {
            IActivityManagerHook.SKIP_START_ACTIVITIES_HOOK.set(true);
            proxyIntents[0].addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            host.startActivities(proxyIntents, options);
            IActivityManagerHook.SKIP_START_ACTIVITIES_HOOK.set(false);
        }
        return null;
    }

    /**
     * Unresolvable intents are skipped, so the result can be shorter than the input. Intents for
     * other packages pass through, their data replaced by a content provider proxy Uri when one is
     * returned; these are the caller's own objects, mutated in place. Host activities without a
     * bundle id for the class also pass through unchanged. The others are wrapped in a proxy whose
     * base intent is the first intent and whose clear target is 0.
     */
    private Intent[] makeActivityProxyIntents(DAActivityRecord caller, Intent[] intents, DATaskRecord task, String affinity) {
        int callerTaskId = caller != null ? caller.task.taskId : 0;
        Intent proxyIntent;
        List<Intent> proxyIntents = new ArrayList<>();
        for (Intent intent : intents) {
            ActivityInfo activityInfo = intent.resolveActivityInfo(host.getPackageManager(), 0);
            if (activityInfo == null) {
                continue;
            }
            if (!TextUtils.equals(host.getPackageName(), activityInfo.packageName)) {
                Uri proxy = IntentMaker.createContentProviderProxyIfNeeded(intent);
                if (proxy != null) {
                    intent.setData(proxy);
                }
                proxyIntents.add(intent);
            } else if (DAClient.getBundleIdForComponent(activityInfo.name, 0) == null) {
                proxyIntents.add(intent);
            } else {
                proxyIntent = IntentMaker.createActivityProxyIntent(DAClient.getRealProcessName(Utils.getProcessName(activityInfo.processName, activityInfo.packageName)), intent, caller != null ? caller.component.getClassName() : null, affinity, intents[0], Utils.isDialogStyle(host, activityInfo.getThemeResource()), 0, callerTaskId, activityInfo);

                duplicateFlagsIfNeeded(proxyIntent, intent);
                // A task with no live top activity, including a null task, means the proxy must
                // start a fresh task, hence NEW_TASK and MULTIPLE_TASK.
                DAActivityRecord topActivity = getTopActivity(task);
                boolean singleTask = topActivity == null;
                if (singleTask) {
                    proxyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                }

                proxyIntents.add(proxyIntent);
            }
        }

        return proxyIntents.toArray(new Intent[0]);
    }

    /**
     * Only the KEEP_FLAGS bits carry over, added to the proxy's existing flags. E.g.
     * FORWARD_RESULT | CLEAR_TOP on the intent adds only FORWARD_RESULT to the proxy.
     */
    public static void duplicateFlagsIfNeeded(Intent proxyIntent, Intent intent) {
        int itemFlags = intent.getFlags();
        int flags = itemFlags & KEEP_FLAGS;
        addFlag(proxyIntent, flags);
    }


    /**
     * Marks, in every task other than thisTask, each activity that allows task reparenting and
     * shares the affinity. thisTask may be null, in which case all tasks are scanned. Returns
     * whether anything was marked, so the caller can schedule a sweep.
     */
    private boolean reparentTasks(DATaskRecord thisTask, String affinity) {
        boolean changed = false;
        int n = mTasks.size();
        for (int i = 0; i < n; i++) {
            DATaskRecord task = mTasks.valueAt(i);
            if (task == thisTask) {
                continue;
            }
            for (DAActivityRecord activity : task.activities) {
                if ((activity.activityFlags & ActivityInfo.FLAG_ALLOW_TASK_REPARENTING) != 0 &&
                        TextUtils.equals(activity.affinity, affinity)) {
                    activity.marked = true;
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * Delivers the requested intent itself, not a proxy, to the existing activity; a remote
     * failure is only logged and the launch still counts as handled.
     */
    private void sendNewIntent(DAActivityRecord activity, Intent proxyIntent) {
        try {
            activity.process.client.sendNewIntent(activity.token, proxyIntent);
        } catch (RemoteException re) {
            re.printStackTrace();
        }
    }

    /**
     * True only for a component in the host package whose class DAClient reports as an activity
     * proxy; null gives false.
     */
    private boolean isPluginActivity(ComponentName component) {
        return component != null &&
                TextUtils.equals(component.getPackageName(), host.getPackageName()) &&
                DAClient.isActivityProxy(component.getClassName());
    }

    private Intent handleStartActivityRequestLocked(DATaskRecord callerTask, DAActivityRecord callerActivity, String resolvedType, Intent intent, ActivityInfo activityInfo, Bundle options, int requestCode) {
        // A non-negative requestCode means a result is expected. Without NEW_TASK or CLEAR_TOP the
        // start is forced to a new instance, which also keeps the caller's class name in the proxy
        // and blocks reuse of the top activity in the caller's task. E.g. requestCode 0 with
        // neither flag gives true; requestCode -1 gives false.
        boolean forceNewTask = requestCode >= 0
                && !hasFlag(intent, Intent.FLAG_ACTIVITY_NEW_TASK)
                && !hasFlag(intent, Intent.FLAG_ACTIVITY_CLEAR_TOP);

        boolean forwardResult = hasFlag(intent, Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        // Fills in the resolved component on the caller's intent so later component comparisons
        // and document lookup have one to compare.
        if (intent.getComponent() == null) {
            intent.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
        }

        TargetTask targetTask = TargetTask.CURRENT;
        boolean singleTop = false;
        boolean prepareTargetTask = false;
        ClearTarget clearTarget = ClearTarget.NOTHING;

        // callerTask.launchMode is the launch mode of the activity that created that task record.
        if (callerTask != null && callerTask.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if (hasFlag(intent, Intent.FLAG_ACTIVITY_CLEAR_TOP)) {
            clearTarget = ClearTarget.TOP;
            removeFlag(intent, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }

        if (hasFlag(intent, Intent.FLAG_ACTIVITY_CLEAR_TASK)) {
            if (hasFlag(intent, Intent.FLAG_ACTIVITY_NEW_TASK)) {
                clearTarget = ClearTarget.TASK;
            } else {
                removeFlag(intent, Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
        }

        // INTO_EXISTING reuses the document's task and clears it entirely; ALWAYS never reuses
        // one.
        switch (activityInfo.documentLaunchMode) {
            case ActivityInfo.DOCUMENT_LAUNCH_NEVER: {
                break;
            }

            case ActivityInfo.DOCUMENT_LAUNCH_INTO_EXISTING: {
                clearTarget = ClearTarget.TASK;
                targetTask = TargetTask.DOCUMENT;
                break;
            }

            case ActivityInfo.DOCUMENT_LAUNCH_ALWAYS: {
                targetTask = TargetTask.MULTIPLE;
                break;
            }
        }

        // NEW_TASK overrides the document mode's target, and prepareTargetTask records that the
        // launch aims at a task root.
        if (hasFlag(intent, Intent.FLAG_ACTIVITY_NEW_TASK)) {
            prepareTargetTask = true;
            if (hasFlag(intent, Intent.FLAG_ACTIVITY_MULTIPLE_TASK)) {
                targetTask = TargetTask.MULTIPLE;
            } else {
                targetTask = TargetTask.AFFINITY;
            }
        }

        // singleTop comes from the flag or the launch mode. singleTask and singleInstance force an
        // affinity target and TOP clearing, overriding a TASK clear chosen earlier. E.g. a
        // singleTask activity started with NEW_TASK | CLEAR_TASK ends with TOP, and with
        // MULTIPLE_TASK it gets a fresh task.
        singleTop = hasFlag(intent, Intent.FLAG_ACTIVITY_SINGLE_TOP);
        switch (activityInfo.launchMode) {
            case ActivityInfo.LAUNCH_SINGLE_TOP: {
                singleTop = true;
                break;
            }
            case ActivityInfo.LAUNCH_SINGLE_TASK: {
                targetTask = TargetTask.AFFINITY;
                clearTarget = ClearTarget.TOP;
                prepareTargetTask = true;
                singleTop = true;

                if (hasFlag(intent, Intent.FLAG_ACTIVITY_MULTIPLE_TASK)) {
                    targetTask = TargetTask.MULTIPLE;
                }
                break;
            }

            case ActivityInfo.LAUNCH_SINGLE_INSTANCE: {
                clearTarget = ClearTarget.TOP;
                targetTask = TargetTask.AFFINITY;
                prepareTargetTask = true;
                singleTop = true;
                break;
            }
        }

        // REORDER_TO_FRONT becomes an ACTIVITY clear only when nothing else was chosen. Only TOP
        // is applied below; the other targets reach the new activity through the proxy's clear
        // target and are applied by onActivityCreate.
        if (clearTarget == ClearTarget.NOTHING && hasFlag(intent, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)) {
            clearTarget = ClearTarget.ACTIVITY;
        }

        boolean reparent = hasFlag(intent, Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        if (callerTask == null && targetTask == TargetTask.CURRENT) {
            targetTask = TargetTask.AFFINITY;
        }

        String affinity = getActivityAffinity(activityInfo);
        DATaskRecord targetTaskRecord = null;
        if (targetTask == TargetTask.AFFINITY) {
            targetTaskRecord = findTaskByAffinity(affinity);
        } else if (targetTask == TargetTask.DOCUMENT) {
            targetTaskRecord = findTaskByDocument(intent);
        } else if (targetTask == TargetTask.CURRENT) {
            targetTaskRecord = callerTask;
        }

        boolean sweep = false;
        if (reparent) {
            sweep = sweep || reparentTasks(targetTaskRecord, affinity);
        }

        // Multiprocess activities run in the caller's process, so activityInfo's process name is
        // overwritten before it is used to build a proxy.
        if ((activityInfo.flags & ActivityInfo.FLAG_MULTIPROCESS) != 0) {
            if (callerActivity != null && callerActivity.process != null) {
                activityInfo.processName = callerActivity.process.processName;
            }
        }

        boolean skipStart = false;
        // No task matched (or MULTIPLE was chosen), so the activity is started from the host in a
        // fresh task and nothing is returned to the caller.
        if (targetTaskRecord == null) {
            doRequestedStartActivityFromAMS(callerActivity, resolvedType, intent, activityInfo, affinity, options);
            skipStart = true;
        } else if (targetTaskRecord == callerTask) {
            mActivityManager.moveTaskToFront(targetTaskRecord.taskId, 0);
            // A task-root launch that is not forced new, not clearing to top, and matches the
            // task's live root intent just brings the existing task forward.
            skipStart = prepareTargetTask
                    && !forceNewTask
                    && clearTarget != ClearTarget.TOP
                    && targetTaskRecord.baseIntent != null
                    && isIntentEquals(targetTaskRecord.baseIntent, intent)
                    && getTopActivity(targetTaskRecord) != null;
            // With TOP and keepTarget true, records above the newest matching one are marked, so
            // getTopActivity can then return that match. E.g. [A, B, C] starting B with CLEAR_TOP
            // marks C, and B receives the new intent. With NEW_TASK and CLEAR_TASK a new instance
            // is still started afterwards.
            if (singleTop) {
                if (clearTarget == ClearTarget.TOP) {
                    sweep = clearTarget(targetTaskRecord, clearTarget, intent.getComponent(), singleTop) || sweep;
                }
                if (!forceNewTask) {
                    DAActivityRecord activity = getTopActivity(targetTaskRecord);
                    if (activity != null && intent.getComponent().equals(activity.component)) {
                        skipStart = true;
                        sendNewIntent(activity, intent);
                        if (hasFlag(intent, Intent.FLAG_ACTIVITY_NEW_TASK) &&
                                hasFlag(intent, Intent.FLAG_ACTIVITY_CLEAR_TASK)) {
                            skipStart = false;
                        }
                    }
                }
            }
        } else {
            // A different existing task: it is brought forward and, under singleTop, its matching
            // top activity receives the intent instead of a new instance.
            mActivityManager.moveTaskToFront(targetTaskRecord.taskId, 0);

            if (singleTop) {
                if (clearTarget == ClearTarget.TOP) {
                    sweep = clearTarget(targetTaskRecord, clearTarget, intent.getComponent(), singleTop) || sweep;
                }
                DAActivityRecord activity = getTopActivity(targetTaskRecord);
                if (activity != null && intent.getComponent().equals(activity.component)) {
                    skipStart = true;
                    sendNewIntent(activity, intent);
                }
            }

            if (!skipStart) {
                // Starting through that task is needed only when clearing to top, when the task
                // has no root intent, or when the intent differs from the root; an intent equal to
                // the root just brings the task forward.
                if (clearTarget == ClearTarget.TOP
                        || targetTaskRecord.baseIntent == null
                        || !isIntentEquals(targetTaskRecord.baseIntent, intent)) {
                    if (!startActivityBy(targetTaskRecord, resolvedType, intent, activityInfo, targetTaskRecord.affinity, options)) {
                        String msg = String.format(Locale.ROOT, "Failed to start activity %s on task %d with affinity %s", intent, targetTaskRecord.taskId, targetTaskRecord.affinity);
                        // The start failed, so a sweep is scheduled to drop the records marked by
                        // startActivityBy, and skipStart stays false so a proxy is returned below
                        // for the caller to start.
                        sweep = true || sweep;
                    } else {
                        skipStart = true;
                    }
                } else {
                    skipStart = true;
                }
            }
        }

        if (sweep) {
            scheduleSweepTaskRecord();
        }

        // Reached for the caller's own task or after a failed start in another task, so
        // targetTaskRecord is non-null here. With no live top activity the proxy uses the intent
        // itself as base and opens a fresh task; otherwise it carries the task's root intent. The
        // result may be null when no process name could be resolved.
        if (!skipStart) {
            DATaskRecord task = targetTaskRecord;
            DAActivityRecord topActivity = getTopActivity(task);
            boolean singleTask = topActivity == null;

            Intent proxyIntent = makeActivityProxyIntent(callerActivity, resolvedType, intent, activityInfo, targetTaskRecord.affinity, singleTask ? intent : targetTaskRecord.baseIntent, clearTarget, forceNewTask, forwardResult);

            if (proxyIntent != null) {
                if (singleTask) {
                    proxyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                }
            }
            return proxyIntent;
        }
        return null;
    }

    /**
     * Null when DAActivityManager resolves no real process name. The caller's class name is
     * embedded for result forwarding, where resolvedType takes precedence when non-null, or for
     * forced-new starts. The caller's task id (0 without a caller), the dialog style, the
     * clear-target ordinal and the KEEP_FLAGS bits are stored on the proxy.
     */
    private Intent makeActivityProxyIntent(DAActivityRecord callerActivity, String resolvedType, Intent intent, ActivityInfo activityInfo, String affinity, Intent baseIntent, ClearTarget clearTarget, boolean forceNewTask, boolean forwardResult) {
        int callerTaskId = callerActivity != null ? callerActivity.task.taskId : 0;
        String realProcessName = mDAActivityManager.getRealProcessName(activityInfo.processName, true, IntentMaker.activityReason(activityInfo, intent));
        if (realProcessName != null) {
            String clsName = null;
            if (forwardResult) {
                if (resolvedType != null) {
                    clsName = resolvedType;
                } else if (callerActivity != null) {
                    clsName = callerActivity.component.getClassName();
                }
            } else if (forceNewTask && callerActivity != null) {
                clsName = callerActivity.component.getClassName();
            }

            Intent proxyIntent = IntentMaker.createActivityProxyIntent(realProcessName, intent, clsName, affinity, baseIntent, Utils.isDialogStyle(host, activityInfo.getThemeResource()), clearTarget.ordinal(), callerTaskId, activityInfo);
            duplicateFlagsIfNeeded(proxyIntent, intent);
            return proxyIntent;
        }
        return null;
    }

    /**
     * Finds the record for the token, searching from the top, then steps offset positions, where
     * negative means lower in the task. It returns that record's theme, optionally only when both
     * share a package. E.g. [A, B, C], token C, offset -1 gives B's theme. Marked records count,
     * and -1 means not found or out of range.
     */
    public int getActivityThemeId(int taskId, IBinder activityToken, int offset, boolean checkPackage) {
        synchronized (mTasks) {
            DATaskRecord task = mTasks.get(taskId);
            if (task != null) {
                int index = -1;
                for (int i = task.activities.size() - 1; i > -1; i--) {
                    if (task.activities.get(i).token == activityToken) {
                        index = i;
                        break;
                    }
                }
                if (index > -1) {
                    DAActivityRecord origin = task.activities.get(index);
                    index += offset;
                    if (index > -1 && index < task.activities.size()) {
                        DAActivityRecord a = task.activities.get(index);
                        if (!checkPackage || TextUtils.equals(origin.component.getPackageName(), a.component.getPackageName())) {
                            return task.activities.get(index).themeId;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Fetches every recent task, rewrites or drops entries that expose proxy components, then
     * trims to maxNum, so the limit applies to the surviving entries. For tracked ids, proxy base
     * and top activities are replaced by the task's root component or top record, or the entry is
     * dropped when nothing can replace them. Entries with id -1 have no record to map to, so any
     * that show a proxy are dropped.
     */
    public List<RecentTaskInfo> getRecentTasks(int maxNum, int flags) {
        IActivityManagerHook.SKIP_GET_RECENT_TASKS_HOOK.set(true);
        List<RecentTaskInfo> recentTaskInfos = mActivityManager.getRecentTasks(Integer.MAX_VALUE, flags);
        IActivityManagerHook.SKIP_GET_RECENT_TASKS_HOOK.set(false);
        synchronized (mTasks) {
            for (int i = 0; i < recentTaskInfos.size(); i++) {
                RecentTaskInfo recentTaskInfo = recentTaskInfos.get(i);
                if (recentTaskInfo.id != -1) {
                    DATaskRecord taskRecord = mTasks.get(recentTaskInfo.id);
                    if (isPluginActivity(recentTaskInfo.origActivity)) {
                        recentTaskInfo.origActivity = null;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (isPluginActivity(recentTaskInfo.baseActivity)) {
                            if (taskRecord != null && taskRecord.baseIntent != null && taskRecord.baseIntent.getComponent() != null) {
                                recentTaskInfo.baseActivity = taskRecord.baseIntent.getComponent();
                            } else {
                                // remove(i--) makes the loop's i++ land on the entry that shifted
                                // into this slot.
                                recentTaskInfos.remove(i--);
                                continue;
                            }
                        }
                        if (isPluginActivity(recentTaskInfo.topActivity)) {
                            if (taskRecord == null
                                    || ((taskRecord.baseIntent == null || taskRecord.baseIntent.getComponent() == null)
                                    && taskRecord.activities.size() == 0)) {
                                recentTaskInfos.remove(i--);
                                continue;
                            }
                            if (taskRecord.activities.size() != 0) {
                                // Uses the last tracked record even if it is marked, so a closing
                                // activity can still be reported as top.
                                recentTaskInfo.topActivity = taskRecord.activities.get(taskRecord.activities.size() - 1).component;
                            } else {
                                recentTaskInfo.topActivity = taskRecord.baseIntent.getComponent();
                            }
                        }

                    }

                    // A base intent that decodes as a proxy is replaced by the Intent in the
                    // pair's first slot.
                    Pair componentPair = IntentMaker.decodeActivityProxyIntent(recentTaskInfo.baseIntent);
                    if (componentPair != null && componentPair.first != null) {
                        recentTaskInfo.baseIntent = (Intent) componentPair.first;
                    }
                } else {
                    if (isPluginActivity(recentTaskInfo.origActivity)) {
                        recentTaskInfo.origActivity = null;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (isPluginActivity(recentTaskInfo.baseActivity) || isPluginActivity(recentTaskInfo.topActivity))) {
                        recentTaskInfos.remove(i--);
                        continue;
                    }
                    if (IntentMaker.decodeActivityProxyIntent(recentTaskInfo.baseIntent) != null) {
                        recentTaskInfos.remove(i--);
                    }
                }
            }

            // Drops entries from index maxNum onward; e.g. 7 surviving entries with maxNum 5
            // leaves the first 5.
            if (recentTaskInfos.size() > maxNum) {
                while (maxNum < recentTaskInfos.size()) {
                    recentTaskInfos.remove(maxNum);
                }
            }
            return recentTaskInfos;
        }
    }

    /**
     * Finds the task holding the token, then returns the system's running-task entry for that id,
     * already rewritten by getRunningTasks. Null when the token is untracked (taskId stays -1),
     * when the system no longer lists the task, or when the task was opened from another task that
     * is still tracked.
     */
    public RunningTaskInfo getRunningTask(IBinder activityToken) {
        int taskId = -1;
        synchronized (mTasks) {
            int n = mTasks.size();
            for (int i = 0; i < n; i++) {
                DATaskRecord task = mTasks.valueAt(i);
                int m = task.activities.size();
                for (int j = 0; j < m; j++) {
                    DAActivityRecord activity = task.activities.get(j);
                    if (activity.token == activityToken) {
                        taskId = activity.task.taskId;
                        int callerTaskId = activity.task.callerTaskId;
                        if (callerTaskId != 0 && mTasks.get(callerTaskId) != null) {
                            return null;
                        }
                        break;
                    }
                }
            }
        }

        List<RunningTaskInfo> runningTaskInfos = null;
        if (taskId > 0) {
            runningTaskInfos = getRunningTasks(Integer.MAX_VALUE);
            for (RunningTaskInfo runningTaskInfo: runningTaskInfos) {
                if (runningTaskInfo.id == taskId) {
                    return runningTaskInfo;
                }
            }
        }
        return null;
    }

    /**
     * Same rewriting as getRecentTasks for base and top activities, then trimming to maxNum.
     * numActivities is replaced by the tracked record count, which includes marked records still
     * awaiting a sweep.
     */
    public List<RunningTaskInfo> getRunningTasks(int maxNum) {
        IActivityManagerHook.SKIP_GET_TASKS_HOOK.set(true);
        List<RunningTaskInfo> runningTaskInfos = mActivityManager.getRunningTasks(Integer.MAX_VALUE);
        IActivityManagerHook.SKIP_GET_TASKS_HOOK.set(false);
        synchronized (mTasks) {
            for (int i = 0; i < runningTaskInfos.size(); i++) {
                RunningTaskInfo runningTaskInfo = runningTaskInfos.get(i);
                DATaskRecord taskRecord = mTasks.get(runningTaskInfo.id);
                if (isPluginActivity(runningTaskInfo.baseActivity)) {
                    if (taskRecord != null && taskRecord.baseIntent != null && taskRecord.baseIntent.getComponent() != null) {
                        runningTaskInfo.baseActivity = taskRecord.baseIntent.getComponent();
                    } else {
                        runningTaskInfos.remove(i--);
                        continue;
                    }
                }

                if (isPluginActivity(runningTaskInfo.topActivity)) {
                    if (taskRecord == null
                            || ((taskRecord.baseIntent == null || taskRecord.baseIntent.getComponent() == null)
                            && taskRecord.activities.size() == 0)) {
                        runningTaskInfos.remove(i--);
                        continue;
                    }
                    if (taskRecord.activities.size() != 0) {
                        runningTaskInfo.topActivity = taskRecord.activities.get(taskRecord.activities.size() - 1).component;
                    } else {
                        runningTaskInfo.topActivity = taskRecord.baseIntent.getComponent();
                    }
                }


                if (taskRecord != null) {
                    runningTaskInfo.numActivities = taskRecord.activities.size();
                }
            }

            if (runningTaskInfos.size() > maxNum) {
                while (maxNum < runningTaskInfos.size()) {
                    runningTaskInfos.remove(maxNum);
                }
            }
            return runningTaskInfos;
        }
    }

    /**
     * Finds the record for the token, then returns a value for the first task, in ascending id
     * order, that holds any record with the same class name. That can be a different task from the
     * token's own.
     */
    public String getTaskTopPackage(IBinder activityToken) {
        synchronized (mTasks) {
            DAActivityRecord activityRecord = findActivity(activityToken);
            if (activityRecord != null && activityRecord.component != null) {
                int n = mTasks.size();
                for (int i = 0; i < n; i++) {
                    DATaskRecord taskRecord = mTasks.valueAt(i);
                    int m = taskRecord.activities.size();
                    for (int j = 0; j < m; j++) {
                        ComponentName componentName = taskRecord.activities.get(j).component;
                        if (componentName == null || !TextUtils.equals(componentName.getClassName(), activityRecord.component.getClassName())) {
                            continue;
                        }

                        // The explicit package of that task's base intent is returned; it is null when
                        // that intent names only a component or the task has no base intent.
                        return taskRecord.baseIntent != null ? taskRecord.baseIntent.getPackage() : null;
                    }
                }
            }
        }
        return null;
    }

}
