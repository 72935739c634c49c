/*
 * Wraps a system service interface in an invocation handler for a java.lang.reflect.Proxy so that
 * single calls can be intercepted by method name. Each call first looks for a process-wide
 * override registered under the hook's descriptor and method name. If none exists, it uses this
 * instance's handler from mHandlers, and otherwise it invokes the wrapped target directly.
 * Subclasses fill mHandlers in registerMethodHooks during construction. attachProxyInterface must
 * be called once the proxy exists so that asBinder can return a BinderProxy for it.
 */
package com.da.internal.client.hook;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class BinderHook implements InvocationHandler {
    /**
     * Two-level map from descriptor to method name to override handler. Writers lock on this
     * object, while getMethodHandlerOverride reads it without locking.
     */
    private static final CopyOnWriteMap<String, CopyOnWriteMap<String, OverrideMethodHandler>> OVERRIDE_MAP = new CopyOnWriteMap<>();
    /**
     * Fast-path flag that lets invoke skip the map lookups when no override is registered. It is
     * volatile so that a value written under the lock is seen by readers that do not lock.
     */
    private static volatile boolean ENABLE_OVERRIDE;

    public Context mContext;
    public IInterface mTarget;
    public String mDescriptor;
    public Map<String, HookedMethodHandler> mHandlers;
    public IBinder mIBinder;

    /**
     * registerMethodHooks runs inside this constructor, before any subclass field initializers or
     * constructor bodies run. mHandlers is created first so that it can be filled there.
     */
    public BinderHook(Context context, IInterface iInterface, String descriptor) {
        mContext = context;
        mTarget = iInterface;
        mDescriptor = descriptor;
        mHandlers = new HashMap<>();
        if(shouldRegisterHooks()) {
            registerMethodHooks();
        }
    }

    /**
     * Returns the index of the first element at or after startIndex that is an instance of cls, or
     * -1 when args is null or nothing matches. For example, args {"a", 5, 7} with Integer.class
     * and startIndex 2 gives 2. Null elements never match.
     */
    public static int findFirstInArgs(Object[] args, Class<?> cls, int startIndex){
        if(args == null) {
            return -1;
        }
        for(int index = startIndex; index < args.length; index++) {
            if(cls.isInstance(args[index])) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Returns null when overrides are disabled, when the descriptor has no entry, or when the
     * method name is not registered under it.
     */
    private static OverrideMethodHandler getMethodHandlerOverride(String descriptor, String method){
        if(!ENABLE_OVERRIDE) {
            return null;
        }
        CopyOnWriteMap<String,OverrideMethodHandler> handler = OVERRIDE_MAP.get(descriptor);
        if(handler!=null) {
            return handler.get(method);
        }
        return null;
    }


    /**
     * Adds or replaces the handler for this descriptor and method, and creates the inner map on
     * first use. The lock stops two concurrent registrations from each creating an inner map for
     * the same descriptor.
     */
    public static void registerOverrideMethodHandler(String descriptor, String method, OverrideMethodHandler handler){
        synchronized(OVERRIDE_MAP){
            CopyOnWriteMap<String,OverrideMethodHandler> handlers = OVERRIDE_MAP.get(descriptor);
            if(handlers==null){
                handlers = new CopyOnWriteMap<>();
                OVERRIDE_MAP.put(descriptor,handlers);
            }
            handlers.put(method,handler);
            ENABLE_OVERRIDE=true;
        }
    }

    /**
     * Removal matches only by descriptor and method name, so the handler argument is never
     * compared. An inner map that becomes empty is dropped, which lets the flag turn off once no
     * descriptors remain.
     */
    public static void unregisterOverrideMethodHandler(String descriptor, String method, OverrideMethodHandler handler){
        synchronized(OVERRIDE_MAP){
            CopyOnWriteMap<String,OverrideMethodHandler> handlers = OVERRIDE_MAP.get(descriptor);
            if(handlers!=null){
                if(handlers.remove(method)!=null){
                    if(handlers.size()==0){
                        OVERRIDE_MAP.remove(descriptor);
                    }
                }
            }
            ENABLE_OVERRIDE=(OVERRIDE_MAP.size()>0);
        }
    }

    /**
     * Builds a binder that forwards transactions to the target's binder but answers
     * queryLocalInterface with the proxy. It then registers an asBinder handler so that the proxy
     * hands out this binder instead of the target's. The subclass handler must already be
     * registered before this runs, because this replaces any earlier "asBinder" entry.
     */
    public void attachProxyInterface(IInterface iInterface) {
        mIBinder = new BinderProxy(mTarget.asBinder(), iInterface);
        mHandlers.put("asBinder", new asBinder());
    }

    public IBinder getIBinder() {
        return mIBinder;
    }

    /**
     * The lookup uses only the name, so every overload of a method shares one handler.
     */
    public HookedMethodHandler getMethodHandler(Method method) {
        return mHandlers.get(method.getName());
    }

    /**
     * 需要重载
     */
    public abstract void registerMethodHooks();

    /**
     * Called from the constructor. Returning false leaves mHandlers empty until
     * attachProxyInterface adds asBinder.
     */
    public boolean shouldRegisterHooks() {
        return true;
    }

    /**
     * An override takes priority and receives the name-based handler, so it can chain to that
     * handler. An InvocationTargetException is unwrapped so callers see the exception the service
     * call itself threw.
     */
    public Object invoke(Object proxy, Method method, Object[] args)
            throws Throwable {
        try {
            OverrideMethodHandler methodHandlerOverride = getMethodHandlerOverride(method);
            HookedMethodHandler methodHandler = getMethodHandler(method);
            if(methodHandlerOverride !=null) {
                return methodHandlerOverride.invokeChain(this.mTarget, method, args, this.mContext, methodHandler);
            }
            if(methodHandler !=null) {
                return methodHandler.invoke(this.mTarget, method, args, this.mContext);
            }
            return method.invoke(mTarget, args);
        } catch(InvocationTargetException targetException) {
            throw targetException.getTargetException();
        }
    }

    public OverrideMethodHandler getMethodHandlerOverride(Method method){
        return BinderHook.getMethodHandlerOverride(mDescriptor,method.getName());
    }

    /**
     * Fakes the asBinder result with mIBinder once a proxy is attached. Before that, beforeInvoke
     * returns false and the target's own asBinder runs.
     */
    public class asBinder extends HookedMethodHandler {

        private asBinder() {}

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args,
                                    Context context) {
            if (mIBinder != null) {
                setFakedResult(mIBinder);
                return true;
            }
            return false;
        }

    }

}
