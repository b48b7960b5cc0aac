package com.evtania.traveltoolbox.gps_stamp.whiteballance;

import java.util.List;

/**
 * The modes to list and the index of the current one (-1 for none).
 */
public class EffectsContainer {
    private final List<EffectItem> items;
    private final int selected;

    public EffectsContainer(List<EffectItem> items, int selected) {
        this.items = items;
        this.selected = selected;
    }

    public List<EffectItem> getItems() {
        return items;
    }

    public int getSelected() {
        return selected;
    }
}
