package admin;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app's device administrator component (res/xml/lbesec_device_admin.xml); it uses no policy.
 */
public final class AdminReceiver extends DeviceAdminReceiver {
}
