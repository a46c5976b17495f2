/*
 * Gives the image file path and getAdd_date value of each checked image.
 */
package com.cx.tools.check.img;

public interface ImgCheckAble {
    String getImgPath();

    long getAdd_date();
}
