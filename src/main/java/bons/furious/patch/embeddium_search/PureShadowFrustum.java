package bons.furious.patch.embeddium_search;

/**
 * Marker for a frustum that belongs to a shadow pass.
 */
public interface PureShadowFrustum {
}
