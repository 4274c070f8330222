package bons.furious.patch.geckolib_lean;

// Per-processor epoch; a held pose is only reused while the epoch is unchanged
public interface PoseHoldEpoch {

    /**
     * Compared with Capture.epoch; any change makes holdable() reject the stored pose.
     */
    int bons$poseEpoch();
}
