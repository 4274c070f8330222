package bons.furious.persistentpeek_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.persistentpeek_coo49.StasisPeekDuck;
import com.buuz135.industrial.module.ModuleMisc;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import org.junit.jupiter.api.Test;

class StasisPeekTest {
    @Test
    void stasisFilterCreatesNoDataForPlainEntities() {
        Entity entity = new Entity() {};
        assertFalse(ModuleMisc.lambda$generateFeatures$21(new EntityTickEvent.Pre(entity)));
        assertNull(((StasisPeekDuck) entity).bons$persistentpeekCoo49StasisData());
        entity.getPersistentData().put("stasis", new CompoundTag());
        assertTrue(ModuleMisc.lambda$generateFeatures$21(new EntityTickEvent.Pre(entity)));
    }

    /** StasisPeek.ENABLED is final, so the switch-off case runs in a JVM of its own. */
    @Test
    void switchedOffTheFilterCreatesTheData() throws Exception {
        List<String> cmd = new ArrayList<>(List.of(ProcessHandle.current().info().command().orElseThrow()));
        cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        cmd.addAll(List.of("-Dbons_and_furious.industrialforegoingStasisFilterPeek=false",
                "-cp", System.getProperty("java.class.path"), SwitchedOff.class.getName()));
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor(), out);
        assertTrue(out.contains("data created"), out);
    }

    public static final class SwitchedOff {
        public static void main(String[] args) {
            Entity entity = new Entity() {};
            ModuleMisc.lambda$generateFeatures$21(new EntityTickEvent.Pre(entity));
            System.out.println(((StasisPeekDuck) entity).bons$persistentpeekCoo49StasisData() != null ? "data created" : "no data");
        }
    }
}
