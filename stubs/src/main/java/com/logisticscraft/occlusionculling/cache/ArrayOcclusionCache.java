// Stand-in for the targeted mod's ArrayOcclusionCache: only the members this project calls or its mixins name.
package com.logisticscraft.occlusionculling.cache;

import java.util.Arrays;

public class ArrayOcclusionCache {
    /**
     * Counts the calls to resetCache; the library's cache keeps no such counter.
     */
    public static int fullClears;
    private final int reachX2;
    private final byte[] cache;
    private int positionKey;
    private int entry;
    private int offset;

    public ArrayOcclusionCache(int reach) {
        this.reachX2 = reach * 2;
        this.cache = new byte[(reachX2 * reachX2 * reachX2) / 4 + 1];
    }

    public void resetCache() {
        fullClears++;
        Arrays.fill(cache, (byte) 0);
    }

    public void setVisible(int x, int y, int z) {
        positionKey = x + y * reachX2 + z * reachX2 * reachX2;
        entry = positionKey / 4;
        offset = (positionKey % 4) * 2;
        cache[entry] |= (byte) (1 << offset);
    }

    public void setHidden(int x, int y, int z) {
        positionKey = x + y * reachX2 + z * reachX2 * reachX2;
        entry = positionKey / 4;
        offset = (positionKey % 4) * 2;
        cache[entry] |= (byte) (1 << (offset + 1));
    }

    public int getCacheValue(int x, int y, int z) {
        positionKey = x + y * reachX2 + z * reachX2 * reachX2;
        entry = positionKey / 4;
        offset = (positionKey % 4) * 2;
        return cache[entry] >> offset & 3;
    }

    public void setLastVisible() {
        cache[entry] |= (byte) (1 << offset);
    }

    public void setLastHidden() {
        cache[entry] |= (byte) (1 << (offset + 1));
    }
}
