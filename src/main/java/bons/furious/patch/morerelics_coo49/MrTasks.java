package bons.furious.patch.morerelics_coo49;

import com.blorb.morerelics.helper.DelayedTaskManager;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Coordination: when the server stops, it empties More Relics' {@code DelayedTaskManager
 * .tasks} list and resets {@code TwinFangs.inDualStrike} to false.
 */
public final class MrTasks {

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	/** Whether the guard is on. */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(
			System.getProperty("bons_and_furious.morerelicsDelayedTaskSafety", "true"));

	/** Whether {@link #onServerStopped} was successfully subscribed. */
	public static volatile boolean installed;

	/** The tasks discarded over the process lifetime (diagnostic). */
	public static long dropped;

	private static volatile boolean announced;

	private static MethodHandle inDualStrike;
	private static boolean looked;

	private MrTasks() {
	}

	/**
	 * The guarded iterator for a task drain. The list is walked by index up to the size it had
	 * when the walk began, in a {@link Pass}, so tasks added during the walk neither throw
	 * {@code ConcurrentModificationException} nor get visited, and a task the drain removes
	 * through the walk leaves the list itself.
	 */
	public static Iterator passIterator(List tasks, Operation<Iterator> original) {
		// When off, or when there is no list, the original iterator call runs with the argument
		// unchanged.
		if (!enabled || tasks == null) {
			return original.call(tasks);
		}
		return new Pass(tasks);
	}

	/** A walk by index over the elements a list held when the walk was created. */
	static final class Pass implements Iterator {

		private final List<?> tasks;
		/**
		 * The size taken here, less the removals, so tasks appended during the walk are not visited.
		 */
		private int end;

		private int next;

		Pass(List<?> tasks) {
			this.tasks = tasks;
			this.end = tasks.size();
		}

		@Override
		public boolean hasNext() {
			return next < end;
		}

		@Override
		public Object next() {
			if (next >= end) {
				throw new NoSuchElementException();
			}
			return tasks.get(next++);
		}

		@Override
		public void remove() {
			// The task last handed out leaves the list; the walk's indices move back with it.
			tasks.remove(--next);
			end--;
		}
	}

	/**
	 * Subscribes the server-stop listener. Idempotent.
	 */
	public static synchronized void install() {
		// installed becomes true only after addListener returns, so a failed attempt lets a later
		// call try again.
		if (installed) {
			return;
		}
		try {
			NeoForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ServerStoppedEvent.class,
					MrTasks::onServerStopped);
			installed = true;
		} catch (Throwable t) {
			LOGGER.warn("Bons and Furious: morerelics_delayed_task_safety could not register its server-stop listener ({}); More Relics' task list is not emptied when a world closes", t.toString());
		}
	}

	/**
	 * Empties the global task list and clears the twin-fangs flag when the server stops.
	 */
	public static void onServerStopped(ServerStoppedEvent event) {
		if (!enabled) {
			return;
		}
		List<?> tasks = DelayedTaskManager.tasks;
		// A null list counts as zero tasks dropped.
		int n = tasks == null ? 0 : tasks.size();
		if (n > 0) {
			tasks.clear();
		}
		// This adds up across stops: 3 tasks at one stop and 2 at the next give 5.
		dropped += n;
		// This runs on every enabled stop, even when no task was pending.
		resetTwinFangs();
		// Only the first stop that drops tasks is logged; later drops show only in dropped.
		if (n > 0 && !announced) {
			announced = true;
			LOGGER.info("Bons and Furious: morerelics_delayed_task_safety dropped {} More Relics task(s) still pending when the server stopped", n);
		}
	}

	/**
	 * Sets the twin-fangs flag back to false through a static setter handle, looked up once.
	 */
	private static void resetTwinFangs() {
		if (!looked) {
			// This is set before the lookup, so a failed lookup is not retried and its warning
			// appears once.
			looked = true;
			try {
				// Passing false loads the class without running its static initialiser, through
				// the loader that holds DelayedTaskManager.
				Class<?> c = Class.forName("com.blorb.morerelics.relics.TwinFangs", false,
						DelayedTaskManager.class.getClassLoader());
				inDualStrike = MethodHandles.lookup().findStaticSetter(c, "inDualStrike", boolean.class);
			} catch (Throwable t) {
				LOGGER.warn("Bons and Furious: morerelics_delayed_task_safety cannot reach TwinFangs.inDualStrike ({}); it is not reset at server stops", t.toString());
			}
		}
		if (inDualStrike != null) {
			try {
				// invokeExact needs the call type to be (boolean)void, which the literal false
				// matches.
				inDualStrike.invokeExact(false);
			} catch (Throwable t) {
				LOGGER.warn("Bons and Furious: morerelics_delayed_task_safety could not reset TwinFangs.inDualStrike ({})", t.toString());
			}
		}
	}
}
