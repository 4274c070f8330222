package bons.furious.mixin.pehkui_c49;

import bons.furious.patch.pehkui_c49.PehkuiTypeIndex;
import bons.furious.patch.pehkui_c49.ScaleIndexCache;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.Map;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

import virtuoel.pehkui.api.ScaleData;

/**
 * Caches each entity's {@link ScaleData} by the {@link PehkuiTypeIndex index}
 * every ScaleType carries. A lookup of a type without a cached entry takes the
 * original map path; only a {@link ScaleData} result is stored in the
 * per-entity slot array, and later lookups of that type read the slot instead.
 *
 * Gated by {@link ScaleIndexCache#enabled}; require/expect 0 so a missing call
 * site leaves the patch inactive.
 *
 * <p>Breaks only if Pehkui moves the {@code scales.get} lookup out of
 * {@code pehkui_getScaleData}.
 */
@Mixin(value = Entity.class, priority = 1100, remap = false)
public abstract class EntityScaleIndexMixin {

    /** Per-entity slots indexed by scale type; created and grown by {@link ScaleIndexCache#store}. */
    @Unique
    private volatile ScaleData[] bons$pehkuiC49Slots;

    @WrapOperation(
        method = "pehkui_getScaleData(Lvirtuoel/pehkui/api/ScaleType;)Lvirtuoel/pehkui/api/ScaleData;",
        at = @At(value = "INVOKE",
            target = "Ljava/util/Map;get(Ljava/lang/Object;)Ljava/lang/Object;",
            ordinal = 0),
        require = 0, expect = 0, allow = 1)
    private Object bons$pehkuiC49MapGet(Map<?, ?> scales, Object type, Operation<Object> original) {
        // When the cache is disabled or the type has no index, do the plain map lookup and store
        // nothing.
        if (!ScaleIndexCache.enabled || !(type instanceof PehkuiTypeIndex indexed)) {
            return original.call(scales, type);
        }
        final int index = indexed.bons$pehkuiC49Index();
        // Read the volatile field once so the bounds check and the slot read use the same array.
        final ScaleData[] slots = bons$pehkuiC49Slots;
        // A null array, or an index past its end, means the type has no slot yet. That is a miss,
        // not an error.
        if (slots != null && index < slots.length) {
            final ScaleData hit = slots[index];
            // A null slot is a miss. Null results are never stored, so a null slot never stands
            // for a cached value.
            if (hit != null) {
                if (ScaleIndexCache.SHADOW) {
                    ScaleIndexCache.shadow(hit, scales, type);
                }
                return hit;
            }
        }
        final Object result = original.call(scales, type);
        // Only ScaleData results fill a slot. A null or other result is returned as is, so the map
        // is queried again next time.
        if (result instanceof ScaleData data) {
            // The field takes whatever array store returns, because store creates the array when
            // slots is null and grows it when the index is beyond its end.
            bons$pehkuiC49Slots = ScaleIndexCache.store(slots, index, data);
        }
        return result;
    }
}
