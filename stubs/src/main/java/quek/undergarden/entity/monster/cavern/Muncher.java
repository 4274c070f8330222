// Stand-in for the targeted mod's Muncher: only the members this project calls or its mixins name.
package quek.undergarden.entity.monster.cavern;

import net.minecraft.world.entity.monster.Monster;

public class Muncher extends Monster {
    public int wallsEaten;

    public void aiStep() {
        if (this.horizontalCollision && this.isAggressive()) wallsEaten++;
    }
}
