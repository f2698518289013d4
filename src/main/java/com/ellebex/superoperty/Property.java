package com.ellebex.superoperty;

import com.ellebex.superoperty.event.SuperopertyChangeListener;

/**
 * A property's value on one level: the base level (domain null) or one domain.
 */
public interface Property {

	public String getDomain();

	/**
	 * Counts the changes of this property's own value.
	 */
	public int getVersion();

	/**
	 * The property this one inherits from, or null for the base property.
	 */
	public Property getParentProperty();

	public MetaProperty getMetaProperty();

	public boolean isValueInherited();

	public void clearLocalValue();

	/**
	 * The value in force, its own or an inherited one.
	 */
	public Object getValue();

	public void setValue(Object value) throws IllegalArgumentException;

	public String getStringValue();

	public void setStringValue(String value) throws IllegalArgumentException;

	public void addSuperopertyChangeListener(SuperopertyChangeListener listener);

	public void removeSuperopertyChangeListener(SuperopertyChangeListener listener);
}
