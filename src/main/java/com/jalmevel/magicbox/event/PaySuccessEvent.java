/*
 * Empty marker posted on EventBus by AlipayPayment when a payment succeeds.
 */
package com.jalmevel.magicbox.event;

public class PaySuccessEvent {
    public PaySuccessEvent() {
    }
}
