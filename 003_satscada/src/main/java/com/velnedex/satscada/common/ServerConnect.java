/*
 * Sends HTTPS requests to a fixed host and port, one at a time, with a Basic authorization header
 * built once in the constructor. get, put and post all go through send. send closes the previous
 * connection, opens a new one, writes a UTF-8 body when there is one and reads the reply as UTF-8.
 * getStatus and getReason then return that reply's code and message until the next call.
 */
package com.velnedex.satscada.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;

/**
 * HTTPS client of the telemetry server, with Basic authentication. The JVM's trust store decides
 * which server certificates are accepted. Each call keeps the status and reason of its reply;
 * the body is returned for error replies too.
 */
public class ServerConnect {

	private final String host;
	private final int port;
	private final String authorization;
	private HttpsURLConnection connection;
	private int status;
	private String reason;

	public ServerConnect(String host, int port, String user, String password) {
		this.host = host;
		this.port = port;
		// user:password is encoded as UTF-8 and then as Base64.
		this.authorization = "Basic " + Base64.getEncoder()
				.encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

	public String get(String path, String accept, int timeout) throws Exception {
		return send("GET", path, null, null, accept, timeout);
	}

	public String put(String path, String body, String contentType, String accept, int timeout) throws Exception {
		return send("PUT", path, body, contentType, accept, timeout);
	}

	public String post(String path, String body, String contentType, String accept, int timeout) throws Exception {
		return send("POST", path, body, contentType, accept, timeout);
	}

	private String send(String method, String path, String body, String contentType, String accept, int timeout)
			throws Exception {
		close();
		connection = (HttpsURLConnection) new URL("https", host, port, path).openConnection();
		connection.setRequestMethod(method);
		// timeout is in seconds; 10 gives 10000 ms for both connecting and reading.
		connection.setConnectTimeout(timeout * 1000);
		connection.setReadTimeout(timeout * 1000);
		connection.setRequestProperty("Authorization", authorization);
		connection.setRequestProperty("Accept", accept);
		// Only put and post pass a body; get sends neither a body nor a Content-Type.
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		// getResponseCode sends the request and waits for the reply.
		status = connection.getResponseCode();
		reason = connection.getResponseMessage();
		// For a status of 400 and above, such as 404, the body is in the error stream; below 400
		// it is in the input stream.
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		// With no stream to read, the body is an empty string.
		if (in == null)
			return "";
		try (in) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			return bytes.toString(StandardCharsets.UTF_8);
		}
	}

	public int getStatus() {
		return status;
	}

	public String getReason() {
		return reason;
	}

	public void close() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}
}
