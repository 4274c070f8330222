package bons.furious.mixin.terrablender_area_memo;

import bons.furious.patch.terrablender_area_memo.AreaMemo;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.sugar.Local;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import terrablender.worldgen.noise.Area;

/** A memo of {@link Area#get Area.get} on TerraBlender's {@link Area}, kept in {@link AreaMemo}. */
@Mixin(value = Area.class, remap = false)
public abstract class AreaThreadMemoMixin {

  /** Lazy memo id, {@code 0} until this instance's first {@code get}. */
  @Unique private int bons$areaId;

  /** The hit half: a previously-answered query hands back its kept value, skipping the delegate. */
  @Inject(method = "get(II)I", at = @At("HEAD"), cancellable = true, remap = false)
  private void bons$keptAnswer(int x, int z, CallbackInfoReturnable<Integer> cir) {
    if (!AreaMemo.enabled) return;
    int id = bons$areaId;
    // The id is drawn lazily, so an instance never queried while the memo is enabled never takes
    // one.
    if (id == 0) bons$areaId = id = AreaMemo.newId();
    long kept = AreaMemo.lookup(id, x, z);
    // Long.MIN_VALUE marks a miss. Any int answer widens to a long that can never equal it, so
    // every stored value is distinguishable.
    if (kept != Long.MIN_VALUE) cir.setReturnValue((int) kept);
  }

  /** The miss half: whatever the delegate answered is kept for later queries. */
  @ModifyReturnValue(method = "get(II)I", at = @At("RETURN"), remap = false)
  private int bons$keepAnswer(int value, @Local(argsOnly = true, ordinal = 0) int x,
      @Local(argsOnly = true, ordinal = 1) int z) {
    int id = bons$areaId;
    // An id of 0 means the hit half never ran while enabled, so nothing is kept. Calls cancelled
    // at HEAD return early and never reach this.
    if (id != 0 && AreaMemo.enabled) AreaMemo.keep(id, x, z, value);
    return value;
  }
}
