/*
 * Records a terminal's configuration in the satscada database when its property (210, 1) reads
 * "Bentek", and keeps that terminal's tag rows in step with it. set first archives the terminal's
 * tags whose type is not 1, then looks for a stored config with the same terminal id and crc; a
 * match only refreshes its timestamp and unarchives the tags linked to it. Otherwise it stores the
 * full property list as an XML blob in a new config row, then walks four tag lists (digital in,
 * digital out, analog in, analog out) in one transaction, updating rows matched by itag or
 * inserting new ones. setDataSource and setTerminalId must be called before set.
 */
package com.velnedex.satscada.common;

import com.velnedex.satscada.jaxb.terminalProperties.TerminalProperties;
import com.velnedex.satscada.jaxb.terminalProperties.TerminalProperty;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import javax.sql.rowset.serial.SerialBlob;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.mariadb.jdbc.MariaDbDataSource;

/**
 * Holds only its setter-injected fields, and set reads terminalId afresh on each call, so one
 * instance writes for whichever terminal was last set.
 */
public class ConfigTables {
	private static final Logger logger = LogManager.getLogger();
	
	private PropertiesConfiguration config;
	/**
	 * Source of the single connection that set opens per call and closes in its finally block.
	 */
	private MariaDbDataSource dataSource;
	/**
	 * Used both as satscada.tag.deviceid and as satscada.config.terminalid, so the tags archived,
	 * matched and inserted by set belong to this terminal.
	 */
	private int terminalId;

	public void setConfig(PropertiesConfiguration config) {
		this.config = config;
	}

	public void setDataSource(MariaDbDataSource dataSource) {
		this.dataSource = dataSource;
	}

	public void setTerminalId(int terminalId) {
		this.terminalId = terminalId;
	}
	
	/**
	 * Any exception is logged and not rethrown, including a missing or non-numeric property value
	 * or an unset data source. If the transaction has started, it is rolled back. Nothing happens
	 * unless (210, 1) equals "Bentek"; the null check before equals avoids a NullPointerException.
	 */
	public void set(Properties props) {
		Connection conn = null;
		logger.trace("terminal id "+terminalId);

		try {
			if (props.get(210, 1) != null && props.get(210, 1).equals("Bentek")) {
				// The connection is obtained only after the vendor check, so other terminals never
				// open one.
				conn = dataSource.getConnection();

				// Tag ids and analog or digital ids share keys: the inserts below give each analog
				// or digital row the id of its tag row. That is why psTagUnarchive can be fed
				// analog and digital ids directly.
				PreparedStatement psTagArchive			= conn.prepareStatement("UPDATE satscada.tag SET archived=true WHERE deviceid=? AND type != 1");
				PreparedStatement psTagUnarchive		= conn.prepareStatement("UPDATE satscada.tag SET archived=false WHERE id=?");
				PreparedStatement psGetConfig				= conn.prepareStatement("SELECT id,crc FROM satscada.config WHERE terminalid=? AND crc=?");
				PreparedStatement psUpdateConfig		= conn.prepareStatement("UPDATE satscada.config SET timestamp=CURRENT_TIMESTAMP WHERE id=?");
				PreparedStatement psGetAnalog				= conn.prepareStatement("SELECT id FROM satscada.analog WHERE configid=?");
				PreparedStatement psGetDigital			= conn.prepareStatement("SELECT id FROM satscada.digital WHERE configid=?");
				// These queries match by itag across every config of the terminal, not only the
				// newest one. An itag seen in an older config therefore keeps its existing tag id.
				PreparedStatement psGetAnalog2			= conn.prepareStatement("SELECT a.id FROM config c, analog a WHERE c.id=a.configid AND c.terminalid=? AND a.itag=?");
				PreparedStatement psGetDigital2			= conn.prepareStatement("SELECT d.id  FROM config c, digital d WHERE c.id=d.configid AND c.terminalid=? AND d.itag=?");
				PreparedStatement psInsertConfig		= conn.prepareStatement("INSERT INTO satscada.config (terminalid, crc, data) VALUES(?,?,?)", Statement.RETURN_GENERATED_KEYS);
				PreparedStatement psDigital					= conn.prepareStatement("INSERT INTO satscada.digital (id, configid, itag, reg, enable, aval, delay) VALUES(?,?,?,?,?,?,?)");
				PreparedStatement psDigital2				= conn.prepareStatement("UPDATE digital SET configid=?, itag=?, reg=?, enable=?, aval=?, delay=? WHERE id=?");
				PreparedStatement psAnalog					= conn.prepareStatement("INSERT INTO satscada.analog (id, configid, itag, reg, scale, deci, loraw, hiraw, loeng, hieng, enable, lo, hi, delay) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
				PreparedStatement psAnalog2					= conn.prepareStatement("UPDATE analog SET configid=?, itag=?, reg=?, scale=?, deci=?, loraw=?, hiraw=?, loeng=?, hieng=?, enable=?, lo=?, hi=?, delay=? WHERE id=?");
				PreparedStatement psTag							= conn.prepareStatement("INSERT INTO satscada.tag (deviceid, name, isdigital, units, digits, state0, state1, sup) VALUES(?,?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
				PreparedStatement psTag2						= conn.prepareStatement("UPDATE tag SET name=?, isdigital=?, units=?, digits=?, state0=?, state1=?, sup=?, archived=false WHERE id=?");
				PreparedStatement psPort						= conn.prepareStatement("INSERT INTO satscada.port (tagid, portid, mode) VALUES(?,?,?)");
				PreparedStatement psPortUpdate			= conn.prepareStatement("UPDATE satscada.port SET portid=?, mode=? WHERE tagid=?");
				
				// This runs while auto-commit is still on, so the archiving is committed at once
				// and is not undone by the rollback in the catch block. Tags reused below get
				// archived=false again from psTag2 or psTagUnarchive; any tag not touched stays
				// archived.
				psTagArchive.setInt(1, terminalId);
				psTagArchive.executeUpdate();
				
				// Long.parseLong throws NumberFormatException on a missing or non-numeric value.
				// That reaches the catch block before any config row is written.
				long crc = Long.parseLong(props.get(210, 18));
				logger.trace("crc "+crc);
				
				// see if there is an existing config, if not create one
				psGetConfig.setInt(1, terminalId);
				psGetConfig.setLong(2, crc);
				ResultSet rs = psGetConfig.executeQuery();
				// A matching row means this configuration is already stored. Its timestamp is
				// refreshed, its analog and digital ids (which equal tag ids) are unarchived, and
				// the method returns without a new config or any tag edits. These updates are
				// auto-committed one by one.
				if (rs.next()) {
					long crcDb = rs.getLong(2);
					logger.trace("crc "+crc+" crcDb "+crcDb);
					if (crc == crcDb) {
						int configId = rs.getInt(1);
						psUpdateConfig.setInt(1, configId);
						psUpdateConfig.executeUpdate();
						psGetAnalog.setInt(1, configId);
						ResultSet rsTag = psGetAnalog.executeQuery();
						while (rsTag.next()) {
							psTagUnarchive.setInt(1, rsTag.getInt(1));
							psTagUnarchive.executeUpdate();
						}
						psGetDigital.setInt(1, configId);
						rsTag = psGetDigital.executeQuery();
						while (rsTag.next()) {
							psTagUnarchive.setInt(1, rsTag.getInt(1));
							psTagUnarchive.executeUpdate();
						}
						// Returning here still runs the finally block, which closes the
						// connection.
						return;
					}
				}
				
				// For every index of pin, one property is built from the i-th entry of sin, pin,
				// type and value, so the four lists are read in parallel.
				TerminalProperties properties = new TerminalProperties();
				for (int i=0; i<props.pin.size(); i++) {
					TerminalProperty property = new TerminalProperty();
					property.setSin(props.sin.get(i));
					property.setPin(props.pin.get(i));
					property.setType(props.type.get(i));
					property.setValue(props.value.get(i));
					properties.getProperty().add(property);
				}

				// The XML text is built in memory and logged at trace level before it is stored.
				JAXBContext jaxbContext = JAXBContext.newInstance(TerminalProperties.class);
				Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
				jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
				StringWriter strWriter = new StringWriter();
				jaxbMarshaller.marshal(properties, strWriter);
				logger.trace("setProperties\n"+strWriter);
				
				// From here on the writes form one transaction. The config row and all tag,
				// digital, analog and port changes are committed together at the end or rolled
				// back in the catch block.
				conn.setAutoCommit(false);
				psInsertConfig.setInt(1, terminalId);
				psInsertConfig.setLong(2, crc);
				// The XML is encoded as UTF-8, matching the encoding it declares.
				psInsertConfig.setBlob(3, new SerialBlob(strWriter.toString().getBytes(StandardCharsets.UTF_8)));
				psInsertConfig.executeUpdate();
				// configId is the generated key of the new config row. Every digital and analog
				// row updated or inserted below is pointed at it.
				ResultSet rsInsert = psInsertConfig.getGeneratedKeys(); 
				rsInsert.next();
				int configId = rsInsert.getInt(1);
				
				int appMajor = Integer.valueOf(props.get(210, 22, "0"));
				int appMinor = Integer.valueOf(props.get(210, 23, "0"));
				int appPatch = Integer.valueOf(props.get(210, 24, "0"));
				ApplicationVersion appVersion = new ApplicationVersion(appMajor, appMinor, appPatch);
				logger.trace("app version "+appVersion.getFullVersion());

				// The version must be strictly greater than 1.3.9, so 1.3.9 itself sets the flag
				// to false. The static flag is set before any fromBase64 call below.
				if (appVersion.compareTo(new ApplicationVersion(1,3,9)) > 0)
					Tag.setIndex(true);
				else
					Tag.setIndex(false);
				
				// update/insert tags
				int ndin = Integer.parseInt(props.get(204, 15));
				// Digital inputs: the count comes from (204, 15) and tag i is read from (204,
				// 20+i). For example, the third input (i=2) is at (204, 22).
				for (int i=0; i<ndin; i++) {
					TagDigital tag = new TagDigital(true);
					tag.fromBase64(props.get(204, 20+i));
					// An itag of 0 or less skips the lookup and always produces a new tag.
					if (tag.itag > 0) {
						psGetDigital2.setInt(1, terminalId);
						psGetDigital2.setInt(2, tag.itag);
						rs = psGetDigital2.executeQuery();
						if (rs.next()) {
							int id = rs.getInt(1);
							logger.trace("itag "+tag.itag+" id "+id);
							// psTag2 also sets archived=false, which undoes the archiving done at
							// the start for this tag. Digital tags get null units and 0 digits.
							psTag2.setString(1, tag.name);
							psTag2.setBoolean(2, true); // digital
							psTag2.setNull(3, Types.CHAR);
							psTag2.setInt(4, 0);
							psTag2.setString(5, tag.state0);
							psTag2.setString(6, tag.state1);
							psTag2.setBoolean(7, tag.sup);
							psTag2.setInt(8, id);
							psTag2.executeUpdate();
							
							// The existing digital row is moved to the new configId, and aval is
							// stored as true only when it equals 1.
							psDigital2.setInt(1, configId);
							psDigital2.setInt(2, tag.itag);
							psDigital2.setInt(3, tag.getReg());
							psDigital2.setBoolean(4, tag.enable);
							psDigital2.setBoolean(5, tag.aval == 1);
							psDigital2.setInt(6, tag.delay);
							psDigital2.setInt(7, id);
							psDigital2.executeUpdate();
							continue;
						}
					}
					// Insert path: the tag row is created first because its generated key becomes
					// the id of the digital row.
					psTag.setInt(1, terminalId);
					psTag.setString(2, tag.name);
					psTag.setBoolean(3, true);
					psTag.setNull(4, Types.CHAR);
					psTag.setInt(5, 0);
					psTag.setString(6, tag.state0);
					psTag.setString(7, tag.state1);
					psTag.setBoolean(8, tag.sup);
					psTag.executeUpdate();
					rsInsert = psTag.getGeneratedKeys(); 
					rsInsert.next();
					int tagId = rsInsert.getInt(1);
		
					psDigital.setInt(1, tagId);
					psDigital.setInt(2, configId);
					psDigital.setInt(3, tag.itag);
					psDigital.setInt(4, tag.getReg());
					psDigital.setBoolean(5, tag.enable);
					psDigital.setBoolean(6, tag.aval == 1);
					psDigital.setInt(7, tag.delay);
					psDigital.executeUpdate();
				}
				
				int ndout = Integer.parseInt(props.get(204, 16));
				// Digital outputs: the count comes from (204, 16) and tag i is read from (204,
				// 40+i).
				for (int i=0; i<ndout; i++) {
					TagDigital tag = new TagDigital(false);
					tag.fromBase64(props.get(204, 40+i));
					if (tag.itag > 0) {
						psGetDigital2.setInt(1, terminalId);
						psGetDigital2.setInt(2, tag.itag);
						rs = psGetDigital2.executeQuery();
						if (rs.next()) {
							int id = rs.getInt(1);
							logger.trace("itag "+tag.itag+" id "+id);
							psTag2.setString(1, tag.name);
							psTag2.setBoolean(2, true); // digital
							psTag2.setNull(3, Types.CHAR);
							psTag2.setInt(4, 0);
							psTag2.setString(5, tag.state0);
							psTag2.setString(6, tag.state1);
							psTag2.setBoolean(7, tag.sup);
							psTag2.setInt(8, id);
							psTag2.executeUpdate();
							
							psDigital2.setInt(1, configId);
							psDigital2.setInt(2, tag.itag);
							psDigital2.setInt(3, tag.getReg());
							psDigital2.setBoolean(4, tag.enable);
							psDigital2.setBoolean(5, tag.aval == 1);
							psDigital2.setInt(6, tag.delay);
							psDigital2.setInt(7, id);
							psDigital2.executeUpdate();
							
							// Only registers 1 to 4 get a port row. On this update path an existing
							// row is updated, otherwise one is inserted.
							if (tag.getReg() > 0 && tag.getReg() < 5) {
								psPortUpdate.setInt(1, tag.getReg());
								// The mode is read from property (210, 4*reg-1): reg 1 uses (210,
								// 3), reg 2 uses (210, 7) and reg 4 uses (210, 15).
								psPortUpdate.setInt(2, Integer.parseInt(props.get(210, 4*tag.getReg()-1)));
								psPortUpdate.setInt(3, id);
								// executeUpdate returns 0 when this tag has no port row yet, and
								// only then is one inserted.
								if (psPortUpdate.executeUpdate() == 0) {
									psPort.setInt(1, id);
									psPort.setInt(2, tag.getReg());
									psPort.setInt(3, Integer.parseInt(props.get(210, 4*tag.getReg()-1)));
									psPort.executeUpdate();
								}
							}
							continue;
						}
					}
					psTag.setInt(1, terminalId);
					psTag.setString(2, tag.name);
					psTag.setBoolean(3, true);
					psTag.setNull(4, Types.CHAR);
					psTag.setInt(5, 0);
					psTag.setString(6, tag.state0);
					psTag.setString(7, tag.state1);
					psTag.setBoolean(8, tag.sup);
					psTag.executeUpdate();
					rsInsert = psTag.getGeneratedKeys(); 
					rsInsert.next();
					int tagId = rsInsert.getInt(1);
		
					psDigital.setInt(1, tagId);
					psDigital.setInt(2, configId);
					psDigital.setInt(3, tag.itag);
					psDigital.setInt(4, tag.getReg());
					psDigital.setBoolean(5, tag.enable);
					psDigital.setBoolean(6, tag.aval == 1);
					psDigital.setInt(7, tag.delay);
					psDigital.executeUpdate();
					
					// A freshly inserted tag cannot have a port row yet, so this path inserts
					// directly, using the same register range and mode lookup.
					if (tag.getReg() > 0 && tag.getReg() < 5) {
						psPort.setInt(1, tagId);
						psPort.setInt(2, tag.getReg());
						psPort.setInt(3, Integer.parseInt(props.get(210, 4*tag.getReg()-1)));
						psPort.executeUpdate();
					}
				}
				
				int ichart = 0;
				// Analog inputs: the count comes from (204, 17) and tag i is read from (204,
				// 50+i).
				int nain = Integer.parseInt(props.get(204, 17));
				for (int i=0; i<nain; i++) {
					TagAnalog tag = new TagAnalog(true);
					tag.fromBase64(props.get(204, 50+i));
					logger.trace("tag.itag "+tag.itag);
					if (tag.itag > 0) {
						psGetAnalog2.setInt(1, terminalId);
						psGetAnalog2.setInt(2, tag.itag);
						rs = psGetAnalog2.executeQuery();
						if (rs.next()) {
							int id = rs.getInt(1);
							logger.trace("itag "+tag.itag+" id "+id);
							psTag2.setString(1, tag.name);
							// Analog tags carry units and digits and leave both state columns
							// null, the reverse of the digital case.
							psTag2.setBoolean(2, false); // analog
							psTag2.setString(3, tag.units);
							psTag2.setInt(4, tag.digits);
							psTag2.setNull(5, Types.CHAR);
							psTag2.setNull(6, Types.CHAR);
							psTag2.setBoolean(7, tag.sup);
							psTag2.setInt(8, id);
							psTag2.executeUpdate();
							
							psAnalog2.setInt(1, configId);
							psAnalog2.setInt(2, tag.itag);
							// getDst() fills the reg column of the analog row.
							psAnalog2.setInt(3, tag.getDst());
							psAnalog2.setInt(4, tag.scaling);
							psAnalog2.setInt(5, tag.deci);
							psAnalog2.setDouble(6, tag.loRaw);
							psAnalog2.setDouble(7, tag.hiRaw);
							psAnalog2.setDouble(8, tag.loEng);
							psAnalog2.setDouble(9, tag.hiEng);
							psAnalog2.setBoolean(10, tag.enable);
							psAnalog2.setDouble(11, tag.lo);
							psAnalog2.setDouble(12, tag.hi);
							psAnalog2.setInt(13, tag.delay);
							psAnalog2.setInt(14, id);
							psAnalog2.executeUpdate();
							continue;
						}
					}
					psTag.setInt(1, terminalId);
					psTag.setString(2, tag.name);
					psTag.setBoolean(3, false);
					psTag.setString(4, tag.units);
					psTag.setInt(5, tag.digits);
					psTag.setNull(6, Types.CHAR);
					psTag.setNull(7, Types.CHAR);
					psTag.setBoolean(8, tag.sup);
					psTag.executeUpdate();
					rsInsert = psTag.getGeneratedKeys(); 
					rsInsert.next();
					int tagId = rsInsert.getInt(1);
		
					psAnalog.setInt(1, tagId);
					psAnalog.setInt(2, configId);
					psAnalog.setInt(3, tag.itag);
					psAnalog.setInt(4, tag.getDst());
					psAnalog.setInt(5, tag.scaling);
					psAnalog.setInt(6, tag.deci);
					psAnalog.setDouble(7, tag.loRaw);
					psAnalog.setDouble(8, tag.hiRaw);
					psAnalog.setDouble(9, tag.loEng);
					psAnalog.setDouble(10, tag.hiEng);
					psAnalog.setBoolean(11, tag.enable);
					psAnalog.setDouble(12, tag.lo);
					psAnalog.setDouble(13, tag.hi);
					psAnalog.setInt(14, tag.delay);
					psAnalog.executeUpdate();
				}
				
				int naout = Integer.parseInt(props.get(204, 18));
				// Analog outputs: the count comes from (204, 18) and tag i is read from (204,
				// 70+i). Unlike digital outputs, they get no port row.
				for (int i=0; i<naout; i++) {
					TagAnalog tag = new TagAnalog(false);
					tag.fromBase64(props.get(204, 70+i));
					if (tag.itag > 0) {
						psGetAnalog2.setInt(1, terminalId);
						psGetAnalog2.setInt(2, tag.itag);
						rs = psGetAnalog2.executeQuery();
						if (rs.next()) {
							int id = rs.getInt(1);
							logger.trace("itag "+tag.itag+" id "+id);
							psTag2.setString(1, tag.name);
							psTag2.setBoolean(2, false); // analog
							psTag2.setString(3, tag.units);
							psTag2.setInt(4, tag.digits);
							psTag2.setNull(5, Types.CHAR);
							psTag2.setNull(6, Types.CHAR);
							psTag2.setBoolean(7, tag.sup);
							psTag2.setInt(8, id);
							psTag2.executeUpdate();
							
							psAnalog2.setInt(1, configId);
							psAnalog2.setInt(2, tag.itag);
							psAnalog2.setInt(3, tag.getDst());
							psAnalog2.setInt(4, tag.scaling);
							psAnalog2.setInt(5, tag.deci);
							psAnalog2.setDouble(6, tag.loRaw);
							psAnalog2.setDouble(7, tag.hiRaw);
							psAnalog2.setDouble(8, tag.loEng);
							psAnalog2.setDouble(9, tag.hiEng);
							psAnalog2.setBoolean(10, tag.enable);
							psAnalog2.setDouble(11, tag.lo);
							psAnalog2.setDouble(12, tag.hi);
							psAnalog2.setInt(13, tag.delay);
							psAnalog2.setInt(14, id);
							psAnalog2.executeUpdate();
							continue;
						}
					}
					psTag.setInt(1, terminalId);
					psTag.setString(2, tag.name);
					psTag.setBoolean(3, false);
					psTag.setString(4, tag.units);
					psTag.setInt(5, tag.digits);
					psTag.setNull(6, Types.CHAR);
					psTag.setNull(7, Types.CHAR);
					psTag.setBoolean(8, tag.sup);
					psTag.executeUpdate();
					rsInsert = psTag.getGeneratedKeys(); 
					rsInsert.next();
					int tagId = rsInsert.getInt(1);
		
					psAnalog.setInt(1, tagId);
					psAnalog.setInt(2, configId);
					psAnalog.setInt(3, tag.itag);
					psAnalog.setInt(4, tag.getDst());
					psAnalog.setInt(5, tag.scaling);
					psAnalog.setInt(6, tag.deci);
					psAnalog.setDouble(7, tag.loRaw);
					psAnalog.setDouble(8, tag.hiRaw);
					psAnalog.setDouble(9, tag.loEng);
					psAnalog.setDouble(10, tag.hiEng);
					psAnalog.setBoolean(11, tag.enable);
					psAnalog.setDouble(12, tag.lo);
					psAnalog.setDouble(13, tag.hi);
					psAnalog.setInt(14, tag.delay);
					psAnalog.executeUpdate();
				}
				// Commits the config row and every tag, digital, analog and port change from this
				// call together.
				conn.commit();
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			try {
				// getAutoCommit is false only once the insert phase has begun, so failures in the
				// archive or crc-lookup steps have nothing to roll back. Errors from the rollback
				// itself are ignored.
				if (conn != null && !conn.getAutoCommit())
					conn.rollback();
			} catch (SQLException e2) { }
		} finally {
			try {
				// This close covers every path, including the early return and the failure paths;
				// errors from close are ignored.
				if (conn != null)
					conn.close();
			} catch (SQLException e) { }
		}
	}

}
