package bons.furious.patch.mobgrindingutils_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.AABB;

import org.apache.logging.log4j.LogManager;

/**
 * mobgrindingutils_inhibitor_scan: the Enderman inhibitor check looks for an active Ender
 * Inhibitor within 8 blocks of the entity's bounding box section by section, leaving out
 * sections that hold only air or no inhibitor at all, instead of reading every block through
 * the level.
 */
public final class InhibitorScan {

    /** On unless -Dbons_and_furious.mobgrindingutilsInhibitorScan=false. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.mobgrindingutilsInhibitorScan", "true"));

    /** The block of an active Ender Inhibitor. */
    static final ResourceLocation ACTIVE = ResourceLocation.fromNamespaceAndPath("mob_grinding_utils", "ender_inhibitor_on");

    /** How far the inhibitor reaches beyond the entity's bounding box, in blocks. */
    static final int REACH = 8;

    private static volatile boolean announced;

    private InhibitorScan() {}

    /**
     * Whether an active Ender Inhibitor stands within reach of the entity. The original check
     * answers when the switch is off, or when the scan cannot tell: no level, box or inhibitor
     * block, or a chunk in reach that is not loaded.
     */
    public static boolean isInhibited(LivingEntity entity, Operation<Boolean> original) {
        if (!enabled) {
            return original.call(entity);
        }
        Level level = entity.level();
        AABB box = entity.getBoundingBox();
        if (level == null || box == null || !BuiltInRegistries.BLOCK.containsKey(ACTIVE)) {
            return original.call(entity);
        }
        ChunkSource source = level.getChunkSource();
        if (source == null) {
            return original.call(entity);
        }
        Block active = BuiltInRegistries.BLOCK.get(ACTIVE);
        box = box.inflate(REACH);
        int minX = Mth.floor(box.minX), minY = Mth.floor(box.minY), minZ = Mth.floor(box.minZ);
        int maxX = Mth.floor(box.maxX), maxY = Mth.floor(box.maxY), maxZ = Mth.floor(box.maxZ);
        int chunksX = (maxX >> 4) - (minX >> 4) + 1;
        LevelChunk[] chunks = new LevelChunk[chunksX * ((maxZ >> 4) - (minZ >> 4) + 1)];
        // All chunks first: one that is not loaded leaves the answer to the original.
        for (int i = 0; i < chunks.length; i++) {
            chunks[i] = source.getChunkNow((minX >> 4) + i % chunksX, (minZ >> 4) + i / chunksX);
            if (chunks[i] == null) {
                return original.call(entity);
            }
        }
        for (int i = 0; i < chunks.length; i++) {
            int baseX = ((minX >> 4) + i % chunksX) << 4, baseZ = ((minZ >> 4) + i / chunksX) << 4;
            LevelChunkSection[] sections = chunks[i].getSections();
            for (int sy = minY >> 4; sy <= maxY >> 4; sy++) {
                int index = level.getSectionIndex(sy << 4);
                if (index < 0 || index >= sections.length) {
                    continue;
                }
                LevelChunkSection section = sections[index];
                if (section == null || section.hasOnlyAir() || !section.maybeHas(state -> state.is(active))) {
                    continue;
                }
                int y0 = Math.max(minY, sy << 4), y1 = Math.min(maxY, (sy << 4) + 15);
                int x0 = Math.max(minX, baseX), x1 = Math.min(maxX, baseX + 15);
                int z0 = Math.max(minZ, baseZ), z1 = Math.min(maxZ, baseZ + 15);
                for (int y = y0; y <= y1; y++) {
                    for (int z = z0; z <= z1; z++) {
                        for (int x = x0; x <= x1; x++) {
                            if (section.getBlockState(x & 15, y & 15, z & 15).is(active)) {
                                announce();
                                return true;
                            }
                        }
                    }
                }
            }
        }
        announce();
        return false;
    }

    private static void announce() {
        if (!announced) {
            announced = true;
            LogManager.getLogger("Bons and Furious").info("Bons and Furious: mobgrindingutils_inhibitor_scan applies (the Enderman inhibitor check reads only chunk sections that may hold an inhibitor)");
        }
    }
}
