/*
 * Checks that ElokosaTransformGeoLayer writes no vertex when the elokosa's transformAlpha is 0.
 * render builds an EntityElokosa with the given alpha and renders the layer into a fresh
 * POSITION_TEX quad buffer. It returns what build() yields. With ElokosaTransform off, alpha 0
 * writes vertices again.
 */
package bons.furious.mowziesmobs182_client_c49;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import bons.furious.patch.mowziesmobs182_client_c49.ElokosaTransform;
import com.bobmowzie.mowziesmobs.client.render.entity.layer.ElokosaTransformGeoLayer;
import com.bobmowzie.mowziesmobs.server.entity.elokosa.EntityElokosa;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;
import org.junit.jupiter.api.Test;
import software.bernie.geckolib.renderer.GeoRenderer;

class ElokosaTransformTest {
    /** What a transform layer render at the given alpha leaves in a fresh buffer; null when no vertex. */
    private static MeshData render(int alpha) {
        EntityElokosa elokosa = new EntityElokosa();
        elokosa.transformAlpha = alpha;
        // Each call gets its own buffer, so vertices from one render cannot leak into the next
        // result.
        BufferBuilder buffer = new BufferBuilder(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
        new ElokosaTransformGeoLayer(new GeoRenderer<>() {}).render(new PoseStack(), elokosa, null, null, null, buffer, 0, 0, 0);
        return buffer.build();
    }

    @Test
    void transparentTransformWritesNoVertex() {
        assertNull(render(0));
        // Alpha 1 must still write, so only exact zero is skipped.
        assertNotNull(render(1));
        ElokosaTransform.enabled = false;
        try {
            // Disabled, the same zero alpha now leaves vertices in the buffer.
            assertNotNull(render(0));
        } finally {
            ElokosaTransform.enabled = true;
        }
    }
}
