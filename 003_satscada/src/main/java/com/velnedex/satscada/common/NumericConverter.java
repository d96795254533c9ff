/*
 * Decodes raw register bytes into a number by one of ten format codes, whose positions in format
 * match the R constants. index turns a format name into a code, bits, bytes and type give the
 * width that code implies, and convert reads the bytes with the byte order and signedness the code
 * names.
 */
package com.velnedex.satscada.common;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang3.ArrayUtils;

/**
 * \brief Module handles basic data manipulation/util functions
 */
public class NumericConverter {
	
	public static final int DIGITAL   = 0; 
	public static final int ANALOG16  = 1; 
	public static final int ANALOG32  = 2; 	 

	
	// Format indexes
	public static final int R16U		= 0;
	public static final int R16S 		= 1;
	public static final int R32U_B 	= 2;
	public static final int R32U_L 	= 3;
	public static final int R32S_B 	= 4;
	public static final int R32S_L 	= 5;
	public static final int R16X2FP_B	= 6;
	public static final int R16X2FP_L	= 7;
	public static final int R32FP_B   = 8;
	public static final int R32FP_L   = 9;
	
	public static final String[] format = {"16U","16S","32U_B","32U_L","32S_B","32S_L","16X2FP_B","16X2FP_L","32FP_B","32FP_L"};
	
	/**
	 * Get format 
	 */
	public static int index(String f) {
		// Returns -1 for a name not in format, and the width helpers then treat -1 like a 16-bit
		// code.
		return ArrayUtils.indexOf(format, f);
	}
	/**
	 * Get format type for index
	 */
	public static int type(int index) {
		// Codes 0 and 1 are the only 16-bit formats; every code above them is 32 bits wide, and
		// bits and bytes follow the same split.
		if (index > 1) {
			return ANALOG32;
		}
		return ANALOG16;
	}
	/**
	 * Get bits for index
	 */
	public static int bits(int index) {
		if (index > 1) {
			return 32;
		} 
		return 16; 
	}
  /**
   * Get bytes for index
   */  
	public static int bytes(int index) {
		if (index > 1) {
			return 4;
		} 
		return 2; 
	}
	
	/**
   * Convert numeric
   * @param val bytes for conversion
   * @param index format index
   * @return number
   */		
	public static double convert(byte[] val, int index) {
    // val must hold at least bytes(index) bytes or the read throws; an index matching no branch
    // returns 0.
    ByteBuffer bb = ByteBuffer.wrap(val);
		double result=0;
		if (index == R16U) {
			bb.order(ByteOrder.BIG_ENDIAN); 
			// The mask keeps the value unsigned: bytes FF FF give 65535 here but -1 under R16S.
			result = bb.getShort() & 0xFFFF;
		} else if (index == R16S) {
			bb.order(ByteOrder.BIG_ENDIAN);       
			result = bb.getShort();
		} else if (index == R32U_B) {
			bb.order(ByteOrder.BIG_ENDIAN);       
			result = bb.getInt() & 0xFFFFFFFFL ;  // unsigned
		} else if (index == R32U_L) {
			bb.order(ByteOrder.LITTLE_ENDIAN); 
			result = (double) (bb.getInt() & 0xFFFFFFFFL);
		} else if (index == R32S_B) {
			bb.order(ByteOrder.BIG_ENDIAN);        
			result = bb.getInt();
		} else if (index == R32S_L) {
			bb.order(ByteOrder.LITTLE_ENDIAN);          
			result = bb.getInt();
		} else if (index == R16X2FP_B) {
			bb.order(ByteOrder.BIG_ENDIAN);        
			result = bb.getFloat();
		} else if (index == R16X2FP_L) {
			// float made of two 16-bit words, low word first
			bb.order(ByteOrder.BIG_ENDIAN);   
			long v1 = bb.getShort() & 0xFFFF;
			long v2 = bb.getShort() & 0xFFFF;
			// Rewrites the buffer from position 0 with the two words swapped, so bytes A B C D are
			// read as the float C D A B; wrap shares val, so the caller's array holds the swapped
			// bytes afterwards.
			bb.clear();
			bb.putShort((short)v2); // reverse order
			bb.putShort((short)v1);
			bb.rewind();
			result = bb.getFloat();     
		} else if (index == R32FP_B) {
			bb.order(ByteOrder.BIG_ENDIAN);      
			result = bb.getFloat();      
		} else if (index == R32FP_L) {
			bb.order(ByteOrder.LITTLE_ENDIAN);        
			result = bb.getFloat();       
		}
		return result;
	}
}
