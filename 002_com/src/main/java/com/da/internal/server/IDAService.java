/*
 * Declares the single serviceReady hook that server-side services implement.
 */
package com.da.internal.server;

public interface IDAService {
    void serviceReady();
}
