// Stand-in for the targeted mod's TextureUploader: only the members this project calls or its mixins name.
package xaero.map.graphics;

import org.lwjgl.opengl.GL11;

public class TextureUploader {
    public void uploadTextures() {
        GL11.glFinish();
    }
}
