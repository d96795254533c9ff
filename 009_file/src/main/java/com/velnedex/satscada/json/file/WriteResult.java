package com.velnedex.satscada.json.file;

/**
 * Carries no data, only the outcome; unset fields stay null or zero.
 */
public class WriteResult {
	public String result;
	public String path;
	public int offset;
}
