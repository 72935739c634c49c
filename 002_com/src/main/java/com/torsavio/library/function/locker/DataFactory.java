/*
 * Zero-argument Kotlin function object that builds a new, empty LockedAppData each time it is
 * invoked, shared through one static instance.
 */
package com.torsavio.library.function.locker;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import lockdata.LockedAppData;

public final class DataFactory extends Lambda<LockedAppData> implements Function0<LockedAppData>  {
    public static final DataFactory INSTANCE = new DataFactory();

    public DataFactory() {
        // The 0 passed up is the lambda's arity, matching the no-argument invoke.
        super(0);
    }

    @Override
    public final LockedAppData invoke() {
        return new LockedAppData();
    }
}
