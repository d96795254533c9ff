/*
 * Integration tests that drive ScanData, ConfigTables, ConfigProperties, Config2Tables and
 * CalloutParser against a running satscada MariaDB database, then check the rows they leave.
 * connect binds a Tomcat JDBC pool under java:comp/env/jdbc/satscada and lets ServletContextClass
 * pick it up. It also opens the shared connection db, which prepare, update and rows all use,
 * while the classes under test get either the separate MariaDbDataSource or a pool connection.
 * Each test owns a fixed id and calls clear(id) first so reruns start empty. It builds its input
 * with Properties, legacyConfig, jsonConfig or a byte or bit buffer, then compares query results
 * flattened to pipe-joined strings.
 */
package com.velnedex.satscada.common;

import static org.junit.Assert.*;

import com.velnedex.satscada.pojo.Callout;
import com.velnedex.satscada.pojo.Poll;
import com.velnedex.satscada.pojo.PollOnboard;
import com.velnedex.satscada.pojo.PollTag;
import com.velnedex.satscada.pojo.Pojo;
import com.velnedex.satscada.pojo.TransformAnalog;

import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mariadb.jdbc.MariaDbDataSource;

/**
 * Server-side ingestion into the satscada database of bin/mariadb-start.sh. The connections come
 * the ways the classes take them: the JNDI pool jdbc/satscada that ServletContextClass looks up
 * (bound here as the container's jetty-env.xml binds it), and a MariaDbDataSource.
 */
public class IngestionTest {

	/**
	 * Both data sources point at the same local database, so rows written through either are
	 * visible through db.
	 */
	static final String URL = "jdbc:mariadb://127.0.0.1:3306/satscada";
	/**
	 * Handed to ScanData, ConfigTables and ConfigProperties through setDataSource.
	 */
	static MariaDbDataSource mariaDb;
	/**
	 * One pool connection shared by prepare and so by every helper query; it is opened once in
	 * connect and closed in close.
	 */
	static Connection db;

	@BeforeClass
	public static void connect() throws Exception {
		org.apache.tomcat.jdbc.pool.DataSource pool = new org.apache.tomcat.jdbc.pool.DataSource();
		pool.setDriverClassName("org.mariadb.jdbc.Driver");
		pool.setUrl(URL);
		pool.setUsername("satscada");
		pool.setPassword("satscada");
		// The pool must be bound at java:comp/env/jdbc/satscada before contextInitialized runs,
		// because that is the name ServletContextClass looks up; assertSame then checks that the
		// lookup returned this very pool.
		Context comp = (Context) new InitialContext().lookup("java:comp");
		comp.createSubcontext("env").createSubcontext("jdbc").bind("satscada", pool);
		new ServletContextClass().contextInitialized(null);
		assertSame(pool, ServletContextClass.dataSource);

		mariaDb = new MariaDbDataSource(URL);
		mariaDb.setUser("satscada");
		mariaDb.setPassword("satscada");
		// Taken from ServletContextClass.dataSource, so the helper queries go through the same
		// pool the servlets use.
		db = ServletContextClass.dataSource.getConnection();
	}

	@AfterClass
	public static void close() throws Exception {
		db.close();
	}

	/** Removes every row a terminal left from an earlier run. */
	static void clear(int id) throws Exception {
		// The list deletes the rows that refer to callouts, tags and configs by their ids before
		// those rows themselves, and ends with the device and the terminal. Each id serves as both
		// terminalid and deviceid, so every test keeps its terminal and device under one number.
		for (String sql : new String[] {
				"DELETE FROM digitaltag WHERE calloutid IN (SELECT id FROM callout WHERE terminalid=?)",
				"DELETE FROM analogtag WHERE calloutid IN (SELECT id FROM callout WHERE terminalid=?)",
				"DELETE FROM callout WHERE terminalid=?",
				"DELETE FROM tagdata WHERE tagid IN (SELECT id FROM tag WHERE deviceid=?)",
				"DELETE FROM port WHERE tagid IN (SELECT id FROM tag WHERE deviceid=?)",
				"DELETE FROM digital WHERE configid IN (SELECT id FROM config WHERE terminalid=?)",
				"DELETE FROM analog WHERE configid IN (SELECT id FROM config WHERE terminalid=?)",
				"DELETE FROM tag WHERE deviceid=?",
				"DELETE FROM config WHERE terminalid=?",
				"DELETE FROM location WHERE deviceid=?",
				"DELETE FROM device WHERE id=?",
				"DELETE FROM terminal WHERE id=?" }) {
			// Every statement has exactly one placeholder, so the id is its only parameter.
			update(sql, id);
		}
	}

	/** Runs one statement with its values as parameters. */
	static void update(String sql, Object... values) throws Exception {
		try (PreparedStatement s = prepare(sql, values)) {
			s.executeUpdate();
		}
	}

	/**
	 * Binds values to placeholders 1..n in order; the caller must close the returned statement, as
	 * update and rows do with try-with-resources.
	 */
	static PreparedStatement prepare(String sql, Object... values) throws Exception {
		PreparedStatement s = db.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			s.setObject(i + 1, values[i]);
		}
		return s;
	}

	/** The rows of a query, one "a|b|c" string a row. */
	static List<String> rows(String sql, Object... values) throws Exception {
		List<String> out = new ArrayList<>();
		try (PreparedStatement s = prepare(sql, values); ResultSet rs = s.executeQuery()) {
			// Reading the column count from metadata lets any SELECT be flattened without naming
			// its columns.
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				StringBuilder b = new StringBuilder();
				for (int i = 1; i <= n; i++) {
					// getString gives null for SQL NULL, and StringBuilder.append writes it as the
					// text null, so expected rows such as Pump|1|null|0 spell out missing values
					// that way.
					b.append(i > 1 ? "|" : "").append(rs.getString(i));
				}
				out.add(b.toString());
			}
		}
		return out;
	}

	/**
	 * Any tag that is not a TagDigital is cast to TagAnalog.
	 */
	static String tagB64(com.velnedex.satscada.common.Tag t) {
		return t instanceof TagDigital ? ((TagDigital) t).toBase64() : ((TagAnalog) t).toBase64();
	}

	/** A 1.4.5 terminal's legacy tag properties: one digital input, one digital output, one analog input. */
	static Properties legacyConfig(String crc) {
		Tag.setIndex(true);
		TagDigital din = new TagDigital(true);
		din.name = "Pump";
		din.itag = 1;
		din.reg = 1;
		din.enable = true;
		din.aval = 1;
		din.delay = 5;
		// dout sets no enable, aval or delay; the legacy table test expects its digital row to
		// read 0, 0 and 30 for them.
		TagDigital dout = new TagDigital(false);
		dout.name = "Valve";
		dout.itag = 2;
		dout.reg = 2;
		TagAnalog ain = new TagAnalog(true);
		ain.name = "Level";
		ain.itag = 3;
		ain.reg = 1;
		ain.units = "m";
		ain.digits = 2;
		ain.almType = 1;
		ain.lo = 1;
		ain.hi = 9;
		Properties p = new Properties();
		// 210/18 carries the caller's crc, which ends up in config.crc and which format 0 callouts
		// must quote. 210/22 to 210/24 are version parts, as the scan test shows with 2, 0, 2
		// stored as appversion 2.0.2.
		p.add(210, 1, "Bentek", "string");
		p.add(210, 18, crc, "signedint");
		p.add(210, 22, "1");
		p.add(210, 23, "4");
		p.add(210, 24, "5");
		p.add(210, 7, "1");
		p.add(204, 15, "1");
		p.add(204, 16, "1");
		p.add(204, 17, "1");
		p.add(204, 18, "0");
		// Each tag goes in as base64 under its own 204 key: 20 for the digital input, 40 for the
		// output and 50 for the analog input.
		p.add(204, 20, tagB64(din), "data");
		p.add(204, 40, tagB64(dout), "data");
		p.add(204, 50, tagB64(ain), "data");
		return p;
	}

	/** A 2.x configuration with a digital input, an analog input, a polled onboard output and one callout. */
	static Pojo jsonConfig(int configId) {
		// configId becomes the crc that Config2Tables stores and that a format 1 callout must
		// quote to be matched to this config.
		Pojo pojo = ConversionTest.sampleConfig();
		pojo.configId = configId;
		com.velnedex.satscada.pojo.TagDigital pump = new com.velnedex.satscada.pojo.TagDigital();
		pump.name = "Pump";
		pump.tagId = 1;
		pump.register = 10001;
		pump.enable = true;
		com.velnedex.satscada.pojo.TagAnalog level = new com.velnedex.satscada.pojo.TagAnalog();
		level.name = "Level";
		level.tagId = 2;
		level.register = 30001;
		level.units = "m";
		level.enable = true;
		level.range = true;
		level.hiHigh = 9;
		level.loLow = 1;
		level.outbound = new TransformAnalog();
		level.outbound.format = NumericConverter.R32FP_B;
		level.outbound.digits = 2;
		com.velnedex.satscada.pojo.TagDigital valve = new com.velnedex.satscada.pojo.TagDigital();
		valve.name = "Valve";
		valve.tagId = 3;
		valve.register = 2;
		pojo.tag.add(pump);
		pojo.tag.add(level);
		pojo.tag.add(valve);
		// The poll links onboard pin 2 to tag 3, Valve; with onboardIo entry 1 made a pulsed
		// digital output, the tests expect this to yield the port row Valve|2|1.
		Poll poll = new Poll();
		poll.src = new PollOnboard();
		((PollOnboard) poll.src).pin = 2;
		poll.dst = new PollTag();
		((PollTag) poll.dst).tagId.add(3);
		pojo.poll.add(poll);
		// Callout 5 lists tag ids 1 and 2, so a format 1 callout naming callout 5 carries Pump's
		// value and then Level's, in that order.
		Callout callout = new Callout();
		callout.calloutId = 5;
		callout.tags.add(1);
		callout.tags.add(2);
		pojo.callout.add(callout);
		return pojo;
	}

	@Test
	public void scanDataStoresLocationAndTerminalStatus() throws Exception {
		// Each test uses its own id so their rows never mix.
		int id = 9101;
		clear(id);
		// The device and terminal rows are created first, and the scan's results are then read
		// back from them.
		update("INSERT INTO device (id, geotype, gridtype) VALUES (?, ?, ?)", id, 2, 1);
		update("INSERT INTO terminal (id) VALUES (?)", id);
		// The sample is one minute old, recent enough to be stored; the next test shows that a
		// sample two hours old is not.
		long now = Instant.now().getEpochSecond();
		Properties p = new Properties();
		p.add(204, 84, String.valueOf(now - 60));
		// Position is in 1/60000 degree: 56.690504 × 60000 rounds to 3401430 and -121.570014 ×
		// 60000 to -7294201, which read back as 56.6905 and -121.57 at four decimals.
		p.add(20, 6, String.valueOf(Math.round(56.690504 * 60000)));
		p.add(20, 7, String.valueOf(Math.round(-121.570014 * 60000)));
		p.add(29, 40, "20");
		p.add(25, 58, "12500");
		p.add(25, 51, "21.5");
		p.add(204, 83, "3600");
		p.add(210, 22, "2");
		p.add(210, 23, "0");
		p.add(210, 24, "2");
		p.add(210, 30, "sys 1.2");
		p.add(210, 25, "4");
		ScanData scan = new ScanData();
		scan.setDataSource(mariaDb);
		scan.setTerminalId(id);
		scan.set(p);

		// The test expects RSSI code 20 to be stored as -73, both here and in the terminal row,
		// and 12500 in 25/58 to be stored as voltage 12.5.
		assertEquals(List.of((now - 60) + "|56.6905|-121.57|-73"),
				rows("SELECT sampletime, ROUND(lat,4), ROUND(lng,4), rssi FROM location WHERE deviceid=?", id));
		List<String> device = rows("SELECT ROUND(lat,4), ROUND(lng,4), grid, variant, locationtime IS NOT NULL, updated IS NOT NULL FROM device WHERE id=?", id);
		// grid is checked only by its shape, ending in W6, and locationtime and updated only for
		// being set.
		assertTrue(device.toString(), device.get(0).matches("56\\.6905\\|-121\\.57\\|\\d\\d-\\d\\d-\\d{3}-\\d\\dW6\\|3\\|1\\|1"));
		// comm reads 0 after a scan, 210/22 to 210/24 join into appversion 2.0.2, and 210/30
		// becomes sysversion.
		assertEquals(List.of("0|-73|12.5|21.5|3600|2.0.2|sys 1.2"),
				rows("SELECT comm, rssi, voltage, temperature, uptime, appversion, sysversion FROM terminal WHERE id=?", id));
	}

	@Test
	public void scanDataSkipsStaleOrOutOfRangeLocations() throws Exception {
		int id = 9102;
		clear(id);
		// comm starts true, so the final assertion shows that a scan resets it even when no
		// location is stored.
		update("INSERT INTO device (id, geotype, gridtype) VALUES (?, ?, ?)", id, 2, 0);
		update("INSERT INTO terminal (id, comm) VALUES (?, ?)", id, true);
		ScanData scan = new ScanData();
		scan.setDataSource(mariaDb);
		scan.setTerminalId(id);
		Properties stale = new Properties();
		// The sample is 7200 seconds old, too stale for a location row.
		stale.add(204, 84, String.valueOf(Instant.now().getEpochSecond() - 7200));
		stale.add(20, 6, String.valueOf(50 * 60000));
		stale.add(20, 7, String.valueOf(-110 * 60000));
		scan.set(stale);
		Properties polar = new Properties();
		polar.add(204, 84, String.valueOf(Instant.now().getEpochSecond()));
		// 85 degrees of latitude: the test expects this to be rejected even though its time is
		// current.
		polar.add(20, 6, String.valueOf(85 * 60000));
		polar.add(20, 7, String.valueOf(-110 * 60000));
		scan.set(polar);
		assertEquals(List.of(), rows("SELECT id FROM location WHERE deviceid=?", id));
		// Neither sample adds a location row, yet the device takes the stale sample's 50, -110,
		// and the polar sample does not overwrite it.
		assertEquals(List.of("50.0|-110.0"), rows("SELECT lat, lng FROM device WHERE id=?", id));
		assertEquals(List.of("0"), rows("SELECT comm FROM terminal WHERE id=?", id));
	}

	@Test
	public void configTablesStoresTagsAndFormat0CalloutFindsThem() throws Exception {
		int id = 9201;
		clear(id);
		ConfigTables tables = new ConfigTables();
		tables.setDataSource(mariaDb);
		tables.setTerminalId(id);
		// A fresh terminal gets one config row holding the crc and XML data that contains the
		// 210/1 ident string.
		tables.set(legacyConfig("-123456"));

		List<String> config = rows("SELECT id, crc, data FROM config WHERE terminalid=?", id);
		assertEquals(1, config.size());
		assertTrue(config.get(0).contains("|-123456|<?xml"));
		assertTrue(config.get(0).contains("Bentek"));
		// Tags are stored in property order 20, 40, 50; the digital tags get the state texts OFF
		// and ON, the analog tag its units and digits.
		assertEquals(List.of("Pump|1|null|0|OFF|ON|0", "Valve|1|null|0|OFF|ON|0", "Level|0|m|2|null|null|0"),
				rows("SELECT name, isdigital, units, digits, state0, state1, archived FROM tag WHERE deviceid=? ORDER BY id", id));
		// Registers differ from the tag objects: the digital input's reg 1 is stored as 10001, the
		// output's reg 2 stays 2, and the analog input's reg 1 becomes 30050.
		assertEquals(List.of("1|10001|1|1|5", "2|2|0|0|30"),
				rows("SELECT d.itag, d.reg, d.enable, d.aval, d.delay FROM digital d JOIN tag t ON t.id=d.id WHERE t.deviceid=? ORDER BY d.id", id));
		assertEquals(List.of("3|30050|1|1.0|9.0"),
				rows("SELECT a.itag, a.reg, a.enable, a.lo, a.hi FROM analog a JOIN tag t ON t.id=a.id WHERE t.deviceid=?", id));
		// Only the output, Valve, gets a port row, with port 2 and mode 1.
		assertEquals(List.of("Valve|2|1"), rows("SELECT t.name, p.portid, p.mode FROM port p JOIN tag t ON t.id=p.tagid WHERE t.deviceid=?", id));

		long now = Instant.now().getEpochSecond();
		// The callout row assertion below shows that the header maps to time, cause 1, itag 0, crc
		// -123456 and ntags 2. Each tag then follows as a two-byte register, its value (one byte
		// for Pump, a four-byte float for Level) and an alarm byte.
		ByteBuffer bb = ByteBuffer.allocate(64);
		bb.putInt((int) now).put((byte) 1).put((byte) 0).putInt(-123456).put((byte) 2);
		bb.putShort((short) 10001).put((byte) 1).put((byte) 1);
		bb.putShort((short) 30050).putFloat(4.25f).put((byte) 0);
		try (Connection conn = ServletContextClass.dataSource.getConnection()) {
			// copyOf trims the buffer to the bytes written, since position stops short of the 64
			// bytes allocated.
			new CalloutParser(conn).format0(id, java.util.Arrays.copyOf(bb.array(), bb.position()));
		}
		assertEquals(List.of("1|0|2|-123456"), rows("SELECT cause, itag, ntags, crc FROM callout WHERE terminalid=?", id));
		assertEquals(List.of("10001|1|1|1"), rows("SELECT d.reg, d.val, d.itag, d.alarm FROM digitaltag d JOIN callout c ON c.id=d.calloutid WHERE c.terminalid=?", id));
		assertEquals(List.of("30050|4.25|2|0"), rows("SELECT a.reg, a.val, a.itag, a.alarm FROM analogtag a JOIN callout c ON c.id=a.calloutid WHERE c.terminalid=?", id));
		// tagdata gets one point per tag at the callout's time, with the value as y; Pump's alarm
		// byte 1 sets its tag alarm.
		assertEquals(List.of("Pump|1.0|1|" + now + "|1.0", "Level|4.25|0|" + now + "|4.25"),
				rows("SELECT t.name, t.val, t.alarm, CAST(d.x AS SIGNED), d.y FROM tag t JOIN tagdata d ON d.tagid=t.id WHERE t.deviceid=? ORDER BY t.id", id));
	}

	@Test
	public void configTablesKnownCrcOnlyUnarchivesAndOtherTerminalsAreIgnored() throws Exception {
		int id = 9202;
		clear(id);
		ConfigTables tables = new ConfigTables();
		tables.setDataSource(mariaDb);
		tables.setTerminalId(id);
		// The same crc sent twice keeps one config row and leaves all three tags unarchived.
		tables.set(legacyConfig("77"));
		tables.set(legacyConfig("77"));
		assertEquals(1, rows("SELECT id FROM config WHERE terminalid=?", id).size());
		assertEquals(List.of("0", "0", "0"), rows("SELECT archived FROM tag WHERE deviceid=?", id));

		Properties other = legacyConfig("78");
		// Value 0 is the first entry added, 210/1, so this changes the ident string; the test
		// expects the set to store no config for crc 78.
		other.value.set(0, "Other");
		tables.set(other);
		assertEquals(List.of("77"), rows("SELECT crc FROM config WHERE terminalid=?", id));

		// a new config with the same tags updates their port row instead of adding another
		tables.set(legacyConfig("79"));
		assertEquals(List.of("Valve|2|1"), rows("SELECT t.name, p.portid, p.mode FROM port p JOIN tag t ON t.id=p.tagid WHERE t.deviceid=?", id));
	}

	@Test
	public void configPropertiesStoresTheTerminalsConfigAsJson() throws Exception {
		int id = 9301;
		clear(id);
		// throughTerminal returns the properties as the terminal reports them, and
		// ConfigProperties stores them only after their 210/1 ident is replaced below.
		Pojo pojo = ConversionTest.sampleConfig();
		Properties read = ConversionTest.throughTerminal(pojo, 4, 2, 0, 2);
		ConfigProperties cp = new ConfigProperties();
		cp.setDataSource(mariaDb);
		cp.setTerminalId(id);
		cp.set(read);	// the ident toPin writes (210/1) is not the one stored
		assertEquals(List.of(), rows("SELECT id FROM config WHERE terminalid=?", id));
		// Scans forward from the first 210 entry, so it relies on the 210 entries lying together
		// and one of them having pin 1.
		int ident = read.sin.indexOf(210);
		while (read.pin.get(ident) != 1) {
			ident++;
		}
		read.value.set(ident, "Bentek");
		// Two sets with the same properties leave one config row under crc 424242.
		cp.set(read);
		cp.set(read);
		List<String> json = rows("SELECT json FROM config WHERE terminalid=? AND crc=?", id, 424242);
		assertEquals(1, json.size());
		// Both sides go through toJson, so the check compares the configs rather than the
		// formatting of the stored text.
		assertEquals(JsonConverter.toJson(pojo), JsonConverter.toJson(JsonConverter.fromJson(json.get(0))));
	}

	@Test
	public void config2TablesStoresJsonConfigAndFormat1CalloutFindsItsTags() throws Exception {
		int id = 9401;
		clear(id);
		Pojo pojo = jsonConfig(777);
		// Onboard IO entry 1 becomes a pulsed digital output, which the port assertion expects as
		// Valve on port 2 with mode 1.
		pojo.onboardIo.get(1).type = "Digital Output";
		pojo.onboardIo.get(1).mode = "Pulse";
		Config2Tables c2t = new Config2Tables();
		// Config2Tables takes an open connection in its conn field rather than a data source, and
		// the caller closes it.
		c2t.conn = ServletContextClass.dataSource.getConnection();
		c2t.setTerminalId(id);
		// Sending the same JSON twice keeps one config row with crc 777.
		c2t.set(JsonConverter.toJson(pojo));
		c2t.set(JsonConverter.toJson(pojo));
		c2t.conn.close();

		assertEquals(List.of("777"), rows("SELECT crc FROM config WHERE terminalid=?", id));
		// Level's digits come from outbound.digits 2; the digital tags report 0.
		assertEquals(List.of("Pump|1|0", "Level|0|2", "Valve|1|0"),
				rows("SELECT name, isdigital, digits FROM tag WHERE deviceid=? AND archived=? ORDER BY id", id, false));
		assertEquals(List.of("1|10001", "3|2"), rows("SELECT d.itag, d.reg FROM digital d JOIN tag t ON t.id=d.id WHERE t.deviceid=? ORDER BY d.id", id));
		assertEquals(List.of("2|30001|1"), rows("SELECT a.itag, a.reg, a.enable FROM analog a JOIN tag t ON t.id=a.id WHERE t.deviceid=?", id));
		assertEquals(List.of("Valve|2|1"), rows("SELECT t.name, p.portid, p.mode FROM port p JOIN tag t ON t.id=p.tagid WHERE t.deviceid=?", id));

		// The format 1 callout is a bit stream: time, cause byte, index, config id and callout id
		// at the widths given, then the tags of callout 5. Pump is a value bit and an alarm bit,
		// and Level is a 32-bit float followed by its alarm bit.
		long now = Instant.now().getEpochSecond();
		BitBuffer bb = new BitBuffer();
		bb.put((int) now, 32);
		bb.put(0x21, 8);		// cause 1
		bb.put(3, 32);			// index
		bb.put(777, 32);		// config id
		bb.put(5, 32);			// callout id in the config
		bb.put(1, 1);			// Pump on
		bb.put(0, 1);
		bb.put(ByteBuffer.allocate(4).putFloat(9.5f).array());	// Level
		bb.put(1, 1);
		try (Connection conn = ServletContextClass.dataSource.getConnection()) {
			new CalloutParser(conn).format1(id, bb.array());
		}
		// The callout row takes itag 3 from the index field and crc 777 from the config id.
		assertEquals(List.of("1|3|2|777"), rows("SELECT cause, itag, ntags, crc FROM callout WHERE terminalid=?", id));
		assertEquals(List.of("10001|1|1|0"), rows("SELECT d.reg, d.val, d.itag, d.alarm FROM digitaltag d JOIN callout c ON c.id=d.calloutid WHERE c.terminalid=?", id));
		assertEquals(List.of("30001|9.5|2|1"), rows("SELECT a.reg, a.val, a.itag, a.alarm FROM analogtag a JOIN callout c ON c.id=a.calloutid WHERE c.terminalid=?", id));
		// Level's 9.5 lies above hiHigh 9 and arrives with its alarm bit set, so its tag is marked
		// alarm and critical; Pump's alarm bit 0 leaves Pump clear.
		assertEquals(List.of("Pump|1.0|0|0|1.0", "Level|9.5|1|1|9.5"),
				rows("SELECT t.name, t.val, t.alarm, t.critical, d.y FROM tag t JOIN tagdata d ON d.tagid=t.id WHERE t.deviceid=? ORDER BY t.id", id));
	}

	@Test
	public void config2TablesKeepsTheTagsOfAConfigSentAgainAndOfOneThatCantBeRead() throws Exception {
		int id = 9402;
		clear(id);
		Pojo a = jsonConfig(801);
		a.onboardIo.get(1).type = "Digital Output";
		a.onboardIo.get(1).mode = "Pulse";
		Pojo b = jsonConfig(802);
		// Index 2 is Valve, the third tag that jsonConfig adds.
		b.tag.remove(2);	// no Valve, so no port row
		Config2Tables c2t = new Config2Tables();
		c2t.conn = ServletContextClass.dataSource.getConnection();
		c2t.setTerminalId(id);
		c2t.set(JsonConverter.toJson(a));
		c2t.set(JsonConverter.toJson(b));
		// Resending a after b adds no third config row, and the truncated JSON that follows does
		// not make set throw.
		c2t.set(JsonConverter.toJson(a));
		c2t.set("{\"configId\":");
		c2t.conn.close();

		assertEquals(List.of("801", "802"), rows("SELECT crc FROM config WHERE terminalid=? ORDER BY id", id));
		// The unarchived tags are a's three again, and the Valve port row stays single rather than
		// duplicated.
		assertEquals(List.of("Pump", "Level", "Valve"), rows("SELECT name FROM tag WHERE deviceid=? AND archived=? ORDER BY id", id, false));
		assertEquals(List.of("Valve|2|1"), rows("SELECT t.name, p.portid, p.mode FROM port p JOIN tag t ON t.id=p.tagid WHERE t.deviceid=?", id));
	}

	@Test
	public void runtimeAccumulatesTheHoursItsDigitalWasOn() throws Exception {
		int id = 9203;
		clear(id);
		ConfigTables tables = new ConfigTables();
		tables.setDataSource(mariaDb);
		tables.setTerminalId(id);
		tables.set(legacyConfig("-123456"));
		// Points Level's acctagid at Pump, so Level's tagdata accumulates the time Pump was on.
		update("UPDATE analog SET acctagid=(SELECT id FROM tag WHERE deviceid=? AND name=?) WHERE id=(SELECT id FROM tag WHERE deviceid=? AND name=?)",
				id, "Pump", id, "Level");

		long now = Instant.now().getEpochSecond();
		try (Connection conn = ServletContextClass.dataSource.getConnection()) {
			CalloutParser parser = new CalloutParser(conn);
			for (int on = 1; on >= 0; on--) {	// Pump on for 24 minutes, then off
				ByteBuffer bb = ByteBuffer.allocate(64);
				// The first callout is stamped 1440 s before now with Pump on, the second at now
				// with Pump off; 1440 s is 0.4 h, the y the test expects for Level.
				bb.putInt((int) (now - 1440 * on)).put((byte) 1).put((byte) 0).putInt(-123456).put((byte) 2);
				bb.putShort((short) 10001).put((byte) on).put((byte) 0);
				bb.putShort((short) 30050).putFloat(0f).put((byte) 0);
				parser.format0(id, java.util.Arrays.copyOf(bb.array(), bb.position()));
			}
		}
		assertEquals(List.of("0.4"), rows("SELECT d.y FROM tagdata d JOIN tag t ON t.id=d.tagid WHERE t.deviceid=? AND t.name=?", id, "Level"));
	}

	@Test
	public void calloutsWithoutAStoredConfigStoreOnlyTheCalloutRow() throws Exception {
		int id = 9501;
		clear(id);
		long now = Instant.now().getEpochSecond();
		// A format 0 callout quoting crc 99 and a format 1 callout quoting config 99, with no
		// config 99 stored for this terminal.
		ByteBuffer bb = ByteBuffer.allocate(16);
		bb.putInt((int) now).put((byte) 1).put((byte) 0).putInt(99).put((byte) 1).putShort((short) 10001).put((byte) 1).put((byte) 0);
		try (Connection conn = ServletContextClass.dataSource.getConnection()) {
			CalloutParser parser = new CalloutParser(conn);
			parser.format0(id, bb.array());
			BitBuffer bits = new BitBuffer();
			bits.put((int) now - 1, 32);
			bits.put(5, 8);		// cause 5: no callout id, no tags
			bits.put(4, 32);
			bits.put(99, 32);
			parser.format1(id, bits.array());
		}
		// Both callout rows are kept with their declared ntags, but no per-tag rows are written.
		assertEquals(List.of("1|1", "5|0"), rows("SELECT cause, ntags FROM callout WHERE terminalid=? ORDER BY cause", id));
		assertEquals(List.of(), rows("SELECT d.id FROM digitaltag d JOIN callout c ON c.id=d.calloutid WHERE c.terminalid=?", id));
	}
}
