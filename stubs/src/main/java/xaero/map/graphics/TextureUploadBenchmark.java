// Stand-in for the targeted mod's TextureUploadBenchmark: only the members this project calls or its mixins name.
package xaero.map.graphics;

import org.lwjgl.opengl.GL11;

import xaero.map.misc.Misc;

public class TextureUploadBenchmark {
    public void pre() {
    }

    public void post(int type) {
        GL11.glFinish();
        Misc.timerResult();
    }

    public boolean isFinished(int type) {
        return false;
    }
}
