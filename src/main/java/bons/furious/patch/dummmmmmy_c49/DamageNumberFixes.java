package bons.furious.patch.dummmmmmy_c49;

import net.mehvahdjukaar.dummmmmmy.configs.CommonConfigs;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Fixes for MmmMmmMmmMmm's damage numbers: decide whether a number is sent before its
 * message is built, and fall back to the true-damage type for unregistered types.
 */
public final class DamageNumberFixes {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Decide whether the number is sent before building its message. */
    public static volatile boolean sendFirst = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.dummmmmmyDamageNumberSendFirst",
                    "true"));
    /** A damage number for an unregistered damage type uses the true-damage type
     *  instead of failing to be sent. */
    public static volatile boolean inlineFallback = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.dummmmmmyInlineDamageTypeFallback",
                    "true"));

    private static volatile boolean announcedSend;
    private static volatile boolean announcedInline;

    private DamageNumberFixes() {}

    /** Whether the configured damage number mode sends a number for this hit. */
    public static boolean damageSent(DamageSource source) {
        // The config is read on every call, so a changed mode applies from the next hit.
        CommonConfigs.Mode mode = CommonConfigs.DAMAGE_NUMBERS_MODE.get();
        // ALL_ENTITIES sends every number, whatever the source, including a null one.
        if (mode == CommonConfigs.Mode.ALL_ENTITIES) return true;
        // Any mode other than the two player modes sends nothing. Only this outcome logs the
        // send-first notice.
        if (mode != CommonConfigs.Mode.ALL_PLAYERS
                && mode != CommonConfigs.Mode.LOCAL_PLAYER) {
            announceSend();
            return false;
        }
        // Player modes send only when the attacker is a ServerPlayer. A null source or a
        // non-player attacker sends nothing.
        return source != null && source.getEntity() instanceof ServerPlayer;
    }

    /** True when the hit's damage type is missing from the level's damage type
     *  registry. */
    public static boolean unencodable(DamageSource source, Level level) {
        // Null inputs count as encodable, which leaves them to the original path.
        if (source == null || level == null) return false;
        Holder<DamageType> type = source.typeHolder();
        if (type == null) return false;
        // getId gives -1 for a value absent from the registry. Any other id means the type can be
        // sent as is.
        if (level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                .getId(type.value()) != -1) return false;
        if (!announcedInline) {
            announcedInline = true;
            LOGGER.info("Bons and Furious: dummmmmmy_inline_damage_type_fallback "
                    + "applies (a damage number for an unregistered damage type "
                    + "uses the true-damage type instead of failing to be sent)");
        }
        return true;
    }

    private static void announceSend() {
        if (!announcedSend) {
            announcedSend = true;
            LOGGER.info("Bons and Furious: dummmmmmy_damage_number_send_first "
                    + "applies (MmmMmmMmmMmm builds a damage number message only "
                    + "when it is sent)");
        }
    }
}
