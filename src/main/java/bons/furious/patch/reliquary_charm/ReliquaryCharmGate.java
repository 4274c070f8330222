package bons.furious.patch.reliquary_charm;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import reliquary.util.RegistryHelper;

/**
 * Lets Reliquary's mob-charm tick return at once for mob types that have no charm
 * definition.
 *
 * <p>The answer is memoised on the {@link EntityType} through {@link CharmTypeMemo},
 * stamped with the version of the definition map, so every call of
 * {@link #charmsChanged} makes the old memos stale.
 */
public final class ReliquaryCharmGate {

    /** JVM property {@code bons_and_furious.reliquaryMobCharmTypeGate}; default on. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.reliquaryMobCharmTypeGate", "true"));

    /** JVM property {@code bons_and_furious.reliquaryMobCharmTypeGate.shadow}; default off. */
    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.reliquaryMobCharmTypeGate.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    public static long skipped;

    private static volatile Map<String, ?> definitions;
    private static volatile int version;

    private ReliquaryCharmGate() {}

    /**
     * The map and the version change together under the lock, so a reader never pairs a new map
     * with the old version. After the bump, every memo stamped with the earlier version fails the
     * stamp test and is looked up again.
     */
    public static void charmsChanged(Map<String, ?> byEntityName) {
        synchronized (ReliquaryCharmGate.class) {
            definitions = byEntityName;
            version++;
        }
    }

    /**
     * @param attacker the entity whose charm tick is about to run; only server-side mobs
     *                 are answered here
     * @return {@code true} when the type has no charm definition and the tick may be skipped
     */
    public static boolean noCharm(LivingEntity attacker) {
        if (!enabled || !(attacker instanceof Mob) || attacker.level().isClientSide())
            return false;
        Map<String, ?> map = definitions;
        if (map == null) return false;
        EntityType<?> type = attacker.getType();
        if (!(type instanceof CharmTypeMemo memo)) return false;

        int v = version;
        // The +1 makes version 0 give stamp 1, so a freshly written memo is 2 (has a charm) or 3
        // (no charm) and never the unset 0. The 30-bit mask keeps the stamp shifted left one
        // inside a positive int.
        int stamp = (v + 1) & 0x3FFFFFFF;
        int m = memo.bons$charmMemo();
        boolean none;
        if (m == 0 || (m >>> 1) != stamp) {
            ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            // A type with no registry key gets no answer, and the handler runs.
            if (key == null) return false;
            // The key's string form, namespace:path, is what the definition map is keyed by here.
            none = map.get(key.toString()) == null;
            memo.bons$charmMemo((stamp << 1) | (none ? 1 : 0));
        } else {
            none = (m & 1) != 0;
        }
        // Types with a charm definition always run the handler.
        if (!none) return false;

        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: reliquary_mob_charm_type_gate: Reliquary's mob-charm "
                            + "tick returns at once for mob types that have no charm{}",
                    SHADOW ? " (SHADOW MODE: the handler runs every time and is compared)" : "");
        }

        // In shadow mode nothing is skipped; each memo "no charm" answer is checked against
        // Reliquary's own name lookup.
        if (SHADOW) {
            SHADOW_CHECKS.incrementAndGet();
            /* Cross-check against Reliquary's own registry name lookup. */
            if (map.get(RegistryHelper.getRegistryName(attacker).toString()) != null) {
                long mismatch = SHADOW_MISMATCHES.incrementAndGet();
                // Only the first 20 mismatches are logged; the counter keeps counting past that.
                if (mismatch <= 20)
                    LOGGER.warn("Bons and Furious: reliquary_mob_charm_type_gate SHADOW MISMATCH {}: "
                            + "the memo says {} has no charm, Reliquary has one", mismatch, type);
            }
            return false; /* the handler still runs */
        }
        skipped++;
        return true;
    }

    private static final Logger LOGGER =
            LogManager.getLogger("Bons and Furious");
    private static volatile boolean announced;
}
