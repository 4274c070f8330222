// Stand-in for the targeted mod's RenderChickenSwell: only the members this project calls or its mixins name.
package mob_grinding_utils.events;

import mob_grinding_utils.models.ChickenBodyModel;
import mob_grinding_utils.util.RL;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

public class RenderChickenSwell {
    public void renderChickenSwell(RenderLivingEvent.Post event) {
        ChickenBodyModel model = new ChickenBodyModel(ChickenBodyModel.createBodyLayer().bakeRoot());
        ResourceLocation texture = RL.mc("textures/entity/chicken.png");
    }
}
