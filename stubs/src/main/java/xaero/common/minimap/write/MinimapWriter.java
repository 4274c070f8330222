// Stand-in for the targeted mod's MinimapWriter: only the members this project calls or its mixins name.
package xaero.common.minimap.write;

public class MinimapWriter {
    private Object loadedBlocks;
    private int loadedMapChunkX, loadedMapChunkZ, loadedLevels;

    public Object getLoadedBlocks() { return loadedBlocks; }
    public int getLoadedMapChunkX() { return loadedMapChunkX; }
    public int getLoadedMapChunkZ() { return loadedMapChunkZ; }
    public int getLoadedLevels() { return loadedLevels; }
}
