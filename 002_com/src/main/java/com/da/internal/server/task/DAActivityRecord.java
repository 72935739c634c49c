/*
 * Plain public record tying one running activity to its task and process record, along with the
 * token, component, affinity, flags and theme it was started with; dump writes nothing.
 */
package com.da.internal.server.task;

import android.content.ComponentName;
import android.os.IBinder;

import com.da.internal.server.am.DAActivityManager;

public class DAActivityRecord {

    public static final String TAG = "DAActivityRecord";

    public boolean marked;

    public DATaskRecord task;

    public IBinder token;

    public DAActivityManager.DAProcessRecord process;

    public ComponentName component;

    public String affinity;

    public int activityFlags;

    public int themeId;

    /**
     * marked is not assigned here, so it starts false.
     */
    public DAActivityRecord(DATaskRecord task,
            DAActivityManager.DAProcessRecord process, ComponentName component, IBinder token,
            String affinity, int activityFlags, int themeId) {
        this.task = task;
        this.token = token;
        this.process = process;
        this.component = component;
        this.affinity = affinity;
        this.activityFlags = activityFlags;
        this.themeId = themeId;
    }

    public void dump(StringBuffer buffer) {
    }
}
