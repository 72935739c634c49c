/*
 * An IBinder that forwards every call to the wrapped binder except queryLocalInterface, which
 * returns the stored proxy interface. Code that turns a binder into an interface through
 * queryLocalInterface, as generated Stub.asInterface helpers do, therefore gets the hooked proxy
 * instead of building a new one. HookManager also checks for this type so that it does not wrap a
 * service twice.
 */
package com.da.internal.client.hook;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.FileDescriptor;

public class BinderProxy implements IBinder {
    private final IBinder delegate;
    public final IInterface proxy;

    public BinderProxy(IBinder iBinder, IInterface iInterface) {
        delegate = iBinder;
        proxy = iInterface;
    }

    @Override
    public void dump(FileDescriptor fd, String[] args) throws RemoteException {
        delegate.dump(fd, args);
    }

    @Override
    public void dumpAsync(FileDescriptor fd, String[] args) throws RemoteException {
        delegate.dumpAsync(fd, args);
    }

    /**
     * Gives access to the wrapped binder, which transactions are forwarded to.
     */
    public IBinder getDelegate() {
        return delegate;
    }

    @Override
    public String getInterfaceDescriptor() throws RemoteException {
        return delegate.getInterfaceDescriptor();
    }

    @Override
    public boolean isBinderAlive() {
        return delegate.isBinderAlive();
    }

    @Override
    public void linkToDeath(DeathRecipient recipient, int flags)
            throws RemoteException {
        delegate.linkToDeath(recipient, flags);
    }

    @Override
    public boolean pingBinder() {
        return delegate.pingBinder();
    }

    /**
     * The descriptor is ignored, so the proxy is returned for any descriptor asked for.
     */
    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return proxy;
    }

    @Override
    public boolean transact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        return delegate.transact(code, data, reply, flags);
    }

    @Override
    public boolean unlinkToDeath(DeathRecipient recipient, int flags) {
        return delegate.unlinkToDeath(recipient, flags);
    }

}
