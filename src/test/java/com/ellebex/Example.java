/*
 * Runs the library end to end. It builds a container over a parent map and a float meta configured
 * "0..50" with base value 5, overrides it with 12.5 on child1, and prints what each domain sees.
 * Then it sends one message between two channels named "example" on the same loopback port and
 * waits up to five seconds for it.
 */
package com.ellebex;

import com.ellebex.simplegroup.Channel;
import com.ellebex.superoperty.InheritanceType;
import com.ellebex.superoperty.MetaProperty;
import com.ellebex.superoperty.SuperopertyContainer;
import com.ellebex.superoperty.converter.FloatConverter;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The caller's part: a small domain hierarchy with a float property, and two channels on loopback.
 */
public final class Example {

	public static void main(final String[] args) throws Exception {
		// root is not a key, so parents::get answers null for it.
		Map<String, String> parents = Map.of("child1", "root", "child2", "root", "grandchild", "child1");
		SuperopertyContainer container = new SuperopertyContainer(parents::get);
		container.addSuperopertyContainerListener((source, event) -> System.out.println("change: " + event));

		MetaProperty discount = container.getOrCreateMetaProperty("discount", FloatConverter.class, "0..50",
				"Rabatt in Prozent", InheritanceType.OVERRIDABLE);
		container.getOrCreateProperty(discount, null, "5");
		container.getOrCreateProperty(discount, "child1", null).setStringValue("12.5");
		// grandchild's parent is child1, so it should print 12.5 like child1, while child2
		// inherits the base 5.0 through root.
		for (String domain : List.of("root", "child1", "child2", "grandchild")) {
			System.out.println(domain + ": discount = " + container.getDomainProperty(discount, domain).getValue());
		}

		InetAddress loopback = InetAddress.getLoopbackAddress();
		int port;
		// Port 0 lets the system choose a free port; the probe closes before the channels bind it.
		try (DatagramSocket probe = new DatagramSocket(0, loopback)) {
			port = probe.getLocalPort();
		}
		Channel receiver = new Channel(port, loopback, "example");
		CountDownLatch received = new CountDownLatch(1);
		receiver.addChannelListener(message -> {
			System.out.println("received: " + message);
			received.countDown();
		});
		Channel sender = new Channel(port, loopback, "example");
		sender.publish("discount of child1 is " + container.getDomainProperty(discount, "child1").getStringValue());
		// await returns false if the listener has not counted down within five seconds.
		if (!received.await(5, TimeUnit.SECONDS)) {
			System.out.println("nothing received");
		}
		sender.close();
		receiver.close();
	}
}
