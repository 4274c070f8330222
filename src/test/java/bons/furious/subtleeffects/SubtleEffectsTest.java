package bons.furious.subtleeffects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.subtleeffects.DryChests;
import bons.furious.patch.subtleeffects.IdleFluids;
import einstein.subtle_effects.init.ModConfigs;
import einstein.subtle_effects.ticking.tickers.ChestBlockEntityTicker;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.LavaFluid;
import net.minecraft.world.level.material.WaterFluid;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class SubtleEffectsTest {
    static final BlockPos POS = new BlockPos(4, 60, 4);

    /** A level holding {@code fluid} at POS under a solid block, logging which positions it is asked for. */
    static Level level(Fluid fluid, List<BlockPos> asked) {
        BlockState solid = new BlockState(new Block()) {
            @Override
            public boolean isSolidRender(BlockGetter level, BlockPos pos) { return true; }
        };
        BlockState open = new BlockState(new Block());
        return new Level() {
            @Override
            public BlockState getBlockState(BlockPos pos) {
                asked.add(pos);
                return pos.equals(POS.above()) ? solid : open;
            }

            @Override
            public FluidState getFluidState(BlockPos pos) {
                return new FluidState(pos.equals(POS) ? fluid : null);
            }
        };
    }

    /** Subtle Effects' merged animateTick handler of a fluid, called as the fluid's animateTick calls it. */
    static void seHandler(Class<?> type, Fluid fluid, Level level, RandomSource random) throws ReflectiveOperationException {
        for (Method m : type.getDeclaredMethods()) {
            if (m.getName().endsWith("$subtle_effects$animateTick")) {
                m.setAccessible(true);
                m.invoke(fluid, level, POS, new FluidState(fluid), random, new CallbackInfo("animateTick", false));
                return;
            }
        }
        throw new AssertionError("no merged handler in " + type);
    }

    static final class Draws implements RandomSource {
        int draws;

        @Override public int nextInt(int bound) { draws++; return 0; }
        @Override public double nextDouble() { draws++; return 0.5; }
    }

    @Test
    void anIdleDryChestSkipsTheBlockedTest() {
        List<BlockPos> asked = new ArrayList<>();
        ChestBlockEntityTicker chest = new ChestBlockEntityTicker(level(null, asked), POS);
        chest.tick();
        assertTrue(asked.isEmpty(), "asked " + asked);
        DryChests.enabled = false;
        try {
            chest.tick();
        } finally {
            DryChests.enabled = true;
        }
        assertEquals(List.of(POS.above()), asked);
    }

    @Test
    void theWaterHookIsSkippedWhileSteamIsOff() throws ReflectiveOperationException {
        WaterFluid water = new WaterFluid() {};
        Draws random = new Draws();
        ModConfigs.BLOCKS.steam.steamingWater.set(false);
        ModConfigs.BLOCKS.steam.boilingWater.set(false);
        try {
            seHandler(WaterFluid.class, water, level(water, new ArrayList<>()), random);
            assertEquals(0, random.draws);
            ModConfigs.BLOCKS.steam.boilingWater.set(true);
            seHandler(WaterFluid.class, water, level(water, new ArrayList<>()), random);
            assertEquals(1, random.draws);
        } finally {
            ModConfigs.BLOCKS.steam.steamingWater.set(true);
            ModConfigs.BLOCKS.steam.boilingWater.set(true);
        }
    }

    @Test
    void coveredLavaMakesNoSparks() throws ReflectiveOperationException {
        LavaFluid lava = new LavaFluid() {};
        Draws random = new Draws();
        seHandler(LavaFluid.class, lava, level(lava, new ArrayList<>()), random);
        assertEquals(0, random.draws);
        IdleFluids.enabled = false;
        try {
            seHandler(LavaFluid.class, lava, level(lava, new ArrayList<>()), random);
        } finally {
            IdleFluids.enabled = true;
        }
        assertEquals(3, random.draws);
    }
}
