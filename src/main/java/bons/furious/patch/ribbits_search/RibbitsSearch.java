package bons.furious.patch.ribbits_search;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.logging.LogUtils;
import com.yungnickyoung.minecraft.ribbits.entity.RibbitEntity;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;

import org.slf4j.Logger;

/**
 * Section-skipping block searches for the gardener and fisherman ribbits.
 *
 * <p>The search order and the per-section verdicts come from the vanilla_search machinery
 * ({@code NonPoiSearch} and its {@code Verdicts}), reached through method handles; sections
 * whose verdict rules out a match are not read block by block.
 */
public final class RibbitsSearch {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** JVM property {@code bons_and_furious.ribbitsGoalSearchSections}; default on. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.ribbitsGoalSearchSections", "true"));

    /** JVM property {@code bons_and_furious.ribbitsGoalSearchSections.shadow}; default off. */
    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.ribbitsGoalSearchSections.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /**
     * Matches no chunk that is looked up, so the next position fetches its chunk and verdict
     * column.
     */
    private static final long NO_KEY = Long.MIN_VALUE;

    private static volatile boolean announced;

    /**
     * The section verdicts use these state predicates to rule sections out before any block is
     * tested.
     */
    static final java.util.function.Predicate<BlockState> CROP = s -> s.getBlock() instanceof CropBlock;
    static final java.util.function.Predicate<BlockState> WATER = s -> s.getFluidState().is(FluidTags.WATER);

    /* Handles into NonPoiSearch and NonPoiSearch$Verdicts, resolved once; READY stays false
     * when they cannot be found or the machinery is inactive. */

    private static final MethodHandle DIAMOND;
    private static final MethodHandle DX;
    private static final MethodHandle DY;
    private static final MethodHandle DZ;
    private static final MethodHandle VERDICTS_NEW;
    private static final MethodHandle COLUMN;
    private static final MethodHandle VERDICT;
    private static final MethodHandle SEC_MIN;
    /**
     * The verdict byte that means a section cannot match, read from NonPoiSearch.
     */
    private static final byte SKIP;
    /**
     * False unless every handle resolved and NonPoiSearch reported itself ready; find then always
     * calls the original.
     */
    static final boolean READY;

    /* Level classes that themselves override a block, fluid or chunk accessor below Level are
     * left to the original search; one log line per class, up to eight. */

    private static final ClassValue<Boolean> LEVEL_OK = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            // Walks from the level's class up to Level, not including it, so an override anywhere
            // in that chain stands the search down. ClassValue computes this once per class.
            for (Class<?> c = type; c != null && c != Level.class; c = c.getSuperclass()) {
                String touch = declares(c, "getBlockState", BlockPos.class) ? "getBlockState(BlockPos) [getBlockState]"
                        : declares(c, "getFluidState", BlockPos.class) ? "getFluidState(BlockPos) [getFluidState]"
                        : declares(c, "getChunk", int.class, int.class) ? "getChunk(int, int) [getChunk]"
                        : declares(c, "getChunkAt", BlockPos.class) ? "getChunkAt(BlockPos) [getChunkAt]" : null;
                if (touch != null) {
                    // The counter is shared across all classes, so at most eight lines are logged
                    // in total.
                    if (STAND_DOWN_LINES.incrementAndGet() <= 8)
                        LOGGER.info("Bons and Furious: ribbits_goal_search_sections steps aside for level class {}: {} "
                                + "overrides {}", type.getName(), c.getName(), touch);
                    return false;
                }
            }
            return true;
        }
    };

    private static final AtomicInteger STAND_DOWN_LINES = new AtomicInteger();

    static {
        // These stay null or false if any lookup throws, leaving READY false.
        MethodHandle diamond = null, dx = null, dy = null, dz = null, ctor = null,
                column = null, verdict = null, secMin = null;
        byte skip = 0;
        boolean ready = false;
        try {
            ClassLoader cl = RibbitsSearch.class.getClassLoader();
            Class<?> nps = Class.forName("bons.furious.patch.vanilla_search.NonPoiSearch", true, cl);
            Class<?> ver = Class.forName("bons.furious.patch.vanilla_search.NonPoiSearch$Verdicts", true, cl);
            MethodHandles.Lookup lk = MethodHandles.privateLookupIn(nps, MethodHandles.lookup());
            diamond = lk.findStatic(nps, "diamond",
                    MethodType.methodType(int[].class, int.class, int.class, int.class));
            dx = lk.findStatic(nps, "dx", MethodType.methodType(int.class, int.class));
            dy = lk.findStatic(nps, "dy", MethodType.methodType(int.class, int.class));
            dz = lk.findStatic(nps, "dz", MethodType.methodType(int.class, int.class));
            Field s = nps.getDeclaredField("SKIP");
            s.setAccessible(true);
            skip = s.getByte(null);
            Field r = nps.getDeclaredField("READY");
            r.setAccessible(true);
            MethodHandles.Lookup lv = MethodHandles.privateLookupIn(ver, MethodHandles.lookup());
            // asType widens the Verdicts type to Object so this class never names it. Every
            // invokeExact call below must cast to exactly these widened types.
            ctor = lv.findConstructor(ver, MethodType.methodType(void.class,
                            int.class, int.class, int.class, int.class, int.class, int.class,
                            Predicate.class, BlockState.class))
                    .asType(MethodType.methodType(Object.class, int.class, int.class, int.class,
                            int.class, int.class, int.class, Predicate.class, BlockState.class));
            column = lv.findVirtual(ver, "column", MethodType.methodType(int.class, int.class, int.class))
                    .asType(MethodType.methodType(int.class, Object.class, int.class, int.class));
            verdict = lv.findVirtual(ver, "verdict",
                            MethodType.methodType(byte.class, ChunkAccess.class, int.class, int.class))
                    .asType(MethodType.methodType(byte.class, Object.class, ChunkAccess.class, int.class, int.class));
            secMin = lv.findGetter(ver, "secMin", int.class).asType(MethodType.methodType(int.class, Object.class));
            // READY is read only after every handle resolved, so any earlier failure leaves ready
            // false.
            ready = r.getBoolean(null);
            if (!ready)
                LOGGER.warn("Bons and Furious: ribbits_goal_search_sections is inactive because the "
                        + "vanilla_search palette machinery is inactive");
        } catch (Throwable t) {
            LOGGER.warn("Bons and Furious: ribbits_goal_search_sections is inactive: the "
                    + "vanilla_search machinery it uses was not found ({})", t.toString());
        }
        DIAMOND = diamond;
        DX = dx;
        DY = dy;
        DZ = dz;
        VERDICTS_NEW = ctor;
        COLUMN = column;
        VERDICT = verdict;
        SEC_MIN = secMin;
        SKIP = skip;
        READY = ready;
    }

    private RibbitsSearch() {}

    /** Does the class itself declare the method? A bridge method counts only when a
     * non-bridge method of the same name and arity is declared as well. Any reflection
     * failure other than absence counts as declared. */
    static boolean declares(Class<?> c, String name, Class<?>... params) {
        try {
            // getDeclaredMethod may return a bridge. In that case only a non-bridge method with
            // the same name and parameter count counts; the parameter types are not compared.
            if (!c.getDeclaredMethod(name, params).isBridge()) return true;
            for (Method m : c.getDeclaredMethods())
                if (!m.isBridge() && m.getName().equals(name) && m.getParameterCount() == params.length) return true;
            return false;
        } catch (NoSuchMethodException e) {
            return false;
        } catch (Throwable t) {
            // For example a SecurityException: the level class is treated as overriding and left
            // to the original.
            return true; // unknown: step aside
        }
    }

    /** The gardener's search: crop blocks, under the buff cooldown rule. */
    public static Optional<BlockPos> crops(RibbitEntity ribbit, BlockPos center, int w, int h,
                                           Predicate<BlockPos> test, Operation<Optional<BlockPos>> original) {
        // Only the gardener passes the ribbit on, so only it is held by the buff cooldown.
        return find(ribbit, center, w, h, test, CROP, true, original);
    }

    /** The fisherman's search: blocks holding water. */
    public static Optional<BlockPos> fish(RibbitEntity ribbit, BlockPos center, int w, int h,
                                          Predicate<BlockPos> test, Operation<Optional<BlockPos>> original) {
        return find(ribbit, center, w, h, test, WATER, false, original);
    }

    private static Optional<BlockPos> find(RibbitEntity ribbit, BlockPos center, int w, int h,
                                           Predicate<BlockPos> test, java.util.function.Predicate<BlockState> interesting,
                                           boolean cooldownRule, Operation<Optional<BlockPos>> original) {
        Level level = ribbit.level();
        // Width and height must be 0 to 256, and debug levels always use the original.
        if (!enabled || !READY || level == null || level.isDebug()
                || w < 0 || h < 0 || w > 256 || h > 256
                || !LEVEL_OK.get(level.getClass())
                /* searches reaching outside the build height go to the original */
                || (center.getY() - h < level.getMinBuildHeight()
                        || center.getY() + h >= level.getMaxBuildHeight()))
            return original.call(center, w, h, test);

        BlockPos.MutableBlockPos ours;
        try {
            ours = search(level, center.getX(), center.getY(), center.getZ(), w, h,
                    test, interesting, cooldownRule ? ribbit : null);
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new IllegalStateException(t); // checked throwables from the method handles
        }
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: ribbits_goal_search_sections applies (gardener and fisherman "
                    + "ribbits skip block reads where their search cannot match){}",
                    SHADOW ? " - shadow verification on" : "");
        }
        // Both searches run and the original's result is returned, so shadow mode never changes
        // behaviour.
        if (SHADOW) {
            Optional<BlockPos> theirs = original.call(center, w, h, test);
            SHADOW_CHECKS.incrementAndGet();
            // The class is compared too, so equal coordinates held in a different BlockPos class
            // count as a mismatch.
            boolean same = ours == null
                    ? theirs.isEmpty()
                    : theirs.isPresent() && ours.equals(theirs.get()) && ours.getClass() == theirs.get().getClass();
            if (!same) {
                long n = SHADOW_MISMATCHES.incrementAndGet();
                if (n <= 20)
                    LOGGER.warn("Bons and Furious: ribbits_goal_search_sections shadow mismatch #{}: the switch "
                            + "found {} where the original found {}", n, ours, theirs.orElse(null));
            }
            return theirs;
        }
        // Wraps this search's own mutable cursor, not an immutable copy.
        return ours == null ? Optional.empty() : Optional.of(ours);
    }

    /** Walks the diamond order around the center, skipping sections whose verdict rules out a
     * match. Returns the shared cursor at the first position that passes {@code test}, or
     * {@code null}. */
    static BlockPos.MutableBlockPos search(Level level, int cx, int cy, int cz, int w, int h,
                                           java.util.function.Predicate<BlockPos> test,
                                           java.util.function.Predicate<BlockState> interesting,
                                           RibbitEntity cooldownOf) throws Throwable {
        // Packed offsets in NonPoiSearch's order; DX, DY and DZ unpack each one into a block
        // offset from the center.
        int[] order = (int[]) DIAMOND.invokeExact(w, h, w);
        // The verdict grid covers the sections of x and z from center minus w to center plus w,
        // and the section indices of y from center minus h to center plus h.
        Object verdicts = VERDICTS_NEW.invokeExact(
                (int) SectionPos.blockToSectionCoord(cx - w), (int) SectionPos.blockToSectionCoord(cx + w),
                (int) SectionPos.blockToSectionCoord(cz - w), (int) SectionPos.blockToSectionCoord(cz + w),
                (int) level.getSectionIndex(cy - h), (int) level.getSectionIndex(cy + h),
                (java.util.function.Predicate) interesting, (BlockState) Blocks.AIR.defaultBlockState());
        // The lowest section index in the grid, used to turn a level section index into a row of
        // the column.
        int secMin = (int) SEC_MIN.invokeExact(verdicts);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        long lastKey = NO_KEY;
        LevelChunk chunk = null;
        int column = 0;
        int minSection = level.getMinSection();
        /* While the buff cooldown runs nothing is tested; it is read again on each new chunk. */
        boolean cool = cooldownOf != null && cooldownOf.getBuffCooldown() != 0;
        for (int packed : order) {
            int x = cx + (int) DX.invokeExact(packed);
            int y = cy + (int) DY.invokeExact(packed);
            int z = cz + (int) DZ.invokeExact(packed);
            // The arithmetic shift floors negative coordinates, so x -1 lies in chunk -1, not
            // chunk 0.
            int chunkX = x >> 4;
            int chunkZ = z >> 4;
            // Masking stops a negative chunkX from sign-extending over the chunkZ half. For
            // example chunkX -1 fills only the low 32 bits.
            long key = (chunkX & 0xFFFFFFFFL) | ((chunkZ & 0xFFFFFFFFL) << 32);
            if (key != lastKey) {
                chunk = level.getChunk(chunkX, chunkZ);
                lastKey = key;
                column = (int) COLUMN.invokeExact(verdicts, chunkX, chunkZ);
                // The cooldown is read again only when the walk enters a new chunk.
                if (cool) cool = cooldownOf.getBuffCooldown() != 0;
            }
            // If the cooldown lasts the whole walk, nothing is tested and the result is null.
            if (cool) continue;
            // The section index counts up from the level's lowest section. With minSection -4, y
            // 10 gives 0 - (-4) = 4.
            int si = (y >> 4) - minSection;
            // Column base plus the row offset selects this section's verdict. A SKIP verdict means
            // the section holds no interesting state, so its blocks are never tested.
            if ((byte) VERDICT.invokeExact(verdicts, (ChunkAccess) chunk, column + (si - secMin), si) == SKIP) continue;
            if (test.test(cursor.set(x, y, z))) return cursor;
            lastKey = NO_KEY; // fetch chunk and column again after a test
        }
        return null;
    }
}
