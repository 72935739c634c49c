/*
 * Plain record of one task, holding its id, affinity, launch mode, base intent and caller's task
 * id together with a list of DAActivityRecord entries in insertion order. Fields are public for
 * direct access, and dump writes nothing.
 */
package com.da.internal.server.task;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import java.util.ArrayList;
import java.util.List;

public class DATaskRecord {

    public static final String TAG = "DATaskRecord";

    public int taskId;

    public String affinity;

    /**
     * One of the ActivityInfo.LAUNCH_MULTIPLE, LAUNCH_SINGLE_TOP, etc. constants.
     */
    public int launchMode;

    public Intent baseIntent;

    public List<DAActivityRecord> activities;

    public int callerTaskId;

    public DATaskRecord(int taskId, String affinity, int launchMode, Intent baseIntent, int callerTaskId) {
        this.taskId = taskId;
        this.affinity = affinity;
        this.launchMode = launchMode;
        this.baseIntent = baseIntent;
        // The list starts empty, so activities can be added without a null check.
        activities = new ArrayList<>();
        this.callerTaskId = callerTaskId;
    }

    /**
     * Maps a launch-mode constant to a readable name; for example, ActivityInfo.LAUNCH_SINGLE_TASK
     * gives "SingleTask", and any value outside the four known modes gives "Unknown".
     */
    private static String launchModeToString(int launchMode) {
        switch (launchMode) {
            case ActivityInfo.LAUNCH_MULTIPLE:
                return "Standard";
            case ActivityInfo.LAUNCH_SINGLE_TOP:
                return "SingleTop";
            case ActivityInfo.LAUNCH_SINGLE_TASK:
                return "SingleTask";
            case ActivityInfo.LAUNCH_SINGLE_INSTANCE:
                return "SingleInstance";
            default:
                return "Unknown";
        }
    }

    public void dump(StringBuffer buffer) {
    }
}
