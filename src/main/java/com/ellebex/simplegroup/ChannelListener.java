/*
 * Single-method callback interface, usable as a lambda, taking a Serializable message.
 */
package com.ellebex.simplegroup;

import java.io.Serializable;

@FunctionalInterface
public interface ChannelListener {
	public void messageReceived(Serializable message);
}
