/*
 * Serializable holder mapping integer keys to Status records, kept in a ConcurrentHashMap so
 * threads can update entries without extra locking.
 */
package com.velnedex.satscada.proxy;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

public class ProxyStatus implements Serializable {

	private static final long serialVersionUID = -853753769333464408L;
	public ConcurrentHashMap<Integer, Status> status = new ConcurrentHashMap<Integer, Status>();

}
