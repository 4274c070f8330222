/*
 * Recognizes the Critters n' Crawlers Sobbing post-effect chain by matching its name against the
 * cry shader path, and a null chain never matches.
 */
package bons.furious.patch.cnc_coo49;

import net.minecraft.client.renderer.PostChain;

/**
 * cnc_sobbing_shader_own_only: recognizes the Sobbing post-effect chain.
 */
public final class CncSobbingClient {

    public static final String CRY = "cnc:shaders/post/cry.json";

    private CncSobbingClient() {}

    public static boolean isCry(PostChain chain) {
        return chain != null && CRY.equals(chain.getName());
    }
}
