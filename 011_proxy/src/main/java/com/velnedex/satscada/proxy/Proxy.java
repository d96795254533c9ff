/*
 * Runs a local TCP proxy that relays bytes between local client programs and remote terminals
 * through a server. main loads properties, decrypts the client password and fetches the device and
 * terminal lists over HTTP through getDevices and getTerminals. It then listens on one status port
 * plus the ports SatCell.port gives each terminal, all on a single selector. Each accepted
 * connection is routed by its local port to one thread: WebInterface relays hex over HTTP POST,
 * SocketInterface and IpInterface relay encrypted data over TCP, and StatusThread streams the
 * serialized status. The threads share the static proxyStatus map, keyed by local port, and the
 * receivedRequest flag that WatchdogTask reads.
 */
package com.velnedex.satscada.proxy;

import com.velnedex.satscada.common.AppLock;
import com.velnedex.satscada.common.DecryptBuffer;
import com.velnedex.satscada.common.Encryptor;
import com.velnedex.satscada.common.SatCell;
import com.velnedex.satscada.common.ServerConnect;
import com.velnedex.satscada.jaxb.device.Device;
import com.velnedex.satscada.jaxb.device.Devices;
import com.velnedex.satscada.jaxb.terminal.Terminal;
import com.velnedex.satscada.jaxb.terminal.Terminals;
import com.velnedex.satscada.payload.Payload;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.fluent.Configurations;
import org.apache.commons.lang3.SerializationUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jasypt.util.text.BasicTextEncryptor;

public class Proxy {

	private static String appName = "SatSCADA Proxy";
	private static String appVersion = "2.0.4";
	private static String appBuildDate = "29 June 2022";
	private static String appTitle = appName + " " + appVersion + " -- Build Date " + appBuildDate;

	private final static Logger logger = LogManager.getLogger();

	/**
	 * Set once in main, and every other setting is read from it straight after.
	 */
	private static PropertiesConfiguration config;

	/**
	 * Holds the decrypted password, sent with username on every ServerConnect.
	 */
	private static String password;
	/** The key of the terminal links' encryption, link.key in proxy.properties. */
	private static String linkKey;
	private static String username;
	private static String serverHost;
	private static int serverPort;
	private static int serverTimeout;
	/**
	 * Per-route timeouts handed to the interface threads; HTTP cell routes add serverTimeout to
	 * cellTimeout.
	 */
	private static int satTimeout;
	private static int cellTimeout;
	private static int ipTimeout;
	private static int leoTimeout;
    private static String runtimeExec;
    /**
     * Seconds between watchdog runs; 0 or less disables the watchdog.
     */
    private static int watchdogTimeout;
	
	/**
	 * Used as parallel lists: main pairs entry i of each, and routing looks up the terminal at the
	 * index found in devices.
	 */
	private static Devices devices;
	private static Terminals terminals;

	/**
	 * Milliseconds, converted from seconds in main; the default 120 gives 120000.
	 */
	private static int keepAlive;

	private static int proxyClientPort;
	/**
	 * StatusThread uses this as the sleep in milliseconds between status writes.
	 */
	private static int proxyTimeout;

	/**
	 * Shared by all threads; its status map holds one Status per local port, created on the first
	 * connection and reused by later ones.
	 */
	private static ProxyStatus proxyStatus;
	
	/**
	 * Set on each accepted terminal connection and cleared by WatchdogTask; starting true keeps
	 * the first watchdog run from running the restart command.
	 */
	private static AtomicBoolean receivedRequest = new AtomicBoolean(true);
	
	public static void main(String args[]) {
		// Exits with status 0 if another instance already holds the lock.
		if (!AppLock.setLock("SATSCADA-CLIENT-LOCK-KEY")) {
			logger.fatal("Only one SatSCADA Proxy instance may run at the same time!");
			System.exit(0);
		}

		logger.info(appTitle);

		try {
			Configurations configs = new Configurations();
			config = configs.properties("proxy.properties");
		} catch (Exception e) {
			logger.error("Can't read properties file", e);
			System.exit(-1);
		}
		// The defaults apply when a key is missing from the properties.
		serverHost = config.getString("server.host", "telemetry.example");
		serverPort = config.getInteger("server.port", 443);
		serverTimeout = config.getInteger("server.timeout", 10);
		satTimeout = config.getInteger("sat.timeout", 120);
		cellTimeout = config.getInteger("cell.timeout", 15);
		ipTimeout = config.getInteger("ip.timeout", 10);
		leoTimeout = config.getInteger("leo.timeout", 180);
		runtimeExec = config.getString("runtime.exec", "./restart.sh");
        watchdogTimeout = config.getInteger("watchdog.timeout", 0);
        keepAlive = config.getInt("server.keepalive", 120) * 1000;
		proxyClientPort = config.getInt("proxyclient.port", 10000);
		proxyTimeout = config.getInt("proxyclient.timeout", 10000);

		// The stored password is encrypted, and if it cannot be decrypted the process exits with
		// -3.
		BasicTextEncryptor cryptor = new BasicTextEncryptor();
		cryptor.setPassword("CHANGE-ME");
		try {
			password = cryptor.decrypt(config.getString("client.password"));
		} catch (Exception e) {
			logger.warn("Password in properties file is not valid");
			System.exit(-3);
		}
		username = config.getString("client.username", "operator");
		linkKey = config.getString("link.key");

		// Tries up to ten times, one minute apart, to fetch both lists; a null from either fetch
		// triggers another try, and the pause runs even after the last failed try.
		for (int i = 0; i < 10; i++) {
			devices = getDevices();
			terminals = getTerminals();

			if (devices != null && terminals != null)
				break;

			try {
				Thread.sleep(60000);
			} catch (Exception e) {
				logger.error("Thread not sleeping", e);
			}
		}

		int n = 0;
		if (devices != null && terminals != null) {
			n = terminals.getTerminal().size();
			logger.info("Number of terminals " + n);
		} else {
			logger.error("Couldn't connect to SatSCADA Server to get terminals");
			System.exit(-1);
		}
		
		// n cannot be negative, so this exits with -2 only when the account has no terminals.
		if (n > 0) {
			logger.info("Started and ready to receive connections");
		} else if (n == 0) {
			logger.error("There are no terminals assigned to your account");
			System.exit(-2);
		}

		try {
			proxyStatus = new ProxyStatus();
			// One selector serves every listening socket, so this single thread accepts all
			// connections.
			Selector selector = Selector.open();
			// Maps a listening port to the thread now serving it, so that a new connection on the
			// same port replaces the old one.
			HashMap<Integer, Thread> connections = new HashMap<Integer, Thread>();

			logger.trace("Listen for port " + proxyClientPort);

			ServerSocketChannel serverChannel = ServerSocketChannel.open();
			serverChannel.configureBlocking(false);
			serverChannel.socket().bind(new InetSocketAddress(proxyClientPort));
			serverChannel.register(selector, SelectionKey.OP_ACCEPT);

	        // For example, watchdog.timeout 60 runs the task at once and then every 60000 ms.
	        if (watchdogTimeout > 0) {
	            Timer timer = new Timer();
	            WatchdogTask wd = new WatchdogTask();
	            timer.schedule(wd, 0, watchdogTimeout * 1000);
	        }

			// Pairs device i with terminal i; the ports returned depend on whether the terminal
			// has satellite, cell or WAN, and LEO links.
			for (int i = 0; i < n; i++) {
				logger.trace("i=" + i);
				Device device = devices.getDevice().get(i);
				Terminal terminal = terminals.getTerminal().get(i);
				ArrayList<Integer> ports = SatCell.port(device.getDeviceNum(),
						terminal.isSat(), terminal.isCell() || terminal.isWan(), terminal.isLeo());

				for (int port : ports) {
					logger.trace("Listen for port " + port);

					serverChannel = null;
					// A port that cannot be bound is logged and closed, and the remaining ports
					// still listen.
					try {
						serverChannel = ServerSocketChannel.open();
						serverChannel.configureBlocking(false);
						serverChannel.socket().bind(new InetSocketAddress(port));
						serverChannel.register(selector, SelectionKey.OP_ACCEPT);
					} catch (Exception e) {
						logger.warn("Unable to connect to port: " + port + " / " + e.getMessage());
						if (serverChannel != null) {
							try {
								serverChannel.close();
							} catch (IOException ce) {
							}
						}
					}
				}
			}

			while (true) {
				// Blocks until at least one listener has a pending connection.
				selector.select();
				Iterator<SelectionKey> selectedKeys = selector.selectedKeys().iterator();

				while (selectedKeys.hasNext()) {
					SelectionKey selectedKey = selectedKeys.next();

					if (selectedKey.isAcceptable()) {
						SocketChannel socketChannel = null;
						try {
						socketChannel = ((ServerSocketChannel) (selectedKey.channel())).accept();

						// A nonblocking accept returns null when no connection is waiting, so the
						// key is skipped.
						if (socketChannel == null) {
							continue;
						}
						socketChannel.configureBlocking(false);

						// The local port shows which listener accepted the connection, and thus
						// its terminal and route.
						InetSocketAddress addr = (InetSocketAddress) socketChannel.getLocalAddress();
						int port = addr.getPort();

						// The status port gets its own thread, which is not tracked in
						// connections.
						if (port == proxyClientPort) {
							StatusThread status = new StatusThread(socketChannel, proxyTimeout);
							status.start();

							continue;
						}

						// Interrupting the old thread makes its sleep throw, which ends its loop
						// and closes its client.
						if (connections.containsKey(port)) {
							Thread t = connections.get(port);
							t.interrupt();
							connections.remove(port);
						}

						logger.info("Connection accepted from port " + port);

						// Marks activity for the watchdog, so no restart runs on its next tick.
						receivedRequest.set(true);

						// SatCell splits the port into a route kind, a device number and a
						// channel; the device number is mapped to the index shared by devices and
						// terminals.
						int satcell = SatCell.satcell(port);
						int deviceIndex = getDeviceIndex(SatCell.device(port));
						boolean web = terminals.getTerminal().get(deviceIndex).isWeb();
						boolean cell = terminals.getTerminal().get(deviceIndex).isCell() || terminals.getTerminal().get(deviceIndex).isWan();

						int variant = devices.getDevice().get(deviceIndex).getVariant();

						Thread t = null;

						if (satcell == SatCell.CALLOUT) {
							// Callout threads start at once and are not tracked, so t stays null
							// for this branch.
							new WebInterface(socketChannel, "/callout/request", port, serverTimeout).start();
						}
						else if (web && satcell == SatCell.LEO && variant != 5) {
							// The first matching branch wins; a web LEO port of any variant other
							// than 5 goes to the LEO path with leoTimeout.
							t = new WebInterface(socketChannel, "/flowthruleo/request",
									port, leoTimeout);
						}
						else if (web && variant == 5 && (satcell == SatCell.SAT || satcell == SatCell.SATCELL)) {
							// Variant 5 takes the flowthru2 path; for example, a variant 5 web
							// terminal on a SAT port posts to /flowthru2/request with satTimeout.
							t = new WebInterface(socketChannel, "/flowthru2/request",
									port, satTimeout);
						}
						else if (web && variant == 5 && satcell == SatCell.CELL) {
							// HTTP cell routes allow the server timeout plus the cell timeout, 10
							// + 15 = 25 with the defaults.
							t = new WebInterface(socketChannel, "/flowthru2/request",
									port, serverTimeout + cellTimeout);
						}
						else if (web && (satcell == SatCell.SAT || satcell == SatCell.SATCELL)) {
							// Web terminals of other variants use /flowthru/request with the same
							// timeouts.
							t = new WebInterface(socketChannel, "/flowthru/request",
									port, satTimeout);
						}
						else if (web && satcell == SatCell.CELL) {
							t = new WebInterface(socketChannel, "/flowthru/request",
									port, serverTimeout + cellTimeout);
						}
						else if (!web && satcell == SatCell.CELL) {
							// A non-web cell connection is relayed over TCP to the server at the
							// terminal's ipport, with the port's channel passed on.
							int ipport = terminals.getTerminal().get(deviceIndex).getIpport();
							t = new SocketInterface(socketChannel, serverHost, ipport,
									SatCell.channel(port), cellTimeout);
						}
						else if (cell && satcell == SatCell.IP && variant == 5) {
							// The server port is offset by the channel: with ipport 20000 and
							// channel 2, variant 5 connects to 20007 and other variants, below, to
							// 20003.
							int ipport = terminals.getTerminal().get(deviceIndex).getIpport() + SatCell.channel(port) + 5;
							t = new IpInterface(socketChannel, serverHost, ipport,
									ipTimeout);
						}
						else if (cell && satcell == SatCell.IP) {
							int ipport = terminals.getTerminal().get(deviceIndex).getIpport() + SatCell.channel(port) + 1;
							t = new IpInterface(socketChannel, serverHost, ipport, ipTimeout);
						}
						// A connection that matches no route is closed, while a callout socket is
						// left to its own thread.
						if (t == null) {
							if (satcell != SatCell.CALLOUT) {
								socketChannel.close();
							}
							continue;
						}
						// Only tracked threads can be replaced by a later connection on the same
						// port.
						connections.put(port, t);
						t.start();
						} catch (Exception e) {
							// A failure while routing one connection, for example an index of -1
							// from an unknown device number, closes only that socket and the loop
							// goes on.
							logger.error(e.getMessage(), e);
							if (socketChannel != null) {
								try {
									socketChannel.close();
								} catch (IOException ce) {
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Reached when opening the selector or setting up the status listener fails, after
			// which main returns.
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Linear search over devices; returns -1 when no device has that number.
	 */
	private static int getDeviceIndex(int deviceNum) {
		for (int i = 0; i < devices.getDevice().size(); i++) {
			if (devices.getDevice().get(i).getDeviceNum() == deviceNum) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Exits the whole process with status 0; the arguments are ignored.
	 */
	public static void stop(String[] args) {
		logger.info("Proxy service has been stopped");
		System.exit(0);
	}

	/**
	 * Fetches the device list as XML over a new connection that is closed in finally; a non-200
	 * status, an empty body or an exception returns null, which makes main retry.
	 */
	private static Devices getDevices() {
		String s;
		ServerConnect host = null;

		try {
			host = new ServerConnect(serverHost, serverPort, username, password);

			s = host.get("/devices?type=sat100", "application/xml", serverTimeout);

			if (host.getStatus() != 200) {
				if (host.getStatus() == 401) {
					s = "Couldn't connect to server, check user/password or Internet connection";
				} else if (host.getStatus() == 400) {
					// A 400 body is read as an error document, and its text is added to the logged
					// message.
					JAXBContext jaxbContext = JAXBContext.newInstance(com.velnedex.satscada.jaxb.errors.Error.class);
					Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
					com.velnedex.satscada.jaxb.errors.Error err = (com.velnedex.satscada.jaxb.errors.Error) jaxbUnmarshaller.unmarshal(new StringReader(s));

					s = "No connection to satscada server, " + err.getValue().toLowerCase();
				} else {
					s = "No connection to satscada server";
				} 

				logger.error(host.getReason());
				logger.error(s);

				return null;
			}

			if (s == null || s.length() == 0) {
				return null;
			}

			JAXBContext jaxbContext = JAXBContext.newInstance(Devices.class);
			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
			Devices ts = (Devices) jaxbUnmarshaller.unmarshal(new StringReader(s));

			return ts;
		} catch (Exception e) {
			logger.trace("Couldn't get device list", e.getMessage());
		} finally {
			if (host != null)
				host.close();
		} 

		return null;
	}

	/**
	 * Follows the same steps as getDevices for the /terminals resource.
	 */
	private static Terminals getTerminals() {
		String s;
		ServerConnect host = null;

		try {
			host = new ServerConnect(serverHost, serverPort, username, password);

			s = host.get("/terminals", "application/xml", serverTimeout);

			if (host.getStatus() != 200) {
				if (host.getStatus() == 401) {
					s = "Couldn't connect to server, check user/password or Internet connection";
				} else if (host.getStatus() == 400) {
					JAXBContext jaxbContext = JAXBContext.newInstance(com.velnedex.satscada.jaxb.errors.Error.class);
					Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
					com.velnedex.satscada.jaxb.errors.Error err = (com.velnedex.satscada.jaxb.errors.Error) jaxbUnmarshaller.unmarshal(new StringReader(s));

					s = "No connection to satscada server, " + err.getValue().toLowerCase();
				} else {
					s = "No connection to satscada server";
				} 

				logger.error(host.getReason());
				logger.error(s);

				return null;
			}

			if (s == null || s.length() == 0) {
				return null;
			}

			JAXBContext jaxbContext = JAXBContext.newInstance(Terminals.class);
			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
			Terminals ts = (Terminals) jaxbUnmarshaller.unmarshal(new StringReader(s));

			return ts;
		} catch (Exception e) {
            logger.trace("Couldn't get terminal details", e.getMessage());
		} finally {
			if (host != null)
				host.close();
		} 

		return null;
	}

	/**
	 * Runs the restart command and waits for it to end when no terminal connection was accepted
	 * since the previous run, then clears the flag for the next period.
	 */
	private static class WatchdogTask extends TimerTask {

	    @Override
	    public void run() {
	    	logger.trace("received request " + receivedRequest.get());
	    	
	        try {
	            if (receivedRequest.get() != true) {
	                Process proc = java.lang.Runtime.getRuntime().exec(runtimeExec);
	                proc.waitFor();
	            }
	        } catch (Exception e) {
	        	logger.trace("Couldn't run restart script");
	        }
	        
	        receivedRequest.set(false);
	    }
	}

	/**
	 * Sends the serialized ProxyStatus every timeout milliseconds until a write or the sleep
	 * throws, then closes the client.
	 */
	private static class StatusThread extends Thread {
		int timeout;
		SocketChannel client;

		public StatusThread(SocketChannel client, int timeout) {
			this.client = client;
			this.timeout = timeout;
		}

		public void run() {
			logger.trace("Open status thread");

			try {
				ByteBuffer bb = ByteBuffer.allocate(65536);

				while (true) {
					bb.clear();

					byte[] b = SerializationUtils.serialize(proxyStatus);

					// Each frame is a two-byte big-endian length followed by the serialized bytes.
					bb.putShort((short)b.length);
					bb.put(b);
					bb.flip();

					client.write(bb);

					sleep(timeout);
				}
			} catch (Exception e) {
				logger.trace(e.getMessage(), e);
			}

			try {
				if (client != null) {
					client.close();
				}
			} catch (IOException e) { 
			}

			logger.trace("Close status thread");
		}
	}

	/**
	 * Relays a local client to a server TCP port using linkKey encryption; outgoing data are
	 * length-prefixed, and incoming data are reassembled by DecryptBuffer before being written
	 * back.
	 */
	private static class IpInterface extends Thread {

		private SocketChannel client;
		private int port;
		private String ipaddress;
		private Encryptor encryptor;
		private DecryptBuffer decrypt;
		private Status status;
		private int clientPort;

		public IpInterface(SocketChannel client, String ipaddress, int port, int timeout) throws Exception {
			this.client = client;
			this.ipaddress = ipaddress;
			this.port = port;

			// Status is keyed by the local listening port, so reconnections on that port keep
			// adding to the same counters.
			InetSocketAddress addr = (InetSocketAddress) client.getLocalAddress();
			clientPort = addr.getPort();

			encryptor = new Encryptor(linkKey);
			decrypt = new DecryptBuffer((2 * 8192), linkKey);

			// Reuses the port's Status, and a new connection clears the previous error.
			status = proxyStatus.status.get(clientPort); 
			if (status == null) {
				status = new Status();
			}

			status.err = false;
			status.errmsg = "";
			proxyStatus.status.put(clientPort, status);
		}

		public void run() {
			SocketChannel socket = null;

			logger.trace("Open ip interface " + port);

			status.connected = true;
			proxyStatus.status.put(clientPort, status);

			try {
				socket = SocketChannel.open();
				socket.configureBlocking(false);
				// The nonblocking connect is polled every 100 ms until it completes or throws.
				socket.connect(new InetSocketAddress(ipaddress, port));

				while(!socket.finishConnect() ){
					sleep(100L);
				}

				ByteBuffer bb = ByteBuffer.allocate((4*8192));

				// Polls the client and then the server every 100 ms; both reads are nonblocking
				// and may return 0.
				while (true) {
					bb.clear();
					int n = client.read(bb);
					if (n > 0) {
						logger.trace("read client " + n);
					}
					// End of stream from the client is a normal close, so the error is cleared.
					if (n == -1) {
						status.err = false;
						status.errmsg = "";
						break;
					} else if (n > 0) {
						// Counts reads, not bytes.
						status.toTerminal++;
						proxyStatus.status.put(clientPort, status);
						bb.flip();
						byte[] b = new byte[n];
						bb.get(b);
						bb.clear();

						byte[] e = encryptor.encrypt(b);

						// For example, 10 client bytes that encrypt to 32 are sent as a 34-byte
						// frame.
						bb.putShort((short)e.length);
						bb.put(e);
						bb.flip();

						socket.write(bb);
					}

					bb.clear();
					n = socket.read(bb);
					if (n > 0) {
						logger.trace("read socket " + n);
					}

					// End of stream from the server counts as an error and is recorded in the
					// status.
					if (n == -1) {
						throw new Exception ("Socket connection closed");
					}
					else if (n > 0) {
						status.fromTerminal++;
						proxyStatus.status.put(clientPort, status);
						bb.flip();
						// DecryptBuffer can hold part of a frame across reads; each complete frame
						// goes to the client as soon as it is ready.
						decrypt.append(bb);

						while (decrypt.isAvailable()) {
							ByteBuffer d = decrypt.get();
							logger.trace("client write " + d.limit());
							client.write(d);
						}
					}

					sleep(100L);
				}
			} catch (Exception e) {
				// Any exception, including the interrupt sent by main on a newer connection, marks
				// the status as failed with its message.
				status.err = true;
				status.errmsg = e.getMessage();
				logger.trace(e.getMessage(), e);
			}

			try {
				if (client != null) {
					client.close();
				}
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
			}

			// Status is marked disconnected only after both channels are closed.
			status.connected = false;
			proxyStatus.status.put(clientPort, status);

			logger.trace("Close ip interface " + port);
		}			
	}

	/**
	 * Like IpInterface, but each client read is wrapped by Payload.udmData and encrypted with no
	 * length prefix, and a keep-alive is sent every keepAlive ms.
	 */
	private static class SocketInterface extends Thread {

		private SocketChannel client;
		private int port;
		private String ipaddress;
		private int channel;
		private Encryptor encryptor;
		private Status status;
		private int clientPort;

		public SocketInterface(SocketChannel client, String ipaddress, int port, int channel, int timeout) throws Exception {
			this.client = client;
			this.ipaddress = ipaddress;
			this.port = port;
			this.channel = channel;

			InetSocketAddress addr = (InetSocketAddress) client.getLocalAddress();
			clientPort = addr.getPort();

			encryptor = new Encryptor(linkKey);

			status = proxyStatus.status.get(clientPort); 
			if (status == null) {
				status = new Status();
			}

			status.err = false;
			status.errmsg = "";
			proxyStatus.status.put(clientPort, status);
		}

		public void run() {
			SocketChannel socket = null;

			logger.trace("Open socket interface " + port);

			status.connected = true;
			proxyStatus.status.put(clientPort, status);

			try {
				socket = SocketChannel.open();
				socket.configureBlocking(false);
				socket.connect(new InetSocketAddress(ipaddress, port));

				while(!socket.finishConnect() ){
					sleep(100L);
				}

				ByteBuffer bb = ByteBuffer.allocate((2*1024));
				long future = System.currentTimeMillis() + (keepAlive);

				while (true) {
					long current = System.currentTimeMillis();

					// periodic keep-alive frame to the server
					if (current > future) {
						bb.clear();

						byte[] b = new byte[2];

						b[0] = (byte)0xff;

						bb.put(encryptor.encrypt(b));
						bb.flip();

						socket.write(bb);

						// The next keep-alive is timed from this send, whatever other traffic
						// passes.
						future = System.currentTimeMillis() + (keepAlive);
					}

					bb.clear();
					int n = client.read(bb);

					if (n == -1) {
						status.err = false;
						status.errmsg = "";
						break;
					} else if (n > 0) {
						status.toTerminal++;
						proxyStatus.status.put(clientPort, status);
						byte[] b = new byte[n];
						// rewind reads from position 0, where the client data begin.
						bb.rewind();
						bb.get(b);
						bb.clear();

						// The channel is offset by 130; channel 3 gives 133.
						bb.put(encryptor.encrypt(Payload.udmData(channel + 130, b)));
						bb.flip();

						socket.write(bb);
					}

					bb.clear();
					n = socket.read(bb);

					if (n == -1) {
						throw new Exception ("Socket connection closed");
					}
					else if (n > 0) {
						status.fromTerminal++;
						proxyStatus.status.put(clientPort, status);
						bb.flip();

						byte[] b = new byte[n];
						bb.get(b);
						bb.clear();

						// Each server read is decrypted on its own and unwrapped by
						// Payload.udmData before it goes to the client.
						bb.put(Payload.udmData(encryptor.decrypt(b)));
						bb.flip();

						client.write(bb);
					}

					sleep(100L);
				}
			} catch (Exception e) {
				status.err = true;
				status.errmsg = e.getMessage();
				logger.trace("Couldn't transfer message", e);
			}

			try {
				if (client != null) {
					client.close();
				}
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
			}

			status.connected = false;
			proxyStatus.status.put(clientPort, status);

			logger.trace("Close socket interface " + port);
		}			
	}

	/**
	 * Relays a client over HTTP: each client read is hex-encoded and posted to url plus the port,
	 * and a 200 reply is hex-decoded and written back.
	 */
	private static class WebInterface extends Thread {

		private SocketChannel client;
		private int port;
		private ServerConnect host;
		private String url;
		private int timeout;
		private Status status;

		public WebInterface(SocketChannel client, String url, int port, int timeout) {
			this.client = client;
			this.url = url;
			this.port = port;
			this.host = null;
			this.timeout = timeout;

			// Here port is the local listening port main passed, so it is also the status key.
			status = proxyStatus.status.get(port);
			if (status == null) {
				status = new Status();
			}

			status.err = false;
			status.errmsg = "";
			proxyStatus.status.put(port, status);
		}

		public void run() {
			logger.info("Start web interface " + port);

			status.connected = true;
			proxyStatus.status.put(port, status);

			try {
				// One authenticated server connection carries every post of this client session
				// and is closed at the end.
				host = new ServerConnect(serverHost, serverPort, username, password);

				ByteBuffer bb = ByteBuffer.allocate((2*1024));

				while (true) {
					bb.clear();
					int n = client.read(bb);
					
					if (n == -1) {
						status.err = false;
						status.errmsg = "";
						break;
					} else if (n > 0) {
						status.toTerminal++;
						proxyStatus.status.put(port, status);
						byte[] b = new byte[n];

						bb.rewind();
						bb.get(b);

						// For example, port 10123 on a SAT route posts to /flowthru/request/10123,
						// and the bytes 0x01 0xAB are sent as the text 01ab.
						String s = host.post(url + "/" + port, new String(Hex.encodeHex(b)), "text/plain", "text/plain", timeout);

						// A failed post is logged and recorded, but the loop goes on and those
						// client bytes are not sent again.
						if (host.getStatus() != 200) {

							if (host.getStatus() == 400) {
								s = "No connection to satscada terminal, " + s.toLowerCase() + " port " + port;
							} else if (host.getStatus() == 401) {
								s = "Couldn't connect to server, check user/password or Internet connection port " + port;
							} else {
								s = "No connection to satscada terminal port " + port;
							} 

							logger.error(host.getReason());
							logger.error(s);
							
							status.err = true;
							status.errmsg = "No connection to terminal";
							proxyStatus.status.put(port, status);
							continue;
						} else {
							// A 200 with no body is also recorded as an error, and the connection
							// stays open.
							if (s == null) {
								status.err = true;
								status.errmsg = "No response received from terminal";
								proxyStatus.status.put(port, status);
								continue;
							}

							status.err = false;
							status.errmsg = "";
							status.fromTerminal++;
							proxyStatus.status.put(port, status);

							bb.clear();
							// A reply that is odd in length or not hex makes decodeHex throw,
							// which ends the session.
							bb.put(Hex.decodeHex(s.toCharArray()));
							bb.flip();

							client.write(bb);
						}
					}

					sleep(100L);
				}
			} catch (Exception e) {
				status.err = true;
				status.errmsg = e.getMessage();
				logger.trace("Couldn't transfer message to host", e);
			}

			try {
				if (client != null) {
					client.close();
				}
				if (host != null) {
					host.close();
				}
			} catch (IOException e) {
			}

			// Status is marked disconnected only after the client and server connections are
			// closed.
			status.connected = false;
			proxyStatus.status.put(port, status);

			logger.trace("Close web interface " + port);
		}			
	}
}
