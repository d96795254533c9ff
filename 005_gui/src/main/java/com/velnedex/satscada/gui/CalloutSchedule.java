/*
 * Holds a callout schedule whose start time is kept in local time, and packs it to and from a
 * seven-byte Base64 record that stores the start in UTC, using the offset in General.timeZoneHr
 * and General.timeZoneMin.
 */
package com.velnedex.satscada.gui;

import java.nio.ByteBuffer;

import org.apache.commons.codec.binary.Base64;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class CalloutSchedule {

	public boolean enable;
	
	public int hrStart;
	
	public int minStart;
	
	public int recur;
	
	public int inc;
	
	public int full;
	
	public CalloutSchedule() {
		
		this.enable = false;
		
		this.hrStart = 0;
		
		this.minStart = 0;
		
		this.recur = 0;
		
		this.inc = 5;
		
		this.full = 1;
	}
	
	/**
	 * Null or empty input leaves the current values as they are. Reads enable, UTC hour, UTC
	 * minute, recur, a two-byte big-endian inc and full, in that order; a shorter record throws
	 * BufferUnderflowException.
	 */
	public void fromBase64(String schedStr) throws Exception {
		
		if (schedStr == null || schedStr.length() == 0)
			return;
		
		ByteBuffer bb = ByteBuffer.wrap(Base64.decodeBase64(schedStr));
		
		this.enable = (bb.get() & 0xff) == 1;
		int hrUtc = bb.get() & 0xff;
		int minUtc = bb.get() & 0xff;
		// The fixed date only carries the hour and minute; with an offset of +2:00, UTC 23:30
		// becomes local 01:30.
		DateTime utc = new DateTime(2000, 1, 1, hrUtc, minUtc, DateTimeZone.forOffsetHours(0));
		DateTime dt = utc.withZone(DateTimeZone.forOffsetHoursMinutes(General.timeZoneHr, General.timeZoneMin));
		this.hrStart = dt.getHourOfDay();
		this.minStart = dt.getMinuteOfHour();
		
		this.recur = bb.get() & 0xff;
		this.inc = bb.getShort() & 0xffff;
		this.full = bb.get() & 0xff;
	}
	
	public String toBase64() {
		
		ByteBuffer bb = ByteBuffer.allocate(64);
		
		bb.put((byte) ((this.enable) ? 1 : 0));
		DateTime dt = new DateTime(2000, 1, 1, this.hrStart, this.minStart, DateTimeZone.forOffsetHoursMinutes(General.timeZoneHr, General.timeZoneMin));
		DateTime utc = dt.withZone(DateTimeZone.forOffsetHours(0));
		bb.put((byte)utc.getHourOfDay());
		bb.put((byte)utc.getMinuteOfHour());
		bb.put((byte)this.recur);
		bb.putShort((short)this.inc);
		bb.put((byte)this.full);
		
		// Copies only the seven bytes written, not the whole 64-byte buffer.
		byte[] b = new byte[bb.position()];
		
		bb.rewind();
		
		bb.get(b);
		
		String s = Base64.encodeBase64String(b);
		
		return s;
	}
}
