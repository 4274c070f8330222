package bons.furious.patch.cataclysm_client_c49;

import bons.furious.mixin.cataclysm_client_c49.ModelPartChildrenAccessor;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.client.model.geom.ModelPart;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The cataclysm_model_pose_reset_list patch: Cataclysm's models reset their part poses each frame
 * by walking a flat part list kept per root, instead of a stream over the part tree.
 */
public final class PoseReset {
    private static final String KEY = "cataclysm_model_pose_reset_list";

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** On unless the system property is "false". */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.cataclysmModelPoseResetList", "true"));

    /**
     * Per root, the parts below it in getAllParts order (the root itself comes first and is not
     * stored, so a dropped model's root can be collected).
     */
    private static final Map<ModelPart, List<ModelPart>> BELOW = Collections.synchronizedMap(new WeakHashMap<>());

    private static volatile boolean announced;

    private PoseReset() {}

    /** Off, the stock stream; on, keeps the root for {@link #forEach} and hands out an empty stream. */
    public static Stream<ModelPart> allParts(ModelPart root, Operation<Stream<ModelPart>> original, LocalRef<ModelPart> kept) {
        if (!enabled) {
            return original.call(root);
        }
        kept.set(root);
        return Stream.empty();
    }

    /** Applies the action to the kept root's part list; any other forEach runs as it was. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void forEach(Stream stream, Consumer action, Operation<Void> original, LocalRef<ModelPart> kept) {
        ModelPart root = kept.get();
        if (root == null) {
            original.call(stream, action);
            return;
        }
        kept.set(null);
        action.accept(root);
        for (ModelPart part : BELOW.computeIfAbsent(root, PoseReset::below)) {
            action.accept(part);
        }
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: {} applies (Cataclysm's models reset their part poses from a kept part list)", KEY);
        }
    }

    private static List<ModelPart> below(ModelPart root) {
        List<ModelPart> parts = new ArrayList<>();
        addChildren(root, parts);
        return List.copyOf(parts);
    }

    /** Each child, then the parts below it, in the order of the child map. */
    private static void addChildren(ModelPart part, List<ModelPart> parts) {
        for (ModelPart child : ((ModelPartChildrenAccessor) (Object) part).bons$cataclysmChildren().values()) {
            parts.add(child);
            addChildren(child, parts);
        }
    }
}
