package bons.furious.patch.create_coo49;

/**
 * Exposes whether a behaviour is idle.
 */
public interface IdleBehaviourState {

    boolean bons$idleBehaviour();
}
