/*
 * Serializable VIP product: name, content, price, activity price, id and a checked flag.
 */
package com.cx.module.photo.safebox.bean;

import java.io.Serializable;

public class VipProduct implements Serializable{
    public String name;
    public String content;
    public String price;
    public String actprice;
    public int id;
    public boolean isCheck;
}
