/*
 * Checks AttributeMap.getInstance against a Counting supplier that records each createInstance
 * call. A known attribute is created once and then served from the map. An unknown one returns
 * null without reaching createInstance. With AttributeLookup.enabled false, the unknown lookup
 * goes through createInstance, which still yields null.
 */
package bons.furious.attribute_lookup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import bons.furious.patch.attribute_lookup.AttributeLookup;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import org.junit.jupiter.api.Test;

class AttributeLookupTest {
    /** Counts the instances the original getInstance asks for. */
    static final class Counting extends AttributeSupplier {
        /**
         * The number of createInstance calls made through this supplier.
         */
        int asked;

        Counting(Map<Holder<Attribute>, AttributeInstance> instances) { super(instances); }

        @Override
        public AttributeInstance createInstance(Consumer<AttributeInstance> onDirty, Holder<Attribute> attribute) {
            asked++;
            return super.createInstance(onDirty, attribute);
        }
    }

    @Test
    void existingAndUnknownAttributesSkipTheOriginal() {
        Holder<Attribute> known = new Holder.Direct<>(new Attribute());
        Holder<Attribute> unknown = new Holder.Direct<>(new Attribute());
        // The supplier knows only the known attribute.
        Counting supplier = new Counting(Map.of(known, new AttributeInstance(known, i -> {})));
        AttributeMap map = new AttributeMap(supplier);
        AttributeInstance instance = map.getInstance(known); // not there yet: the original creates it
        assertNotNull(instance);
        // The second lookup returns the same instance without asking the supplier again.
        assertSame(instance, map.getInstance(known));
        assertNull(map.getInstance(unknown));
        // Only the first lookup of the known attribute reached createInstance; the unknown lookup
        // did not.
        assertEquals(1, supplier.asked);
        AttributeLookup.enabled = false;
        try {
            // With the switch off, the unknown lookup costs one createInstance call, taking the
            // count from 1 to 2.
            assertNull(map.getInstance(unknown));
            assertEquals(2, supplier.asked);
        } finally {
            AttributeLookup.enabled = true;
        }
    }
}
