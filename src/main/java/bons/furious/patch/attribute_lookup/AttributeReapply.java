package bons.furious.patch.attribute_lookup;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Helpers that tell whether an attribute instance already holds a given
 * modifier, reading the instance's private permanent-modifier map.
 */
public final class AttributeReapply {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Resolved once at class load. A null handle turns every helper off for the JVM lifetime.
     */
    private static final VarHandle PERMANENT = permanent();

    private AttributeReapply() {
    }

    /**
     * Handle on {@code AttributeInstance.permanentModifiers}, or null when the
     * field cannot be reached, in which case every helper here answers false.
     */
    private static VarHandle permanent() {
        try {
            return MethodHandles
                    .privateLookupIn(AttributeInstance.class, MethodHandles.lookup())
                    .findVarHandle(AttributeInstance.class, "permanentModifiers", Map.class);
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.warn("Bons and Furious: the attribute re-apply helper stands down (no AttributeInstance.permanentModifiers field: {})", e.toString());
            return null;
        }
    }

    /**
     * Whether the holder is exactly a vanilla reference or direct holder, or a
     * {@link DeferredHolder}.
     */
    public static boolean plainHolder(Holder<?> holder) {
        if (holder == null) {
            return false;
        }
        Class<?> c = holder.getClass();
        // Exact class match: subclasses of Reference or Direct are rejected, while any
        // DeferredHolder subclass passes through instanceof.
        return c == Holder.Reference.class
                || c == Holder.Direct.class
                || holder instanceof DeferredHolder;
    }

    /**
     * Whether {@code held} is the very modifier {@code instance} stores as
     * permanent under its id, read from the private map.
     */
    @SuppressWarnings("unchecked")
    public static boolean isPermanent(AttributeInstance instance, AttributeModifier held) {
        if (instance == null || held == null || PERMANENT == null) {
            return false;
        }
        Map<ResourceLocation, AttributeModifier> perm =
                (Map<ResourceLocation, AttributeModifier>) PERMANENT.get(instance);
        // Identity check: an equal modifier stored as a different object, or a null map, gives
        // false.
        return perm != null && perm.get(held.id()) == held;
    }

    /**
     * Whether the permanent-modifier map could be reached.
     */
    public static boolean available() {
        return PERMANENT != null;
    }

    /**
     * Whether {@code instance} already holds a modifier with the same id,
     * operation and amount as {@code modifier}, with the requested permanence:
     * stored as permanent when {@code permanent}, otherwise absent from the
     * permanent map.
     */
    @SuppressWarnings("unchecked")
    public static boolean holdsSame(AttributeInstance instance,
                                    AttributeModifier modifier,
                                    boolean permanent) {
        if (instance == null || modifier == null || PERMANENT == null) {
            return false;
        }
        // getModifier can find a transient modifier as well as a permanent one. The permanent map
        // below tells them apart.
        AttributeModifier current = instance.getModifier(modifier.id());
        if (current == null || current.operation() != modifier.operation()) {
            return false;
        }
        // Raw-bit comparison: 0.0 and -0.0 differ, and NaN matches only a NaN with identical bits.
        if (Double.doubleToRawLongBits(current.amount()) != Double.doubleToRawLongBits(modifier.amount())) {
            return false;
        }
        Map<ResourceLocation, AttributeModifier> perm =
                (Map<ResourceLocation, AttributeModifier>) PERMANENT.get(instance);
        if (perm == null) {
            return false;
        }
        // Permanent case: the permanent map must hold this very object. Otherwise no permanent
        // entry may share the id, so only a transient modifier qualifies.
        return permanent ? perm.get(current.id()) == current : !perm.containsKey(current.id());
    }
}
