package bons.furious.patch.embeddium_shader_sources;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.logging.LogUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.LongAdder;

import net.minecraft.resources.ResourceLocation;

import org.embeddedt.embeddium.impl.gl.shader.ShaderLoader;
import org.slf4j.Logger;

/**
 * The hot half of the {@code embeddium_shader_source_memo} pack: remembers the text of
 * Embeddium's shader sources by id, so each one is read from the mod jars once.
 */
public final class ShaderSources {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** {@code bons_and_furious.embeddiumShaderSourceMemo=false} turns this off. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.embeddiumShaderSourceMemo", "true"));

    /** Read every remembered source again, serve the read, and log any mismatch. */
    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.embeddiumShaderSourceMemo.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    public static final LongAdder HITS = new LongAdder();

    /** id → source text; the first read of an id is kept. */
    private static final ConcurrentHashMap<ResourceLocation, String> SOURCES = new ConcurrentHashMap<>();

    private static volatile boolean announced;

    private static final String MERGED = "org.spongepowered.asm.mixin.transformer.meta.MixinMerged";

    /** Every mixin merged into {@code ShaderLoader} that this memo was tested with. */
    public static final Set<String> TESTED_LOADER_MIXINS = Set.of(
            "bons.furious.mixin.embeddium_shader_sources.ShaderLoaderSourceMemoMixin");

    /** 0 = not yet inventoried · positive = only tested mixins found · negative = stood down. */
    private static volatile int inventory;

    private ShaderSources() {
    }

    /**
     * Answers a shader source read. Calls through untouched when off, for a null id, or when
     * the loader carries mixins this was not tested with.
     *
     * @param name     the shader id being read, or null.
     * @param original the wrapped source read.
     * @return the remembered or freshly-read source.
     */
    public static String source(ResourceLocation name, Operation<String> original) {
        // A null id is passed straight through and never reaches the map, which cannot hold null
        // keys.
        if (!enabled || name == null) return original.call(name);
        // && binds tighter than ||. A positive inventory skips the check, a negative one skips the
        // map entirely, and zero decides it once.
        if (inventory > 0 || inventory >= 0 && inventoryMatches()) {
            String known = SOURCES.get(name);
            if (known != null) {
                if (!SHADOW) {
                    HITS.increment();
                    return known;
                }
                // Serve the fresh read and compare it with the remembered one.
                String read = original.call(name);
                SHADOW_CHECKS.incrementAndGet();
                if (!known.equals(read)) {
                    long n = SHADOW_MISMATCHES.incrementAndGet();
                    // Only the first 20 mismatches are logged, but the count keeps rising.
                    if (n <= 20)
                        LOGGER.warn("Bons and Furious: embeddium_shader_source_memo shadow mismatch #{}: {} read {} chars, kept {}",
                                n, name, read == null ? -1 : read.length(), known.length());
                }
                return read;
            }
            String read = original.call(name);
            // A null read is not remembered, so the next call for that id reads again.
            if (read != null) {
                // If two threads race on the same id, the first stored text is kept.
                SOURCES.putIfAbsent(name, read);
                if (!announced) {
                    announced = true;
                    LOGGER.info("Bons and Furious: embeddium_shader_source_memo applies (Embeddium's chunk shader sources are read from the mod jars once)");
                }
            }
            return read;
        }
        return original.call(name);
    }

    /**
     * Whether every {@code MixinMerged} annotation on {@code ShaderLoader}'s methods names a
     * mixin in {@link #TESTED_LOADER_MIXINS}. Decided once; anything else, or a failure to list
     * them, stands the memo down for the session.
     *
     * @return whether the memo may serve from the map.
     */
    static boolean inventoryMatches() {
        // The volatile is read once without the lock, and again under it, so the listing runs only
        // once.
        int dec = inventory;
        if (dec != 0) return dec > 0;
        synchronized (ShaderSources.class) {
            if (inventory != 0) return inventory > 0;
            Set<String> unknown = new TreeSet<>();
            try {
                for (Method m : ShaderLoader.class.getDeclaredMethods())
                    for (Annotation a : m.getDeclaredAnnotations())
                        if (a.annotationType().getName().equals(MERGED)) {
                            // The annotation is matched by name and read through reflection, so
                            // this class does not link against the Mixin annotation type.
                            String mixin = String.valueOf(a.annotationType().getMethod("mixin").invoke(a));
                            if (!TESTED_LOADER_MIXINS.contains(mixin)) unknown.add(mixin);
                        }
            } catch (Throwable t) {
                // -1 is never reset, so the memo stays down for the session.
                inventory = -1;
                LOGGER.warn("Bons and Furious: embeddium_shader_source_memo stands down: could not list the mixins merged into Embeddium's ShaderLoader ({}); shader sources are read every time", t.toString());
                return false;
            }
            // A loader with no merged mixins at all also passes.
            if (unknown.isEmpty()) {
                inventory = 1;
                return true;
            }
            inventory = -1;
            LOGGER.warn("Bons and Furious: embeddium_shader_source_memo stands down: Embeddium's ShaderLoader carries mixins it was not tested with ({}); shader sources are read every time", String.join(", ", unknown));
            return false;
        }
    }

    /** @return the number of remembered shader sources. */
    public static int size() {
        return SOURCES.size();
    }

    /** Empties the map; for tests only. */
    public static void clearForTests() {
        // Only the sources are cleared. The inventory verdict and the counters stay as they are.
        SOURCES.clear();
    }
}
