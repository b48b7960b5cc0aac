/*
 * Pairs a task name with an untyped payload, such as a subscription period string.
 */
package com.evtania.traveltoolbox.billing.model;

public class AppTaskInfo {
    public Enums.AppTaskName appTaskName;
    public Object data;

    public AppTaskInfo(Enums.AppTaskName appTaskName, Object data) {
        this.appTaskName = appTaskName;
        this.data = data;
    }
}
