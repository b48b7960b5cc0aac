/*
 * Writes and reads one boolean, stored under app_subscribe_annually_shown, through the shared
 * preferences editor and reader that the activity exposes.
 */
package com.evtania.traveltoolbox.preferences;

import com.evtania.traveltoolbox.BundleActivity;

public class ConfigSettings {
    private final BundleActivity context;
    private final String APP_SUBSCRIBE_ANNUALLY_SHOWN_KEY = "app_subscribe_annually_shown";

    public ConfigSettings(BundleActivity context) {
        this.context = context;
    }

    public void setSubscribeAnnually(boolean subscribeAnnually) {
        // apply saves the value in the background without waiting for the write.
        context.SharedPrefsEditor.putBoolean(APP_SUBSCRIBE_ANNUALLY_SHOWN_KEY,subscribeAnnually).apply();
    }

    public boolean getSubscribeAnnually() {
        // Returns false until the value has been written.
        return context.SharedPrefs.getBoolean(APP_SUBSCRIBE_ANNUALLY_SHOWN_KEY, false);
    }
}
