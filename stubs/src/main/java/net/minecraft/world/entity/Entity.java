// Stand-in for Minecraft's Entity: only the members this project calls or its mixins name.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityAccess;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.event.EventHooks;

public abstract class Entity implements EntityAccess {
    public int tickCount;
    public double xo;
    public double yo;
    public double zo;
    public boolean horizontalCollision;
    private EntityDimensions dimensions;
    private Vec3 position = Vec3.ZERO;
    private AABB bb;
    private float eyeHeight;
    private CompoundTag persistentData;
    private EntityType<?> type;
    private Level level;

    public Entity() {}

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }

    public Level level() { return level; }

    public EntityType<?> getType() { return type; }

    private static final java.util.concurrent.atomic.AtomicInteger COUNTER = new java.util.concurrent.atomic.AtomicInteger();
    private int id = COUNTER.incrementAndGet();
    private RemovalReason removalReason;

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public void remove(RemovalReason reason) { removalReason = reason; }

    @Override
    public boolean equals(Object o) { return o == this || o instanceof Entity e && e.id == id; }

    @Override
    public int hashCode() { return id; }

    /**
     * Gives null here, where Minecraft returns the entity's own UUID.
     */
    public UUID getUUID() { return null; }

    public double getX() { return position.x; }

    public double getY() { return position.y; }

    public double getZ() { return position.z; }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        bb = makeBoundingBox();
    }

    public void setPosRaw(double x, double y, double z) { position = new Vec3(x, y, z); }

    /**
     * Null until dimensions are set, so setPos then leaves no bounding box, whereas Minecraft's
     * entities always have one.
     */
    protected AABB makeBoundingBox() { return dimensions == null ? null : dimensions.makeBoundingBox(position); }

    protected void reapplyPosition() { setPos(position.x, position.y, position.z); }

    public Pose getPose() { return Pose.STANDING; }

    public EntityDimensions getDimensions(Pose pose) { return dimensions; }

    public void refreshDimensions() {
        EntityDimensions old = dimensions;
        Pose pose = getPose();
        EntityDimensions now = EventHooks.getEntitySizeForge(this, pose, old, getDimensions(pose)).getNewSize();
        dimensions = now;
        eyeHeight = now.eyeHeight();
        reapplyPosition();
    }

    /**
     * Always 0 here, whereas Minecraft adds the eye height to the Y position.
     */
    public double getEyeY() { return 0.0D; }

    public Vec3 position() { return position; }

    /**
     * Null here, unlike Minecraft, which returns the block position the entity occupies.
     */
    public BlockPos blockPosition() { return null; }

    public AABB getBoundingBox() { return bb; }

    public float getBbHeight() { return 0.0F; }

    public float getEyeHeight() { return eyeHeight; }

    public Vec3 getEyePosition(float partialTick) { return Vec3.ZERO; }

    public Vec3 getViewVector(float partialTick) { return Vec3.ZERO; }

    public double distanceToSqr(Entity other) { return 0.0D; }

    public RandomSource getRandom() { return null; }

    public boolean isRemoved() { return removalReason != null; }

    public RemovalReason getRemovalReason() { return removalReason; }

    public boolean isPassenger() { return false; }

    public Entity getRootVehicle() { return this; }

    public boolean isVehicle() { return false; }

    public boolean isSpectator() { return false; }

    public boolean isCrouching() { return false; }

    public int getRemainingFireTicks() { return 0; }

    public boolean canUsePortal(boolean allowPassengers) { return false; }

    public boolean canChangeDimensions(Level from, Level to) { return false; }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // Pehkui's scale data, merged into Entity by Pehkui's own mixin.
    private final java.util.Map<virtuoel.pehkui.api.ScaleType, virtuoel.pehkui.api.ScaleData> pehkui_scales = new java.util.HashMap<>();

    public virtuoel.pehkui.api.ScaleData pehkui_getScaleData(virtuoel.pehkui.api.ScaleType type) {
        virtuoel.pehkui.api.ScaleData data = pehkui_scales.get(type);
        if (data == null) pehkui_scales.put(type, data = new virtuoel.pehkui.api.ScaleData());
        return data;
    }

    public boolean hasData(AttachmentType<?> type) { return false; }

    /**
     * Null here, whereas NeoForge's getData creates and stores the type's default value when none
     * is attached.
     */
    public <T> T getData(AttachmentType<T> type) { return null; }

    public <T> T getExistingDataOrNull(Supplier<AttachmentType<T>> type) { return null; }
}
