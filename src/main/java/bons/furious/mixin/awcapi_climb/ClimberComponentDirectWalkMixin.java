/*
 * When ClimberCollisions.applies, lets ClimberComponent.forEachCollisonBox skip iterating block
 * collision shapes and feeds the box-edge consumer from ClimberCollisions.walk instead. Three
 * injections within one call share per-instance fields. The HEAD hook stores the consumer, the
 * getBlockCollisions receiver hook stores the reader and box, and the forEach wrapper reads and
 * clears all three. In shadow mode both paths run and their outputs are compared.
 */
package bons.furious.mixin.awcapi_climb;

import bons.furious.patch.awcapi_climb.ClimberCollisions;

import com.llamalad7.mixinextras.injector.ModifyReceiver;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.nyfaria.awcapi.entity.ClimberComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.CollisionGetter;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = ClimberComponent.class, remap = false)
public abstract class ClimberComponentDirectWalkMixin {
    @Shadow(remap = false) @Final
    private Mob mob;

    /**
     * Set by the hooks below earlier in the same forEachCollisonBox call, and consumed by
     * bons$directWalk.
     */
    @Unique
    private CollisionGetter bons$climbReader;
    @Unique
    private AABB bons$climbBox;
    @Unique
    private Shapes.DoubleLineConsumer bons$climbAction;

    @ModifyVariable(method = "forEachCollisonBox", at = @At("HEAD"), argsOnly = true, remap = false)
    private Shapes.DoubleLineConsumer bons$keepClimbAction(Shapes.DoubleLineConsumer action) {
        bons$climbAction = action;
        return action;
    }

    @ModifyReceiver(method = "forEachCollisonBox", remap = false,
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/level/CollisionGetter;getBlockCollisions(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/phys/AABB;)Ljava/lang/Iterable;"))
    private CollisionGetter bons$keepClimbReader(CollisionGetter reader, Entity skip, AABB box) {
        bons$climbReader = reader;
        bons$climbBox = box;
        return reader;
    }

    @WrapOperation(method = "forEachCollisonBox", remap = false,
            at = @At(value = "INVOKE", target = "Ljava/lang/Iterable;forEach(Ljava/util/function/Consumer;)V"))
    private void bons$directWalk(Iterable<?> shapes, Consumer<?> visitor, Operation<Void> original) {
        CollisionGetter reader = bons$climbReader;
        AABB box = bons$climbBox;
        Shapes.DoubleLineConsumer action = bons$climbAction;
        // Cleared before any branch, so a later call never reuses a reader, box or consumer left
        // over from an earlier one.
        bons$climbReader = null;
        bons$climbBox = null;
        bons$climbAction = null;
        // If no consumer was captured, or ClimberCollisions.applies rejects the mob, reader and
        // box, the original iteration runs with the original visitor.
        if (action == null || !ClimberCollisions.applies(mob, reader, box)) {
            original.call(shapes, visitor);
            return;
        }
        ClimberCollisions.announce();
        if (ClimberCollisions.SHADOW) {
            List<double[]> ours = ClimberCollisions.record(mob, reader, box);
            List<double[]> theirs = new ArrayList<>();
            // Forwards each box line to the real consumer while copying its six coordinates, so
            // the caller's result matches the unpatched path.
            Shapes.DoubleLineConsumer recording = (x0, y0, z0, x1, y1, z1) -> {
                theirs.add(new double[] {x0, y0, z0, x1, y1, z1});
                action.consume(x0, y0, z0, x1, y1, z1);
            };
            // The original visitor is replaced here: each collision shape is expanded with
            // forAllBoxes into the recording consumer. The collected lines are then compared with
            // ClimberCollisions.record's output for the same box.
            original.call(shapes, (Consumer<VoxelShape>) shape -> shape.forAllBoxes(recording));
            ClimberCollisions.compare(theirs, ours, box);
            return;
        }
        ClimberCollisions.walk(mob, reader, box, action);
    }
}
