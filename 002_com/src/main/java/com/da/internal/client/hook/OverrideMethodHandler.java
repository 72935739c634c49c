package com.da.internal.client.hook;

import android.content.Context;

import java.lang.reflect.Method;

public class OverrideMethodHandler {
    private static final String TAG = "LBE-Sec";
    
    private Object mFakedResult = null;
    private boolean mUseFakedResult = false;
    
    /**
     * This method is the chain to execute the three steps for a target method.
     * 
     * @param instance
     *            instance whose method to be execute
     * @param method
     *            the method to be executed
     * @param args
     *            the parameters for the method
     * @return the faked result as you expect
     */
    public final synchronized Object invokeChain(Object instance, Method method, Object[] args, Context context, HookedMethodHandler next) throws Throwable  {
        Object returnValue = null;
        // These fields outlive a call, so they are cleared first; otherwise a result faked in an
        // earlier call would be returned again. The method is synchronized because this per-call
        // state is shared.
        mUseFakedResult = false;
        mFakedResult = null;
        boolean beforeSuccess = beforeChain(instance, method, args, context);
        // A faked result counts only if beforeChain also returns true; setting one and returning
        // false still runs the real method.
        if (beforeSuccess && mUseFakedResult) {
            // skip the real method and the after step
            return mFakedResult;
        } else {
            // call the native method or the next hooker
            if (next != null) {
                returnValue = next.invoke(instance, method, args, context);
            } else {
                // Exceptions thrown by the target arrive wrapped in InvocationTargetException.
                returnValue = method.invoke(instance, args);
            }
        }
        // This is reached only when the real method or next handler ran; faked results skip it.
        return afterChain(instance, method, args, returnValue, context);
    }
    
    /**
     * The method before the real method => before method.
     * 
     * @param instance
     *            instance whose method to be executed
     * @param method
     *            the method to be executed
     * @param params
     *            the parameters for the method
     * @return true, together with a faked result, skips the real method
     */
    public boolean beforeChain(Object instance, Method method, Object[] params, Context context) {
        /*
         * if this method returns true and a faked result was set, the chain
         * is over; otherwise it goes on
         */
        return false;
    }
    
    /**
     * Only takes effect when called from beforeChain during invokeChain, since invokeChain clears
     * it beforehand.
     */
    public void setFakedResult(Object result) {
        mFakedResult = result;
        mUseFakedResult = true;
    }
    
    /**
     * The method after the real method => after method.
     * 
     * @param instance
     *            instance whose method to be executed
     * @param method
     *            the method to be executed
     * @param params
     *            the parameters for the method
     * @param result
     *            the result of the underlying real method
     * @return the result of the real method
     */
    public Object afterChain(Object instance, Method method, Object[] params, Object result, Context context) {
        return result;
    }
    
}
