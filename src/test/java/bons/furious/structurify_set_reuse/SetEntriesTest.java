package bons.furious.structurify_set_reuse;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import bons.furious.patch.structurify_set_reuse.SetEntries;
import java.util.List;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import org.junit.jupiter.api.Test;

class SetEntriesTest {
    private static StructureSet set() {
        return new StructureSet(List.of(new StructureSet.StructureSelectionEntry(null, 1)));
    }

    @Test
    void immutableEntriesGetTheKeptAnswer() {
        StructureSet set = set();
        assertSame(set.structures(), set.structures());
    }

    @Test
    void offRebuildsTheAnswer() {
        SetEntries.enabled = false;
        try {
            StructureSet set = set();
            assertNotSame(set.structures(), set.structures());
        } finally {
            SetEntries.enabled = true;
        }
    }
}
