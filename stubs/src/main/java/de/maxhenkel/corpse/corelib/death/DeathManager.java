// Stand-in for the targeted mod's DeathManager: only the members this project calls or its mixins name.
package de.maxhenkel.corpse.corelib.death;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.server.level.ServerLevel;

public class DeathManager {
    public static final BlockingQueue<Long> SWEPT = new LinkedBlockingQueue<>();

    public static synchronized void removeDeathsOlderThan(ServerLevel level, long ageMillis) {
        SWEPT.add(ageMillis);
    }
}
