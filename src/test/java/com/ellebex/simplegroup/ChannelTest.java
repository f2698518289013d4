/*
 * Tests the UDP group channel on loopback. Several channels share one port, and each receives only
 * messages published under its own name. A closed channel refuses to publish and frees its port.
 * Channels are opened through open, which records them so closeChannels releases them after every
 * test, even one that fails.
 */
package com.ellebex.simplegroup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.Serializable;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ChannelTest {

	private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

	private final List<Channel> _channels = new ArrayList<>();

	@AfterEach
	void closeChannels() {
		_channels.forEach(Channel::close);
	}

	/**
	 * Asks the system for a free port and releases it at once so the channels can bind it.
	 */
	private static int freePort() throws IOException {
		try (DatagramSocket probe = new DatagramSocket(0, LOOPBACK)) {
			return probe.getLocalPort();
		}
	}

	private Channel open(final int port, final String name, final BlockingQueue<Serializable> received) throws Exception {
		Channel channel = new Channel(port, LOOPBACK, name);
		// Each message a channel hands to its listeners is queued, so the test can poll for it
		// with a timeout.
		channel.addChannelListener(received::add);
		_channels.add(channel);
		return channel;
	}

	@Test
	void peersOnOnePortExchangeMessagesOfTheirChannelOnly() throws Exception {
		int port = freePort();
		BlockingQueue<Serializable> first = new LinkedBlockingQueue<>();
		BlockingQueue<Serializable> other = new LinkedBlockingQueue<>();
		BlockingQueue<Serializable> second = new LinkedBlockingQueue<>();
		Channel firstChannel = open(port, "group", first);
		open(port, "another group", other);
		Channel secondChannel = open(port, "group", second);

		secondChannel.publish("hello");
		assertEquals("hello", first.poll(5, TimeUnit.SECONDS));

		firstChannel.publish(42);
		assertEquals(42, second.poll(5, TimeUnit.SECONDS));
		// other waits 300 ms for a message that must not come. The instant polls then show that
		// neither sender received its own message.
		assertNull(other.poll(300, TimeUnit.MILLISECONDS));
		assertNull(first.poll());
		assertNull(second.poll());

		// only classes of the JDK's base module and of this library are read
		secondChannel.publish(new java.awt.Point(1, 2));
		secondChannel.publish("after");
		assertEquals("after", first.poll(5, TimeUnit.SECONDS));
	}

	@Test
	void closedChannelCannotPublishAndReleasesItsPort() throws Exception {
		int port = freePort();
		Channel channel = open(port, "group", new LinkedBlockingQueue<>());
		channel.close();
		assertThrows(IOException.class, () -> channel.publish("late"));
		// Binding the port again succeeds only if close released the socket; otherwise this throws
		// and fails the test.
		new DatagramSocket(port, LOOPBACK).close();
	}
}
