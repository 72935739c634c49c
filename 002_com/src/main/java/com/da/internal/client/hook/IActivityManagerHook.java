/*
 * Intercepts calls on the activity manager binder interface so that components of plugin packages
 * can be started, bound, broadcast to, queried and finished through proxy components of the hosted
 * package. registerMethodHooks maps each interface method name to one handler instance. A
 * handler's beforeInvoke may rewrite the argument array in place, or set a faked result and return
 * true so the value comes from local bookkeeping instead of the system. Its afterInvoke may
 * rewrite what the system returned. Handlers that pass data from beforeInvoke to afterInvoke keep
 * it in ThreadLocal fields that beforeInvoke clears first, because one instance serves every
 * calling thread. Plugin state is looked up through LocalActivityService, LocalPackageService,
 * LocalServiceManager and DAClient, and intents are wrapped or unwrapped by IntentMaker.
 */
package com.da.internal.client.hook;

import Reflection.android.app.ActivityOptions_;
import Reflection.android.app.ContentProviderHolderOreo;
import Reflection.android.app.IActivityManager_;
import Reflection.android.app.IAppTask_;
import Reflection.android.content.ParceledListSliceJBMR2;
import Reflection.com.android.internal.R_DA;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.IServiceConnection;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;

import com.da.internal.DAProxyProcessInfo;
import com.da.internal.IntentMaker;
import com.da.internal.Utils;
import com.da.internal.client.DAClient;
import com.da.internal.client.LocalActivityService;
import com.da.internal.client.LocalPackageService;
import com.da.internal.client.LocalServiceManager;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Binds the handler table to the activity manager interface; the constructor names the service
 * with Context.ACTIVITY_SERVICE.
 */
public class IActivityManagerHook extends BinderHook{

	private static final String TAG = "LBE-Sec";
	/**
	 * Flag objects handed to the base constructors of the startActivity, startActivities, getTasks
	 * and getRecentTasks handlers. Every startActivity subclass shares SKIP_START_ACTIVITY_HOOK
	 * through the inherited constructor.
	 */
	public static final HookedMethodHandler.SkipMethodHookFlag SKIP_START_ACTIVITY_HOOK = new HookedMethodHandler.SkipMethodHookFlag();
	public static final HookedMethodHandler.SkipMethodHookFlag SKIP_START_ACTIVITIES_HOOK = new HookedMethodHandler.SkipMethodHookFlag();
	public static final HookedMethodHandler.SkipMethodHookFlag SKIP_GET_TASKS_HOOK = new HookedMethodHandler.SkipMethodHookFlag();
	public static final HookedMethodHandler.SkipMethodHookFlag SKIP_GET_RECENT_TASKS_HOOK = new HookedMethodHandler.SkipMethodHookFlag();
	public IActivityManagerHook(Context context, IInterface origin) {
		super(context, origin, Context.ACTIVITY_SERVICE);
	}

	/**
	 * Argument positions differ between SDK releases, so several handlers are given their indices
	 * here. getContentProvider reads the authority at index 2 from SDK 29 on and at index 1 before
	 * that. The getIntentSender variants are told where the type, intents, resolved types and
	 * flags sit.
	 */
	@Override
	public void registerMethodHooks() {
		mHandlers.put("startActivity", new startActivity());
		mHandlers.put("startActivityAsUser", new startActivityAsUser());
		mHandlers.put("startActivityAsCaller", new startActivityAsCaller());
		mHandlers.put("startActivityAndWait", new startActivityAndWait());
		mHandlers.put("startActivityWithConfig", new startActivityWithConfig());
		mHandlers.put("startActivityIntentSender", new startActivityIntentSender());
		mHandlers.put("finishActivity", new finishActivity());
		mHandlers.put("registerReceiver", new registerReceiver());
		mHandlers.put("finishReceiver", new finishReceiver());
		mHandlers.put("broadcastIntent", new broadcastIntent());
		mHandlers.put("unbroadcastIntent", new unbroadcastIntent());
		mHandlers.put("getCallingActivity", new getCallingActivity());
		mHandlers.put("getAppTasks", new getAppTasks());
		mHandlers.put("getTasks", new getTasks());
		mHandlers.put("getRecentTasks", new getRecentTasks());

		mHandlers.put("getServices", new getServices());
		if(Build.VERSION.SDK_INT >= 29) {
			mHandlers.put("getContentProvider", new getContentProvider(2));
			mHandlers.put("getContentProviderExternal", new getContentProviderExternal(0));
		} else {
			mHandlers.put("getContentProvider", new getContentProvider(1));
			mHandlers.put("getContentProviderExternal", new getContentProviderExternal(0));
		}

		mHandlers.put("startService", new startService());
		mHandlers.put("stopService", new stopService());
		mHandlers.put("stopServiceToken", new stopServiceToken());
		mHandlers.put("setServiceForeground", new setServiceForeground());
		mHandlers.put("bindService", new bindService());
		// bindIsolatedService exists only from SDK 29 and reuses the same bind logic as
		// bindService.
		if(Build.VERSION.SDK_INT >= 29) {
			mHandlers.put("bindIsolatedService", new bindIsolatedService());
		}
		mHandlers.put("unbindService", new unbindService());
		mHandlers.put("publishService", new publishService());
		mHandlers.put("peekService", new peekService());

		// Type at 0, intents at 5, resolved types at 6, flags at 7. The Q and R variants below
		// keep the type at 0 and move the other three positions up by one.
		mHandlers.put("getIntentSender", new getIntentSender(0, 5, 6, 7));
		mHandlers.put("getRunningAppProcesses", new getRunningAppProcesses());

		mHandlers.put("startActivities", new startActivities());
		mHandlers.put("navigateUpTo", new navigateUpTo());

		mHandlers.put("getIntentForIntentSender", new getIntentForIntentSender());
		mHandlers.put("checkPermission", new checkPermission());
		// checkPermissionWithToken shares the checkPermission handler, which only inspects the
		// leading permission, pid and uid arguments.
		mHandlers.put("checkPermissionWithToken", new checkPermission());
		mHandlers.put("checkUriPermission", new checkUriPermission());
		mHandlers.put("shouldUpRecreateTask", new shouldUpRecreateTask());
		// Registered only when the SDK equals O exactly, not on later releases.
		if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O) {
			mHandlers.put("setRequestedOrientation", new setRequestedOrientation());
		}

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
			mHandlers.put("getIntentSenderWithSourceToken", new getIntentSender(0,
					6, 7, 8));
			mHandlers.put("updateServiceGroup", new updateServiceGroup());
		}

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
			mHandlers.put("getIntentSenderWithFeature", new getIntentSender(0,
					6, 7, 8));
			mHandlers.put("broadcastIntentWithFeature", new broadcastIntentWithFeature());
		}

		mHandlers.put("overridePendingTransition", new overridePendingTransition());

		// Registered with a handler that only defers to the base behaviour.
		mHandlers.put("publishContentProviders", new publishContentProviders());
	}

	@Override
	public boolean shouldRegisterHooks() {
		return true;
	}


	/**
	 * Handles activity starts. Intents that resolve to a plugin activity are launched through
	 * LocalActivityService, which either returns an intent for the system or handles the start
	 * itself. Intents that resolve to no plugin only get caller extras and, where needed, a
	 * content-provider proxy URI.
	 */
	public static class startActivity extends HookedMethodHandler {

		/**
		 * The caller token and target ActivityInfo are remembered by beforeInvoke so the
		 * transition override in afterInvoke can use them. They are per thread because concurrent
		 * starts share this handler instance.
		 */
		private final ThreadLocal<IBinder> callerLocal = new ThreadLocal<>();
		private final ThreadLocal<ActivityInfo> activityInfoLocal = new ThreadLocal<>();

		public startActivity() {
			super(SKIP_START_ACTIVITY_HOOK);
		}

		/**
		 * Applies the open enter and exit animations from the target plugin activity's theme to
		 * the calling activity. It does nothing when the last argument is an options Bundle, when
		 * either ThreadLocal is empty, when the caller is not a tracked activity, or when the
		 * target declares no theme. The do-while(false) only gives the checks a block that break
		 * can leave.
		 */
		private void overrideStartActivityPendingTransition(Object[] args) {
			if (args == null) return;
			if (args[args.length - 1] instanceof Bundle) return;
			IBinder caller = callerLocal.get();
			ActivityInfo targetActivityInfo = activityInfoLocal.get();
			do {
				if (caller == null) break;
				if (targetActivityInfo == null) break;
				Activity activity = LocalActivityService.getInstance().getActivity(caller);
				if (activity == null) break;
				// The target must be in the caller's package, so its theme resource id can be
				// applied against the caller's Resources.
				if (!TextUtils.equals(targetActivityInfo.packageName, activity.getPackageName())) break;
				if (targetActivityInfo.getThemeResource() <= 0) break;
				TypedValue tv = new TypedValue();
				// A fresh theme is built from the caller's resources with the target style
				// applied. The target's windowAnimationStyle is then read without touching the
				// caller's own theme.
				Resources.Theme theme = activity.getResources().newTheme();
				theme.applyStyle(targetActivityInfo.getThemeResource(), true);
				if (theme.resolveAttribute(android.R.attr.windowAnimationStyle, tv, true)) {
					// Index 0 of the typed array is the enter animation and index 1 the exit.
					// getResourceId falls back to 0 for either one the style leaves unset.
					TypedArray a = theme.obtainStyledAttributes(tv.data, new int[]{
							android.R.attr.activityOpenEnterAnimation,
							android.R.attr.activityOpenExitAnimation,
					});
					activity.overridePendingTransition(
							a.getResourceId(0, 0),
							a.getResourceId(1, 0)
					);
					// The TypedArray goes back to the framework pool and must not be read after
					// recycle.
					a.recycle();
				}
			} while (false);
		}

		/**
		 * Runs after a start that went through the system. The ThreadLocals still hold what
		 * beforeInvoke stored on this thread, or null when the target was not a plugin.
		 */
		@Override
		public Object afterInvoke(Object receiver, Method method, Object[] args, Object result, Context hostContext) {
			overrideStartActivityPendingTransition(args);
			return super.afterInvoke(receiver, method, args, result, hostContext);
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, Context hostContext) {
			callerLocal.set(null);
			activityInfoLocal.set(null);
			return doReplaceIntentForStartActivityAPIHigh(args, hostContext);
		}

		@TargetApi(Build.VERSION_CODES.KITKAT)
		public boolean doReplaceIntentForStartActivityAPIHigh(Object[] args, Context hostContext) {
			int intentIndex = BinderHook.findFirstInArgs(args, Intent.class, 0);
			// An Intent at index 0, or no Intent at all (-1), leaves the call unchanged.
			if (intentIndex > 0) {
				Intent oldIntent = (Intent) args[intentIndex];
				IBinder caller = null;
				String resultWho = null;
				int requestCodeIndex = -1;
				int requestCode = -1;
				// The first IBinder from index 1 is taken as the result target only if the next
				// slot is null or a String and the one after is an Integer. Example: IBinder at 4,
				// args[5] null and args[6] = 7 give caller = args[4], requestCodeIndex 6 and
				// requestCode 7. Any other shape keeps caller null and requestCode -1.
				int callerIndex = BinderHook.findFirstInArgs(args, IBinder.class, 1);
				if ((callerIndex >= 0) && (callerIndex + 2 < args.length)
						&& !((args[callerIndex + 1] != null && !(args[callerIndex + 1] instanceof String))
						|| !(args[callerIndex + 2] instanceof Integer))) {
					caller = (IBinder) args[callerIndex];
					resultWho = (String) args[callerIndex + 1];
					requestCodeIndex = callerIndex + 2;
					requestCode = (Integer) args[requestCodeIndex];
				}
				// An intent already addressed to a proxy activity is not rewritten. It only gets
				// the caller's class name and task id as extras.
				if (isProxyActivityIntent(oldIntent)) {
					String fromPkg;
					ActivityInfo activityInfo = LocalActivityService.getInstance().getActivityInfo(caller);
					// fromPkg receives activityInfo.name, the caller activity's class name, or
					// null for an untracked caller.
					fromPkg = (activityInfo != null) ? activityInfo.name : null;
					int taskId = LocalActivityService.getInstance().getTaskId(caller);
					IntentMaker.setHostActivityCallerExtras(oldIntent, fromPkg, taskId);
				} else {
					// No plugin activity matches, so the intent goes to the system as a normal
					// start, possibly with its data replaced by a content-provider proxy URI.
					List<ResolveInfo> plugins = LocalPackageService.getInstance().queryPluginIntentActivities(oldIntent, null, 0);
					if ((plugins == null) || plugins.isEmpty()) {
						Uri contentProviderProxy = IntentMaker.createContentProviderProxyIfNeeded(oldIntent);
						if (contentProviderProxy != null) {
							// The intent is copied before setData so the caller's Intent object
							// stays unchanged, and the copy is placed into args. The extras below
							// land on this copy because oldIntent now refers to it.
							oldIntent = new Intent(oldIntent);
							oldIntent.setData(contentProviderProxy);
							args[intentIndex] = oldIntent;
						}
						String fromPkg;
						ActivityInfo activityInfo = LocalActivityService.getInstance().getActivityInfo(caller);
						fromPkg = (activityInfo != null) ? activityInfo.name : null;
						int taskId = LocalActivityService.getInstance().getTaskId(caller);
						IntentMaker.setHostActivityCallerExtras(oldIntent, fromPkg, taskId);
					} else {
						// Plugin path: work on a copy so the caller's intent keeps its original
						// component and data.
						Intent newIntent = new Intent(oldIntent);

						// The first resolved entry is used in query order; navigateUpTo sorts by
						// priority first, this path does not.
						ResolveInfo resolveInfo = plugins.get(0);

						LocalPackageService.handleActivityAliasIfNeeded(hostContext, newIntent, resolveInfo);
						
						// When alias handling left no explicit component, the intent is pointed
						// straight at the resolved plugin activity.
						if (newIntent.getComponent() == null) {
							newIntent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName,
									resolveInfo.activityInfo.name));
						}

						// Stored before the possible local return below, so the transition
						// override there can read them on this thread.
						callerLocal.set(caller);
						activityInfoLocal.set(resolveInfo.activityInfo);
						int optionsIndex = BinderHook.findFirstInArgs(args, Bundle.class, 1);
						Bundle options = null;
						if (optionsIndex >= 0) {
							options = (Bundle) args[optionsIndex];
							// Any reflection failure while reading the animation keys leaves the
							// options as they were.
							try {
								if (ActivityOptions_.Class != null) {
									int animType = options.getInt(ActivityOptions_.KEY_ANIM_TYPE.get(), 0);
									int enterId = options.getInt(ActivityOptions_.KEY_ANIM_ENTER_RES_ID.get(), 0);
									int exitId = options.getInt(ActivityOptions_.KEY_ANIM_EXIT_RES_ID.get(), 0);
									// custom animations from plugin resources cannot be resolved by the system
									if(animType == ActivityOptions_.ANIM_CUSTOM.get()) {
										if(Utils.isPluginResource(enterId) || Utils.isPluginResource(exitId)) {
											options = null;
											args[optionsIndex] = null;
										}
									}
								}
							} catch (Throwable e) {
							}
						}
						// A result request combined with FLAG_ACTIVITY_NEW_TASK is cancelled at
						// once. For example, requestCode 5 with NEW_TASK set sends RESULT_CANCELED
						// to the caller now and passes -1 on, so no result is awaited.
						if (requestCode >= 0) {
							if ((newIntent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
								if (caller != null) {
									LocalActivityService.getInstance().sendActivityResult(caller, resultWho, requestCode, Activity.RESULT_CANCELED, null);
								}
								requestCode = -1;
							}
						}
						// Returns the intent to hand to the system, or null when
						// LocalActivityService completed the launch itself.
						Intent result = LocalActivityService.getInstance().startActivity(caller, newIntent, resolveInfo.activityInfo, options, requestCode);
						// A start handled locally still owes the caller an answer when it asked
						// for a result, so RESULT_CANCELED is sent.
						if ((result == null) && (requestCode >= 0) && (caller != null)) {
							LocalActivityService.getInstance().sendActivityResult(caller, resultWho, requestCode, Activity.RESULT_CANCELED, null);
						}
						if (result == null) {
							overrideStartActivityPendingTransition(args);
							// The call is answered locally with 0 as the start result, and the
							// system is not asked to start anything.
							setFakedResult(0);
							return true;
						}
						// The system receives the rewritten intent. The request code slot is
						// written back because the NEW_TASK rule above may have turned it into -1.
						args[intentIndex] = result;
						if (requestCodeIndex > -1) {
							args[requestCodeIndex] = requestCode;
						}
					}
				}
			}
			return false;
		}
	}

	/**
	 * beforeInvoke reports the token in args[0] as finishing to LocalActivityService. afterInvoke
	 * then applies the close animations of that activity's plugin theme. Both steps act only when
	 * args[0] is an IBinder.
	 */
	public static class finishActivity extends HookedMethodHandler {
		private void overrideFinishActivityPendingTransition(IBinder caller) {
			do {
				if (caller == null) break;
				LocalActivityService lms = LocalActivityService.getInstance();
				Activity activity = lms.getActivity(caller);
				if (activity == null) break;
				// Looks up the plugin theme recorded for this token in its task. A non-positive id
				// means none was recorded, and nothing is overridden.
				int themeId = lms.getPluginActivityThemeId(activity.getTaskId(), caller, -1, true);
				if (themeId <= 0) break;
				TypedValue tv = new TypedValue();
				Resources.Theme theme = activity.getResources().newTheme();
				theme.applyStyle(themeId, true);
				if (theme.resolveAttribute(android.R.attr.windowAnimationStyle, tv, true)) {
					// These are the close animations, where the start path uses the open pair.
					TypedArray a = theme.obtainStyledAttributes(tv.data, new int[]{
							android.R.attr.activityCloseEnterAnimation,
							android.R.attr.activityCloseExitAnimation,
					});
					activity.overridePendingTransition(
							a.getResourceId(0, 0),
							a.getResourceId(1, 0)
					);
					a.recycle();
				}
			} while (false);
		}

		@Override
		public Object afterInvoke(Object receiver, Method method, Object[] args, Object result, Context hostContext) {
			if ((args != null) && (args.length > 0) && (args[0] instanceof IBinder)) {
				overrideFinishActivityPendingTransition((IBinder) args[0]);
			}
			return super.afterInvoke(receiver, method, args, result, hostContext);
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, Context hostContext) {
			if ((args != null) && (args.length > 0) && (args[0] instanceof IBinder)) {
				// Reported before the system call runs, whatever its outcome.
				LocalActivityService.getInstance().reportActivityFinish((IBinder) args[0]);
			}
			return false;
		}
	}

	/**
	 * Inherits startActivity unchanged. The intent, caller and options are found by type, so the
	 * differing signatures need no per-method indices.
	 */
	public static class startActivityAsUser extends startActivity {
		private startActivityAsUser() {
		}
	}

	/**
	 * Same inherited handling as startActivity.
	 */
	public static class startActivityAsCaller extends startActivity {
	}

	public static class startActivityAndWait extends startActivity {
	}

	public static class startActivityWithConfig extends startActivity {
	}

	/**
	 * Wraps the fill-in intent of an IntentSender start with the caller's identity and options
	 * through IntentMaker. Argument positions are fixed per SDK, not searched by type.
	 */
	public static class startActivityIntentSender extends HookedMethodHandler {
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context) {
			int intentIndex;
			int callerIndex, optionsIndex;
			// From O on, the intent, caller and options sit one slot later: 3, 5 and 10 instead of
			// 2, 4 and 9.
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				intentIndex = 3;
				callerIndex = 5;
				optionsIndex = 10;
			} else {
				intentIndex = 2;
				callerIndex = 4;
				optionsIndex = 9;
			}
			if ((args != null) && (args.length > 4)
					&& ((args[intentIndex] == null) || (args[intentIndex] instanceof Intent))
					&& (args[callerIndex] instanceof IBinder)) {
				IBinder caller = (IBinder) args[callerIndex];
				Intent intent = (Intent) args[intentIndex];
				// A null fill-in intent becomes an empty one so IntentMaker always has an intent
				// to attach the caller to.
				if (intent == null) {
					intent = new Intent();
				}
				ActivityInfo activityInfo = LocalActivityService.getInstance().getActivityInfo(caller);
				Activity activity = LocalActivityService.getInstance().getActivity(caller);
				Bundle options = null;
				// The options slot is only considered when there are at least ten arguments.
				if (args.length >= 10) {
					// With no options given and a tracked calling activity, custom-animation
					// options are built from the caller theme's open animations. The host context
					// is passed to makeCustomAnimation.
					if(args[optionsIndex] == null && activity != null) {
						TypedValue tv = new TypedValue();
						if(activity.getTheme().resolveAttribute(android.R.attr.windowAnimationStyle, tv, true)) {
							TypedArray a = activity.getTheme().obtainStyledAttributes(tv.data, new int[] {
									android.R.attr.activityOpenEnterAnimation, android.R.attr.activityOpenExitAnimation
							});
							args[optionsIndex] = ActivityOptions.makeCustomAnimation(DAClient.getHost(), a.getResourceId(0, 0), a.getResourceId(1, 0)).toBundle();
							a.recycle();
						}
					}
					if(args[optionsIndex] instanceof Bundle) {
						options = (Bundle) args[optionsIndex];
					}
				}
				// The intent returned by setIntentSenderCaller replaces the one in args. It
				// carries the caller's class name (or null) and the options.
				intent = IntentMaker.setIntentSenderCaller(intent, caller, (activityInfo != null) ? activityInfo.name : null, options);
				args[intentIndex] = intent;
			}
			return super.beforeInvoke(receiver, method, args, context);
		}
	}

	/**
	 * When LocalActivityService recognises the broadcast token and completes it (onFinishBroadcast
	 * returns true), the system call is replaced by a faked null. Other tokens reach the system.
	 */
	public static class finishReceiver extends HookedMethodHandler{

		private finishReceiver() {
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args,
				Context context) {
			if(args != null && args.length > 0 && args[0] instanceof IBinder){
				IBinder broadcast = (IBinder) args[0];
				if(LocalActivityService.getInstance().onFinishBroadcast(broadcast)){
					setFakedResult(null);
					return true;
				}
			}
			return super.beforeInvoke(receiver, method, args, context);
		}

	}

	/**
	 * A required permission string at index 4 that DAClient reports as a plugin permission is
	 * cleared. The receiver is then registered without that permission.
	 */
	public static class registerReceiver extends HookedMethodHandler {

		private String mPackageName;

		private registerReceiver() {
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args,
				Context context) {
			if(args != null && args.length > 4 ){
				if(args[4] instanceof String){
					if(DAClient.getPluginPermission((String) args[4]) != null){
						args[4] = null;
					}
				}
			}
			return false;
		}
	}

	/**
	 * An explicit intent to a hosted-package class that DAClient maps to a bundle id (kind 2) is
	 * swapped for IntentMaker's static broadcast intent. This is the same substitution
	 * broadcastIntent makes, so the sticky broadcast being removed has the form that was sent.
	 */
	public static class unbroadcastIntent extends HookedMethodHandler {

		private unbroadcastIntent() {
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context) {
			if ((args != null) && (args.length > 1) && (args[1] instanceof Intent)) {
				Intent intent = (Intent) args[1];
				ComponentName componentName = intent.getComponent();
				if (componentName != null) {
					if (TextUtils.equals(componentName.getPackageName(), DAClient.getHostedPackage())) {
						if (DAClient.getBundleIdForComponent(componentName.getClassName(), 2) != null) {
							args[1] = IntentMaker.createStaticBroadcastIntent(intent);
						}
					}
				}
			}
			return false;
		}
	}

	public static class broadcastIntent extends HookedMethodHandler {

		private broadcastIntent() {
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context) {

			// Needs more than seven arguments, an Intent at 1 and a null or String resolved type
			// at 2. Other shapes pass through unchanged.
			if ((args != null) && (args.length > 7) && (args[1] instanceof Intent) && ((args[2] == null) || (args[2] instanceof String))) {
				Intent intent = (Intent) args[1];
				ComponentName componentName = intent.getComponent();
				if (componentName != null) {
					if (TextUtils.equals(componentName.getPackageName(), DAClient.getHostedPackage())) {
						if (DAClient.getBundleIdForComponent(componentName.getClassName(), 2) != null) {
							args[1] = IntentMaker.createStaticBroadcastIntent(intent);
						}
					}
				}
				// The required permissions at index 7 may be a single String or a String[]. Any
				// entry DAClient reports as a plugin permission is dropped.
				if(args[7] instanceof String) {
					if (DAClient.getPluginPermission((String) args[7]) != null) {
						args[7] = null;
					}
				} else if(args[7] instanceof String[]) {
					// The array is copied into an ArrayList because the list from Arrays.asList is
					// fixed size and its iterator cannot remove. Example: {"p1", pluginPerm}
					// becomes {"p1"}. If nothing is removed, the original array stays in args.
					List<String> perms = new ArrayList<>(Arrays.asList((String[]) args[7]));
					boolean modified = false;
					Iterator<String> it = perms.iterator();
					while(it.hasNext()) {
						if(DAClient.getPluginPermission(it.next()) != null) {
							modified = true;
							it.remove();
						}
					}
					if(modified) {
						args[7] = perms.toArray(new String[0]);
					}
				}
			}
			return false;
		}

	}
	
	/**
	 * Same rewriting as broadcastIntent with positions moved by one: the intent at 2 and
	 * permissions at 8. The resolved type is not checked here.
	 */
	public static class broadcastIntentWithFeature extends HookedMethodHandler {

        private broadcastIntentWithFeature() {
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context) {

            if ((args != null) && (args.length > 7) && (args[2] instanceof Intent)) {
                Intent intent = (Intent) args[2];
                ComponentName componentName = intent.getComponent();
                if (componentName != null) {
                    if (TextUtils.equals(componentName.getPackageName(), DAClient.getHostedPackage())) {
                        if (DAClient.getBundleIdForComponent(componentName.getClassName(), 2) != null) {
                            args[2] = IntentMaker.createStaticBroadcastIntent(intent);
                        }
                    }
                }

                if (args[8] instanceof String) {
                    if (DAClient.getPluginPermission((String) args[8]) != null) {
                        args[8] = null;
                    }
                } else if (args[8] instanceof String[]) {
                    List<String> perms = new ArrayList<>(Arrays.asList((String[]) args[8]));
                    boolean modified = false;
                    Iterator<String> it = perms.iterator();
                    while (it.hasNext()) {
                        if (DAClient.getPluginPermission(it.next()) != null) {
                            modified = true;
                            it.remove();
                        }
                    }
                    if (modified) {
                        args[8] = perms.toArray(new String[0]);
                    }
                }
            }
            return false;
        }
    }

	/**
	 * For a token whose caller LocalActivityService recorded, the answer is a ComponentName of the
	 * hosted package with that caller's class name. Unknown tokens go to the system.
	 */
	public static class getCallingActivity extends HookedMethodHandler{

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context) {
			if(args != null && args.length > 0 && args[0] instanceof IBinder){
				String callerActivity = LocalActivityService.getInstance().getCallerActivity((IBinder) args[0]);
				if(callerActivity != null){
					setFakedResult(new ComponentName(DAClient.getHostedPackage(), callerActivity));
					return true;
				}
			}
			return super.beforeInvoke(receiver, method, args, context);
		}

	}

	public static class getAppTasks extends HookedMethodHandler{

		/**
		 * Caches the wrapper for each task object the system returned, so repeated calls hand back
		 * the same wrapper. Being weak-keyed, an entry goes away once its original task is no
		 * longer referenced.
		 */
		private final static WeakHashMap<Object, Object> HOOK_MAP = new WeakHashMap<>();

		/**
		 * Replaces each returned app task with a dynamic proxy whose invocation handler wraps the
		 * original. A non-list or empty result is returned as is.
		 */
		@Override
		public Object afterInvoke(Object receiver, Method method, Object[] args,
				Object result, Context context) {
			if(!(result instanceof List)){
				return result;
			}
			List<?> list = (List<?>)result;
			if(list.isEmpty()){
				return result;
			}
			List<Object> appTasks = new ArrayList<>();
			// The element kind is judged from the first element only. IInterface elements are
			// proxied as IAppTask_, IBinder elements as plain IBinder.
			if(list.get(0) instanceof IInterface){
				for(IInterface task : (List<IInterface>)list){
					// Lookup and insert happen under the map's lock because WeakHashMap is not
					// thread-safe and the map is static.
					synchronized (HOOK_MAP) {
						IInterface appTask = (IInterface) HOOK_MAP.get(task);
						if(appTask == null){
							// The proxy is defined in the class loader of the receiver and
							// implements the reflected IAppTask_ interface.
							appTask = (IInterface)Proxy.newProxyInstance(receiver.getClass().getClassLoader(),
									new Class[]{IAppTask_.Class}, new IAppTaskInterfaceHook(context, task));
							HOOK_MAP.put(task, appTask);
						}
						appTasks.add(appTask);
					}
				}
			}else if(list.get(0) instanceof IBinder){
				for(IBinder task : (List<IBinder>)list){
					synchronized (HOOK_MAP) {
						IBinder appTask = (IBinder) HOOK_MAP.get(task);
						if(appTask == null){
							appTask = (IBinder)Proxy.newProxyInstance(task.getClass().getClassLoader(), new Class[]{IBinder.class}, new IAppTaskBinderHook(context, task));
							HOOK_MAP.put(task, appTask);
						}
						appTasks.add(appTask);
					}
				}
			}
			return appTasks;
		}

	}
	
	/**
	 * Whenever the first two arguments are Integers, the system is not asked. The result is the
	 * plugin task list from LocalActivityService, bounded by maxNum from args[0].
	 */
	public static class getTasks extends HookedMethodHandler {
	    public getTasks() {
	        super(SKIP_GET_TASKS_HOOK);
	    }
	    @Override
	    public boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context) {
	        if ((args != null) && (args.length > 1) 
	                && (args[0] instanceof Integer) && (args[1] instanceof Integer)) {
	            int maxNum = (Integer) args[0];
	            setFakedResult(LocalActivityService.getInstance().getRunningPluginTasks(maxNum));
	            return true;
	        }
	        
	        return super.beforeInvoke(receiver, method, args, context);
	    }
	}

	/**
	 * Answers from the plugin recent-task list, using maxNum and flags from the first two
	 * arguments. From N on, the list is wrapped in a ParceledListSlice, the container the
	 * interface returns on those releases.
	 */
	public static class getRecentTasks extends HookedMethodHandler {
	    public getRecentTasks() {
	        super(SKIP_GET_RECENT_TASKS_HOOK);
	    }
	    @Override
	    public boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context) {
	        if ((args != null) && (args.length > 1) 
	                && (args[0] instanceof Integer) && (args[1] instanceof Integer)) {
	            int maxNum = (Integer) args[0];
	            int flags = (Integer) args[1];
	            List<ActivityManager.RecentTaskInfo> tasks = LocalActivityService.getInstance().getRecentPluginTasks(maxNum, flags);
	            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
	                setFakedResult(ParceledListSliceJBMR2.ctor.newInstance(tasks));
	            } else {
	                setFakedResult(tasks);
	            }
	            return true;
	        }
	        return super.beforeInvoke(receiver, method, args, context);
	    }
	}

	/**
	 * Edits the system's running-service list in place. Entries for the hosted package's service
	 * proxies are removed and the plugin services from LocalActivityService are appended. Nothing
	 * changes when that service list is null or the result is not a List.
	 */
	public static class getServices extends HookedMethodHandler {
		private getServices() {
		}

		@Override
		public Object afterInvoke(Object receiver, Method method, Object[] args, Object result, Context context) {
			if ((args != null) && (args.length > 1) && (args[0] instanceof Integer)) {
				int maxNum = ((Integer) args[0]).intValue();
				List<ActivityManager.RunningServiceInfo> services = LocalActivityService.getInstance().getRunningPluginServices(maxNum);
				if (services != null) {
					if (result instanceof List) {
						List<ActivityManager.RunningServiceInfo> list = (List) result;
						// replace the proxy services with the plugin services they host
						for (Iterator<ActivityManager.RunningServiceInfo> it = list.iterator(); it.hasNext(); ) {
							ActivityManager.RunningServiceInfo info = (ActivityManager.RunningServiceInfo) it.next();
							if (TextUtils.equals(info.service.getPackageName(), DAClient.getHostedPackage())) {
								String className = info.service.getClassName();
								// Only classes DAClient reports as service proxies are removed;
								// other hosted-package services stay listed.
								if (DAClient.isServiceProxy(className)) it.remove();
							}
						}
						list.addAll(services);
					}
				}
			}
			return super.afterInvoke(receiver, method, args, result, context);
		}
	}

	public static class getContentProvider extends HookedMethodHandler{

		/**
		 * Position of the authority argument, fixed at registration by SDK level.
		 */
		private final int authorityIndex;
		/**
		 * The plugin ProviderInfo matched by beforeInvoke on this thread, read back by
		 * afterInvoke.
		 */
		private final ThreadLocal<ProviderInfo> mProviderInfo;

		public getContentProvider(int authorityIndex) {
			this.authorityIndex = authorityIndex;
			mProviderInfo = new ThreadLocal<>();
		}

		@TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
		private Object afterInvokeLollipop(Object receiver, Method method, Object[] args, Object result, Context context) {
			if (result != null && mProviderInfo.get() != null) {
				ProviderInfo info = mProviderInfo.get();

				if (IActivityManager_.ContentProviderHolder.provider.get(result) != null) {
					IInterface pluginProvider = LocalActivityService.getInstance().getContentProvider(info);
					if (pluginProvider != null) {
						IActivityManager_.ContentProviderHolder.provider.set(result, pluginProvider);
						IActivityManager_.ContentProviderHolder.info.set(result, info);
					}
				} else {
					IActivityManager_.ContentProviderHolder.info.set(result, info);
				}
			}
			return super.afterInvoke(receiver, method, args, result, context);
		}

		@TargetApi(android.os.Build.VERSION_CODES.O)
		private Object afterInvokeOreo(Object receiver, Method method, Object[] args, Object result, Context context) {
			if (result != null && mProviderInfo.get() != null) {
				ProviderInfo info = mProviderInfo.get();
				Object mProvider = ContentProviderHolderOreo.provider.get(result);
				if (mProvider != null) {
					IInterface pluginProvider = LocalActivityService.getInstance().getContentProvider(info);
					if (pluginProvider != null) {
						ContentProviderHolderOreo.provider.set(result, pluginProvider);
						ContentProviderHolderOreo.info.set(result, info);
					}
				} else {
					ContentProviderHolderOreo.info.set(result, info);
				}
			}
			return super.afterInvoke(receiver, method, args, result, context);
		}

		@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
		@Override
		public Object afterInvoke(Object receiver, Method method, Object[] args, Object result, Context context) {
			// O and later use the Oreo holder accessors; earlier releases use the older holder.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				return afterInvokeOreo(receiver, method, args, result, context);
			} else {
				return afterInvokeLollipop(receiver, method, args, result, context);
			}
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context) {
			mProviderInfo.set(null);
			if ((args != null) && (args.length > 1)) {
				if (args[authorityIndex] != null && (args[authorityIndex] instanceof String)) {
					String authority = (String) args[authorityIndex];
					if (DAClient.isPluginProviderAuthority(authority)) {
						ProviderInfo pi = LocalPackageService.getInstance().resolvePluginContentProvider(authority, 0);
						if (pi != null) {
							DAProxyProcessInfo pp = DAClient.getProxyProcess(Utils.getProcessName(pi.processName, pi.packageName));
							if (pp != null) {
								mProviderInfo.set(pi);
								args[authorityIndex] = pp.providerAuthority;
							}
						}
					}
				}
			}
			return false;
		}

	}

	/**
	 * Identical handling to getContentProvider, with the authority position passed in (0 at
	 * registration).
	 */
	public static class getContentProviderExternal extends getContentProvider{

		public getContentProviderExternal(int authorityIndex) {
			super(authorityIndex);
		}

	}

	/**
	 * Plain service start through the shared start/bind logic; no connection argument is expected.
	 */
	public static class startService extends abstractStartService{

		private startService() {
		}

		@Override
		public boolean isBindService() {
			return false;
		}

	}

	/**
	 * Shared logic for start, bind, isolated bind and peek calls. A service intent that resolves
	 * to a plugin is redirected to the service proxy of the plugin's process. The returned
	 * ComponentName is then mapped back to the plugin service.
	 */
	public abstract static class abstractStartService extends HookedMethodHandler {

		/**
		 * The plugin service chosen by beforeInvoke on this thread, or null when the intent did
		 * not resolve to a plugin.
		 */
		private final ThreadLocal<ServiceInfo> mServiceInfo = new ThreadLocal<>();

		private abstractStartService() {
		}

		/**
		 * Unlike most handlers here, this returns the result directly without going through the
		 * base afterInvoke.
		 */
		@Override
		public Object afterInvoke(Object receiver, Method method, Object[] args, Object result, Context context) {
			// report the plugin service instead of the proxy that hosts it
			if (result instanceof ComponentName) {
				ServiceInfo serviceInfo = mServiceInfo.get();
				if (serviceInfo != null) {
					result = new ComponentName(serviceInfo.packageName, serviceInfo.name);
				}
			}
			return result;
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context) {
			mServiceInfo.set(null);
			if (args != null) {
				int intentIndex = BinderHook.findFirstInArgs(args, Intent.class, 0);
				// The connection follows the intent by two slots. Binds need that slot to exist,
				// starts need only one slot after the intent. For example, with the intent at 1 a
				// bind needs more than three arguments.
				int connectionIndex = intentIndex + 2;
				if (args.length > intentIndex + (isBindService() ? 2 : 1)) {
					// drop the foreground-start requirement
					if (!isBindService() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && args.length >= 6 && args[3] instanceof Boolean) {
						args[3] = Boolean.FALSE;
					}
					Intent service = (Intent) args[intentIndex];
					if (isBindService()) {
						// For binds, the system is given LocalServiceManager's proxy connection in
						// place of the caller's.
						IServiceConnection sc = (IServiceConnection) args[connectionIndex];
						if (sc != null) {
							args[connectionIndex] = LocalServiceManager.getInstance().getProxyServiceConnection(sc);
						}
					}
					List<ResolveInfo> plugins = LocalPackageService.getInstance().queryPluginIntentServices(service, null, 0);
					// No plugin service matches, so the call reaches the system, at most with its
					// data replaced by a content-provider proxy URI on a copied intent.
					if ((plugins == null) || plugins.isEmpty()) {
						Uri contentProviderProxy = IntentMaker.createContentProviderProxyIfNeeded(service);
						if (contentProviderProxy != null) {
							Intent newIntent = new Intent(service);
							newIntent.setData(contentProviderProxy);
							args[intentIndex] = newIntent;
						}
						return false;
					}
					// Matches are sorted with Utils.RESOLVE_PRIORITY_SORTER and the first entry is
					// taken.
					Collections.sort(plugins, Utils.RESOLVE_PRIORITY_SORTER);
					ResolveInfo resolveInfo = plugins.get(0);
					// Remembered so afterInvoke can report the plugin component in place of the
					// proxy's.
					mServiceInfo.set(resolveInfo.serviceInfo);
					ServiceInfo serviceInfo = resolveInfo.serviceInfo;
					DAProxyProcessInfo pp = DAClient.getProxyProcess(Utils.getProcessName(serviceInfo.processName, serviceInfo.packageName));
					// The proxy intent is built for the real process name of the proxy process
					// that hosts the plugin's process, wrapping the original intent.
					args[intentIndex] = IntentMaker.createServiceProxyIntent(pp.realProcessName, service);
					if (isBindService()) {
						// Bind flags sit one slot after the connection, at intent + 3. For
						// example, 0x80000001 becomes 0x00000001; the mask applies only from N and
						// only when the slot is non-null.
						int flagsIndex = intentIndex + 3;
						// clear the top bit of the bind flags
						if (args[flagsIndex] != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							args[flagsIndex] = ((Integer) args[flagsIndex]).intValue() & 0x7fffffff;
						}
					}
				}
			}
			return super.beforeInvoke(receiver, method, args, context);
		}

		/**
		 * Selects the bind-only steps: the connection slot length rule, wrapping the connection,
		 * and masking the flags.
		 */
		public abstract boolean isBindService();
	}

	/**
	 * A plugin service is stopped locally, with startId -1, and the system is not called. The
	 * faked result is 1 or 0. A non-plugin intent goes to the system.
	 */
	public static class stopService extends HookedMethodHandler{

		private stopService() {
		}

		@SuppressWarnings("deprecation")
		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args,
				Context context) {
			if(args != null && args.length > 2 && args[1] instanceof Intent){
				Intent service = (Intent) args[1];
				List<ResolveInfo> plugins = LocalPackageService.getInstance().queryPluginIntentServices(service, null, 0);
				if((plugins != null) && !plugins.isEmpty()) {
					boolean result = true;
					Collections.sort(plugins, Utils.RESOLVE_PRIORITY_SORTER);
					ResolveInfo resolveInfo = plugins.get(0);
					DAProxyProcessInfo pp = DAClient.getProxyProcess(Utils.getProcessName(resolveInfo.serviceInfo.processName, resolveInfo.serviceInfo.packageName));
					ComponentName cn = new ComponentName(resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name);
					// When the plugin's proxy process is this process, LocalServiceManager stops
					// the service directly. Otherwise LocalActivityService stops it in that
					// process and reports whether it succeeded.
					if (TextUtils.equals(pp.realProcessName, DAClient.getRealProcessName())) {
						LocalServiceManager.getInstance().stopLocalService(cn, -1);
					} else {
						result = LocalActivityService.getInstance().stopService(pp.realProcessName, cn, -1);
					}
					setFakedResult(result ? 1 : 0);
					return true;
				}
				return false;
			}
			return super.beforeInvoke(receiver, method, args, context);
		}

	}

	/**
	 * Applies only when the token is a LocalServiceManager.ServiceRecord, that is a service run by
	 * the local manager. The owning process comes from DAClient for kind 1, and the stop is done
	 * locally or through LocalActivityService like stopService. The faked result is a Boolean.
	 */
	public static class stopServiceToken extends HookedMethodHandler{

		private stopServiceToken() {
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context) {
			if(args != null && args.length > 2 && args[0] instanceof ComponentName && args[1] instanceof LocalServiceManager.ServiceRecord && args[2] instanceof Integer) {
				ComponentName component = (ComponentName) args[0];
				int startId = (Integer) args[2];
				boolean result = true;
				DAProxyProcessInfo pp = DAClient.getProxyProcess(DAClient.getProcessForComponent(component.getClassName(), 1));
				if (TextUtils.equals(pp.realProcessName, DAClient.getRealProcessName())) {
					LocalServiceManager.getInstance().stopLocalService(component, startId);
				} else {
					result = LocalActivityService.getInstance().stopService(pp.realProcessName, component, startId);
				}
				setFakedResult(result);
				return true;
			}
			return super.beforeInvoke(receiver, method, args, context);
		}

	}

	/**
	 * For plugin services of the hosted package, the foreground notification is handed to
	 * LocalServiceManager and the system call is replaced by a faked null. Other components reach
	 * the system.
	 */
	public static class setServiceForeground extends HookedMethodHandler{

		private setServiceForeground() {
		}

		@SuppressWarnings("deprecation")
		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args,
				Context context) {
			if(args != null && args.length > 4 && args[0] instanceof ComponentName && args[1] instanceof LocalServiceManager.ServiceRecord
					&& args[2] instanceof Integer && (args[3] == null || args[3] instanceof Notification)){
				ComponentName service = (ComponentName) args[0];
				// Only hosted-package classes that DAClient maps to a bundle id (kind 1) are
				// handled here.
				if(!TextUtils.equals(service.getPackageName(), DAClient.getHostedPackage())){
					return false;
				}
				if(DAClient.getBundleIdForComponent(service.getClassName(), 1) == null){
					return false;
				}
				int id = (Integer) args[2];
				Notification notification = (Notification) args[3];
				int flags;
				// From N the last argument is an int flags value; before N it is a Boolean, mapped
				// to 1 or 0.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
					flags = ((Integer) args[4]).intValue();
				} else {
					flags = ((Boolean) args[4]) ? 1 : 0;
				}
				if (!TextUtils.equals(service.getPackageName(), DAClient.getHostedPackage())) {
					return false;
				}
				// True only when the id is non-zero, the notification is non-null and passes
				// isValidNotification, and its icon is non-zero. The boolean and the raw values
				// all go to updateServiceNotification.
				boolean result = (id != 0)
						&& (notification != null)
						&& isValidNotification(notification);
				result = result && (notification.icon != 0);
				LocalServiceManager.getInstance().updateServiceNotification(service, result, id, notification, flags);
				setFakedResult(null);
				return true;
			}
			return super.beforeInvoke(receiver, method, args, context);
		}

		/**
		 * Valid when the notification has a content view or its extras set the rebuild flag. From
		 * N on, if still invalid, the result depends only on whether the extras carry an
		 * ApplicationInfo.
		 */
		private boolean isValidNotification(Notification n) {
			boolean valid = false;
			if (n.contentView != null)
				valid = true;
			else {
				valid = n.extras.getBoolean("android.rebuild.contentView");
			}
			if ((!valid) && (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)) {
				android.content.pm.ApplicationInfo info = n.extras.getParcelable("android.appInfo");
				if (info != null)
					valid = true;
				else {
					valid = false;
				}
			}
			return valid;
		}

	}

	/**
	 * Bind variant of the shared logic: the connection is wrapped and the flags are masked.
	 */
	public static class bindService extends abstractStartService{

		private bindService() {
		}

		@Override
		public boolean isBindService() {
			return true;
		}

	}

	/**
	 * Same bind handling, registered only from SDK 29.
	 */
	@TargetApi(Build.VERSION_CODES.Q)
	public static class bindIsolatedService extends abstractStartService{

		private bindIsolatedService() {
		}

		@Override
		public boolean isBindService() {
			return true;
		}

	}

	/**
	 * The caller's connection is replaced by what LocalServiceManager releases, so the system
	 * unbinds the connection it was actually given at bind time. That connection's binder is then
	 * dropped from LocalActivityService.
	 */
	public static class unbindService extends HookedMethodHandler{

		private unbindService() {
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args,
				Context context) {
			if(args != null && args.length > 0 && args[0] instanceof IServiceConnection){
				IServiceConnection sc = (IServiceConnection)args[0];
				args[0] = LocalServiceManager.getInstance().releaseServiceConnection(sc);
				LocalActivityService.getInstance().removeServiceConnection(((IServiceConnection)args[0]).asBinder());
			}
			return super.beforeInvoke(receiver, method, args, context);
		}

	}

	/**
	 * Registered with the base behaviour only.
	 */
	public static class publishService extends HookedMethodHandler {
		private publishService() {
		}
	}

	/**
	 * Peek requests go through the start path, so a plugin service intent is redirected to its
	 * proxy like a start.
	 */
	public static class peekService extends abstractStartService {

		private peekService() {
		}

		@Override
		public boolean isBindService() {
			return false;
		}

	}

	/**
	 * Replaces the intents of a new PendingIntent with IntentMaker's proxy intents, so plugin
	 * targets can be reached later through the hosted package. The flags are adjusted whenever an
	 * intent was replaced.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static class getIntentSender extends HookedMethodHandler {

		/**
		 * Argument positions, set at registration because they differ per interface method and
		 * SDK.
		 */
		private final int typeIndex, intentsIndex, resolvedTypesIndex, flagsIndex;

		public getIntentSender(int typeIndex, int intentsIndex, int resolvedTypesIndex, int flagsIndex) {
			this.typeIndex = typeIndex;
			this.intentsIndex = intentsIndex;
			this.resolvedTypesIndex = resolvedTypesIndex;
			this.flagsIndex = flagsIndex;
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context) {
			// Needs more than seven arguments with the expected types at the type, intents and
			// flags positions; other shapes reach the system unchanged.
			if (args != null && args.length > 7 && args[typeIndex] instanceof Integer && args[intentsIndex] instanceof Intent[] && args[flagsIndex] instanceof Integer) {
				int type = ((Integer) args[typeIndex]).intValue();
				Intent[] intents = (Intent[]) args[intentsIndex];
				String[] resolvedTypes = (String[]) args[resolvedTypesIndex];
				int flags = ((Integer) args[flagsIndex]).intValue();
				boolean modified = false;
				// activity-result senders are left untouched
				if(type == 3) {
					return false;
				}
				if (intents.length > 0) {
					// A single intent is replaced inside the existing array. Replacement is
					// detected by identity: IntentMaker returns the same object when nothing
					// changes.
					if(intents.length == 1) {
						Intent intent = intents[0];
						Intent newIntent = IntentMaker.createPendingIntentProxyIntent(type, intent, flags);
						if (newIntent != intent) {
							intents[0] = newIntent;
							if (resolvedTypes != null) {
								// The original resolved type no longer describes the proxy intent,
								// so it is cleared.
								resolvedTypes[0] = null;
							}
							modified = true;
						}
					} else {
						// Several intents get a new array, together with a new resolved-types
						// array of the same length with every entry null.
						Intent[] newIntents = IntentMaker.createPendingIntentProxyIntent(type, intents, flags);
						if(newIntents != intents) {
							args[intentsIndex] = newIntents;
							args[resolvedTypesIndex] = new String[newIntents.length];
							modified = true;
						}
					}
					if(modified) {
						// Clears bits 0x04000000, 0x10 and 0x8 and sets bit 0x4. For example,
						// flags 0x18 become 0x4.
						flags = flags & 0xfbffffe7 | 4;
						args[flagsIndex] = flags;
					}
				}
			}

			return super.beforeInvoke(receiver, method, args, context);
		}

	}

	/**
	 * Renames entries of this app's uid whose package list includes the hosted package. The name
	 * comes from DAClient.getProcessName, falling back to the Utils.getProcessName form when
	 * DAClient has no mapping. The returned objects are edited in place.
	 */
	public static class getRunningAppProcesses extends HookedMethodHandler {

		private getRunningAppProcesses() {
		}

		@Override
		public Object afterInvoke(Object receiver, Method method, Object[] args, Object result, Context context) {
			int myuid = android.os.Process.myUid();
			if (result instanceof List) {
				for (ActivityManager.RunningAppProcessInfo info : (List<ActivityManager.RunningAppProcessInfo>) result) {
					if (info.uid != myuid) continue;
					String[] pkgList = info.pkgList;
					if (pkgList == null || pkgList.length == 0) continue;
					boolean isHosted = false;
					for (String str : pkgList) {
						if (TextUtils.equals(str, DAClient.getHostedPackage())) {
							isHosted = true;
							break;
						}
					}
					if (isHosted) {
						String processName = Utils.getProcessName(info.processName, DAClient.getHostedPackage());
						info.processName = DAClient.getProcessName(processName);
						if (info.processName == null) {
							info.processName = processName;
						}
					}
				}
			}
			return super.afterInvoke(receiver, method, args, result, context);
		}

	}

	/**
	 * The intent array goes to LocalActivityService.startActivities, with the caller and options
	 * found by type. A null answer means the starts were handled locally, and a faked 0 is
	 * returned.
	 */
	public static class startActivities extends HookedMethodHandler {

		public startActivities() {
			super(SKIP_START_ACTIVITIES_HOOK);
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public boolean beforeInvoke(Object receiver, Method method,
									   Object[] args, Context context) {
			int intentsIndex = BinderHook.findFirstInArgs(args, Intent[].class, 0);
			if(intentsIndex >= 0){
				Intent[] intents = (Intent[]) args[intentsIndex];
				if(intents != null && intents.length != 0) {
					IBinder caller = null;
					int callerIndex = BinderHook.findFirstInArgs(args, IBinder.class, 1);
					if (callerIndex >= 0) {
						caller = (IBinder) args[callerIndex];
					}
					Bundle options = null;
					int optionsIndex = BinderHook.findFirstInArgs(args, Bundle.class, 1);
					if(optionsIndex >= 0) {
						options = (Bundle) args[optionsIndex];
					}

					Intent[] newIntent = LocalActivityService.getInstance().startActivities(caller, intents, options);
					if (newIntent == null) {
						setFakedResult(Integer.valueOf(0));
						return true;
					}
					// Otherwise the system receives the intents LocalActivityService returned.
					args[intentsIndex] = newIntent;
				}
			}
			return false;
		}

	}

	/**
	 * Up-navigation to a plugin activity is started through LocalActivityService with no options
	 * and no result request. A non-plugin intent may still get a content-provider proxy URI.
	 */
	public static class navigateUpTo extends HookedMethodHandler {

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context) {
			int intentIndex = BinderHook.findFirstInArgs(args, Intent.class, 0);
			if(intentIndex >= 0) {
				if(args.length > intentIndex) {
					Intent intent = (Intent) args[intentIndex];
					// Intents already addressed to a proxy activity are passed to the system
					// untouched.
					if (isProxyActivityIntent(intent)) return false;
					List<ResolveInfo> plugins = LocalPackageService.getInstance().queryPluginIntentActivities(intent, null, 0);
					if ((plugins != null) && (!plugins.isEmpty())) {
						Collections.sort(plugins, Utils.RESOLVE_PRIORITY_SORTER);
						ResolveInfo resolveInfo = plugins.get(0);
						// Alias handling here edits the caller's intent object in place, unlike
						// the start path which copies it first.
						LocalPackageService.handleActivityAliasIfNeeded(context, intent, resolveInfo);
						IBinder caller = null;
						int callerIndex = BinderHook.findFirstInArgs(args, IBinder.class, 1);
						if (callerIndex >= 0) {
							caller = (IBinder) args[callerIndex];
						}
						Intent newIntent = LocalActivityService.getInstance().startActivity(caller, intent, resolveInfo.activityInfo, null, -1);
						if (newIntent != null) {
							args[intentIndex] = newIntent;
							return false;
						}
						// A launch handled locally is reported as a successful navigation with a
						// faked true.
						setFakedResult(Boolean.valueOf(true));
						return true;
					}
					Uri contentProviderProxy = IntentMaker.createContentProviderProxyIfNeeded(intent);
					if (contentProviderProxy != null) {
						intent = new Intent(intent);
						intent.setData(contentProviderProxy);
						args[intentIndex] = intent;
					}
				}
			}
			return false;
		}

	}

	/**
	 * Unwraps a proxy intent produced by getIntentSender, so callers see a plugin intent instead
	 * of the proxy.
	 */
	public static class getIntentForIntentSender extends HookedMethodHandler {

		private getIntentForIntentSender() {
		}

		@Override
		public Object afterInvoke(Object receiver, Method method, Object[] args, Object result, Context context) {
			if (result instanceof Intent) {
				// Decoding works on a copy so the system's returned intent is not altered. Of the
				// decoded array only the last intent is returned; non-proxy intents go through the
				// base afterInvoke.
				Pair<?, ?> parsedIntent = IntentMaker.decodePendingIntentProxyIntent(new Intent((Intent) result));
				if (parsedIntent != null) {
					Intent[] list = (Intent[]) parsedIntent.first;
					return list[(list.length - 1)];
				}
			}
			return super.afterInvoke(receiver, method, args, result, context);
		}
		
	}

	/**
	 * True when the window style is floating or translucent. It is also true when it is
	 * swipe-to-dismiss, but only if the translucent attribute is absent and the styleableOPQ class
	 * could be reflected.
	 */
	private static boolean isTranslucentOrFloating(TypedArray ta) {
		boolean isTranslucent = ta.getBoolean(R_DA.styleable.Window_windowIsTranslucent.get(), false);
		boolean isSwipeToDismiss = (R_DA.styleableOPQ.Class != null)
				&& (!ta.hasValue(R_DA.styleable.Window_windowIsTranslucent.get()))
				&& (ta.getBoolean(R_DA.styleableOPQ.Window_windowSwipeToDismiss.get(), false));
		boolean isFloating = ta.getBoolean(R_DA.styleable.Window_windowIsFloating.get(), false);
		return (isFloating) || (isTranslucent) || (isSwipeToDismiss);
	}

	/**
	 * Only these landscape, portrait and locked values count as fixed; unspecified, sensor-only,
	 * user and behind orientations do not.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private static boolean isFixedOrientation(int orientation) {
		return (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				|| (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
				|| (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
				|| (orientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE)
				|| (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				|| (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
				|| (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)
				|| (orientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT)
				|| (orientation == ActivityInfo.SCREEN_ORIENTATION_LOCKED);
	}
	
	/**
	 * Blocks only when the requested orientation is fixed, the tracked activity's window is
	 * translucent or floating, and the target SDK is above O. An untracked token or a null window
	 * style never blocks.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private static boolean shouldBlockOrientationForTranslucentActivity(IBinder caller, int orientation, int targetSdkVersion) {
        Activity activity = LocalActivityService.getInstance().getActivity(caller);
        if (activity == null) return false;
        boolean isFixed = isFixedOrientation(orientation);
        boolean isTranslucentOrFloating = false;
        TypedArray ta = activity.getWindow().getWindowStyle();
        if(ta != null){
            isTranslucentOrFloating = isTranslucentOrFloating(ta);
        }
        return isFixed && isTranslucentOrFloating && targetSdkVersion > Build.VERSION_CODES.O;
    }

	@TargetApi(Build.VERSION_CODES.O)
	public static class setRequestedOrientation extends HookedMethodHandler {
		private setRequestedOrientation() {
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context) {
			if ((args != null) && (args.length > 1) && (args[0] instanceof IBinder)) {
				if(shouldBlockOrientationForTranslucentActivity((IBinder) args[0], (Integer) args[1], context.getApplicationInfo().targetSdkVersion)) {
					setFakedResult(null);
					return true;
				}
			}
			return super.beforeInvoke(receiver, method, args, context);
		}
	}

	/**
	 * Any activity tracked by LocalActivityService is told not to recreate its task (faked false).
	 * Unknown tokens go to the system.
	 */
	public static class shouldUpRecreateTask extends HookedMethodHandler {
		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context) {
			if ((args != null) && (args.length > 0) && (args[0] instanceof IBinder)) {
				IBinder caller = (IBinder) args[0];
				Activity activity = LocalActivityService.getInstance().getActivity(caller);
				if (activity != null) {
					setFakedResult(Boolean.valueOf(false));
					return true;
				}
			}
			return super.beforeInvoke(receiver, method, args, context);
		}
	}
	
	/**
	 * The call is swallowed with a faked null when either the enter id at index 2 or the exit id
	 * at index 3 is a plugin resource. Otherwise the system applies the transition.
	 */
	public static class overridePendingTransition extends HookedMethodHandler {
        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context) {
            if ((args != null) && (args.length > 3) 
                    && (args[2] instanceof Integer) && (args[3] instanceof Integer)) {
                
                int enterId = (Integer) args[2];
                int exitId = (Integer) args[3];
                if (Utils.isPluginResource(enterId) || Utils.isPluginResource(exitId)) {
                    setFakedResult(null);
                    return true;
                }
            }
            return super.beforeInvoke(receiver, method, args, context);
        }
    }

    /**
     * True when the intent names a hosted-package class that DAClient reports as an activity
     * proxy, or the pending-intent activity proxy class. Implicit intents are never proxy intents.
     */
    private static boolean isProxyActivityIntent(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) return false;
        if (!TextUtils.equals(component.getPackageName(), DAClient.getHostedPackage())) return false;
        if (DAClient.isActivityProxy(component.getClassName())) return true;
        return TextUtils.equals(component.getClassName(), DAClient.getPendingIntentActivityProxyClassName());
    }

    /**
     * Answers 0, the granted value, for a permission DAClient reports as a plugin permission. This
     * applies only when the uid is this app's own or 0; every other check goes to the system.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static class checkPermission extends HookedMethodHandler {

        private checkPermission() {
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context) {
            if ((args != null) && (args.length > 2) 
                    && (args[0] instanceof String) && (args[1] instanceof Integer) && (args[2] instanceof Integer)) {
                String permission = (String) args[0];
                int pid = ((Integer)args[1]).intValue();
                int uid = ((Integer)args[2]).intValue();
                if ((uid == android.os.Process.myUid()) || (uid == 0)) {
                    if (DAClient.getPluginPermission(permission) != null) {
                        setFakedResult(Integer.valueOf(0));
                        return true;
                    }
                }
            }
            return super.beforeInvoke(receiver, method, args, context);
        }
        
    }
    
    /**
     * A content URI whose authority belongs to a plugin provider is answered with a faked 0.
     * Non-content URIs return false at once and go to the system.
     */
    public static class checkUriPermission extends HookedMethodHandler {

        private checkUriPermission() {
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context) {
            if ((args != null) && (args.length > 0) 
                    && (args[0] instanceof Uri)) {
                Uri uri = (Uri) args[0];
                if (!TextUtils.equals(uri.getScheme(), "content")) return false;
                if (DAClient.isPluginProviderAuthority(uri.getAuthority())) {
                    setFakedResult(Integer.valueOf(0));
                    return true;
                }
            }
            return super.beforeInvoke(receiver, method, args, context);
        }
        
    }

    /**
     * Passes every call to the base behaviour.
     */
    public static class publishContentProviders extends HookedMethodHandler {

        @Override
        public boolean beforeInvoke(Object receiver, Method method,
                                       Object[] args, Context context) {
            return super.beforeInvoke(receiver, method, args, context);
        }

    }

    /**
     * The caller's connection is replaced by LocalServiceManager's proxy connection, the same
     * object bindService handed to the system, so the group update targets the binding the system
     * knows.
     */
    public static class updateServiceGroup extends HookedMethodHandler {

        private updateServiceGroup() {
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method,
                                       Object[] args, Context context) {
            if ((args != null) && (args.length > 0) && (args[0] instanceof IServiceConnection)) {
                IServiceConnection sc = (IServiceConnection) args[0];
                args[0] = LocalServiceManager.getInstance().getProxyServiceConnection(sc);
            }
            return super.beforeInvoke(receiver, method, args, context);
        }
    }
}
