package bons.furious.photon_c49;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import bons.furious.patch.photon_c49.PhotonLightPos;
import com.lowdragmc.photon.client.gameobject.particle.TileParticle;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

class PhotonLightPosTest {
    static final class Particle extends TileParticle {
        final List<BlockPos> asked = new ArrayList<>();

        @Override
        protected int getLight(BlockPos pos) {
            asked.add(pos);
            return 0;
        }
    }

    @Test
    void sameCoordinatesReuseThePosition() {
        Particle particle = new Particle();
        particle.x = 1.5;
        particle.updateLight();
        particle.updateLight();
        assertSame(particle.asked.get(0), particle.asked.get(1));
        PhotonLightPos.enabled = false;
        try {
            particle.updateLight();
            particle.updateLight();
            assertNotSame(particle.asked.get(2), particle.asked.get(3));
        } finally {
            PhotonLightPos.enabled = true;
        }
    }
}
