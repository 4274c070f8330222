package bons.furious.patch.embeddium_hidden_blocks;

import com.supermartijn642.fusion.model.modifiers.block.ModelsByRandomOffset;

import org.embeddedt.embeddium.impl.render.frapi.FRAPIModelUtils;

/**
 * Whether the running Fusion's models may take the face loop.
 */
public final class FusionGroups {

    /** Resolved once at class load, not per block. */
    public static final boolean FACE_LOOP = faceLoop();

    private FusionGroups() {}

    /**
     * Asks whether a fresh, empty Fusion {@code ModelsByRandomOffset.Entry} is not a FRAPI model.
     * Any failure, such as a missing or changed Fusion class, answers {@code false}.
     *
     * @return whether the face loop applies under this Fusion.
     */
    private static boolean faceLoop() {
        try {
            return !FRAPIModelUtils.isFRAPIModel(new ModelsByRandomOffset.Entry());
        } catch (Throwable t) {
            // Throwable, not just Exception, so a NoClassDefFoundError from a missing or changed
            // Fusion class also answers false and turns the face loop off.
            return false;
        }
    }
}
