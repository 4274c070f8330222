package bons.furious.mixin.climate_sampler_reuse;

import bons.furious.patch.climate_sampler_reuse.SamplerReuse;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;

import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.NoiseChunk;
import net.minecraft.world.level.levelgen.NoiseRouter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Reuse the climate sampler built by {@code cachedClimateSampler} while it is
 * asked for again with the same router and spawn target, instead of rebuilding
 * it on every call.
 */
@Mixin(value = NoiseChunk.class, remap = false)
public abstract class NoiseChunkSamplerReuseMixin {

	/**
	 * This is a one-slot cache per NoiseChunk. Router and spawn target are held as Object because
	 * only their identity is compared.
	 */
	@Unique
	private Climate.Sampler bons$keptSampler;
	@Unique
	private Object bons$keptSamplerRouter;
	@Unique
	private Object bons$keptSamplerSpawn;

	@WrapMethod(method = "cachedClimateSampler")
	private Climate.Sampler bons$oneSampler(NoiseRouter router, List<Climate.ParameterPoint> spawnTarget,
			Operation<Climate.Sampler> original) {
		// keyed on identity of both inputs; any other router or spawn target
		// builds and keeps a new sampler
		Climate.Sampler kept = bons$keptSampler;
		// While ACTIVE is off, every call rebuilds and overwrites the slot. The null check covers
		// the first call.
		if (kept != null && SamplerReuse.ACTIVE
				&& bons$keptSamplerRouter == router && bons$keptSamplerSpawn == spawnTarget) {
			SamplerReuse.served();
			return kept;
		}
		Climate.Sampler made = original.call(router, spawnTarget);
		bons$keptSampler = made;
		bons$keptSamplerRouter = router;
		bons$keptSamplerSpawn = spawnTarget;
		SamplerReuse.made();
		return made;
	}
}
