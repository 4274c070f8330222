/*
 * Checks two memos on ClientConfigManager. The current profile is looked up in the profile manager
 * once and reused until the primary config is set again, and the enforcement setting is read once
 * per profile and then reused. Counting subclasses of the profile manager and of the manager
 * itself record each lookup or read. Each test turns its XaeroLibMemos flag off to show the
 * unmemoized count, and restores it in finally because the flags are static and later tests read
 * them.
 */
package bons.furious.xaerolib_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.xaerolib_c49.XaeroLibMemos;
import java.util.HashMap;
import org.junit.jupiter.api.Test;
import xaero.lib.client.config.ClientConfigManager;
import xaero.lib.client.config.option.value.redirect.ClientOptionValueRedirectorManager;
import xaero.lib.client.config.primary.option.BuiltInPrimaryClientConfigOptions;
import xaero.lib.client.config.sync.SyncedConfigManager;
import xaero.lib.common.config.Config;
import xaero.lib.common.config.option.BuiltInProfiledConfigOptions;
import xaero.lib.common.config.option.ConfigOption;
import xaero.lib.common.config.profile.ConfigProfile;
import xaero.lib.common.config.profile.ConfigProfileManager;
import xaero.lib.common.config.single.SingleConfigManager;

class XaeroLibMemoTest {
    @Test
    void currentProfileIsLookedUpAgainOnlyAfterAnEdit() {
        int[] lookups = {0};
        ConfigProfileManager profiles = new ConfigProfileManager() {
            @Override
            public ConfigProfile get(String id) {
                lookups[0]++;
                return super.get(id);
            }
        };
        ConfigProfile profile = new ConfigProfile("default");
        profiles.add(0, profile);
        Config primary = new Config();
        primary.set(BuiltInPrimaryClientConfigOptions.CURRENT_PROFILE, "default");
        SingleConfigManager<Config> single = new SingleConfigManager<>();
        single.setConfig(primary);
        ClientConfigManager manager = new ClientConfigManager(single, profiles, null, null);
        assertSame(profile, manager.getCurrentProfile());
        assertSame(profile, manager.getCurrentProfile());
        // Two calls, one lookup: the second call reuses the memoized profile.
        assertEquals(1, lookups[0]);
        // Setting the same value still counts as an edit, so the next call looks the profile up
        // again and raises the count to 2.
        primary.set(BuiltInPrimaryClientConfigOptions.CURRENT_PROFILE, "default");
        assertSame(profile, manager.getCurrentProfile());
        assertEquals(2, lookups[0]);
        XaeroLibMemos.profileEnabled = false;
        try {
            manager.getCurrentProfile();
            manager.getCurrentProfile();
            // Unmemoized, every call looks the profile up: 2 before plus 2 gives 4.
            assertEquals(4, lookups[0]);
        } finally {
            XaeroLibMemos.profileEnabled = true;
        }
    }

    @Test
    void enforcementSettingIsReadOnceUntilAnEdit() {
        int[] reads = {0};
        ClientConfigManager manager = new ClientConfigManager(null, null, new SyncedConfigManager(new Config(), null),
                new ClientOptionValueRedirectorManager(new HashMap<>(), new Config())) {
            @Override
            public <T> T getEffective(ConfigProfile profile, ConfigOption<T> option) {
                reads[0]++;
                return super.getEffective(profile, option);
            }
        };
        ConfigProfile profile = new ConfigProfile("editor");
        // Turns IGNORE_ENFORCEMENT_IF_EDITOR on, so both calls below answer true.
        profile.set(BuiltInProfiledConfigOptions.IGNORE_ENFORCEMENT_IF_EDITOR, true);
        assertTrue(manager.shouldIgnoreServerEnforcement(profile, null));
        assertTrue(manager.shouldIgnoreServerEnforcement(profile, null));
        // The second call is answered from the memo without reading the option.
        assertEquals(1, reads[0]);
        XaeroLibMemos.enforcementEnabled = false;
        try {
            manager.shouldIgnoreServerEnforcement(profile, null);
            manager.shouldIgnoreServerEnforcement(profile, null);
            // One memoized read plus one per unmemoized call gives 3.
            assertEquals(3, reads[0]);
        } finally {
            XaeroLibMemos.enforcementEnabled = true;
        }
    }
}
