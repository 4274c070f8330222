package bons.furious.mixin.tooltipoverhaul_c49;

import bons.furious.patch.tooltipoverhaul_c49.FrameTagKeys;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.xylonity.tooltipoverhaul.client.frame.CustomFrameData;

import java.util.List;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Memoises {@link CustomFrameData#getTagKeys()} on the instance when it is called from
 * {@code matchScore}. The memo is reused only while it was built from the current {@code tags};
 * otherwise the keys are rebuilt through {@link FrameTagKeys#rebuild}.
 *
 * <p>{@code require = 0}: if the call site is missing, the wrap is simply not applied.
 */
@Mixin(value = CustomFrameData.class, remap = false)
public abstract class FrameTagKeysMixin {

    /**
     * The field holding the tag strings; a memo is valid only for this exact list.
     */
    @Shadow @Final private List<String> tags;

    @Unique private FrameTagKeys.Memo bons$tooltipoverhaulC49TagMemo;

    @WrapOperation(
        method = "matchScore",
        at = @At(value = "INVOKE", target = "Ldev/xylonity/tooltipoverhaul/client/frame/CustomFrameData;getTagKeys()Ljava/util/List;"),
        require = 0
    )
    private List<TagKey<Item>> bons$tooltipoverhaulC49TagKeys(CustomFrameData self, Operation<List<TagKey<Item>>> original) {
        // The memo field is read once, so the check and the rebuild below see the same memo.
        FrameTagKeys.Memo kept = this.bons$tooltipoverhaulC49TagMemo;
        // The memo is reused only if it exists, the patch is enabled, SHADOW is off, and it was
        // built from the current tags. Otherwise the keys are rebuilt.
        if (kept != null && FrameTagKeys.enabled && !FrameTagKeys.SHADOW && kept.builtFrom(this.tags))
            return kept.keys();

        // The rebuild gets the previous memo, which may be null, and the original getTagKeys call.
        FrameTagKeys.Memo next = FrameTagKeys.rebuild(self, this.tags, kept, original);

        // A memo whose keep() is false is dropped, so the next call rebuilds again.
        this.bons$tooltipoverhaulC49TagMemo = next.keep() ? next : null;
        return next.keys();
    }

}
