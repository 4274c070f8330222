package bons.furious.patch.vanilla_leveldat_encode;

import com.google.common.collect.MapMaker;
import com.mojang.datafixers.util.Pair;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Lifecycle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagTypes;
import net.minecraft.resources.DelegatingOps;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.level.biome.Climate;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.slf4j.Logger;

/**
 * The kept forms and the test gates for {@code vanilla_leveldat_encode_reuse}.
 *
 * <p>An inline biome parameter list of at least {@link #MIN_ENTRIES} entries, encoded to NBT
 * through registry ops, has its encoded bytes and lifecycle kept per list instance; a later encode
 * of the same list with the same registry owner and the same elements (by reference) is answered
 * from that kept encoding. A list is kept only when every entry is a bound holder reference with a
 * key. The kept encodings are dropped when the server stops.</p>
 *
 * <p>{@code bons_and_furious.levelDatEncodeReuse} (default on) arms the reuse;
 * {@code bons_and_furious.levelDatEncodeReuse.shadow} re-encodes every hit through the delegate
 * and byte-compares against the kept form, warning (capped at 20) on a mismatch.</p>
 */
public final class ParameterListEncodes {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Default on; {@code -Dbons_and_furious.levelDatEncodeReuse=false} encodes lists as before. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty(
            "bons_and_furious.levelDatEncodeReuse", "true"));

    /**
     * Read once at class load. enabled is volatile and can be flipped later.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.levelDatEncodeReuse.shadow");

    public static final AtomicLong HITS = new AtomicLong();
    /** Lists kept after their first encode. */
    public static final AtomicLong STORED = new AtomicLong();
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** The smallest list worth keeping. */
    public static final int MIN_ENTRIES = 256;

    /**
     * When this is null, nbtDelegate always answers null. No encode then matches NbtOps.INSTANCE,
     * so nothing is kept or replayed.
     */
    private static final Field DELEGATE = delegateField();

    private static volatile boolean announced;

    /**
     * Set before the listener is added, so a failed subscription is warned about once, not on
     * every keep.
     */
    private static volatile boolean stopHooked;

    // Every live wrapping codec, to empty on server stop.
    private static final Set<Cached<?>> CODECS = Collections.newSetFromMap(new MapMaker().weakKeys().makeMap());

    private ParameterListEncodes() {}

    /**
     * Empty every wrapping codec's kept encodings; runs on server stop. The wrappers themselves
     * stay in place.
     */
    static void forget() {
        for (Cached<?> c : CODECS) c.kept.clear();
    }

    /** Subscribe the forget at {@link EventPriority#LOWEST}; at most once, from a codec wrapper. */
    private static void hookStop() {
        // Double-checked on a volatile flag, so the common path takes no lock. No listener is
        // added until something is first kept.
        if (stopHooked) return;
        synchronized (ParameterListEncodes.class) {
            if (stopHooked) return;
            stopHooked = true;
            try {
                // The true argument also delivers cancelled events, so the kept encodings are
                // dropped however the event went.
                NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, ServerStoppedEvent.class,
                        e -> forget());
            } catch (Throwable t) {
                LOGGER.warn("Bons and Furious: vanilla_leveldat_encode_reuse could not listen for the server's stop ({}); a closed world's kept encoding may stay in memory",
                        t.toString());
            }
        }
    }

    /** Wraps a parameter list codec; null stays null. */
    public static Codec wrapAny(Codec codec) {
        return codec == null ? null : new Cached<>(codec);
    }

    private static Field delegateField() {
        try {
            Field f = DelegatingOps.class.getDeclaredField("delegate");
            f.setAccessible(true);
            return f;
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.warn("Bons and Furious: vanilla_leveldat_encode_reuse cannot read DelegatingOps.delegate ({}); level.dat encodes as before",
                    e.toString());
            return null;
        }
    }

    /** The ops a registry ops delegates to, or null when it cannot be read. */
    static Object nbtDelegate(RegistryOps<?> ops) {
        try {
            return DELEGATE == null ? null : DELEGATE.get(ops);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    /** Whether every value is a pair whose second is a bound holder reference with a key. */
    static boolean boundReferences(List<?> values) {
        for (Object o : values) {
            // One unbound or keyless entry makes the whole list unkeepable. An empty list passes
            // here, but MIN_ENTRIES stops it from being kept.
            if (!(o instanceof Pair<?, ?> p) || !(p.getSecond() instanceof Holder.Reference<?> r) || !r.isBound() || r.unwrapKey().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** The tag's id byte followed by its payload; null on failure. */
    public static byte[] bytes(Tag tag) {
        try {
            // The 64 KiB initial size only presizes the buffer; larger tags still grow it.
            ByteArrayOutputStream raw = new ByteArrayOutputStream(65536);
            DataOutputStream out = new DataOutputStream(raw);
            // read() expects this same layout: one id byte, then the payload.
            out.writeByte(tag.getId());
            tag.write(out);
            out.flush();
            return raw.toByteArray();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public static Tag read(byte[] bytes) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
            byte id = in.readByte();
            // The unlimited accounter sets no size cap on bytes this class wrote itself.
            return TagTypes.getType(id).load(in, NbtAccounter.unlimitedHeap());
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** One kept encoding: the list it came from and exactly what encoding it wrote. */
    record Entry(Object owner, List<?> values, Object[] elements, byte[] bytes, Lifecycle lifecycle) {
        /** Whether the kept encoding is still this list's: same owner, same list, same size and elements by reference. */
        boolean same(Object owner, List<?> values) {
            // Owner, list and elements are all compared by reference. The elements array is a
            // snapshot taken at keep time, so an in-place change to the list also misses.
            if (owner != this.owner || values != this.values || values.size() != elements.length) return false;
            for (int i = 0; i < elements.length; i++) if (values.get(i) != elements[i]) return false;
            return true;
        }
    }

    /**
     * The wrapping codec: decodes through the delegate, and keeps or replays encodings around the
     * delegate's encode.
     */
    static final class Cached<T> implements Codec<Climate.ParameterList<T>> {
        private final Codec<Climate.ParameterList<T>> delegate;
        // keyed weakly on the ParameterList
        private final ConcurrentMap<Object, Entry> kept = new MapMaker().weakKeys().makeMap();

        Cached(Codec<Climate.ParameterList<T>> delegate) {
            this.delegate = delegate;
            CODECS.add(this);
        }

        @Override
        public <O> DataResult<Pair<Climate.ParameterList<T>, O>> decode(DynamicOps<O> ops, O input) {
            return delegate.decode(ops, input);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <O> DataResult<O> encode(Climate.ParameterList<T> input, DynamicOps<O> ops, O prefix) {
            // Only NBT encodes through registry ops into an empty prefix are kept or replayed.
            if (enabled && input != null && ops instanceof RegistryOps<O> registryOps
                    && prefix == ops.empty() && nbtDelegate(registryOps) == NbtOps.INSTANCE) {
                // With no biome registry owner, the encode still goes to the delegate but is
                // neither looked up nor kept.
                Object owner = registryOps.owner(Registries.BIOME).orElse(null);
                List<?> values = input.values();
                Entry e = owner == null ? null : kept.get(input);
                if (e != null && e.same(owner, values)) {
                    // Bytes are kept rather than the Tag, so every hit hands out a freshly read
                    // tag that no caller shares.
                    Tag tag = read(e.bytes());
                    if (tag != null) {
                        HITS.incrementAndGet();
                        // In shadow mode the delegate still runs, for comparison only. The kept
                        // tag is what gets returned.
                        if (SHADOW) shadow(delegate.encode(input, ops, prefix), e.bytes());
                        // The cast holds because the delegate ops were checked to be
                        // NbtOps.INSTANCE, so O is Tag.
                        return DataResult.success((O) tag, e.lifecycle());
                    }
                }
                // Reached on a miss, a stale entry or a failed read. Keeping below then overwrites
                // the old entry for this list.
                DataResult<O> result = delegate.encode(input, ops, prefix);
                // A failed encode, a non-Tag result or a list under 256 entries is returned but
                // never kept.
                if (owner != null && values.size() >= MIN_ENTRIES && result.error().isEmpty()
                        && result.result().orElse(null) instanceof Tag t && boundReferences(values)) {
                    byte[] b = bytes(t);
                    if (b != null) {
                        hookStop();
                        kept.put(input, new Entry(owner, values, values.toArray(), b, result.lifecycle()));
                        STORED.incrementAndGet();
                        if (!announced) {
                            announced = true;
                            LOGGER.info("Bons and Furious: vanilla_leveldat_encode_reuse applies (an inline biome parameter list of {} entries is written into level.dat from its kept encoding while it is unchanged){}",
                                    values.size(), SHADOW ? " - shadow verification on" : "");
                        }
                    }
                }
                return result;
            }
            return delegate.encode(input, ops, prefix);
        }

        private static <O> void shadow(DataResult<O> fresh, byte[] kept) {
            SHADOW_CHECKS.incrementAndGet();
            byte[] now = fresh.error().isEmpty() && fresh.result().orElse(null) instanceof Tag t
                    ? bytes(t) : null;
            // A failed fresh encode makes now null, which never equals the kept bytes, so it
            // counts as a mismatch and logs -1.
            if (!Arrays.equals(now, kept) && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
                LOGGER.warn("Bons and Furious: vanilla_leveldat_encode_reuse shadow mismatch: fresh encoding {} bytes, kept {} bytes",
                        now == null ? -1 : now.length, kept.length);
            }
        }
    }
}
