/*
 * Pairs a numeric type with its list of URLs, forming one entry of a model's handleUrls.
 */
package com.jalmevel.news.model;

import java.io.Serializable;
import java.util.ArrayList;

public class HandleUrlModel implements Serializable {

    public int type;
    public ArrayList<String> url;

    public HandleUrlModel(int type, ArrayList<String> url){
        this.type = type;
        this.url = url;
    }

}
