// Stand-in for Minecraft's StructureTemplate: only the members this project calls or its mixins name.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {
    private final List<Palette> palettes = new ArrayList<>();
    private final List<StructureEntityInfo> entityInfoList = new ArrayList<>();

    public void load(HolderGetter<Block> blockGetter, CompoundTag tag) {
        palettes.clear();
        entityInfoList.clear();
        // Only the single "palette" list is read; Minecraft also accepts a "palettes" list of
        // alternatives and reads "size".
        loadPalette(blockGetter, tag.getList("palette", Tag.TAG_COMPOUND), tag.getList("blocks", Tag.TAG_COMPOUND));
        ListTag entities = tag.getList("entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < entities.size(); i++) {
            ListTag pos = entities.getCompound(i).getList("blockPos", Tag.TAG_INT);
            entityInfoList.add(new StructureEntityInfo(new BlockPos(pos.getInt(0), pos.getInt(1), pos.getInt(2))));
        }
    }

    private void loadPalette(HolderGetter<Block> blockGetter, ListTag paletteTag, ListTag blocksTag) {
        List<BlockState> states = new ArrayList<>();
        for (int i = 0; i < paletteTag.size(); i++) {
            ResourceLocation name = ResourceLocation.parse(paletteTag.getCompound(i).getString("Name"));
            // Properties are ignored and an unknown block gives null, where Minecraft reads the
            // properties and falls back to air.
            states.add(blockGetter.get(ResourceKey.create(Registries.BLOCK, name)).map(h -> h.value().defaultBlockState()).orElse(null));
        }
        List<StructureBlockInfo> blocks = new ArrayList<>();
        for (int i = 0; i < blocksTag.size(); i++) {
            CompoundTag block = blocksTag.getCompound(i);
            ListTag pos = block.getList("pos", Tag.TAG_INT);
            blocks.add(new StructureBlockInfo(new BlockPos(pos.getInt(0), pos.getInt(1), pos.getInt(2)),
                    states.get(block.getInt("state")), block.contains("nbt") ? block.getCompound("nbt") : null));
        }
        palettes.add(new Palette(blocks));
    }

    public static final class Palette {
        private final List<StructureBlockInfo> blocks;

        Palette(List<StructureBlockInfo> blocks) { this.blocks = blocks; }

        public List<StructureBlockInfo> blocks() { return blocks; }
    }

    public record StructureBlockInfo(BlockPos pos, BlockState state, CompoundTag nbt) {
    }

    public static class StructureEntityInfo {
        public final BlockPos blockPos;

        public StructureEntityInfo(BlockPos blockPos) { this.blockPos = blockPos; }
    }
}
