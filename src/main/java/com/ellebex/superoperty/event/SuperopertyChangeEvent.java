package com.ellebex.superoperty.event;

import com.ellebex.superoperty.Property;

/**
 * A property's value changed on one domain. The old string and value are null for an added value,
 * the new ones null for a removed one.
 */
public class SuperopertyChangeEvent {

	private final Property _property;
	private final String _domain;
	private final String _oldString;
	private final Object _oldValue;
	private final String _newString;
	private final Object _newValue;

	public SuperopertyChangeEvent(final Property property, final String domain, final String oldString,
			final Object oldValue, final String newString, final Object newValue) {
		_property = property;
		_domain = domain;
		_oldString = oldString;
		_oldValue = oldValue;
		_newString = newString;
		_newValue = newValue;
	}

	public Property getProperty() {
		return _property;
	}

	public String getDomain() {
		return _domain;
	}

	public String getOldStringValue() {
		return _oldString;
	}

	public Object getOldValue() {
		return _oldValue;
	}

	public String getNewStringValue() {
		return _newString;
	}

	public Object getNewValue() {
		return _newValue;
	}

	@Override
	public String toString() {
		return _property.getMetaProperty() + "@" + _domain + ": " + _oldString + " -> " + _newString;
	}
}
