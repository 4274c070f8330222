// Stand-in for the targeted mod's VehicleEntity: only the members this project calls or its mixins name.
package immersive_aircraft.entity;

import net.minecraft.world.entity.Entity;

public abstract class VehicleEntity extends Entity {
}
