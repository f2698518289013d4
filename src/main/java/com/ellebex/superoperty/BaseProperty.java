/*
 * Holds the base level's value together with its string form. Each setter first checks the meta's
 * lock, then stores both forms under the object's monitor. Next, informValueChanged raises the
 * version and fires an added event on the first set, or a changed event later. Both forms are
 * produced by the meta's current converter, so getValue and getStringValue stay in step. Domain,
 * parent and inheritance answers are fixed, and clearing is always refused.
 */
package com.ellebex.superoperty;

import com.ellebex.superoperty.event.SuperopertyChangeListener;

/**
 * The property at the top of every chain. It always holds its own value and has neither a parent
 * nor a domain. Once its meta's values are locked, the value cannot change any more.
 */
public final class BaseProperty implements Property {

	private final MetaProperty _meta;
	/**
	 * False until the first successful set; informValueChanged uses it to choose between an added
	 * event and a changed one.
	 */
	private volatile boolean _containsValue;

	private volatile String _stringValue;
	private volatile Object _value;
	private final SuperopertyChangeSupport _changeSupport;

	/**
	 * Counts only effective changes. After one successful set to "2" it is 1, and a rejected
	 * string leaves it there.
	 */
	private int _version;

	BaseProperty(final MetaProperty meta) {
		_meta = meta;
		_changeSupport = new SuperopertyChangeSupport();
		_version = 0;
	}

	@Override
	public String getDomain() {
		return null;
	}

	@Override
	public int getVersion() {
		return _version;
	}

	@Override
	public Property getParentProperty() {
		return null;
	}

	@Override
	public MetaProperty getMetaProperty() {
		return _meta;
	}

	@Override
	public boolean isValueInherited() {
		return false;
	}

	@Override
	public void clearLocalValue() {
		throw new UnsupportedOperationException(_meta + ": the base property always holds its value");
	}

	@Override
	public Object getValue() {
		return _value;
	}

	@Override
	public void setValue(final Object value) throws IllegalArgumentException {
		synchronized (this) {
			checkNotLocked();
			String oldString = _stringValue;
			Object oldValue = _value;

			// The conversion runs before either field is assigned, so if convertFromObject throws,
			// both forms and the version keep their old values.
			_stringValue = _meta.getConverter().convertFromObject(value);
			_value = value;
			informValueChanged(oldString, oldValue);
		}
	}

	@Override
	public String getStringValue() {
		return _stringValue;
	}

	@Override
	public void setStringValue(final String value) throws IllegalArgumentException {
		synchronized (this) {
			checkNotLocked();
			String oldString = _stringValue;
			Object oldValue = _value;

			PropertyStringConverter converter = _meta.getConverter();
			// A rejected string throws here before any field changes, so the value, the string,
			// the version and the listeners are all untouched.
			String newValue = converter.checkValid(value);
			_value = converter.convertToObject(newValue);
			_stringValue = newValue;

			informValueChanged(oldString, oldValue);
		}
	}

	private void checkNotLocked() {
		if (_meta.isFinallyDefined()) {
			throw new FinalOverrideException(_meta, "value is final and cannot be changed");
		}
	}

	private void informValueChanged(final String oldString, final Object oldValue) {
		// Raised before firing so listeners already see the new version; it is lowered again below
		// when the new forms equal the old ones.
		_version++;
		if (_containsValue) {
			if (!_changeSupport.fireIfValueChanged(this, null, oldString, oldValue, _stringValue, _value)) {
				// nothing changed, so the version stays
				_version--;
			}
		} else {
			// the first value set
			_containsValue = true;
			_changeSupport.fireValueAdded(this, null, _stringValue, _value);
		}
	}

	@Override
	public void addSuperopertyChangeListener(final SuperopertyChangeListener listener) {
		_changeSupport.addSuperopertyChangeListener(listener);
	}

	@Override
	public void removeSuperopertyChangeListener(final SuperopertyChangeListener listener) {
		_changeSupport.removeSuperopertyChangeListener(listener);
	}
}
