package com.jalmevel.magicbox.event;

public class TagHolder {

    private static final String TAG = "c";
}
