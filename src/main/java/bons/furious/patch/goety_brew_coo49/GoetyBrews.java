package bons.furious.patch.goety_brew_coo49;

import com.Polarice3.Goety.common.effects.brew.BrewEffects;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.registries.IdMappingEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Goety's brewing Patchouli pages build a new BrewEffects table in every setup and process. The
 * first table built is kept and handed to every later page until tags reload or item ids remap.
 */
public final class GoetyBrews {

    static final String KEY = "goety_brew_page_memo";

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.goetyBrewPageMemo", "true"));

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Bumped by the Listeners; a kept table is only handed out while both match its stamps. */
    static volatile int tagGeneration;
    static volatile int idGeneration;

    private record Kept(BrewEffects table, int tagGen, int idGen) {}
    private static volatile Kept kept;
    private static volatile boolean announced;

    private GoetyBrews() {}

    /** Registers on first use; if READY is false, every page builds its own table as before. */
    private static final class Listeners {
        static final boolean READY = register();

        private static boolean register() {
            try {
                NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false,
                        TagsUpdatedEvent.class, e -> tagGeneration++);
                NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false,
                        IdMappingEvent.class, e -> idGeneration++);
                return true;
            } catch (Throwable t) {
                LOGGER.warn("Bons and Furious: {} cannot listen for tag reloads and id remaps ({});"
                        + " Goety's brewing pages build their own tables as before", KEY, t.toString());
                return false;
            }
        }
    }

    /** The table for one page: the kept one while it is current, else a new one that is kept. */
    public static BrewEffects table(Operation<BrewEffects> original) {
        if (!enabled || !Listeners.READY) return original.call();
        // Generations are read before the build, so a reload during it leaves the table stale.
        int tagGenNow = tagGeneration;
        int idGenNow = idGeneration;
        Kept k = kept;
        if (k != null && k.tagGen == tagGenNow && k.idGen == idGenNow) return k.table;
        BrewEffects fresh = original.call();
        kept = new Kept(fresh, tagGenNow, idGenNow);
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: {}: Goety's brewing pages share one BrewEffects table until"
                    + " tags reload or item ids remap", KEY);
        }
        return fresh;
    }
}
