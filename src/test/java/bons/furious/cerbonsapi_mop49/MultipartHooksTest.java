package bons.furious.cerbonsapi_mop49;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.cerbonsapi_mop49.MultipartHooks;
import com.cerbon.cerbons_api.api.multipart_entities.entity.MultipartAwareEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class MultipartHooksTest {
    static class Plain extends Entity {
        @Override
        protected AABB makeBoundingBox() { return new AABB(0, 0, 0, 1, 1, 1).move(getX(), getY(), getZ()); }
    }

    static final class Multipart extends Plain implements MultipartAwareEntity {
        double[] seen;

        @Override
        public AABB getCompoundBoundingBox(AABB bounds) { return bounds.inflate(2); }

        @Override
        public void onSetPos(double x, double y, double z) { seen = new double[] {x, y, z}; }
    }

    @Test
    void multipartEntitiesGetTheirCompoundBoxAndPositionsFromTheKeptKind() {
        try {
            for (boolean on : new boolean[] {true, false}) {
                MultipartHooks.enabled = on;
                Plain plain = new Plain();
                Multipart multipart = new Multipart();
                plain.setPos(5, 0, 0);
                multipart.setPos(5, 0, 0);
                long tested = MultipartHooks.tested;
                assertEquals(5.0, plain.getBoundingBox().minX);
                assertEquals(3.0, multipart.getBoundingBox().minX);
                multipart.setPosRaw(1, 2, 3);
                assertArrayEquals(new double[] {1, 2, 3}, multipart.seen);
                assertEquals(on ? 2 : 3, MultipartHooks.tested - tested);
            }
        } finally {
            MultipartHooks.enabled = true;
        }
    }
}
