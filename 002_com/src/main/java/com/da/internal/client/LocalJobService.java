/*
 * Rewrites JobInfo objects so that jobs aimed at other service classes run through one proxy
 * service in the host package, and maps them back again. encodeJobInfo stores the original service
 * class name and extras under "className" and "extras" in a new extras bundle, and points the job
 * at the proxy class from DAClient. decodeJobInfoIfNeeded reverses this only for jobs addressed to
 * that proxy in the host package, and decodeJobExtras does the same for a bare extras bundle. Both
 * directions copy the scheduling constraints through processJobAttributes, and one shared instance
 * is created by initialize.
 */
package com.da.internal.client;

import android.app.Application;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.os.Build;
import android.os.PersistableBundle;
import android.text.TextUtils;

public class LocalJobService {

    private final Application mHost;

    /**
     * Stays null until initialize runs, so getInstance returns null before then.
     */
    private static LocalJobService _instance;

    /**
     * Later calls are ignored, so the first Application passed remains the host for the whole
     * process.
     */
    public static void initialize(Application host) {
        if (_instance == null) {
            _instance = new LocalJobService(host);
        }
    }

    public static LocalJobService getInstance() {
        return _instance;
    }

    private LocalJobService(Application host) {
        mHost = host;
    }

    /**
     * Builds a job with the same id aimed at the stored class name inside the host package, with
     * the wrapped extras restored as top-level extras. It expects extras in the shape that
     * encodeJobInfo writes.
     */
    private JobInfo decodeJobInfo(JobInfo jobInfo) {
        PersistableBundle extras = jobInfo.getExtras();
        String className = extras.getString("className");
        PersistableBundle hostExtras = extras.getPersistableBundle("extras");

        JobInfo.Builder builder = new JobInfo.Builder(jobInfo.getId(),
                new ComponentName(mHost, className));
        builder.setExtras(hostExtras);
        processJobAttributes(jobInfo, builder);
        return builder.build();
    }

    /**
     * Copies each constraint from the source job onto the builder, and guards each setter by the
     * API level that introduced it, so the same code runs on older devices.
     */
    private void processJobAttributes(JobInfo jobInfo, JobInfo.Builder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            JobInfo.TriggerContentUri[] urls = jobInfo.getTriggerContentUris();
            if (urls != null) {
                for (JobInfo.TriggerContentUri url : urls) {
                    builder.addTriggerContentUri(url);
                }
            }
        }
        // Backoff is copied only for jobs that do not require idle, because JobInfo.Builder.build
        // rejects an idle job that has backoff criteria set.
        if (!jobInfo.isRequireDeviceIdle()) {
            builder.setBackoffCriteria(jobInfo.getInitialBackoffMillis(), jobInfo.getBackoffPolicy());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setClipData(jobInfo.getClipData(), jobInfo.getClipGrantFlags());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            builder.setEstimatedNetworkBytes(jobInfo.getEstimatedNetworkDownloadBytes(),
                    jobInfo.getEstimatedNetworkUploadBytes());
        }
        builder.setMinimumLatency(jobInfo.getMinLatencyMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            builder.setImportantWhileForeground(jobInfo.isImportantWhileForeground());
        }
        // An override deadline is set only for one-off jobs with a positive delay, because build
        // rejects a deadline on a periodic job.
        if (!jobInfo.isPeriodic() && jobInfo.getMaxExecutionDelayMillis() > 0) {
            builder.setOverrideDeadline(jobInfo.getMaxExecutionDelayMillis());
        }
        builder.setPersisted(jobInfo.isPersisted());
        // From P onward the full network request is carried over; older levels only support the
        // network type constant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            builder.setPrefetch(jobInfo.isPrefetch());
            builder.setRequiredNetwork(jobInfo.getRequiredNetwork());
        } else {
            builder.setRequiredNetworkType(jobInfo.getNetworkType());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setRequiresBatteryNotLow(jobInfo.isRequireBatteryNotLow());
        }
        builder.setRequiresCharging(jobInfo.isRequireCharging());
        builder.setRequiresDeviceIdle(jobInfo.isRequireDeviceIdle());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setRequiresStorageNotLow(jobInfo.isRequireStorageNotLow());
            builder.setTransientExtras(jobInfo.getTransientExtras());
        }
        // The interval-plus-flex overload of setPeriodic exists from N; on older levels only the
        // interval is copied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setTriggerContentMaxDelay(jobInfo.getTriggerContentMaxDelay());
            builder.setTriggerContentUpdateDelay(jobInfo.getTriggerContentUpdateDelay());
            if (jobInfo.isPeriodic()) {
                builder.setPeriodic(jobInfo.getIntervalMillis(), jobInfo.getFlexMillis());
            }
        } else if (jobInfo.isPeriodic()) {
            builder.setPeriodic(jobInfo.getIntervalMillis());
        }
    }

    /**
     * Unwraps an encoded bundle in place: it removes the two wrapper keys, copies the original
     * extras back to the top level and returns the original class name. If either key is absent,
     * it returns null and leaves the bundle untouched. Example: {className: "a.B", extras: {k: 1}}
     * becomes {k: 1} and returns "a.B".
     */
    public String decodeJobExtras(PersistableBundle extras) {
        String className = extras.getString("className");
        PersistableBundle hostExtras = extras.getPersistableBundle("extras");
        if (className == null || hostExtras == null) {
            return null;
        }
        extras.remove("className");
        extras.remove("extras");
        extras.putAll(hostExtras);
        return className;
    }

    /**
     * Jobs for another package, or for any class other than the proxy, are returned unchanged.
     */
    public JobInfo decodeJobInfoIfNeeded(JobInfo jobInfo) {
        ComponentName componentName = jobInfo.getService();
        if (!TextUtils.equals(componentName.getPackageName(), mHost.getPackageName())) {
            return jobInfo;
        }
        if (!TextUtils.equals(componentName.getClassName(), DAClient.getJobProxyClassName())) {
            return jobInfo;
        }
        return decodeJobInfo(jobInfo);
    }

    /**
     * Example: a job with id 7 for service X and extras E becomes a job with id 7 for the proxy
     * class, with extras {className: X, extras: E}.
     */
    public JobInfo encodeJobInfo(JobInfo jobInfo) {
        PersistableBundle hostExtras = new PersistableBundle();
        hostExtras.putString("className", jobInfo.getService().getClassName());
        hostExtras.putPersistableBundle("extras", jobInfo.getExtras());

        JobInfo.Builder builder = new JobInfo.Builder(jobInfo.getId(),
                new ComponentName(mHost, DAClient.getJobProxyClassName()));
        builder.setExtras(hostExtras);
        // Transient extras are not part of the persistable bundle, so they are carried over
        // directly instead of being wrapped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setTransientExtras(jobInfo.getTransientExtras());
        }
        processJobAttributes(jobInfo, builder);
        return builder.build();
    }
}
