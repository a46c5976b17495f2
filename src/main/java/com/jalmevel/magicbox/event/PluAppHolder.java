package com.jalmevel.magicbox.event;

import com.jalmevel.magicbox.ui.bean.PluApp;

public class PluAppHolder {

    private PluApp pluApp;

    public PluAppHolder(PluApp pluApp) {
        this.pluApp = pluApp;
    }

    public PluApp getPluApp() {
        return pluApp;
    }
}
