/*
 * Tests FloatConverter's config forms "<x", "<=x", ">x", ">=x" and "lo..hi", its German error
 * messages, its normalization and its editor factory. configured builds a converter the way a meta
 * does: construction without arguments, then one setConfiguration call.
 */
package com.ellebex.superoperty.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellebex.superoperty.editor.StringEditorFactory;

import org.junit.jupiter.api.Test;

class FloatConverterTest {

	private static FloatConverter configured(final String config) {
		FloatConverter converter = new FloatConverter();
		converter.setConfiguration(config);
		return converter;
	}

	private static void assertAccepts(final String config, final String... values) {
		FloatConverter converter = configured(config);
		for (String value : values) {
			// An accepted value must convert to the same Float that Float.valueOf gives.
			assertEquals(Float.valueOf(value), converter.convertToObject(value), config + " " + value);
		}
	}

	private static void assertRejects(final String config, final String... values) {
		FloatConverter converter = configured(config);
		for (String value : values) {
			assertThrows(IllegalArgumentException.class, () -> converter.checkValid(value), config + " " + value);
		}
	}

	@Test
	void boundsOfEachConfig() {
		assertAccepts("<5", "4.9", "-100");
		// The strict forms exclude the bound itself: "5" fails "<5", and "1" fails ">1".
		assertRejects("<5", "5", "6");
		assertAccepts("<=5", "5", "4");
		assertRejects("<=5", "5.1");
		assertAccepts(">1", "1.1", "1000");
		assertRejects(">1", "1", "0");
		assertAccepts(">=1", "1", "2");
		assertRejects(">=1", "0.9");
		// Blanks around the bounds and the dots are allowed, and both ends of a range are
		// inclusive.
		assertAccepts(" 0 .. 1.5 ", "0", "1.5", "0.7");
		assertRejects("0..1.5", "-0.1", "1.6");
		// With a null config, values up to plus or minus 2.1474835E9 pass. With an empty config,
		// plus or minus 2.1474836E9 fail.
		assertAccepts(null, "-2.1474835E9", "0", "2.1474835E9");
		assertRejects("", "2.1474836E9", "-2.1474836E9");
	}

	@Test
	void rejectsInvalidValuesWithTheirMessage() {
		FloatConverter converter = configured("0..10");
		// A null string is rejected with its own message rather than a parse error.
		assertEquals("Wert darf nicht null sein!",
				assertThrows(IllegalArgumentException.class, () -> converter.checkValid(null)).getMessage());
		assertTrue(assertThrows(IllegalArgumentException.class, () -> converter.checkValid("abc")).getMessage()
				.startsWith("'abc' ist keine Zahl!"));
		assertTrue(assertThrows(IllegalArgumentException.class, () -> converter.checkValid("11")).getMessage()
				.contains("Maximal-Wert"));
		// checkValid trims and normalizes, so " 3 " becomes "3.0".
		assertEquals("3.0", converter.checkValid(" 3 "));
	}

	@Test
	void rejectsLowerBoundAboveUpperBound() {
		assertThrows(IllegalArgumentException.class, () -> configured("5..1"));
	}

	@Test
	void convertsToStringAndMakesAStringEditor() {
		FloatConverter converter = configured("<=5");
		assertEquals("2.5", converter.convertFromObject(2.5f));
		assertInstanceOf(StringEditorFactory.class, converter.getEditorFactory());
		// The editor's tooltip is the config string as given.
		assertEquals("<=5", converter.getEditorFactory().createEditor("1.0").getToolTipText());
	}
}
