/*
 * Hooks the end of registerGoals in 24 of the sharks mod's entity classes and hands each entity to
 * Goals.merge. Because the hook sits at TAIL, merge runs only after the entity's own registerGoals
 * body has finished adding its goals.
 */
package bons.furious.mixin.benssharks;

import bons.furious.patch.benssharks.Goals;

import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * This one mixin class applies to every listed target. Adding an entity here gives it the same
 * merge step, and the target must declare a no-argument registerGoals.
 */
@Mixin(targets = {
        "net.mcreator.sharks.entity.AxodileEntity",
        "net.mcreator.sharks.entity.BarracudaEntity",
        "net.mcreator.sharks.entity.BaskingSharkEntity",
        "net.mcreator.sharks.entity.BlacktipReefSharkEntity",
        "net.mcreator.sharks.entity.BlueSharkEntity",
        "net.mcreator.sharks.entity.BonnetheadSharkEntity",
        "net.mcreator.sharks.entity.BullSharkEntity",
        "net.mcreator.sharks.entity.CookiecutterSharkEntity",
        "net.mcreator.sharks.entity.GreaterAxodileEntity",
        "net.mcreator.sharks.entity.GreenlandSharkEntity",
        "net.mcreator.sharks.entity.KrillEntity",
        "net.mcreator.sharks.entity.LandSharkEntity",
        "net.mcreator.sharks.entity.LemonSharkEntity",
        "net.mcreator.sharks.entity.MakoSharkEntity",
        "net.mcreator.sharks.entity.MegalodonEntity",
        "net.mcreator.sharks.entity.NurseSharkEntity",
        "net.mcreator.sharks.entity.PilotFishEntity",
        "net.mcreator.sharks.entity.RemoraEntity",
        "net.mcreator.sharks.entity.RollParticleEntity",
        "net.mcreator.sharks.entity.ShrakEntity",
        "net.mcreator.sharks.entity.ThalassogerEntity",
        "net.mcreator.sharks.entity.TigerSharkEntity",
        "net.mcreator.sharks.entity.WhaleSharkEntity",
        "net.mcreator.sharks.entity.WhitetipSharkEntity"
}, remap = false)
public abstract class GoalMergeMixin {
    @Inject(method = "registerGoals()V", at = @At("TAIL"), remap = false)
    private void bons$sharksMergeTargets(CallbackInfo ci) {
        // The double cast is needed because the compiler sees this mixin class, which is not a
        // Mob. At runtime this is the target entity, so the cast assumes each target is a Mob.
        Goals.merge((Mob) (Object) this);
    }
}
