// Stand-in for Minecraft's DamageType: only the members this project calls or its mixins name.
package net.minecraft.world.damagesource;

public final class DamageType {
}
