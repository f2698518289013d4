package com.ellebex.superoperty.event;

import com.ellebex.superoperty.SuperopertyContainer;

/**
 * Hears every change of any property held by a container.
 */
@FunctionalInterface
public interface SuperopertyContainerListener {
	public void anyPropertyChange(SuperopertyContainer container, SuperopertyChangeEvent event);
}
