/*
 * On Android 5.0 (API 21) only, replaces the process-wide default SelectorProvider through
 * reflection. The replacement forwards every channel factory to the original provider, except that
 * selectors come back wrapped in SelectorL. SelectorL delegates registration, selection, key sets
 * and closing to the original selector. Its wakeup turns any failure other than
 * ClosedSelectorException into a return of the wrapper itself. Selectors opened before register()
 * runs are not wrapped.
 */
package com.da.internal.client.oem;

import android.annotation.SuppressLint;
import android.os.Build;

import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.net.ProtocolFamily;
import java.nio.channels.Channel;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.DatagramChannel;
import java.nio.channels.Pipe;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.AbstractSelectableChannel;
import java.nio.channels.spi.AbstractSelector;
import java.nio.channels.spi.SelectorProvider;
import java.util.Set;

@SuppressLint("NewApi")
public class SelectorPatcherL {
    public static void register() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            // The current provider is captured before the field is replaced; in the other order
            // provider() would already return the patcher, and every call would forward to itself.
            SelectorProviderPatcherL.delegate = SelectorProvider.provider();
            Reflection.java.nio.channels.spi.SelectorProvider.provider.set(new SelectorProviderPatcherL());
        }
    }

    public static class SelectorProviderPatcherL extends SelectorProvider {
        /**
         * Static, so it is shared by all instances and set only by register().
         */
        private static SelectorProvider delegate;


        @Override
        public Channel inheritedChannel() throws IOException {
            return delegate.inheritedChannel();
        }

        @SuppressLint("NewApi")
        @Override
        public DatagramChannel openDatagramChannel() throws IOException {
            return delegate.openDatagramChannel();
        }

        @Override
        public Pipe openPipe() throws IOException {
            return delegate.openPipe();
        }

        @Override
        public AbstractSelector openSelector() throws IOException {
            // The wrapper is built with this provider, so its provider() reports the patcher
            // rather than the original.
            return new SelectorL(this, delegate.openSelector());
        }

        @SuppressLint("NewApi")
        @Override
        public ServerSocketChannel openServerSocketChannel() throws IOException {
            return delegate.openServerSocketChannel();
        }

        @Override
        public SocketChannel openSocketChannel() throws IOException {
            return delegate.openSocketChannel();
        }

        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public DatagramChannel openDatagramChannel(ProtocolFamily family)
                throws IOException {
            return delegate.openDatagramChannel(family);
        }
    }

    @SuppressLint("NewApi")
    public static class SelectorL extends AbstractSelector {

        private final Selector delegate;

        public SelectorL(SelectorProvider provider, Selector delegate) {
            super(provider);
            this.delegate = delegate;
        }

        @Override
        public void implCloseSelector() throws IOException {
            delegate.close();
        }

        @Override
        public SelectionKey register(AbstractSelectableChannel ch, int ops, Object att) {
            // AbstractSelector.register is protected, so it is invoked reflectively on the wrapped
            // selector; the channel is registered with the original selector, and the returned key
            // belongs to it.
            return Reflection.java.nio.channels.spi.AbstractSelector.register.invoke(delegate,ch,ops,att);
        }

        @Override
        public Set<SelectionKey> keys() {
            return delegate.keys();
        }

        @Override
        public Set<SelectionKey> selectedKeys() {
            return delegate.selectedKeys();
        }

        @Override
        public int selectNow() throws IOException {
            return delegate.selectNow();
        }

        @Override
        public int select(long timeout) throws IOException {
            return delegate.select(timeout);
        }

        @Override
        public int select() throws IOException {
            return delegate.select();
        }

        @Override
        public Selector wakeup() {
            // Closed-selector errors still reach the caller; any other throwable is swallowed and
            // this wrapper is returned as if the wakeup succeeded.
            try {
                return delegate.wakeup();

            } catch (ClosedSelectorException ex) {
                throw ex;
            } catch (Throwable ex) {
                return this;
            }

        }
    }
}
