/*
 * Checks that the attachment type built by AttachmentTypes.lambda$static$1 is copied on death, and
 * that it is not copied while AnsCooldowns.keep is false.
 */
package bons.furious.arsnspells_coo49;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.arsnspells_coo49.AnsCooldowns;
import com.otectus.arsnspells.data.AttachmentTypes;
import org.junit.jupiter.api.Test;

class CooldownAttachmentTest {
    @Test
    void cooldownAttachmentIsCopiedOnDeath() {
        assertTrue(AttachmentTypes.lambda$static$1().copyOnDeath());
        AnsCooldowns.keep = false;
        try {
            // The type is built again after the switch changes, and the new one no longer copies
            // on death.
            assertFalse(AttachmentTypes.lambda$static$1().copyOnDeath());
        } finally {
            AnsCooldowns.keep = true;
        }
    }
}
