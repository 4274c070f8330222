/*
 * Routes every Effect.create call inside TypewriterEffect.find through
 * TextAnimatorParsePrecheck.createTag, passing the tag content and the typewriter flag along
 * unchanged.
 */
package bons.furious.mixin.number_prechecks;

import bons.furious.patch.number_prechecks.TextAnimatorParsePrecheck;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import snownee.textanimator.effect.Effect;
import snownee.textanimator.typewriter.TypewriterEffect;

@Mixin(value = TypewriterEffect.class, remap = false)
public abstract class TextAnimatorTypewriterMixin {

    /**
     * With require = 0, nothing fails if find no longer contains this call; the tags then reach
     * Effect.create directly.
     */
    @Redirect(method = "find",
            require = 0,
            at = @At(
                    value = "INVOKE",
                    target = "Lsnownee/textanimator/effect/Effect;create(Ljava/lang/String;Z)Lsnownee/textanimator/effect/Effect;"
            ))
    private static Effect bons$numberPrechecksQuietTypewriterTag(String tagContent, boolean allowTypewriter) {
        return TextAnimatorParsePrecheck.createTag(tagContent, allowTypewriter);
    }
}
