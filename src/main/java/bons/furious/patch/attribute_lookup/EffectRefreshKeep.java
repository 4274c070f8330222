package bons.furious.patch.attribute_lookup;

import bons.furious.mixin.attribute_lookup.AttributeMapRefreshAccessor;
import bons.furious.mixin.attribute_lookup.MobEffectTemplatesAccessor;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMaps;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.lang.reflect.Method;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The gate for {@code vanilla_effect_refresh_modifier_keep}: decides whether
 * refreshing an effect at an unchanged amplifier would re-add exactly the
 * modifiers already in place.
 */
public final class EffectRefreshKeep {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Switch for the patch's runtime effect: off, {@link #unchanged} answers
     * false.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.vanillaEffectRefreshModifierKeep", "true"));

    /**
     * Number of refreshes that kept their modifiers.
     */
    public static long kept;

    private static volatile boolean announced;

    /**
     * Per effect class: true unless the class or a superclass below
     * {@link MobEffect} declares {@code addAttributeModifiers} or
     * {@code removeAttributeModifiers}.
     */
    static final ClassValue<Boolean> PLAIN = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            // The walk stops at MobEffect, so its own declarations never count. Any subclass
            // method with either name, overload or not, marks the class not plain. A class outside
            // MobEffect's hierarchy ends on a null superclass.
            for (Class<?> k = type; k != null && k != MobEffect.class; k = k.getSuperclass()) {
                try {
                    for (Method m : k.getDeclaredMethods()) {
                        String n = m.getName();
                        if (n.equals("addAttributeModifiers") || n.equals("removeAttributeModifiers")) {
                            return Boolean.FALSE;
                        }
                    }
                } catch (Throwable t) {
                    // A reflection failure, such as a class that cannot load, counts as not plain,
                    // so the gate declines.
                    return Boolean.FALSE;
                }
            }
            // ClassValue caches this, so each effect class is scanned once.
            return Boolean.TRUE;
        }
    };

    private EffectRefreshKeep() {
    }

    /**
     * Whether refreshing {@code effect} at {@code amplifier} against {@code
     * map} would leave every one of its modifiers in place. False unless the
     * switch is on, the accessors are present, the effect class is plain, and
     * every attribute template still holds the same permanent modifier with
     * the same operation and amount.
     */
    public static boolean unchanged(MobEffect effect, AttributeMap map, int amplifier) {
        if (!enabled || effect == null || map == null) {
            return false;
        }
        // The permanent map is required, because holds decides through isPermanent.
        if (!AttributeReapply.available()
                || !(effect instanceof MobEffectTemplatesAccessor templatesAccess)
                || !(map instanceof AttributeMapRefreshAccessor raw)) {
            return false;
        }
        if (!PLAIN.get(effect.getClass())) {
            return false;
        }

        Map<Holder<Attribute>, MobEffect.AttributeTemplate> templates = templatesAccess.bons$refreshTemplates();
        Map<Holder<Attribute>, AttributeInstance> instances = raw.bons$refreshInstances();
        AttributeSupplier supplier = raw.bons$refreshSupplier();
        if (templates == null || instances == null || supplier == null) {
            return false;
        }

        // A fastutil-backed templates map is walked by its fast iterator.
        if (templates instanceof Object2ObjectMap<Holder<Attribute>, MobEffect.AttributeTemplate> fast) {
            // A fast iterator may reuse one entry object, so each entry is read before the next
            // advance and never kept.
            ObjectIterator<Object2ObjectMap.Entry<Holder<Attribute>, MobEffect.AttributeTemplate>> it = Object2ObjectMaps.fastIterator(fast);
            while (it.hasNext()) {
                Object2ObjectMap.Entry<Holder<Attribute>, MobEffect.AttributeTemplate> e = it.next();
                if (!holds(e.getKey(), e.getValue(), instances, supplier, amplifier)) {
                    return false;
                }
            }
            // An empty templates map yields true: an effect with no modifiers counts as unchanged.
            return true;
        }
        for (Map.Entry<Holder<Attribute>, MobEffect.AttributeTemplate> e : templates.entrySet()) {
            if (!holds(e.getKey(), e.getValue(), instances, supplier, amplifier)) {
                return false;
            }
        }
        return true;
    }

    private static boolean holds(Holder<Attribute> attribute,
                                 MobEffect.AttributeTemplate template,
                                 Map<Holder<Attribute>, AttributeInstance> instances,
                                 AttributeSupplier supplier,
                                 int amplifier) {
        // Templates with a curve or foreign holders are never treated as unchanged.
        if (template == null || template.curve() != null || !AttributeReapply.plainHolder(attribute)) {
            return false;
        }
        AttributeInstance instance = instances.get(attribute);
        if (instance == null) {
            // No instance: unchanged only if the supplier cannot provide this attribute.
            return !supplier.hasAttribute(attribute);
        }
        AttributeModifier held = instance.getModifier(template.id());
        if (held == null || held.operation() != template.operation()) {
            return false;
        }
        // Must match the refresh's own amount bit for bit. For example, 0.2 at amplifier 1 gives
        // 0.2 * 2 = 0.4.
        double amount = template.amount() * (amplifier + 1);
        if (Double.doubleToRawLongBits(held.amount()) != Double.doubleToRawLongBits(amount)) {
            return false;
        }
        // The held modifier must be the permanent object itself, not merely an equal one.
        return AttributeReapply.isPermanent(instance, held);
    }

    /**
     * Called once per refresh that kept its modifiers. The applies line is logged on the first one
     * only.
     */
    public static void count() {
        kept++;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: vanilla_effect_refresh_modifier_keep applies (refreshing an effect at an unchanged amplifier keeps its attribute modifiers)");
        }
    }
}
