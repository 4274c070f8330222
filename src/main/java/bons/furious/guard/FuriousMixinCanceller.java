/*
 * Lets MixinSquared cancel a mixin based only on the mixin's class name: it calls
 * Guards.shouldCancel and ignores the target list.
 */
package bons.furious.guard;

import com.bawnorton.mixinsquared.api.MixinCanceller;

import java.util.List;

public final class FuriousMixinCanceller implements MixinCanceller {
    @Override
    public boolean shouldCancel(List<String> targets, String mixin) {
        return Guards.shouldCancel(mixin);
    }
}
