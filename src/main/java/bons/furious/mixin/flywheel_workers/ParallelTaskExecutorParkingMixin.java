package bons.furious.mixin.flywheel_workers;

import bons.furious.patch.flywheel_workers.FlywheelParking;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.engine_room.flywheel.impl.task.ParallelTaskExecutor;
import dev.engine_room.flywheel.impl.task.ThreadGroupNotifier;

import java.util.Deque;
import java.util.concurrent.atomic.AtomicBoolean;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adaptive worker parking for Flywheel's task pool — see {@link FlywheelParking}.
 *
 * require = 0 throughout: if a target is missing, the stock wake path stays in place.
 */
@Mixin(value = ParallelTaskExecutor.class, remap = false)
public abstract class ParallelTaskExecutorParkingMixin implements FlywheelParking.Host {

	/**
	 * These shadowed fields are exposed through the Host getters below so FlywheelParking can read
	 * this executor's state.
	 */
	@Shadow
	@Final
	private Deque<Runnable> taskQueue;

	@Shadow
	@Final
	private AtomicBoolean running;

	@Shadow
	@Final
	private int threadCount;

	/**
	 * There is one Idle per executor, and every worker of this executor claims its slot from it
	 * (WorkerThreadParkingMixin).
	 */
	@Unique
	private final FlywheelParking.Idle bons$parking = new FlywheelParking.Idle();

	@Override
	public FlywheelParking.Idle bons$idle() {
		return bons$parking;
	}

	@Override
	public Deque<Runnable> bons$taskQueue() {
		return taskQueue;
	}

	@Override
	public AtomicBoolean bons$running() {
		return running;
	}

	@Override
	public int bons$threadCount() {
		return threadCount;
	}

	/** Submissions in execute() wake workers through FlywheelParking instead of the plain notification. */
	@WrapOperation(method = "execute", require = 0, at = @At(value = "INVOKE",
			target = "Ldev/engine_room/flywheel/impl/task/ThreadGroupNotifier;postNotification()V"))
	private void bons$wakeOneWorker(ThreadGroupNotifier notifier, Operation<Void> op) {
		// op is handed over so FlywheelParking can still fall back to the original
		// postNotification.
		FlywheelParking.notifyWorkers(this, notifier, op);
	}

	/** The stop path's notifyAll goes through FlywheelParking so parked workers are woken as well. */
	@WrapOperation(method = "stopWorkers", require = 0, at = @At(value = "INVOKE",
			target = "Ljava/lang/Object;notifyAll()V"))
	private void bons$wakeAllWorkers(Object taskLock, Operation<Void> op) {
		// taskLock is the receiver of the wrapped notifyAll. It is passed with op so the original
		// notification can still run.
		FlywheelParking.stopNotify(this, taskLock, op);
	}

	/** After the workers are stopped, FlywheelParking releases the slots they held. */
	@Inject(method = "stopWorkers", require = 0, at = @At("RETURN"))
	private void bons$freeSlots(CallbackInfo ci) {
		// Injected at RETURN, so slots are released only after the stop path's wake-up has been
		// issued.
		FlywheelParking.afterStop(this);
	}

}
