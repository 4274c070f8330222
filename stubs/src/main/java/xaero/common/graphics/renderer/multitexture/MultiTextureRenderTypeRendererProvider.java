// Stand-in for the targeted mod's MultiTextureRenderTypeRendererProvider: only the members this project calls or its mixins name.
package xaero.common.graphics.renderer.multitexture;

public class MultiTextureRenderTypeRendererProvider {
}
