/*
 * Part of the stand-in terminal (a device this machine does not have): the streams of one
 * console or shell session, on an SSH channel or a serial line, read a line at a time.
 */
package stubs.device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;

abstract class ShellSession implements Command, Runnable {
	protected InputStream in;
	protected OutputStream out;
	protected ExitCallback exit;
	protected String user = "root";
	private int previous;

	@Override
	public void setInputStream(InputStream in) {
		this.in = in;
	}

	@Override
	public void setOutputStream(OutputStream out) {
		this.out = out;
	}

	@Override
	public void setErrorStream(OutputStream err) {
	}

	@Override
	public void setExitCallback(ExitCallback exit) {
		this.exit = exit;
	}

	@Override
	public void start(ChannelSession channel, Environment env) throws IOException {
		user = channel.getSession().getUsername();
		new Thread(this, getClass().getSimpleName() + "-" + user).start();
	}

	@Override
	public void destroy(ChannelSession channel) {
	}

	protected synchronized void write(String s) throws IOException {
		out.write(s.getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}

	/** A line ended by CR, LF or CR LF; null at the end of the stream. */
	protected String readLine() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		while (true) {
			int c = in.read();
			if (c < 0)
				return line.size() > 0 ? line.toString(StandardCharsets.ISO_8859_1) : null;
			int p = previous;
			previous = c;
			if (c == '\n' && p == '\r')
				continue;
			if (c == '\r' || c == '\n')
				return line.toString(StandardCharsets.ISO_8859_1);
			line.write(c);
		}
	}
}
