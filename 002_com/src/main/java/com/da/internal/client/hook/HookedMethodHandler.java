/*
 * Intercepts one method call with callbacks before and after a reflective call on the receiver.
 * beforeInvoke can call setFakedResult and return true to skip the real call and return the faked
 * value instead. Otherwise the call runs and afterInvoke may replace its result. The faked value
 * and its flag are stored per thread, so concurrent calls through one handler do not mix results.
 */
package com.da.internal.client.hook;

import android.content.Context;

import java.lang.reflect.Method;

public class HookedMethodHandler {
    private static final String TAG = "LBE-Sec";

    /**
     * One-shot thread-local switch. check returns the current value and clears it, so a true value
     * set on a thread bypasses the callbacks for only the next hooked call on that thread.
     */
    public static class SkipMethodHookFlag extends ThreadLocal<Boolean> {

        public boolean check() {
            boolean skip = get();
            set(false);
            return skip;
        }

        @Override
        public Boolean initialValue() {
            return Boolean.valueOf(false);
        }
    }

    private final ThreadLocal<Object> mFakedResult;
    private final SkipMethodHookFlag flag;
    private final ThreadLocal<Boolean> mUseFakedResult;

    public HookedMethodHandler() {
        mFakedResult = new ThreadLocal<>();
        mUseFakedResult = new ThreadLocal<>();
        // With no flag, the bypass check never runs.
        flag = null;
    }

    public HookedMethodHandler(SkipMethodHookFlag _flag) {
        mFakedResult = new ThreadLocal<>();
        mUseFakedResult = new ThreadLocal<>();
        flag = _flag;
    }


    public final Object invoke(Object proxy, Method method,
                               Object[] args, Context context) throws Throwable {
        // When the flag is set, the method is invoked directly and neither callback runs.
        if (flag != null) {
            if (flag.check()) {
                return method.invoke(proxy, args);
            }
        }

        // Cleared before beforeInvoke so that a value left on this thread by an earlier call
        // cannot leak into this one.
        mUseFakedResult.set(false);
        mFakedResult.set(null);
        boolean skip; // 是否要跳过后面Hook、原方法调用处理
        skip = beforeInvoke(proxy, method, args, context);
        boolean injected = mUseFakedResult.get();// 是否需要伪造返回值
        Object fakedResult = mFakedResult.get();// 伪造的返回值
        // reset state
        mUseFakedResult.set(false);
        mFakedResult.set(null);
        Object result;
        // The faked path needs both conditions. Returning true without setFakedResult still runs
        // the method, and setFakedResult without returning true discards the value. For example,
        // setFakedResult(null) plus true returns null, and neither the target nor afterInvoke is
        // called.
        if (!skip || !injected) {// 没有跳过， 或者返回值没有伪造，那么中间夹着调用原方法
            // 执行原方法
            result = method.invoke(proxy, args);
            // 执行原方法之后
            result = afterInvoke(proxy, method, args, result, context);
        } else {
            result = fakedResult;
        }

        return result;
    }

    /**
     * 在方法调用之后执行,可以在此处针对返回值进行处理
     */
    public Object afterInvoke(Object receiver, Method method, Object[] args, Object result, Context context) {
        return result;
    }

    /**
     * 在方法调用之前执行
     */
    public boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context) {
        return false;
    }

    /**
     * 设置方法的调用返回结果及返回值造假
     */
    public void setFakedResult(Object result) {
        // Only takes effect when called from beforeInvoke on the same thread as the invoke that is
        // running.
        mUseFakedResult.set(true);
        mFakedResult.set(result);
    }

}
