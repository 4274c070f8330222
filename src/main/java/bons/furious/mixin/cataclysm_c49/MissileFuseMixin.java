package bons.furious.mixin.cataclysm_c49;

import bons.furious.patch.cataclysm_c49.MissileFuse;

import com.github.L_Ender.cataclysm.entity.projectile.Wither_Homing_Missile_Entity;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = Wither_Homing_Missile_Entity.class, remap = false)
public abstract class MissileFuseMixin {
    /**
     * Server-side fuse kept on the entity itself instead of in its synced data;
     * {@code Integer.MIN_VALUE} until the first read seeds it.
     */
    @Unique
    private int bons$cataclysmFuse = Integer.MIN_VALUE;

    /**
     * The synced fuse value last seen. When the synced value differs from it,
     * the fuse was set elsewhere and the local fuse adopts the new value.
     */
    @Unique
    private int bons$cataclysmFuseSynced;

    /**
     * On the server, returns the local fuse instead of the synced one,
     * re-seeding it whenever the synced value changes.
     */
    @WrapOperation(
            method = {
                    "tick()V",
                    "addAdditionalSaveData(Lnet/minecraft/nbt/CompoundTag;)V"
            },
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/github/L_Ender/cataclysm/entity/projectile/Wither_Homing_Missile_Entity;getFuse()I"
            ),
            require = 2,
            allow = 2
    )
    private int bons$fuseRead(Wither_Homing_Missile_Entity missile, Operation<Integer> original) {
        int synced = original.call(missile);
        // On the client, or while disabled, the synced value passes straight through. On the
        // server, addAdditionalSaveData saves the local fuse.
        if (!MissileFuse.enabled || ((Entity) (Object) this).level().isClientSide) {
            return synced;
        }
        // Integer.MIN_VALUE marks an unseeded fuse. A synced value that differs from the last one
        // seen means the fuse was set outside the wrapped tick write, so the local fuse takes that
        // value. A synced fuse that is itself Integer.MIN_VALUE re-seeds on every read.
        if (bons$cataclysmFuse == Integer.MIN_VALUE || synced != bons$cataclysmFuseSynced) {
            bons$cataclysmFuse = synced;
            bons$cataclysmFuseSynced = synced;
        }
        return bons$cataclysmFuse;
    }

    /**
     * On the server, once the local fuse is seeded, the tick's writes go to it
     * instead of the synced data.
     */
    @WrapOperation(
            method = "tick()V",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/github/L_Ender/cataclysm/entity/projectile/Wither_Homing_Missile_Entity;setFuse(I)V"
            ),
            require = 1,
            allow = 1
    )
    private void bons$fuseWrite(
            Wither_Homing_Missile_Entity missile,
            int fuse,
            Operation<Void> original
    ) {
        if (!MissileFuse.enabled || ((Entity) (Object) this).level().isClientSide) {
            original.call(missile, fuse);
            return;
        }
        // Diverted writes leave the synced data unchanged, so the next read keeps the local fuse
        // instead of re-seeding. Before the first read seeds it, writes reach the synced data, and
        // the seed then picks them up.
        if (bons$cataclysmFuse != Integer.MIN_VALUE) {
            bons$cataclysmFuse = fuse;
            MissileFuse.announce();
            return;
        }
        // Not seeded yet: let the write through.
        original.call(missile, fuse);
    }
}
