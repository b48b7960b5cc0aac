package com.evtania.traveltoolbox.gps_stamp.whiteballance;

/**
 * One white balance mode: the camera's name for it and the title shown in the list.
 */
public class EffectItem {
    private final String name;
    private final String title;

    public EffectItem(String name, String title) {
        this.name = name;
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }
}
