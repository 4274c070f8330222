package bons.furious.mixin.snuffles_coo49;

import bons.furious.patch.snuffles_coo49.SnufflesCoo49;

import com.google.common.collect.ImmutableList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Keeps the five-part list built in {@code bodyParts()} per model instance and returns it again
 *  while the same five parts are passed; any differing part builds and keeps a fresh list. */
@Mixin(targets = "mod.schnappdragon.snuffles.client.model.SnuffleModel", remap = false)
public abstract class SnuffleModelPartsMixin {

    /**
     * Per-model list; null until the first call with partsEnabled on.
     */
    @Unique private ImmutableList<Object> bons$snufflesCoo49Parts;

    @Redirect(
            method = "bodyParts()Ljava/lang/Iterable;",
            at = @At(value = "INVOKE", target = "Lcom/google/common/collect/ImmutableList;of(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;)Lcom/google/common/collect/ImmutableList;"),
            require = 1,
            allow = 1
    )
    private ImmutableList<Object> bons$snufflesCoo49BodyParts(Object a, Object b, Object c, Object d, Object e) {
        ImmutableList<Object> kept = this.bons$snufflesCoo49Parts;
        // Parts are compared by identity, not equals; the kept list is returned only when all five
        // are the very same objects in order.
        if (SnufflesCoo49.partsEnabled && kept != null
                && kept.get(0) == a && kept.get(1) == b && kept.get(2) == c
                && kept.get(3) == d && kept.get(4) == e) return kept;
        ImmutableList<Object> fresh = ImmutableList.of(a, b, c, d, e);
        // With partsEnabled off nothing is stored, so each call builds a new list as before.
        if (SnufflesCoo49.partsEnabled) {
            this.bons$snufflesCoo49Parts = fresh;
            SnufflesCoo49.announceParts();
        }
        return fresh;
    }
}
