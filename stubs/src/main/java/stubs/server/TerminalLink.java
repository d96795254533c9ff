/*
 * Stands in for the telemetry server's socket links to a terminal (the server that commands
 * terminals is not available here), as the Proxy uses them: the cell link at the terminal's
 * ipport (UDM frames, each one encrypted message) and the IP links at ipport+channel+1
 * (ipport+channel+5 for variant 5), framed as a 2-byte length and the encrypted bytes. The
 * terminal at the far end answers by returning what it received.
 */
package stubs.server;

import com.velnedex.satscada.common.Encryptor;
import com.velnedex.satscada.payload.Payload;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TerminalLink extends Thread {

	private static final Logger logger = LogManager.getLogger();

	private final ServerSocket server;
	private final boolean udm;
	private final String key;
	private final List<Socket> sockets = new ArrayList<Socket>();

	public TerminalLink(String address, int port, boolean udm, String key) throws IOException {
		this.udm = udm;
		this.key = key;
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName(address), port));
		setDaemon(true);
		setName("link " + port);
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket socket = server.accept();
				synchronized (sockets) {
					sockets.add(socket);
				}
				Thread t = new Thread(() -> serve(socket), "link " + server.getLocalPort() + " client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!server.isClosed())
					logger.error("Link " + server.getLocalPort() + " accept failed", e);
			}
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			Encryptor encryptor = new Encryptor(key);
			if (udm)
				udm(encryptor, s.getInputStream(), s.getOutputStream());
			else
				ip(encryptor, new DataInputStream(s.getInputStream()),
						new DataOutputStream(new BufferedOutputStream(s.getOutputStream())));
		} catch (Exception e) {
			logger.trace("Link " + server.getLocalPort() + " closed", e);
		} finally {
			synchronized (sockets) {
				sockets.remove(socket);
			}
		}
	}

	/**
	 * Each read is one encrypted UDM message; its data goes back in a UDM message with the same
	 * MIN. Anything else (the Proxy's keep-alive) gets no answer.
	 */
	private void udm(Encryptor encryptor, InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[65536];
		int n;
		while ((n = in.read(buffer)) != -1) {
			if (n == 0)
				continue;
			byte[] message;
			byte[] data;
			try {
				message = encryptor.decrypt(Arrays.copyOf(buffer, n));
				data = Payload.udmData(message);
			} catch (Exception e) {
				logger.trace("Link " + server.getLocalPort() + " message ignored: " + e.getMessage());
				continue;
			}
			out.write(encryptor.encrypt(Payload.udmData(message[1] & 0xff, data)));
			out.flush();
		}
	}

	private void ip(Encryptor encryptor, DataInputStream in, DataOutputStream out) throws Exception {
		while (true) {
			byte[] b = new byte[in.readUnsignedShort()];
			in.readFully(b);
			byte[] e = encryptor.encrypt(encryptor.decrypt(b));
			out.writeShort(e.length);
			out.write(e);
			out.flush();
		}
	}

	public void close() {
		try {
			server.close();
		} catch (IOException e) {
		}
		synchronized (sockets) {
			for (Socket s : sockets) {
				try {
					s.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
