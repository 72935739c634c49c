/*
 * Wraps job scheduler binder calls so that jobs for hosted components are encoded by
 * LocalJobService on the way in and decoded on the way out. schedule and enqueue replace their
 * JobInfo argument with an encoded copy before the real call, but only when the job's service
 * belongs to DAClient's hosted package and has a bundle id. getPendingJob and getAllPendingJobs
 * pass each returned JobInfo through decodeJobInfoIfNeeded. Which handlers exist depends on the
 * platform level: getPendingJob is added from N and enqueue from O.
 */
package com.da.internal.client.hook;

import Reflection.android.content.ParceledListSliceJBMR2;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.content.Context;
import android.os.Build;
import android.os.IInterface;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.da.internal.client.DAClient;
import com.da.internal.client.LocalJobService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class IJobSchedulerHook extends BinderHook {
    public static final String SERVICE_NAME = "jobscheduler";

    public IJobSchedulerHook(Context context, IInterface iface) {
        super(context, iface, SERVICE_NAME);
    }

    @Override
    public void registerMethodHooks() {
        mHandlers.put("schedule", new schedule());
        mHandlers.put("getAllPendingJobs", new getAllPendingJobs());
        // Handlers are added only on releases whose interface declares the method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mHandlers.put("getPendingJob", new getPendingJob());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mHandlers.put("enqueue", new enqueue());
        }
    }

    @Override
    public boolean shouldRegisterHooks() {
        return true;
    }


    public static class getPendingJob extends HookedMethodHandler {
        private getPendingJob() {}

        @Override
        public Object afterInvoke(Object who, Method method, Object[] args, Object result, Context context) {
            // A null or non-JobInfo result is left as is.
            if (result instanceof JobInfo) {
                JobInfo ji = (JobInfo) result;
                result = LocalJobService.getInstance().decodeJobInfoIfNeeded(ji);
            }
            return super.afterInvoke(who, method, args, result, context);
        }
    }


    public static class getAllPendingJobs extends HookedMethodHandler {
        private getAllPendingJobs() {}

        @Override
        public Object afterInvoke(Object who, Method method, Object[] args, Object result, Context context) {
            // Stays null when the result is neither a slice on Q+ nor a List, in which case the
            // result is returned unchanged.
            List jobs = null;
            // From Android Q on the result is wrapped in a ParceledListSlice
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The list is pulled out reflectively through the slice's getList accessor.
                jobs = ParceledListSliceJBMR2.getList.invoke(result);
            } else if (result instanceof List) {
                jobs = (List) result;
            }
            if (jobs != null) {
                LocalJobService instance = LocalJobService.getInstance();
                // A fresh list is built, so every element must be a JobInfo or the cast throws.
                List newList = new ArrayList();
                for (Object job : jobs) {
                    newList.add(instance.decodeJobInfoIfNeeded((JobInfo) job));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The decoded list is rewrapped in a new slice so the caller still receives
                    // the type it expects.
                    result = ParceledListSliceJBMR2.ctor.newInstance(newList);
                } else {
                    result = newList;
                }
            }
            return super.afterInvoke(who, method, args, result, context);
        }
    }


    public static class schedule extends HookedMethodHandler {
        private schedule() {}

        @Override
        public boolean beforeInvoke(Object who, Method method, Object[] args, Context context) {
            // Only the first argument is examined, and only when it is a JobInfo.
            if (args != null && args.length > 0) {
                if (args[0] instanceof JobInfo) {
                    JobInfo ji = (JobInfo) args[0];
                    // A job whose service is outside the hosted package returns false here, with
                    // args[0] left unencoded.
                    if (!TextUtils.equals(ji.getService().getPackageName(), DAClient.getHostedPackage())) {
                        return false;
                    }
                    int targetUserId = 1;
                    // A component with no bundle id under user id 1 likewise returns false without
                    // encoding.
                    if (DAClient.getBundleIdForComponent(ji.getService().getClassName(), targetUserId) == null) {
                        return false;
                    }
                    // Replacing the element in the shared args array is what makes the downstream
                    // call receive the encoded job.
                    args[0] = LocalJobService.getInstance().encodeJobInfo(ji);
                }
            }
            return super.beforeInvoke(who, method, args, context);
        }
    }

    public static class enqueue extends HookedMethodHandler {
        private enqueue() {}

        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public boolean beforeInvoke(Object who, Method method, Object[] args, Context context) {
            // enqueue takes a JobInfo plus a work item, hence the check for at least two
            // arguments. The JobInfo handling then matches schedule.
            if (args != null && args.length > 1) {
                if (args[0] instanceof JobInfo) {
                    JobInfo ji = (JobInfo) args[0];
                    if (!TextUtils.equals(ji.getService().getPackageName(), DAClient.getHostedPackage())) {
                        return false;
                    }
                    int targetUserId = 1;
                    if (DAClient.getBundleIdForComponent(ji.getService().getClassName(), targetUserId) == null) {
                        return false;
                    }
                    args[0] = LocalJobService.getInstance().encodeJobInfo(ji);
                }
            }
            return super.beforeInvoke(who, method, args, context);
        }
    }
}
