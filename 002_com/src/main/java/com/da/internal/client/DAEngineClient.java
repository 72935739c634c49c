/*
 * Entry points the host Application calls in order: attach marks the host attached and sets up
 * DAClient for the given process, then create; calling onApplicationCreate first throws.
 */
package com.da.internal.client;

import android.app.Application;

public class DAEngineClient {

    private boolean hostAttached;

    private void preCheck() {
        if (!hostAttached) {
            throw new RuntimeException("请先调用onApplicationAttachBaseContext");
        }
    }

    public void onApplicationAttachBaseContext(Application app, String process) {
        hostAttached = true;
        DAClient.createFromAuxProcess(app, process);
        DAClient.onApplicationAttachBaseContext();
    }

    public void onApplicationCreate() {
        preCheck();
        DAClient.onApplicationCreate();
    }

}
