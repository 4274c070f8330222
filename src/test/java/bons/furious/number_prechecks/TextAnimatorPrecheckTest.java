package bons.furious.number_prechecks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.number_prechecks.TextAnimatorParsePrecheck;
import org.junit.jupiter.api.Test;
import snownee.textanimator.typewriter.TypewriterEffect;
import snownee.textanimator.util.CommonProxy;

class TextAnimatorPrecheckTest {
    @Test
    void unknownEffectThrowsWithoutTrace() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> CommonProxy.iterateFormatted("sparkle speed=2"));
        assertEquals("Unknown effect type: sparkle", e.getMessage());
        assertEquals(0, e.getStackTrace().length);
        TextAnimatorParsePrecheck.enabled = false;
        try {
            e = assertThrows(IllegalArgumentException.class, () -> CommonProxy.iterateFormatted("sparkle speed=2"));
            assertEquals("Unknown effect type: sparkle", e.getMessage());
            assertTrue(e.getStackTrace().length > 0);
        } finally {
            TextAnimatorParsePrecheck.enabled = true;
        }
    }

    @Test
    void typewriterWhereNotAllowedThrowsWithoutTrace() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> TypewriterEffect.find("typewriter speed=2", false));
        assertEquals("Typewriter effect is not allowed here", e.getMessage());
        assertEquals(0, e.getStackTrace().length);
    }
}
