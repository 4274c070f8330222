// Stand-in for Minecraft's PathPackResources: only the members this project calls or its mixins name.
package net.minecraft.server.packs;

import java.nio.file.Path;

public class PathPackResources implements PackResources {
    private final Path root;

    public PathPackResources(Path root) { this.root = root; }
}
