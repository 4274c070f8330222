package bons.furious.patch.smartparticles_heap;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

/**
 * Empties Smart Particles' particle heap and its keep set on the particle engine when the level changes.
 */
public final class SmartParticlesHeap {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Switched off with {@code -Dbons_and_furious.smartparticlesHeapSlotClear=false}. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.smartparticlesHeapSlotClear", "true"));

    /** Times the heap was cleared. */
    public static final AtomicLong CLEARED = new AtomicLong();
    /** Particles dropped with the heap in total. */
    public static final AtomicLong DROPPED = new AtomicLong();

    /**
     * Written once by resolve(); both stay null when the lookup failed, and line 69 then turns
     * every call into a no-op.
     */
    private static volatile Field heap;
    private static volatile Field keep;
    /**
     * Set in resolve()'s finally block, so the field lookup runs at most once, even when it fails.
     */
    private static volatile boolean resolved;
    private static volatile boolean announced;

    private SmartParticlesHeap() {}

    /**
     * Looks up {@code spHeapParticles} (an object array) and {@code spKeep} (a {@code Set}) on the engine
     * class once. If either is missing or has another type, the feature stands down.
     */
    private static synchronized void resolve(Class<?> engine) {
        // Checked again under the lock, because levelChanged reads resolved without holding it.
        if (resolved) return;
        try {
            Field h = engine.getDeclaredField("spHeapParticles");
            Field k = engine.getDeclaredField("spKeep");
            // A primitive array is refused because levelChanged casts the slots to Object[].
            if (!h.getType().isArray() || h.getType().getComponentType().isPrimitive()
                    || !Set.class.isAssignableFrom(k.getType())) {
                throw new NoSuchFieldException("unexpected field types " + h.getType() + ", " + k.getType());
            }
            h.setAccessible(true);
            k.setAccessible(true);
            heap = h;
            keep = k;
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.warn("Bons and Furious: smartparticles_heap_slot_clear stands down: Smart Particles' heap fields are not on {} ({})",
                    engine.getName(), e.toString());
        } finally {
            resolved = true;
        }
    }

    /**
     * Called when the level changes. Nulls every heap slot and clears the keep set, counting the
     * particles that were still held.
     */
    public static void levelChanged(Object engine) {
        if (!enabled || engine == null) return;
        // Only the class of the first engine passed in is looked up; later engines reuse its
        // fields.
        if (!resolved) resolve(engine.getClass());
        // Read once into locals, so a concurrent failure that nulls heap cannot change them
        // partway through a call.
        Field h = heap;
        Field k = keep;
        if (h == null || k == null) return;
        try {
            Object[] slots = (Object[]) h.get(engine);
            int dropped = 0;
            if (slots != null) {
                for (Object o : slots) {
                    if (o != null) dropped++;
                }
                // The slots are nulled in place, so the engine keeps the same array. They are
                // counted first, so DROPPED holds what was really released.
                Arrays.fill(slots, null);
            }
            Set<?> kept = (Set<?>) k.get(engine);
            if (kept != null) kept.clear();
            CLEARED.incrementAndGet();
            DROPPED.addAndGet(dropped);
            if (!announced && dropped > 0) {
                announced = true;
                LOGGER.info("Bons and Furious: smartparticles_heap_slot_clear applies (Smart Particles' particle heap dropped {} particles of the previous level)", dropped);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Nulling heap alone is enough, because line 69 needs both fields.
            heap = null; // one miss is final — the heap stays as the mod keeps it
            LOGGER.warn("Bons and Furious: smartparticles_heap_slot_clear stands down: {}", e.toString());
        }
    }
}
