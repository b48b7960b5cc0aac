/*
 * Tick interval in milliseconds for the billing task scheduler's polling timer.
 */
package com.evtania.traveltoolbox.billing.common;

public class Const {
    public static final long TIMER_REQUEST_DELAY = 100;
}
