/*
 * Swaps blocks in Lithostitched's block swap processor through a SwapTable built once per
 * processor from its blockSwapMap. The head hook can replace the stock processBlock result
 * outright. In shadow mode the return hook instead lets the stock code run and passes both answers
 * to SwapTable.shadow. At most one hook acts per call: the head hook leaves when SHADOW is set,
 * and the return hook leaves unless it is. Both also leave when the feature is off, when
 * serverRegistries rejects the level, or when the built table is STOCK.
 */
package bons.furious.mixin.lithostitched_c49;

import bons.furious.patch.lithostitched_c49.SwapTable;

import dev.worldgen.lithostitched.impl.worldgen.processor.BlockSwapStructureProcessor;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Flat table lookups in place of the stock block swap, with an optional shadow mode that only compares results.
 */
@Mixin(value = BlockSwapStructureProcessor.class, remap = false)
public abstract class BlockSwapProcessorMixin {

    /**
     * Read only to build the table, so any entries added to the map after the first build are not
     * reflected.
     */
    @Shadow
    @Final
    private Map<ResourceKey<Block>, ResourceKey<Block>> blockSwapMap;

    /**
     * Null until the first processBlock call builds it. It is volatile so a table written by one
     * thread is visible to others reading the field.
     */
    @Unique
    private volatile SwapTable bons$lsTable;

    /**
     * Built lazily on first use.
     */
    @Unique
    private SwapTable bons$lsBuiltTable() {
        // The field is read once into a local, so the null check and the return use the same
        // table. No lock is taken, so concurrent first calls may each build one.
        SwapTable t = bons$lsTable;
        if (t == null) {
            bons$lsTable = t = SwapTable.build(blockSwapMap);
        }
        return t;
    }

    /**
     * Swap by flat lookup. STOCK leaves the stock swap to run; an unbound block without a target also falls through to it.
     */
    @Inject(method = "processBlock(Lnet/minecraft/world/level/LevelReader;Lnet/minecraft/core/BlockPos;"
                    + "Lnet/minecraft/core/BlockPos;"
                    + "Lnet/minecraft/world/level/levelgen/structure/templatesystem/StructureTemplate$StructureBlockInfo;"
                    + "Lnet/minecraft/world/level/levelgen/structure/templatesystem/StructureTemplate$StructureBlockInfo;"
                    + "Lnet/minecraft/world/level/levelgen/structure/templatesystem/StructurePlaceSettings;)"
                    + "Lnet/minecraft/world/level/levelgen/structure/templatesystem/StructureTemplate$StructureBlockInfo;",
            at = @At("HEAD"), cancellable = true)
    private void bons$lsSwap(LevelReader level, BlockPos offset, BlockPos pivot,
            StructureTemplate.StructureBlockInfo original, StructureTemplate.StructureBlockInfo current,
            StructurePlaceSettings settings, CallbackInfoReturnable<StructureTemplate.StructureBlockInfo> cir) {
        // Shadow mode leaves the swap to the stock code, so the return hook has a stock result to
        // compare against.
        if (!SwapTable.enabled || SwapTable.SHADOW || !SwapTable.serverRegistries(level)) {
            return;
        }
        SwapTable t = bons$lsBuiltTable();
        // Compared by identity: once build returns STOCK, this processor uses the stock code on
        // every later call.
        if (t == SwapTable.STOCK) {
            return;
        }
        Block block = current.state().getBlock();
        Block target = t.target(block);
        // A mapped block takes the current state's shared properties, so a stair swapped for
        // another stair keeps its facing and half; position and NBT are kept too.
        if (target != null) {
            cir.setReturnValue(new StructureTemplate.StructureBlockInfo(current.pos(),
                    target.withPropertiesOf(current.state()), current.nbt()));
        } else if (block.builtInRegistryHolder().isBound()) {
            cir.setReturnValue(current);
        }
    }

    /**
     * Shadow mode: compare the stock result with the table's answer for the processed block.
     */
    @Inject(method = "processBlock(Lnet/minecraft/world/level/LevelReader;Lnet/minecraft/core/BlockPos;"
                    + "Lnet/minecraft/core/BlockPos;"
                    + "Lnet/minecraft/world/level/levelgen/structure/templatesystem/StructureTemplate$StructureBlockInfo;"
                    + "Lnet/minecraft/world/level/levelgen/structure/templatesystem/StructureTemplate$StructureBlockInfo;"
                    + "Lnet/minecraft/world/level/levelgen/structure/templatesystem/StructurePlaceSettings;)"
                    + "Lnet/minecraft/world/level/levelgen/structure/templatesystem/StructureTemplate$StructureBlockInfo;",
            at = @At("RETURN"))
    private void bons$lsShadow(LevelReader level, BlockPos offset, BlockPos pivot,
            StructureTemplate.StructureBlockInfo original, StructureTemplate.StructureBlockInfo current,
            StructurePlaceSettings settings, CallbackInfoReturnable<StructureTemplate.StructureBlockInfo> cir) {
        if (!SwapTable.SHADOW || !SwapTable.enabled || !SwapTable.serverRegistries(level)) {
            return;
        }
        SwapTable t = bons$lsBuiltTable();
        if (t == SwapTable.STOCK) {
            return;
        }
        // Builds the same answer the head hook would. With no target it is simply current, whether
        // or not the holder is bound.
        Block target = t.target(current.state().getBlock());
        Object ours = target == null
                ? current
                : new StructureTemplate.StructureBlockInfo(current.pos(),
                target.withPropertiesOf(current.state()), current.nbt());
        // Passes the stock return value, this answer, and the position as text to
        // SwapTable.shadow.
        SwapTable.shadow(cir.getReturnValue(), ours, String.valueOf(current.pos()));
    }
}
