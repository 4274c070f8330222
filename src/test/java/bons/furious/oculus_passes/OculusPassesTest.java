package bons.furious.oculus_passes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.oculus_passes.NoPackBuffers;
import bons.furious.patch.oculus_passes.ShadowSkips;
import bons.furious.patch.oculus_passes.SortSkip;
import com.google.common.collect.ImmutableList;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.irisshaders.batchedentityrendering.impl.RenderBuffersExt;
import net.irisshaders.batchedentityrendering.impl.SegmentedBufferBuilder;
import net.irisshaders.iris.Iris;
import net.irisshaders.iris.pipeline.VanillaRenderingPipeline;
import net.irisshaders.iris.shadows.ShadowRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class OculusPassesTest {
    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static final class Buffers extends RenderBuffers implements RenderBuffersExt {
        int calls;

        @Override
        public void beginLevelRendering() { calls++; }

        @Override
        public void endLevelRendering() { calls++; }
    }

    private static int frame(LevelRenderer renderer, Buffers buffers) throws Exception {
        field(LevelRenderer.class, "renderBuffers").set(renderer, buffers);
        for (String end : new String[] {"beginLevelRender", "endLevelRender"}) {
            Method handler = LevelRenderer.class.getDeclaredMethod("handler$zzb000$batchedentityrendering$" + end);
            handler.setAccessible(true);
            handler.invoke(renderer);
        }
        return buffers.calls;
    }

    @Test
    @SuppressWarnings("unchecked")
    void vanillaPipelineFrameSkipsBatching() throws Exception {
        Object manager = field(Iris.class, "pipelineManager").get(null);
        ((Map<Object, Object>) field(manager.getClass(), "pipelinesPerDimension").get(manager))
                .put(Iris.getCurrentDimension(), new VanillaRenderingPipeline());
        assertEquals(0, frame(new LevelRenderer(), new Buffers()));
        NoPackBuffers.enabled = false;
        try {
            assertEquals(2, frame(new LevelRenderer(), new Buffers()));
        } finally {
            NoPackBuffers.enabled = true;
        }
    }

    @Test
    void additiveQuadsSkipSortWithoutPack() {
        List<RenderStateShard> shards = new ArrayList<>();
        for (int i = 0; i < 13; i++) shards.add(new RenderStateShard.TransparencyStateShard("filler"));
        shards.set(2, RenderStateShard.ADDITIVE_TRANSPARENCY);
        shards.set(10, new RenderStateShard.WriteMaskStateShard(true, false));
        shards.set(11, RenderStateShard.NO_COLOR_LOGIC);
        RenderType glow = RenderType.create("glow", null, VertexFormat.Mode.QUADS, 256, false, true,
                new RenderType.CompositeState(ImmutableList.copyOf(shards)));
        assertFalse(SegmentedBufferBuilder.shouldSortOnUpload(glow));
        SortSkip.enabled = false;
        try {
            assertTrue(SegmentedBufferBuilder.shouldSortOnUpload(glow));
        } finally {
            SortSkip.enabled = true;
        }
    }

    @Test
    void glintLeftOutOfShadowPass() throws Exception {
        ItemStack stack = new ItemStack(new Item() {
            @Override
            public boolean isFoil(ItemStack s) { return true; }
        }, 1);
        field(RenderSystem.class, "renderThread").set(null, Thread.currentThread());
        ShadowRenderer.ACTIVE = true;
        try {
            assertFalse(stack.hasFoil());
            ShadowSkips.ITEM_GLINT.enabled = false;
            assertTrue(stack.hasFoil());
        } finally {
            ShadowSkips.ITEM_GLINT.enabled = true;
            ShadowRenderer.ACTIVE = false;
        }
    }
}
