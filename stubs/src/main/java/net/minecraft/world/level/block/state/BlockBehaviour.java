// Stand-in for Minecraft's BlockBehaviour: only the members this project calls or its mixins name.
package net.minecraft.world.level.block.state;

import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import net.minecraft.world.phys.shapes.Shapes;

public abstract class BlockBehaviour {
    public abstract static class BlockStateBase {
        public abstract Block getBlock();

        public Holder<Block> getBlockHolder() { return null; }

        public boolean is(Block block) { return getBlock() == block; }

        public Stream<TagKey<Block>> getTags() { return Stream.empty(); }

        public boolean isAir() { return getBlock() == Blocks.AIR; }

        public boolean canOcclude() {
            CallbackInfoReturnable<Boolean> cir = new CallbackInfoReturnable<>("canOcclude", true);
            handler$zzd000$copycats$customOcclusion(cir);
            // Because getBlockHolder is always null in this stub, the handler never sets a value
            // and this returns false for every state, whereas Minecraft returns the occlusion flag
            // from the block's properties.
            return cir.isCancelled() && cir.getReturnValueZ();
        }

        // Copycats+' handler as its BlockStateBaseMixin merges it: a copycat_base state decides its own occlusion.
        private void handler$zzd000$copycats$customOcclusion(CallbackInfoReturnable<Boolean> cir) {
            Holder<Block> holder = getBlockHolder();
            if (holder != null && holder.is(COPYCAT_BASE)) cir.setReturnValue(true);
        }

        private static final ResourceLocation COPYCAT_BASE = ResourceLocation.fromNamespaceAndPath("create", "copycat_base");

        public boolean canBeReplaced() { return false; }

        public boolean hasBlockEntity() { return false; }

        public boolean hasLargeCollisionShape() { return false; }

        public long getSeed(BlockPos pos) { return 0L; }

        public FluidState getFluidState() { return null; }

        public boolean isSolidRender(BlockGetter level, BlockPos pos) { return false; }

        public VoxelShape getShape(BlockGetter level, BlockPos pos) { return null; }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return null; }

        /**
         * Only air or a full cube here; Minecraft asks the block for its own collision shape.
         */
        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) { return isAir() ? Shapes.empty() : Shapes.block(); }

        public VoxelShape getInteractionShape(BlockGetter level, BlockPos pos) { return null; }

        public <T extends Comparable<T>> boolean hasProperty(Property<T> property) { return false; }

        public <T extends Comparable<T>> T getValue(Property<T> property) { return null; }
    }
}
