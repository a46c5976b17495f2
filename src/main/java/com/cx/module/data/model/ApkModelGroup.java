/*
 * Holds a named, numbered group of ApkModel entries; the constructors differ only in which of id,
 * name and list they set.
 */
package com.cx.module.data.model;

import java.util.List;

public class ApkModelGroup {

    private String groupName;
    private List<ApkModel> appModes;
    /**
     * Stays 0 when a constructor without an id is used.
     */
    private int groupId = 0;

    public ApkModelGroup() {
    }

    public ApkModelGroup(int groupId, String groupName, List<ApkModel> appModes) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.appModes = appModes;
    }

    public ApkModelGroup(String groupName, List<ApkModel> appModes) {
        this.groupName = groupName;
        this.appModes = appModes;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<ApkModel> getAppModes() {
        return appModes;
    }

    public void setAppModes(List<ApkModel> appModes) {
        this.appModes = appModes;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * Appends to the stored list itself, so a list must be set first. The default constructor and
     * the (groupId, groupName) constructor leave the list null, and add then throws
     * NullPointerException.
     */
    public void adddAppMode(ApkModel newApp) {
        this.appModes.add(newApp);
    }

    public ApkModelGroup(int groupId, String groupName) {
        this(groupId, groupName, null);
    }
}
