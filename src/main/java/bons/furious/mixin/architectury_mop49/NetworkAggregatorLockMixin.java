/*
 * Wraps four registration entry points of NetworkAggregator with the same guard: receiver
 * registration by id or by payload type, and S2C type registration by id or by payload type. Each
 * wrapper reads ReceiverLock.enabled on every call. When it is false, the original runs directly.
 * Otherwise ReceiverLock.announce runs first, and then the original runs while holding the monitor
 * of ReceiverLock.LOCK. Because all four share that single monitor, a receiver registration on one
 * thread cannot overlap an S2C type registration on another.
 */
package bons.furious.mixin.architectury_mop49;

import bons.furious.patch.architectury_mop49.ReceiverLock;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.architectury.networking.NetworkManager;
import dev.architectury.networking.transformers.PacketTransformer;

import java.util.List;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(targets = "dev.architectury.impl.NetworkAggregator", remap = false)
public abstract class NetworkAggregatorLockMixin {

    // When enabled, every registration is serialized under the shared ReceiverLock.

    @WrapMethod(method = "registerReceiver(Ldev/architectury/networking/NetworkManager$Side;Lnet/minecraft/resources/ResourceLocation;Ljava/util/List;Ldev/architectury/networking/NetworkManager$NetworkReceiver;)V")
    private static void bons$architecturyMop49LockedReceiverById(
            NetworkManager.Side side, ResourceLocation id,
            List<PacketTransformer> transformers,
            NetworkManager.NetworkReceiver receiver,
            Operation<Void> original) {
        // Checked on every call, so flipping enabled affects the next registration only, not one
        // already past this check.
        if (!ReceiverLock.enabled) {
            original.call(side, id, transformers, receiver);
            return;
        }
        // Called before entering synchronized, so it runs even while another thread holds the lock
        // and this one is about to wait.
        ReceiverLock.announce();
        // Java monitors are reentrant, so if the original registration calls another wrapped
        // method on this thread it re-enters instead of deadlocking. The lock is also released if
        // original throws.
        synchronized (ReceiverLock.LOCK) {
            original.call(side, id, transformers, receiver);
        }
    }

    @WrapMethod(method = "registerReceiver(Ldev/architectury/networking/NetworkManager$Side;Lnet/minecraft/network/protocol/common/custom/CustomPacketPayload$Type;Lnet/minecraft/network/codec/StreamCodec;Ljava/util/List;Ldev/architectury/networking/NetworkManager$NetworkReceiver;)V")
    private static void bons$architecturyMop49LockedReceiverByType(
            NetworkManager.Side side, CustomPacketPayload.Type type,
            StreamCodec codec, List<PacketTransformer> transformers,
            NetworkManager.NetworkReceiver receiver,
            Operation<Void> original) {
        if (!ReceiverLock.enabled) {
            original.call(side, type, codec, transformers, receiver);
            return;
        }
        ReceiverLock.announce();
        synchronized (ReceiverLock.LOCK) {
            original.call(side, type, codec, transformers, receiver);
        }
    }

    @WrapMethod(method = "registerS2CType(Lnet/minecraft/resources/ResourceLocation;Ljava/util/List;)V")
    private static void bons$architecturyMop49LockedS2CTypeById(
            ResourceLocation id, List<PacketTransformer> transformers,
            Operation<Void> original) {
        if (!ReceiverLock.enabled) {
            original.call(id, transformers);
            return;
        }
        ReceiverLock.announce();
        synchronized (ReceiverLock.LOCK) {
            original.call(id, transformers);
        }
    }

    @WrapMethod(method = "registerS2CType(Lnet/minecraft/network/protocol/common/custom/CustomPacketPayload$Type;Lnet/minecraft/network/codec/StreamCodec;Ljava/util/List;)V")
    private static void bons$architecturyMop49LockedS2CTypeByType(
            CustomPacketPayload.Type type, StreamCodec codec,
            List<PacketTransformer> transformers,
            Operation<Void> original) {
        // Same guard as the other three wrappers, so payload-type S2C registration waits on the
        // same lock.
        if (!ReceiverLock.enabled) {
            original.call(type, codec, transformers);
            return;
        }
        ReceiverLock.announce();
        synchronized (ReceiverLock.LOCK) {
            original.call(type, codec, transformers);
        }
    }
}
