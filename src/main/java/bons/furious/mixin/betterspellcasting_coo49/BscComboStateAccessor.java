package bons.furious.mixin.betterspellcasting_coo49;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read access to the last swing tick of BetterSpellcasting's combo state.
 */
@Mixin(targets = "net.kayn.better_spellcasting.event.AttackSpellHandler$ComboState", remap = false)
public interface BscComboStateAccessor {

    /**
     * The target class is named by string, so this link is checked only when the mixin is applied.
     */
    @Accessor(value = "lastSwingTick", remap = false)
    long bons$betterspellcastingCoo49LastSwingTick();
}
