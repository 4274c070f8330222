package bons.furious.snuffles_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import bons.furious.patch.snuffles_coo49.SnufflesCoo49;
import java.util.Map;
import mod.schnappdragon.snuffles.client.model.SnuffleModel;
import net.minecraft.client.model.geom.ModelPart;
import org.junit.jupiter.api.Test;

class SnuffleModelPartsTest {
    @Test
    void samePartsGiveTheSameList() {
        ModelPart body = new ModelPart(Map.of());
        SnuffleModel model = new SnuffleModel(body, new ModelPart(Map.of()), new ModelPart(Map.of()), new ModelPart(Map.of()), new ModelPart(Map.of()));
        Iterable<ModelPart> first = model.bodyParts();
        assertSame(first, model.bodyParts());
        assertEquals(body, first.iterator().next());

        SnufflesCoo49.partsEnabled = false;
        try {
            assertNotSame(model.bodyParts(), model.bodyParts());
        } finally {
            SnufflesCoo49.partsEnabled = true;
        }
    }
}
