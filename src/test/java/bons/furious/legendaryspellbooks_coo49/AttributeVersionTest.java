/*
 * Checks that the version read through LsAttributeVersionDuck goes up by one on each setDirty
 * call, reaching two after two calls on a fresh attribute instance.
 */
package bons.furious.legendaryspellbooks_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.legendaryspellbooks_coo49.LsAttributeVersionDuck;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import org.junit.jupiter.api.Test;

class AttributeVersionTest {
    @Test
    void everySetDirtyMovesTheVersion() {
        // The change listener does nothing, so the version is the only effect of setDirty checked
        // here.
        AttributeInstance instance = new AttributeInstance(null, changed -> {});
        instance.setDirty();
        instance.setDirty();
        assertEquals(2, ((LsAttributeVersionDuck) (Object) instance).bons$legendaryspellbooksCoo49Version());
    }
}
