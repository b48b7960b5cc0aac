/*
 * Holds the timer tick interval in milliseconds for the common package.
 */
package com.evtania.traveltoolbox.common;

public class Const {
    public static final long TIMER_REQUEST_DELAY = 100;
}
