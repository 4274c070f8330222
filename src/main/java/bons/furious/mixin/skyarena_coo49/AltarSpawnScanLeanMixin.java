/*
 * Sweeps the square of offsets from minus to plus mobSpawnRadius at the center's own height and
 * keeps points inside the circle whose spot, two blocks above and four side neighbours pass the
 * openness test and that lie far enough from the player. SkyarenaSpawnScan.enabled and SHADOW
 * decide at HEAD whether the sweep's list replaces the original. In shadow mode with the scan
 * enabled, keep runs at HEAD before compare runs at RETURN for the same call.
 */
package bons.furious.mixin.skyarena_coo49;

import bons.furious.patch.skyarena_coo49.SkyarenaSpawnScan;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Replaces {@code findValidSpawnPositions} with an inline sweep over the spawn circle using a
 *  single mutable position. In shadow mode the sweep result is only kept and compared against the
 *  original result instead of being returned. */
@Mixin(targets = "net.jrdemiurge.skyarena.block.entity.AltarBlockEntity", remap = false)
public abstract class AltarSpawnScanLeanMixin {

    @Shadow private int mobSpawnRadius;
    @Shadow private int spawnDistanceFromPlayer;
    @Shadow private boolean allowWaterAndAirSpawn;

    @Inject(
            method = "findValidSpawnPositions(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/entity/player/Player;)Ljava/util/List;",
            at = @At("HEAD"),
            cancellable = true,
            require = 1,
            allow = 1
    )
    private void bons$skyarenaCoo49Lean(Level level, BlockPos center, Player player,
                                        CallbackInfoReturnable<List<BlockPos>> cir) {
        // When disabled, nothing is cancelled and the original method runs untouched.
        if (!SkyarenaSpawnScan.enabled) return;
        List<BlockPos> ours = bons$skyarenaCoo49Sweep(level, center, player);
        // Returning without a return value lets the original run, and its list then reaches
        // compare in the RETURN injection.
        if (SkyarenaSpawnScan.SHADOW) { SkyarenaSpawnScan.keep(ours); return; }
        SkyarenaSpawnScan.announce();
        // Setting the return value cancels the original at HEAD, so the RETURN injection below
        // does not run for this call.
        cir.setReturnValue(ours);
    }

    /**
     * A RETURN point matches every return instruction in the original, and require = 1 only needs
     * at least one.
     */
    @Inject(
            method = "findValidSpawnPositions(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/entity/player/Player;)Ljava/util/List;",
            at = @At("RETURN"),
            require = 1
    )
    private void bons$skyarenaCoo49LeanShadow(Level level, BlockPos center, Player player,
                                              CallbackInfoReturnable<List<BlockPos>> cir) {
        if (SkyarenaSpawnScan.SHADOW) SkyarenaSpawnScan.compare(cir.getReturnValue());
    }

    @Unique
    private List<BlockPos> bons$skyarenaCoo49Sweep(Level level, BlockPos center, Player player) {
        List<BlockPos> valid = new ArrayList<>();
        // Every probe reuses this one position and each set overwrites it, so a stored candidate
        // must be copied first.
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        int cx = center.getX(), cy = center.getY(), cz = center.getZ();
        if (!this.allowWaterAndAirSpawn) {
            for (int x = -this.mobSpawnRadius; x <= this.mobSpawnRadius; x++) {
                for (int z = -this.mobSpawnRadius; z <= this.mobSpawnRadius; z++) {
                    int px = cx + x, pz = cz + z;
                    // The circle test compares squares: with radius 3, offset (2,2) gives 8 <= 9
                    // and passes, while (3,1) gives 10 and is skipped. The chain stops at the
                    // first failing probe. A spot exactly at spawnDistanceFromPlayer is rejected,
                    // because the comparison is strictly greater.
                    if (x * x + z * z <= this.mobSpawnRadius * this.mobSpawnRadius
                            && level.isEmptyBlock(m.set(px, cy, pz))
                            && level.isEmptyBlock(m.set(px, cy + 1, pz))
                            && level.isEmptyBlock(m.set(px, cy + 2, pz))
                            && level.isEmptyBlock(m.set(px, cy, pz - 1))
                            && level.isEmptyBlock(m.set(px, cy, pz + 1))
                            && level.isEmptyBlock(m.set(px + 1, cy, pz))
                            && level.isEmptyBlock(m.set(px - 1, cy, pz))
                            && !level.isEmptyBlock(m.set(px, cy - 1, pz))
                            && player.blockPosition().distSqr(m.set(px, cy, pz))
                                    > this.spawnDistanceFromPlayer * this.spawnDistanceFromPlayer) {
                        // The distance probe last set m back to (px, cy, pz), so the copy is the
                        // candidate spot itself.
                        valid.add(m.immutable());
                    }
                }
            }
        } else {
            for (int x = -this.mobSpawnRadius; x <= this.mobSpawnRadius; x++) {
                for (int z = -this.mobSpawnRadius; z <= this.mobSpawnRadius; z++) {
                    int px = cx + x, pz = cz + z;
                    // Here SkyarenaSpawnScan.open replaces isEmptyBlock and there is no
                    // solid-floor check below the spot, so spots above air can be kept.
                    if (x * x + z * z <= this.mobSpawnRadius * this.mobSpawnRadius
                            && SkyarenaSpawnScan.open(level, m.set(px, cy, pz))
                            && SkyarenaSpawnScan.open(level, m.set(px, cy + 1, pz))
                            && SkyarenaSpawnScan.open(level, m.set(px, cy + 2, pz))
                            && SkyarenaSpawnScan.open(level, m.set(px, cy, pz - 1))
                            && SkyarenaSpawnScan.open(level, m.set(px, cy, pz + 1))
                            && SkyarenaSpawnScan.open(level, m.set(px + 1, cy, pz))
                            && SkyarenaSpawnScan.open(level, m.set(px - 1, cy, pz))
                            && player.blockPosition().distSqr(m.set(px, cy, pz))
                                    > this.spawnDistanceFromPlayer * this.spawnDistanceFromPlayer) {
                        valid.add(m.immutable());
                    }
                }
            }
        }
        // With a negative radius, neither loop runs and the list is empty.
        return valid;
    }
}
