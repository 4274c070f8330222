package bons.furious.mixin.flywheel_workers;

import bons.furious.patch.flywheel_workers.FlywheelParking;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.engine_room.flywheel.impl.task.ParallelTaskExecutor;
import dev.engine_room.flywheel.impl.task.ThreadGroupNotifier;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * The worker (consumer) side of the wake half — see {@link FlywheelParking}. Each thread lazily
 * claims a slot on first park while parking is enabled.
 *
 * require = 0: see ParallelTaskExecutorParkingMixin.
 */
@Mixin(targets = "dev.engine_room.flywheel.impl.task.ParallelTaskExecutor$WorkerThread", remap = false)
public abstract class WorkerThreadParkingMixin {

	/**
	 * This is the implicit outer-executor reference of the inner WorkerThread class.
	 */
	@Shadow
	@Final
	ParallelTaskExecutor this$0;

	/** Slot index + 1; 0 = unclaimed. */
	@Unique
	private int bons$slotPlusOne;

	@WrapOperation(method = "spinThenWait", require = 0, at = @At(value = "INVOKE",
			target = "Ldev/engine_room/flywheel/impl/task/ThreadGroupNotifier;awaitNotification()V"))
	private void bons$park(ThreadGroupNotifier notifier, Operation<Void> op) {
		// The cast holds because ParallelTaskExecutorParkingMixin makes every executor implement
		// Host.
		FlywheelParking.Host host = (FlywheelParking.Host) this$0;
		// The field defaults to 0, so slot is -1 until a slot has been claimed.
		int slot = bons$slotPlusOne - 1;
		// A slot is claimed at most once per thread, and only while parking is enabled. Otherwise
		// park receives -1.
		if (slot < 0 && FlywheelParking.enabled) {
			slot = host.bons$idle().assignSlot();
			bons$slotPlusOne = slot + 1;
		}
		FlywheelParking.park(host, slot, notifier, op);
	}

}
