/*
 * Adds to ClientLevel a private static method that only returns true. Priority 2000000 makes Mixin
 * apply this class after mixins with lower priority on ClientLevel.
 */
package bons.furious.mixin.arsadditions_coo49;

import net.minecraft.client.multiplayer.ClientLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = ClientLevel.class, priority = 2000000, remap = false)
public abstract class AaClientLevelProbeMixin {

    @Unique
    private static boolean bons$arsadditionsCoo49LevelProbe() {
        return true;
    }
}
