/*
 * Serializable record of one area: two ids, province, city and fix time.
 */
package com.cx.module.photo.safebox.bean;

import java.io.Serializable;

public class AreaBean implements Serializable {

    public int id;
    public int geo_id;
    public String province;
    public String city;
    public String fixTime;
}
