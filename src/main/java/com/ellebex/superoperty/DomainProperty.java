package com.ellebex.superoperty;

import com.ellebex.superoperty.event.SuperopertyChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A Property that manages the properties that are set on a specific domain.
 * 
 * Each domain-specific property uses its parent property to determine if a value
 * is set for this property on this domain or in parent-domains. 
 */
public final class DomainProperty implements Property {

	private static final Log LOG = LogFactory.getLog(DomainProperty.class);

	private final Property _parentProperty;
	private final String _domain;
	private volatile boolean _containsValue;

	private volatile String _stringValue;
	private volatile Object _value;
	private final SuperopertyChangeSupport _changeSupport;

	private int _version;

	/**
	 * Creates a new Domain-specific property. This is only possible if the parentProperty is
	 * not final.
	 */
	DomainProperty(Property parentProperty, String domain) {
		if (domain == null) {
			throw new NullPointerException("Domain must not be null!");
		}
		MetaProperty meta = parentProperty.getMetaProperty();
		if (meta.getInheritance() == InheritanceType.FINAL) {
			throw new FinalOverrideException(meta, "cannot create Domain property for domain '" + domain + "'"
					+ ", since the property is final and thus cannot be overridden");
		}
		_parentProperty = parentProperty;
		_domain = domain;
		_changeSupport = new SuperopertyChangeSupport();
		_version = 0;
	}

	@Override
	public String getDomain() {
		return _domain;
	}

	@Override
	public int getVersion() {
		return _version;
	}

	@Override
	public Property getParentProperty() {
		return _parentProperty;
	}

	@Override
	public MetaProperty getMetaProperty() {
		return _parentProperty.getMetaProperty();
	}

	@Override
	public boolean isValueInherited() {
		return !_containsValue;
	}

	@Override
	public void clearLocalValue() {
		synchronized (this) {
			if (_containsValue) {
				_containsValue = false;
				_version++;
				_changeSupport.fireValueRemoved(this, _domain, _stringValue, _value);
			}
		}
	}

	@Override
	public Object getValue() {
		return _containsValue ? _value : _parentProperty.getValue();
	}

	@Override
	public void setValue(Object value) throws IllegalArgumentException {
		synchronized (this) {
			String oldString = _stringValue;
			Object oldValue = _value;

			_stringValue = getMetaProperty().getConverter().convertFromObject(value);
			_value = value;
			informValueChanged(oldString, oldValue);
		}
	}

	@Override
	public String getStringValue() {
		if (isValueInherited()) {
			// may happen, but should not.
			LOG.error(_parentProperty.getMetaProperty() + ": attempt to access property that is not set");
		}
		return _stringValue;
	}

	@Override
	public void setStringValue(String value) throws IllegalArgumentException {
		synchronized (this) {
			String oldString = _stringValue;
			Object oldValue = _value;

			PropertyStringConverter converter = getMetaProperty().getConverter();
			String newValue = converter.checkValid(value);
			_value = converter.convertToObject(newValue);
			_stringValue = newValue;

			informValueChanged(oldString, oldValue);
		}
	}

	private void informValueChanged(String oldString, Object oldValue) {
		_version++;
		if (_containsValue) {
			// override current value
			if (!_changeSupport.fireIfValueChanged(this, _domain, oldString, oldValue, _stringValue, _value)) {
				// setting this value does not change anything,
				// so don't increase version.
				_version--;
			}
		} else {
			// this will also have changed the resulting value
			_containsValue = true;
			_changeSupport.fireValueAdded(this, _domain, _stringValue, _value);
		}
	}

	@Override
	public void addSuperopertyChangeListener(SuperopertyChangeListener listener) {
		_changeSupport.addSuperopertyChangeListener(listener);
	}

	@Override
	public void removeSuperopertyChangeListener(SuperopertyChangeListener listener) {
		_changeSupport.removeSuperopertyChangeListener(listener);
	}
}
