package bons.furious.patch.cnc_coo49;

import bons.pure.config.PureConfig;

import net.imasillylittleguy.cnc.init.CncModMobEffects;
import net.imasillylittleguy.cnc.network.CncModVariables;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.neoforge.attachment.AttachmentType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Critters n' Crawlers scan switches and guards.
 */
public final class CncScans {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** "false" turns off the met-animal early stop. */
    public static volatile boolean flagFirst = flag("cncEncounterFlagFirst");

    /** "false" turns off the client-side skips. */
    public static volatile boolean clientLean = flag("cncEncounterClientLean");

    /** "false" turns off the client knock scan skip. */
    public static volatile boolean knock = flag("cncSasquatchKnockClientSkip");

    /** "false" turns off the sasquatch texture interval. */
    public static volatile boolean texture = flag("cncSasquatchTextureScanInterval");

    /**
     * "false" turns off the Sobbing shader own-only handling.
     */
    public static volatile boolean sobbing = flag("cncSobbingShaderOwnOnly");

    /**
     * Ids passed to advancementLoaded.
     */
    public static final ResourceLocation GIANTBOAR_ADVANCEMENT =
            ResourceLocation.fromNamespaceAndPath("cnc", "giant_boar_killed");
    public static final ResourceLocation SKINWALKER_ADVANCEMENT =
            ResourceLocation.fromNamespaceAndPath("cnc", "skinwalkeradvancement");
    public static final ResourceLocation WECHUGE_ADVANCEMENT =
            ResourceLocation.fromNamespaceAndPath("cnc", "wechuge_killed");
    public static final ResourceLocation WENDIGO_ADVANCEMENT =
            ResourceLocation.fromNamespaceAndPath("cnc", "wendigo_killed");

    private static volatile boolean announcedFlagFirst;
    private static volatile boolean announcedClientLean;
    private static volatile boolean announcedKnock;
    private static volatile boolean announcedTexture;
    private static volatile boolean announcedSobbing;

    private CncScans() {}

    /** Reads bons_and_furious.&lt;camel&gt;; anything but "false" enables. */
    private static boolean flag(String camel) {
        return !"false".equalsIgnoreCase(
                System.getProperty("bons_and_furious." + camel, "true"));
    }

    /** Ticks between sasquatch texture choices. */
    public static final class Texture {
        public static final int N = PureConfig.intValue("cnc_sasquatch_texture_scan_interval", 4, 1, 200);

        private Texture() {}
    }

    /** The entity's Critters n' Crawlers player variables, or null when off or not attached. */
    public static CncModVariables.PlayerVariables metVariables(Entity entity) {
        if (!flagFirst || entity == null) return null;
        AttachmentType<CncModVariables.PlayerVariables> type = CncModVariables.PLAYER_VARIABLES.get();
        // Returns null instead of reading when the entity has no such attachment.
        return entity.hasData(type) ? entity.getData(type) : null;
    }

    /** True unless a server player's server does not know the advancement. */
    public static boolean advancementLoaded(Entity entity, ResourceLocation id) {
        // Anything other than a server player on a ServerLevel counts as loaded. Only a missing id
        // in that server's advancement list returns false.
        if (!(entity instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel)) return true;
        return player.server.getAdvancements().get(id) != null;
    }

    /** Counts the skipped search and announces the switch once. */
    public static void leftOut(LevelAccessor world) {
        if (world instanceof Level level) level.getProfiler().incrementCounter("getEntities");
        if (!announcedFlagFirst) announce(1);
    }

    /** True for non-living entities, client-side entities and entities with Sobbing. */
    public static boolean squonkLeftOut(Entity entity) {
        // When switched off or given null, nothing is left out and the handler runs unchanged.
        if (!flagFirst || entity == null) return false;
        // A living entity is left out when client-side or under Sobbing. A non-living entity is
        // always left out while flagFirst is on.
        if (entity instanceof LivingEntity living) return living.level().isClientSide() || living.hasEffect(CncModMobEffects.SOBBING);
        return true;
    }

    /** True for a player other than the local one on the client. */
    public static boolean remotePlayerOnClient(LevelAccessor world, Entity entity) {
        // The server side, the local player and non-players all give false, so the handler still
        // runs for them.
        if (!clientLean || world == null || !world.isClientSide()
                || !(entity instanceof Player player) || player.isLocalPlayer()) return false;
        if (world instanceof Level level) level.getProfiler().incrementCounter("getEntities");
        if (!announcedClientLean) announce(2);
        return true;
    }

    /** True for any entity on the client. */
    public static boolean squonkOnClient(LevelAccessor world, Entity entity) {
        if (!clientLean || entity == null || world == null || !world.isClientSide()) return false;
        if (world instanceof Level level) level.getProfiler().incrementCounter("getEntities");
        if (!announcedClientLean) announce(2);
        return true;
    }

    /** True on the client, where the knock scan is skipped. */
    public static boolean knockOnClient(LevelAccessor world) {
        // Unlike the other client skips, no profiler count is added here.
        if (!knock || world == null || !world.isClientSide()) return false;
        if (!announcedKnock) announce(3);
        return true;
    }

    /** True on ticks where the sasquatch keeps its texture; entities are staggered by id. */
    public static boolean textureHeld(Entity entity) {
        if (!texture || entity == null) return false;
        int n = Texture.N;
        // Returning before announce() means the interval is logged only when it actually holds a
        // texture.
        if (n <= 1) return false;
        if (!announcedTexture) announce(4);
        // Adding the id staggers entities so they do not all choose on one tick. With N = 4, id 7
        // and tickCount 1, (1 + 7) mod 4 = 0, so this tick chooses and the next three hold.
        // floorMod stays non-negative even if the sum overflows.
        return Math.floorMod(entity.tickCount + entity.getId(), n) != 0;
    }

    /** True for a player other than the local one on the client. */
    public static boolean sobbingOtherPlayer(LevelAccessor world, Entity entity) {
        // Same guard as remotePlayerOnClient, but no skipped search is counted.
        if (!sobbing || world == null || !world.isClientSide()
                || !(entity instanceof Player player) || player.isLocalPlayer()) return false;
        if (!announcedSobbing) announce(5);
        return true;
    }

    /** Logs each switch once, the first time it takes effect. */
    public static void announce(int which) {
        // The lock makes a first use from two threads log once. The unlocked checks in callers
        // only skip the lock.
        synchronized (CncScans.class) {
            switch (which) {
                case 1 -> {
                    if (announcedFlagFirst) return;
                    announcedFlagFirst = true;
                    LOGGER.info("Bons and Furious: cnc_encounter_flag_first: Critters n' Crawlers field guide handlers stop at once for animals a player has met");
                }
                case 2 -> {
                    if (announcedClientLean) return;
                    announcedClientLean = true;
                    LOGGER.info("Bons and Furious: cnc_encounter_client_lean: Critters n' Crawlers field guide handlers run on the client only for the local player");
                }
                case 3 -> {
                    if (announcedKnock) return;
                    announcedKnock = true;
                    LOGGER.info("Bons and Furious: cnc_sasquatch_knock_client_skip: the sasquatch wood knock scan runs on the server only");
                }
                case 4 -> {
                    if (announcedTexture) return;
                    announcedTexture = true;
                    LOGGER.info("Bons and Furious: cnc_sasquatch_texture_scan_interval: sasquatches choose their texture every {} ticks", Texture.N);
                }
                default -> {
                    if (announcedSobbing) return;
                    announcedSobbing = true;
                    LOGGER.info("Bons and Furious: cnc_sobbing_shader_own_only: the Sobbing screen effect follows the local player and removes only its own effect");
                }
            }
        }
    }

}
