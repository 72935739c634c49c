/*
 * Redirects activity launches inside this process and relays activity, service, broadcast and task
 * events to a remote IDAActivityManager. A Handler.Callback installed on the ActivityThread's main
 * handler sees launch and relaunch messages before the thread handles them. A proxy intent is
 * decoded back into the real intent and ActivityInfo and patched into the pending launch record;
 * other launches are reported as host activities. Lifecycle callbacks on the host Application
 * apply themes and report destruction, skipping activities that are being relaunched. initialize
 * must run once before getInstance returns anything but null.
 */
package com.da.internal.client;

import Reflection.android.app.ActivityClient;
import Reflection.android.app.ActivityManagerNativeOreo;
import Reflection.android.app.ActivityManagerNative_;
import Reflection.android.app.ActivityTaskManager;
import Reflection.android.app.ActivityThreadL;
import Reflection.android.app.ActivityThreadNMR1;
import Reflection.android.app.ActivityThreadP;
import Reflection.android.app.ActivityThreadQ;
import Reflection.android.app.ActivityThreadS;
import Reflection.android.app.ActivityThread_;
import Reflection.android.app.Activity_;
import Reflection.android.app.ContextImpl_;
import Reflection.android.app.IActivityClientController_;
import Reflection.android.app.IActivityManagerL;
import Reflection.android.app.IActivityManagerNougat;
import Reflection.android.app.IActivityManager_;
import Reflection.android.app.IActivityTaskManagerQ;
import Reflection.android.app.servertransaction.ClientTransaction;
import Reflection.android.app.servertransaction.LaunchActivityItem_;
import Reflection.android.content.ContentProviderNative_;
import Reflection.android.os.Handler_;
import Reflection.com.android.internal.R_DA;
import Reflection.com.android.internal.content.ReferrerIntent;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.RemoteException;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.da.internal.ContentProviderCompat;
import com.da.internal.IntentMaker;
import com.da.internal.PendingResultInfo;
import com.da.internal.Utils;
import com.da.internal.server.IDAActivityManager;
import com.da.internal.server.task.DATaskStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class LocalActivityService {
	/**
	 * Value compared with msg.what. From API 28 a launch arrives as an EXECUTE_TRANSACTION message
	 * carrying a ClientTransaction, so that constant is used; earlier versions use
	 * H.LAUNCH_ACTIVITY.
	 */
	private static final int LAUNCH_ACTIVITY;
	private static final int RELAUNCH_ACTIVITY;

	static {
		LAUNCH_ACTIVITY = (Build.VERSION.SDK_INT >= 28 ? ActivityThreadP.H.EXECUTE_TRANSACTION : ActivityThread_.H.LAUNCH_ACTIVITY).get();
		RELAUNCH_ACTIVITY = (Build.VERSION.SDK_INT >= 28 ? ActivityThreadP.H.RELAUNCH_ACTIVITY : ActivityThread_.H.RELAUNCH_ACTIVITY).get();
	}

	private final Application mHost;
	private final IDAActivityManager mDAActivityManager;

	private final Object mActivityThread;
	private final Handler mActivityThreadHandler;

	/**
	 * Tokens that have received a relaunch message. The destroy that belongs to a relaunch
	 * consumes the token here instead of being reported, so the caller entry survives the
	 * recreation.
	 */
	private final Set<IBinder> mPendingRelaunchActivities;
	/**
	 * Maps an activity token to the caller activity name taken from its launch extras.
	 * getCallerActivity reads it, and the entry is dropped only on a real destroy.
	 */
	private final Map<IBinder, String> mCallerActivities;
	/**
	 * Maps broadcast tokens to receivers that have not finished yet. Every access synchronizes on
	 * the map itself.
	 */
	private final Map<IBinder, BroadcastReceiver.PendingResult> mPendingBroadcasts;
	private final ActivityThreadCallback mActivityThreadCallback;

	private final Application.ActivityLifecycleCallbacks mActivityCallback = new Application.ActivityLifecycleCallbacks() {
		// Uses the ActivityInfo on the activity, which the launch hook has already replaced with
		// the target's. It applies that theme, then honours windowShowWallpaper by drawing the
		// wallpaper as the window background.
		private void handleActivityCreate(Activity activity) {
			ActivityInfo info = Activity_.mActivityInfo.get(activity);
			if (info != null) {
				// A theme resource of 0 means none is declared, so the activity keeps its current
				// theme.
				if (info.getThemeResource() != 0) {
					activity.setTheme(info.getThemeResource());
				}
			}

			TypedArray themeTypedArray = activity.obtainStyledAttributes(R_DA.styleable.Window.get());
			if (themeTypedArray != null) {
				if (themeTypedArray.getBoolean(R_DA.styleable.Window_windowShowWallpaper.get(), false)) {
					// The wallpaper drawable is read only when the host holds
					// READ_EXTERNAL_STORAGE; otherwise the window keeps its theme background.
					if (mHost.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
						android.app.WallpaperManager wm = android.app.WallpaperManager.getInstance(activity);
						activity.getWindow().setBackgroundDrawable(wm.getDrawable());
					}
				}
				// The TypedArray is recycled whether or not the wallpaper branch ran.
				themeTypedArray.recycle();
			}
		}

		private void handleActivityDestroy(Activity activity) {
			IBinder token = Activity_.mToken.get(activity);
			// Set.remove returns true when a relaunch is pending, so that destroy only consumes
			// the mark. Otherwise the caller entry is dropped and the manager is told.
			if (token != null && !mPendingRelaunchActivities.remove(token)) {
				mCallerActivities.remove(token);
				reportActivityDestroy(token);
			}
		}

		@Override
		public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
			// Below Q there are no pre-callbacks, so the work is done here. From Q on it happens
			// in onActivityPreCreated, before the activity's onCreate, and this check stops it
			// running twice.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
				handleActivityCreate(activity);
			}
		}

		@Override
		public void onActivityStarted(@NonNull Activity activity) {

		}

		@Override
		public void onActivityResumed(@NonNull Activity activity) {

		}

		@Override
		public void onActivityPaused(@NonNull Activity activity) {

		}

		@Override
		public void onActivityStopped(@NonNull Activity activity) {

		}

		@Override
		public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

		}

		@Override
		public void onActivityDestroyed(@NonNull Activity activity) {
			// Same split as creation: from Q on, destruction is handled in onActivityPreDestroyed
			// instead.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
				handleActivityDestroy(activity);
			}
		}

		@RequiresApi(api = Build.VERSION_CODES.Q)
		@Override
		public void onActivityPreCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
			handleActivityCreate(activity);
		}

		@RequiresApi(api = Build.VERSION_CODES.Q)
		@Override
		public void onActivityPreDestroyed(@NonNull Activity activity) {
			handleActivityDestroy(activity);
		}
	};

	/**
	 * Passed as the int finish-task argument of finishActivity on N and later.
	 */
	private static final int DONT_FINISH_TASK_WITH_ACTIVITY = 0;

	/**
	 * Set at most once, by initialize.
	 */
	private static LocalActivityService _instance;

	/**
	 * A provider authority string may list several authorities separated by semicolons.
	 */
	private static final Pattern PATTERN_SEMICOLON = Pattern.compile(";");

	/**
	 * Registers the lifecycle callbacks and installs the handler callback. initialize guards
	 * against constructing twice, which would register both a second time.
	 */
	private LocalActivityService(Application host, IDAActivityManager dam, Object at) {
		this.mHost = host;
		this.mDAActivityManager = dam;
		this.mActivityThread = at;
		this.mActivityThreadHandler = ActivityThread_.getHandler.invoke(at);
		this.mPendingRelaunchActivities = new HashSet<>();
		this.mCallerActivities = new HashMap<>();
		this.mPendingBroadcasts = new HashMap<>();
		this.mActivityThreadCallback = new ActivityThreadCallback();
		this.mHost.registerActivityLifecycleCallbacks(mActivityCallback);

		setActivityThreadHandlerCallback();
	}

	/**
	 * Pre-N path. Walks up mParent to the top-level activity, reads its pending result, and asks
	 * the system to finish the token with that result. It then sets mFinished so a second call
	 * does nothing.
	 */
	private void finishActivityL(IBinder token, Activity ac) {
		Activity parent = ac;
		Activity p;
		// A child activity embedded in a parent has mParent set; the loop stops at the activity
		// whose mParent is null.
		while ((p = Activity_.mParent.get(parent)) != null) {
			parent = p;
		}

		if (parent != null && !Activity_.mFinished.get(parent)) {
			int resultCode;
			Intent resultData;

			// Result code and data are read together under the activity's monitor, the same lock
			// Activity.setResult uses, so both come from one setResult call.
			synchronized (parent) {
				resultCode = Activity_.mResultCode.get(parent);
				resultData = Activity_.mResultData.get(parent);
			}

			IActivityManagerL.finishActivity.invoke(ActivityManagerNative_.getDefault.invoke(), token, resultCode, resultData, false);
			Activity_.mFinished.set(parent, true);
		}
	}

	/**
	 * Same walk and result handling as finishActivityL. It passes an int finish-task flag instead
	 * of a boolean and fetches the manager through the Oreo accessor on O and later.
	 */
	@RequiresApi(Build.VERSION_CODES.N)
	private void finishActivityNougat(IBinder token, @NonNull Activity ac) {
		Activity parent = ac;
		Activity p;
		// noinspection ConstantConditions
		while ((p = Activity_.mParent.get(parent)) != null) {
			parent = p;
		}

		if (parent != null && !Activity_.mFinished.get(parent)) {
			int resultCode;
			Intent resultData;

			synchronized (parent) {
				resultCode = Activity_.mResultCode.get(parent);
				resultData = Activity_.mResultData.get(parent);
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				IActivityManagerNougat.finishActivity.invoke(ActivityManagerNativeOreo.getDefault.invoke(), token, resultCode, resultData, DONT_FINISH_TASK_WITH_ACTIVITY);
			} else {
				IActivityManagerNougat.finishActivity.invoke(ActivityManagerNative_.getDefault.invoke(), token, resultCode, resultData, DONT_FINISH_TASK_WITH_ACTIVITY);
			}

			Activity_.mFinished.set(parent, true);
		}
	}

	public static LocalActivityService getInstance() {
		return _instance;
	}

	public static void initialize(Application host, IDAActivityManager dam, Object at) {
		if (_instance == null) {
			_instance = new LocalActivityService(host, dam, at);
		}
	}

	/**
	 * The lookup asks for root-only matching, so a negative id means the token is not at
	 * the root of its task.
	 */
	private boolean isTaskRoot(IBinder token) {
		// Each API range uses its own system service, but every branch passes onlyRoot = true to
		// getTaskForActivity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			Object activityClientController = ActivityClient.getActivityClientController.invoke();
			int taskId = IActivityClientController_.getTaskForActivity.invoke(activityClientController, token, true);
			return taskId >= 0;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			Object activityTaskManager = ActivityTaskManager.getService.invoke();
			int taskId = IActivityTaskManagerQ.getTaskForActivity.invoke(activityTaskManager, token, true);
			return taskId >= 0;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Object activityManager = ActivityManagerNativeOreo.getDefault.invoke();
			int taskId = IActivityManager_.getTaskForActivity.invoke(activityManager, token, true);
			return taskId >= 0;
		} else {
			Object activityManager = ActivityManagerNative_.getDefault.invoke();
			int taskId = IActivityManager_.getTaskForActivity.invoke(activityManager, token, true);
			return taskId >= 0;
		}
	}

	/**
	 * Pre-P launch hook; msg.obj is the ActivityClientRecord. This runs before ActivityThread
	 * handles the message, so replacing the record's intent and ActivityInfo makes the thread
	 * build the target activity instead of the proxy.
	 */
	private void onLaunchActivity(Message msg) {
		Object r = msg.obj;
		Intent intent = ActivityThread_.ActivityClientRecord.intent.get(r);
		IBinder token = ActivityThread_.ActivityClientRecord.token.get(r);
		// Without an intent or a token, the record is left untouched.
		if (intent == null || token == null) {
			return;
		}

		Pair<Intent, IntentMaker.ActivityExtras> pair = IntentMaker.decodeActivityProxyIntent(intent);
		if (pair != null) {
			IntentMaker.ActivityExtras extras = pair.second;
			ActivityInfo targetActivityInfo = extras.targetActivityInfo;
			DAClient.mergeApplicationInfo(targetActivityInfo.applicationInfo, 1152);
			// Recorded before reporting so getCallerActivity answers as soon as the activity
			// exists.
			mCallerActivities.put(token, extras.callerActivity);

			ComponentName componentName = new ComponentName(targetActivityInfo.packageName, targetActivityInfo.name);
			// Creation is reported with the target component, its launch attributes and
			// affinities, and the token's current task id.
			reportActivityCreate(token, componentName, targetActivityInfo.flags, targetActivityInfo.launchMode, DATaskStack.getActivityAffinity(targetActivityInfo), extras.affinity, getTaskId(token), extras.taskRoot, extras.clearTarget, targetActivityInfo.getThemeResource(), extras.callerTaskId);

			// For an activity-alias, targetActivity names the real class, so that class is loaded
			// instead of the alias name.
			String targetActivity = targetActivityInfo.targetActivity != null ? targetActivityInfo.targetActivity : targetActivityInfo.name;
			ClassLoader loader = mHost.getClassLoader();
			try {
				// Preloads the class. A failure is only logged, and the record is still swapped
				// below.
				loader.loadClass(targetActivity);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			// Gives the real intent and the target's ActivityInfo to the record that
			// ActivityThread will launch from.
			ActivityThread_.ActivityClientRecord.intent.set(r, pair.first);
			ActivityThread_.ActivityClientRecord.activityInfo.set(r, targetActivityInfo);

			/*
			处理固定屏幕方向, 在不同的Android版本, 需特殊处理
			 */
			final int ori = targetActivityInfo.screenOrientation;
			// The target's declared orientation is pushed to the system for this token;
			// UNSPECIFIED needs no call.
			if (ori != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
				if (ActivityThread_.ActivityClientRecord.token.get(r) != null) {
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
						Object am = ActivityManagerNativeOreo.getDefault.invoke();
						IActivityManager_.setRequestedOrientation.invoke(am, token, ori);
					} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
						// Android O 上对话框风格的Activity不设置固定屏幕方向, 改为UNSPECIFIED
						try {
							// Any failure inside this try leaves the orientation as it is, and the
							// launch continues.
							if (Utils.isDialogStyle(mHost, targetActivityInfo.getThemeResource())) {
								ActivityThread_.ActivityClientRecord.activityInfo.get(r).screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
							} else {
								Object am = ActivityManagerNativeOreo.getDefault.invoke();
								IActivityManager_.setRequestedOrientation.invoke(am, token, ori);
							}
						} catch (Throwable ignore) {
						}
					} else {
						Object am = ActivityManagerNative_.getDefault.invoke();
						IActivityManager_.setRequestedOrientation.invoke(am, token, ori);
					}
				}
			}
		} else {
			// Not a proxy intent, so the launch is for a host activity; only its application info
			// is merged.
			ActivityInfo info = ActivityThread_.ActivityClientRecord.activityInfo.get(r);
			DAClient.mergeApplicationInfo(info.applicationInfo, 1152);
			// When the intent carries host extras, the caller activity and caller task id come
			// from them.
			IntentMaker.HostActivityExtras extras = IntentMaker.decodeHostActivityIntent(intent);
			if (extras != null) {
				mCallerActivities.put(token, extras.callerActivity);
				reportHostActivityCreate(token, getTaskId(token), isTaskRoot(token), extras.callerTaskId, intent, info);
			} else {
				// Without extras, a task root reports caller task -1, and any other activity
				// reports its own task. For example, a non-root activity in task 12 reports
				// callerTaskId 12.
				int taskId = getTaskId(token);
				boolean taskRoot = isTaskRoot(token);
				reportHostActivityCreate(token, taskId, taskRoot, taskRoot ? -1 : taskId, intent, info);
			}
		}
	}

	/**
	 * P and later: msg.obj is a ClientTransaction. Only its first callback is read as a
	 * LaunchActivityItem; if that yields no intent, the message passes through untouched.
	 */
	@RequiresApi(api = Build.VERSION_CODES.P)
	private void onLaunchActivityForAndroidP(Message msg) {
		Object transaction = msg.obj;
		//noinspection unchecked
		List<Object> callbacks = ClientTransaction.mActivityCallbacks.get(transaction);
		IBinder token = ClientTransaction.mActivityToken.get(transaction);
		// An empty or missing callback list or a null token means there is nothing to rewrite.
		if (callbacks == null || callbacks.size() <= 0 || token == null) {
			return;
		}

		Object cb = callbacks.get(0);
		Intent intent = LaunchActivityItem_.mIntent.get(cb);
		if (intent == null) {
			return;
		}

		Pair<Intent, IntentMaker.ActivityExtras> pair = IntentMaker.decodeActivityProxyIntent(intent);
		if (pair != null) {
			IntentMaker.ActivityExtras extras = pair.second;
			ActivityInfo targetActivityInfo = extras.targetActivityInfo;
			DAClient.mergeApplicationInfo(targetActivityInfo.applicationInfo, 1152);
			mCallerActivities.put(token, extras.callerActivity);

			ComponentName componentName = new ComponentName(targetActivityInfo.packageName, targetActivityInfo.name);
			reportActivityCreate(token, componentName, targetActivityInfo.flags, targetActivityInfo.launchMode, DATaskStack.getActivityAffinity(targetActivityInfo), extras.affinity, getTaskId(token), extras.taskRoot, extras.clearTarget, targetActivityInfo.getThemeResource(), extras.callerTaskId);

			String targetActivity = targetActivityInfo.targetActivity != null ? targetActivityInfo.targetActivity : targetActivityInfo.name;
			ClassLoader loader = mHost.getClassLoader();
			try {
				loader.loadClass(targetActivity);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			// Patches the LaunchActivityItem, which ActivityThread uses to build the client record
			// when it executes the transaction.
			LaunchActivityItem_.mIntent.set(cb, pair.first);
			LaunchActivityItem_.mInfo.set(cb, targetActivityInfo);

			// From S, a client record for the token can already be registered as launching before
			// this message runs. It holds its own intent and info, so they are swapped too.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				Object ac = ActivityThreadS.getLaunchingActivity.invoke(mActivityThread, token);
				if (ac != null) {
					ActivityThread_.ActivityClientRecord.intent.set(ac, pair.first);
					ActivityThread_.ActivityClientRecord.activityInfo.set(ac, targetActivityInfo);
				}
			}

			/*
			处理固定屏幕方向, 在不同的Android版本, 需特殊处理
			 */
			final int ori = targetActivityInfo.screenOrientation;
			// On P and later every orientation request goes through the Oreo-style manager
			// accessor.
			if (ori != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
				IBinder point = ClientTransaction.mActivityToken.get(transaction);
				if (point != null) {
					Object am = ActivityManagerNativeOreo.getDefault.invoke();
					IActivityManager_.setRequestedOrientation.invoke(am, token, ori);
				}
			}
		} else {
			// Host-activity path, the same as in onLaunchActivity, but the info is read from the
			// launch item.
			ActivityInfo info = LaunchActivityItem_.mInfo.get(cb);
			DAClient.mergeApplicationInfo(info.applicationInfo, 1152);
			IntentMaker.HostActivityExtras extras = IntentMaker.decodeHostActivityIntent(intent);
			if (extras != null) {
				mCallerActivities.put(token, extras.callerActivity);
				reportHostActivityCreate(token, getTaskId(token), isTaskRoot(token), extras.callerTaskId, intent, info);
			} else {
				int taskId = getTaskId(token);
				boolean taskRoot = isTaskRoot(token);
				reportHostActivityCreate(token, taskId, taskRoot, taskRoot ? -1 : taskId, intent, info);
			}
		}
	}

	/**
	 * Marks the token so the destroy that comes with the relaunch is not reported as a real
	 * destruction.
	 */
	private void onRelaunchActivity(Message msg) {
		Object r = msg.obj;
		IBinder token = ActivityThread_.ActivityClientRecord.token.get(r);
		if (token != null) {
			mPendingRelaunchActivities.add(token);
		}
	}

	public void addServiceConnection(String component, IBinder token, ComponentName name, Intent intent) {
		try {
			mDAActivityManager.addPluginServiceConnection(component, token, DAClient.getRealProcessName(), name, intent);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike most forwarders here, this one swallows every Throwable, not only RemoteException.
	 */
	public void boostProcessPriority(String component) {
		try {
			mDAActivityManager.boostProcessPriority(DAClient.getRealProcessName(), component);
		} catch (Throwable ignore) {
		}
	}

	/**
	 * The finish is posted to DAClient's handler. The token is resolved to an activity only when
	 * the runnable runs.
	 */
	public void finishActivityInCurrentProcess(IBinder token) {
		DAClient.getHandler().post(new FinishActivity(token));
	}

	public void finishBroadcast(PendingResultInfo info) {
		try {
			mDAActivityManager.finishBroadcast(info);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks the token up in ActivityThread's own mActivities map and returns the Activity held by
	 * the client record.
	 */
	public Activity getActivity(IBinder token) {
		Object at = DAClient.getActivityThread();
		//noinspection unchecked
		Map<IBinder, Object> map = ActivityThread_.mActivities.get(at);
		Object r = map.get(token);
		return ActivityThread_.ActivityClientRecord.activity.get(r);
	}

	public ActivityInfo getActivityInfo(IBinder token) {
		Object at = DAClient.getActivityThread();
		//noinspection unchecked
		Map<IBinder, Object> map = ActivityThread_.mActivities.get(at);
		Object r = map.get(token);
		return ActivityThread_.ActivityClientRecord.activityInfo.get(r);
	}

	public Handler getActivityThreadHandler() {
		return mActivityThreadHandler;
	}

	/**
	 * Returns null for tokens that never carried caller extras or whose activity has been
	 * destroyed.
	 */
	public String getCallerActivity(IBinder token) {
		return mCallerActivities.get(token);
	}

	public IInterface getContentProvider(ProviderInfo info) {
		try {
			IBinder cp = mDAActivityManager.getPluginContentProvider(info);
			return ContentProviderNative_.asInterface.invoke(cp);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Uses only the first authority: "a;b" gives "a". When the split yields no parts, as with ";",
	 * the whole authority string is used.
	 */
	public IBinder getContentProviderInCurrentProcess(ProviderInfo info) {
		String[] auths = PATTERN_SEMICOLON.split(info.authority);
		String auth = auths.length == 0 ? info.authority : auths[0];

		ContentProviderClient client = ContentProviderCompat.acquireContentProviderClient(mHost, auth);
		IInterface cp = null;
		if (client != null) {
			// The provider interface is taken from the client before release(), and its binder is
			// returned.
			cp = Reflection.android.content.ContentProviderClient.mContentProvider.get(client);
			client.release();
		}
		return cp != null ? cp.asBinder() : null;
	}

	/**
	 * Returns -1 when the remote call fails.
	 */
	public int getPluginActivityThemeId(int userId, IBinder token, int taskId, boolean isFloating) {
		try {
			return mDAActivityManager.getPluginActivityThemeId(userId, token, taskId, isFloating);
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}

	public List<ActivityManager.RecentTaskInfo> getRecentPluginTasks(int maxNum, int flags) {
		try {
			return mDAActivityManager.getRecentPluginTasks(maxNum, flags).getList();
		} catch (RemoteException e) {
			e.printStackTrace();
			return new ArrayList<>();
		}
	}

	/**
	 * On a remote failure this returns null, while the two task queries return an empty list.
	 */
	public List<ActivityManager.RunningServiceInfo> getRunningPluginServices(int maxNum) {
		try {
			return mDAActivityManager.getRunningPluginServices(maxNum).getList();
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}

		return null;
	}

	public List<ActivityManager.RunningTaskInfo> getRunningPluginTasks(int maxNum) {
		try {
			return mDAActivityManager.getRunningPluginTasks(maxNum).getList();
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}

		return new ArrayList<>();
	}

	public int getTaskId(IBinder token) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			Object acc = ActivityClient.getActivityClientController.invoke();
			return IActivityClientController_.getTaskForActivity.invoke(acc, token, false);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			Object am = ActivityTaskManager.getService.invoke();
			return IActivityTaskManagerQ.getTaskForActivity.invoke(am, token, false);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Object am = ActivityManagerNativeOreo.getDefault.invoke();
			return IActivityManager_.getTaskForActivity.invoke(am, token, false);
		} else {
			Object am = ActivityManagerNative_.getDefault.invoke();
			return IActivityManager_.getTaskForActivity.invoke(am, token, false);
		}
	}

	/**
	 * Completes a receiver that kept its result past onReceive. It returns true only when a
	 * pending result for the token was still stored, and in that case reports the finish.
	 */
	public boolean onFinishBroadcast(IBinder token) {
		BroadcastReceiver.PendingResult pendingResult;
		synchronized (mPendingBroadcasts) {
			pendingResult = mPendingBroadcasts.remove(token);
		}

		if (pendingResult != null) {
			PendingResultInfo pri = new PendingResultInfo(pendingResult);
			finishBroadcast(pri);
			return true;
		}

		return false;
	}

	public void removeServiceConnection(IBinder token) {
		try {
			mDAActivityManager.removePluginServiceConnection(DAClient.getRealProcessName(), token);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void reportActivityCreate(IBinder token, ComponentName cn, int flags, int launchMode, String affinity1, String affinity2, int taskId, Intent taskRoot, int clearTarget, int theme, int callerTaskId) {
		try {
			mDAActivityManager.onActivityCreate(DAClient.getRealProcessName(), token, cn, flags, launchMode, affinity1, affinity2, taskId, taskRoot, clearTarget, theme, callerTaskId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void reportActivityDestroy(IBinder token) {
		try {
			mDAActivityManager.onActivityDestroy(token);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void reportActivityFinish(IBinder token) {
		try {
			mDAActivityManager.onActivityFinish(token);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void reportHostActivityCreate(IBinder token, int taskId, boolean taskRoot, int callerTaskId, Intent intent, ActivityInfo info) {
		try {
			mDAActivityManager.onHostActivityCreate(DAClient.getRealProcessName(), token, taskId, taskRoot, callerTaskId, intent, info);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void restoreProcessPriority(String component) {
		try {
			mDAActivityManager.restoreProcessPriority(DAClient.getRealProcessName(), component);
		} catch (Throwable ignore) {
		}
	}

	/**
	 * Delivers the result straight into ActivityThread for the given token and embedded id.
	 */
	public void sendActivityResult(IBinder token, String who, int requestCode, int resultCode, Intent intent) {
		ActivityThread_.sendActivityResult.invoke(mActivityThread, token, who, requestCode, resultCode, intent);
	}

	/**
	 * The receiver is created and run on DAClient's handler. Its PendingResult is registered
	 * before onReceive so a later onFinishBroadcast can complete it.
	 */
	public void sendBroadcast(String name, PendingResultInfo info, Intent intent) {
		DAClient.getHandler().post(new Runnable() {
			@Override
			public void run() {
				// Receivers get the receiver-restricted wrapper of the host's base context, as the
				// platform does.
				Context context = ContextImpl_.getReceiverRestrictedContext.invoke(mHost.getBaseContext());
				BroadcastReceiver.PendingResult result = info.getPendingResult();
				try {
					ClassLoader loader = mHost.getClassLoader();
					// The extras class loader is set to the host loader so parcelable extras
					// resolve against classes it loads.
					intent.setExtrasClassLoader(loader);
					// newInstance needs a public no-argument constructor; anything else lands in
					// the catch below.
					BroadcastReceiver receiver = (BroadcastReceiver) loader.loadClass(name).newInstance();
					Reflection.android.content.BroadcastReceiver.setPendingResult.invoke(receiver, result);
					synchronized (mPendingBroadcasts) {
						mPendingBroadcasts.put(info.mToken, result);
					}
					receiver.onReceive(context, intent);
					// If the receiver called goAsync, getPendingResult is now null and the entry
					// stays until onFinishBroadcast. Otherwise it is removed and finished right
					// away.
					result = Reflection.android.content.BroadcastReceiver.getPendingResult.invoke(receiver);
					if (result != null) {
						synchronized (mPendingBroadcasts) {
							mPendingBroadcasts.remove(info.mToken);
						}
						PendingResultInfo pri = new PendingResultInfo(result);
						finishBroadcast(pri);
					}
				} catch (Throwable ex) {
					ex.printStackTrace();
					// After any failure the broadcast is still reported finished, using the
					// original info.
					finishBroadcast(info);
				}
			}
		});
	}

	public void sendNewIntentInCurrentProcess(IBinder token, Intent intent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			// From API 22 the intent is wrapped in a ReferrerIntent with the hosted package as
			// referrer before delivery.
			intent = ReferrerIntent.ctor.newInstance(intent, DAClient.getHostedPackage());
		}

		DAClient.getHandler().post(new SendNewIntents(token, intent));
	}

	/**
	 * Chains the handler's existing callback behind ours. The identity check stops a repeated call
	 * from making our callback delegate to itself.
	 */
	public void setActivityThreadHandlerCallback() {
		Handler targetHandler = ActivityThread_.mH.get(mActivityThread);
		Handler.Callback cb = Handler_.mCallback.get(targetHandler);
		if (cb != mActivityThreadCallback) {
			mActivityThreadCallback.setDelegateCallback(cb);
			Handler_.mCallback.set(targetHandler, mActivityThreadCallback);
		}
	}

	/**
	 * Returns null when the remote call fails.
	 */
	public Intent[] startActivities(IBinder token, Intent[] intents, Bundle options) {
		try {
			return mDAActivityManager.startActivities(token, intents, options);
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Every intent gets the activity's class loader for its extras. Any Throwable from the start
	 * yields false.
	 */
	public boolean startActivitiesInCurrentProcess(IBinder token, Intent[] intents, Bundle options) {
		Activity ac = getActivity(token);
		if (ac == null) {
			return false;
		}

		try {
			for (Intent intent : intents) {
				intent.setExtrasClassLoader(ac.getClassLoader());
			}
			ac.startActivities(intents, options);
			return true;
		} catch (Throwable ignore) {
			return false;
		}
	}

	/**
	 * The caller activity's class name is sent as the affinity argument, or null when the token is
	 * unknown.
	 */
	public Intent startActivity(IBinder token, Intent intent, ActivityInfo info, Bundle options, int userId) {
		try {
			ActivityInfo activityInfo = getActivityInfo(token);
			String affinity = activityInfo != null ? activityInfo.name : null;
			return mDAActivityManager.startActivity(token, affinity, intent, info, options, userId);
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean startActivityInCurrentProcess(IBinder token, Intent intent, Bundle options) {
		Activity ac = getActivity(token);
		if (ac == null) {
			return false;
		}

		try {
			intent.setExtrasClassLoader(ac.getClassLoader());
			ac.startActivity(intent, options);
			return true;
		} catch (Throwable ignore) {
			return false;
		}
	}

	public boolean stopService(String packageName, ComponentName name, int userId) {
		try {
			return mDAActivityManager.stopPluginService(packageName, name, userId);
		} catch (RemoteException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Runs before the ActivityThread handler's own dispatch. Its return value decides whether the
	 * message is consumed: false lets Handler call handleMessage with the rewritten record.
	 */
	public class ActivityThreadCallback implements Handler.Callback {
		private Handler.Callback delegateCallback;
		private boolean traverse = false;

		private ActivityThreadCallback() {

		}

		@Override
		public boolean handleMessage(Message msg) {
			// While a message is being processed, traverse is true, so a re-entrant call skips
			// interception and returns false.
			if (!traverse) {
				traverse = true;
				try {

					if (msg.what == LAUNCH_ACTIVITY && msg.obj != null) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
							onLaunchActivityForAndroidP(msg);
						} else {
							onLaunchActivity(msg);
						}
					} else if (msg.what == RELAUNCH_ACTIVITY && msg.obj != null) {
						onRelaunchActivity(msg);
					}

					// The previous callback still sees every message, after our rewrite. Its
					// result becomes ours.
					if (delegateCallback != null) {
						return delegateCallback.handleMessage(msg);
					}

				} finally {
					// Reset in finally so an exception thrown by a hook does not leave
					// interception off for every later message.
					traverse = false;
				}
			}
			return false;
		}

		public void setDelegateCallback(Handler.Callback delegateCallback) {
			this.delegateCallback = delegateCallback;
		}
	}

	/**
	 * Delivers a new intent through the ActivityThread method that exists on each API range. From
	 * S the method takes the client record, so the record is looked up by token first.
	 */
	public static class SendNewIntents implements Runnable {
		private final IBinder token;
		private final Intent intent;

		public SendNewIntents(IBinder token, Intent intent) {
			this.token = token;
			this.intent = intent;
		}

		@Override
		public void run() {
			List<Intent> intents = new ArrayList<>();
			intents.add(intent);

			Object at = DAClient.getActivityThread();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				//noinspection unchecked
				Map<IBinder, Object> map = ActivityThread_.mActivities.get(at);
				Object ac = map.get(token);
				ActivityThreadS.handleNewIntent.invoke(at, ac, intents);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				ActivityThreadQ.handleNewIntent.invoke(at, token, intents);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
				ActivityThreadNMR1.performNewIntents.invoke(at, token, intents, true);
			} else {
				ActivityThreadL.performNewIntents.invoke(at, token, intents);
			}
		}
	}

	/**
	 * Runs on DAClient's handler. If the token no longer resolves to an activity, nothing happens;
	 * otherwise the finish path for the running API is chosen.
	 */
	public class FinishActivity implements Runnable {
		private final IBinder token;

		public FinishActivity(IBinder token) {
			this.token = token;
		}

		@Override
		public void run() {
			Activity ac = getActivity(token);
			if (ac != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					finishActivityNougat(token, ac);
				} else {
					finishActivityL(token, ac);
				}
			}
		}
	}
}
