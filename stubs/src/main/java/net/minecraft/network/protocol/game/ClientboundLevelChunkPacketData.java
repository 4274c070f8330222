// Stand-in for Minecraft's ClientboundLevelChunkPacketData: only the members this project calls or its mixins name.
package net.minecraft.network.protocol.game;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public class ClientboundLevelChunkPacketData {
    public static class BlockEntityInfo {
        public static BlockEntityInfo create(BlockEntity blockEntity) {
            handler$zza000$supplementaries$sendBlockEntityCaps(blockEntity, new CallbackInfoReturnable<>("create", false));
            return new BlockEntityInfo();
        }

        // Supplementaries' handler as its ChunkHolderMixin merges it: queues the antique-ink sync task on the server.
        private static void handler$zza000$supplementaries$sendBlockEntityCaps(BlockEntity te, CallbackInfoReturnable<BlockEntityInfo> cir) {
            if (te.getLevel() instanceof ServerLevel level) level.getServer().execute(() -> {});
        }
    }
}
