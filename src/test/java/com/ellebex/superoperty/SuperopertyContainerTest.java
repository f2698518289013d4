/*
 * Tests the container through its public calls: defining metas and base values, inheritance along
 * a parent map, final properties, converter reconfiguration, listeners and versions. Each test
 * starts with a fresh container where child and other have parent root, and grandchild has parent
 * child. The float meta is defined through defineFloat with a range config.
 */
package com.ellebex.superoperty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellebex.superoperty.converter.FloatConverter;
import com.ellebex.superoperty.event.SuperopertyChangeEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SuperopertyContainerTest {

	private final SuperopertyContainer _container = new SuperopertyContainer(
			Map.of("child", "root", "grandchild", "child", "other", "root")::get);

	/**
	 * Always uses the name rate, so calling it again with another config reconfigures the existing
	 * meta instead of making a second one.
	 */
	private MetaProperty defineFloat(final String config) {
		return _container.getOrCreateMetaProperty("rate", FloatConverter.class, config, "a rate", InheritanceType.OVERRIDABLE);
	}

	@Test
	void definesPropertyWithBaseValue() {
		MetaProperty meta = defineFloat("0..10");
		Property base = _container.getOrCreateProperty(meta, null, "2");

		assertSame(meta, _container.getMetaProperty("rate"));
		assertSame(base, _container.getBaseProperty(meta));
		assertEquals(2.0f, base.getValue());
		// The converter normalizes the string, so "2" is stored as "2.0".
		assertEquals("2.0", base.getStringValue());
		assertNull(base.getDomain());
	}

	@Test
	void domainsInheritAlongTheHierarchy() {
		MetaProperty meta = defineFloat("0..10");
		_container.getOrCreateProperty(meta, null, "2");
		// Creating grandchild also makes child reachable; it is the same object as grandchild's
		// parent property.
		Property grandchild = _container.getOrCreateProperty(meta, "grandchild", null);
		DomainProperty child = _container.getDomainPropertyOrNull(meta, "child");

		assertEquals(2.0f, grandchild.getValue());
		assertTrue(grandchild.isValueInherited());
		assertSame(child, grandchild.getParentProperty());

		child.setStringValue("3");
		assertEquals(3.0f, grandchild.getValue());
		assertEquals(2.0f, _container.getDomainPropertyOrNull(meta, "root").getValue());

		child.clearLocalValue();
		// With child's own value cleared, grandchild inherits from root again and sees 2.0.
		assertEquals(2.0f, grandchild.getValue());

		// other never had a property created, so the only three are root, child and grandchild.
		assertNull(_container.getDomainPropertyOrNull(meta, "other"));
		assertEquals(3, _container.getDomainProperties(meta).size());
	}

	@Test
	void finalPropertyCannotBeOverriddenOrDefinedTwice() {
		Property base = _container.defineFinalProperty("limit", FloatConverter.class, ">0", "a limit", "5");
		MetaProperty meta = base.getMetaProperty();

		assertTrue(meta.isFinallyDefined());
		assertEquals(5.0f, base.getValue());
		// The meta is locked, so setting the base throws and the value stays 5.0.
		assertThrows(FinalOverrideException.class, () -> base.setStringValue("6"));
		assertEquals(5.0f, base.getValue());

		assertThrows(IllegalStateException.class,
				() -> _container.defineFinalProperty("limit", FloatConverter.class, ">0", "a limit", "5"));
		FinalOverrideException e = assertThrows(FinalOverrideException.class,
				() -> _container.getOrCreateProperty(meta, "child", "1"));
		assertTrue(e.getMessage().startsWith("limit: "), e.getMessage());
		assertNull(_container.getDomainProperty(meta, "child"));
	}

	@Test
	void newConverterConfigRechecksStoredValues() {
		MetaProperty meta = defineFloat("0..10");
		_container.getOrCreateProperty(meta, null, "2");
		_container.getOrCreateProperty(meta, "child", null).setStringValue("8");

		// A new config rechecks stored values: "0..1" rejects the base 2, "0..5" rejects child's
		// 8, and "0..8" fits both and is accepted.
		assertThrows(IllegalArgumentException.class, () -> defineFloat("0..1"));
		assertThrows(IllegalArgumentException.class, () -> defineFloat("0..5"));
		defineFloat("0..8");
		assertEquals(8.0f, _container.getDomainProperty(meta, "child").getValue());
	}

	@Test
	void invalidConverterConfigKeepsTheOldConverter() {
		MetaProperty meta = defineFloat("0..10");
		_container.getOrCreateProperty(meta, null, "2");

		// The converter itself rejects "5..1", and the old "0..10" converter still accepts 10 and
		// returns "10.0".
		assertThrows(IllegalArgumentException.class, () -> defineFloat("5..1"));
		assertEquals("10.0", meta.getConverter().checkValid("10"));
	}

	@Test
	void containerListenersHearEveryValueChange() {
		MetaProperty meta = defineFloat("0..10");
		_container.getOrCreateProperty(meta, null, "2");
		List<SuperopertyChangeEvent> events = new ArrayList<>();
		_container.addSuperopertyContainerListener((container, event) -> events.add(event));
		// The listener is registered first, so it hears everything that follows.
		DomainProperty child = _container.getDomainProperty(meta, "child");

		child.setStringValue("3");
		child.setStringValue("4");
		int version = child.getVersion();
		child.setStringValue("4.0");
		// "4.0" normalizes to the string already stored, so nothing changes and the version stays.
		assertEquals(version, child.getVersion());
		child.clearLocalValue();

		// Three events in all: added for 3, changed from 3 to 4, and removed on clear; the no-op
		// set fired none.
		assertEquals(3, events.size());
		assertEquals("child", events.get(0).getDomain());
		assertNull(events.get(0).getOldStringValue());
		assertEquals("3.0", events.get(0).getNewStringValue());
		assertEquals(3.0f, events.get(1).getOldValue());
		assertEquals(4.0f, events.get(1).getNewValue());
		assertEquals("4.0", events.get(2).getOldStringValue());
		assertNull(events.get(2).getNewStringValue());
		assertSame(child, events.get(2).getProperty());
	}

	@Test
	void rejectedValueLeavesTheValueAndFiresNothing() {
		MetaProperty meta = defineFloat("0..10");
		Property base = _container.getOrCreateProperty(meta, null, "2");
		List<SuperopertyChangeEvent> events = new ArrayList<>();
		_container.addSuperopertyContainerListener((container, event) -> events.add(event));

		assertThrows(IllegalArgumentException.class, () -> base.setStringValue("11"));
		assertEquals(2.0f, base.getValue());
		// One successful set gives version 1; the rejected "11", above the bound 10, did not raise
		// it.
		assertEquals(1, base.getVersion());
		assertTrue(events.isEmpty());
	}
}
