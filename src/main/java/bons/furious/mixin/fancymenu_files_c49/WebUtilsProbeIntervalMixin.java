/*
 * Replaces the probe interval given to the InternetAvailabilityMonitor built in WebUtils' static
 * initializer. It uses whatever Duration ProbeInterval.delay returns when given the stock value.
 */
package bons.furious.mixin.fancymenu_files_c49;

import bons.furious.patch.fancymenu_files_c49.ProbeInterval;

import de.keksuccino.fancymenu.util.WebUtils;

import java.time.Duration;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(value = WebUtils.class, remap = false)
public abstract class WebUtilsProbeIntervalMixin {

    /**
     * Index 2 selects the third constructor argument, the Duration. The change applies once, when
     * WebUtils is first initialized.
     */
    @ModifyArg(
            method = "<clinit>",
            at = @At(value = "INVOKE", target = "Lde/keksuccino/fancymenu/util/InternetAvailabilityMonitor;<init>(Lde/keksuccino/fancymenu/util/InternetAvailabilityProbe;Ljava/util/function/Supplier;Ljava/time/Duration;Ljava/util/function/Consumer;)V"),
            index = 2,
            require = 1, allow = 1
    )
    private static Duration bons$fancymenuFilesC49ProbeDelay(Duration stock) {
        return ProbeInterval.delay(stock);
    }
}
