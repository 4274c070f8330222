// Stand-in for Minecraft's ServerboundMovePlayerPacket: only the members this project calls or its mixins name.
package net.minecraft.network.protocol.game;

public abstract class ServerboundMovePlayerPacket {
    protected final double x;
    protected final double y;
    protected final double z;
    protected final boolean hasPos;

    protected ServerboundMovePlayerPacket(double x, double y, double z, boolean hasPos) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.hasPos = hasPos;
    }

    public double getX(double fallback) { return hasPos ? x : fallback; }

    public double getY(double fallback) { return hasPos ? y : fallback; }

    public double getZ(double fallback) { return hasPos ? z : fallback; }

    public static class Pos extends ServerboundMovePlayerPacket {
        public Pos(double x, double y, double z, boolean onGround) {
            // onGround is dropped here, whereas Minecraft keeps it on the packet.
            super(x, y, z, true);
        }
    }
}
