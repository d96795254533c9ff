package com.velnedex.satscada.json.file;

public class WriteFile {
	public String path;
	public int offset;
	/**
	 * Meant for NORMAL, OVERWRITE or TRUNCATE below; nothing here rejects other values.
	 */
	public int flags;
	public final static int NORMAL =0;
	public final static int OVERWRITE =1;
	public final static int TRUNCATE =2;
	public byte[] data;
}
