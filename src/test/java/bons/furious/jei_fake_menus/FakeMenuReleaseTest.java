/*
 * Checks that FakeMenuRelease drops JEI's cached fake anvil menu when the client player is cloned,
 * so the new player gets a fresh menu. With the anvil flag off, a clone event leaves the cached
 * menu in place.
 */
package bons.furious.jei_fake_menus;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import bons.furious.patch.jei_fake_menus.FakeMenuRelease;
import mezz.jei.library.plugins.vanilla.anvil.AnvilHelper;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.inventory.AnvilMenu;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

class FakeMenuReleaseTest {
    @Test
    void aCloneDropsTheMenuOfTheOldPlayer() {
        LocalPlayer old = new LocalPlayer();
        LocalPlayer cloned = new LocalPlayer();
        AnvilMenu menu = AnvilHelper.getFakeAnvilMenu(old);
        // The clone event is posted on the NeoForge bus, which is where the release is observed to
        // take effect.
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.Clone(old, cloned));
        AnvilMenu fresh = AnvilHelper.getFakeAnvilMenu(cloned);
        assertNotSame(menu, fresh);

        FakeMenuRelease.anvilEnabled = false;
        try {
            // This clone goes from cloned to yet another player, and the lookup for cloned still
            // returns the same menu, which shows nothing was dropped.
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.Clone(cloned, new LocalPlayer()));
            assertSame(fresh, AnvilHelper.getFakeAnvilMenu(cloned));
        } finally {
            FakeMenuRelease.anvilEnabled = true;
        }
    }
}
