/*
 * Checks that ClimberComponent.forEachCollisonBox reports the same boxes with
 * ClimberCollisions.enabled on and off, and that with it on, no block state is read from an
 * all-air section. The test level is 32 blocks high and lazily creates one chunk, which both the
 * test and the climber receive. Section 0 holds one full block at (3, 15, 3). Section 1 is
 * replaced by an empty section that counts getBlockState calls.
 */
package bons.furious.awcapi_climb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.awcapi_climb.ClimberCollisions;
import com.nyfaria.awcapi.entity.ClimberComponent;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class ClimberDirectWalkTest {
    @Test
    void sameBoxesWithoutReadingAirSections() {
        Level level = new Level() {
            // The chunk is created on the first request and reused afterwards, so edits made by
            // the test are what the climber sees.
            LevelChunk chunk;

            @Override
            public int getHeight() { return 32; }

            @Override
            public BlockGetter getChunkForCollisions(int x, int z) {
                if (chunk == null) chunk = new LevelChunk(this, new ChunkPos(0, 0));
                return chunk;
            }
        };
        LevelChunk chunk = (LevelChunk) level.getChunkForCollisions(0, 0);
        int[] airReads = {0};
        // Local (3, 15, 3) is the top layer of section 0, just below section 1.
        chunk.getSections()[0].setBlockState(3, 15, 3, new BlockState(new Block()));
        LevelChunkSection[] sections = chunk.getSections();
        // Section 1 is swapped for an empty section that counts each block-state read.
        sections[1] = new LevelChunkSection() {
            @Override
            public BlockState getBlockState(int x, int y, int z) {
                airReads[0]++;
                return super.getBlockState(x, y, z);
            }
        };
        Mob mob = new Mob() {
            @Override
            public Level level() { return level; }
        };
        ClimberComponent climber = new ClimberComponent(mob);
        // The box spans blocks 2 to 4 in x and z and 15 to 17 in y, so it reaches into the air of
        // section 1 at y 16 and 17.
        AABB box = new AABB(2.5, 15.5, 2.5, 4.5, 17.5, 4.5);
        List<String> boxes = new ArrayList<>();
        climber.forEachCollisonBox(box, (x0, y0, z0, x1, y1, z1) -> boxes.add(x0 + "," + y0 + "," + z0 + "," + x1 + "," + y1 + "," + z1));
        // Only the single placed block yields a box, the unit cube from (3, 15, 3) to (4, 16, 4).
        assertEquals(List.of("3.0,15.0,3.0,4.0,16.0,4.0"), boxes);
        assertEquals(0, airReads[0]);

        ClimberCollisions.enabled = false;
        try {
            boxes.clear();
            climber.forEachCollisonBox(box, (x0, y0, z0, x1, y1, z1) -> boxes.add(x0 + "," + y0 + "," + z0 + "," + x1 + "," + y1 + "," + z1));
            assertEquals(List.of("3.0,15.0,3.0,4.0,16.0,4.0"), boxes);
            // With the switch off, the result is the same, but section 1's air was read.
            assertEquals(true, airReads[0] > 0);
        } finally {
            ClimberCollisions.enabled = true;
        }
    }
}
