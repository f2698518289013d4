/*
 * Keeps one property's listeners and passes each change to them as an event, in the order the
 * listeners were added. Added events carry null old fields and removed events carry null new
 * fields. fireIfValueChanged reports whether it fired, so a caller such as BaseProperty can roll
 * back its version on a set that changed nothing.
 */
package com.ellebex.superoperty;

import com.ellebex.superoperty.event.SuperopertyChangeEvent;
import com.ellebex.superoperty.event.SuperopertyChangeListener;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the change listeners of one property and fires its events.
 */
public class SuperopertyChangeSupport {

	/**
	 * Copy-on-write, so a listener may be added or removed while fire is looping, and the loop
	 * keeps walking the snapshot it started with.
	 */
	private final List<SuperopertyChangeListener> _listeners = new CopyOnWriteArrayList<>();

	public void addSuperopertyChangeListener(final SuperopertyChangeListener listener) {
		_listeners.add(listener);
	}

	public void removeSuperopertyChangeListener(final SuperopertyChangeListener listener) {
		_listeners.remove(listener);
	}

	public void fireValueAdded(final Property property, final String domain, final String newString, final Object newValue) {
		fire(new SuperopertyChangeEvent(property, domain, null, null, newString, newValue));
	}

	public void fireValueRemoved(final Property property, final String domain, final String oldString, final Object oldValue) {
		fire(new SuperopertyChangeEvent(property, domain, oldString, oldValue, null, null));
	}

	/**
	 * Fires only when the string or the value differs from the old one, and answers whether it did.
	 */
	public boolean fireIfValueChanged(final Property property, final String domain, final String oldString,
			final Object oldValue, final String newString, final Object newValue) {
		// Both forms must be equal to skip the event; the same object with a different string
		// still fires.
		if (Objects.equals(oldString, newString) && Objects.equals(oldValue, newValue)) {
			return false;
		}
		fire(new SuperopertyChangeEvent(property, domain, oldString, oldValue, newString, newValue));
		return true;
	}

	private void fire(final SuperopertyChangeEvent event) {
		for (SuperopertyChangeListener listener : _listeners) {
			// An exception from one listener ends the loop and reaches the setter, and later
			// listeners miss the event.
			listener.superopertyChange(event);
		}
	}
}
