package bons.furious.patch.vanilla_zero_term;

import bons.pure.terrain.DensityAudit;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.LongAdder;

import net.minecraft.core.Holder;
import net.minecraft.util.CubicSpline;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.NoiseChunk;

import org.slf4j.Logger;

/**
 * {@code vanilla_density_zero_term_skip}.
 *
 * <p>An addition whose one operand is {@code (term) * 0} is filled by evaluating only the other operand: adding
 * {@code +0} leaves every value unchanged except {@code -0} and NaN, and those elements are recomputed with the
 * zero term. Terms containing a stateful record are never skipped.
 *
 * <p>Verify mode computes every such fill both ways and compares bits, logging the first difference of a fill and
 * counting it.
 */
public final class ZeroTerms {
    private static final Logger LOGGER = LogUtils.getLogger();

    public static final boolean VERIFY = Boolean.getBoolean("bons_and_furious.zeroTerm.verify");
    /**
     * Verify mode always runs the original code, so the short path is never taken while comparing.
     */
    public static final boolean ACTIVE = !VERIFY
            && !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.zeroTerm", "true"));
    public static final boolean METRICS = VERIFY
            || Boolean.getBoolean("bons_and_furious.zeroTerm.metrics");

    /** plan kinds: undecided / not applicable (original code) / argument2 is the zero term /
     *  argument1 is the zero term. */
    public static final byte UNDECIDED = 0;
    public static final byte NONE = 1;
    public static final byte SECOND = 2;
    public static final byte FIRST = 3;

    /**
     * Raw bits tell -0.0 from +0.0, which == treats as equal.
     */
    private static final long NEG_ZERO = Double.doubleToRawLongBits(-0.0D);

    static final String DFS = "net.minecraft.world.level.levelgen.DensityFunctions$";
    static final String NC = "net.minecraft.world.level.levelgen.NoiseChunk$";
    /** Records that keep state or depend on evaluation order; a term containing one is not skipped. */
    static final Set<String> STATEFUL = Set.of(
            NC + "CacheOnce", NC + "CacheAllInCell", NC + "NoiseInterpolator",
            DFS + "BlendDensity", DFS + "BlendAlpha", DFS + "BlendOffset",
            NC + "BlendAlpha", NC + "BlendOffset",
            DFS + "BeardifierMarker", "net.minecraft.world.level.levelgen.Beardifier",
            DFS + "Marker");

    public static final LongAdder SHORT_FILLS = new LongAdder();
    public static final LongAdder RECOMPUTED = new LongAdder();
    public static final LongAdder VERIFIED = new LongAdder();
    public static final LongAdder WRONG = new LongAdder();
    private static volatile boolean announced;

    /** {@code ColumnCellFill.Column} by name, so no class dependency on it. */
    private static final String COLUMN = "bons.furious.patch.vanilla_cellfill.ColumnCellFill$Column";
    private static volatile Class<?> columnClass;

    private static final Field AP2_TYPE;
    private static final Field MOA_TYPE;
    private static final Field MOA_INPUT;
    private static final Field MOA_ARGUMENT;

    static {
        // Any failure leaves these null. If Ap2 resolves but MulOrAdd does not, zeroTerm throws on
        // the null field and plan returns NONE.
        Field ap2Type = null, moaType = null, moaInput = null, moaArgument = null;
        try {
            ap2Type = field(Class.forName(DFS + "Ap2"), "type");
            final Class<?> moa = Class.forName(DFS + "MulOrAdd");
            moaType = field(moa, "specificType");
            moaInput = field(moa, "input");
            moaArgument = field(moa, "argument");
        } catch (final Throwable t) {
            LOGGER.warn("Bons and Furious: vanilla_density_zero_term_skip cannot read the density records ({}); the original code runs", t.toString());
        }
        AP2_TYPE = ap2Type;
        MOA_TYPE = moaType;
        MOA_INPUT = moaInput;
        MOA_ARGUMENT = moaArgument;
        if (METRICS) {
            Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println(
                    "Bons and Furious vanilla_density_zero_term_skip: fills " + (VERIFY ? "that would be short " : "taken short ")
                            + SHORT_FILLS.sum() + ", elements recomputed " + RECOMPUTED.sum()
                            + (VERIFY ? ", fills compared " + VERIFIED.sum() + ", fills that differ " + WRONG.sum() : "")),
                    "Bons and Furious zero-term summary"));
        }
    }

    private ZeroTerms() {}

    private static Field field(final Class<?> c, final String name) throws NoSuchFieldException {
        // Fields are matched by name through DensityAudit; a missing name throws, which the static
        // block catches.
        for (final Field f : DensityAudit.fields(c)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new NoSuchFieldException(c.getName() + "." + name);
    }

    /** Decides how the addition {@code ap2} is filled. */
    public static byte plan(final Object ap2, final DensityFunction argument1, final DensityFunction argument2) {
        try {
            // Only ADD qualifies; any other operation type, or no readable type field, runs the
            // original code.
            if (AP2_TYPE == null || !"ADD".equals(((Enum<?>) AP2_TYPE.get(ap2)).name())) {
                return NONE;
            }
            // argument2 is tried first, so when both operands are zero terms, argument1 is the one
            // evaluated.
            final byte p = zeroTerm(argument2) ? SECOND : (zeroTerm(argument1) ? FIRST : NONE);
            if (p != NONE && !announced) {
                announced = true;
                LOGGER.info("Bons and Furious: vanilla_density_zero_term_skip applies (an addition of a term multiplied by a constant 0 is filled without evaluating that term){}",
                        VERIFY ? " - verify mode, every fill computed both ways" : "");
            }
            return p;
        } catch (final Throwable t) {
            return NONE;
        }
    }

    /** {@code (term) * 0} with a term of finite range that passes the audit and holds no stateful record. */
    static boolean zeroTerm(final DensityFunction f) throws ReflectiveOperationException {
        if (f == null || !f.getClass().getName().equals(DFS + "MulOrAdd")) {
            return false;
        }
        // The factor must be exactly zero; -0.0 also passes, since != treats it as 0.0.
        if (!"MUL".equals(((Enum<?>) MOA_TYPE.get(f)).name()) || MOA_ARGUMENT.getDouble(f) != 0.0D) {
            return false;
        }
        final DensityFunction input = (DensityFunction) MOA_INPUT.get(f);
        // Bounds must be finite: an infinite term times 0 is NaN, not zero, and would change the
        // sum.
        return input != null && Double.isFinite(input.minValue()) && Double.isFinite(input.maxValue())
                && DensityAudit.refusal(input) == null && orderIndependent(input, new IdentityHashMap<>());
    }

    /** No stateful record anywhere in the tree; shared nodes are visited once. */
    private static boolean orderIndependent(final Object o, final Map<Object, Boolean> seen)
            throws ReflectiveOperationException {
        // A node seen before returns true: it is already checked or on the current path, which
        // also ends cycles.
        if (o == null || seen.put(o, Boolean.TRUE) != null) {
            return true;
        }
        // Matches the exact class name, so a subclass of a listed record is not caught.
        if (STATEFUL.contains(o.getClass().getName())) {
            return false;
        }
        for (final Object c : children(o)) {
            if (!orderIndependent(c, seen)) {
                return false;
            }
        }
        return true;
    }

    /** The child nodes of a tree node: density functions, splines, spline coordinates, the values of Holders,
     *  and the contents of lists. */
    private static List<Object> children(final Object o) throws ReflectiveOperationException {
        final List<Object> out = new ArrayList<>(4);
        for (final Field f : DensityAudit.fields(o.getClass())) {
            // Primitive fields hold no child nodes; other field types are filtered in add.
            if (f.getType().isPrimitive()) {
                continue;
            }
            add(out, f.get(o));
        }
        return out;
    }

    private static void add(final List<Object> out, final Object v) {
        if (v == null) {
            return;
        }
        if (v instanceof DensityFunction || v instanceof CubicSpline) {
            out.add(v);
        } else if (v instanceof Holder<?> h) {
            // A Holder is followed only when it holds a density function.
            final Object x = h.value();
            if (x instanceof DensityFunction) {
                out.add(x);
            }
        } else if (v instanceof List<?> l) {
            // Lists are flattened recursively, so nested lists contribute their leaf nodes.
            for (final Object e : l) {
                add(out, e);
            }
        } else if (v.getClass().getName().equals(DFS + "Spline$Coordinate")) {
            out.add(v);
        }
    }

    // --- Fill-time paths -----------------------------------------------------------------------------------------

    /** Whether the context is a NoiseChunk or a {@code Column}; other contexts never take the shortcut. */
    public static boolean positioning(final DensityFunction.ContextProvider cp) {
        if (cp instanceof NoiseChunk) {
            return true;
        }
        if (cp == null) {
            return false;
        }
        final Class<?> c = cp.getClass();
        // After the first match the class is cached, and later calls compare by identity instead
        // of by name.
        final Class<?> k = columnClass;
        if (k != null) {
            return c == k;
        }
        if (c.getName().equals(COLUMN)) {
            columnClass = c;
            return true;
        }
        return false;
    }

    /** {@code -0} or NaN: values that adding the zero term may change. */
    private static boolean special(final double d) {
        // d != d is true only for NaN.
        return Double.doubleToRawLongBits(d) == NEG_ZERO || d != d;
    }

    /** Fills {@code ds} with {@code other}, then recomputes the {@code -0}/NaN elements with the zero term added
     *  in the original order. */
    public static void fill(final double[] ds, final DensityFunction.ContextProvider cp, final DensityFunction other,
            final DensityFunction zero, final boolean zeroFirst) {
        // The zero term is evaluated only at the -0 and NaN elements, not across the whole array.
        other.fillArray(ds, cp);
        int recomputed = 0;
        for (int i = 0; i < ds.length; i++) {
            final double d = ds[i];
            if (special(d)) {
                // With a finite term, z is +0 or -0; -0 + +0 gives +0, so these elements can
                // change.
                final double z = zero.compute(cp.forIndex(i));
                // Keeps the original operand order, argument1 + argument2, so the bits match the
                // full addition.
                ds[i] = zeroFirst ? z + d : d + z;
                recomputed++;
            }
        }
        if (METRICS) {
            SHORT_FILLS.increment();
            if (recomputed != 0) {
                RECOMPUTED.add(recomputed);
            }
        }
    }

    /** Verify mode: computes the short fill into a scratch buffer and bit-compares it with the original fill in
     *  {@code ds}, which is left unchanged. */
    public static void verify(final double[] ds, final DensityFunction.ContextProvider cp, final DensityFunction other,
            final DensityFunction zero, final boolean zeroFirst) {
        // A scratch buffer keeps the original fill in ds untouched.
        final double[] mine = new double[ds.length];
        fill(mine, cp, other, zero, zeroFirst);
        VERIFIED.increment();
        for (int i = 0; i < ds.length; i++) {
            if (Double.doubleToRawLongBits(mine[i]) != Double.doubleToRawLongBits(ds[i])) {
                WRONG.increment();
                LOGGER.error("Bons and Furious: vanilla_density_zero_term_skip verify: element {} is {} in the original fill and {} on the short path",
                        i, ds[i], mine[i]);
                // Each fill counts as wrong at most once and logs only its first differing
                // element.
                return;
            }
        }
    }
}
