/*
 * Wraps intents aimed at a hosted package's components into proxy intents addressed to host
 * components, and unwraps them on the receiving side. Each proxy creator stores the original
 * intent as a parcelable extra, and most also copy its matching fields into prefixed category
 * strings through EncodedFilter. The matching decoder then restores the original, setting this
 * class's class loader before it reads extras. Pending-intent proxies also carry
 * PendingIntentBaseExtras (immutability and fill-in flags) from creation, plus
 * PendingIntentFillInExtras added by setIntentSenderCaller at send time, and
 * decodePendingIntentProxyIntent uses both to decide how fill-in is applied. Host state such as
 * the hosted package, proxy class names and plugin lookups is read through DAClient's static
 * methods.
 */
package com.da.internal;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;
import android.text.TextUtils;
import android.util.Pair;

import com.da.internal.client.DAClient;
import com.da.internal.client.DAClientInitParams;
import com.da.internal.client.LocalPackageService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Holds only static helpers and nested encoder types, with no instance state.
 */
public class IntentMaker {

    /**
     * Sender kinds passed to createPendingIntentProxyIntent; they choose the proxy class and the
     * plugin query. Activity and activity-result are handled the same way, and so are service and
     * foreground service.
     */
    public static final int INTENT_SENDER_BROADCAST = 1;
    public static final int INTENT_SENDER_ACTIVITY = 2;
    public static final int INTENT_SENDER_ACTIVITY_RESULT = 3;
    public static final int INTENT_SENDER_SERVICE = 4;
    public static final int INTENT_SENDER_FOREGROUND_SERVICE = 5;

    /**
     * Format with package then class, e.g. "com.example.app" and "com.example.app.R" give
     * "_double_agent_com.example.app_com.example.app.R_".
     */
    public static final String ACTION_BROADCAST_EXPLICIT = "_double_agent_%s_%s_";

    public static final String EXTRA_CLIENT = "client";
    public static final String EXTRA_PID = "pid";
    public static final String EXTRA_REAL_PROCESS_NAME = "real_process_name";
    public static final String EXTRA_INIT_PARAMS = "init_params";

    /**
     * Private keys shared by each create/decode pair below; a proxy carries either the
     * single-intent key or the array key, and decodePendingIntentProxyIntent tests them in that
     * order.
     */
    private static final String EXTRA_ORIGINAL_INTENT = "_double_agent_extra_original_intent_";
    private static final String EXTRA_ORIGINAL_INTENTS = "_double_agent_extra_original_intents_";
    private static final String EXTRA_ACTIVITY = "_double_agent_extra_activity_";
    private static final String EXTRA_FILL_IN_INTENT = "_double_agent_extra_fill_in_intent_";

    public static final String PROXY_ACTIVITY_ACTION = "_double_agent_activity_";
    public static final String PROXY_SERVICE_ACTION = "_double_agent_service_";

    /**
     * Method string sent to the init provider by registerClient.
     */
    public static final String COMMAND_INIT = "_double_agent_|_initprocess_";

    /**
     * Used only as a temporary mark on single original intents during pending-intent decoding, and
     * cleared again before they are returned.
     */
    private static final int FLAG_RECEIVER_BOOT_UPGRADE = 0x02000000;

    /**
     * Copies an intent's matching fields into category strings of the form
     * "_da_filter_<field>=<value>", so a proxy intent keeps those values in a field the platform
     * preserves, and can rebuild them later.
     */
    public static class EncodedFilter {

        public String action;
        public Uri data;
        public String type;
        public String identifier;
        public String pkg;
        public ComponentName component;
        public Set<String> categories;

        /**
         * Takes a snapshot of the source intent's fields; identifier is read only on API 29 and
         * above and otherwise stays null.
         */
        public EncodedFilter(Intent intent) {
            action = intent.getAction();
            data = intent.getData();
            type = intent.getType();
            if (Build.VERSION.SDK_INT >= 29) {
                identifier = intent.getIdentifier();
            }
            pkg = intent.getPackage();
            component = intent.getComponent();
            categories = intent.getCategories();
        }

        /**
         * Each non-null field becomes one string; e.g. action "A" and category "C" give
         * {"_da_filter_action=A", "_da_filter_category=C"}. Null fields and null categories
         * produce nothing, so an empty intent yields an empty set.
         */
        public Set<String> encode() {

            // The local set shadows the categories field, which is why the field is read as
            // this.categories below.
            Set<String> categories = new HashSet<>();

            if (action != null) {
                categories.add(String.format(Locale.ROOT, "_da_filter_action=%1$s", action));
            }

            if (data != null) {
                categories.add(String.format(Locale.ROOT, "_da_filter_data=%1$s", data.toString()));
            }

            if (type != null) {
                categories.add(String.format(Locale.ROOT, "_da_filter_type=%1$s", type));
            }

            if (identifier != null) {
                categories.add(String.format(Locale.ROOT, "_da_filter_identifier=%1$s", identifier));
            }

            if (pkg != null) {
                categories.add(String.format(Locale.ROOT, "_da_filter_pkg=%1$s", pkg));
            }

            if (component != null) {
                categories.add(
                        String.format(Locale.ROOT, "_da_filter_component=%1$s",
                                component.flattenToString()));
            }

            if (this.categories != null) {
                for (String category : this.categories) {
                    if (category != null) {
                        categories.add(
                                String.format(Locale.ROOT, "_da_filter_category=%1$s", category));
                    }
                }
            }

            return categories;
        }

        /**
         * Adds every encoded string to the target as a category, alongside any categories it
         * already has.
         */
        public void encodeTo(Intent intent) {
            for (String category : encode()) {
                intent.addCategory(category);
            }
        }

        /**
         * Builds a fresh intent from only the prefixed categories and ignores all others. Each
         * substring offset equals its prefix length, e.g. 18 for "_da_filter_action=", so changing
         * a prefix means changing its offset too.
         */
        public static Intent getDecodedIntentFilter(Intent intent) {
            Intent filterIntent = new Intent();
            for (String category : intent.getCategories()) {
                if (category.startsWith("_da_filter_action=")) {
                    filterIntent.setAction(category.substring(18));
                } else if (category.startsWith("_da_filter_data=")) {
                    // setDataAndType is used because plain setData clears the type and setType
                    // clears the data. Since set iteration order is unspecified, each branch keeps
                    // the value the other may already have set.
                    filterIntent.setDataAndType(Uri.parse(category.substring(16)),
                            filterIntent.getType());
                } else if (category.startsWith("_da_filter_type=")) {
                    filterIntent.setDataAndType(filterIntent.getData(), category.substring(16));
                } else if (category.startsWith("_da_filter_identifier=")) {
                    // An encoded identifier is dropped below API 29, matching the guard in the
                    // constructor.
                    if (Build.VERSION.SDK_INT >= 29)
                        filterIntent.setIdentifier(category.substring(22));
                } else if (category.startsWith("_da_filter_pkg=")) {
                    filterIntent.setPackage(category.substring(15));
                } else if (category.startsWith("_da_filter_component=")) {
                    filterIntent.setComponent(ComponentName.unflattenFromString(category.substring(21)));
                } else if (category.startsWith("_da_filter_category=")) {
                    filterIntent.addCategory(category.substring(20));
                }
            }
            return filterIntent;
        }

        /**
         * Recognizes exactly the prefixes written by encode, letting
         * decodePendingIntentProxyIntent strip them before fill-in.
         */
        public static boolean isEncodedFilter(String category) {
            return category != null
                    && (category.startsWith("_da_filter_action=")
                    || category.startsWith("_da_filter_data=")
                    || category.startsWith("_da_filter_type=")
                    || category.startsWith("_da_filter_identifier=")
                    || category.startsWith("_da_filter_pkg=")
                    || category.startsWith("_da_filter_component=")
                    || category.startsWith("_da_filter_category="));
        }
    }

    /**
     * Parcelable bundle of caller and task details carried beside the original intent in activity
     * proxies and read back by decodeActivityProxyIntent.
     */
    public static class ActivityExtras implements Parcelable {
        public String callerActivity;
        public String affinity;
        public Intent taskRoot;
        public int clearTarget;
        public int callerTaskId;
        public ActivityInfo targetActivityInfo;

        public ActivityExtras(String callerActivity, String affinity, Intent taskRoot,
                              int clearTarget, int callerTaskId, ActivityInfo targetActivityInfo) {
            this.callerActivity = callerActivity;
            this.affinity = affinity;
            this.taskRoot = taskRoot;
            this.clearTarget = clearTarget;
            this.callerTaskId = callerTaskId;
            this.targetActivityInfo = targetActivityInfo;
        }

        public static final Creator<ActivityExtras> CREATOR = new Creator<ActivityExtras>() {
            @Override
            public ActivityExtras createFromParcel(Parcel in) {
                return new ActivityExtras(in);
            }

            @Override
            public ActivityExtras[] newArray(int size) {
                return new ActivityExtras[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int i) {
            out.writeString(callerActivity);
            out.writeString(affinity);
            out.writeParcelable(taskRoot, i);
            out.writeInt(clearTarget);
            out.writeInt(callerTaskId);
            out.writeParcelable(targetActivityInfo, i);
        }

        /**
         * Reads in the same order as writeToParcel, passing the framework class loaders for the
         * nested Intent and ActivityInfo.
         */
        public ActivityExtras(Parcel in) {
            callerActivity = in.readString();
            affinity = in.readString();
            taskRoot = in.readParcelable(Intent.class.getClassLoader());
            clearTarget = in.readInt();
            callerTaskId = in.readInt();
            targetActivityInfo = in.readParcelable(ActivityInfo.class.getClassLoader());
        }
    }

    /**
     * Caller activity name and task id carried as plain extras on a host activity intent;
     * setHostActivityCallerExtras writes them and decodeHostActivityIntent reads and strips them.
     */
    public static class HostActivityExtras {

        private static final String EXTRA_CALLER_ACTIVITY =
                "_double_agent_host_activity_extras_caller_activity_";
        private static final String EXTRA_CALLER_TASK_ID =
                "_double_agent_host_activity_extras_caller_task_id_";

        public String callerActivity;
        public int callerTaskId;

        public HostActivityExtras() {
        }

        public static void removeExtras(Intent intent) {
            intent.removeExtra(EXTRA_CALLER_ACTIVITY);
            intent.removeExtra(EXTRA_CALLER_TASK_ID);
        }

        public HostActivityExtras(Intent intent) {
            this.callerActivity = intent.getStringExtra(EXTRA_CALLER_ACTIVITY);
            // Yields -1 when the extra is absent, so -1 means no caller task was recorded.
            this.callerTaskId = intent.getIntExtra(EXTRA_CALLER_TASK_ID, -1);
        }

        public void encode(Intent intent) {
            intent.putExtra(EXTRA_CALLER_ACTIVITY, callerActivity);
            intent.putExtra(EXTRA_CALLER_TASK_ID, callerTaskId);
        }
    }

    /**
     * Caller details attached when a pending intent is sent through setIntentSenderCaller. Their
     * presence tells the decoder that the fill-in intent is stored as an extra rather than merged
     * into the proxy.
     */
    public static class PendingIntentFillInExtras {

        private static final String EXTRA_CALLER_PROCESS_NAME =
                "_double_agent_pending_intent_fill_in_caller_process_";
        private static final String EXTRA_CALLER_ACTIVITY =
                "_double_agent_pending_intent_fill_in_caller_activity_";
        private static final String EXTRA_CALLER_ACTIVITY_CLASS_NAME =
                "_double_agent_pending_intent_fill_in_caller_activity_class_name_";
        private static final String EXTRA_ACTIVITY_OPTIONS =
                "_double_agent_pending_intent_fill_in_activity_options_";

        public String callerProcessName;
        public IBinder callerActivity;
        public String callerActivityClassName;
        public Bundle activityOptions;

        public PendingIntentFillInExtras() {
        }

        public static void removeExtras(Intent intent) {
            intent.removeExtra(EXTRA_CALLER_PROCESS_NAME);
            intent.removeExtra(EXTRA_CALLER_ACTIVITY);
            intent.removeExtra(EXTRA_CALLER_ACTIVITY_CLASS_NAME);
            intent.removeExtra(EXTRA_ACTIVITY_OPTIONS);
        }

        /**
         * True when none of the four extras were present, which decodePendingIntentProxyIntent
         * reads as the system having merged the fill-in into the proxy directly.
         */
        public boolean isEmpty() {
            return callerProcessName == null &&
                    callerActivity == null &&
                    callerActivityClassName == null &&
                    activityOptions == null;
        }

        /**
         * Reads all four values from the intent's extras bundle; a missing key leaves its field
         * null.
         */
        public PendingIntentFillInExtras(Intent intent) {
            Bundle extras = intent.getExtras();
            this.callerProcessName = extras.getString(EXTRA_CALLER_PROCESS_NAME);
            this.callerActivity = extras.getBinder(EXTRA_CALLER_ACTIVITY);
            this.callerActivityClassName = extras.getString(EXTRA_CALLER_ACTIVITY_CLASS_NAME);
            this.activityOptions = extras.getBundle(EXTRA_ACTIVITY_OPTIONS);
        }

        public void encode(Intent intent) {
            // Intent.getExtras() returns a copy, so build the values and merge them back in.
            Bundle extras = new Bundle();
            extras.putString(EXTRA_CALLER_PROCESS_NAME, callerProcessName);
            extras.putBinder(EXTRA_CALLER_ACTIVITY, callerActivity);
            extras.putString(EXTRA_CALLER_ACTIVITY_CLASS_NAME, callerActivityClassName);
            extras.putBundle(EXTRA_ACTIVITY_OPTIONS, activityOptions);
            intent.putExtras(extras);
        }
    }

    /**
     * Creation-time options of a pending intent: whether it was immutable and which fill-in flags
     * the sender allowed.
     */
    public static class PendingIntentBaseExtras {

        private static final String EXTRA_IMMUTABLE =
                "_double_agent_pending_intent_base_immutable_";
        private static final String EXTRA_FILL_IN_FLAGS =
                "_double_agent_pending_intent_base_fill_in_flags_";

        public boolean immutable;
        public int fillInFlags;

        public PendingIntentBaseExtras() {
        }

        public static void removeExtras(Intent intent) {
            intent.removeExtra(EXTRA_IMMUTABLE);
            intent.removeExtra(EXTRA_FILL_IN_FLAGS);
        }

        public PendingIntentBaseExtras(Intent intent) {
            this.immutable = intent.getBooleanExtra(EXTRA_IMMUTABLE, false);
            // Defaults of false and 0 mean a proxy without these extras is treated as mutable with
            // no fill-in flags.
            this.fillInFlags = intent.getIntExtra(EXTRA_FILL_IN_FLAGS, 0);
        }

        public void encode(Intent intent) {
            intent.putExtra(EXTRA_IMMUTABLE, immutable);
            intent.putExtra(EXTRA_FILL_IN_FLAGS, fillInFlags);
        }
    }

    /**
     * Needs an explicit component, since package and class name form the action; the original
     * rides along whole as an extra.
     */
    public static Intent createStaticBroadcastIntent(Intent origIntent) {
        ComponentName comp = origIntent.getComponent();
        Intent intent = new Intent(createStaticBroadcastAction(comp.getPackageName(),
                comp.getClassName()));
        intent.putExtra(EXTRA_ORIGINAL_INTENT, origIntent);

        return intent;
    }

    public static String createStaticBroadcastAction(String origPackage, String origClass) {
        return String.format(Locale.ROOT, ACTION_BROADCAST_EXPLICIT, origPackage, origClass);
    }

    /**
     * Returns the stored original, or null if the extra is missing.
     */
    public static Intent decodeStaticBroadcastIntent(Intent intent) {
        intent.setExtrasClassLoader(IntentMaker.class.getClassLoader());
        return intent.getParcelableExtra(EXTRA_ORIGINAL_INTENT);
    }

    /**
     * Registers this process with the host by calling its init provider, whose authority is
     * "da_init_provider_" plus the context's package name, passing the process name, pid and
     * client binder. Returns null when the provider gives no reply.
     */
    public static DAClientInitParams registerClient(IBinder client, Context context,
                                                    String realProcessName) {
        String authority = String.format(Locale.ROOT, "da_init_provider_%1$s",
                context.getPackageName());
        Uri uri = new Uri.Builder().scheme("content").authority(authority).build();
        Bundle extras = new Bundle();
        extras.putString(EXTRA_REAL_PROCESS_NAME, realProcessName);
        extras.putInt(EXTRA_PID, Process.myPid());
        extras.putBinder(EXTRA_CLIENT, client);
        Bundle reply = ContentProviderCompat.call(context, uri, COMMAND_INIT, null, extras);
        if (reply == null)
            return null;
        // The reply's class loader is set to the context's so DAClientInitParams can be
        // unparcelled.
        reply.setClassLoader(context.getClassLoader());
        return reply.getParcelable(EXTRA_INIT_PARAMS);
    }

    /**
     * Returns a proxy only when the intent resolves to a plugin component of the right kind.
     * Otherwise it returns the original, or a copy whose data is swapped for a provider proxy URI.
     */
    public static Intent createPendingIntentProxyIntent(int sender, Intent origIntent, int flags) {

        // A package outside the hosted package means the target is not a plugin, so the intent is
        // left untouched.
        if (origIntent.getPackage() != null && !TextUtils.equals(
                DAClient.getHostedPackage(), origIntent.getPackage())) {
            return origIntent;
        }

        // An explicit component in another package is passed through, except that a plugin content
        // URI in its data is still rewritten.
        if (origIntent.getComponent() != null) {
            if (!TextUtils.equals(DAClient.getHostedPackage(),
                    origIntent.getComponent().getPackageName())) {
                Uri proxyUri = createContentProviderProxyIfNeeded(origIntent);
                if (proxyUri != null) {

                    Intent intent = new Intent(origIntent);
                    intent.setData(proxyUri);
                    return intent;
                }

                return origIntent;
            }
            // Component type: 0 activity, 1 service, 2 receiver.
            int type;
            if (sender == INTENT_SENDER_ACTIVITY || sender == INTENT_SENDER_ACTIVITY_RESULT) {
                type = 0;
            } else if (sender == INTENT_SENDER_SERVICE
                    || sender == INTENT_SENDER_FOREGROUND_SERVICE) {
                type = 1;
            } else if (sender == INTENT_SENDER_BROADCAST) {
                type = 2;
            } else {
                type = -1;
            }

            // A null bundle id means the hosted package declares no plugin component of this class
            // and type, so the original is returned. With an unknown sender the type is -1, and
            // the else branch below returns the original anyway.
            String bundleId = DAClient.getBundleIdForComponent(
                    origIntent.getComponent().getClassName(),
                    type);

            if (bundleId == null) {
                return origIntent;
            }
        }

        String className;
        List<ResolveInfo> resolveInfos;
        // The proxy class and the plugin query both follow the sender kind; implicit intents reach
        // here directly and are resolved only against plugin components.
        if (sender == INTENT_SENDER_ACTIVITY || sender == INTENT_SENDER_ACTIVITY_RESULT) {
            className = DAClient.getPendingIntentActivityProxyClassName();
            resolveInfos = LocalPackageService.getInstance().queryPluginIntentActivities(
                    origIntent, null, 0);
        } else if (sender == INTENT_SENDER_SERVICE || sender == INTENT_SENDER_FOREGROUND_SERVICE) {
            className = DAClient.getPendingIntentServiceProxyClassName();
            resolveInfos = LocalPackageService.getInstance().queryPluginIntentServices(origIntent,
                    null, 0);
        } else if (sender == INTENT_SENDER_BROADCAST) {
            className = DAClient.getPendingIntentReceiverProxyClassName();
            resolveInfos = LocalPackageService.getInstance().queryPluginIntentReceivers(origIntent,
                    null, 0);
        } else {
            return origIntent;
        }

        // No plugin match: fall back to the provider URI rewrite, or the original.
        if (resolveInfos == null || resolveInfos.isEmpty()) {
            Uri proxyUri = createContentProviderProxyIfNeeded(origIntent);
            if (proxyUri != null) {

                Intent intent = new Intent(origIntent);
                intent.setData(proxyUri);
                return intent;
            }

            return origIntent;
        }

        // The proxy is explicit to a host proxy class, carries the original's filter fields as
        // categories and the original itself as an extra, so decoding can restore either form.
        Intent pendingIntentProxy = new Intent();
        pendingIntentProxy.setPackage(DAClient.getHostedPackage());
        pendingIntentProxy.setComponent(
                new ComponentName(DAClient.getHostedPackage(), className));
        new EncodedFilter(origIntent).encodeTo(pendingIntentProxy);
        pendingIntentProxy.putExtra(EXTRA_ORIGINAL_INTENT, origIntent);

        PendingIntentBaseExtras baseExtras = new PendingIntentBaseExtras();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists from API 23 (M); below that immutable stays false.
            baseExtras.immutable = (flags & PendingIntent.FLAG_IMMUTABLE) != 0;
        }
        // Only the low eight bits are kept as fill-in flags, e.g. flags 0x0C000003 give
        // fillInFlags 3.
        baseExtras.fillInFlags = flags & 0xff;
        baseExtras.encode(pendingIntentProxy);

        return pendingIntentProxy;
    }

    /**
     * Multi-intent form, used only for activity senders; others are returned unchanged. All
     * originals are packed into one proxy, and the returned array always has length one.
     */
    public static Intent[] createPendingIntentProxyIntent(int sender, Intent[] origIntents,
            int flags) {

        if (sender != IntentMaker.INTENT_SENDER_ACTIVITY &&
                sender != IntentMaker.INTENT_SENDER_ACTIVITY_RESULT) {
            return origIntents;
        }

        Intent pendingIntentProxy = new Intent();
        pendingIntentProxy.setPackage(DAClient.getHostedPackage());
        pendingIntentProxy.setComponent(
                new ComponentName(DAClient.getHostedPackage(),
                        DAClient.getPendingIntentActivityProxyClassName()));
        // The last intent is the one shown on top, so its fields are what the proxy encodes.
        Intent topIntent = origIntents[origIntents.length - 1];
        new EncodedFilter(topIntent).encodeTo(pendingIntentProxy);
        pendingIntentProxy.putExtra(EXTRA_ORIGINAL_INTENTS, origIntents);

        PendingIntentBaseExtras baseExtras = new PendingIntentBaseExtras();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            baseExtras.immutable = (flags & PendingIntent.FLAG_IMMUTABLE) != 0;
        }
        baseExtras.fillInFlags = flags & 0xff;
        baseExtras.encode(pendingIntentProxy);

        return new Intent[]{pendingIntentProxy};
    }

    /**
     * Builds the fill-in intent passed when a proxy pending intent is sent. It is a copy of the
     * caller's fill-in with caller extras added, and the untouched original stored under
     * EXTRA_FILL_IN_INTENT, so the decoder can apply the clean original later.
     */
    public static Intent setIntentSenderCaller(Intent origIntent, IBinder callingActivity,
                                               String callingActivityClassName, Bundle options) {
        Intent intent = new Intent(origIntent);
        PendingIntentFillInExtras fillInExtras = new PendingIntentFillInExtras();
        fillInExtras.callerProcessName = DAClient.getProcessName();
        fillInExtras.callerActivity = callingActivity;
        fillInExtras.callerActivityClassName = callingActivityClassName;
        fillInExtras.activityOptions = options;
        fillInExtras.encode(intent);
        intent.putExtra(EXTRA_FILL_IN_INTENT, origIntent);
        return intent;
    }

    /**
     * Returns the original intents plus caller extras for a proxy built above, or null when the
     * intent is not a proxy of this host or decoding throws. The three checks require the hosted
     * package, the hosted component package and one of the three pending-intent proxy classes.
     */
    public static Pair<Intent[], PendingIntentFillInExtras> decodePendingIntentProxyIntent(
            Intent intent) {
        if (!TextUtils.equals(intent.getPackage(), DAClient.getHostedPackage())) {
            return null;
        }

        ComponentName componentName = intent.getComponent();

        if (componentName == null ||
                !TextUtils.equals(componentName.getPackageName(), DAClient.getHostedPackage())) {
            return null;
        }

        if (!TextUtils.equals(componentName.getClassName(),
                DAClient.getPendingIntentActivityProxyClassName()) &&
                !TextUtils.equals(componentName.getClassName(),
                        DAClient.getPendingIntentServiceProxyClassName()) &&
                !TextUtils.equals(componentName.getClassName(),
                        DAClient.getPendingIntentReceiverProxyClassName())) {
            return null;
        }

        try {
            // Set before any extra is read so the parcelled Intent objects and nested types can be
            // unparcelled.
            intent.setExtrasClassLoader(IntentMaker.class.getClassLoader());

            PendingIntentBaseExtras baseExtras = new PendingIntentBaseExtras(intent);
            PendingIntentFillInExtras fillInExtras = new PendingIntentFillInExtras(intent);

            Intent origIntent = null;
            List<Intent> intents = new ArrayList<Intent>();
            // The single original is both the fill-in target and the only list entry, so filling
            // it in also changes the returned array.
            if (intent.hasExtra(EXTRA_ORIGINAL_INTENT)) {
                origIntent = intent.getParcelableExtra(EXTRA_ORIGINAL_INTENT);
                // Marked temporarily; the flag is cleared again once decoding is done.
                origIntent.addFlags(FLAG_RECEIVER_BOOT_UPGRADE);
                intents.add(origIntent);

            } else if (intent.hasExtra(EXTRA_ORIGINAL_INTENTS)) {
                // For the array form the last element is the fill-in target, and it is the same
                // object held in the list.
                Parcelable[] originalIntents = intent.getParcelableArrayExtra(EXTRA_ORIGINAL_INTENTS);
                for (Parcelable i : originalIntents) {
                    intents.add((Intent) i);
                }
                origIntent = (Intent) originalIntents[originalIntents.length - 1];

            } else {

                // Neither extra present: the target is rebuilt from the encoded categories only,
                // and the returned list stays empty.
                origIntent = EncodedFilter.getDecodedIntentFilter(intent);
            }
            origIntent.setExtrasClassLoader(IntentMaker.class.getClassLoader());

            // Immutable pending intents get no fill-in at all.
            if (!baseExtras.immutable) {
                // The sender might have allowed modification of this `PendingIntent`. Perform fill-in.

                if (fillInExtras.isEmpty()) {
                    // With no caller extras, the proxy itself holds the merged fill-in values.
                    // Everything the proxy added (original extras, option extras, package,
                    // component and encoded categories) is removed first, so fillIn copies only
                    // the caller's values onto the original.
                    intent.removeExtra(EXTRA_ORIGINAL_INTENT);
                    intent.removeExtra(EXTRA_ORIGINAL_INTENTS);
                    intent.removeExtra(EXTRA_FILL_IN_INTENT);
                    PendingIntentBaseExtras.removeExtras(intent);
                    PendingIntentFillInExtras.removeExtras(intent);
                    intent.setPackage(null);
                    intent.setComponent(null);
                    if (intent.getCategories() != null) {
                        // Removal of categories during iteration has undefined results, so iterate over a copy.
                        for (String category : new HashSet<>(intent.getCategories())) {
                            if (EncodedFilter.isEncodedFilter(category)) {
                                intent.removeCategory(category);
                            }
                        }
                    }

                    // fillIn applies only the fields that fillInFlags permits to overwrite, and
                    // fills the rest only where the original has none.
                    origIntent.fillIn(intent, baseExtras.fillInFlags);

                } else {
                    // Fill in the injected intent on top.
                    Intent fillInIntent = intent.getParcelableExtra(EXTRA_FILL_IN_INTENT);
                    // Caller extras present: the clean fill-in stored by setIntentSenderCaller is
                    // applied instead, and nothing happens if it is absent.
                    if (fillInIntent != null) {
                        origIntent.fillIn(fillInIntent, baseExtras.fillInFlags);
                    }
                }
            }
            // Removes the temporary mark from every returned intent, including intents in the
            // array form that never received it.
            for (Intent tempIntent : intents) {
                // Clear the temporary mark.
                tempIntent.setFlags(tempIntent.getFlags() & (~FLAG_RECEIVER_BOOT_UPGRADE));
            }

            return new Pair<>(intents.toArray(new Intent[0]), fillInExtras);
        } catch (Throwable t) {
            // Any failure while unparcelling or filling in makes the whole decode return null.
            t.printStackTrace();
            return null;
        }
    }

    /**
     * Builds an explicit intent to the host activity proxy chosen for className and excludeRecent,
     * tagged with PROXY_ACTIVITY_ACTION so decodeActivityProxyIntent can recognize it. Unlike
     * pending-intent proxies, no package is set.
     */
    public static Intent createActivityProxyIntent(String className, Intent origIntent,
            String callingActivity, String affinity, Intent taskRoot, boolean excludeRecent,
            int clearTarget, int callerTaskId, ActivityInfo targetActivityInfo) {
        String proxyClassName = DAClient.getActivityProxy(className, excludeRecent);
        Intent intent = new Intent();
        intent.setAction(PROXY_ACTIVITY_ACTION);
        intent.setComponent(new ComponentName(DAClient.getHostedPackage(), proxyClassName));
        new EncodedFilter(origIntent).encodeTo(intent);

        ActivityExtras extras = new ActivityExtras(callingActivity, affinity, taskRoot, clearTarget,
                callerTaskId, targetActivityInfo);

        // The original and the ActivityExtras are stored under separate keys and read back
        // together by decodeActivityProxyIntent.
        intent.putExtra(EXTRA_ORIGINAL_INTENT, origIntent);
        intent.putExtra(EXTRA_ACTIVITY, extras);
        return intent;
    }

    /**
     * Describes an activity target and its intent in a single string; providerReason,
     * serviceReason and receiverReason below follow the same pattern.
     */
    public static String activityReason(ActivityInfo info, Intent intent) {
        return "Activity " + info.packageName + '/' + info.name + " intent=" + intent.toString();
    }

    /**
     * Returns a proxy URI only for content URIs whose authority DAClient reports as a plugin
     * provider; any other data, or none, gives null.
     */
    public static Uri createContentProviderProxyIfNeeded(Intent pluginIntent) {
        Uri uri = pluginIntent.getData();
        if (uri == null) {
            return null;
        }

        if (!TextUtils.equals(uri.getScheme(), ContentResolver.SCHEME_CONTENT)) {
            return null;
        }

        if (!DAClient.isPluginProviderAuthority(uri.getAuthority())) {
            return null;
        }

        return DAClient.createProxyUri(uri);
    }

    /**
     * Null when the action is not the activity proxy action; either member of the pair may be null
     * if its extra is missing.
     */
    public static Pair<Intent, ActivityExtras> decodeActivityProxyIntent(Intent intent) {
        if (!TextUtils.equals(PROXY_ACTIVITY_ACTION, intent.getAction())) {
            return null;
        }

        intent.setExtrasClassLoader(IntentMaker.class.getClassLoader());

        Intent origIntent = intent.getParcelableExtra(EXTRA_ORIGINAL_INTENT);
        ActivityExtras extras = intent.getParcelableExtra(EXTRA_ACTIVITY);

        return new Pair<>(origIntent, extras);
    }

    /**
     * Reads the caller extras from a copy, then removes them from the given intent so they do not
     * travel further. Any failure returns null.
     */
    public static HostActivityExtras decodeHostActivityIntent(Intent intent) {
        try {
            // The copy is taken first so the values survive the removal done on the original.
            Intent copy = new Intent(intent);
            copy.setExtrasClassLoader(IntentMaker.class.getClassLoader());

            intent.setExtrasClassLoader(IntentMaker.class.getClassLoader());

            HostActivityExtras extras = new HostActivityExtras(copy);

            HostActivityExtras.removeExtras(intent);

            return extras;
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    public static String providerReason(ProviderInfo info) {
        return "ContentProvider " + info.packageName + '/' + info.name + " authority="
                + info.authority;
    }

    /**
     * Service counterpart of createActivityProxyIntent: explicit to the host service proxy for
     * className, tagged with PROXY_SERVICE_ACTION, with the original kept both as categories and
     * as an extra.
     */
    public static Intent createServiceProxyIntent(String className, Intent origIntent) {
        String proxyClassName = DAClient.getServiceProxy(className);
        Intent intent = new Intent();
        intent.setAction(PROXY_SERVICE_ACTION);
        intent.setComponent(new ComponentName(DAClient.getHostedPackage(), proxyClassName));
        new EncodedFilter(origIntent).encodeTo(intent);
        intent.putExtra(EXTRA_ORIGINAL_INTENT, origIntent);
        return intent;
    }

    /**
     * Null unless the action marks a service proxy, or if the original extra is missing.
     */
    public static Intent decodeServiceProxyIntent(Intent intent) {
        if (!TextUtils.equals(PROXY_SERVICE_ACTION, intent.getAction())) return null;
        intent.setExtrasClassLoader(IntentMaker.class.getClassLoader());
        return intent.getParcelableExtra(EXTRA_ORIGINAL_INTENT);
    }

    public static String serviceReason(ServiceInfo info, Intent intent) {
        return "Service " + info.packageName + '/' + info.name + " intent=" + intent.toString();
    }

    public static String receiverReason(ComponentName component, Intent intent) {
        return "Receiver " + component.getPackageName() + '/' + component.getClassName() +
                " intent=" + intent.toString();
    }

    /**
     * Writes both caller values as extras, replacing any existing ones with the same keys.
     */
    public static void setHostActivityCallerExtras(Intent intent, String callerActivity,
            int callerTaskId) {
        HostActivityExtras extras = new HostActivityExtras();
        extras.callerActivity = callerActivity;
        extras.callerTaskId = callerTaskId;
        extras.encode(intent);
    }

}
