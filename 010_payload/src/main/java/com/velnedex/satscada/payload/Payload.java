/*
 * Builds outgoing byte messages and parses incoming ones, most of them bit by bit through
 * BitBuffer. Each message opens with a sin byte and a min byte, and every parser except callout
 * checks that pair first and throws on a mismatch. Counts and lengths share one form: a 1-bit flag
 * followed by 7 bits when it is 0 or 15 bits when it is 1. setProperties groups a Properties list
 * and passes each value to encode, whose width choice through unsignBitsUsed or signBitsUsed and
 * intCode is what propertyValues reads back.
 */
package com.velnedex.satscada.payload;

import com.velnedex.satscada.common.BitBuffer;
import com.velnedex.satscada.common.Properties;
import com.velnedex.satscada.common.ResetSIN;
import com.velnedex.satscada.json.file.ReadResult;
import com.velnedex.satscada.json.file.WriteFile;
import com.velnedex.satscada.json.file.WriteResult;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.TreeSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Payload {

	private static final Logger logger = LogManager.getLogger();

	/**
	 * After the header come a 1 bit and an 8-bit count, then each SIN from ResetSIN as 8 bits plus
	 * a 0 bit; three SINs give 1+8+27 = 36 body bits.
	 */
	public static byte[] reset(int variant, String appVersion)
	{
		ArrayList<Integer> sinList = ResetSIN.getList(variant, appVersion);
		BitBuffer bb = new BitBuffer();
		bb.put((byte) 0x10);
		bb.put((byte) 0x0a);
		bb.put(1,1);
		bb.put(sinList.size(), 8);
		for(Integer sin:sinList)
		{
			bb.put(sin, 8);
			bb.put(0,1);
		}
		return bb.array();
	}

	public static byte[] save()
	{
		return(new byte[]{0x10,0x0b,0x00});
	}

	public static byte[] restart()
	{
		return(new byte[]{0x10,0x06,(byte)0x80});
	}

	public static byte[] restartLua()
	{
		return(new byte[]{0x10,0x0d});
	}

	/**
	 * Its first two bytes are the sin and min pair that position accepts.
	 */
	public static byte[] gpsFix()
	{
		return(new byte[]{0x14,0x01,(byte)0xed, 0x20,0x03,(byte)0xcd});
	}

	/**
	 * Sends the index as one unsignedint property with the save bit clear, so a negative index
	 * makes encode throw.
	 */
	public static byte[] ping(int index) throws Exception
	{
		Properties p = new Properties();
		p.add(204, 90, String.valueOf(index), "unsignedint");
		return setProperties(p, false);
	}

	/**
	 * A 200-byte body is 128 or more, so it gets flag 1 and 200 in 15 bits, which is two length
	 * bytes.
	 */
	public static byte[] udmData(int min, byte[] b)
	{
		BitBuffer bb = new BitBuffer();
		bb.put((byte) 0x7b);
		bb.put((byte) min);
		if(b.length < 128)
		{
			bb.put(0,1);
			bb.put(b.length, 7);
		}
		else
		{
			bb.put(1,1);
			bb.put(b.length, 15);
		}
		bb.put(b);
		return bb.array();
	}

	/**
	 * Accepts sin 0x7b only with min 0x83 to 0x86 inclusive, and rejects a zero length.
	 */
	public static byte[] udmData(byte b[]) throws Exception
	{
		BitBuffer bb = new BitBuffer(b);
		int sin=bb.getInt(8);
		int min=bb.getInt(8);
		if(sin != 0x7b || min < 0x83 || min > 0x86)
		{
			throw new Exception("Not a UDM data message");
		}
		int n = 0;
		if(bb.getByte(1) == 0)
		{
			n = bb.getInt(7);
		}
		else
		{
			n = bb.getInt(15);
		}
		if(n == 0)
		{
			throw new Exception("No data in UDM message");
		}
		return bb.getBytes(n);
	}

	/**
	 * Reads a fix-valid bit, a fix-type bit (0 means 2D), then signed 24-bit latitude, 25-bit
	 * longitude and 18-bit altitude; raw 2700000 gives 45.0 and a raw altitude of 1234 gives
	 * 123.4.
	 */
	public static Position position(byte[] b) throws Exception
	{
		BitBuffer bb=new BitBuffer(b);
		int sin=bb.getInt(8);
		int min=bb.getInt(8);
		if(sin != 0x14 || min!=0x01)
		{
			throw new Exception("Not a position message");
		}
		Position p = new Position();
		p.setFixValid(bb.getByte(1) == 1);
		p.setFixType(bb.getByte(1) == 0 ? "2D" : "3D");
		p.setLat(bb.getSigned(24)/60000.0);
		p.setLng(bb.getSigned(25)/60000.0);
		p.setAlt(bb.getSigned(18)/10.0);
		return p;
	}

	/**
	 * Reads whole big-endian bytes with ByteBuffer, starting directly at the time field with no
	 * sin or min check.
	 */
	public static Callout callout(byte[] b) throws Exception
	{
		ByteBuffer bb = ByteBuffer.wrap(b);
		Callout c = new Callout();
		// The mask keeps a 4-byte value of 0x80000000 or more positive before it is scaled to
		// milliseconds.
		c.setTime((0xffffffffL & bb.getInt()) * 1000);
		// cause, causeIndex and the tag count come from a signed get(), so 0x80 becomes -128, and
		// a negative count runs no loop.
		c.setCause(bb.get());
		c.setCauseIndex(bb.get());
		c.setCrc(bb.getInt());
		int ntags = bb.get();
		for(int i = 0; i < ntags; i++)
		{
			CalloutTag tag = new CalloutTag();
			tag.setReg(0xffff & (int) bb.getShort());
			// Registers 1-9999 and 10001-19999 carry one byte (1 gives 1.0, anything else 0.0);
			// 30001-39999 and 40001-49999 carry a float; any other number throws. Bytes 00 05 01
			// 00 give register 5, value 1.0 and no alarm.
			if((tag.getReg() > 10000 && tag.getReg() < 20000) || (tag.getReg() > 0 && tag.getReg() < 10000))
			{
				tag.setVal(bb.get() == 1 ? 1.0 : 0.0);
			}
			else if((tag.getReg() > 30000 && tag.getReg() < 40000) || (tag.getReg() > 40000 && tag.getReg() < 50000))
			{
				tag.setVal(bb.getFloat());
			}
			else
			{
				throw new Exception("Invalid register number");
			}
			tag.setAlarm(bb.get() == 1);
			c.getTags().add(tag);
		}
		return c;
	}

	public static class Property
	{
		private int pin;
		private String type;
		private String value;

		public Property(int pin, String type, String value) {
			this.pin = pin;
			this.type = type;
			this.value=value;
		}


		public int getPin() {
			return pin;
		}

		public void setPin(int pin) {
			this.pin = pin;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	/**
	 * One run of properties that share a sin; setProperties writes one group per run.
	 */
	public static class PropertyList
	{
		private int sin;
		private ArrayList<Property> properties;

		public PropertyList(int sin, ArrayList<Property> properties) {
			this. sin = sin;
			this.properties=properties;
		}

		public int getSin() {
			return sin;
		}

		public void setSin(int sin) {
			this.sin = sin;
		}

		public ArrayList<Property> getProperties() {
			return properties;
		}

		public void setProperties(ArrayList<Property> properties) {
			this.properties = properties;
		}
	}

	/**
	 * Walks the parallel sin, pin, type and value lists by index, skips sin 29 and cuts runs of
	 * equal adjacent sins, so [16,16,29,16] yields a run of two and then a run of one. Each run is
	 * written as a sin byte, a count byte and then a pin byte plus encode's bits for each
	 * property.
	 */
	public static byte[] setProperties(Properties p, boolean save) throws Exception
	{
		logger.trace("payload set properties");
		ArrayList<PropertyList> slist = new ArrayList<PropertyList>();
		int i = 0;
		while(i < p.sin.size())
		{
			if(p.sin.get(i) == 0x1d)
			{
				// Skip properties of SIN 29
				i++;
			}
			else
			{
				PropertyList plist = new PropertyList(p.sin.get(i),new ArrayList<Property>());
				do
				{
					plist.getProperties().add(new Property(p.pin.get(i), p.type.get(i), p.value.get(i)));
					i++;
				}
				while(i < p.sin.size() && p.sin.get(i).equals(p.sin.get(i-1)));
				slist.add(plist);
			}
		}
		BitBuffer bb = new BitBuffer();
		bb.put((byte) 0x10);
		bb.put((byte) 0x09);
		// Run counts and property counts are cast to byte, so each must stay at or below 255.
		bb.put((byte) slist.size());
		for(i = 0; i < slist.size(); i++)
		{
			PropertyList plist = slist.get(i);
			bb.put((byte) plist.getSin());
			logger.trace("sin " + plist.getSin());
			ArrayList<Property> properties=plist.getProperties();
			bb.put((byte) properties.size());
			for(int j = 0; j < properties.size(); j++)
			{
				Property property = properties.get(j);
				logger.trace("pin " + property.getPin() + " value " + property.getValue());
				bb.put((byte) property.getPin());
				bb.put(encode(property.getType(), property.getValue()));
			}
		}
		bb.put(save ? 1 : 0,1);
		return bb.array();
	}

	/**
	 * Writes a 1 bit, then the short count form (a 0 flag and 7 bits) for the number of sins, then
	 * each sin, its pin count and its pins in 8 bits each; the TreeSets give ascending order.
	 */
	public static byte[] getProperties(Properties p)
	{
		TreeSet<Integer> sins = p.getSinSet();
		Iterator<Integer> siter=sins.iterator();
		BitBuffer bb = new BitBuffer();
		bb.put((byte) 0x10);
		bb.put((byte) 0x08);
		bb.put(1,1);
		bb.put(0,1);
		bb.put(sins.size(),7);
		while(siter.hasNext())
		{
			int sin = siter.next();
			bb.put(sin,8);
			TreeSet<Integer> pins=p.getPinSet(sin);
			Iterator<Integer> piter=pins.iterator();
			bb.put(pins.size(),8);
			while(piter.hasNext())
			{
				int pin = piter.next();
				bb.put(pin, 8);
			}
		}
		return bb.array();
	}

	/**
	 * Each pin carries a 3-bit type code that matches the codes encode writes.
	 */
	public static Properties propertyValues(byte[] b) throws Exception
	{
		BitBuffer bb=new BitBuffer(b);
		int sin = bb.getByte();
		int min = bb.getByte();
		if(sin != 0x10 || min != 0x05)
		{
			throw new Exception("Not a property values message");
		}
		Properties p = new Properties();
		int nsin=0;
		if(bb.getByte(1) == 0)
		{
			nsin=bb.getInt(7);
		}
		else
		{
			nsin=bb.getInt(15);
		}
		for(int i = 0; i < nsin; i++)
		{
			sin=bb.getInt(8);
			int npin=0;
			if(bb.getByte(1) == 0)
			{
				npin=bb.getInt(7);
			}
			else
			{
				npin=bb.getInt(15);
			}
			for(int j=0; j< npin; j++)
			{
				int pin=bb.getInt(8);
				int type=bb.getByte(3);
				// Type 0 values are stored under the type name unsignedint, not enum.
				if(type == 0)
				{
					// enum
					int val=bb.getInt(8);
					p.add(sin, pin, String.valueOf(val), "unsignedint");
				}
				else if(type == 1)
				{
					// boolean
					int val = bb.getByte(1);
					p.add(sin, pin, val == 1 ? "true" : "false", "boolean");
				}
				else if(type == 2)
				{
					// unsigned integer
					int val = 0;
					// A 2-bit width code of 0, 1 or 2 selects 8, 16 or 32 bits, the reverse of
					// intCode.
					int code=bb.getByte(2);
					if(code == 0)
					{
						val = bb.getInt(8);
					}
					else if(code == 1)
					{
						val = bb.getInt(16);
					}
					else if(code == 2)
					{
						val = bb.getInt(32);
					}
					p.add(sin, pin, String.valueOf(val), "unsignedint");
				}
				else if(type == 3)
				{
					// signed integer
					int val = 0;
					int code=bb.getByte(2);
					if(code == 0)
					{
						val = bb.getByte(8);
					}
					else if(code == 1)
					{
						val = bb.getSigned(16);
					}
					else if(code == 2)
					{
						val = bb.getInt(32);
					}
					p.add(sin, pin, String.valueOf(val), "signedint");
				}
				else if(type == 4)
				{
					// String
					int n=0;
					if(bb.getByte(1) == 0)
					{
						n = bb.getInt(7);
					}
					else
					{
						n = bb.getInt(15);
					}
					byte[] s = bb.getBytes(n);
					// new String decodes the bytes with the platform default charset.
					p.add(sin, pin, new String(s), "string");
				}
				else if(type == 5)
				{
					// data
					int n = 0;
					if(bb.getByte(1) == 0)
					{
						n = bb.getInt(7);
					}
					else
					{
						n = bb.getInt(15);
					}
					// Raw bytes are kept as Base64 text, the form that encode decodes for the data
					// type.
					String s = Base64.getEncoder().encodeToString(bb.getBytes(n));
					p.add(sin, pin, s, "data");
				}
			}
		}
		return p;
	}

	/**
	 * Always uses the long length form; a 5-byte path with 100 bytes of data gives 2+1+5+3+1+2+100
	 * = 114 bytes.
	 */
	public static byte[] writeFile(String path, int offset, int flags, byte[] data) throws Exception
	{
		BitBuffer bb = new BitBuffer();
		bb.put((byte) 0x18);
		bb.put((byte) 0x01);
		bb.put((byte) path.getBytes().length);
		bb.put(path.getBytes());
		bb.put(offset,24);
		bb.put((byte) flags);
		bb.put(1,1);
		bb.put(data.length,15);
		bb.put(data);
		logger.trace("write zip size " + data.length);
		return bb.array();
	}

	public static byte[] readFile(String path, int offset, int size)
	{
		BitBuffer bb = new BitBuffer();
		bb.put((byte) 0x18);
		bb.put((byte) 0x02);
		bb.put((byte) path.getBytes().length);
		bb.put(path.getBytes());
		bb.put(offset, 24);
		// The size field is 13 bits wide, so it holds 0 to 8191.
		bb.put(size, 13);
		return bb.array();
	}

	public static WriteResult writeResult(byte b[]) throws Exception
	{
		String[] result = { "OK", "InvalidPath", "CannotOverwrite" };
		BitBuffer bb = new BitBuffer(b);
		int sin = bb.getByte();
		int min = bb.getByte();
		if(sin != 0x18 || min != 0x01)
		{
			throw new Exception("Not a write result message");
		}
		WriteResult writeResult = new WriteResult();
		int len = bb.getByte();
		writeResult.path = new String(bb.getBytes(len));
		writeResult.offset = bb.getSigned(24);
		int flags = bb.getByte();
		// Only OVERWRITE and TRUNCATE are accepted. The result byte indexes the table above, and a code
		// above 2 raises ArrayIndexOutOfBoundsException.
		if(flags != WriteFile.OVERWRITE && flags != WriteFile.TRUNCATE)
		{
			throw new Exception("Only overwrite/truncate is supported");
		}
		writeResult.result = result[bb.getByte()];
		return writeResult;
	}

	public static ReadResult readResult(byte b[]) throws Exception
	{
		String[] result = { "OK", "FileDoesNotExist" };
		BitBuffer bb = new BitBuffer(b);
		int sin = bb.getByte();
		int min = bb.getByte();
		int len;
		if(sin != 0x18 || min != 0x02)
		{
			throw new Exception("Not a read result message");
		}
		ReadResult readResult=new ReadResult();
		// Masking with 255 keeps path lengths from 128 to 255 positive.
		len = bb.getByte() & 255;
		readResult.path = new String(bb.getBytes(len));
		readResult.offset = bb.getSigned(24);
		// A 7-bit code indexes the table and is followed by one eof bit.
		readResult.result = result[bb.getInt(7)];
		readResult.eof = bb.getInt(1) == 1;
		boolean big = bb.getByte(1) == 1;
		if(big)
		{
			len = bb.getInt(15);
		}
		else
		{
			len = bb.getInt(7);
		}
		if(len < 0 || len > 6100)
		{
			throw new Exception("Data length out of range " + len);
		}
		readResult.data = bb.getBytes(len);
		logger.trace("read zip size " + readResult.data.length);
		return readResult;
	}

	/**
	 * Writes a 3-bit type code (enum 0, boolean 1, unsignedint 2, signedint 3, string 4, data 5)
	 * and then the value; an unknown type name returns an empty buffer. Integer text that is not a
	 * number makes Integer.valueOf throw NumberFormatException.
	 */
	public static BitBuffer encode(String type, String value) throws Exception
	{
		BitBuffer bb = new BitBuffer();
		if(type.equals("enum"))
		{
			bb.put(0, 3);
			int n = Integer.valueOf(value);
			if(n < 0 || n > 255)
			{
				throw new Exception("Invalid enum " + value);
			}
			bb.put(n, 8);
		}
		else if(type.equals("boolean"))
		{
			bb.put(1, 3);
			// Only the exact text true gives 1, and TRUE or anything else gives 0.
			bb.put(value.equals("true") ? 1 : 0, 1);
		}
		else if(type.equals("data"))
		{
			bb.put(5, 3);
			byte[] b = Base64.getDecoder().decode(value);
			if(b.length < 128)
			{
				bb.put(0, 1);
				bb.put(b.length, 7);
			}
			else
			{
				bb.put(1, 1);
				bb.put(b.length, 15);
			}
			bb.put(b);
		}
		else if(type.equals("signedint"))
		{
			bb.put(3, 3);
			int n = Integer.valueOf(value);
			// -200 has absolute value 200, so it gets 16 bits and width code 1.
			int m = signBitsUsed(n);
			bb.put(intCode(m), 2);
			bb.put(n, m);
		}
		else if(type.equals("string"))
		{
			bb.put(4, 3);
			// Length prefix counts the encoded bytes, not the characters
			byte[] s = value.getBytes();
			int n = s.length;
			if(n < 128)
			{
				bb.put(0, 1);
				bb.put(n, 7);
			}
			else
			{
				bb.put(1, 1);
				bb.put(n, 15);
			}
			bb.put(s);
		}
		else if(type.equals("unsignedint"))
		{
			bb.put(2, 3);
			int n = Integer.valueOf(value);
			if(n < 0)
			{
				throw new Exception("Invalid unsigned int " + value);
			}
			// 300 gets 16 bits with code 1, and 70000 gets 32 bits with code 2.
			int m = unsignBitsUsed(n);
			bb.put(intCode(m), 2);
			bb.put(n, m);
		}
		return bb;
	}

	/**
	 * 255 gives 8 bits, 256 gives 16 and 65536 gives 32.
	 */
	public static int unsignBitsUsed(int n)
	{
		if(n < 256)
		{
			return 8;
		}
		else if(n < 65536)
		{
			return 16;
		}
		else
		{
			return 32;
		}
	}

	/**
	 * Picks the width by absolute value: 127 gives 8, 128 or -128 gives 16, and 32768 gives 32.
	 */
	public static int signBitsUsed(int n)
	{
		if(Math.abs(n) < 128)
		{
			return 8;
		}
		else if(Math.abs(n) < 32768)
		{
			return 16;
		}
		else
		{
			return 32;
		}
	}

	/**
	 * Maps 8 to 0 and 16 to 1, and any other width to 2.
	 */
	public static int intCode(int m)
	{
		if(m == 8)
		{
			return 0;
		}
		else if(m == 16)
		{
			return 1;
		}
		else
		{
			return 2;
		}
	}

}
