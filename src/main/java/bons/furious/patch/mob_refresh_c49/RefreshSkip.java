package bons.furious.patch.mob_refresh_c49;

import java.util.concurrent.atomic.LongAdder;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.entity.EntityEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * mob_tick_dimension_refresh_always_skip: lets Born in Chaos and Critters n' Crawlers mobs
 * skip their per-tick size refresh when the dimensions, eye height and bounding box are
 * already exactly what the refresh would produce.
 */
public final class RefreshSkip {
    /**
     * Shared by every patch in this mod, so all of their messages appear under one logger name.
     */
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Flag: mob_tick_dimension_refresh_always_skip. Default ON; JVM escape hatch:
     * -Dbons_and_furious.mobTickDimensionRefreshAlwaysSkip=false. Read live. */
    public static volatile boolean alwaysEnabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.mobTickDimensionRefreshAlwaysSkip", "true"));

    /** Number of refreshes skipped. */
    public static final LongAdder SKIPPED_ALWAYS = new LongAdder();

    private static volatile boolean announcedAlways;

    private RefreshSkip() {
    }

    /**
     * True when setPos, makeBoundingBox, reapplyPosition and position all resolve to
     * Entity's own declarations for the given class, i.e. none of them is overridden.
     * Any reflection failure counts as not plain.
     */
    private static final ClassValue<Boolean> PLAIN = new ClassValue<>() {
        // ClassValue computes this once per class and caches it, so the reflection walk runs only
        // on the first check of each mob class.
        @Override
        protected Boolean computeValue(Class<?> c) {
            try {
                // getDeclaredMethod also finds private and static methods, so any such declaration
                // in a subclass makes the class count as not plain, which only makes the skip
                // rarer.
                return declaredBy(c, "setPos", double.class, double.class, double.class) == Entity.class
                        && declaredBy(c, "makeBoundingBox") == Entity.class
                        && declaredBy(c, "reapplyPosition") == Entity.class
                        && declaredBy(c, "position") == Entity.class;
            } catch (Throwable t) {
                // Any reflection failure turns the skip off for that class, so the normal refresh
                // runs.
                return false;
            }
        }
    };

    /** Walks up the hierarchy and returns the first class declaring the method, or null. */
    private static Class<?> declaredBy(Class<?> c, String name, Class<?>... params) {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                k.getDeclaredMethod(name, params);
                return k;
            } catch (NoSuchMethodException ignored) {
            }
        }
        // Null never equals Entity.class, so a method found nowhere also makes the class not
        // plain.
        return null;
    }

    /** Whether the class belongs to one of the mods whose mobs this skip covers. */
    private static final ClassValue<Boolean> PER_TICK_MOD = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> c) {
            String n = c.getName();
            // This is a prefix match on the name, so subpackages of these packages are covered
            // too.
            return n.startsWith("net.mcreator.borninchaosv.")
                    || n.startsWith("net.imasillylittleguy.cnc.");
        }
    };

    /**
     * True when the old and new dimensions are bit-for-bit equal, the entity's eye height
     * matches the new dimensions, the entity class overrides none of the position/box
     * methods, and the current bounding box equals one rebuilt from the current position.
     */
    static boolean unchanged(Entity e, EntityDimensions old, EntityDimensions now) {
        // Missing dimensions on either side count as changed, so the refresh runs.
        if (old == null || now == null) {
            return false;
        }
        // Raw bits, not ==, so 0.0 and -0.0 count as different and NaN matches only the identical
        // NaN. Attachments are compared by reference, so equal but separate objects still force
        // the refresh.
        return Float.floatToRawIntBits(old.width()) == Float.floatToRawIntBits(now.width())
                && Float.floatToRawIntBits(old.height()) == Float.floatToRawIntBits(now.height())
                && Float.floatToRawIntBits(old.eyeHeight()) == Float.floatToRawIntBits(now.eyeHeight())
                && old.fixed() == now.fixed()
                && old.attachments() == now.attachments()
                && Float.floatToRawIntBits(now.eyeHeight()) == Float.floatToRawIntBits(e.getEyeHeight())
                && PLAIN.get(e.getClass())
                && !movedSinceSynched(e, now);
    }

    /**
     * Whether the live bounding box differs, bit for bit, from
     * {@code now.makeBoundingBox(e.position())}; a missing box counts as different.
     */
    private static boolean movedSinceSynched(Entity e, EntityDimensions now) {
        // A position change that has not yet reached the box shows up here as a mismatch, and then
        // the refresh runs.
        AABB box = e.getBoundingBox();
        AABB want = now.makeBoundingBox(e.position());
        return box == null
                || !bits(box.minX, want.minX) || !bits(box.minY, want.minY) || !bits(box.minZ, want.minZ)
                || !bits(box.maxX, want.maxX) || !bits(box.maxY, want.maxY) || !bits(box.maxZ, want.maxZ);
    }

    private static boolean bits(double first, double second) {
        return Double.doubleToRawLongBits(first) == Double.doubleToRawLongBits(second);
    }

    /**
     * The skip decision: flag on, not a player, a covered mod's mob, and nothing that
     * the refresh would change.
     */
    public static boolean alwaysSkip(Entity e, EntityDimensions old, EntityDimensions now) {
        // The cheap flag, player and per-class mod checks come first, so the reflection and box
        // work in unchanged only happens for covered mobs.
        if (alwaysEnabled && !(e instanceof Player)
                && PER_TICK_MOD.get(e.getClass()) && unchanged(e, old, now)) {
            SKIPPED_ALWAYS.increment();
            if (!announcedAlways) {
                announcedAlways = true;
                LOGGER.info("Bons and Furious: mob_tick_dimension_refresh_always_skip applies "
                        + "(Born in Chaos and Critters n' Crawlers mobs skip their unchanged per-tick size refresh)");
            }
            return true;
        }
        return false;
    }

    /** Builds an EntityEvent.Size without posting it. */
    public static EntityEvent.Size unposted(Entity e, Pose pose,
                                            EntityDimensions oldSize, EntityDimensions newSize) {
        // Building the event without posting it means no listener sees or changes the sizes.
        return new EntityEvent.Size(e, pose, oldSize, newSize);
    }
}
