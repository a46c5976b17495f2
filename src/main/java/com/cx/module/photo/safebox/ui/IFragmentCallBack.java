/*
 * Implemented by the host activity; BaseFragment reports itself as selected through it.
 */
package com.cx.module.photo.safebox.ui;

public interface IFragmentCallBack {

    public void setSelectedFragment(BaseFragment selectedFragment);

}
