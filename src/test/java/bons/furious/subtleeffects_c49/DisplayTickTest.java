package bons.furious.subtleeffects_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.subtleeffects_c49.DisplayTickPlan;
import bons.furious.patch.subtleeffects_c49.DisplayTickStateCache;
import einstein.subtle_effects.init.ModBlockTickers;
import java.util.function.Predicate;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DisplayTickTest {
    /** A plain stone-like state: no block entity, no geyser; counts who asks for its fluid (the geyser check). */
    static final class Plain extends BlockState {
        int fluidAsked;

        Plain() { super(new Block()); }

        @Override
        public FluidState getFluidState() {
            fluidAsked++;
            return new FluidState(null);
        }
    }

    static final class Level extends ClientLevel {
        final Plain state = new Plain();
        int blockEntityAsked;

        @Override public BlockState getBlockState(BlockPos pos) { return state; }

        @Override
        public FluidState getFluidState(BlockPos pos) {
            return new FluidState(null) {
                @Override public BlockState createLegacyBlock() { return new BlockState(new Block()); }
            };
        }

        @Override
        public BlockEntity getBlockEntity(BlockPos pos) {
            blockEntityAsked++;
            return null;
        }
    }

    int tested;
    final Predicate<BlockState> special = state -> { tested++; return false; };

    @AfterEach
    void forget() {
        ModBlockTickers.REGISTERED_SPECIAL.remove(special);
    }

    @Test
    void statesWithoutEffectsSkipTheWalkAndTheChestCheck() {
        ModBlockTickers.REGISTERED_SPECIAL.put(special, (level, pos) -> null);
        Level level = new Level();
        level.animateTick(1, 70, 1);
        level.animateTick(1, 70, 1);
        assertEquals(1, tested);
        assertEquals(0, level.blockEntityAsked);

        DisplayTickStateCache.enabled = false;
        try {
            level.animateTick(1, 70, 1);
        } finally {
            DisplayTickStateCache.enabled = true;
        }
        assertEquals(2, tested);
        assertEquals(1, level.blockEntityAsked);
    }

    @Test
    void anUnlistedBlockNeverReachesTheGeyserCheck() {
        Level level = new Level();
        level.animateTick(1, 70, 1);
        assertEquals(0, level.state.fluidAsked);
        DisplayTickPlan.enabled = false;
        try {
            level.animateTick(1, 70, 1);
        } finally {
            DisplayTickPlan.enabled = true;
        }
        assertEquals(1, level.state.fluidAsked);
    }
}
