/*
 * Channel joins a group of peers over UDP. It binds a datagram socket on the requested port or one
 * of the next ten, then starts a daemon thread that runs receiveLoop. That loop pings every known
 * peer once per ping interval and reads incoming serialized Message datagrams. A ping carries the
 * sender's set of directly heard peers, which grows the shared peer map. A normal message whose
 * channel name matches is handed to the listeners. publish serializes a payload once and sends the
 * same bytes to every peer in the map.
 */
package com.ellebex.simplegroup;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Simple Channel implementation, that allows to send and receive messages from
 * peers.
 * 
 */

public final class Channel {
	private static final Log LOG = LogFactory.getLog(Channel.class);

	/**
	 * The value is in milliseconds and serves both as the ping period and as the receive timeout.
	 */
	private static final int DEFAULT_PING_TIME = 42 * 1000;

	private static final InetAddress ANY_ADDRESS = addressByName("0.0.0.0");
	private static final InetAddress LOOPBACK_ADDRESS =  addressByName("127.0.0.1");

	/**
	 * This is multiplied by _pingTime: with the default 42000 ms, a removable entry is dropped
	 * once it is older than 4,200,000 ms, which is 70 minutes.
	 */
	private static final int PEER_DEAD_FACTOR = 100;

	// Datagrams come from the network, so only classes of the JDK's base module and of this
	// library are read from them.
	private static final ObjectInputFilter MESSAGE_FILTER = ObjectInputFilter.Config.createFilter("com.ellebex.**;java.base/*;!*");

	private static InetAddress addressByName(final String name) {
		try {
			return InetAddress.getByName(name);
		} catch (UnknownHostException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * This random id goes into every message, so receivers can recognise datagrams that this
	 * instance sent.
	 */
	private final long _uid = new SecureRandom().nextLong();

	private final int _port;
	/**
	 * The receive thread and callers of addPeer or publish share this map, so it is concurrent:
	 * iterating it in sendPing or sendMessage does not fail while the other thread inserts.
	 */
	private final Map<Peer, PeerKnownStatus> _peers = new ConcurrentHashMap<Peer, PeerKnownStatus>();

	private final boolean _ignoreOwn;
	private final DatagramSocket _socket;

	private final String _channelName;

	/**
	 * The field is volatile so that a setPingTime call from another thread reaches the receive
	 * loop on its next pass.
	 */
	private volatile int _pingTime = DEFAULT_PING_TIME;
	private volatile boolean _closed = false;
	private final List<ChannelListener> _listenerList = new CopyOnWriteArrayList<ChannelListener>();

	public Channel(int port) throws SocketException {
		this(port, ANY_ADDRESS);
	}

	public Channel(int port, InetAddress addr) throws SocketException {
		this(port, addr, "", true);
	}

	public Channel(int port, String channelName) throws SocketException {
		this(port, ANY_ADDRESS, channelName, true);
	}

	public Channel(int port, InetAddress addr, String channelName) throws SocketException {
		this(port, addr, channelName, true);
	}

	public Channel(int port, InetAddress addr, String channelName, boolean ignoreOwnMessages) throws SocketException {
		_port = port;
		_channelName = Strings.nullToEmpty(channelName);
		_ignoreOwn = ignoreOwnMessages;

		// A null addr falls back to the wildcard address.
		_socket = determineFreeSocket(MoreObjects.firstNonNull(addr, ANY_ADDRESS), port);
		// start receive-thread as daemon, so it does not block shutdown
		Thread t = new Thread(this::receiveLoop);
		t.setDaemon(true);
		// The thread starts only after _socket is assigned, because receiveLoop uses it at once.
		t.start();

		// If the requested port was taken, this instance sits on port+i. It then adds loopback on
		// the requested port as a permanent, secondhand peer and pings it, so the instance there
		// learns this one's port.
		if (_socket.getLocalPort() != _port) {
			LOG.info("using different port: " + _socket.getLocalPort());
			// add 127.0.0.1 to list, so we get the ping from the "real port"
			putPeer(LOOPBACK_ADDRESS, _port, true, false);
			// .. and ping this
			sendPing();
		}
	}

	/**
	 * The loop tries initPort through initPort+10, which is eleven attempts, and rethrows the
	 * eleventh failure. For example, with 5000 to 5002 busy it binds 5003.
	 */
	private DatagramSocket determineFreeSocket(InetAddress addr, int initPort) throws SocketException {
		for (int i = 0;; i++) {
			try {
				return new DatagramSocket(initPort + i, addr);
			} catch (SocketException e) {
				if (i < 10) {
					// port in use, try the next one
					continue;
				}
				throw e;
			}
		}
	}

	/**
	 * Only personally known peers are advertised, so an address learned secondhand is passed on
	 * only after it has been heard from directly.
	 */
	void sendPing() {
		HashSet<Peer> knownPeers = new HashSet<Peer>();

		for (Iterator<Map.Entry<Peer, PeerKnownStatus>> it = _peers.entrySet().iterator(); it.hasNext();) {
			Map.Entry<Peer, PeerKnownStatus> entry = it.next();
			PeerKnownStatus status = entry.getValue();

			// An entry with mayRemove false, such as a hand-added peer or the loopback entry, is
			// never pruned here.
			if (status.getEntryAge() > PEER_DEAD_FACTOR * _pingTime && status.mayRemove()) {
				it.remove();
			} else if (status.isKnownPersonally()) {
				knownPeers.add(entry.getKey());
			}
		}

		LOG.debug("-- " + _channelName + " ping -- "+knownPeers);
		try {
			// The ping goes to every peer still in the map, including secondhand ones. A failure,
			// for example on a closed channel, is swallowed.
			sendMessage(new Message(_channelName, knownPeers, _uid, true));
		} catch (IOException e) {
			// ignore
		}
	}

	private void putPeer(final InetAddress addr, final int port, final boolean isKnown, final boolean mayRemove) {
		// Only the exact bound address and port are skipped. A socket bound to the wildcard does
		// not match its own loopback address here.
		if (addr.equals(_socket.getLocalAddress()) && port == _socket.getLocalPort()) {
			// don't add ourself
			return;
		}
		Peer peer = new Peer(addr, port);
		// A secondhand report never downgrades an entry that is personally known or permanent.
		if (!isKnown) {
			PeerKnownStatus status = _peers.get(peer);
			if (status != null && (status.isKnownPersonally() || status.mayRemove() == false) ) {
				// nothing to do, since we know more..
				return;
			}
		}
		// Replacing the entry resets its creation time, so each datagram from a peer keeps that
		// peer alive.
		_peers.put(peer, new PeerKnownStatus(isKnown, mayRemove));
	}

	public void setPingTime(final int time) {
		_pingTime = time;
	}

	public void addPeer(final String hostname) {
		// The hostname is resolved right away, and an unknown host throws UncheckedIOException.
		// The peer uses this channel's own port and is never pruned.
		putPeer(addressByName(hostname), _port, false, false);
	}

	public void addPeer(final InetAddress addr) {
		putPeer(addr, _port, false, false);
	}

	public void addPeers(final InetAddress...addrs) {
		Stream.of(addrs).forEach(this::addPeer);
	}

	public void addPeers(final String...addrs) {
		Stream.of(addrs).forEach(this::addPeer);
	}

	public void setChannelListener(final ChannelListener listener) {
		// This adds rather than replaces, so earlier listeners keep receiving messages.
		addChannelListener(listener);
	}

	public void addChannelListener(final ChannelListener listener) {
		_listenerList.add(listener);
	}

	public void close() {
		// The flag is set before the socket closes. Closing makes the pending receive throw, and
		// the loop then exits without logging that exception. Later publish calls throw
		// IOException.
		_closed = true;
		_socket.close();
	}

	/**
	 * The method is synchronized, so pings from the receive thread and sends from publish callers
	 * go out one whole message at a time.
	 */
	private synchronized void sendMessage(Message msg) throws IOException {
		if (_closed) {
			throw new IOException("Channel closed");
		}

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		ObjectOutputStream oout = new ObjectOutputStream(stream);
		// Receivers read into a 40000-byte buffer, so a larger serialized message arrives
		// truncated and fails to deserialize there.
		oout.writeObject(msg);
		oout.close();
		byte[] buf = stream.toByteArray();
		DatagramPacket packet = new DatagramPacket(buf, buf.length);
		packet.setPort(_port);

		// If the map is empty, nothing is sent and no error is raised.
		for (Peer peer : _peers.keySet()) {
			packet.setAddress(peer.getAddress());
			packet.setPort(peer.getPort());
			_socket.send(packet);
		}
	}

	public void publish(Serializable msg) throws IOException {
		sendMessage(new Message(_channelName, msg, _uid));
	}

	private static final class Message implements Serializable {
		private static final long serialVersionUID = 200408112044L;
		private final String _channelName;
		private final long _source;
		private final boolean _ping;
		private final Serializable _payload;

		private Message(String channelName, Serializable payload, long source, boolean ping) {
			_channelName = channelName;
			_payload = payload;
			_source = source;
			_ping = ping;
		}

		private Message(String channelName, Serializable payload, long source) {
			this(channelName, payload, source, false);
		}

		boolean isPing() {
			return _ping;
		}

		long getSource() {
			return _source;
		}

		Serializable getPayload() {
			return _payload;
		}

		String getChannelName() {
			return _channelName;
		}
	}

	/**
	 * Peers travel inside ping payloads. Equality on address and port keeps a single map entry per
	 * endpoint.
	 */
	private static final class Peer implements Serializable {
		private static final long serialVersionUID = 200408120710L;
		public final InetAddress _addr;
		public final int _port;

		public Peer(InetAddress addr, int port) {
			_addr = addr;
			_port = port;
		}

		public InetAddress getAddress() {
			return _addr;
		}

		public int getPort() {
			return _port;
		}

		@Override
		public int hashCode() {
			return _port ^ _addr.hashCode();
		}

		@Override
		public boolean equals(Object other) {
			if (!(other instanceof Peer)) {
				return false;
			}
			Peer op = (Peer) other;
			return op._addr.equals(_addr) && op._port == _port;
		}

		@Override
		public String toString() {
			return _addr + ":" + _port;
		}
	}

	/**
	 * This is local bookkeeping: it records whether the peer was heard directly, whether it may
	 * age out, and when the entry was made.
	 */
	private static final class PeerKnownStatus {
		private final boolean _msgReceived;
		private final boolean _mayRemove;
		private final long _created;

		public PeerKnownStatus(final boolean received, final boolean mayRemove) {
			_msgReceived = received;
			_mayRemove = mayRemove;
			_created = System.currentTimeMillis();
		}

		public boolean mayRemove() {
			return _mayRemove;
		}

		public boolean isKnownPersonally() {
			return _msgReceived;
		}

		public long getEntryAge() {
			return System.currentTimeMillis() - _created;
		}
	}

	public void receiveLoop() {
		// A start value of -1 makes the first pass ping immediately.
		long lastPing = -1;
		byte[] buf = new byte[40000];

		while (!_closed) {
			try {
				if (System.currentTimeMillis() - lastPing >= _pingTime) {
					sendPing();
					lastPing = System.currentTimeMillis();
				}
				DatagramPacket packet = new DatagramPacket(buf, buf.length);

				try {
					// A timeout equal to the ping interval wakes the loop to ping even when
					// nothing arrives.
					_socket.setSoTimeout(_pingTime);
					_socket.receive(packet);
				} catch (SocketTimeoutException e) {
					continue;
				}

				ByteArrayInputStream stream = new ByteArrayInputStream(packet.getData(), 0, packet.getLength());
				ObjectInputStream oin = new ObjectInputStream(stream);
				// The filter is installed before readObject. A class outside it makes readObject
				// throw InvalidClassException, which is logged below.
				oin.setObjectInputFilter(MESSAGE_FILTER);
				Message msg = (Message) oin.readObject();
				oin.close();

				// With ignoreOwn false, this instance's own messages still reach its listeners,
				// but they never add it as a peer.
				if (_ignoreOwn && msg.getSource() == _uid) {
					continue;
				}

				// this packet was sent from the sender's address .. so the address is valid!
				if (msg.getSource() != _uid) {
					putPeer(packet.getAddress(), packet.getPort(), true, true);
				}

				// Pings are never delivered to listeners, and their peer sets are merged whatever
				// channel name they carry.
				if (msg.isPing()) {
					@SuppressWarnings("unchecked")
					Set<Peer> otherKnown = (Set<Peer>) msg.getPayload();

					if (otherKnown != null) {
						for (Peer peer : otherKnown) {
							putPeer(peer.getAddress(), peer.getPort(), false, true);
						}
					}
				} else if (msg.getChannelName().equals(_channelName)) {
					LOG.debug("deliver message to listeners");
					for (ChannelListener listener : _listenerList) {
						try {
							// Each listener's exception is logged, so a failing listener stops
							// neither the others nor the loop.
							listener.messageReceived(msg.getPayload());
						} catch (Exception e) {
							LOG.warn(e);
						}
					}
				}
			} catch (RuntimeException | IOException | ClassNotFoundException e) {
				// close() ends a pending receive with a SocketException
				if (!_closed) {
					LOG.error(e.getMessage(), e);
				}
			}
		}
		LOG.info("closing channel ..");
	}
}
