package com.velnedex.satscada.json.file;

/**
 * Fields stay null, zero or false until assigned, so data may be null.
 */
public class ReadResult {
	public String result;
	public String path;
	public int offset;
	public boolean eof;
	public byte[] data;
}
