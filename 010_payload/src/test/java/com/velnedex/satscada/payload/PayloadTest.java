/*
 * Checks the byte and bit layouts that Payload builds and decodes: UDM data, control messages,
 * reset, ping, position, callout, setProperties, getProperties, propertyValues, and the file
 * write/read requests and results. Most tests read the output back field by field with BitBuffer
 * widths, so a change in any field width shows up as a wrong value. assertFails also pins
 * Payload's exact error messages. setProperties is checked by decoding its output with
 * propertyValues after changing one byte.
 */
package com.velnedex.satscada.payload;

import static org.junit.Assert.*;

import com.velnedex.satscada.common.BitBuffer;
import com.velnedex.satscada.common.HardwareVariant;
import com.velnedex.satscada.common.Properties;
import com.velnedex.satscada.common.ResetSIN;
import com.velnedex.satscada.json.file.ReadResult;
import com.velnedex.satscada.json.file.WriteFile;
import com.velnedex.satscada.json.file.WriteResult;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class PayloadTest {

	private interface Call { Object call() throws Exception; }

	/** The call must throw with Payload's message, not any exception. */
	private static void assertFails(String message, Call c) {
		try {
			c.call();
			fail(message + " not thrown");
		} catch (Exception e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void udmDataRoundTripsShortAndLongData() throws Exception {
		byte[] small = "hello".getBytes();
		byte[] msg = Payload.udmData(0x83, small);
		// Header 0x7b, then the message type 0x83, then a one-byte length of 5 and the data.
		assertArrayEquals(new byte[] {0x7b, (byte) 0x83, 5, 'h', 'e', 'l', 'l', 'o'}, msg);
		assertArrayEquals(small, Payload.udmData(msg));

		byte[] big = new byte[200];
		Arrays.fill(big, (byte) 0x5a);
		msg = Payload.udmData(0x86, big);
		// A length of 200 does not fit the short form. The first length byte is 0x80 and 200
		// (0xc8) follows in the next byte.
		assertEquals((byte) 0x80, msg[2]);
		assertEquals((byte) 0xc8, msg[3]);
		assertArrayEquals(big, Payload.udmData(msg));
	}

	@Test
	public void udmDataRejectsOtherMessagesAndEmptyData() {
		// 0x82 is refused as a data type, while 0x83, 0x84 and 0x86 are accepted. An empty body is
		// refused separately.
		assertFails("Not a UDM data message", () -> Payload.udmData(Payload.udmData(0x82, new byte[] {1})));
		assertFails("Not a UDM data message", () -> Payload.udmData(Payload.save()));
		assertFails("No data in UDM message", () -> Payload.udmData(Payload.udmData(0x84, new byte[0])));
	}

	@Test
	public void controlMessages() {
		assertArrayEquals(new byte[] {0x10, 0x0b, 0x00}, Payload.save());
		assertArrayEquals(new byte[] {0x10, 0x06, (byte) 0x80}, Payload.restart());
		assertArrayEquals(new byte[] {0x10, 0x0d}, Payload.restartLua());
		assertArrayEquals(new byte[] {0x14, 0x01, (byte) 0xed, 0x20, 0x03, (byte) 0xcd}, Payload.gpsFix());
	}

	@Test
	public void resetListsTheVariantsSins() {
		// Layout: 0x10, 0x0a, one bit 1, a count byte, then each SIN as a byte followed by a 0
		// bit.
		BitBuffer bb = new BitBuffer(Payload.reset(HardwareVariant.SAT130, "1.4.5"));
		assertEquals(0x10, bb.getInt(8));
		assertEquals(0x0a, bb.getInt(8));
		assertEquals(1, bb.getInt(1));
		ArrayList<Integer> sins = new ArrayList<>();
		int n = bb.getInt(8);
		for (int i = 0; i < n; i++) {
			sins.add(bb.getInt(8));
			assertEquals(0, bb.getInt(1));
		}
		assertEquals(ResetSIN.getList(HardwareVariant.SAT130, "1.4.5"), sins);
		assertTrue(sins.contains(61));
		assertFalse(sins.contains(25));
		assertTrue(sins.contains(225));
	}

	@Test
	public void pingSetsSin204Pin90WithoutSave() throws Exception {
		// After 0x10 0x09: one SIN (204), one pin (90), a 3-bit type 2, a 2-bit size 1 for 16
		// bits, the value 300 in 16 bits, then a save bit of 0.
		BitBuffer bb = new BitBuffer(Payload.ping(300));
		assertEquals(0x10, bb.getInt(8));
		assertEquals(0x09, bb.getInt(8));
		assertEquals(1, bb.getInt(8));		// one SIN
		assertEquals(204, bb.getInt(8));
		assertEquals(1, bb.getInt(8));		// one pin
		assertEquals(90, bb.getInt(8));
		assertEquals(2, bb.getInt(3));		// unsignedint
		assertEquals(1, bb.getInt(2));		// 16 bits
		assertEquals(300, bb.getInt(16));
		assertEquals(0, bb.getInt(1));		// no save
	}

	@Test
	public void positionDecodesFixAndCoordinates() throws Exception {
		BitBuffer bb = new BitBuffer();
		bb.put((byte) 0x14);
		bb.put((byte) 0x01);
		bb.put(1, 1);
		bb.put(1, 1);
		// Latitude and longitude go in as 1/60000 degree, 24 and 25 bits. 56.690504 × 60000 rounds
		// to 3401430, losing at most 0.5/60000 ≈ 8.3e-6 degrees, inside the 1e-5 tolerance.
		bb.put((int) Math.round(56.690504 * 60000), 24);
		bb.put((int) Math.round(-121.570014 * 60000), 25);
		// The 18-bit altitude -125 decodes as -12.5, so it counts tenths.
		bb.put(-125, 18);
		Position p = Payload.position(bb.array());
		assertTrue(p.isFixValid());
		assertEquals("3D", p.getFixType());
		assertEquals(56.690504, p.getLat(), 1e-5);
		assertEquals(-121.570014, p.getLng(), 1e-5);
		assertEquals(-12.5, p.getAlt(), 1e-9);
		assertFails("Not a position message", () -> Payload.position(Payload.save()));
	}

	@Test
	public void calloutDecodesDigitalAndAnalogTags() throws Exception {
		ByteBuffer bb = ByteBuffer.allocate(30);
		// Layout: 4-byte time in seconds, cause, cause index, 4-byte CRC and tag count. The
		// digital tag 10001 then has a one-byte value and an alarm byte. The analog tag 40001 has
		// a 4-byte float and an alarm byte.
		bb.putInt(1700000000).put((byte) 2).put((byte) 1).putInt(0x1234abcd).put((byte) 2);
		bb.putShort((short) 10001).put((byte) 1).put((byte) 0);
		// 40001 doesn't fit a signed short and is stored as negative. Reading it back as 40001
		// shows the register is read unsigned.
		bb.putShort((short) 40001).putFloat(12.5f).put((byte) 1);
		Callout c = Payload.callout(Arrays.copyOf(bb.array(), bb.position()));
		assertEquals(1700000000000L, c.getTime());
		assertEquals(2, c.getCause());
		assertEquals(1, c.getCauseIndex());
		assertEquals(0x1234abcd, c.getCrc());
		assertEquals(2, c.getTags().size());
		assertEquals(10001, c.getTags().get(0).getReg());
		assertEquals(1.0, c.getTags().get(0).getVal(), 0);
		assertFalse(c.getTags().get(0).isAlarm());
		assertEquals(40001, c.getTags().get(1).getReg());
		assertEquals(12.5, c.getTags().get(1).getVal(), 0);
		assertTrue(c.getTags().get(1).isAlarm());
		// the time is unsigned: one after 2038 stays positive
		bb.putInt(0, (int) 3000000000L);
		assertEquals(3000000000000L, Payload.callout(Arrays.copyOf(bb.array(), bb.position())).getTime());
	}

	@Test
	public void calloutRejectsRegistersOutsideTheModbusRanges() {
		// Each of these numbers is refused, while 10001 and 40001 in the test above are accepted.
		for (int reg : new int[] {0, 10000, 20000, 30000, 40000, 50000}) {
			ByteBuffer bb = ByteBuffer.allocate(16);
			bb.putInt(1).put((byte) 0).put((byte) 0).putInt(0).put((byte) 1).putShort((short) reg).put((byte) 1).put((byte) 0);
			assertFails("Invalid register number", () -> Payload.callout(bb.array()));
		}
	}

	/**
	 * A set-properties message (MIN 9) with fewer than 128 SINs and pins a SIN has the layout of a
	 * property-values message (MIN 5), so propertyValues reads back what setProperties encoded.
	 */
	@Test
	public void setPropertiesReadsBackThroughPropertyValues() throws Exception {
		Properties p = new Properties();
		p.add(204, 90, "7");
		p.add(204, 91, "70000", "unsignedint");
		p.add(29, 2, "skipped", "string");
		p.add(217, 4, "-7", "signedint");
		p.add(217, 5, "-200", "signedint");
		p.add(217, 6, "-70000", "signedint");
		p.add(218, 1, "true", "boolean");
		p.add(218, 6, "GRAB 1", "string");
		p.add(27, 10, "3", "enum");
		p.add(22, 9, "AAEC/w==", "data");
		byte[] b = Payload.setProperties(p, true);
		// Byte 1 is the message number. Changing it from 9 to 5 lets propertyValues decode the
		// set-properties output.
		b[1] = 0x05;
		Properties r = Payload.propertyValues(b);
		// The string at SIN 29 pin 2 must not come back. r.sin.size() is expected to be 9, one
		// fewer than the ten entries added.
		assertNull(r.get(29, 2));
		assertEquals("7", r.get(204, 90));
		assertEquals("70000", r.get(204, 91));
		assertEquals("-7", r.get(217, 4));
		assertEquals("-200", r.get(217, 5));
		assertEquals("-70000", r.get(217, 6));
		assertEquals("true", r.get(218, 1));
		assertEquals("GRAB 1", r.get(218, 6));
		assertEquals("3", r.get(27, 10));
		assertEquals("AAEC/w==", r.get(22, 9));
		assertEquals(9, r.sin.size());
	}

	@Test
	public void setPropertiesGroupsRunsOfOneSinAndEndsWithTheSaveFlag() throws Exception {
		Properties p = new Properties();
		p.add(204, 1, "true", "boolean");
		p.add(204, 2, "true", "boolean");
		p.add(205, 1, "false", "boolean");
		p.add(204, 3, "false", "boolean");
		BitBuffer bb = new BitBuffer(Payload.setProperties(p, true));
		// Skips the two header bytes; the next byte is the group count.
		bb.getInt(16);
		assertEquals(3, bb.getInt(8));
		// Only adjacent entries of one SIN share a group. SIN 204 appears again after 205, so it
		// forms a third group rather than being merged.
		int[][] groups = {{204, 2}, {205, 1}, {204, 1}};
		for (int[] g : groups) {
			assertEquals(g[0], bb.getInt(8));
			assertEquals(g[1], bb.getInt(8));
			for (int j = 0; j < g[1]; j++) {
				bb.getInt(8 + 3 + 1);
			}
		}
		assertEquals(1, bb.getInt(1));
		// 16 header bits, 8 for the count, 16 per group for SIN and pin count, 12 per boolean pin
		// (8 pin, 3 type, 1 value), plus the save bit: 16 + 8 + 48 + 48 + 1 = 121.
		assertEquals(bb.position(), 16 + 8 + 3 * 16 + 4 * 12 + 1);
		// With save false, the last bit, at position 120, is 0.
		assertEquals(0, new BitBuffer(Payload.setProperties(p, false)).get(bb.position() - 1));
	}

	@Test
	public void encodeRejectsOutOfRangeValues() {
		assertFails("Invalid enum 256", () -> Payload.encode("enum", "256"));
		assertFails("Invalid enum -1", () -> Payload.encode("enum", "-1"));
		assertFails("Invalid unsigned int -1", () -> Payload.encode("unsignedint", "-1"));
		// These two messages come from the standard integer parsing and Base64 decoding, passed
		// through unchanged.
		assertFails("For input string: \"x\"", () -> Payload.encode("signedint", "x"));
		assertFails("Illegal base64 character 21", () -> Payload.encode("data", "!!"));
	}

	@Test
	public void getPropertiesListsSinsAndPinsAscending() {
		Properties p = new Properties();
		p.add(210, 25);
		p.add(22, 3);
		p.add(210, 22);
		BitBuffer bb = new BitBuffer(Payload.getProperties(p));
		assertEquals(0x10, bb.getInt(8));
		assertEquals(0x08, bb.getInt(8));
		assertEquals(1, bb.getInt(1));
		assertEquals(0, bb.getInt(1));
		// A 7-bit SIN count of 2. SINs are sorted (22 before 210) and so are the pins within a SIN
		// (22 before 25), whatever the order they were added in.
		assertEquals(2, bb.getInt(7));
		assertEquals(22, bb.getInt(8));
		assertEquals(1, bb.getInt(8));
		assertEquals(3, bb.getInt(8));
		assertEquals(210, bb.getInt(8));
		assertEquals(2, bb.getInt(8));
		assertEquals(22, bb.getInt(8));
		assertEquals(25, bb.getInt(8));
	}

	@Test
	public void propertyValuesRejectsOtherMessages() {
		assertFails("Not a property values message", () -> Payload.propertyValues(Payload.save()));
	}

	@Test
	public void writeFileAndReadFileRequests() throws Exception {
		// Layout: 0x18 0x01, a path length byte and the path, a 24-bit offset (70000 needs more
		// than 16 bits), a flag byte 2, one bit 1, a 15-bit data length and the data.
		BitBuffer bb = new BitBuffer(Payload.writeFile("tag.zlib", 70000, 2, new byte[] {9, 8, 7}));
		assertEquals(0x18, bb.getInt(8));
		assertEquals(0x01, bb.getInt(8));
		assertEquals("tag.zlib", new String(bb.getBytes(bb.getInt(8))));
		assertEquals(70000, bb.getInt(24));
		assertEquals(2, bb.getInt(8));
		assertEquals(1, bb.getInt(1));
		assertEquals(3, bb.getInt(15));
		assertArrayEquals(new byte[] {9, 8, 7}, bb.getBytes(3));

		bb = new BitBuffer(Payload.readFile("poll.zlib", 6000, 6000));
		assertEquals(0x18, bb.getInt(8));
		assertEquals(0x02, bb.getInt(8));
		assertEquals("poll.zlib", new String(bb.getBytes(bb.getInt(8))));
		assertEquals(6000, bb.getInt(24));
		// readFile sends the requested length in 13 bits, after the 24-bit offset.
		assertEquals(6000, bb.getInt(13));
	}

	/**
	 * Builds the header that write and read results share: 0x18, the message number, then the path
	 * with its length byte, then a 24-bit offset.
	 */
	private static BitBuffer fileReply(int min, String path, int offset) {
		BitBuffer bb = new BitBuffer();
		bb.put((byte) 0x18);
		bb.put((byte) min);
		bb.put((byte) path.length());
		bb.put(path.getBytes());
		bb.put(offset, 24);
		return bb;
	}

	@Test
	public void writeResultDecodesTheReply() throws Exception {
		BitBuffer bb = fileReply(0x01, "tag.zlib", 4096);
		bb.put((byte) WriteFile.TRUNCATE);
		bb.put((byte) 2);
		WriteResult r = Payload.writeResult(bb.array());
		assertEquals("tag.zlib", r.path);
		assertEquals(4096, r.offset);
		// With the TRUNCATE flag, the result byte 2 decodes as CannotOverwrite.
		assertEquals("CannotOverwrite", r.result);

		BitBuffer normal = fileReply(0x01, "tag.zlib", 0);
		normal.put((byte) WriteFile.NORMAL);
		normal.put((byte) 0);
		assertFails("Only overwrite/truncate is supported", () -> Payload.writeResult(normal.array()));
		assertFails("Not a write result message", () -> Payload.writeResult(fileReply(0x02, "x", 0).array()));
	}

	@Test
	public void readResultDecodesTheReply() throws Exception {
		BitBuffer bb = fileReply(0x02, "callout.zlib", 200);
		// A 7-bit result 0 (OK), an eof bit of 1, another 1 bit, a 15-bit length of 300, then the
		// data.
		bb.put(0, 7);
		bb.put(1, 1);
		bb.put(1, 1);
		bb.put(300, 15);
		byte[] data = new byte[300];
		Arrays.fill(data, (byte) 0xa5);
		bb.put(data);
		ReadResult r = Payload.readResult(bb.array());
		assertEquals("callout.zlib", r.path);
		assertEquals(200, r.offset);
		assertEquals("OK", r.result);
		assertTrue(r.eof);
		assertArrayEquals(data, r.data);

		BitBuffer missing = fileReply(0x02, "none", 0);
		missing.put(1, 7);
		missing.put(0, 1);
		missing.put(0, 1);
		missing.put(0, 7);
		// Result 1 decodes as FileDoesNotExist, with no eof and empty data.
		r = Payload.readResult(missing.array());
		assertEquals("FileDoesNotExist", r.result);
		assertFalse(r.eof);
		assertEquals(0, r.data.length);

		BitBuffer tooLong = fileReply(0x02, "x", 0);
		tooLong.put(0, 8);
		tooLong.put(1, 1);
		tooLong.put(6101, 15);
		// A 15-bit length of 6101 is refused with its value in the message.
		assertFails("Data length out of range 6101", () -> Payload.readResult(tooLong.array()));
	}
}
