/*
 * Wraps one PluApp, set at construction and read back only through getPluApp; the tag stays
 * private.
 */
package com.jalmevel.magicbox.event;

import com.jalmevel.magicbox.ui.bean.PluApp;

public class PluAppClickEvent {

    private static final String TAG = "e";

    private PluApp pluApp;

    public PluAppClickEvent(PluApp pluApp) {
        this.pluApp = pluApp;
    }

    public PluApp getPluApp() {
        return pluApp;
    }

}
