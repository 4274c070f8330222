package bons.furious.patch.jei_deferral;

import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Function;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.vanilla.IJeiAnvilRecipe;
import mezz.jei.api.recipe.vanilla.IJeiGrindstoneRecipe;
import mezz.jei.library.recipes.RecipeManagerInternal;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Background JEI deferral: the anvil enchanted-book recipes and the grindstone recipes are
 * not added while JEI starts but from render-frame events, in slices of about 2 ms.
 *
 *  - Each lane adds to the first recipe manager that registered its type. While a lane
 *    holds, recipes other plugins add to that type are kept back and added after the lane
 *    in their original order.
 *  - When JEI stops or starts again, unfinished lanes are dropped with a log line.
 *  - A producer that throws drops only its own lane; the held recipes are still added.
 */
public final class Deferral {
    static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Returned by a producer: nothing within this frame's deadline */
    static final Object PAUSE = new Object();

    /** Returned by a producer: it has no further recipe */
    static final Object END = new Object();

    /**
     * 2,000,000 ns is 2 ms; the log lines print it as 2.
     */
    static final long SLICE_NANOS = 2_000_000; // work per frame
    /**
     * Within a slice, recipes reach JEI in batches of at most 256. For example, 600 recipes in one
     * slice go in as 256, 256 and 88.
     */
    private static final int MAX_BATCH = 256;

    /**
     * No field here is synchronized. arm only proceeds on the render thread, and onRenderTick runs
     * from render-frame events.
     */
    private static boolean listening;
    private static boolean offThreadLogged;
    private static boolean armAnvil, armGrindstone;
    private static boolean snapshotting;

    interface Producer {
        /** the next recipe, END when finished, or PAUSE when the deadline is up */
        Object next(long deadline);
    }

    /**
     * One background job for one recipe type. added counts only its own recipes, not the held
     * ones.
     */
    private static final class Lane {
        final String name;
        final RecipeType<?> type;
        final Producer producer;
        RecipeManagerInternal target;
        boolean holding;
        final List<Object> held = new ArrayList<>();
        int added;

        Lane(String name, RecipeType<?> type, Producer producer) {
            this.name = name;
            this.type = type;
            this.producer = producer;
        }
    }

    private static final List<Lane> lanes = new ArrayList<>();
    private static boolean ownAdd;
    private static boolean running;
    private static long runningSince;
    private static long workNanos;
    private static long longestSliceNanos;
    // CPU time of the render thread, on which the slices run
    private static final ThreadMXBean THREADS = ManagementFactory.getThreadMXBean();
    private static long cpuNanos;
    private static int frames;
    private static int slicesOver16;
    private static int slicesOver50;
    private static int totalAdded;
    private static int finishedRuns;

    private Deferral() {
    }

    /** JEI is starting: stop an earlier job and arm both lanes, on the render thread only */
    public static void arm() {
        // Drops lanes from an earlier start before arming. stop also clears both arms, so an
        // off-thread return leaves nothing armed.
        stop("JEI started again");
        if (!RenderSystem.isOnRenderThread()) {
            if (!offThreadLogged) {
                offThreadLogged = true;
                LOGGER.info("Bons and Furious: jei_join_recipe_deferral steps aside: JEI is starting on thread {}, not the render thread (Just Enough Threads?); JEI builds its anvil and grindstone recipes itself", Thread.currentThread().getName());
            }
            return;
        }
        if (!listening) {
            listening = true;
            // Registered once for the process; while not running, onRenderTick returns at once.
            NeoForge.EVENT_BUS.addListener(Deferral::onRenderTick);
        }
        armAnvil = true;
        armGrindstone = true;
    }

    /** Both arms are dropped; lanes with a target hold other plugins' recipes from here on */
    public static void disarm() {
        armAnvil = false;
        armGrindstone = false;
        // Lanes without a target never hold; runtimeAvailable drops them anyway.
        for (Lane lane : lanes) {
            if (lane.target != null) {
                lane.holding = true;
            }
        }
    }

    /** consume the anvil arm exactly once */
    public static boolean takeAnvilArm() {
        // Read-and-clear: only the first caller after arm() gets true.
        boolean armed = armAnvil;
        armAnvil = false;
        return armed;
    }

    /** consume the grindstone arm exactly once */
    public static boolean takeGrindstoneArm() {
        boolean armed = armGrindstone;
        armGrindstone = false;
        return armed;
    }

    /**
     * Whether a snapshot is being taken; cleared when the job stops.
     */
    public static boolean snapshotting() {
        return snapshotting;
    }

    public static void snapshotting(boolean value) {
        snapshotting = value;
    }

    /**
     * Schedules the anvil enchanted-book recipes; the count of repair recipes, already
     * registered, is only logged.
     */
    public static void scheduleAnvil(Stream<IJeiAnvilRecipe> bookRecipes, int repairRecipes) {
        // The stream's iterator is pulled one recipe per producer call, so the books are generated
        // only as slices ask for them.
        lanes.add(new Lane("anvil enchanted-book", RecipeTypes.ANVIL, fromIterator(bookRecipes.iterator())));
        LOGGER.info("Bons and Furious: JEI deferral: {} anvil repair recipes registered with JEI's start; the anvil enchanted-book recipes follow in the background ({} ms per frame)", repairRecipes, SLICE_NANOS / 1_000_000);
    }

    /** Schedules the grindstone lane: repair recipes, then the disenchant recipes */
    public static void scheduleGrindstone(Iterator<IJeiGrindstoneRecipe> repairRecipes, GrindstoneDisenchant disenchantRecipes) {
        lanes.add(new Lane("grindstone", RecipeTypes.GRINDSTONE,
                concat(fromIterator(repairRecipes), disenchantRecipes::next)));
        LOGGER.info("Bons and Furious: JEI deferral: the grindstone recipes follow in the background ({} ms per frame)", SLICE_NANOS / 1_000_000);
    }

    /**
     * Replacement for {@code ingredients.stream().flatMap(mapper)} that materializes the
     * mapper's recipe stream only while the consumer asks for elements, so the generation
     * work spreads across frames.
     */
    public static Stream<IJeiAnvilRecipe> oneAtATime(Iterator<ItemStack> ingredients,
                                                     Function<ItemStack, Stream<IJeiAnvilRecipe>> mapper) {
        Iterator<IJeiAnvilRecipe> recipes = new Iterator<>() {
            private Iterator<IJeiAnvilRecipe> current = Collections.emptyIterator();

            @Override
            public boolean hasNext() {
                // Skips ingredients that map to an empty or null stream; answers false only when
                // the ingredients run out.
                while (!current.hasNext()) {
                    if (!ingredients.hasNext()) {
                        return false;
                    }
                    Stream<IJeiAnvilRecipe> next = mapper.apply(ingredients.next());
                    // Like Stream.flatMap, a null mapped stream counts as empty.
                    current = next == null ? Collections.emptyIterator() : next.iterator();
                }
                return true;
            }

            @Override
            public IJeiAnvilRecipe next() {
                // hasNext may advance to the next ingredient, so next() must go through it.
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return current.next();
            }
        };
        // Sequential and ORDERED, so recipes keep the order of their ingredients.
        return StreamSupport.stream(Spliterators.spliteratorUnknownSize(recipes, Spliterator.ORDERED), false);
    }

    private static Producer fromIterator(Iterator<?> it) {
        // Ignores the deadline and never returns PAUSE; only the slice loop's time check ends its
        // slice.
        return deadline -> it.hasNext() ? it.next() : END;
    }

    private static Producer concat(Producer first, Producer second) {
        return new Producer() {
            private boolean inFirst = true;

            @Override
            public Object next(long deadline) {
                if (inFirst) {
                    Object r = first.next(deadline);
                    // On END from the first producer, the switch is permanent and the second is
                    // asked in the same call, so no call is spent at the seam.
                    if (r != END) {
                        return r;
                    }
                    inFirst = false;
                }
                return second.next(deadline);
            }
        };
    }

    /**
     * The hook before JEI adds recipes. The first manager seen for a lane's type becomes
     * the lane's target; while the lane holds, further recipes of that type for the same
     * manager are kept in the lane. Other managers and types are left untouched.
     *
     * @return true when the batch was taken over
     */
    public static boolean beforeAdd(RecipeManagerInternal manager, RecipeType<?> type, List<?> recipes) {
        // During the deferral's own addRecipes call, nothing is held, so lane recipes never land
        // in held.
        if (ownAdd) {
            return false;
        }
        for (Lane lane : lanes) {
            // Only the first lane of a matching type decides; every branch below returns.
            if (!lane.type.equals(type)) {
                continue;
            }
            if (lane.target == null) {
                // The first manager seen becomes the target, and this batch still goes to JEI.
                lane.target = manager;
                return false;
            }
            // Batches for any other manager of the same type pass through.
            if (lane.holding && manager == lane.target) {
                // held until the lane finishes; returning true keeps it out of JEI's add
                lane.held.addAll(recipes);
                return true;
            }
            return false;
        }
        return false;
    }

    static void runtimeAvailable() {
        // A lane that never saw its registration has nowhere to add its recipes
        lanes.removeIf(lane -> {
            if (lane.target == null) {
                LOGGER.warn("Bons and Furious: JEI deferral: no {} registration was seen; those recipes are not added", lane.name);
                return true;
            }
            return false;
        });
        if (lanes.isEmpty()) {
            return;
        }
        // Per-run counters are reset here; finishedRuns is not.
        running = true;
        runningSince = System.nanoTime();
        workNanos = 0;
        longestSliceNanos = 0;
        cpuNanos = 0;
        frames = 0;
        slicesOver16 = 0;
        slicesOver50 = 0;
        totalAdded = 0;
    }

    static void runtimeUnavailable() {
        stop("JEI stopped");
    }

    private static void stop(String why) {
        // Logs only for a running job; lanes scheduled but not yet running are dropped silently.
        if (running && !lanes.isEmpty()) {
            LOGGER.info("Bons and Furious: JEI deferral: background job stopped with {} lane(s) unfinished ({})", lanes.size(), why);
        }
        lanes.clear();
        running = false;
        armAnvil = false;
        armGrindstone = false;
        snapshotting = false;
    }

    private static void add(Lane lane, List<?> recipes) {
        // try/finally so a throwing addRecipes cannot leave ownAdd true. That would let later
        // batches from other plugins bypass holding.
        ownAdd = true;
        try {
            lane.target.addRecipes(lane.type, recipes);
        } finally {
            ownAdd = false;
        }
        // Counted only after addRecipes returns.
        lane.added += recipes.size();
        totalAdded += recipes.size();
    }

    private static void finish(Lane lane) {
        // From here on, other plugins' batches for this type go straight to JEI, after the lane's
        // own recipes.
        lane.holding = false;
        int others = lane.held.size();
        if (others > 0) {
            // Held is cleared before the add, so a second finish after a throw cannot add the same
            // recipes twice.
            List<Object> copy = new ArrayList<>(lane.held);
            lane.held.clear();
            add(lane, copy);
            // Keeps added to the lane's own recipes: 500 own plus 30 held make 530, minus 30 gives
            // 500. totalAdded keeps 530.
            lane.added -= others;
        }
        LOGGER.info("Bons and Furious: JEI deferral: added {} {} recipes{}",
                lane.added, lane.name,
                others > 0 ? ", then " + others + " held " + lane.type.getUid() + " recipes of other plugins in their original order" : "");
    }

    static void onRenderTick(RenderFrameEvent.Post event) {
        if (!running) {
            return;
        }
        long start = System.nanoTime();
        long deadline = start + SLICE_NANOS;
        // Returns -1 when thread CPU timing is unsupported or disabled; this is checked before
        // summing.
        long cpuBefore = THREADS.getCurrentThreadCpuTime();
        long gcBefore = gcPauseMillis();
        int addedBefore = totalAdded;
        Lane lane = null;
        try {
            while (!lanes.isEmpty()) {
                lane = lanes.get(0);
                List<Object> batch = new ArrayList<>();
                // If the deadline has already passed before the first call, r stays PAUSE and the
                // lane resumes next frame.
                Object r = PAUSE;
                // The deadline is checked before each call, so a slice can overrun by one producer
                // call.
                while (System.nanoTime() < deadline) {
                    r = lane.producer.next(deadline);
                    if (r == END || r == PAUSE) {
                        break;
                    }
                    batch.add(r);
                    if (batch.size() == MAX_BATCH) {
                        add(lane, batch);
                        batch = new ArrayList<>();
                    }
                }
                if (!batch.isEmpty()) {
                    add(lane, batch);
                }
                // Only END finishes a lane; several lanes can finish in one frame if time remains.
                if (r != END) {
                    break; // deadline reached or the producer paused: go on next frame
                }
                finish(lane);
                lanes.remove(0);
            }
        } catch (RuntimeException | LinkageError e) {
            if (lane != null) {
                LOGGER.error("Bons and Furious: JEI deferral: the {} recipes failed after {}; the rest of them are not shown", lane.name, lane.added, e);
                try {
                    // finish may be what threw. It then runs again with held already empty.
                    finish(lane); // the held recipes of other plugins are still added
                } catch (RuntimeException | LinkageError e2) {
                    LOGGER.error("Bons and Furious: JEI deferral: could not add the held recipes of other plugins", e2);
                }
                // Only the failing lane is dropped; the other lanes go on next frame.
                lanes.remove(lane);
            }
        }
        // Includes any overrun past the deadline and the failure handling.
        long spent = System.nanoTime() - start;
        workNanos += spent;
        long cpuAfter = THREADS.getCurrentThreadCpuTime();
        if (cpuBefore >= 0 && cpuAfter >= 0) {
            cpuNanos += cpuAfter - cpuBefore;
        }
        frames++;
        longestSliceNanos = Math.max(longestSliceNanos, spent);
        // Slices over 16 ms are counted; those over 50 ms are also logged
        if (spent > 16_000_000) {
            slicesOver16++;
            // Collection times are cumulative milliseconds, so this difference is coarse.
            long gc = gcPauseMillis() - gcBefore;
            if (spent > 50_000_000) {
                slicesOver50++;
                LOGGER.info("Bons and Furious: JEI deferral: long slice {} ms ({}, {} recipes in it, {} ms of it GC pauses)", String.format(Locale.ROOT, "%.1f", spent / 1e6), lane != null ? lane.name : "-", totalAdded - addedBefore, gc);
            }
        }
        if (lanes.isEmpty()) {
            // The listener stays registered; from here on it returns at once.
            running = false;
            finishedRuns++;
            LOGGER.info("Bons and Furious: JEI deferral: done, {} recipes in {} s ({} ms of render-thread work, {} ms of it CPU, over {} frames, longest slice {} ms, {} slices over 16 ms, {} over 50 ms); nothing runs per frame from here on", totalAdded, String.format(Locale.ROOT, "%.1f", (System.nanoTime() - runningSince) / 1e9), workNanos / 1_000_000, cpuNanos / 1_000_000, frames, String.format(Locale.ROOT, "%.1f", longestSliceNanos / 1e6), slicesOver16, slicesOver50);
        }
    }

    private static long gcPauseMillis() {
        long total = 0;
        for (GarbageCollectorMXBean bean : ManagementFactory.getGarbageCollectorMXBeans()) {
            String name = bean.getName();
            if (name.contains("Concurrent") || name.contains("Cycles")) {
                continue; // concurrent cycles do not freeze the render thread
            }
            // getCollectionTime returns -1 when undefined; that is counted as 0.
            total += Math.max(0, bean.getCollectionTime());
        }
        return total;
    }

    /** whether lanes remain */
    public static boolean busy() {
        return !lanes.isEmpty();
    }

    /** the number of background runs that finished */
    public static int finishedRuns() {
        return finishedRuns;
    }

    public static int addedLastRun() {
        // Includes held recipes of other plugins; reset at the next runtimeAvailable that has
        // lanes.
        return totalAdded;
    }
}
