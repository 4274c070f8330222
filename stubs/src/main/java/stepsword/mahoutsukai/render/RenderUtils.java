// Stand-in for the targeted mod's RenderUtils: only the members this project calls or its mixins name.
package stepsword.mahoutsukai.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

import stepsword.mahoutsukai.proxy.ClientProxy;

public class RenderUtils {
    public static void entityRenders(Entity entity, PoseStack poseStack, float partialTicks) {
        if (entity.level() instanceof ClientLevel level) ClientProxy.getAllEntities(level);
    }

    public static void faeRenders(Entity entity, PoseStack poseStack, float partialTicks) {
        if (entity.level() instanceof ClientLevel level) ClientProxy.getAllEntities(level);
    }
}
