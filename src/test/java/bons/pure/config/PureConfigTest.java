/*
 * Checks PureConfig's readers against the test settings file: absent keys give the passed default,
 * integer and double values are clamped into the given minimum and maximum, and a value that does
 * not parse gives the default.
 */
package bons.pure.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Reads src/test/resources/game/config/bons_and_furious.properties, the test JVM's settings file. */
class PureConfigTest {
	@Test
	void missingKeysGiveTheDefault() {
		// An absent key counts as enabled.
		assertTrue(PureConfig.isEnabled("pure_config_test_absent"));
		assertEquals(7, PureConfig.intValue("pure_config_test_absent", 7, 1, 10));
		assertEquals(1.5, PureConfig.doubleValue("pure_config_test_absent", 1.5, 1.0, 2.0));
	}

	@Test
	void fileValuesAreReadAndClamped() {
		assertFalse(PureConfig.isEnabled("pure_config_test_off"));
		assertTrue(PureConfig.isEnabled("pure_config_test_on"));
		// The file's value is clamped to the nearest bound: big to 100, small to 1.
		assertEquals(100, PureConfig.intValue("pure_config_test_big", 4, 1, 100));
		assertEquals(1, PureConfig.intValue("pure_config_test_small", 4, 1, 100));
		assertEquals(1000.0, PureConfig.doubleValue("pure_config_test_slack", 100.0, 1.0, 1000.0));
	}

	@Test
	void malformedValueGivesTheDefault() {
		assertEquals(4, PureConfig.intValue("pure_config_test_malformed", 4, 1, 100));
		assertEquals(100.0, PureConfig.doubleValue("pure_config_test_malformed", 100.0, 1.0, 1000.0));
	}
}
