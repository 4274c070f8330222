/*
 * Short-circuits the copycats migration manager for data that cannot belong to a copycat,
 * returning block entities and structure block infos unchanged before any migration runs. Both
 * hooks sit at the method head, can cancel the call, and act only when MigrationFastPath.enabled
 * is set. Anything not recognised as non-copycat, including null inputs, falls through to the
 * original migration.
 */
package bons.furious.mixin.copycats_migration_c49;

import bons.furious.patch.copycats_migration_c49.MigrationFastPath;

import com.copycatsplus.copycats.foundation.copycat.CCCopycatBlock;
import com.copycatsplus.copycats.foundation.copycat.MigrationManager;
import com.copycatsplus.copycats.foundation.copycat.multistate.MultiStateCopycatBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = MigrationManager.class, remap = false)
public abstract class MigrationManagerFastMixin {

    /**
     * require and allow of 1 demand exactly one match.
     */
    @Inject(
            method = "migrateBlockEntity(Lnet/minecraft/world/level/chunk/LevelChunk;Lnet/minecraft/world/level/block/entity/BlockEntity;)Lnet/minecraft/world/level/block/entity/BlockEntity;",
            at = @At("HEAD"),
            cancellable = true,
            require = 1,
            allow = 1
    )
    private static void bons$copycatsC49BlockEntity(
            LevelChunk chunk,
            BlockEntity blockEntity,
            CallbackInfoReturnable<BlockEntity> cir
    ) {
        // The block entity's type alone decides; returning the same object means the original body
        // never runs for it.
        if (MigrationFastPath.enabled && blockEntity != null && MigrationFastPath.notCopycat(blockEntity.getType())) {
            cir.setReturnValue(blockEntity);
        }
    }

    // Infos whose block is no copycat are returned unchanged without migrating.
    @Inject(
            method = "migrateStructure(Lnet/minecraft/world/level/levelgen/structure/templatesystem/StructureTemplate$StructureBlockInfo;)Lnet/minecraft/world/level/levelgen/structure/templatesystem/StructureTemplate$StructureBlockInfo;",
            at = @At("HEAD"),
            cancellable = true,
            require = 1,
            allow = 1
    )
    private static void bons$copycatsC49Structure(
            StructureTemplate.StructureBlockInfo info,
            CallbackInfoReturnable<StructureTemplate.StructureBlockInfo> cir
    ) {
        if (MigrationFastPath.enabled && info != null) {
            BlockState state = info.state();
            // A null state falls through to the original rather than being treated as non-copycat.
            if (state == null) return;
            Block block = state.getBlock();
            // instanceof also matches subclasses of either copycat base, so those keep the
            // original migration path.
            if (!(block instanceof MultiStateCopycatBlock) && !(block instanceof CCCopycatBlock)) cir.setReturnValue(info);
        }
    }
}
