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
		RandomAccessFile raf = null;
		try {
			File file = new File(System.getProperty("java.io.tmpdir"), key + ".lock");
			raf = new RandomAccessFile(file, "rw");
			lock = raf.getChannel().tryLock();
			if (lock == null) {
				raf.close();
			}
			return lock != null;
		} catch (Exception e) {
			if (raf != null) {
				try {
					raf.close();
				} catch (Exception ignored) {
				}
			}
			return false;
		}
	}
}
