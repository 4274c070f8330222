package bons.furious.patch.mowziesmobs_client_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.lang.invoke.MethodHandle;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Patch {@value #KEY}: Mowzie's Mobs' effect render types reuse their render state.
 * <p>
 * The first render type built for a texture is the stock one; if it is vanilla's
 * CompositeRenderType, its inputs to {@code RenderType.create} (name, format, mode, buffer
 * size, crumbling flag, sort flag and the composite state) are kept per texture. Every
 * later call for that texture builds the render type through {@link #create} from the kept
 * inputs instead of assembling a new state.
 * <p>
 * If reading a render type or the factory fails, {@link #broken} is set with one log line
 * and Mowzie's Mobs builds its render types itself for the rest of the run. With the shadow
 * property set, the stock render type is built as well, compared with ours by
 * {@link #same}, and returned.
 */
public final class EffectStates {

    /** The designation; log lines carry it. */
    public static final String KEY = "mowziesmobs_effect_render_state_memo";

    public static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** On by default; the system property set to false turns it off. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.mowziesmobsEffectRenderStateMemo", "true"));

    /**
     * Calibrate against the stock factories: every call for a kept texture also builds the
     * stock render type, {@link #same} compares the two, and the stock one is returned.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.mowziesmobsEffectRenderStateMemo.shadow");

    /** Shadow calibration: comparisons made this run. */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();

    /** Shadow calibration: comparisons that disagreed; the first 20 are logged. */
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /**
     * A render state captured from a stock render type: exactly the inputs of
     * {@code RenderType.create}, including the sort on upload flag. The state is the
     * composite state instance, stored once and passed into every later create.
     */
    record Kept(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                boolean crumbling, boolean sort, Object state) {
    }

    /** Per texture memo of {@link #glow}. Never cleared. */
    private static final Map<ResourceLocation, Kept> GLOW = new ConcurrentHashMap<>();

    /** Per texture memo of {@link #flare}. */
    private static final Map<ResourceLocation, Kept> FLARE = new ConcurrentHashMap<>();

    /** True once reading a render type or the factory failed. Stock build then, for the rest of the run. */
    private static volatile boolean broken;

    /** Whether the one activation line was printed. */
    private static volatile boolean announced;

    /** Reflective handles into RenderType, looked up once on the first kept render type. */
    private static MethodHandle create;
    private static java.lang.reflect.Field name;
    private static java.lang.reflect.Field sortOnUpload;
    /** The state field of the composite render type. */
    private static java.lang.reflect.Field state;

    private EffectStates() {
    }

    /**
     * Glow and flare keep separate tables, so one texture can hold a different state for each
     * factory.
     */
    public static RenderType glow(ResourceLocation texture, Operation<RenderType> original) {
        return type(GLOW, texture, original);
    }

    public static RenderType flare(ResourceLocation texture, Operation<RenderType> original) {
        return type(FLARE, texture, original);
    }

    /** Distinct texture states kept so far. */
    public static int kept() {
        return GLOW.size() + FLARE.size();
    }

    /** Shared by the two entry points above: one memo table, one built render type. */
    static RenderType type(Map<ResourceLocation, Kept> table, ResourceLocation texture,
                           Operation<RenderType> original) {
        // A null texture goes straight to the stock factory, since ConcurrentHashMap rejects null
        // keys. Once broken is set, kept entries stay unused.
        if (!enabled || broken || texture == null) {
            return original.call(texture);
        }
        Kept k = table.get(texture);
        if (k == null) {
            // First sight of this texture: build the stock render type and keep its state.
            // A render type that is not a CompositeRenderType is not kept, so every later
            // call for that texture builds stock again.
            RenderType made = original.call(texture);
            Kept keep = keep(made);
            if (keep != null) {
                // Two threads can both build on first sight of a texture; the first stored state
                // wins, and each caller still gets the render type it built.
                table.putIfAbsent(texture, keep);
            }
            return made;
        }
        RenderType ours;
        try {
            // An entry exists only when keep succeeded, and keep succeeds only after the factory
            // handle is set, so create is never null here.
            ours = (RenderType) create.invoke(k.name(), k.format(), k.mode(),
                    k.bufferSize(), k.crumbling(), k.sort(), k.state());
        } catch (Throwable t) {
            // One factory failure ends the memo for both tables for the rest of the run.
            broken = true;
            LOGGER.warn("Bons and Furious: {} stands aside: the render type factory failed"
                    + " ({}); Mowzie's Mobs builds its effect render types as before", KEY, t.toString());
            return original.call(texture);
        }
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: {} applies (Mowzie's Mobs effect render types reuse their"
                    + " render state)", KEY);
        }
        // A shadow run builds both render types and returns the stock one, so calibration never
        // changes what is drawn.
        if (SHADOW) {
            RenderType stock = original.call(texture);
            long n = SHADOW_CHECKS.incrementAndGet();
            // After 20 mismatches, further ones are still counted but no longer logged.
            if (!same(ours, stock) && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
                LOGGER.warn("Bons and Furious: {} shadow mismatch #{} of {} for {}: ours {}, stock {}",
                        KEY, SHADOW_MISMATCHES.get(), n, texture, ours, stock);
            }
            return stock;
        }
        return ours;
    }

    /**
     * Whether two render types have the same rendering properties: same class, same string
     * form (name and state shards), buffer format, mode, buffer size, crumbling flag, outline
     * flag, outline render type and sort on upload flag.
     */
    public static boolean same(RenderType a, RenderType b) {
        // Reflection-backed representation comparison, not cheaper than the
        // equality it replaces; think before calling it from any hot path.
        if (a == null || b == null || a.getClass() != b.getClass()) {
            return false;
        }
        // Two separately built instances are compared by string form and properties, not identity;
        // the outline render type is also compared by string form.
        return a.toString().equals(b.toString())
                && a.format() == b.format()
                && a.mode() == b.mode()
                && a.bufferSize() == b.bufferSize()
                && a.affectsCrumbling() == b.affectsCrumbling()
                && a.isOutline() == b.isOutline()
                && a.outline().map(Object::toString).equals(b.outline().map(Object::toString))
                && sortOf(a) == sortOf(b);
    }

    /**
     * Reflective failures come out unchecked, so same stays a plain boolean chain.
     */
    private static boolean sortOf(RenderType t) {
        try {
            return sortOnUpload.getBoolean(t);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Takes the render state of a freshly built render type (see {@link Kept}). Null for
     * anything but vanilla's CompositeRenderType, matched by class name. The factory and the
     * three fields are reflected once; a failure here sets {@link #broken} like a failure of
     * the factory itself.
     */
    private static synchronized Kept keep(RenderType made) {
        // Anything else returns null, so that texture is built stock on every call.
        if (made == null || !made.getClass().getName().equals(
                "net.minecraft.client.renderer.RenderType$CompositeRenderType")) {
            return null;
        }
        try {
            // The lookup runs once under the class lock; later calls only read the stored handle
            // and fields.
            if (create == null) {
                Class<?> holder = made.getClass();
                java.lang.reflect.Field sf = holder.getDeclaredField("state");
                sf.setAccessible(true);
                java.lang.reflect.Field nf = RenderStateShard.class.getDeclaredField("name");
                nf.setAccessible(true);
                java.lang.reflect.Field of = RenderType.class.getDeclaredField("sortOnUpload");
                of.setAccessible(true);
                // The last parameter is the declared type of the state field, so create is found
                // by its exact signature.
                Class<?>[] params = {String.class, VertexFormat.class, VertexFormat.Mode.class,
                        int.class, boolean.class, boolean.class,
                        sf.getType()};
                java.lang.reflect.Method m;
                // getMethod finds only public methods; the fallback covers a non-public create.
                try {
                    m = RenderType.class.getMethod("create", params);
                } catch (NoSuchMethodException notPublic) {
                    // Not public: take the declared method and open its access.
                    m = RenderType.class.getDeclaredMethod("create", params);
                    m.setAccessible(true);
                }
                java.lang.invoke.MethodHandle h = java.lang.invoke.MethodHandles.lookup().unreflect(m);
                // The handle takes an Object state and returns Object, so type() can pass
                // Kept.state() as it is and cast the result.
                create = h.asType(java.lang.invoke.MethodType.methodType(Object.class,
                        String.class, VertexFormat.class, VertexFormat.Mode.class,
                        int.class, boolean.class, boolean.class, Object.class));
                // These are stored only after the handle is built. A failure above leaves them
                // unset and sets broken, so the handle is never used half-initialised.
                state = sf;
                name = nf;
                sortOnUpload = of;
            }
            // The name passed to create is the shard name held by RenderStateShard.
            return new Kept((String) name.get(made), made.format(), made.mode(),
                    made.bufferSize(), made.affectsCrumbling(), sortOnUpload.getBoolean(made),
                    state.get(made));
        } catch (Throwable t) {
            broken = true;
            LOGGER.warn("Bons and Furious: {} stands aside: the render type could not be read"
                    + " ({}); Mowzie's Mobs builds its effect render types as before", KEY, t.toString());
            return null;
        }
    }

}
