package bons.furious.patch.vanilla_frame_budget;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.logging.LogUtils;

import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.util.thread.BlockableEventLoop;

import org.slf4j.Logger;

/**
 * Limits how long a client frame spends on queued tasks and light setup, and moves ambient block
 * particles of a client tick to the start of the next frame.
 */
public final class FrameBudget {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The time a frame may spend handling received work before it has to start drawing.
     *
     * <p>One task is handled regardless, so a backlog can never be left standing.
     */
    public static final long BASE_NANOS = 500_000;

    /**
     * What one more queued task adds to that budget, so the budget grows with the backlog.
     */
    public static final long PER_ITEM_NANOS = 20_000;

    // Read from -Dbons_and_furious.<name>; on unless set to false.

    public static volatile boolean tasksEnabled = flag("vanillaFrameTaskBudget");
    public static volatile boolean lightEnabled = flag("vanillaLightPollBudget");
    public static volatile boolean ambientEnabled = flag("vanillaAmbientParticleDefer");

    public static volatile long taskDrains;
    public static volatile long taskDrainsDeferred;
    public static volatile long tasksDeferred;
    public static volatile long tasksFlushedAtLeave;
    public static volatile long lightPolls;
    public static volatile long lightPollsDeferred;
    public static volatile long lightJobsDeferred;

    public static volatile long ambientDeferred;
    public static volatile long ambientRunEarly;
    public static volatile long ambientDropped;

    private static boolean announcedTasks;
    private static boolean announcedLight;
    private static boolean announcedAmbient;

    /** How many tasks the last budgeted drain left queued, or none if the last drain was vanilla. */
    private static int backlog;

    private static boolean lightBudgeted;
    private static long lightDeadline;
    private static int lightPolled;

    /**
     * The pending coordinates mean something only while pendingLevel is non-null.
     */
    private static ClientLevel pendingLevel;
    private static int pendingX;
    private static int pendingY;
    private static int pendingZ;

    private FrameBudget() {
    }

    private static boolean flag(String camelName) {
        return !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + camelName, "true"));
    }

    /**
     * The time one frame may spend on a backlog of {@code queued} tasks.
     */
    public static long budgetNanos(int queued) {
        // Negative counts are treated as zero. For example, 100 queued tasks give 500_000 + 20_000
        // * 100 = 2_500_000 ns, which is 2.5 ms.
        return BASE_NANOS + PER_ITEM_NANOS * Math.max(0, queued);
    }

    /**
     * Whether this frame goes through the budget at all.
     *
     * <p>Frames without a level or player, with an overlay, or behind a loading screen are left to
     * vanilla.
     */
    public static boolean active(Minecraft mc) {
        if (mc == null || mc.level == null || mc.player == null || mc.getOverlay() != null) {
            return false;
        }
        Screen screen = mc.screen;
        return !(screen instanceof ReceivingLevelScreen) && !(screen instanceof LevelLoadingScreen);
    }

    /**
     * Drains the game's task queue within the frame budget instead of draining it whole.
     */
    public static void runAllTasks(Minecraft mc, Operation<Void> original) {
        if (!tasksEnabled || !active(mc)) {
            // Clearing the backlog here stops beforeDropAllTasks from flushing a count left by an
            // older budgeted drain.
            backlog = 0;
            original.call(mc);
            return;
        }
        // What is left stays queued and runs in a later frame, in order.
        int left = drainBudgeted(mc, mc.getPendingTasksCount());
        backlog = left;
        taskDrains++;
        if (left > 0) {
            taskDrainsDeferred++;
            tasksDeferred += left;
            if (!announcedTasks) {
                announcedTasks = true;
                LOGGER.info("Bons and Furious: vanilla_frame_task_budget applies "
                        + "(a frame handles queued packets and tasks for at most 0.5 ms + 0.02 ms per "
                        + "queued task; {} of them wait for the next frame, in order)", left);
            }
        }
    }

    /**
     * Handles queued work until the frame has spent its share, and reports how much is still waiting.
     *
     * <p>Each task is polled before the clock is checked, so at least one task is handled.
     */
    public static int drainBudgeted(BlockableEventLoop<?> loop, int queued) {
        long deadline = System.nanoTime() + budgetNanos(queued);
        while (loop.pollTask()) {
            // Comparing the difference keeps the check correct if nanoTime wraps. The clock is
            // read after each poll, so one task always runs.
            if (System.nanoTime() - deadline >= 0) {
                return loop.getPendingTasksCount();
            }
        }
        // pollTask returning false means the queue emptied within budget.
        return 0;
    }

    /**
     * Runs the tasks the last budgeted drain left queued before the queue is dropped, unless this
     * is called from within a running task. The backlog is cleared either way.
     */
    public static void beforeDropAllTasks(Minecraft mc, Operation<Void> original) {
        int n = backlog;
        // Cleared before flushing, so a nested call cannot flush the same backlog twice.
        backlog = 0;
        // Nothing is flushed from inside a running task, or when the client does not implement the
        // probe.
        if (n > 0 && tasksEnabled && mc instanceof RunningTaskProbe probe && !probe.bons$runningTask()) {
            // Runs at most the number of tasks left by the last drain, and stops early if the
            // queue runs dry.
            while (n-- > 0 && mc.pollTask()) {
                tasksFlushedAtLeave++;
            }
        }
        original.call(mc);
    }

    /**
     * Starts the light poll budget for this pass when on the game thread in an active frame, and
     * returns the queue size unchanged.
     */
    public static int lightQueueSize(Deque<Runnable> queue, Operation<Integer> original) {
        int size = original.call(queue);
        Minecraft mc = Minecraft.getInstance();
        // Recomputed on every size call, so each pass starts a fresh budget. Passes off the game
        // thread are never budgeted.
        lightBudgeted = lightEnabled && mc != null && mc.isSameThread() && active(mc);
        if (lightBudgeted) {
            lightDeadline = System.nanoTime() + budgetNanos(size);
            lightPolled = 0;
            lightPolls++;
        }
        return size;
    }

    /**
     * Takes one setup job per poll until the budget is spent, then returns null and leaves the
     * rest queued for the next frame.
     */
    public static Object lightPoll(Deque<Runnable> queue, Operation<Object> original) {
        // lightPolled > 0 lets at least one job through per pass. Once the deadline passes, the
        // budget ends for this pass.
        if (lightBudgeted && lightPolled > 0 && System.nanoTime() - lightDeadline >= 0) {
            lightBudgeted = false;
            int left = queue.size();
            if (left > 0) {
                lightPollsDeferred++;
                lightJobsDeferred += left;
                if (!announcedLight) {
                    announcedLight = true;
                    LOGGER.info("Bons and Furious: vanilla_light_poll_budget applies "
                            + "(a frame sets up received light for at most 0.5 ms + 0.02 ms per queued "
                            + "job; {} jobs wait for the next frame, in order)", left);
                }
                // A null poll ends the caller's loop as if the deque were empty, leaving the rest
                // queued.
                return null;
            }
        }
        lightPolled++;
        return original.call(queue);
    }

    /**
     * Holds this ambient particle pass for the next frame and returns whether the caller should
     * run it now instead.
     *
     * <p>A pass already held for the same level runs now; one held for another level is dropped.
     */
    public static boolean animateTickNow(ClientLevel level, int x, int y, int z) {
        if (!ambientEnabled) {
            return true;
        }
        ClientLevel older = pendingLevel;
        // At most one pass is held at a time. An older pass for this level runs now, before the
        // new one takes its place.
        if (older != null) {
            pendingLevel = null;
            if (older == level) {
                ambientRunEarly++;
                older.animateTick(pendingX, pendingY, pendingZ);
            } else {
                ambientDropped++;
            }
        }
        pendingLevel = level;
        pendingX = x;
        pendingY = y;
        pendingZ = z;
        ambientDeferred++;
        if (!announcedAmbient) {
            announcedAmbient = true;
            LOGGER.info("Bons and Furious: vanilla_ambient_particle_defer applies "
                    + "(ambient block particles of a client tick spawn at the start of the next frame)");
        }
        // False tells the caller to skip the pass this tick.
        return false;
    }

    /**
     * Runs the held particle pass at the start of the frame.
     *
     * <p>Dropped when the level was replaced or the player or the game mode is gone.
     */
    public static void runDeferredAnimateTick(Minecraft mc) {
        ClientLevel level = pendingLevel;
        if (level == null) {
            return;
        }
        pendingLevel = null;
        // The held pass is dropped if the level was swapped or the player or game mode is gone.
        if (mc.level != level || mc.player == null || mc.gameMode == null) {
            ambientDropped++;
            return;
        }
        ProfilerFiller profiler = mc.getProfiler();
        profiler.push("animateTick");
        // The finally block pops the profiler even if animateTick throws, keeping push and pop
        // balanced.
        try {
            level.animateTick(pendingX, pendingY, pendingZ);
        } finally {
            profiler.pop();
        }
    }

    public interface RunningTaskProbe {
        boolean bons$runningTask();
    }

    // Exposed for tests.

    public static Object pendingForTest() {
        ClientLevel level = pendingLevel;
        // Returns level, x, y, z in that order, or null when nothing is held.
        return level == null ? null : new Object[] {level, pendingX, pendingY, pendingZ};
    }

    public static int backlogForTest() {
        return backlog;
    }
}
