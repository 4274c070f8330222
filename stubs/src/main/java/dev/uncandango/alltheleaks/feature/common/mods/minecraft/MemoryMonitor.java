// Stand-in for the targeted mod's MemoryMonitor: only the members this project calls or its mixins name.
package dev.uncandango.alltheleaks.feature.common.mods.minecraft;

public class MemoryMonitor {
    public static boolean runExplicitGc() {
        System.gc();
        return true;
    }
}
