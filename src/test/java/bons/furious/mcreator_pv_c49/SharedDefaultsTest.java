/*
 * Checks that Cooldown0Procedure, given an empty Optional, reads the shared PlayerVariables
 * instance returned by SharedDefaults.sharedOf, and stops reading it once SharedDefaults is
 * disabled.
 */
package bons.furious.mcreator_pv_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import bons.furious.patch.mcreator_pv_c49.SharedDefaults;
import goblinstyranny.network.GoblinsTyrannyModVariables.PlayerVariables;
import goblinstyranny.procedures.Cooldown0Procedure;
import java.util.Optional;
import org.junit.jupiter.api.Test;

class SharedDefaultsTest {
    @Test
    void emptyOptionalReadsTheSharedDefault() {
        // Before any change the shared instance and a fresh default agree at 20.0, so this line
        // alone cannot tell them apart.
        assertEquals(20.0D, Cooldown0Procedure.execute(Optional.empty()));
        PlayerVariables shared = (PlayerVariables) SharedDefaults.sharedOf(PlayerVariables.class);
        assertNotNull(shared);
        shared.cooldown = 7.0D; // seen only by a read of the shared default
        try {
            assertEquals(7.0D, Cooldown0Procedure.execute(Optional.empty()));
            // Disabled, the procedure ignores the shared 7.0 and gives 20.0 again.
            SharedDefaults.setEnabled(false);
            assertEquals(20.0D, Cooldown0Procedure.execute(Optional.empty()));
        } finally {
            // Both the value and the switch are restored, because the shared instance outlives
            // this test.
            shared.cooldown = 20.0D;
            SharedDefaults.setEnabled(true);
        }
    }
}
