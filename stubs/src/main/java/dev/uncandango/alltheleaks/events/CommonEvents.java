// Stand-in for the targeted mod's CommonEvents: only the members this project calls or its mixins name.
package dev.uncandango.alltheleaks.events;

import dev.uncandango.alltheleaks.feature.common.mods.minecraft.MemoryMonitor;
import dev.uncandango.alltheleaks.mixin.Trackable;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

public class CommonEvents {
    public static String generateReportForCrashReport() {
        return "Explicit GC run: " + MemoryMonitor.runExplicitGc();
    }

    public static void onClosedServer(ServerStoppedEvent event) {
        MemoryMonitor.runExplicitGc();
        Trackable.clearNullReferences();
    }
}
