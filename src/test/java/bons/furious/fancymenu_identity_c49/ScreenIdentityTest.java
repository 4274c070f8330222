/*
 * Checks two lookups that ScreenIdentityMemo affects. The blacklist asks a rule about a screen
 * class name once, and asks again after a new rule is added. The universal identifier registry
 * walks its entries only for the first eight lookups of a name.
 */
package bons.furious.fancymenu_identity_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.fancymenu_identity_c49.ScreenIdentityMemo;
import de.keksuccino.fancymenu.customization.ScreenCustomization;
import de.keksuccino.fancymenu.customization.screen.identifier.UniversalScreenIdentifierRegistry;
import org.junit.jupiter.api.Test;

class ScreenIdentityTest {
    @Test
    void ownBlacklistRuleIsAskedOncePerScreen() {
        String screen = "com.example.client.LoadingOverlayScreen";
        int[] asked = {0};
        // The rule counts how often it is asked and matches only this one name.
        ScreenCustomization.addScreenBlacklistRule(new ScreenCustomization.ScreenClassRule(p -> { asked[0]++; return p.equals(screen); }));
        assertTrue(ScreenCustomization.isScreenBlacklisted(screen));
        assertTrue(ScreenCustomization.isScreenBlacklisted(screen));
        assertEquals(1, asked[0]);
        // Adding a rule drops the kept answer, so the first rule is asked again and the count
        // reaches 2.
        ScreenCustomization.addScreenBlacklistRule(new ScreenCustomization.ScreenClassRule(p -> false));
        assertTrue(ScreenCustomization.isScreenBlacklisted(screen));
        assertEquals(2, asked[0]);
        ScreenIdentityMemo.enabled = false;
        try {
            ScreenCustomization.isScreenBlacklisted(screen);
            ScreenCustomization.isScreenBlacklisted(screen);
            // With the memo off, each of the two calls asks the first rule: 2 + 2 = 4.
            assertEquals(4, asked[0]);
        } finally {
            ScreenIdentityMemo.enabled = true;
        }
    }

    @Test
    void lookupsAfterTheEighthUseTheIndex() {
        String screen = "net.minecraft.client.gui.screens.TitleScreen";
        UniversalScreenIdentifierRegistry.register("title_screen", screen);
        long walks = ScreenIdentityMemo.universalWalks;
        for (int i = 0; i < 12; i++) assertEquals("title_screen", UniversalScreenIdentifierRegistry.getUniversalIdentifierFor(screen));
        // Of the 12 lookups, the first 8 walk the registry and the last 4 use the index, so walks
        // grows by exactly 8.
        assertEquals(walks + 8, ScreenIdentityMemo.universalWalks);
    }
}
