/*
 * Receives each change event a property fires to its listeners.
 */
package com.ellebex.superoperty.event;

@FunctionalInterface
public interface SuperopertyChangeListener {
	public void superopertyChange(SuperopertyChangeEvent event);
}
