/*
 * Names the billing tasks that TaskScheduler queues and delivers to observers.
 */
package com.evtania.traveltoolbox.billing.model;

public class Enums {
    public enum AppTaskName {
        CheckPurchases,
        DoProAccountPurchase,
        CheckPurchasesDone,
        SubscrToPro
    }
}
