package bons.furious.patch.l2hostility_coo49;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The l2hostility_trait_attribute_unchanged_skip fix: a trait attribute modifier that is already
 * held as a permanent modifier with the same operation and amount is not applied again.
 */
public final class L2TraitReapply {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Flip off with the system property. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.l2hostilityTraitAttributeUnchangedSkip", "true"));

    private static final String NAMESPACE = "l2hostility";

    private static final VarHandle PERMANENT = permanent();

    private L2TraitReapply() {}

    private static VarHandle permanent() {
        try {
            return MethodHandles.privateLookupIn(AttributeInstance.class, MethodHandles.lookup())
                .findVarHandle(AttributeInstance.class, "permanentModifiers", Map.class);
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.warn(
                "Bons and Furious: l2hostility_trait_attribute_unchanged_skip cannot read AttributeInstance.permanentModifiers ({}); TraitManager.addAttribute runs as shipped",
                e.toString());
            return null;
        }
    }

    // Small direct-mapped cache of the modifier ids built per trait name.
    private static final int SLOTS = 64;

    private static final String[] NAMES = new String[SLOTS];

    private static final ResourceLocation[] IDS = new ResourceLocation[SLOTS];

    private static volatile boolean announced;

    /** The modifier id for {@code name} in the l2hostility namespace, cached. */
    public static ResourceLocation idFor(String name) {
        int h = name.hashCode();
        int slot = (h ^ (h >>> 16)) & (SLOTS - 1);

        synchronized (IDS) {
            // Identity first, equality as the fallback.
            String n = NAMES[slot];
            if (n != null && (n == name || n.equals(name)))
                return IDS[slot];
        }

        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(NAMESPACE, name);
        synchronized (IDS) {
            NAMES[slot] = name;
            IDS[slot] = id;
        }
        return id;
    }

    /**
     * True when {@code instance} holds exactly the modifier {@code name} with {@code factor},
     * so writing it again cannot do anything. Anything short of that is false.
     */
    public static boolean unchanged(AttributeInstance instance, String name, double factor, AttributeModifier.Operation op) {
        if (!enabled || instance == null || name == null || op == null || PERMANENT == null)
            return false;

        try {
            ResourceLocation id = idFor(name);
            AttributeModifier held = instance.getModifier(id);
            if (held == null || held.operation() != op)
                return false;

            if (Double.doubleToRawLongBits(held.amount()) != Double.doubleToRawLongBits(factor))
                return false;

            // The held modifier must be the very one stored among the permanent modifiers.
            @SuppressWarnings("unchecked")
            Map<ResourceLocation, AttributeModifier> permanent = (Map<ResourceLocation, AttributeModifier>) PERMANENT.get(instance);
            if (permanent == null || permanent.get(id) != held)
                return false;
        } catch (Throwable t) {
            return false;
        }

        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: l2hostility_trait_attribute_unchanged_skip applies (L2 Hostility trait attributes already applied with the same values are not re-applied)");
        }
        return true;
    }
}
