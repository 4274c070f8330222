// Stand-in for the targeted mod's DelayedTaskManager: only the members this project calls or its mixins name.
package com.blorb.morerelics.helper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class DelayedTaskManager {
    public static List<Runnable> tasks = new ArrayList<>();

    public static void onServerEvent(ServerTickEvent.Pre event) {
        Iterator<Runnable> it = tasks.iterator();
        while (it.hasNext()) {
            it.next().run();
            it.remove();
        }
    }
}
