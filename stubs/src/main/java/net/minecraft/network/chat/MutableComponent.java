// Stand-in for Minecraft's MutableComponent: only the members this project calls or its mixins name.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(ComponentContents contents) { this.contents = contents; }

    @Override
    public ComponentContents getContents() { return contents; }

    @Override
    public List<Component> getSiblings() { return siblings; }
}
