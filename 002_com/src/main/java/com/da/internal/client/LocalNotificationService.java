/*
 * Decides how to deliver notifications from hosted plugins through the host's NotificationManager,
 * then adjusts them so the system can display them. getNotificationProcessPolicy scans a
 * notification and its public version and picks one of three policies: send as is, patch
 * references to plugin resources and plugin content URIs, or render its custom RemoteViews to
 * bitmaps. enqueueNotification and setServiceForeground act on that policy using a clone from
 * cloneAndStrip. When rendering is needed off the handler's thread, the work is posted to the
 * DAClient handler and recorded in RUNNING_RENDERERS until it finishes. Cancel calls check that
 * map and, if a render is still pending, post the cancel behind it.
 */
package com.da.internal.client;

import Reflection.android.app.NotificationM;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewParent;
import android.widget.RemoteViews;

import androidx.annotation.MainThread;
import androidx.annotation.RequiresApi;

import com.da.internal.Utils;
import com.da.internal.client.hook.INotificationManagerHook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

public class LocalNotificationService {
    /**
     * Policy values are ordered by how much work they need, so Math.max of two policies gives the
     * stronger one.
     */
    public static final int SEND_DIRECTLY = 0;
    public static final int PATCH_NOTIFICATION = 1;
    public static final int RENDER_NOTIFICATION = 2;

    private static final String EXTRA_TEMPLATE = "android.template";
    /**
     * Three parallel tables with sixteen entries each: index i pairs a click overlay layout with
     * the container and click-area ids inside it. So a rendered view can carry at most sixteen
     * click overlays.
     */
    private static final int[] NOTIFICATION_CLICK_LAYOUT = {
            com.da.R.layout.da_notification_click_area0,
            com.da.R.layout.da_notification_click_area1,
            com.da.R.layout.da_notification_click_area2,
            com.da.R.layout.da_notification_click_area3,
            com.da.R.layout.da_notification_click_area4,
            com.da.R.layout.da_notification_click_area5,
            com.da.R.layout.da_notification_click_area6,
            com.da.R.layout.da_notification_click_area7,
            com.da.R.layout.da_notification_click_area8,
            com.da.R.layout.da_notification_click_area9,
            com.da.R.layout.da_notification_click_area10,
            com.da.R.layout.da_notification_click_area11,
            com.da.R.layout.da_notification_click_area12,
            com.da.R.layout.da_notification_click_area13,
            com.da.R.layout.da_notification_click_area14,
            com.da.R.layout.da_notification_click_area15,
    };
    private static final int[] NOTIFICATION_CLICK_CONTAINER = {
            com.da.R.id.da_click_container0,
            com.da.R.id.da_click_container1,
            com.da.R.id.da_click_container2,
            com.da.R.id.da_click_container3,
            com.da.R.id.da_click_container4,
            com.da.R.id.da_click_container5,
            com.da.R.id.da_click_container6,
            com.da.R.id.da_click_container7,
            com.da.R.id.da_click_container8,
            com.da.R.id.da_click_container9,
            com.da.R.id.da_click_container10,
            com.da.R.id.da_click_container11,
            com.da.R.id.da_click_container12,
            com.da.R.id.da_click_container13,
            com.da.R.id.da_click_container14,
            com.da.R.id.da_click_container15,
    };
    private static final int[] NOTIFICATION_CLICK_AREA = {
            com.da.R.id.da_click_area0,
            com.da.R.id.da_click_area1,
            com.da.R.id.da_click_area2,
            com.da.R.id.da_click_area3,
            com.da.R.id.da_click_area4,
            com.da.R.id.da_click_area5,
            com.da.R.id.da_click_area6,
            com.da.R.id.da_click_area7,
            com.da.R.id.da_click_area8,
            com.da.R.id.da_click_area9,
            com.da.R.id.da_click_area10,
            com.da.R.id.da_click_area11,
            com.da.R.id.da_click_area12,
            com.da.R.id.da_click_area13,
            com.da.R.id.da_click_area14,
            com.da.R.id.da_click_area15,
    };
    /**
     * Maps an id, tag and service-flag key to the render Runnables still queued for it. It is
     * guarded by its own monitor because callers on other threads read it while the handler thread
     * updates it.
     */
    private static final Map<NotificationKey, Set<Object>> RUNNING_RENDERERS = new HashMap<>();
    /**
     * Caches rendered bitmaps by drawable identity and then by requested width. Weak keys let an
     * entry go once its drawable is no longer referenced elsewhere.
     */
    private static final WeakHashMap<Drawable, SparseArray<Bitmap>> BITMAP_CACHE = new WeakHashMap<>();

    /**
     * Returns true when a render for this id and tag is still queued. The cancel is then posted to
     * the same handler, so it runs after the queued render has enqueued its notification. Returns
     * false so the caller can cancel the usual way. The key always has service false, so
     * foreground-service renders are not matched here.
     */
    public static boolean cancelNotification(final int id, final String tag) {
        NotificationKey key = new NotificationKey(id, tag, false);
        boolean containsKey;
        synchronized (RUNNING_RENDERERS) {
            containsKey = RUNNING_RENDERERS.containsKey(key);
        }
        if (containsKey) {
            DAClient.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    NotificationManager nm = (NotificationManager) DAClient.getHost().getSystemService(Context.NOTIFICATION_SERVICE);
                    cancel(nm, id, tag);
                }
            });
            return true;
        } else return false;
    }

    /**
     * Before API 23 an action's icon is not read as an Icon, so actions never need patching there.
     */
    private static int checkAction(Notification.Action action) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return SEND_DIRECTLY;
        if (action.getIcon() != null && isPluginIcon(action.getIcon())) {
            return PATCH_NOTIFICATION;
        }
        return SEND_DIRECTLY;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private static boolean checkBigPictureStyle(Notification notification) {
        if (!notification.extras.containsKey("android.largeIcon.big")) return false;
        Icon icon = notification.extras.getParcelable("android.largeIcon.big");
        return icon != null && isPluginIcon(icon);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private static boolean checkMessagingStyle(Notification notification) {
        if (Reflection.android.app.Notification.Style.Class == null
                || Reflection.android.app.Notification.MessagingStyle.Class == null) return false;
        Object messagingStyle = Reflection.android.app.Notification.MessagingStyle.ctor.newInstance();
        Reflection.android.app.Notification.Style.restoreFromExtras.invoke(messagingStyle, notification.extras);
        List<Notification.MessagingStyle.Message> messages = ((Notification.MessagingStyle) messagingStyle).getMessages();
        for (Notification.MessagingStyle.Message message : messages) {
            Uri uri = message.getDataUri();
            if (uri != null && isPluginProviderUri(uri)) {
                return true;
            }
        }
        // Historic messages are only read from API 26 on; below that only the current messages are
        // checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<Notification.MessagingStyle.Message> historicMessages = ((Notification.MessagingStyle) messagingStyle).getHistoricMessages();
            for (Notification.MessagingStyle.Message message : historicMessages) {
                Uri uri = message.getDataUri();
                if (uri != null && isPluginProviderUri(uri)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the strongest policy needed for one RemoteViews and its nested views. RENDER returns
     * at once, while PATCH is remembered and the scan goes on. A null view or an unreadable action
     * list needs nothing.
     */
    private static int checkRemoteViews(RemoteViews remoteViews) {
        if (remoteViews == null) return SEND_DIRECTLY;
        // patchRemoteViews never changes the layout id, so a plugin layout can only be handled by
        // rendering the whole view.
        if (Utils.isPluginResource(remoteViews.getLayoutId())) {
            return RENDER_NOTIFICATION;
        }
        int ret = SEND_DIRECTLY;
        List actions = Reflection.android.widget.RemoteViews.mActions.get(remoteViews);
        if (actions == null) return SEND_DIRECTLY;
        for (Object action : actions) {
            int sdkVersion = Build.VERSION.SDK_INT;
            // Below API 23, a compound-drawable action on a TextView forces rendering, because
            // patchRemoteViews has no handling for it.
            if (sdkVersion < Build.VERSION_CODES.M) {
                if (Reflection.android.widget.RemoteViews.TextViewDrawableAction.Class != null
                        && Reflection.android.widget.RemoteViews.TextViewDrawableAction.Class.isInstance(action)) {
                    return RENDER_NOTIFICATION;
                }
            }
            // Nested views live in a different reflected action class before and from API 27, so
            // the recursion reads whichever one applies.
            if (sdkVersion < Build.VERSION_CODES.O_MR1) {
                if (Reflection.android.widget.RemoteViews.ViewGroupAction.Class != null
                        && Reflection.android.widget.RemoteViews.ViewGroupAction.Class.isInstance(action)) {
                    RemoteViews nestedViews = Reflection.android.widget.RemoteViews.ViewGroupAction.nestedViews.get(action);
                    if (nestedViews != null) {
                        int r = checkRemoteViews(nestedViews);
                        if (r == RENDER_NOTIFICATION) return r;
                        else if (r == PATCH_NOTIFICATION)
                            ret = PATCH_NOTIFICATION;
                    }
                }
            } else {
                if (Reflection.android.widget.RemoteViews.ViewGroupActionAddOMR1.Class != null
                        && Reflection.android.widget.RemoteViews.ViewGroupActionAddOMR1.Class.isInstance(action)) {
                    RemoteViews nestedViews = Reflection.android.widget.RemoteViews.ViewGroupActionAddOMR1.mNestedViews.get(action);
                    if (nestedViews != null) {
                        int r = checkRemoteViews(nestedViews);
                        if (r == RENDER_NOTIFICATION) return r;
                        else if (r == PATCH_NOTIFICATION)
                            ret = PATCH_NOTIFICATION;
                    }
                }
            }
            // Reflection actions carry a value for a setter. Patchable values are a plugin content
            // URI, a plugin Icon from API 23, or a plugin resource id passed to setImageResource.
            if (Reflection.android.widget.RemoteViews.ReflectionAction.Class != null && Reflection.android.widget.RemoteViews.ReflectionAction.Class.isInstance(action)) {
                Object value = Reflection.android.widget.RemoteViews.ReflectionAction.value.get(action);
                if (value instanceof Uri) {
                    Uri uri = (Uri) value;
                    if (isPluginProviderUri(uri)) {
                        ret = PATCH_NOTIFICATION;
                    }
                } else if (sdkVersion >= Build.VERSION_CODES.M && value instanceof Icon) {
                    Icon icon = (Icon) value;
                    if (isPluginIcon(icon)) {
                        ret = PATCH_NOTIFICATION;
                    }
                } else {
                    String methodName = Reflection.android.widget.RemoteViews.ReflectionAction.methodName.get(action);
                    if (TextUtils.equals(methodName, "setImageResource")) {
                        if (value instanceof Integer && Utils.isPluginResource((Integer) value)) {
                            ret = PATCH_NOTIFICATION;
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Returns a copy of the notification stripped as the platform strips it for delivery, using
     * the hidden method that matches the API level. Each call is skipped when its reflected class
     * is missing.
     */
    public static Notification cloneAndStrip(Notification notification) {
        Notification newNotification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Reflection.android.app.Notification.BuilderR.Class != null) {
                newNotification = Reflection.android.app.Notification.BuilderR.maybeCloneStrippedForDelivery.invoke(notification);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (Reflection.android.app.Notification.BuilderP.Class != null) {
                Context context = DAClient.getHost();
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                newNotification = Reflection.android.app.Notification.BuilderP.maybeCloneStrippedForDelivery.invoke(notification, am.isLowRamDevice(), context);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            if (Reflection.android.app.Notification.BuilderOMR1.Class != null) {
                ActivityManager am = (ActivityManager) DAClient.getHost().getSystemService(Context.ACTIVITY_SERVICE);
                newNotification = Reflection.android.app.Notification.BuilderOMR1.maybeCloneStrippedForDelivery.invoke(notification, am.isLowRamDevice());
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (Reflection.android.app.Notification.BuilderN.Class != null) {
                newNotification = Reflection.android.app.Notification.BuilderN.maybeCloneStrippedForDelivery.invoke(notification);
            }
        } else {
            newNotification = notification.clone();
            if (Reflection.android.app.Notification.Builder.Class != null) {
                Reflection.android.app.Notification.Builder.stripForDelivery.invoke(newNotification);
            }
        }
        // When no stripped copy was produced, or the platform returned the same instance, a plain
        // clone is used instead. Callers can then change the result without touching the caller's
        // notification.
        if (newNotification == null || newNotification == notification) {
            newNotification = notification.clone();
        }
        return newNotification;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private static Icon createIconFromPluginResource(int resId, int size) {
        Drawable drawable = DAClient.getHost().getResources().getDrawable(resId);
        if (drawable == null) {
            return Icon.createWithResource(DAClient.getHost(), DAClient.getDefaultNotificationIcon());
        } else {
            Bitmap bitmap = renderToBitmap(drawable, size);
            if (bitmap != null) {
                return Icon.createWithBitmap(bitmap);
            } else {
                return Icon.createWithResource(DAClient.getHost(), DAClient.getDefaultNotificationIcon());
            }
        }
    }

    /**
     * Checks every place a notification can reference plugin data: the legacy int icon, the Icon
     * or int in extras, the small and large icons, the sound, the three custom views, the action
     * icons, and the big picture and messaging styles. The first view needing RENDER ends the
     * scan; the other checks can only raise the result to PATCH.
     */
    private static int doGetNotificationProcessPolicy(Notification notification) {
        int ret = SEND_DIRECTLY;
        if (Utils.isPluginResource(notification.icon)) {
            ret = PATCH_NOTIFICATION;
        }
        // From API 23 the extras icon is stored as an Icon; before that it is an int resource id,
        // with 0 meaning absent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Icon icon = notification.extras.getParcelable("android.icon");
            if (icon != null && isPluginIcon(icon)) {
                ret = PATCH_NOTIFICATION;
            }
        } else {
            int icon = notification.extras.getInt("android.icon", 0);
            if (Utils.isPluginResource(icon)) {
                ret = PATCH_NOTIFICATION;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (notification.getSmallIcon() != null && isPluginIcon(notification.getSmallIcon())) {
                ret = PATCH_NOTIFICATION;
            }
            if (notification.getLargeIcon() != null && isPluginIcon(notification.getLargeIcon())) {
                ret = PATCH_NOTIFICATION;
            }
        }
        if (notification.sound != null && isPluginProviderUri(notification.sound)) {
            ret = PATCH_NOTIFICATION;
        }
        int ret1 = checkRemoteViews(notification.contentView);
        if (ret1 == RENDER_NOTIFICATION) return ret1;
        else if (ret1 == PATCH_NOTIFICATION)
            ret = PATCH_NOTIFICATION;
        ret1 = checkRemoteViews(notification.bigContentView);
        if (ret1 == RENDER_NOTIFICATION) return ret1;
        else if (ret1 == PATCH_NOTIFICATION)
            ret = PATCH_NOTIFICATION;
        ret1 = checkRemoteViews(notification.headsUpContentView);
        if (ret1 == RENDER_NOTIFICATION) return ret1;
        else if (ret1 == PATCH_NOTIFICATION)
            ret = PATCH_NOTIFICATION;
        if (notification.actions != null) {
            for (Notification.Action action : notification.actions) {
                ret1 = checkAction(action);
                if (ret1 == RENDER_NOTIFICATION) return ret1;
                else if (ret1 == PATCH_NOTIFICATION)
                    ret = PATCH_NOTIFICATION;
            }
        }
        // Styles are identified by the template class name stored in extras, so only the built-in
        // BigPictureStyle and MessagingStyle are inspected.
        String template = notification.extras.getString(EXTRA_TEMPLATE);
        if (TextUtils.equals(template, Notification.BigPictureStyle.class.getName())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkBigPictureStyle(notification)) {
                    ret = PATCH_NOTIFICATION;
                }
            }
        } else if (TextUtils.equals(template, Notification.MessagingStyle.class.getName())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (checkMessagingStyle(notification)) {
                    ret = PATCH_NOTIFICATION;
                }
            }
        }
        return ret;
    }

    private static void doPatchNotification(Notification notification) {
        // Icons, sound, actions and style extras are patched first, then each custom view present
        // has its actions patched in place.
        patchNotificationCommon(notification);
        if (notification.contentView != null) {
            patchRemoteViews(notification.contentView);
        }
        if (notification.headsUpContentView != null) {
            patchRemoteViews(notification.headsUpContentView);
        }
        if (notification.bigContentView != null) {
            patchRemoteViews(notification.bigContentView);
        }
    }

    private static void enqueue(NotificationManager nm, int id, String tag, Notification notification) {
        // The flag tells the notification-manager hook to let this call through instead of
        // intercepting it again. It is cleared once notify returns or throws.
        INotificationManagerHook.SKIP_ENQUEUE_AND_CANCEL.set(true);
        try {
            nm.notify(tag, id, notification);
        } finally {
            INotificationManagerHook.SKIP_ENQUEUE_AND_CANCEL.set(false);
        }
    }

    /**
     * Returns the notification the caller should post now. That is the argument itself for
     * SEND_DIRECTLY, a patched clone for PATCH_NOTIFICATION, and a rendered clone when
     * RENDER_NOTIFICATION runs on the handler's thread.
     */
    public static Notification enqueueNotification(final int id, final String tag, Notification notification) {
        int policy = getNotificationProcessPolicy(notification);
        if (policy == SEND_DIRECTLY) {
            return notification;
        } else if (policy == PATCH_NOTIFICATION) {
            Notification newNotification = cloneAndStrip(notification);
            patchNotification(newNotification);
            return newNotification;
        } else if (policy == RENDER_NOTIFICATION) {
            // Rendering inflates views and must run on the handler's thread. When the caller is
            // already on that thread the work is done synchronously and the result returned.
            boolean runOnMainLooper = (Thread.currentThread() == DAClient.getHandler().getLooper().getThread());
            Notification newNotification = cloneAndStrip(notification);
            if (runOnMainLooper) {
                renderNotification(id, tag, false, newNotification, null);
                return newNotification;
            }
            // Off the handler's thread, rendering is queued and null is returned so nothing is
            // posted now. The listener posts the rendered clone itself through enqueue once
            // rendering completes.
            renderNotification(id, tag, false, newNotification, new NotificationRenderedListener() {
                @Override
                public void onNotificationRendered(Notification notification) {
                    NotificationManager nm = (NotificationManager) DAClient.getHost().getSystemService(Context.NOTIFICATION_SERVICE);
                    enqueue(nm, id, tag, notification);
                }
            });
            return null;
        }
        return notification;
    }

    /**
     * Adds each ancestor's left and top to the view's own offsets until the parent is no longer a
     * View. For example, a child at (10, 5) inside a parent at (20, 30) under a root at (0, 0)
     * gives (30, 35). This is its position within the rendered bitmap.
     */
    private static Point getAbsoluteCoordinate(View view) {
        Point point = new Point();
        point.x = view.getLeft();
        point.y = view.getTop();
        ViewParent parent = view.getParent();
        while (parent instanceof View) {
            View v = (View) parent;
            point.x += v.getLeft();
            point.y += v.getTop();
            parent = parent.getParent();
        }
        return point;
    }

    /**
     * Returns null both when the drawable has no entry and when it has no bitmap for this width.
     */
    private static Bitmap getBitmapCache(Drawable drawable, int width) {
        synchronized (BITMAP_CACHE) {
            SparseArray<Bitmap> a = BITMAP_CACHE.get(drawable);
            if (a != null) {
                return a.get(width);
            }
        }
        return null;
    }

    /**
     * Applies the same scan to the public version shown on a lock screen, and keeps the stronger
     * result. For example, PATCH for the main notification and RENDER for its public version gives
     * RENDER.
     */
    public static int getNotificationProcessPolicy(Notification notification) {
        int ret = doGetNotificationProcessPolicy(notification);
        if (notification.publicVersion != null) {
            return Math.max(ret, doGetNotificationProcessPolicy(notification.publicVersion));
        }
        return ret;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private static boolean isPluginIcon(Icon icon) {
        int type = Reflection.android.graphics.drawable.Icon.getType.invoke(icon);
        // 2: resource icon, 4: uri icon
        if (type == 2) {
            String pkg = Reflection.android.graphics.drawable.Icon.mString1.get(icon);
            int resId = Reflection.android.graphics.drawable.Icon.mInt1.get(icon);
            if (TextUtils.equals(pkg, DAClient.getHostedPackage()) && Utils.isPluginResource(resId)) {
                return true;
            }
        } else if (type == 4) {
            String s = Reflection.android.graphics.drawable.Icon.mString1.get(icon);
            Uri uri = Uri.parse(s);
            if (isPluginProviderUri(uri)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isPluginProviderUri(Uri uri) {
        // A plugin URI is a content URI whose authority DAClient reports as belonging to a plugin
        // provider.
        return TextUtils.equals(uri.getScheme(), "content") && DAClient.isPluginProviderAuthority(uri.getAuthority());
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static Icon patchIconForPlugin(Icon icon, int size) {
        size = Utils.dip2pxInt(DAClient.getHost(), size);
        int type = Reflection.android.graphics.drawable.Icon.getType.invoke(icon);
        if (type == 2) {
            Bitmap bitmap = renderToBitmap(icon.loadDrawable(DAClient.getHost()), size);
            if (bitmap != null) {
                icon = Icon.createWithBitmap(bitmap);
            } else {
                icon = Icon.createWithResource(DAClient.getHost(), DAClient.getDefaultNotificationIcon());
            }
        } else if (type == 4) {
            String s = Reflection.android.graphics.drawable.Icon.mString1.get(icon);
            Uri uri = Uri.parse(s);
            if (isPluginProviderUri(uri)) {
                icon = Icon.createWithContentUri(DAClient.createProxyUri(uri));
            }
        }
        return icon;
    }

    /**
     * Patches the public version first, then the notification itself. Both are changed in place,
     * so the caller should pass a clone.
     */
    public static void patchNotification(Notification notification) {
        if (notification.publicVersion != null) {
            doPatchNotification(notification.publicVersion);
        }
        doPatchNotification(notification);
    }

    /**
     * Rewrites the parts of a notification that are not custom views so none of them references
     * plugin resources or plugin URIs.
     */
    private static void patchNotificationCommon(Notification notification) {
        // Before API 23 icons are plain resource ids, so a plugin id can only be swapped for the
        // host's default notification icon.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (Utils.isPluginResource(notification.icon)) {
                notification.icon = DAClient.getDefaultNotificationIcon();
            }
            if (Utils.isPluginResource(notification.extras.getInt("android.icon", 0))) {
                notification.extras.putInt("android.icon", DAClient.getDefaultNotificationIcon());
            }
        } else {
            Icon smallIcon = notification.getSmallIcon();
            if (smallIcon != null && isPluginIcon(smallIcon)) {
                // Small icons are redrawn at 24 dp and large icons at 64 dp, then written into the
                // hidden Icon fields, because the public API has no setter for them.
                Icon newIcon = patchIconForPlugin(smallIcon, 24);
                NotificationM.mSmallIcon.set(notification, newIcon);
            }
            Icon largeIcon = notification.getLargeIcon();
            if (largeIcon != null && isPluginIcon(largeIcon)) {
                Icon newIcon = patchIconForPlugin(largeIcon, 64);
                NotificationM.mLargeIcon.set(notification, newIcon);
            }
            // Without an Icon small icon, the extras Icon or the legacy int id is turned into an
            // Icon small icon, and the old entries are cleared so they no longer point at plugin
            // data.
            if (smallIcon == null) {
                Icon icon = notification.extras.getParcelable("android.icon");
                if (icon != null && isPluginIcon(icon)) {
                    notification.extras.remove("android.icon");
                    notification.icon = 0;
                    Icon newIcon = patchIconForPlugin(icon, 24);
                    NotificationM.mSmallIcon.set(notification, newIcon);
                }
                if (notification.icon != 0 && Utils.isPluginResource(notification.icon)) {
                    int resId = notification.icon;
                    notification.icon = 0;
                    Icon newIcon = createIconFromPluginResource(resId, 24);
                    NotificationM.mSmallIcon.set(notification, newIcon);
                }
            } else {
                // When an Icon small icon exists it is the only source kept; the extras entry and
                // the legacy int id are dropped.
                notification.extras.remove("android.icon");
                notification.icon = 0;
            }
        }
        if (notification.sound != null && isPluginProviderUri(notification.sound)) {
            notification.sound = DAClient.createProxyUri(notification.sound);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (notification.actions != null) {
                for (Notification.Action action : notification.actions) {
                    Icon icon = action.getIcon();
                    if (icon != null && isPluginIcon(icon)) {
                        Icon newIcon = patchIconForPlugin(icon, 24);
                        NotificationM.Action.mIcon.set(action, newIcon);
                    }
                }
            }
        }
        String template = notification.extras.getString(EXTRA_TEMPLATE);
        if (TextUtils.equals(template, Notification.BigPictureStyle.class.getName())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (notification.extras.containsKey("android.largeIcon.big")) {
                    Icon icon = notification.extras.getParcelable("android.largeIcon.big");
                    if (icon != null && isPluginIcon(icon)) {
                        Icon newIcon = patchIconForPlugin(icon, 64);
                        notification.extras.putParcelable("android.largeIcon.big", newIcon);
                    }
                }
            }
        } else if (TextUtils.equals(template, Notification.MessagingStyle.class.getName())) {
            // The messaging style is rebuilt from extras and its message data URIs are replaced
            // with proxy URIs. addExtras writes the changes back only if some message changed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Object style = Reflection.android.app.Notification.MessagingStyle.ctor.newInstance();
                Reflection.android.app.Notification.Style.restoreFromExtras.invoke(style, notification.extras);
                boolean compatFragmentChanged = false;
                List<Notification.MessagingStyle.Message> messages = ((Notification.MessagingStyle) style).getMessages();
                for (Notification.MessagingStyle.Message message : messages) {
                    Uri uri = message.getDataUri();
                    if (uri != null && isPluginProviderUri(uri)) {
                        message.setData(message.getDataMimeType(), DAClient.createProxyUri(uri));
                        compatFragmentChanged = true;
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    List<Notification.MessagingStyle.Message> historicMessages = ((Notification.MessagingStyle) style).getHistoricMessages();
                    for (Notification.MessagingStyle.Message message : historicMessages) {
                        Uri uri = message.getDataUri();
                        if (uri != null && isPluginProviderUri(uri)) {
                            message.setData(message.getDataMimeType(), DAClient.createProxyUri(uri));
                            compatFragmentChanged = true;
                        }
                    }
                }
                if (compatFragmentChanged) {
                    Reflection.android.app.Notification.Style.addExtras.invoke(style, notification.extras);
                }
            }
        }
    }

    /**
     * Patches one RemoteViews in place. Plugin URIs and Icons inside reflection actions are
     * swapped in their action. A setImageResource with a plugin id is removed and replayed as a
     * bitmap after the loop. Nested views are patched recursively.
     */
    private static void patchRemoteViews(RemoteViews remoteViews) {
        List actions = Reflection.android.widget.RemoteViews.mActions.get(remoteViews);
        if (actions == null) return;
        List<Integer> renderViews = new ArrayList<>();
        List<Integer> renderImageResources = new ArrayList<>();
        // The index only advances when no action was removed; after a removal the next action has
        // moved into slot i.
        for (int i = 0; i < actions.size(); ) {
            Object action = actions.get(i);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                if (Reflection.android.widget.RemoteViews.ViewGroupActionAddOMR1.Class != null
                        && Reflection.android.widget.RemoteViews.ViewGroupActionAddOMR1.Class.isInstance(action)) {
                    RemoteViews nestedViews = Reflection.android.widget.RemoteViews.ViewGroupActionAddOMR1.mNestedViews.get(action);
                    if (nestedViews != null) {
                        patchRemoteViews(nestedViews);
                    }
                }
            } else {
                if (Reflection.android.widget.RemoteViews.ViewGroupAction.Class != null
                        && Reflection.android.widget.RemoteViews.ViewGroupAction.Class.isInstance(action)) {
                    RemoteViews nestedViews = Reflection.android.widget.RemoteViews.ViewGroupAction.nestedViews.get(action);
                    if (nestedViews != null) {
                        patchRemoteViews(nestedViews);
                    }
                }
            }
            if (Reflection.android.widget.RemoteViews.ReflectionAction.Class != null && Reflection.android.widget.RemoteViews.ReflectionAction.Class.isInstance(action)) {
                Object value = Reflection.android.widget.RemoteViews.ReflectionAction.value.get(action);
                if (value instanceof Uri) {
                    Uri uri = (Uri) value;
                    if (isPluginProviderUri(uri)) {
                        Uri newUri = DAClient.createProxyUri(uri);
                        Reflection.android.widget.RemoteViews.ReflectionAction.value.set(action, newUri);
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && value instanceof Icon) {
                    Icon icon = (Icon) value;
                    if (isPluginIcon(icon)) {
                        Icon newIcon = patchIconForPlugin(icon, 64);
                        Reflection.android.widget.RemoteViews.ReflectionAction.value.set(action, newIcon);
                    }
                } else {
                    String methodName = Reflection.android.widget.RemoteViews.ReflectionAction.methodName.get(action);
                    if (TextUtils.equals(methodName, "setImageResource")) {
                        if (value instanceof Integer && Utils.isPluginResource((Integer) value)) {
                            int viewId = Reflection.android.widget.RemoteViews.Action.viewId.get(action);
                            actions.remove(i);
                            renderViews.add(viewId);
                            renderImageResources.add((Integer) value);
                            continue;
                        }
                    }
                }
            }
            i++;
        }
        // The replacement actions are added only after the loop, so the list being walked does not
        // grow. They are appended at the end of the action list and so run after all remaining
        // actions. Bitmaps here are 64 pixels wide, with no dp conversion.
        for (int i = 0; i < renderViews.size(); i++) {
            int viewId = renderViews.get(i);
            int resId = renderImageResources.get(i);
            Drawable drawable = DAClient.getHost().getResources().getDrawable(resId);
            if (drawable == null) {
                remoteViews.setImageViewResource(viewId, DAClient.getDefaultNotificationIcon());
                continue;
            }
            int size = 64;
            Bitmap bitmap = renderToBitmap(drawable, size);
            if (bitmap == null) {
                remoteViews.setImageViewResource(viewId, DAClient.getDefaultNotificationIcon());
                continue;
            }
            remoteViews.setImageViewBitmap(viewId, bitmap);
        }
    }

    /**
     * Patches the common parts of both the notification and its public version on the calling
     * thread, then renders the custom views. Without a listener rendering happens right away and
     * the caller must already be on the handler's thread. With a listener it is posted to the
     * handler.
     */
    public static void renderNotification(final int id, final String tag, boolean service, final Notification notification, final NotificationRenderedListener listener) {
        patchNotificationCommon(notification);
        if (notification.publicVersion != null) {
            patchNotificationCommon(notification.publicVersion);
        }
        if (listener != null) {
            final NotificationKey key = new NotificationKey(id, tag, service);
            // After rendering and notifying the listener, the Runnable removes itself from the
            // pending set for its key, and drops the key once no render is left. Only then do
            // cancels stop being deferred.
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    renderNotification(notification, notification.publicVersion);
                    listener.onNotificationRendered(notification);
                    synchronized (RUNNING_RENDERERS) {
                        Set<Object> set = RUNNING_RENDERERS.get(key);
                        if (set != null) {
                            set.remove(this);
                            if (set.isEmpty())
                                RUNNING_RENDERERS.remove(key);
                        }
                    }
                }
            };
            // The Runnable is registered before it is posted, so a cancel arriving in between
            // already sees the pending render.
            synchronized (RUNNING_RENDERERS) {
                Set<Object> set = RUNNING_RENDERERS.get(key);
                if (set == null) {
                    set = new HashSet<>();
                    RUNNING_RENDERERS.put(key, set);
                }
                set.add(r);
            }
            DAClient.getHandler().post(r);
        } else {
            renderNotification(notification, notification.publicVersion);
        }
    }

    @MainThread
    private static RemoteViews renderRemoteViews(Context context, RemoteViews original, boolean allowIncreaseHeight) {
        OnClickRecord record = new OnClickRecord();
        traverseOnClickPendingIntents(record, original);

        View layout = original.apply(context, null);
        layout.setDrawingCacheEnabled(true);
        // The width is always the notification width. The height is fixed at 64 dp for the
        // collapsed view, while expanded and heads-up views may grow past 64 dp to fit their
        // content.
        if (allowIncreaseHeight) {
            layout.measure(View.MeasureSpec.makeMeasureSpec(Utils.getNotificationWidth(context), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Utils.dip2pxInt(context, 64), View.MeasureSpec.UNSPECIFIED));
        } else {
            layout.measure(View.MeasureSpec.makeMeasureSpec(Utils.getNotificationWidth(context), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Utils.dip2pxInt(context, 64), View.MeasureSpec.EXACTLY));
        }
        // Lays the tree out at the origin, so view offsets found later are relative to the
        // bitmap's top-left corner.
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        layout.buildDrawingCache();
        Bitmap bitmap = layout.getDrawingCache();

        RemoteViews views = new RemoteViews(DAClient.getHostedPackage(), com.da.R.layout.da_rendered_notification);
        views.setImageViewBitmap(com.da.R.id.da_notification_background, bitmap);
        int index = 0;
        setupOnClickPendingIntents(layout, record, views, bitmap.getWidth(), bitmap.getHeight(), index);
        views.setInt(com.da.R.id.da_notification_container, "setBackgroundColor", Color.parseColor("#ffffff"));
        return views;
    }

    /**
     * Returns a bitmap no larger than minWidth on either side, or null for a null drawable, and
     * caches it per drawable and width. A BitmapDrawable with either side over minWidth is scaled
     * to a square; for example, 128 by 96 with minWidth 64 becomes 64 by 64. A smaller one is
     * returned as it is.
     */
    public static Bitmap renderToBitmap(Drawable drawable, int minWidth) {
        if (drawable == null) return null;
        Bitmap bitmap = getBitmapCache(drawable, minWidth);
        if (bitmap != null) return bitmap;

        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap.getWidth() > minWidth || bitmap.getHeight() > minWidth) {
                bitmap = Bitmap.createScaledBitmap(bitmap, minWidth, minWidth, true);
            }
        } else {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            // Other drawables are drawn at their intrinsic size when both sides fit. A missing
            // intrinsic size (0 or negative) or an oversized one uses a minWidth-square canvas;
            // for example, 24 by 24 with minWidth 64 stays 24 by 24, and -1 by -1 becomes 64 by
            // 64.
            if (width <= 0 || height <= 0 || width > minWidth || height > minWidth) {
                bitmap = Bitmap.createBitmap(minWidth, minWidth, Bitmap.Config.ARGB_8888);
            } else {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        setBitmapCache(drawable, minWidth, bitmap);
        return bitmap;
    }

    /**
     * Creates the per-drawable width table on first use, then stores or replaces the bitmap for
     * this width.
     */
    private static void setBitmapCache(Drawable drawable, int width, Bitmap bitmap) {
        synchronized (BITMAP_CACHE) {
            SparseArray<Bitmap> a = BITMAP_CACHE.get(drawable);
            if (a == null) {
                a = new SparseArray<>();
                BITMAP_CACHE.put(drawable, a);
            }
            a.put(width, bitmap);
        }
    }

    /**
     * Posts the notification of a foreground service through the hook-bypassing enqueue, always
     * with a null tag. The service flag in its render key keeps it apart from an ordinary
     * notification with the same id. Unlike enqueueNotification, every path posts the notification
     * itself, right away or once the queued render finishes.
     */
    public static void setServiceForeground(final int id, final Notification notification) {
        final NotificationManager nm = (NotificationManager) DAClient.getHost().getSystemService(Context.NOTIFICATION_SERVICE);
        int policy = getNotificationProcessPolicy(notification);
        if (policy == SEND_DIRECTLY) {
            enqueue(nm, id, null, notification);
        } else if (policy == PATCH_NOTIFICATION) {
            Notification newNotification = cloneAndStrip(notification);
            patchNotification(newNotification);
            enqueue(nm, id, null, newNotification);
        } else if (policy == RENDER_NOTIFICATION) {
            boolean runOnMainLooper = (Thread.currentThread() == DAClient.getHandler().getLooper().getThread());
            Notification newNotification = cloneAndStrip(notification);
            if (runOnMainLooper) {
                renderNotification(id, null, true, newNotification, null);
                enqueue(nm, id, null, newNotification);
            } else {
                renderNotification(id, null, true, newNotification, new NotificationRenderedListener() {
                    @Override
                    public void onNotificationRendered(Notification notification) {
                        enqueue(nm, id, null, notification);
                    }
                });
            }
        } else {
            enqueue(nm, id, null, notification);
        }
    }

    /**
     * Cancels the service notification at once, unless a service render for this id is still
     * queued. In that case the cancel is posted behind it, so the late render cannot bring the
     * notification back afterwards.
     */
    public static void stopServiceForeground(final int id) {
        final NotificationManager nm = (NotificationManager) DAClient.getHost().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationKey key = new NotificationKey(id, null, true);
        boolean containsKey;
        synchronized (RUNNING_RENDERERS) {
            containsKey = RUNNING_RENDERERS.containsKey(key);
        }
        if (containsKey) {
            DAClient.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    cancel(nm, id, null);
                }
            });
        } else {
            cancel(nm, id, null);
        }
    }

    /**
     * Walks the click record tree and, for each click action whose view exists in the rendered
     * tree, adds one overlay from the next free slot of the sixteen layouts. The overlay's
     * container is padded so its click area covers exactly the view's bounds. For a 1000 by 200
     * bitmap and a 200 by 60 view at (100, 50), padding is 100 left, 50 top, 700 right and 90
     * bottom.
     */
    private static void setupOnClickPendingIntents(View div, OnClickRecord record, RemoteViews views, int width, int height, int layoutIndex) {
        for (Object action : record.onClickIntents) {
            if (layoutIndex >= NOTIFICATION_CLICK_LAYOUT.length) return;
            int actionId = Reflection.android.widget.RemoteViews.Action.viewId.get(action);
            View child = div.findViewById(actionId);
            if (child == null) continue;
            Point p = getAbsoluteCoordinate(child);
            RemoteViews container = new RemoteViews(DAClient.getHostedPackage(), NOTIFICATION_CLICK_LAYOUT[layoutIndex]);
            container.setViewPadding(NOTIFICATION_CLICK_CONTAINER[layoutIndex], p.x, p.y, 0, 0);
            container.setViewPadding(NOTIFICATION_CLICK_CONTAINER[layoutIndex], p.x, p.y, Math.max(width - p.x - child.getWidth(), 0), Math.max(height - p.y - child.getHeight(), 0));
            List actions = Reflection.android.widget.RemoteViews.mActions.get(container);
            if (actions != null) {
                // The original click action is moved into the overlay by changing its target view
                // id to the overlay's click area, so the same click handler fires there.
                Reflection.android.widget.RemoteViews.Action.viewId.set(action, NOTIFICATION_CLICK_AREA[layoutIndex]);
                actions.add(action);
            }
            views.addView(com.da.R.id.da_notification_container, container);
            layoutIndex++;
        }
        // addView appends one action to the target views per overlay. The growth of that list
        // after a child's call therefore tells how many slots the child used, and the next slot
        // index moves past them.
        for (OnClickRecord childRecord : record.children) {
            List viewActions = Reflection.android.widget.RemoteViews.mActions.get(views);
            int before = viewActions != null ? viewActions.size() : 0;
            setupOnClickPendingIntents(div, childRecord, views, width, height, layoutIndex);
            viewActions = Reflection.android.widget.RemoteViews.mActions.get(views);
            if (viewActions != null) {
                layoutIndex += viewActions.size() - before;
            }
        }
    }

    /**
     * Builds a tree matching the nesting of the RemoteViews. Each level keeps its own click
     * actions, and each nested group action becomes a child record holding that action's view id.
     * From API 29 click actions have a different reflected class.
     */
    private static void traverseOnClickPendingIntents(OnClickRecord record, RemoteViews original) {
        List actions = Reflection.android.widget.RemoteViews.mActions.get(original);
        if (actions == null) return;
        for (Object action : actions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (Reflection.android.widget.RemoteViews.SetOnClickResponseQ.Class != null && Reflection.android.widget.RemoteViews.SetOnClickResponseQ.Class.isInstance(action)) {
                    record.onClickIntents.add(action);
                }
            } else {
                if (Reflection.android.widget.RemoteViews.SetOnClickPendingIntent.Class != null
                        && Reflection.android.widget.RemoteViews.SetOnClickPendingIntent.Class.isInstance(action)) {
                    record.onClickIntents.add(action);
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                if (Reflection.android.widget.RemoteViews.ViewGroupActionAddOMR1.Class != null && Reflection.android.widget.RemoteViews.ViewGroupActionAddOMR1.Class.isInstance(action)) {
                    int viewId = Reflection.android.widget.RemoteViews.Action.viewId.get(action);
                    RemoteViews nestedViews = Reflection.android.widget.RemoteViews.ViewGroupActionAddOMR1.mNestedViews.get(action);
                    if (nestedViews != null) {
                        OnClickRecord child = new OnClickRecord(viewId);
                        record.children.add(child);
                        traverseOnClickPendingIntents(child, nestedViews);
                    }
                }
            } else {
                if (Reflection.android.widget.RemoteViews.ViewGroupAction.Class != null && Reflection.android.widget.RemoteViews.ViewGroupAction.Class.isInstance(action)) {
                    int viewId = Reflection.android.widget.RemoteViews.Action.viewId.get(action);
                    RemoteViews nestedViews = Reflection.android.widget.RemoteViews.ViewGroupAction.nestedViews.get(action);
                    if (nestedViews != null) {
                        OnClickRecord child = new OnClickRecord(viewId);
                        record.children.add(child);
                        traverseOnClickPendingIntents(child, nestedViews);
                    }
                }
            }
        }
    }

    @MainThread
    private static void renderNotification(Notification notification, Notification publicVersion) {
        Context context = new ContextThemeWrapper(DAClient.getHost(), android.R.style.Theme_Material_Light);
        if (notification.contentView != null) {
            notification.contentView = renderRemoteViews(context, notification.contentView, false);
        }
        if (notification.bigContentView != null) {
            notification.bigContentView = renderRemoteViews(context, notification.bigContentView, true);
        }
        if (notification.headsUpContentView != null) {
            notification.headsUpContentView = renderRemoteViews(context, notification.headsUpContentView, true);
        }
        if (publicVersion != null) {
            if (publicVersion.contentView != null) {
                publicVersion.contentView = renderRemoteViews(context, publicVersion.contentView, false);
            }
            if (publicVersion.bigContentView != null) {
                publicVersion.bigContentView = renderRemoteViews(context, publicVersion.bigContentView, true);
            }
            if (publicVersion.headsUpContentView != null) {
                publicVersion.headsUpContentView = renderRemoteViews(context, publicVersion.headsUpContentView, true);
            }
        }
    }

    /**
     * Uses the same hook-bypass flag as enqueue, so the hook does not intercept this cancel again.
     */
    private static void cancel(NotificationManager nm, int id, String tag) {
        INotificationManagerHook.SKIP_ENQUEUE_AND_CANCEL.set(true);
        nm.cancel(tag, id);
        INotificationManagerHook.SKIP_ENQUEUE_AND_CANCEL.set(false);
    }

    /**
     * Node of the click record tree built by traverseOnClickPendingIntents and read by
     * setupOnClickPendingIntents. The root keeps view id 0.
     */
    public static class OnClickRecord {

        public int viewId = 0;
        public List<OnClickRecord> children = new ArrayList<>();
        public List onClickIntents = new ArrayList();

        public OnClickRecord() {
        }

        public OnClickRecord(int viewId) {
            this.viewId = viewId;
        }

    }

    /**
     * Called on the handler's thread with the rendered notification, which is the same clone
     * passed to renderNotification.
     */
    public interface NotificationRenderedListener {

        void onNotificationRendered(Notification notification);

    }

    /**
     * Key for RUNNING_RENDERERS. Equality covers id, tag and service flag, with a null tag equal
     * only to null, and hashCode uses the same three fields so lookups agree with equals.
     */
    public static class NotificationKey {

        public int id;
        public String tag;
        public boolean service;

        public NotificationKey(int id, String tag, boolean service) {
            this.id = id;
            this.tag = tag;
            this.service = service;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            NotificationKey that = (NotificationKey) o;
            return id == that.id && service == that.service && Objects.equals(tag, that.tag);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, tag, service);
        }

    }

}
