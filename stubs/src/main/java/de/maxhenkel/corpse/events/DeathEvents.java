// Stand-in for the targeted mod's DeathEvents: only the members this project calls or its mixins name.
package de.maxhenkel.corpse.events;

import de.maxhenkel.corpse.Main;
import de.maxhenkel.corpse.corelib.death.DeathManager;

import net.minecraft.server.level.ServerLevel;

public class DeathEvents {
    public static void deleteOldDeaths(ServerLevel level) {
        int days = Main.SERVER_CONFIG.maxDeathAge.get();
        long ageMillis = days * 24L * 60L * 60L * 1000L;
        new Thread(() -> DeathManager.removeDeathsOlderThan(level, ageMillis)).start();
    }
}
