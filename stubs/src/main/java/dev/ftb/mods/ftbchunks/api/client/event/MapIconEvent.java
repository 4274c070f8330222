// Stand-in for the targeted mod's MapIconEvent: only the members this project calls or its mixins name.
package dev.ftb.mods.ftbchunks.api.client.event;

import java.util.ArrayList;
import java.util.List;

public class MapIconEvent {
    private final List<Object> icons = new ArrayList<>();

    public void add(Object icon) {
        icons.add(icon);
    }

    public List<Object> getIcons() {
        return icons;
    }
}
