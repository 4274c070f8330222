// Stand-in for Minecraft's BooleanOp: only the members this project calls or its mixins name.
package net.minecraft.world.phys.shapes;

public interface BooleanOp {
    BooleanOp AND = (a, b) -> a && b;
    BooleanOp NOT_SAME = (a, b) -> a != b;

    boolean apply(boolean first, boolean second);
}
