/*
 * Groups app models under a title with an ordering index. The two-argument constructor leaves
 * lists null.
 */
package com.jalmevel.news.model;

import java.util.List;

public class AppGroupModel {

    public String title;
    public int index;
    public List<AppModel> lists;

    public AppGroupModel(String title, List<AppModel> lists, int index){
        this.title = title;
        this.lists = lists;
        this.index = index;
    }

    public AppGroupModel(String title, int index){
        this.title = title;
        this.index = index;
    }
}
