package bons.furious.patch.xaerolib_c49;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.Minecraft;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import xaero.lib.client.config.option.value.redirect.ClientOptionValueRedirectorManager;
import xaero.lib.client.config.primary.option.BuiltInPrimaryClientConfigOptions;
import xaero.lib.client.config.sync.SyncedConfigManager;
import xaero.lib.common.config.Config;
import xaero.lib.common.config.option.BuiltInProfiledConfigOptions;
import xaero.lib.common.config.option.value.redirect.OptionValueRedirectorManager;
import xaero.lib.common.config.profile.ConfigProfile;
import xaero.lib.common.config.single.SingleConfigManager;

/**
 * The consumer-side memos of XaeroLib's current config profile and its server enforcement
 * setting. Both are stamped with the {@link XaeroLibEpoch} and are only allowed for
 * configs and redirector managers of the stock classes, as checked by the gates below.
 */
public final class XaeroLibMemos {
    private XaeroLibMemos() {
    }

    /**
     * True only when Config implements XaeroLibTracked at runtime. Fixed at class load; when
     * false, every gate refuses.
     */
    public static final boolean TRACKING = XaeroLibTracked.class.isAssignableFrom(Config.class);

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    public static volatile boolean profileEnabled = !"false".equalsIgnoreCase(System.getProperty(
            "bons_and_furious.xaerolibCurrentProfileMemo", "true"
    ));
    public static volatile boolean enforcementEnabled = !"false".equalsIgnoreCase(System.getProperty(
            "bons_and_furious.xaerolibEnforcementReadMemo", "true"
    ));
    public static final boolean PROFILE_SHADOW = Boolean.getBoolean(
            "bons_and_furious.xaerolibCurrentProfileMemo.shadow"
    );
    public static final boolean ENFORCEMENT_SHADOW = Boolean.getBoolean(
            "bons_and_furious.xaerolibEnforcementReadMemo.shadow"
    );

    public static final AtomicLong PROFILE_SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong PROFILE_SHADOW_MISMATCHES = new AtomicLong();
    public static final AtomicLong ENFORCEMENT_SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong ENFORCEMENT_SHADOW_MISMATCHES = new AtomicLong();
    private static volatile boolean profileAnnounced;
    private static volatile boolean enforcementAnnounced;

    public static boolean holds(long e) {
        return XaeroLibEpoch.holds(e);
    }

    /**
     * Whether the manager is of a stock class and has no redirector for the option; an
     * absent manager has none.
     */
    static boolean knownRedirectors(OptionValueRedirectorManager m, Object option) {
        // A null manager counts as having no redirector.
        if (m == null) {
            return true;
        }
        Class<?> c = m.getClass();
        // Exact class match: a subclass fails even with no redirector registered.
        if (c != OptionValueRedirectorManager.class && c != ClientOptionValueRedirectorManager.class) {
            return false;
        }
        // A stock-class manager that does not implement XaeroLibRedirectors also fails.
        return m instanceof XaeroLibRedirectors r && !r.bons$xaerolibC49HasRedirector(option);
    }

    /**
     * Whether the config is tracked and not marked quiet.
     */
    static boolean counts(Config c) {
        // Null, untracked or quiet configs fail.
        return c instanceof XaeroLibTracked t && !t.bons$xaerolibC49Quiet();
    }

    /**
     * Gate of the current-profile memo: a stock primary config.
     */
    public static boolean profileMemoable(SingleConfigManager<?> primary) {
        // Both the manager and its config must be exactly the stock classes.
        if (!TRACKING || primary == null || primary.getClass() != SingleConfigManager.class) {
            return false;
        }
        Config c = primary.getConfig();
        if (c == null || c.getClass() != Config.class || !counts(c)) {
            return false;
        }
        // A redirector registered for the current-profile option disables the memo.
        if (!knownRedirectors(primary.getRedirectorManager(), BuiltInPrimaryClientConfigOptions.CURRENT_PROFILE)) {
            return false;
        }
        // Logged the first time the gate passes, not at class load.
        if (!profileAnnounced) {
            announceProfile();
        }
        return true;
    }

    /**
     * Gate of the enforcement-read memo: stock profile config, stock synced-manager config,
     * and both redirector managers free of a redirector for the ignore-enforcement option.
     */
    public static boolean enforcementMemoable(ConfigProfile config, SyncedConfigManager serverSynced,
                                              ClientOptionValueRedirectorManager client) {
        if (!TRACKING || config == null || config.getClass() != ConfigProfile.class || !counts(config)) {
            return false;
        }
        if (serverSynced == null || serverSynced.getClass() != SyncedConfigManager.class) {
            return false;
        }
        Config s = serverSynced.getConfig();
        if (s == null || s.getClass() != Config.class || !counts(s)) {
            return false;
        }
        Object option = BuiltInProfiledConfigOptions.IGNORE_ENFORCEMENT_IF_EDITOR;
        // Unlike the synced manager's, a null client manager disables the memo.
        if (client == null || client.getClass() != ClientOptionValueRedirectorManager.class
                || !knownRedirectors(client, option)) {
            return false;
        }
        if (!knownRedirectors(serverSynced.getRedirectorManager(), option)) {
            return false;
        }
        if (!enforcementAnnounced) {
            announceEnforcement();
        }
        return true;
    }

    public static boolean levelNull() {
        Minecraft mc = Minecraft.getInstance();
        // No client instance and no loaded level both count as absent.
        return mc == null || mc.level == null;
    }

    /**
     * Shadow check of a kept memo against a fresh lookup: counted per call, only the first
     * 20 mismatches are logged.
     */
    public static void profileShadow(ProfileMemo kept, ConfigProfile fresh) {
        PROFILE_SHADOW_CHECKS.incrementAndGet();
        // Profiles are compared by identity. The mismatch counter advances only on a mismatch, and
        // only the first 20 are logged.
        if (kept.profile != fresh && PROFILE_SHADOW_MISMATCHES.incrementAndGet() <= 20) {
            LOGGER.warn(
                    "Bons and Furious: xaerolib_current_profile_memo shadow mismatch: kept profile {}, XaeroLib returned {}",
                    kept.profile == null ? null : kept.profile.getId(),
                    fresh == null ? null : fresh.getId()
            );
        }
    }

    public static void enforcementShadow(EnforcementMemo kept, Object fresh) {
        ENFORCEMENT_SHADOW_CHECKS.incrementAndGet();
        // kept.value is compared with equals, so it must not be null; fresh may be null.
        if (!kept.value.equals(fresh) && ENFORCEMENT_SHADOW_MISMATCHES.incrementAndGet() <= 20) {
            LOGGER.warn(
                    "Bons and Furious: xaerolib_enforcement_read_memo shadow mismatch for profile {}: kept {}, XaeroLib returned {}",
                    kept.config.getId(),
                    kept.value,
                    fresh
            );
        }
    }

    /**
     * Synchronized with a recheck so the line is logged once even if gates pass on two threads at
     * once.
     */
    private static synchronized void announceProfile() {
        if (profileAnnounced) {
            return;
        }
        profileAnnounced = true;
        LOGGER.info("Bons and Furious: xaerolib_current_profile_memo applies (XaeroLib's current config profile is looked up again only after a config change)"
                + (PROFILE_SHADOW ? " [shadow mode: every lookup still runs and is compared]" : ""));
    }

    private static synchronized void announceEnforcement() {
        if (enforcementAnnounced) {
            return;
        }
        enforcementAnnounced = true;
        LOGGER.info("Bons and Furious: xaerolib_enforcement_read_memo applies (XaeroLib's server enforcement setting is read again only after a config change)"
                + (ENFORCEMENT_SHADOW ? " [shadow mode: every read still runs and is compared]" : ""));
    }

    /**
     * Memo of the current config profile, stamped with the epoch it was computed in.
     */
    public static final class ProfileMemo {
        public final long epoch;
        public final ConfigProfile profile;
        public final boolean keep;

        public ProfileMemo(long epoch, ConfigProfile profile, boolean keep) {
            this.epoch = epoch;
            this.profile = profile;
            this.keep = keep;
        }
    }

    /**
     * Memo of the enforcement setting read for one profile, stamped with the epoch it was
     * computed in and whether the client level was absent.
     */
    public static final class EnforcementMemo {
        public final long epoch;
        public final ConfigProfile config;
        /**
         * Stored so a memo made while the client level was absent can be told apart from one made
         * with a level.
         */
        public final boolean levelNull;
        public final Object value;
        public final boolean keep;

        public EnforcementMemo(long epoch, ConfigProfile config, boolean levelNull, Object value, boolean keep) {
            this.epoch = epoch;
            this.config = config;
            this.levelNull = levelNull;
            this.value = value;
            this.keep = keep;
        }
    }
}
