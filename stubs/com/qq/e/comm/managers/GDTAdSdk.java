// Stand-in for Tencent GDT's ad SDK entry (com.qq.e.comm.managers.GDTAdSdk, a vendor AAR no registry serves).
package com.qq.e.comm.managers;

public final class GDTAdSdk {
    private static final GDTAdManager MANAGER = new GDTAdManager();

    private GDTAdSdk() {
    }

    public static GDTAdManager getGDTAdManger() {
        return MANAGER;
    }
}
