/*
 * Hooks Formations' PiecedStructure.findGenerationPoint twice: the findHeight call is wrapped and
 * handed to BiomeFirst.pieced along with the first StructurePoolElement local, and the method's
 * return is passed to BiomeFirst.verify. The two hooks are linked by a @Share slot that lives for
 * a single invocation of findGenerationPoint. When BiomeFirst.VERIFY is set, the wrapper puts a
 * fresh Prediction in that slot and also hands it to pieced, and the RETURN hook then gives that
 * same object and the returned GenerationStub to verify.
 */
package bons.furious.mixin.formations_biome_first;

import bons.furious.patch.formations_biome_first.BiomeFirst;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;
import com.supermartijn642.formations.structure.PiecedStructure;
import com.supermartijn642.formations.structure.StructurePlacement;

import java.util.Optional;

import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = PiecedStructure.class, remap = false)
public abstract class PiecedStructureBiomeFirstMixin {

	/**
	 * Wraps the findHeight call in findGenerationPoint, passing the first pool element local along.
	 */
	@WrapOperation(method = "findGenerationPoint", require = 1, allow = 1, at = @At(value = "INVOKE",
			target = "Lcom/supermartijn642/formations/structure/StructurePlacement;findHeight(Lnet/minecraft/world/level/levelgen/structure/Structure$GenerationContext;Lnet/minecraft/world/level/levelgen/structure/BoundingBox;)Ljava/util/Optional;"))
	private Optional<Integer> bons$formationsBiomeFirst(StructurePlacement placement,
			Structure.GenerationContext ctx, BoundingBox box, Operation<Optional<Integer>> original,
			@Local(ordinal = 0) StructurePoolElement startElement,
			@Share("bons$fbf") LocalRef<BiomeFirst.Prediction> share) {
		// With VERIFY off, p stays null, so pieced gets no Prediction and the share slot is never
		// written.
		BiomeFirst.Prediction p = null;
		// One assignment both stores the Prediction in the share and keeps it in p, so pieced and
		// the later verify see the same instance.
		if (BiomeFirst.VERIFY)
			share.set(p = new BiomeFirst.Prediction());
		return BiomeFirst.pieced(placement, ctx, box, original, startElement, p);
	}

	/**
	 * Runs at every return of findGenerationPoint; ret holds the Optional GenerationStub about to
	 * be returned.
	 */
	@Inject(method = "findGenerationPoint", require = 1, at = @At("RETURN"))
	private void bons$formationsBiomeFirstVerify(Structure.GenerationContext ctx,
			CallbackInfoReturnable<Optional<Structure.GenerationStub>> ret,
			@Share("bons$fbf") LocalRef<BiomeFirst.Prediction> share) {
		// If the method returns before reaching findHeight, the share still holds its default null
		// and verify receives null as the Prediction.
		if (BiomeFirst.VERIFY)
			BiomeFirst.verify(ctx, ret.getReturnValue(), share.get(), "Formations pieced structure");
	}
}
