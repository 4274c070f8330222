// Stand-in for the targeted mod's MapProcessor: only the members this project calls or its mixins name.
package xaero.map;

public class MapProcessor {
    private int pauseUploading;
    // What the last onRenderProcess allowed for uploads (ns), and how many upload passes ran.
    public long uploadAllowance;
    public int uploadPasses;

    public void onRenderProcess() {
        long allowance = 3_000_000L;
        uploadAllowance = allowance;
        if (pauseUploading == 0) {
            uploadPasses++;
        }
    }
}
