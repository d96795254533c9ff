package com.velnedex.satscada.common;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
 * Lets one process at a time hold a key, through a lock file in the temporary folder.
 */
public class AppLock {

	private static FileLock lock;

	/**
	 * False while another process holds the key. The lock lasts until this process ends.
	 */
	public static boolean setLock(String key) {
		try {
			File file = new File(System.getProperty("java.io.tmpdir"), key + ".lock");
			lock = new RandomAccessFile(file, "rw").getChannel().tryLock();
			return lock != null;
		} catch (Exception e) {
			return false;
		}
	}
}
