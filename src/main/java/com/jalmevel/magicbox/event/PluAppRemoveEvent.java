/*
 * Wraps one PluApp, fixed at construction and read back through getPluApp.
 */
package com.jalmevel.magicbox.event;

import com.jalmevel.magicbox.ui.bean.PluApp;

public class PluAppRemoveEvent {

    private PluApp pluApp;

    public PluAppRemoveEvent(PluApp pluApp) {
        this.pluApp = pluApp;
    }

    public PluApp getPluApp() {
        return pluApp;
    }
}
