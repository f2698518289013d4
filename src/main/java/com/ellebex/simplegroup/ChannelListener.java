package com.ellebex.simplegroup;

import java.io.Serializable;

@FunctionalInterface
public interface ChannelListener {
	public void messageReceived(Serializable message);
}
