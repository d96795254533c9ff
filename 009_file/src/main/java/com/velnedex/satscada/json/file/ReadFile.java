package com.velnedex.satscada.json.file;

/**
 * Plain field holder; nothing here rejects a negative offset or size, and both are capped at
 * Integer.MAX_VALUE.
 */
public class ReadFile {
	public String path;
	public int offset;
	public int size;
}
