package bons.furious.patch.lionfishapi_c49;

import com.github.L_Ender.lionfishapi.client.event.EventGetFluidRenderType;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.ListenerList;
import net.neoforged.neoforge.common.NeoForge;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@code lionfishapi_fluid_render_event_gate}: skip Lionfish API's per-fluid-state
 * {@code EventGetFluidRenderType} NeoForge event post while the event has no listeners.
 */
public final class FluidEventGate {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Gate, live; setting {@code false} restores the event posting. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.lionfishapiFluidRenderEventGate", "true"));

    /** Shadow verification: keep posting the event, but count disagreements against the skip. Off by default. */
    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.lionfishapiFluidRenderEventGate.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    private static volatile boolean announced;

    private FluidEventGate() {}

    /**
     * The bus's own listener list for the event, read through its private accessor. Resolved
     * once, lazily; if any step fails it is {@code null} and the gate stands down.
     */
    private static final class Watch {
        static final ListenerList LIST = listenerList();
    }

    private static ListenerList listenerList() {
        try {
            if (!(NeoForge.EVENT_BUS instanceof EventBus bus)) {
                throw new IllegalStateException("the NeoForge bus is a " + NeoForge.EVENT_BUS.getClass().getName());
            }
            Method get = EventBus.class.getDeclaredMethod("getListenerList", Class.class);
            get.setAccessible(true);
            return (ListenerList) get.invoke(bus, EventGetFluidRenderType.class);
        } catch (Throwable t) {
            LOGGER.warn("Bons and Furious: lionfishapi_fluid_render_event_gate stands down ({}); "
                + "Lionfish API posts its fluid render layer event as before", t.toString());
            return null;
        }
    }

    /**
     * {@code true} when the post may be skipped: the listener list is present and empty. The
     * listeners are read per call. In shadow mode the event is posted anyway and checked, and
     * the post is never skipped.
     */
    public static boolean skip(FluidState state, RenderType layer) {
        if (!enabled) return false;
        var list = Watch.LIST;
        if (list == null || list.getListeners().length != 0) return false;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: lionfishapi_fluid_render_event_gate applies"
                + " (no listener for Lionfish API's fluid render layer event: it is not built per"
                + " fluid block){}", SHADOW ? " - shadow verification on" : "");
        }
        if (SHADOW) {
            var probe = new EventGetFluidRenderType(state, layer);
            NeoForge.EVENT_BUS.post(probe);
            SHADOW_CHECKS.incrementAndGet();
            if (probe.getResult() != EventGetFluidRenderType.Result.DEFAULT
                    || probe.getRenderType() != layer) {
                long m = SHADOW_MISMATCHES.incrementAndGet();
                if (m <= 20) {
                    LOGGER.warn("Bons and Furious: lionfishapi_fluid_render_event_gate shadow mismatch"
                        + " #{}: the probe event came back {} with layer {} (stock layer {})",
                        m, probe.getResult(), probe.getRenderType(), layer);
                }
            }
            return false;
        }
        return true;
    }
}
