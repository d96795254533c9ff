package com.velnedex.satscada.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.Instant;

import org.mariadb.jdbc.MariaDbDataSource;

/**
 * The README's example: stores a scan, a config and a callout of terminal 1 in the satscada
 * database (bin/mariadb-start.sh) through the library's calls, then prints the rows.
 */
public class LibraryExample {

	public static void main(String[] args) throws Exception {
		int terminal = 1;
		long now = Instant.now().getEpochSecond();
		MariaDbDataSource ds = new MariaDbDataSource("jdbc:mariadb://127.0.0.1:3306/satscada");
		ds.setUser("satscada");
		ds.setPassword("satscada");
		try (Connection conn = ds.getConnection()) {
			for (String sql : new String[] { "INSERT IGNORE INTO device (id) VALUES (?)", "INSERT IGNORE INTO terminal (id) VALUES (?)" }) {
				try (PreparedStatement ps = conn.prepareStatement(sql)) {
					ps.setInt(1, terminal);
					ps.executeUpdate();
				}
			}

			// A scan: time, position (1/60000 degree), RSSI code and supply voltage (mV)
			Properties scan = new Properties();
			scan.add(204, 84, String.valueOf(now));
			scan.add(20, 6, "3401430");
			scan.add(20, 7, "-7294201");
			scan.add(29, 40, "20");
			scan.add(25, 58, "12500");
			ScanData scanData = new ScanData();
			scanData.setDataSource(ds);
			scanData.setTerminalId(terminal);
			scanData.set(scan);

			// A config as gui2 writes it: tag 1 "Pump" on register 10001; callout 5 sends tag 1
			Config2Tables config = new Config2Tables();
			config.conn = conn;
			config.setTerminalId(terminal);
			config.set("{\"configId\":42,"
					+ "\"tag\":[{\"type\":\"digital\",\"name\":\"Pump\",\"tagId\":1,\"register\":10001}],"
					+ "\"callout\":[{\"calloutId\":5,\"tags\":[1]}]}");

			// A format 1 callout: time, cause 1, index 0, config 42, callout 5; then Pump on, no alarm
			BitBuffer bb = new BitBuffer();
			bb.put((int) now, 32);
			bb.put(1, 8);
			bb.put(0, 32);
			bb.put(42, 32);
			bb.put(5, 32);
			bb.put(1, 1);
			bb.put(0, 1);
			new CalloutParser(conn).format1(terminal, bb.array());

			for (String sql : new String[] {
					"SELECT deviceid, sampletime, lat, lng, rssi FROM location WHERE deviceid=?",
					"SELECT id, comm, rssi, voltage FROM terminal WHERE id=?",
					"SELECT id, terminalid, crc, json FROM config WHERE terminalid=?",
					"SELECT id, name, isdigital, val, alarm, updated FROM tag WHERE deviceid=?",
					"SELECT id, timestamp, cause, ntags, crc FROM callout WHERE terminalid=?",
					"SELECT d.calloutid, d.reg, d.val, d.itag FROM digitaltag d JOIN callout c ON c.id=d.calloutid WHERE c.terminalid=?",
					"SELECT tagid, x, y FROM tagdata WHERE tagid IN (SELECT id FROM tag WHERE deviceid=?)" }) {
				System.out.println(sql);
				try (PreparedStatement ps = conn.prepareStatement(sql)) {
					ps.setInt(1, terminal);
					ResultSet rs = ps.executeQuery();
					while (rs.next()) {
						StringBuilder row = new StringBuilder(" ");
						for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
							row.append(' ').append(rs.getString(i));
						}
						System.out.println(row);
					}
				}
			}
		}
	}
}
