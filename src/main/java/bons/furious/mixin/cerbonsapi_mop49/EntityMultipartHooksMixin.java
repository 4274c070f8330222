package bons.furious.mixin.cerbonsapi_mop49;

import bons.furious.patch.cerbonsapi_mop49.MultipartHooks;

import com.cerbon.cerbons_api.api.multipart_entities.entity.MultipartAwareEntity;
import com.cerbon.cerbons_api.api.multipart_entities.entity.MultipartEntity;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Multipart hooks on two methods of {@code Entity}:
 *
 * <ul>
 *   <li><b>{@code getBoundingBox}</b> — {@code @ModifyReturnValue} swaps in
 *       {@code getCompoundBoundingBox(parent)} for entities whose
 *       {@link MultipartHooks#kindOf} is 2 or higher.</li>
 *   <li><b>{@code setPosRaw}</b> — fires {@code onSetPos} only for entities
 *       whose kind is 3.</li>
 * </ul>
 *
 * The kind byte is cached per entity instance and reused while
 * {@code MultipartHooks.enabled} is set.
 */
@Mixin(value = Entity.class, remap = false)
public abstract class EntityMultipartHooksMixin {

	@Unique
	private byte bons$cerbonsapiMop49Kind; // 0 = not yet computed

	@Unique
	private byte bons$cerbonsapiMop49KindOf() {
		// A stored kind of 0 reads as not yet computed, so an entity whose kind comes back 0 is
		// asked again on every call. While the hooks are disabled, every call recomputes the kind
		// and overwrites the cache.
		byte k = bons$cerbonsapiMop49Kind;
		// the cached kind is only trusted while the hooks are enabled
		if (k != 0 && MultipartHooks.enabled) return k;
		k = MultipartHooks.kindOf(this);
		bons$cerbonsapiMop49Kind = k;
		return k;
	}

	// kind >= 2 means the entity implements MultipartEntity
	@ModifyReturnValue(method = "getBoundingBox()Lnet/minecraft/world/phys/AABB;", at = @At("RETURN"))
	private AABB bons$cerbonsapiMop49Box(AABB box) {
		// Kind 3 also passes this test, so aware entities get the compound box too. The vanilla
		// box is passed in as the parent.
		return bons$cerbonsapiMop49KindOf() >= 2
				? ((MultipartEntity) (Object) this).getCompoundBoundingBox(box) : box;
	}

	// kind 3 means the entity implements MultipartAwareEntity
	@Inject(method = "setPosRaw(DDD)V", at = @At("TAIL"))
	private void bons$cerbonsapiMop49Pos(double x, double y, double z, CallbackInfo ci) {
		// This runs at TAIL, so onSetPos sees the position after the vanilla body has stored it.
		if (bons$cerbonsapiMop49KindOf() == 3)
			((MultipartAwareEntity) (Object) this).onSetPos(x, y, z);
	}
}
