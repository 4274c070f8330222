// Stand-in for Minecraft's ServerGamePacketListenerImpl: only the members this project calls or its mixins name.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundMoveVehiclePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;

    /**
     * Drops the packet; Minecraft sends it over the connection.
     */
    public void send(Packet<?> packet) {}

    public void handleMovePlayer(ServerboundMovePlayerPacket packet) {
        double x = packet.getX(player.getX()), y = packet.getY(player.getY()), z = packet.getZ(player.getZ());
        double dx = x - player.getX(), dy = y - player.getY(), dz = z - player.getZ();
        float cap = player.isFallFlying() ? 300.0F : 100.0F;
        if (dx * dx + dy * dy + dz * dz > cap) return;
        double oldX = player.getX(), oldY = player.getY(), oldZ = player.getZ();
        // Sets the position directly rather than by Minecraft's collision-checked move, so with
        // this Entity's setPos the 0.0625 check below never fires.
        player.setPos(x, y, z);
        double ex = x - player.getX(), ey = y - player.getY(), ez = z - player.getZ();
        if (ex * ex + ey * ey + ez * ez > 0.0625D) player.setPos(oldX, oldY, oldZ);
    }

    public void handleMoveVehicle(ServerboundMoveVehiclePacket packet) {
        Entity vehicle = player.getRootVehicle();
        if (vehicle == player) return;
        double dx = packet.getX() - vehicle.getX(), dy = packet.getY() - vehicle.getY(), dz = packet.getZ() - vehicle.getZ();
        if (dx * dx + dy * dy + dz * dz > 100.0D) return;
        double oldX = vehicle.getX(), oldY = vehicle.getY(), oldZ = vehicle.getZ();
        vehicle.setPos(packet.getX(), packet.getY(), packet.getZ());
        double ex = packet.getX() - vehicle.getX(), ey = packet.getY() - vehicle.getY(), ez = packet.getZ() - vehicle.getZ();
        boolean wrongY = ey * ey > 0.0625D;
        if (wrongY || ex * ex + ey * ey + ez * ez > 0.0625D) vehicle.setPos(oldX, oldY, oldZ);
    }
}
