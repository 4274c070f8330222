package bons.furious.mixin.pehkui_c49;

import bons.furious.patch.pehkui_c49.PehkuiTypeIndex;
import bons.furious.patch.pehkui_c49.ScaleIndexCache;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

import virtuoel.pehkui.api.ScaleType;

/**
 * Stamp a {@link PehkuiTypeIndex index} onto every {@link ScaleType}
 * instance at construction, taken from {@link ScaleIndexCache#nextIndex()}.
 */
@Mixin(value = ScaleType.class, remap = false)
public abstract class ScaleTypeIndexMixin implements PehkuiTypeIndex {

    /**
     * The field initializer runs once per instance, so each ScaleType built takes its own value
     * from nextIndex(). That value is used as a slot position.
     */
    @Unique
    private final int bons$pehkuiC49Index = ScaleIndexCache.nextIndex();

    @Override
    public int bons$pehkuiC49Index() {
        return bons$pehkuiC49Index;
    }
}
