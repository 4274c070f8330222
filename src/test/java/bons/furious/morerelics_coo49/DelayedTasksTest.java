/*
 * Checks two behaviours of DelayedTaskManager's static task list. First, a task that adds another
 * task during a server tick must not see the new one run on that same tick. With MrTasks off, the
 * same pattern throws ConcurrentModificationException. Second, posting ServerStoppedEvent must
 * empty the list and clear TwinFangs.inDualStrike.
 */
package bons.furious.morerelics_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.morerelics_coo49.MrTasks;
import com.blorb.morerelics.helper.DelayedTaskManager;
import com.blorb.morerelics.relics.TwinFangs;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.junit.jupiter.api.Test;

class DelayedTasksTest {
    private static void tick() {
        // The tick event is built with a supplier answering true and a null server, and handed to
        // onServerEvent directly rather than through the bus.
        DelayedTaskManager.onServerEvent(new ServerTickEvent.Pre(() -> true, null));
    }

    @Test
    void aTaskAddedByATaskRunsFromTheNextTick() {
        List<String> ran = new ArrayList<>();
        // tasks is static and shared, so it is emptied before counting.
        DelayedTaskManager.tasks.clear();
        DelayedTaskManager.tasks.add(() -> {
            ran.add("first");
            DelayedTaskManager.tasks.add(() -> ran.add("second"));
        });
        // Only the first task runs; the one it appended waits.
        tick();
        assertEquals(List.of("first"), ran);
        // The next tick runs the appended task and leaves the list empty.
        tick();
        assertEquals(List.of("first", "second"), ran);
        assertTrue(DelayedTaskManager.tasks.isEmpty());

        DelayedTaskManager.tasks.add(() -> DelayedTaskManager.tasks.add(() -> {}));
        MrTasks.enabled = false;
        try {
            // Disabled, the append made during the tick surfaces as
            // ConcurrentModificationException.
            assertThrows(ConcurrentModificationException.class, DelayedTasksTest::tick);
        } finally {
            MrTasks.enabled = true;
            // Clearing here removes the task left behind when the tick threw.
            DelayedTaskManager.tasks.clear();
        }
    }

    @Test
    void serverStopDropsPendingTasksAndTheDualStrike() {
        DelayedTaskManager.tasks.add(() -> {});
        TwinFangs.inDualStrike = true;
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(null));
        assertTrue(DelayedTaskManager.tasks.isEmpty());
        assertFalse(TwinFangs.inDualStrike);
    }
}
