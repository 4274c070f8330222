// Stand-in for Minecraft's BlockBehaviour: only the members this project calls or its mixins name.
package net.minecraft.world.level.block.state;

import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    public abstract static class BlockStateBase {
        public abstract Block getBlock();

        public Holder<Block> getBlockHolder() { return null; }

        public boolean is(Block block) { return getBlock() == block; }

        public Stream<TagKey<Block>> getTags() { return Stream.empty(); }

        public boolean isAir() { return getBlock() == Blocks.AIR; }

        public boolean canOcclude() { return false; }

        public boolean canBeReplaced() { return false; }

        public boolean hasBlockEntity() { return false; }

        public boolean hasLargeCollisionShape() { return false; }

        public long getSeed(BlockPos pos) { return 0L; }

        public FluidState getFluidState() { return null; }

        public boolean isSolidRender(BlockGetter level, BlockPos pos) { return false; }

        public VoxelShape getShape(BlockGetter level, BlockPos pos) { return null; }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return null; }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) { return null; }

        public VoxelShape getInteractionShape(BlockGetter level, BlockPos pos) { return null; }

        public <T extends Comparable<T>> boolean hasProperty(Property<T> property) { return false; }

        public <T extends Comparable<T>> T getValue(Property<T> property) { return null; }
    }
}
