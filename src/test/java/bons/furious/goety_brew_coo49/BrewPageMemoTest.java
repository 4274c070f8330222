/*
 * Checks that the brewing catalyst and sacrifice pages share one brew table while GoetyBrews is
 * enabled. Once the catalyst setup has run, processing both pages and setting up the sacrifice
 * page builds no further table. With the flag off, one more setup builds exactly one.
 */
package bons.furious.goety_brew_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.goety_brew_coo49.GoetyBrews;
import com.Polarice3.Goety.common.effects.brew.BrewEffects;
import com.Polarice3.Goety.compat.patchouli.BrewingCatalystProcessor;
import com.Polarice3.Goety.compat.patchouli.BrewingSacrificeProcessor;
import org.junit.jupiter.api.Test;

class BrewPageMemoTest {
    @Test
    void brewingPagesShareOneTable() {
        BrewingCatalystProcessor catalyst = new BrewingCatalystProcessor();
        BrewingSacrificeProcessor sacrifice = new BrewingSacrificeProcessor();
        catalyst.setup(null, null);
        // The snapshot is taken after the first setup, so any table that setup built is not
        // counted.
        int built = BrewEffects.built;
        catalyst.process(null, "catalyst");
        sacrifice.setup(null, null);
        sacrifice.process(null, "sacrifice");
        assertEquals(built, BrewEffects.built);
        GoetyBrews.enabled = false;
        try {
            sacrifice.setup(null, null);
        } finally {
            GoetyBrews.enabled = true;
        }
        // Checked after the flag is restored; only the setup inside the try built a table.
        assertEquals(built + 1, BrewEffects.built);
    }
}
