package bons.furious.patch.vanilla;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

/**
 * The helper of {@code vanilla_animate_tick_uniform_biome}: the biome at a position as
 * {@code level.getBiome(pos)} gives it. That lookup picks one of the eight quart cells around the
 * position by a seeded jitter; where all eight hold the same biome, that biome is the answer and
 * is taken directly, without the jitter.
 */
public final class AnimateTickBiome {

    private AnimateTickBiome() {
    }

    public static Holder<Biome> biome(ClientLevel level, BlockPos pos) {
        // The same corner cell the lookup starts from: the quart of the position shifted by half
        // a quart.
        int qx = (pos.getX() - 2) >> 2;
        int qy = (pos.getY() - 2) >> 2;
        int qz = (pos.getZ() - 2) >> 2;
        Holder<Biome> first = level.getNoiseBiome(qx, qy, qz);
        for (int i = 1; i < 8; i++) {
            if (level.getNoiseBiome(qx + (i >> 2 & 1), qy + (i >> 1 & 1), qz + (i & 1)) != first) {
                return level.getBiome(pos);
            }
        }
        return first;
    }
}
