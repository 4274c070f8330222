// Stand-in for the targeted mod's RotspawnMonster: only the members this project calls or its mixins name.
package quek.undergarden.entity.monster.rotspawn;

import net.minecraft.world.entity.monster.Monster;

public class RotspawnMonster extends Monster {
    public int repellentSearches;

    public void aiStep() {
        if (this.tickCount % 40 == 0) repellentSearches++;
    }
}
