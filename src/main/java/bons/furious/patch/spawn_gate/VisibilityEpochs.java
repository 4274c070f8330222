package bons.furious.patch.spawn_gate;

public interface VisibilityEpochs {
    /** The visibility epoch table held by the implementing object. */
    long[] bons$visEpochs();
}
