package bons.furious.patch.persistentpeek_coo49;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

/**
 * Industrial Foregoing {@code industrialforegoing_stasis_filter_peek}: replace
 * {@code Entity.getPersistentData()} with a direct field read for entity classes that do
 * not override {@code getPersistentData}; the check is memoized per class.
 */
public final class StasisPeek {

    /**
     * Master switch.
     */
    public static final boolean ENABLED = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.industrialforegoingStasisFilterPeek", "true"));

    /**
     * Per-entity class state: 0 until first use, then NEO or OWN.
     */
    public static final byte NEO = 1, OWN = 2;

    /** Per class: TRUE when {@code getPersistentData()} is not overridden below
     * {@code Entity}, so the field can be read directly. */
    static final ClassValue<Boolean> NEO_DATA = new ClassValue<Boolean>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            Class<?> k = type;
            while (k != null && k != Entity.class) {
                try {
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

    private StasisPeek() {}

    static byte classState(Entity entity) {
        // TRUE (not overridden) maps to NEO, the state that reads the field directly.
        return NEO_DATA.get(entity.getClass()) ? NEO : OWN;
    }

    /**
     * The entity's persistent data: the field as it is (possibly null) for classes that
     * do not override the accessor, otherwise the accessor's answer.
     */
    public static CompoundTag stasis(Entity entity) {
        if (!ENABLED) return entity.getPersistentData();
        // Every entity reaching here must implement StasisPeekDuck, or the cast throws
        // ClassCastException.
        StasisPeekDuck d = (StasisPeekDuck) entity;
        byte s = d.bons$persistentpeekCoo49StasisClass();
        if (s != NEO) {
            // State 0 is resolved once and stored on the entity, so later calls skip the class
            // check.
            if (s == 0) d.bons$persistentpeekCoo49StasisSetClass(s = classState(entity));
            if (s != NEO) return entity.getPersistentData();
        }
        // May be null when the entity has no data; has accepts null.
        return d.bons$persistentpeekCoo49StasisData();
    }

    /** Whether the tag exists and contains the key; never creates anything. */
    public static boolean has(CompoundTag tag, String key) {
        // A null tag counts as not containing the key, so stasis results can be passed straight
        // in.
        return tag != null && tag.contains(key);
    }
}
