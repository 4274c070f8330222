/*
 * Checks that the enchantment's static BREAKER set is a BreakerSet.SnapshotSet and that it can be
 * iterated while entries are removed from it, ending empty.
 */
package bons.furious.l2complements_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import bons.furious.patch.l2complements_coo49.BreakerSet;
import dev.xkmc.l2complements.content.enchantment.digging.RangeDiggingEnchantment;
import java.lang.reflect.Field;
import java.util.Set;
import java.util.UUID;
import org.junit.jupiter.api.Test;

class BreakerSetTest {
    @Test
    @SuppressWarnings("unchecked")
    void theBreakerSetCanBeReadWhileItChanges() throws Exception {
        // The field is private and static, hence the reflection and the null receiver.
        Field field = RangeDiggingEnchantment.class.getDeclaredField("BREAKER");
        field.setAccessible(true);
        Set<UUID> breaker = (Set<UUID>) field.get(null);
        assertInstanceOf(BreakerSet.SnapshotSet.class, breaker);
        breaker.add(UUID.randomUUID());
        breaker.add(UUID.randomUUID());
        // Removing inside a for-each would throw ConcurrentModificationException on a plain
        // HashSet; here both entries are removed and the loop ends normally.
        for (UUID reading : breaker) breaker.remove(reading);
        assertEquals(0, breaker.size());
    }
}
