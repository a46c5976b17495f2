/*
 * Contract for objects that report an image orientation as an int.
 */
package com.cx.base.model;

public interface ImgOrientation {
    public int getOrientation();
}
