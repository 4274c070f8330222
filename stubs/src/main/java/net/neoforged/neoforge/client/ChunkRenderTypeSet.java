// Stand-in for NeoForge's ChunkRenderTypeSet: only the members this project calls or its mixins name.
package net.neoforged.neoforge.client;

import java.util.Iterator;
import java.util.List;
import net.minecraft.client.renderer.RenderType;

public final class ChunkRenderTypeSet implements Iterable<RenderType> {
    private final List<RenderType> types;

    private ChunkRenderTypeSet(List<RenderType> types) {
        this.types = types;
    }

    public static ChunkRenderTypeSet none() {
        return new ChunkRenderTypeSet(List.of());
    }

    /**
     * Keeps argument order and duplicates; NeoForge's set dedupes into chunk layer order.
     */
    public static ChunkRenderTypeSet of(RenderType... types) {
        return new ChunkRenderTypeSet(List.of(types));
    }

    @Override
    public Iterator<RenderType> iterator() {
        return types.iterator();
    }
}
