/*
 * Routes the altar's call to findValidSpawnPositions inside updateSummonedMobs through
 * SkyarenaSpawnCache, passing the altar, the call's arguments and the original operation, which
 * the cache can invoke to run the real scan. Through the SkyarenaCoo49MemoHolder interface, each
 * altar instance also gains one untyped memo slot that the getter and setter below read and write.
 */
package bons.furious.mixin.skyarena_coo49;

import bons.furious.patch.skyarena_coo49.SkyarenaCoo49MemoHolder;
import bons.furious.patch.skyarena_coo49.SkyarenaSpawnCache;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;

import net.jrdemiurge.skyarena.block.entity.AltarBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "net.jrdemiurge.skyarena.block.entity.AltarBlockEntity", remap = false)
public abstract class AltarSpawnScanCacheMixin implements SkyarenaCoo49MemoHolder {

    /**
     * Starts null for every altar and holds whatever object is stored through the setter; typed as
     * Object, so this mixin depends on nothing about the memo's contents.
     */
    @Unique private Object bons$skyarenaCoo49MemoField;

    @Override
    public Object bons$skyarenaCoo49Memo() {
        return this.bons$skyarenaCoo49MemoField;
    }

    @Override
    public void bons$skyarenaCoo49SetMemo(Object memo) {
        this.bons$skyarenaCoo49MemoField = memo;
    }

    /**
     * With require and allow both 1, mixin application fails unless exactly one such call is
     * matched in updateSummonedMobs.
     */
    @WrapOperation(
            method = "updateSummonedMobs()V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/jrdemiurge/skyarena/block/entity/AltarBlockEntity;findValidSpawnPositions(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/entity/player/Player;)Ljava/util/List;"
            ),
            require = 1,
            allow = 1
    )
    private List<BlockPos> bons$skyarenaCoo49Cached(AltarBlockEntity self, Level level, BlockPos center,
                                                    Player player,
                                                    Operation<List<BlockPos>> original) {
        return SkyarenaSpawnCache.answer(self, level, center, player, original);
    }
}
