/*
 * Forwards each call made on a dynamic proxy to the wrapped mTarget, optionally through a handler
 * chosen by method name. The constructor fills mHandlers by calling registerMethodHooks only when
 * shouldRegisterHooks returns true. invoke then either hands the call, target and context to the
 * matching handler or invokes the method reflectively on the target.
 */
package com.da.internal.client.hook;

import android.content.Context;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class IBinderMethodHook<T> implements InvocationHandler {
    public T mTarget;
    public Context mContext;
    public Map<String, HookedMethodHandler> mHandlers = new HashMap<>();

    public IBinderMethodHook(Context context, T target) {
        mContext = context;
        mTarget = target;
        // Both hooks run inside the base constructor, before any subclass field initializers or
        // constructor body.
        if (shouldRegisterHooks()) {
            registerMethodHooks();
        }
    }

    public HookedMethodHandler getMethodHandler(Method method) {
        String methodName = method.getName();
        // Parameter types are ignored, and a missing name yields null, which sends the call
        // straight to the target.
        HookedMethodHandler handler = mHandlers.get(methodName);
        return handler;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            HookedMethodHandler handler = getMethodHandler(method);
            if (handler != null) {
                return handler.invoke(mTarget, method, args, mContext);
            } else {
                return method.invoke(mTarget, args);
            }
        } catch (InvocationTargetException e) {
            // Unwrapping makes the caller see the exception the target threw rather than the
            // reflection wrapper.
            throw e.getTargetException();
        }
    }

    public abstract void registerMethodHooks();

    public abstract boolean shouldRegisterHooks();
}
