/*
 * Carries one position; post builds the event and sends it on the default EventBus in one call.
 */
package com.jalmevel.magicbox.event;

import org.greenrobot.eventbus.EventBus;

public class DeleteValidTimeEvent {
    public int position;

    public DeleteValidTimeEvent(int position){
        this.position = position;
    }

    public static void post(int position){
        EventBus.getDefault().post(new DeleteValidTimeEvent(position));
    }
}
