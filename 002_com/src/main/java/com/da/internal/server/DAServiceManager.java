/*
 * Keeps one process-wide table of named binders and offers it two ways. Code in this process uses
 * the static methods. Other processes use the stub returned by getBinder, which can only look
 * names up. setupServices copies the whole table into the init params sent to a client.
 */
package com.da.internal.server;

import android.os.IBinder;

import com.da.IDAServiceManager;
import com.da.internal.client.DAClientInitParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DAServiceManager {
    public static final String PACKAGE_MANAGER = "package";
    public static final String ACTIVITY_MANAGER = "activity";

    /**
     * Static, so every instance and the remote stub read the same entries; registering a name
     * again replaces its binder.
     */
    private static final Map<String, IBinder> services = new HashMap<>();

    public static IBinder getService(String name) {
        return services.get(name);
    }

    /**
     * A name that is not registered leaves a null in its slot, so the result always has
     * names.length entries in request order.
     */
    public static IBinder[] getServices(String[] names) {
        IBinder[] res = new IBinder[names.length];
        for (int i = 0; i < names.length; ++i) {
            res[i] = services.get(names[i]);
        }
        return res;
    }

    public static void registerService(String name, IBinder binder) {
        services.put(name, binder);
    }

    public static void setupServices(DAClientInitParams params) {
        List<String> names = new ArrayList<>();
        List<IBinder> binders = new ArrayList<>();
        // Names and binders are filled in one pass, so index i of serviceNames matches index i of
        // services.
        for (Map.Entry<String, IBinder> entry : services.entrySet()) {
            names.add(entry.getKey());
            binders.add(entry.getValue());
        }
        params.serviceNames = names.toArray(new String[0]);
        params.services = binders.toArray(new IBinder[0]);
    }


    private static final IDAServiceManager.Stub impl = new IDAServiceManager.Stub() {
        @Override
        public IBinder getService(String name) {
            return DAServiceManager.getService(name);
        }

        @Override
        public IBinder[] getServices(String[] names) {
            return DAServiceManager.getServices(names);
        }
    };

    public IBinder getBinder() {
        return impl.asBinder();
    }

}
