/*
 * Gives DensityFunctions$Marker a mapAll that runs the MarkerOrMarked interface default. If the
 * result is an OutsideColumns.Flat slice, it hands that slice this marker so the slice can record
 * its origin. The default is reached through a MethodHandle bound once during static
 * initialisation; a failed bind throws IllegalStateException there.
 */
package bons.furious.mixin.flat_cache_columns;

import bons.furious.patch.flat_cache_columns.OutsideColumns;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;

import org.spongepowered.asm.mixin.Implements;
import org.spongepowered.asm.mixin.Interface;
import org.spongepowered.asm.mixin.Intrinsic;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

// Links each flat-cache slice produced by a marker's mapAll back to that marker.
@Mixin(targets = "net.minecraft.world.level.levelgen.DensityFunctions$Marker", priority = 1_000_000_000, remap = false)
@Implements(@Interface(iface = DensityFunctions.MarkerOrMarked.class, prefix = "bons$origin$", remap = Interface.Remap.NONE))
public abstract class MarkerOriginMixin {

    @Intrinsic
    public DensityFunction bons$origin$mapAll(final DensityFunction.Visitor visitor) {
        // Calls the interface's default mapAll through a special handle instead of dispatching
        // virtually, which would land back in this method
        final DensityFunction mapped;
        try {
            // Casting through Object gives the receiver the static type MarkerOrMarked, which
            // invokeExact needs in order to match the handle's adapted signature exactly.
            mapped = (DensityFunction) bons$defaultMapAll.invokeExact((DensityFunctions.MarkerOrMarked) (Object) this, visitor);
        } catch (final Throwable t) {
            throw OutsideColumns.rethrow(t);
        }
        if (mapped instanceof OutsideColumns.Flat flat) {
            // A slice links only once, so a later marker that maps to the same slice leaves its
            // earlier link in place.
            flat.bons$origin(this);
        }
        return mapped;
    }

    /**
     * Shared by every Marker instance.
     */
    @Unique
    private static final MethodHandle bons$defaultMapAll = bons$bindDefaultMapAll();

    @Unique
    private static MethodHandle bons$bindDefaultMapAll() {
        try {
            final MethodHandles.Lookup lookup = MethodHandles.lookup();
            // The lookup's own class, the Marker, serves as the special caller, which gives a
            // non-virtual call to the interface default; asType then retypes the receiver from
            // that class to MarkerOrMarked to match the call site.
            return lookup.findSpecial(
                DensityFunctions.MarkerOrMarked.class,
                "mapAll",
                MethodType.methodType(DensityFunction.class, DensityFunction.Visitor.class),
                lookup.lookupClass()
            ).asType(MethodType.methodType(DensityFunction.class, DensityFunctions.MarkerOrMarked.class, DensityFunction.Visitor.class));
        } catch (final ReflectiveOperationException e) {
            throw new IllegalStateException("Bons and Furious: vanilla_flat_cache_outside_columns cannot bind the marker's mapAll", e);
        }
    }
}
