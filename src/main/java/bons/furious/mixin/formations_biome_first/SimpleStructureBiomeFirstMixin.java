/*
 * Applies the same biome-first hook to Formations' SimpleStructure.findGenerationPoint: the
 * findHeight call is wrapped and passed to BiomeFirst.simple, together with the first two int
 * locals as posX and posZ and the first StructurePoolElement local. A @Share slot scoped to one
 * invocation carries a Prediction from the wrapper to the RETURN hook whenever BiomeFirst.VERIFY
 * is set, and the RETURN hook passes it and the returned stub to BiomeFirst.verify.
 */
package bons.furious.mixin.formations_biome_first;

import bons.furious.patch.formations_biome_first.BiomeFirst;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;
import com.supermartijn642.formations.structure.SimpleStructure;
import com.supermartijn642.formations.structure.StructurePlacement;

import java.util.Optional;

import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = SimpleStructure.class, remap = false)
public abstract class SimpleStructureBiomeFirstMixin {

	@WrapOperation(method = "findGenerationPoint", require = 1, allow = 1, at = @At(value = "INVOKE",
			target = "Lcom/supermartijn642/formations/structure/StructurePlacement;findHeight(Lnet/minecraft/world/level/levelgen/structure/Structure$GenerationContext;Lnet/minecraft/world/level/levelgen/structure/BoundingBox;)Ljava/util/Optional;"))
	private Optional<Integer> bons$formationsBiomeFirst(StructurePlacement placement,
			Structure.GenerationContext ctx, BoundingBox box, Operation<Optional<Integer>> original,
			@Local(ordinal = 0) int posX, @Local(ordinal = 1) int posZ,
			@Local(ordinal = 0) StructurePoolElement element,
			@Share("bons$fbf") LocalRef<BiomeFirst.Prediction> share) {
		// p stays null when VERIFY is off, so simple receives no Prediction.
		BiomeFirst.Prediction p = null;
		// Sets the share and p in one step, so verify later sees the object that simple received.
		if (BiomeFirst.VERIFY)
			share.set(p = new BiomeFirst.Prediction());
		// Unlike pieced, simple also gets the two coordinates read from the target's locals.
		return BiomeFirst.simple(placement, ctx, box, original, posX, posZ, element, p);
	}

	/**
	 * ret carries the Optional GenerationStub at each return point.
	 */
	@Inject(method = "findGenerationPoint", require = 1, at = @At("RETURN"))
	private void bons$formationsBiomeFirstVerify(Structure.GenerationContext ctx,
			CallbackInfoReturnable<Optional<Structure.GenerationStub>> ret,
			@Share("bons$fbf") LocalRef<BiomeFirst.Prediction> share) {
		// A return taken before findHeight leaves the share at null, and that null is what verify
		// gets.
		if (BiomeFirst.VERIFY)
			BiomeFirst.verify(ctx, ret.getReturnValue(), share.get(), "Formations simple structure");
	}
}
