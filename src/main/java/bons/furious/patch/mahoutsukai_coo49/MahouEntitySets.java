package bons.furious.patch.mahoutsukai_coo49;

import bons.furious.mixin.mahoutsukai_coo49.MahouGetterAdapterAccessor;
import bons.furious.mixin.mahoutsukai_coo49.MahouLevelEntitiesInvoker;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.EntityAccess;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Mahou Tsukai's render paths ask {@code ClientProxy.getAllEntities(ClientLevel)} for a fresh
 * {@link HashSet} of every entity each frame. The set is kept per visible entity lookup and served
 * again while nothing was added to or removed from that lookup and no entity id changed since.
 *
 * <p>A HashSet files entities by {@code Entity}'s id-based hashCode and equals, so an id change
 * leaves a kept set misfiled, and an entity class with its own hashCode or equals can file itself
 * differently at any time: such a class is "not plain", and a lookup that holds one is never served
 * from a kept set.
 *
 * <p>On unless the system property {@code bons_and_furious.mahoutsukaiEntitySetReuse} is "false".
 */
public final class MahouEntitySets {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.mahoutsukaiEntitySetReuse", "true"));

    /** Bumped on every entity id change, on any thread. */
    private static final AtomicInteger IDS = new AtomicInteger();

    /** Set once an entity of a class that is not plain has been built; never cleared. */
    private static volatile boolean oddSeen;

    private static volatile boolean announced;

    /** Whether a class inherits both hashCode and equals from Entity, worked out once per class. */
    private static final ClassValue<Boolean> PLAIN = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            try {
                return type.getMethod("hashCode").getDeclaringClass() == Entity.class
                        && type.getMethod("equals", Object.class).getDeclaringClass() == Entity.class;
            } catch (NoSuchMethodException e) {
                return false;
            }
        }
    };

    private MahouEntitySets() {
    }

    /**
     * The set of all entities of the level: the one kept for its visible lookup while that lookup's
     * version and the id stamp are those it was kept at, else {@code original}'s, kept with both
     * stamps. Only {@code original} when off, when the level's getter is no adapter or the lookup
     * holds an odd entity.
     */
    public static HashSet<Entity> allEntities(ClientLevel level, Operation<HashSet<Entity>> original) {
        if (!enabled || !(level instanceof MahouLevelEntitiesInvoker invoker)
                || !(invoker.bons$mahoutsukaiCoo49Entities() instanceof MahouGetterAdapterAccessor adapter)
                || !(adapter.bons$mahoutsukaiCoo49Lookup() instanceof MahouEntityLookupDuck lookup)
                || lookup.bons$mahoutsukaiCoo49Odd()) {
            return original.call(level);
        }
        // Both stamps are read before the set is built, so a change made while it is built makes
        // the next frame build again.
        int version = lookup.bons$mahoutsukaiCoo49Version();
        int ids = IDS.get();
        HashSet<Entity> kept = lookup.bons$mahoutsukaiCoo49KeptSet();
        if (kept != null && lookup.bons$mahoutsukaiCoo49KeptVersion() == version
                && lookup.bons$mahoutsukaiCoo49KeptIds() == ids) {
            return kept;
        }
        HashSet<Entity> built = original.call(level);
        lookup.bons$mahoutsukaiCoo49Keep(built, version, ids);
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: mahoutsukai_entity_set_reuse applies (Mahou Tsukai's render paths reuse "
                    + "their set of all entities until an entity is added, removed or renumbered)");
        }
        return built;
    }

    /** An entity id is about to change: every kept set is stale. */
    public static void idChanged() {
        IDS.incrementAndGet();
    }

    /** Called as Entity's own constructor returns. */
    public static void constructed(Entity entity) {
        if (!oddSeen && !plain(entity)) {
            oddSeen = true;
        }
    }

    /** Whether an entity of a class that is not plain has been built. */
    public static boolean oddSeen() {
        return oddSeen;
    }

    /** Whether the entity's class inherits both hashCode and equals from Entity. */
    public static boolean plain(EntityAccess entity) {
        return entity != null && PLAIN.get(entity.getClass());
    }
}
