/*
 * Checks that, with the shadow property set, a LoadingCache built through AttachedPins lets a key
 * be garbage collected after a value was loaded for it. The static block sets the property before
 * AttachedPins is first used. The test then calls System.gc up to 50 times until the weak
 * reference clears.
 */
package bons.furious.flywheel_level_attached;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.flywheel_level_attached.AttachedPins;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import java.lang.ref.WeakReference;
import org.junit.jupiter.api.Test;

class AttachedPinsTest {
    static {
        // Read once when AttachedPins loads, which is after this.
        System.setProperty("bons_and_furious.flywheelLevelAttachedWeakKeys.shadow", "true");
    }

    @Test
    void keyThatIsNoHolderIsCollectedAfterALoad() throws Exception {
        CacheBuilder<Object, Object> builder = CacheBuilder.newBuilder();
        // The listener, token, builder and loader all come from the same builder, and the token is
        // passed to both builder and loader.
        var listener = AttachedPins.listener(builder, n -> { });
        AttachedPins.Token token = AttachedPins.token(builder);
        LoadingCache<Object, Object> cache = AttachedPins.builder(builder, token).removalListener(listener)
            .build(AttachedPins.loader(CacheLoader.from(k -> new Object()), token));
        Object key = new Object();
        cache.getUnchecked(key);
        // Confirms the property was read as true when AttachedPins loaded.
        assertTrue(AttachedPins.SHADOW);
        WeakReference<Object> ref = new WeakReference<>(key);
        // Clearing the local leaves the cache as the only holder of the key.
        key = null;
        for (int i = 0; i < 50 && ref.get() != null; i++) {
            System.gc();
        }
        assertNull(ref.get());
    }
}
