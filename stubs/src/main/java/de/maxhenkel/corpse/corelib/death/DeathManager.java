// Stand-in for the targeted mod's DeathManager: only the members this project calls or its mixins name.
package de.maxhenkel.corpse.corelib.death;

import net.minecraft.server.level.ServerLevel;

public class DeathManager {
    public static void removeDeathsOlderThan(ServerLevel level, long ageMillis) {
    }
}
