/*
 * Serializable holder of one show flag, set at construction and changeable later through
 * setShowFlag.
 */
package com.cx.module.photo.safebox.bean;

import java.io.Serializable;

public class RedPointBean implements Serializable {

    private boolean showFlag;

    public RedPointBean(boolean isnew) {
        this.showFlag = isnew;
    }

    public boolean isShowFlag() {
        return showFlag;
    }

    public void setShowFlag(boolean newFlag) {
        this.showFlag = newFlag;
    }
}
