// Stand-in for Minecraft's Model: only the members this project calls or its mixins name.
package net.minecraft.client.model;

public abstract class Model {
}
