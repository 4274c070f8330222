// Stand-in for the targeted mod's ClientMagicData: only the members this project calls or its mixins name.
package io.redspace.ironsspellbooks.player;

import io.redspace.ironsspellbooks.capabilities.magic.SyncedSpellData;
import net.minecraft.world.entity.LivingEntity;

public class ClientMagicData {
    public static SyncedSpellData getSyncedSpellData(LivingEntity entity) {
        return null;
    }
}
