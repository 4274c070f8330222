// Stand-in for Minecraft's CompositePackResources: only the members this project calls or its mixins name.
package net.minecraft.server.packs;

import java.util.List;

public class CompositePackResources implements PackResources {
    private final List<PackResources> packResourcesStack;

    public CompositePackResources(List<PackResources> packResourcesStack) { this.packResourcesStack = packResourcesStack; }
}
