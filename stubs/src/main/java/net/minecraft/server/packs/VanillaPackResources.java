// Stand-in for Minecraft's VanillaPackResources: only the members this project calls or its mixins name.
package net.minecraft.server.packs;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

public class VanillaPackResources implements PackResources {
    private final List<Path> rootPaths;
    private final Map<PackType, List<Path>> pathsForType;

    public VanillaPackResources(List<Path> rootPaths, Map<PackType, List<Path>> pathsForType) {
        this.rootPaths = rootPaths;
        this.pathsForType = pathsForType;
    }
}
