/*
 * Request parameters given to loadData; an empty subPath means no sub-path filter.
 */
package com.cx.module.data.center;

public class BusinessModel {
    public int page;
    public int num;
    public String subPath = "";

}
