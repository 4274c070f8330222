/*
 * Gives every Beardifier the storage that IapiBounds.Holder requires, and sends Integrated API's
 * density computation to IapiBounds.density with this Beardifier as the holder. The plan is stored
 * and returned exactly as set. The two views are created on first request and then reused for the
 * object's lifetime. IapiBounds reaches this state through the Holder methods during the wrapped
 * density call.
 */
package bons.furious.mixin.integratedapi_c49;

import bons.furious.patch.integratedapi_c49.IapiBounds;

import com.bawnorton.mixinsquared.TargetHandler;
import com.craisinlord.integrated_api.world.terrainadaptation.beardifier.EnhancedBeardifierData;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.level.levelgen.Beardifier;
import net.minecraft.world.level.levelgen.DensityFunction;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

// Holds IapiBounds' per-Beardifier state and routes Integrated API's density computation through IapiBounds
@Mixin(value = Beardifier.class, priority = 1500, remap = false)
public abstract class IapiBoundsMixin implements IapiBounds.Holder {

    /**
     * Null until bons$iapiSetPlan is called; the getter returns it unchanged, including null.
     */
    @Unique
    private IapiBounds.Plan bons$iapiPlan;
    @Unique
    private IapiBounds.View bons$iapiRigidView;
    @Unique
    private IapiBounds.View bons$iapiJunctionView;

    @Override
    public IapiBounds.Plan bons$iapiPlan() {
        return bons$iapiPlan;
    }

    @Override
    public void bons$iapiSetPlan(IapiBounds.Plan plan) {
        bons$iapiPlan = plan;
    }

    /**
     * Lazy creation: the first call stores a new View and later calls return that same instance,
     * which stays separate from the junction view.
     */
    @Override
    public IapiBounds.View bons$iapiRigidView() {
        IapiBounds.View v = bons$iapiRigidView;
        if (v == null) {
            v = bons$iapiRigidView = new IapiBounds.View();
        }
        return v;
    }

    @Override
    public IapiBounds.View bons$iapiJunctionView() {
        IapiBounds.View v = bons$iapiJunctionView;
        if (v == null) {
            v = bons$iapiJunctionView = new IapiBounds.View();
        }
        return v;
    }

    // wraps the computeDensity call inside Integrated API's own Beardifier mixin handler; optional if that handler is absent
    @TargetHandler(mixin = "com.craisinlord.integrated_api.mixins.structures.BeardifierMixin", name = "intapi_calculateDensity")
    @WrapOperation(method = "@MixinSquared:Handler", require = 0, expect = 0, at = @At(value = "INVOKE", target = "Lcom/craisinlord/integrated_api/world/terrainadaptation/beardifier/EnhancedBeardifierHelper;computeDensity(Lnet/minecraft/world/level/levelgen/DensityFunction$FunctionContext;DLcom/craisinlord/integrated_api/world/terrainadaptation/beardifier/EnhancedBeardifierData;)D"))
    private double bons$iapiDensity(DensityFunction.FunctionContext ctx, double density, EnhancedBeardifierData data, Operation<Double> original) {
        // Passes this object as the Holder along with the original operation, leaving it to
        // IapiBounds whether and how computeDensity runs.
        return IapiBounds.density(this, ctx, density, data, original);
    }
}
