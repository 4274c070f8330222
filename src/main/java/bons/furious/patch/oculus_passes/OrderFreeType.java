package bons.furious.patch.oculus_passes;

/**
 * Tags a render type whose quads {@link SortSkip} classified as order-free.
 */
public interface OrderFreeType {
    /**
     * Set from SortSkip.classify; leaveOutSort(RenderType) reads it before any Iris state.
     */
    boolean bons$orderFreeQuads();
}
