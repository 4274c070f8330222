// Stand-in for Minecraft's LevelHeightAccessor: only the members this project calls or its mixins name.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    default int getHeight() { return 0; }

    default int getMinBuildHeight() { return 0; }

    default int getMaxBuildHeight() { return getMinBuildHeight() + getHeight(); }

    default int getMinSection() { return getMinBuildHeight() >> 4; }

    default int getSectionIndex(int y) { return (y >> 4) - getMinSection(); }
}
