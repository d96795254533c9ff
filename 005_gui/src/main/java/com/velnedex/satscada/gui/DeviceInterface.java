/*
 * Abstract base for a device link, declaring the operations each concrete link supplies, plus
 * static helpers around one shared permit. Because the semaphore and the stop flag are static,
 * acquire, tryAcquire and release serialize device access across all instances, and calling stop
 * on any instance is seen by every instance; nothing here clears the flag again.
 */
package com.velnedex.satscada.gui;

import com.velnedex.satscada.common.Properties;

import java.util.concurrent.Semaphore;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

abstract public class DeviceInterface {
	
	private final static Logger logger = LogManager.getLogger();

	// One semaphore holding one permit, shared by every instance.
	protected static final Semaphore sem = new Semaphore(1);
	
	protected static boolean stop;

	abstract public Properties propertyValues();
	
	abstract public void connect() throws Exception;
	
	abstract public void disconnect();
	
	abstract public void flush();
	
	abstract public void writePort(int portNum, int value) throws Exception;
	
	abstract public void pulsePort(int portNum) throws Exception;
	
	abstract public void getProperties(Properties propertyValues) throws Exception;
	
	abstract public void getPosition() throws Exception;
	
	abstract public void reset() throws Exception;
	
	abstract public void restart() throws Exception;
	
	abstract public void init() throws Exception;
	
	abstract public void setProperties(Properties propertyValues) throws Exception;
	
	abstract public void transferWait();
	
	abstract public String getConfig() throws Exception;
	
	/**
	 * Blocks until the permit is free. If interrupted, it logs, waits on for the permit and keeps
	 * the interrupt status.
	 */
	public static void acquire() {
		
		try {
			DeviceInterface.sem.acquire();
		} catch (InterruptedException e) {
			logger.fatal("Can't acquire device semaphore"); //$NON-NLS-1$
			DeviceInterface.sem.acquireUninterruptibly();
			Thread.currentThread().interrupt();
		}
	}
	
	/**
	 * Returns at once: true if the permit was free and is now held, false otherwise; a caller that
	 * gets true must later call release.
	 */
	public static boolean tryAcquire() {
		
		try {
			return DeviceInterface.sem.tryAcquire();
		} catch (Exception e) {
			logger.fatal("Can't acquire device semaphore"); //$NON-NLS-1$
			return false;
		}
	}
			
	
	/**
	 * Adds a permit without checking that the caller holds one, so each call must pair with
	 * exactly one successful acquire or tryAcquire, or more than one caller could hold device
	 * access at once.
	 */
	public static void release() {
		
		DeviceInterface.sem.release();
	}
	
	public void stop() {
		
		DeviceInterface.stop = true;
	}
	
	public boolean isStopped() {
		
		return DeviceInterface.stop;
	}
		

}
