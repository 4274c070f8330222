package bons.furious.mixin.legendaryspellbooks_coo49;

import bons.furious.patch.legendaryspellbooks_coo49.LsAnnihilationHolder;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * One memo slot per entity, held as a plain Object.
 */
@Mixin(value = LivingEntity.class, remap = false)
public abstract class LsLivingMemoMixin implements LsAnnihilationHolder {

    /**
     * The memo is held as Object so the entity needs no type from the holder side, and callers
     * cast on read. It starts null, and storing null clears it.
     */
    @Unique
    private Object bons$legendaryspellbooksCoo49Memo;

    /**
     * The memo, or null when none was stored.
     */
    @Override
    public Object bons$legendaryspellbooksCoo49Memo() {
        return bons$legendaryspellbooksCoo49Memo;
    }

    /**
     * Store or drop the memo.
     */
    @Override
    public void bons$legendaryspellbooksCoo49Memo(Object memo) {
        bons$legendaryspellbooksCoo49Memo = memo;
    }
}
