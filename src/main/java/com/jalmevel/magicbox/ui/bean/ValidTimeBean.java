package com.jalmevel.magicbox.ui.bean;

import com.jalmevel.magicbox.config.ValidTime;

/**
 * One row of the valid-time list: the hours and minutes of a ValidTime window.
 */
public class ValidTimeBean extends ValidTime {

    public ValidTimeBean(int startH, int startM, int endH, int endM) {
        super(startH, startM, endH, endM);
    }
}
