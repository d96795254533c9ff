/*
 * Serializable record of one link's state: a connected flag, an error flag with message, and two
 * traffic counters.
 */
package com.velnedex.satscada.proxy;

import java.io.Serializable;

public class Status implements Serializable {

	private static final long serialVersionUID = -7401265458021818320L;
	public boolean connected = false;
	public boolean err = false;
	/**
	 * Starts as an empty string rather than null.
	 */
	public String errmsg = "";
	public long toTerminal = 0;
	public long fromTerminal = 0;

}
