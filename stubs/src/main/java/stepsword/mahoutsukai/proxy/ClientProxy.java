// Stand-in for the targeted mod's ClientProxy: only the members this project calls or its mixins name.
package stepsword.mahoutsukai.proxy;

import java.util.HashSet;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

public class ClientProxy extends CommonProxy {
    public static HashSet<Entity> getAllEntities(ClientLevel level) {
        HashSet<Entity> all = new HashSet<>();
        for (Entity entity : level.entitiesForRendering()) all.add(entity);
        return all;
    }
}
