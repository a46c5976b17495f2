/*
 * Serializable item with a title, a subtitle and an activity id.
 */
package com.cx.module.photo.safebox.bean;

import java.io.Serializable;

public class Privileges implements Serializable{
    public String title;
    public String subtitle;
    public int actId;
}
