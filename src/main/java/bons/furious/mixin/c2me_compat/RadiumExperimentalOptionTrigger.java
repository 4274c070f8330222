/*
 * Applies an empty mixin to DistanceManager, adding no members or injections.
 */
package bons.furious.mixin.c2me_compat;

import net.minecraft.server.level.DistanceManager;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = DistanceManager.class, remap = false)
public abstract class RadiumExperimentalOptionTrigger {}
