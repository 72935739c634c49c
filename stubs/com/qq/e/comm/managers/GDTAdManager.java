// Stand-in for Tencent GDT's ad SDK manager (a vendor AAR no registry serves). GDT offers to open or install
// apps that were downloaded through its ads; this build has no ad network, so nothing was downloaded and no
// dialog is offered.
package com.qq.e.comm.managers;

public final class GDTAdManager {
    /** showOpenOrInstallAppDialog's answer: no dialog shown. */
    public static final int NO_DIALOG = 0;
    /** showOpenOrInstallAppDialog's answer: an install dialog shown. */
    public static final int INSTALL_DIALOG = 1;
    /** showOpenOrInstallAppDialog's answer: an open dialog shown. */
    public static final int OPEN_DIALOG = 2;

    /** Told which dialog button was pressed (1 confirm, 2 cancel). */
    public interface DialogListener {
        void onButtonClick(int buttonType);
    }

    GDTAdManager() {
    }

    /**
     * Shows a dialog offering to install or open an app downloaded through an ad, and says which it showed. No app
     * was downloaded through an ad here, so none is shown, the listener is never told, and the answer is NO_DIALOG.
     */
    public int showOpenOrInstallAppDialog(DialogListener listener) {
        return NO_DIALOG;
    }
}
