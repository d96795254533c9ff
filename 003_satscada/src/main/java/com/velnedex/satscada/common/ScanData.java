/*
 * Records one terminal's scan report in the database. set reads each value from Properties by a
 * pair of numeric keys. If a plausible position is present, it adds a location history row.
 * Depending on the device row's geotype and gridtype columns, it may also move the device and
 * recompute its grid cell. It then updates the joined device and terminal rows with whichever
 * status readings are present. setDataSource and setTerminalId must be called first, because set
 * uses both fields.
 */
package com.velnedex.satscada.common;

import com.velnedex.locator.ws.GeoLocation;
import com.velnedex.locator.ws.LocatorDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.Instant;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.mariadb.jdbc.MariaDbDataSource;

public class ScanData {
	
	private static final Logger logger = LogManager.getLogger();

	/**
	 * Supplies a fresh connection for each call to set, which is closed in the finally block.
	 */
	private MariaDbDataSource dataSource;
	
	/**
	 * Used as the device id and the terminal id in every statement.
	 */
	private int terminalId;

	public void setDataSource(MariaDbDataSource dataSource){
		this.dataSource = dataSource;
	}
	
	public void setTerminalId(int terminalId){
		this.terminalId = terminalId;
	}
	
	/**
	 * Any exception, including a parse error on a malformed reading, is logged and stops the
	 * remaining statements; statements already executed are not undone here.
	 */
	public void set(Properties properties){
		
		Connection conn = null;
		
		try {

			String pTime = properties.get(204, 84);
			String pLat = properties.get(20, 6);
			String pLng = properties.get(20, 7);
			String pRSSI = properties.get(29, 40);
			String pVoltage = properties.get(25, 58);
			String pTemperature = properties.get(25, 51);
			String pUptime = properties.get(204, 83);
			String pAppMajor = properties.get(210, 22);
			String pAppMinor = properties.get(210, 23);
			String pAppPatch = properties.get(210, 24);
			String pSysVersion = properties.get(210, 30);
			String pHardwareVariant = properties.get(210, 25);

			conn = dataSource.getConnection();
			
			if(pLat != null && pLng != null){
				// Convert raw coordinates to degrees
				double lat = (Double.parseDouble(pLat)/60000);
				double lng = (Double.parseDouble(pLng)/60000);
				// Only latitude is range-checked; a rejected latitude skips the history row and
				// the device updates, but not the terminal update below.
				if(lat > 80 || lat < -80){
					logger.trace("Location out of range.");
				}else{
					if(pTime != null){
						long time = Long.valueOf(pTime);
						long now = Instant.now().toEpochMilli()/1000;
						// Accepts sample times from the last hour up to now: with now at 1000000
						// seconds, times 996400 through 1000000 pass; a missing time skips only
						// the history row.
						if(time <= now && time >= now-3600){
							PreparedStatement updateLocation = conn.prepareStatement("INSERT INTO location (deviceid, sampletime, lat, lng, rssi) VALUES (?, ?, ?, ?, ?)");
							updateLocation.setInt(1, terminalId);
							updateLocation.setLong(2, time);
							updateLocation.setDouble(3, lat);
							updateLocation.setDouble(4, lng);
							// An RSSI that RSSI.toLinearInt cannot convert is stored as SQL NULL.
							if(pRSSI == null || RSSI.toLinearInt(pRSSI) == null){
								updateLocation.setNull(5, Types.INTEGER);
							}else{
								updateLocation.setInt(5, RSSI.toLinearInt(pRSSI));
							}
							updateLocation.executeUpdate();
						}else{
							logger.trace("Invalid Time, location table not updated.");
						}
					}
					// Both stay -1 when no device row matches, so neither device update runs.
					int geoType = -1;
					int gridType = -1;
					PreparedStatement deviceGpsGrid = conn.prepareStatement("SELECT geotype, gridtype FROM device WHERE id=?");
					deviceGpsGrid.setInt(1, terminalId);
					ResultSet gpsGrid = deviceGpsGrid.executeQuery();
					if(gpsGrid.next()){
						geoType = gpsGrid.getInt(1);
						gridType = gpsGrid.getInt(2);
					}
					if(geoType == 2){
						PreparedStatement updateDeviceLocation = conn.prepareStatement("UPDATE device SET lat=?, lng=?, locationtime=CURRENT_TIMESTAMP WHERE id=?");
						updateDeviceLocation.setDouble(1, lat);
						updateDeviceLocation.setDouble(2, lng);
						updateDeviceLocation.setInt(3, terminalId);
						updateDeviceLocation.executeUpdate();
						// gridType 2 selects the BCNTS grid string and 1 the DLS one; the locator
						// reads through this same connection.
						if(gridType == 1 || gridType == 2){
							PreparedStatement updateDeviceGrid = conn.prepareStatement("UPDATE device SET grid=? WHERE id=?");
							LocatorDB db = new LocatorDB();
							db.connect(conn);
							GeoLocation geo = new GeoLocation();
							geo.setConn(db);
							geo.setLatitude(lat);
							geo.setLongitude(Math.abs(lng));
							String grid = (gridType == 2) ? geo.getBcntsLocation().getBCNTS() : geo.getDlsLocation().getDLS();
							updateDeviceGrid.setString(1, grid);
							updateDeviceGrid.setInt(2, terminalId);
							updateDeviceGrid.executeUpdate();
						}

					}
				}
			}
			
			// Each optional reading appends a column only when present, so an absent reading
			// leaves its stored value unchanged.
			String sql = "UPDATE device d, terminal t SET t.comm=false, d.updated=CURRENT_TIMESTAMP";
			
			sql += (pRSSI == null) ? "" : ", t.rssi=" + RSSI.toLinearInt(pRSSI);
			// Raw voltage is scaled by 0.001, so 12500 becomes 12.5.
			sql += (pVoltage == null) ? "" : ", t.voltage=" + Double.valueOf(pVoltage)*0.001;
			sql += (pTemperature == null) ? "" : ", t.temperature=" + Double.valueOf(pTemperature);
			sql += (pUptime == null) ? "" : ", t.uptime=" + Integer.valueOf(pUptime);
			sql += applicationVersion(pAppMajor, pAppMinor, pAppPatch);
			// This is the statement's only placeholder, so it is always parameter 1 when it is
			// added.
			sql += (pSysVersion == null) ? "" : ", t.sysversion=?";
			sql += (pHardwareVariant == null) ? "" : ", d.variant=" + HardwareVariant.fromRaw(Integer.valueOf(pHardwareVariant));
			sql += " WHERE d.id = t.id AND d.id=" + terminalId;
			
			logger.debug("Updating Terminal: " + sql);
			
			PreparedStatement updateTerminalGeneral = conn.prepareStatement(sql);
			if(pSysVersion != null){
				updateTerminalGeneral.setString(1, pSysVersion);
			}
			updateTerminalGeneral.executeUpdate();
			
		} catch (Exception e) {
			logger.error("Exception writing ScanData: " + e.getMessage(), e);
		}finally {
			try {
				// Failures while closing are ignored.
				if (conn != null) { conn.close(); }
			} catch (SQLException e) {}
		}
	}
	
	/**
	 * Returns an empty fragment unless all three parts are present; otherwise returns a quoted
	 * appversion assignment built from ApplicationVersion's text.
	 */
	private String applicationVersion(String pAppMajor, String pAppMinor, String pAppPatch){
		if(pAppMajor == null || pAppMinor == null || pAppPatch == null){
			return "";
		}else{
			int appMajor = Integer.valueOf(pAppMajor);
			int appMinor = Integer.valueOf(pAppMinor);
			int appPatch = Integer.valueOf(pAppPatch);
			String appVersion = (new ApplicationVersion(appMajor, appMinor, appPatch)).toString();
			return new StringBuilder(", t.appversion='").append(appVersion).append("'").toString();
		}
	}
}
