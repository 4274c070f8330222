// Stand-in for the targeted mod's Tooltip: only the members this project calls or its mixins name.
package com.blakebr0.cucumber.util;

import net.minecraft.network.chat.Component;

public class Tooltip {
    private final String key;

    public Tooltip(String key) {
        this.key = key;
    }

    public Component build() {
        return null;
    }
}
