/*
 * An empty marker class; any meaning comes from its type alone, not from data.
 */
package com.jalmevel.magicbox.event;

public class ClosePrivateEvent {
}
