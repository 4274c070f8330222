// Stand-in for Minecraft's Entity: only the members this project calls or its mixins name.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;

public abstract class Entity {
    public int tickCount;
    public double xo;
    public double yo;
    public double zo;
    public boolean horizontalCollision;
    private EntityDimensions dimensions;
    private CompoundTag persistentData;

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }

    public Level level() { return null; }

    public EntityType<?> getType() { return null; }

    private static final java.util.concurrent.atomic.AtomicInteger COUNTER = new java.util.concurrent.atomic.AtomicInteger();
    private int id = COUNTER.incrementAndGet();
    private RemovalReason removalReason;

    public int getId() { return id; }

    public void remove(RemovalReason reason) { removalReason = reason; }

    @Override
    public boolean equals(Object o) { return o == this || o instanceof Entity e && e.id == id; }

    @Override
    public int hashCode() { return id; }

    public UUID getUUID() { return null; }

    public double getX() { return 0.0D; }

    public double getY() { return 0.0D; }

    public double getZ() { return 0.0D; }

    public double getEyeY() { return 0.0D; }

    public Vec3 position() { return Vec3.ZERO; }

    public BlockPos blockPosition() { return null; }

    public AABB getBoundingBox() { return null; }

    public float getBbHeight() { return 0.0F; }

    public float getEyeHeight() { return 0.0F; }

    public Vec3 getEyePosition(float partialTick) { return Vec3.ZERO; }

    public Vec3 getViewVector(float partialTick) { return Vec3.ZERO; }

    public double distanceToSqr(Entity other) { return 0.0D; }

    public RandomSource getRandom() { return null; }

    public boolean isRemoved() { return removalReason != null; }

    public RemovalReason getRemovalReason() { return removalReason; }

    public boolean isPassenger() { return false; }

    public boolean isVehicle() { return false; }

    public boolean isSpectator() { return false; }

    public boolean isCrouching() { return false; }

    public int getRemainingFireTicks() { return 0; }

    public boolean canUsePortal(boolean allowPassengers) { return false; }

    public boolean canChangeDimensions(Level from, Level to) { return false; }

    public CompoundTag getPersistentData() { return persistentData; }

    public boolean hasData(AttachmentType<?> type) { return false; }

    public <T> T getData(AttachmentType<T> type) { return null; }

    public <T> T getExistingDataOrNull(Supplier<AttachmentType<T>> type) { return null; }
}
