package com.jalmevel.magicbox.event;

import com.jalmevel.magicbox.ui.bean.PluApp;

public class PluAppWrapper {

    private static final String TAG = "e";

    private PluApp pluApp;

    public PluAppWrapper(PluApp pluApp) {
        this.pluApp = pluApp;
    }

    public PluApp getPluApp() {
        return pluApp;
    }

}
