// Stand-in for the targeted mod's TextureUploadBenchmark: only the members this project calls or its mixins name.
package xaero.map.graphics;

public class TextureUploadBenchmark {
    public void pre() {
    }

    public void post(int type) {
    }

    public boolean isFinished(int type) {
        return false;
    }
}
