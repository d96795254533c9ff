package com.velnedex.satscada.common;

import org.jasypt.util.binary.BasicBinaryEncryptor;

/**
 * Encryption for the SAT
 *
 *
 */
public class Encryptor {
	
	/**
	 * Each instance holds its own jasypt encryptor, configured once by the constructor.
	 */
	private BasicBinaryEncryptor encryptor = new BasicBinaryEncryptor();
	
	/**
	 * Constructor
	 * @param password
	 * @throws Exception
	 */
	public Encryptor(String password) throws Exception {
		// decrypt only recovers data that an encryptor with this same password produced.
		encryptor.setPassword(password);		
	}

	/**
	 * Encrypt data
	 * @param data
	 * @return encrypted data
	 * @throws Exception
	 */
	public byte [] encrypt(byte [] data) throws Exception {
		return encryptor.encrypt(data);
	}		
	/**
	 * Decrypt data
	 * @param data to decrypt
	 * @return data
	 * @throws Exception
	 */	
	public byte [] decrypt(byte [] data) throws Exception {
		return encryptor.decrypt(data);
	}	
}
