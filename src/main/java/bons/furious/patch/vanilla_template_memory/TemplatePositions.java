package bons.furious.patch.vanilla_template_memory;

import com.google.common.collect.Interner;
import com.google.common.collect.Interners;

import net.minecraft.core.BlockPos;

/**
 * Shared template positions: one immutable {@link BlockPos} per coordinate triple, held weakly, so
 * palettes and entities at the same spot share an instance while any template still uses it.
 */
public final class TemplatePositions {

    private static final Interner<BlockPos> POSITIONS = Interners.newWeakInterner();

    private TemplatePositions() {}

    /** The shared position at {@code x, y, z}. */
    public static BlockPos at(int x, int y, int z) {
        return POSITIONS.intern(new BlockPos(x, y, z));
    }
}
