// Stand-in for Minecraft's ServerboundMoveVehiclePacket: only the members this project calls or its mixins name.
package net.minecraft.network.protocol.game;

import net.minecraft.world.entity.Entity;

public class ServerboundMoveVehiclePacket {
    private final double x;
    private final double y;
    private final double z;

    public ServerboundMoveVehiclePacket(Entity vehicle) {
        this.x = vehicle.getX();
        this.y = vehicle.getY();
        this.z = vehicle.getZ();
    }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }
}
