/*
 * Checks that a structure template loaded through StructureTemplateManager.get drops air at its
 * top, and that two loads give block infos sharing position objects. A template read directly with
 * readStructure keeps all its blocks. The tower tag holds stone at y 0, air at y 1 to 3 and an
 * entity at y 2. Blocks are read from the template's private palettes list by reflection.
 */
package bons.furious.vanilla_template_memory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import org.junit.jupiter.api.Test;

class TemplateMemoryTest {
    private static final ResourceLocation TOWER = ResourceLocation.fromNamespaceAndPath("test", "tower");

    private static CompoundTag with(String key, Tag value) {
        CompoundTag tag = new CompoundTag();
        tag.put(key, value);
        return tag;
    }

    private static ListTag list(Tag... tags) {
        ListTag list = new ListTag();
        for (Tag t : tags) list.add(t);
        return list;
    }

    /**
     * A block entry gives position (0, y, 0) and the palette index of its state: 0 for stone and 1
     * for air in tower's palette.
     */
    private static CompoundTag block(int y, int state) {
        CompoundTag tag = with("pos", list(IntTag.valueOf(0), IntTag.valueOf(y), IntTag.valueOf(0)));
        tag.put("state", IntTag.valueOf(state));
        return tag;
    }

    /** Stone at y 0, air at y 1 to 3, an entity at y 2. */
    private static CompoundTag tower() {
        // Palette order fixes the indices that the blocks refer to: index 0 is test:stone and
        // index 1 is minecraft:air.
        CompoundTag tag = with("palette", list(with("Name", StringTag.valueOf("test:stone")), with("Name", StringTag.valueOf("minecraft:air"))));
        tag.put("blocks", list(block(0, 0), block(1, 1), block(2, 1), block(3, 1)));
        tag.put("entities", list(with("blockPos", list(IntTag.valueOf(0), IntTag.valueOf(2), IntTag.valueOf(0)))));
        return tag;
    }

    private static List<StructureTemplate.StructureBlockInfo> blocks(StructureTemplate template) throws ReflectiveOperationException {
        Field palettes = StructureTemplate.class.getDeclaredField("palettes");
        palettes.setAccessible(true);
        // Only the first palette is read; the tower has just one.
        return ((List<StructureTemplate.Palette>) palettes.get(template)).get(0).blocks();
    }

    private static StructureTemplateManager manager() {
        Block stone = new Block();
        return new StructureTemplateManager(new HolderGetter<>() {
            @Override
            public Optional<Holder.Reference<Block>> get(ResourceKey<Block> key) {
                // Any key whose path is air resolves to Blocks.AIR, and every other key resolves
                // to one shared Block, so test:stone needs no registry entry.
                return Optional.of(new Holder.Reference<Block>(key, key.location().getPath().equals("air") ? Blocks.AIR : stone) {});
            }
        }, Map.of(TOWER, tower()));
    }

    @Test
    void resourceTemplateDropsTopAirAndSharesPositions() throws ReflectiveOperationException {
        StructureTemplateManager manager = manager();
        List<StructureTemplate.StructureBlockInfo> first = blocks(manager.get(TOWER).orElseThrow());
        List<StructureTemplate.StructureBlockInfo> second = blocks(manager.get(TOWER).orElseThrow());
        // Four blocks go in and three come out. Only the air at y 3 goes, while the air at y 2,
        // where the entity stands, stays as the last block.
        assertEquals(3, first.size());
        assertEquals(2, first.get(2).pos().getY());
        assertSame(first.get(1).pos(), second.get(1).pos());
    }

    @Test
    void templateOutsideAResourceLoadKeepsItsAir() throws ReflectiveOperationException {
        // Reading the same tag with readStructure, outside a resource load, keeps all four blocks.
        assertEquals(4, blocks(manager().readStructure(tower())).size());
    }
}
