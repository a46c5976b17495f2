package com.jalmevel.magicbox.event;

import org.greenrobot.eventbus.EventBus;

public class CodeEvent {
    public int code;

    public CodeEvent(int code){
        this.code = code;
    }

    public static void post(int code){
        EventBus.getDefault().post(new CodeEvent(code));
    }
}
