package bons.furious.create_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.create_coo49.IdleBehaviours;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import java.util.List;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

class IdleBehaviourTickTest {
    int ticks;
    boolean gated;
    final BlockEntityBehaviour ticking = new BlockEntityBehaviour() {
        @Override
        public void tick() {
            ticks++;
            gated = StackWalker.getInstance().walk(s -> s.anyMatch(f -> f.getClassName().equals(IdleBehaviours.class.getName())));
        }
    };
    final BlockEntityBehaviour idle = new BlockEntityBehaviour() {};

    @Test
    void theTickGoesThroughTheGateToTheTickingBehaviourOnly() {
        SmartBlockEntity entity = new SmartBlockEntity(null, BlockPos.ZERO, null) {};
        entity.getAllBehaviours().addAll(List.of(ticking, idle));
        entity.tick();
        assertEquals(1, ticks);
        assertTrue(gated);

        IdleBehaviours.enabled = false;
        try {
            entity.tick();
        } finally {
            IdleBehaviours.enabled = true;
        }
        assertEquals(2, ticks);
        assertFalse(gated);
    }
}
