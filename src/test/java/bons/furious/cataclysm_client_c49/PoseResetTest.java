package bons.furious.cataclysm_client_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.cataclysm_client_c49.PoseReset;
import com.github.L_Ender.cataclysm.client.model.entity.Scylla_Model;
import com.github.L_Ender.cataclysm.entity.InternalAnimationMonster.IABossMonsters.Scylla.Scylla_Entity;
import java.util.List;
import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;
import org.junit.jupiter.api.Test;

class PoseResetTest {
    @Test
    void setupAnimResetsEveryNestedPart() {
        ModelPart hand = new ModelPart(Map.of());
        ModelPart arm = new ModelPart(Map.of("hand", hand));
        ModelPart tail = new ModelPart(Map.of());
        ModelPart root = new ModelPart(Map.of("arm", arm, "tail", tail));
        Scylla_Model model = new Scylla_Model(root);
        try {
            for (boolean on : new boolean[] {true, false}) {
                PoseReset.enabled = on;
                for (ModelPart part : List.of(root, arm, hand, tail)) part.x = part.y = part.z = 3.0F;
                ModelPart.walks = 0;
                model.setupAnim(new Scylla_Entity(), 0, 0, 0, 0, 0);
                assertEquals(on, ModelPart.walks == 0, "switch " + on); // on: no stream walk
                for (ModelPart part : List.of(root, arm, hand, tail)) assertEquals(0.0F, part.x + part.y + part.z, "switch " + on);
            }
        } finally {
            PoseReset.enabled = true;
        }
    }
}
