// Stand-in for Minecraft's EntityAttachments: only the members this project calls or its mixins name.
package net.minecraft.world.entity;

public class EntityAttachments {
}
