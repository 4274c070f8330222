package bons.furious.mixin.flat_cache_columns;

import bons.furious.patch.flat_cache_columns.OutsideColumns;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.NoiseChunk;
import net.minecraft.world.level.levelgen.NoiseRouter;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Brackets the first NoiseRouter.mapAll call in the NoiseChunk constructor, so flat-cache
// slices created during it are recognised as router-made, and records the router's
// OutsideColumns world. A constructor without that call is reported through noBracket().
@Mixin(value = NoiseChunk.class, remap = false)
public abstract class NoiseChunkOutsideMixin implements OutsideColumns.Chunk {

    @Shadow
    @Final
    int cellCountXZ;

    @Unique
    private OutsideColumns.World bons$outsideWorldOf;

    @Unique
    private boolean bons$outsideWrapped;

    @Unique
    private boolean bons$outsideWrappingNow;

    @Unique
    private boolean bons$outsideIsDecided;

    /**
     * ordinal 0 brackets only the first mapAll call; any later call in the constructor is left
     * alone.
     */
    @WrapOperation(
        method = "<init>",
        require = 0, // a missing call is handled in bons$outsideDecide
        at = @At(value = "INVOKE", ordinal = 0, target = "Lnet/minecraft/world/level/levelgen/NoiseRouter;mapAll(Lnet/minecraft/world/level/levelgen/DensityFunction$Visitor;)Lnet/minecraft/world/level/levelgen/NoiseRouter;")
    )
    private NoiseRouter bons$outsideRouterWrap(final NoiseRouter router, final DensityFunction.Visitor visitor, final Operation<NoiseRouter> original) {
        // This is set before the call, so a mapAll that throws still counts as reached.
        bons$outsideWrapped = true;
        bons$outsideWorldOf = OutsideColumns.world(router); // taken from the router before it is mapped
        bons$outsideWrappingNow = true;
        // The finally block clears the wrapping flag even if mapAll throws, so slices created
        // afterwards are never taken as router-made.
        try {
            return original.call(router, visitor);
        } finally {
            bons$outsideWrappingNow = false;
        }
    }

    /**
     * The decision is marked only at constructor RETURN. Until then, bons$outsideDecided() reports
     * false, including to slices built during construction.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void bons$outsideDecide(final CallbackInfo ci) {
        // the router mapAll was never reached during construction
        if (!bons$outsideWrapped) {
            OutsideColumns.noBracket();
        }
        bons$outsideIsDecided = true;
    }

    @Override
    public boolean bons$outsideDecided() {
        return bons$outsideIsDecided;
    }

    @Override
    public OutsideColumns.World bons$outsideWorld() {
        return bons$outsideWorldOf;
    }

    @Override
    public boolean bons$outsideWrapping() {
        return bons$outsideWrappingNow;
    }

    /**
     * Reports the chunk's cellCountXZ as the cell count.
     */
    @Override
    public int bons$outsideCells() {
        return cellCountXZ;
    }
}
