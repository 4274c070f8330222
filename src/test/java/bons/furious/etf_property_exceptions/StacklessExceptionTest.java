/*
 * Checks that RandomPropertyException is built with an empty stack trace while
 * EtfPropertyExceptions.enabled is true, and with a non-empty one when the flag is off. The
 * finally block turns the flag back on.
 */
package bons.furious.etf_property_exceptions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import bons.furious.patch.etf_property_exceptions.EtfPropertyExceptions;
import org.junit.jupiter.api.Test;
import traben.entity_texture_features.features.property_reading.properties.RandomProperty;

class StacklessExceptionTest {
    @Test
    void noStackTraceIsFilled() {
        assertEquals(0, new RandomProperty.RandomPropertyException("absent").getStackTrace().length);
        EtfPropertyExceptions.enabled = false;
        try {
            assertNotEquals(0, new RandomProperty.RandomPropertyException("absent").getStackTrace().length);
        } finally {
            EtfPropertyExceptions.enabled = true;
        }
    }
}
