package bons.furious.patch.persistentpeek_coo49;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

/**
 * MobGrindingUtils {@code mobgrindingutils_chicken_tag_peek}: replace
 * {@code Entity.getPersistentData()} with a direct field read for entity classes that do
 * not override {@code getPersistentData}; the check is memoized per class.
 */
public final class PpChickenPeek {

    /**
     * Master switch.
     */
    public static final boolean ENABLED = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.mobgrindingutilsChickenTagPeek", "true"));

    /**
     * Shared answer of {@link #chicken} for entities without data; must not be modified.
     */
    public static final CompoundTag EMPTY = new CompoundTag();

    /**
     * Per-entity class state: 0 until first use, then NEOFORGE or OWN.
     */
    public static final byte NEOFORGE = 1, OWN = 2;

    /** Per class: TRUE when {@code getPersistentData()} is not overridden below
     * {@code Entity}, so the field can be read directly. */
    static final ClassValue<Boolean> ENTITY_DATA = new ClassValue<Boolean>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            Class<?> k = type;
            // Stops at Entity, so only declarations in subclasses count as overrides.
            while (k != null && k != Entity.class) {
                try {
                    // Only the no-argument method is looked up; overloads with parameters do not
                    // count as an override.
                    k.getDeclaredMethod("getPersistentData");
                    return Boolean.FALSE; // overridden: use the accessor, not the field
                } catch (NoSuchMethodException e) {
                    k = k.getSuperclass();
                } catch (Throwable t) {
                    // cannot check the class: use the accessor
                    return Boolean.FALSE;
                }
            }
            return Boolean.TRUE;
        }
    };

    private PpChickenPeek() {}

    static byte classState(Entity entity) {
        // TRUE (not overridden) maps to NEOFORGE, the state that reads the field directly.
        return ENTITY_DATA.get(entity.getClass()) ? NEOFORGE : OWN;
    }

    /**
     * Read-only view of the entity's persistent data: never creates a tag, answers
     * {@link #EMPTY} when there is none.
     */
    public static CompoundTag chicken(Entity entity) {
        if (!ENABLED) return entity.getPersistentData();
        // Every entity reaching here must implement PpChickenDuck, or the cast throws
        // ClassCastException.
        PpChickenDuck d = (PpChickenDuck) entity;
        byte s = d.bons$persistentpeekCoo49ChickenClass();
        if (s != NEOFORGE) {
            // State 0 is resolved once and stored on the entity, so later calls skip the class
            // check.
            if (s == 0) d.bons$persistentpeekCoo49ChickenSetClass(s = classState(entity));
            if (s != NEOFORGE) return entity.getPersistentData();
        }
        CompoundTag tag = d.bons$persistentpeekCoo49ChickenData();
        // EMPTY is shared by all entities without data; writing into it would show up for all of
        // them.
        return tag != null ? tag : EMPTY;
    }

    /**
     * The entity's persistent data under the same conditions as {@link #chicken}, but
     * returning the field as it is, which may be null.
     */
    public static CompoundTag swell(Entity entity) {
        if (!ENABLED) return entity.getPersistentData();
        PpChickenDuck d = (PpChickenDuck) entity;
        byte s = d.bons$persistentpeekCoo49ChickenClass();
        if (s != NEOFORGE) {
            if (s == 0) d.bons$persistentpeekCoo49ChickenSetClass(s = classState(entity));
            if (s != NEOFORGE) return entity.getPersistentData();
        }
        // Unlike chicken, a missing tag comes back as null, so callers need a null check such as
        // has.
        return d.bons$persistentpeekCoo49ChickenData();
    }

    /** Whether the tag exists and contains the key; never creates anything. */
    public static boolean has(CompoundTag tag, String key) {
        // A null tag counts as not containing the key, which covers what swell and stasis can
        // return.
        return tag != null && tag.contains(key);
    }
}
