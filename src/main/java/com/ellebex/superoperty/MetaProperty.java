package com.ellebex.superoperty;

import java.util.Objects;

/**
 * Describes a property: its name, description, inheritance and string converter.
 */
public class MetaProperty {

	private final String _name;
	private volatile String _description;
	private volatile InheritanceType _inheritance = InheritanceType.OVERRIDABLE;
	private volatile Class<? extends PropertyStringConverter> _converterClass;
	private volatile String _converterConfig;
	private volatile PropertyStringConverter _converter;
	private volatile boolean _finallyDefined;

	public MetaProperty(final String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(final String description) {
		_description = description;
	}

	public InheritanceType getInheritance() {
		return _inheritance;
	}

	public void setInheritance(final InheritanceType inheritance) {
		_inheritance = inheritance;
	}

	public PropertyStringConverter getConverter() {
		return _converter;
	}

	/**
	 * Creates a converter of the given class with the given configuration. Returns whether class
	 * or configuration changed. An invalid configuration throws, and the old converter stays.
	 */
	public synchronized boolean setAndCheckConverterClass(final Class<? extends PropertyStringConverter> converterClass,
			final String config) throws IllegalArgumentException {
		if (converterClass.equals(_converterClass) && Objects.equals(config, _converterConfig)) {
			return false;
		}
		PropertyStringConverter converter;
		try {
			converter = converterClass.getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(_name + ": cannot create converter " + converterClass.getName(), e);
		}
		converter.setConfiguration(config);

		_converter = converter;
		_converterClass = converterClass;
		_converterConfig = config;
		return true;
	}

	/**
	 * From now on, neither the meta nor its base value can change.
	 */
	public void lockValues() {
		_finallyDefined = true;
	}

	public boolean isFinallyDefined() {
		return _finallyDefined;
	}

	@Override
	public String toString() {
		return _name;
	}
}
