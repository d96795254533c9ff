/*
 * Decodes binary callout packets from a terminal and stores them through JDBC. Each record becomes
 * one callout row, one row per tag reading, a time-series point in tagdata and an update of the
 * tag's latest value. The constructor prepares the shared statements once on one connection, and
 * format0 and format1 reuse them for every record, so calls on one instance must not overlap.
 * format0 reads fixed-width bytes and finds tags by register number in a config chosen by CRC.
 * format1 reads a BitBuffer and takes tag order, types and widths from the JSON stored with the
 * config. Both methods log and swallow any exception, which abandons the rest of the packet.
 */
package com.velnedex.satscada.common;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velnedex.satscada.pojo.TagAnalog;
import com.velnedex.satscada.pojo.TagDigital;

import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

import org.apache.commons.codec.binary.Hex;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CalloutParser {
    private static final Logger logger = LogManager.getLogger();
    /**
     * Used to prepare the fixed statements here and the per-call JSON queries in format1, so it
     * must stay open while this object is in use.
     */
    private Connection conn = null;
    private PreparedStatement psConfigId = null;
    private PreparedStatement psCallout = null;
    private PreparedStatement psDigitalTag = null;
    private PreparedStatement psDigitalTagId0 = null;
    private PreparedStatement psDigitalTagId = null;
    private PreparedStatement psAnalogTag = null;
    private PreparedStatement psAnalogTagId0 = null;
    private PreparedStatement psAnalogTagId = null;
    private PreparedStatement psTagData = null;
    private PreparedStatement psTagUpdate = null;
    private PreparedStatement psAccumulators = null;
    private PreparedStatement psLastAccumulated = null;

    /**
     * Prepares every fixed statement up front; an SQLException from preparing propagates, so no
     * partly prepared parser is returned.
     */
    public CalloutParser(Connection conn) throws Exception {
        this.conn = conn;
        // Maps a terminal and a config CRC to the config row id that format0 uses for its register
        // lookups.
        psConfigId = conn.prepareStatement("SELECT id FROM satscada.config WHERE terminalid=? AND crc=?");
        // REPLACE inserts the callout, or deletes a row that clashes on a unique key and inserts
        // again; the generated key read afterwards is the id the tag rows point to.
        psCallout = conn.prepareStatement("REPLACE INTO satscada.callout (terminalid, timestamp, cause, itag, ntags, crc, enable) VALUES(?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
        psDigitalTag = conn.prepareStatement("INSERT INTO satscada.digitaltag (calloutid, reg, val, itag, alarm) VALUES(?,?,?,?,?)");
        // The lookups by register serve format0 and the lookups by itag serve format1; the analog
        // register lookup also returns acctagid, which marks accumulator tags.
        psDigitalTagId0 = conn.prepareStatement("SELECT id FROM satscada.digital WHERE configid=? AND reg=?");
        psDigitalTagId = conn.prepareStatement("SELECT id FROM satscada.digital WHERE configid=? AND itag=?");
        psAnalogTag = conn.prepareStatement("INSERT INTO satscada.analogtag (calloutid, reg, val, itag, alarm) VALUES(?,?,?,?,?)");
        psAnalogTagId0 = conn.prepareStatement("SELECT id, acctagid FROM satscada.analog WHERE configid=? AND reg=?");
        psAnalogTagId = conn.prepareStatement("SELECT id FROM satscada.analog WHERE configid=? AND itag=?");
        psTagData = conn.prepareStatement("INSERT INTO satscada.tagdata (tagid, x, y, alarm) VALUES(?,?,?,?)");
        psTagUpdate = conn.prepareStatement("UPDATE satscada.tag SET val=?, alarm=?, critical=?, updated=? WHERE id=?");
        // Fetches the two newest points of the tag named by an analog row's acctagid, newest
        // first, giving the current and previous state used for accumulation.
        psAccumulators = conn.prepareStatement("SELECT x, y FROM satscada.tagdata WHERE tagid = (SELECT acctagid FROM analog WHERE id=?) ORDER BY x DESC LIMIT 2");
        // Reads the newest stored y of the accumulating tag itself, which is the running total the
        // next interval is added to.
        psLastAccumulated = conn.prepareStatement("SELECT y FROM tagdata WHERE tagid = ? ORDER BY x DESC LIMIT 1");
    }

    // terminals format 0 packet
    public void format0(int terminalId, byte[] b) {
        // Record layout: 4-byte unsigned epoch seconds, a cause byte, an index byte, a 4-byte CRC
        // and a tag-count byte. Then, per tag, comes a 2-byte register followed by either two
        // bytes (value, alarm) for a digital tag or a 4-byte float and an alarm byte for an analog
        // tag.
        logger.trace("format 0 " + terminalId);

        try {
            ByteBuffer bb = ByteBuffer.wrap(b);

            // Each pass decodes one record, and several records can follow each other in one
            // packet.
            while (bb.remaining() >= 5) {
                // Masking with 0xFFFFFFFFL reads the 32 bits as unsigned, so a set high bit does
                // not give a negative time; multiplying by 1000 gives milliseconds.
                long t = (bb.getInt() & 0xFFFFFFFFL) * 1000l;

                // check if time stamp is reasonable
                long now = Instant.now().getEpochSecond() * 1000l;
                // 2678400000 ms is 31 days; a stamp older than that or in the future is replaced
                // by the server time, so a zero stamp becomes now.
                if (t < (now - 2678400000l) || t > now) { // 31 days in the past
                    t = now;
                }

                // get() returns a signed byte, so values 128..255 arrive as -128..-1, and a
                // negative nTags skips the tag loop.
                int cause = bb.get();
                int index = bb.get();
                int crc = bb.getInt();
                int nTags = bb.get();

                // print received date and time
                LocalDateTime dt = LocalDateTime.ofInstant(Instant.ofEpochMilli(t), ZoneId.systemDefault());

                logger.debug("terminal id " + terminalId + " format 0 received " + dt.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
                        + " cause " + cause + " index " + index + " ntags " + nTags);

                // insert callout and get id
                psCallout.setInt(1, terminalId);
                // Timestamp takes milliseconds, which is why t was scaled when it was read.
                psCallout.setTimestamp(2, new Timestamp(t));
                psCallout.setInt(3, cause);
                psCallout.setInt(4, index);
                // Parameters 6 and 5 are set out of order, but they still bind to crc and ntags as
                // the SQL lists them.
                psCallout.setInt(6, crc);
                psCallout.setInt(5, nTags);
                psCallout.setBoolean(7, true); // enable
                psCallout.executeUpdate();
                ResultSet rs = psCallout.getGeneratedKeys();
                rs.next();

                // Cause 5 records carry no tag data: the callout row is kept and the method
                // returns, so any later records in the same packet are not read.
                if (cause == 5) {
                    return;
                }

                // get callout id
                int calloutId = rs.getInt(1);

                // get config id from crc
                psConfigId.setInt(1, terminalId);
                // The config is matched on both terminal and CRC; without a match the exception
                // ends this packet after the callout row has already been written.
                psConfigId.setInt(2, crc);
                rs = psConfigId.executeQuery();

                if (!rs.next()) {
                    throw new Exception("terminal id " + terminalId + " config not found in database " + crc);
                }

                int configId = rs.getInt(1);
                // Analog tags linked to an accumulator are collected here and handled after all
                // readings of the record are stored, so a point written for the linked digital in
                // this same record is already visible.
                ArrayList<Integer> accumulators = new ArrayList<>();

                // parse data
                for (int i = 0; i < nTags; i++) {
                    // Registers are unsigned 16-bit values; their range picks the tag kind and the
                    // number of bytes that follow.
                    int reg = bb.getShort() & 0xFFFF;

                    // Digital covers 1..9999 and 10001..19999, analog covers 30001..39999 and
                    // 40001..49999; 0, 10000, 20000..30000, 40000 and 50000 upward fall to the
                    // else branch.
                    logger.debug("terminal id " + terminalId + "reg " + reg + ", alarmId " + calloutId + ", ntags " + nTags);

                    // check for digital tag first (0 == bad digital)
                    if ((reg > 10000 && reg < 20000) || (reg > 0 && reg < 10000)) {

                        // process digital tag
                        psDigitalTag.setInt(1, calloutId);
                        psDigitalTag.setInt(2, reg);
                        // Any byte other than 1 reads as false, for both the value and the alarm.
                        boolean val = bb.get() == 1;
                        psDigitalTag.setBoolean(3, val);
                        psDigitalTag.setInt(4, i + 1); // 1 based
                        boolean alarm = bb.get() == 1;
                        psDigitalTag.setBoolean(5, alarm);
                        psDigitalTag.executeUpdate();

                        // get digital tag id
                        psDigitalTagId0.setInt(1, configId);
                        psDigitalTagId0.setInt(2, reg);
                        rs = psDigitalTagId0.executeQuery();
                        if (!rs.next()) {
                            throw new Exception("terminal id " + terminalId + " tag not found in database " + configId + ":" + reg);
                        }

                        int tagId = rs.getInt(1);

                        // save tag data record
                        psTagData.setInt(1, tagId);

                        psTagData.setDouble(2, (double) t / 1000.0); // x axis in secs (from java epoch)
                        psTagData.setDouble(3, val ? 1d : 0d);   // y axis
                        psTagData.setBoolean(4, alarm);

                        psTagData.executeUpdate();

                        // update latest value table
                        psTagUpdate.setDouble(1, val ? 1f : 0f);
                        psTagUpdate.setBoolean(2, alarm);
                        psTagUpdate.setBoolean(3, false); // non range tag
                        psTagUpdate.setTimestamp(4, new Timestamp(t));
                        psTagUpdate.setInt(5, tagId);
                        psTagUpdate.executeUpdate();
                    } else if ((reg > 30000 && reg < 40000) || (reg > 40000 && reg < 50000)) {
                        // process analog tag
                        psAnalogTag.setInt(1, calloutId);
                        psAnalogTag.setInt(2, reg);
                        // The float is read before the bind so that the buffer offset is already
                        // past it even when the tag is skipped.
                        float f = bb.getFloat();
                        // If binding the float fails, which is logged as NaN, the alarm byte is
                        // still consumed so the next register is read from the right offset; no
                        // rows are written for this tag.
                        try {
                            psAnalogTag.setDouble(3, f);
                        } catch (Exception e) {
                            logger.error("terminal id " + terminalId + " received value is NaN");
                            bb.get(); // alarm byte
                            continue;
                        }
                        psAnalogTag.setInt(4, i + 1); // 1 based
                        boolean alarm = bb.get() == 1;
                        psAnalogTag.setBoolean(5, alarm);
                        psAnalogTag.executeUpdate();

                        // get analog tag id
                        psAnalogTagId0.setInt(1, configId);
                        psAnalogTagId0.setInt(2, reg);
                        rs = psAnalogTagId0.executeQuery();
                        if (!rs.next()) {
                            throw new Exception("terminal id " + terminalId + " tag not found in database " + configId + ":" + reg);
                        }

                        // save tag data records, check for accumulator tag first
                        int tagId = rs.getInt("id");
                        // An acctagid above zero marks a runtime accumulator. The received float
                        // and alarm are not stored; the tag instead gets a computed total in the
                        // loop after all tags.
                        int acctagid = rs.getInt("acctagid");

                        if (acctagid > 0) {
                            accumulators.add(tagId);
                        } else {
                            psTagData.setInt(1, tagId);

                            psTagData.setDouble(2, (double) t / 1000.0); // x axis in secs (from java epoch)
                            psTagData.setDouble(3, f);                   // y axis
                            psTagData.setBoolean(4, alarm);

                            psTagData.executeUpdate();

                            // update latest value table
                            psTagUpdate.setDouble(1, f);
                            psTagUpdate.setBoolean(2, alarm);
                            psTagUpdate.setBoolean(3, false); // non range tag
                            psTagUpdate.setTimestamp(4, new Timestamp(t));
                            psTagUpdate.setInt(5, tagId);
                            psTagUpdate.executeUpdate();
                        }
                    } else {
                        logger.error("terminal id " + terminalId + " reg value is out of range");
                        // An unknown register leaves the byte offset of the rest unknown, so the
                        // remainder of the packet, including later records, is dropped; rows
                        // written earlier are not undone here.
                        return;
                    }
                }

                // accumulate any values
                for (int i = 0; i < accumulators.size(); i++) {
                    // For each accumulator, the total grows by the hours between the linked
                    // digital's two newest points when the older one was on. For example, points
                    // at x=3600 y=1 and x=7200 y=0 with a stored total of 5.0 give timeDiff 1.0
                    // and a new total of 6.0.
                    int tagId = accumulators.get(i);

                    logger.trace("Accumulating runtime for tagid=" + tagId);

                    psAccumulators.setInt(1, tagId);
                    rs = psAccumulators.executeQuery();

                    // need to get 2 things in this case if only one we can't accumulate
                    if (!rs.first()) {
                        logger.warn("No tagdata for the digital to accumulate on; no accumulation.");
                        continue;
                    }

                    // Rows come newest first, so the first row is the current state and the second
                    // row the previous one.
                    double x_new = rs.getDouble("x");
                    double y_new = rs.getDouble("y");

                    // A digital with only one point has no interval yet, so nothing is written for
                    // this accumulator.
                    if (!rs.next()) {
                        logger.warn("No previous tagdata for the digital to accumulate on; no accumulation.");
                        continue;
                    }

                    double x_old = rs.getDouble("x");
                    double y_old = rs.getDouble("y");

                    // get the last accumulated value
                    psLastAccumulated.setInt(1, tagId);
                    rs = psLastAccumulated.executeQuery();

                    // With no earlier total stored, the sum starts from 0.
                    double accumulatedTotal = 0.0;

                    if (rs.first()) {
                        accumulatedTotal = rs.getDouble("y");
                    }

                    // x values are epoch seconds, so dividing by 3600 gives hours.
                    double timeDiff = ((x_new - x_old) / 3600.0); // hours
                    logger.trace(" x-new=" + x_new + " y-new=" + y_new + " x-old=" + x_old + " y-old=" + y_old + " accumulatedTotal=" + accumulatedTotal + " timeDiff=" + timeDiff);

                    // only accumulates while the previous state was on
                    if (Math.round(y_old) != 0) {
                        accumulatedTotal += timeDiff;
                    }

                    // a state change with a non-zero cause means a callout was missed
                    if (cause != 0 && y_new != y_old) {
                        logger.warn("State of accumulated digital has changes without a callout: Missed Callout!");
                    }

                    // save the accumulated data point too
                    psTagData.setInt(1, tagId);
                    // The total is stamped with this record's time rather than x_new, and it is
                    // never flagged as alarm or critical.
                    psTagData.setDouble(2, (double) t / 1000);
                    psTagData.setDouble(3, accumulatedTotal);
                    psTagData.setBoolean(4, false);

                    psTagData.executeUpdate();

                    // and update the latest table with the value, etc
                    psTagUpdate.setDouble(1, accumulatedTotal);
                    psTagUpdate.setBoolean(2, false);
                    psTagUpdate.setBoolean(3, false);
                    psTagUpdate.setTimestamp(4, new Timestamp(t));
                    psTagUpdate.setInt(5, tagId);
                    psTagUpdate.executeUpdate();
                }
            }
        } catch (Exception e) {
            // Any failure, SQL or buffer underflow, ends processing of the whole packet. The
            // method returns normally either way, so the caller cannot tell a partial packet from
            // a complete one.
            logger.error(e.getMessage(), e);
        }
    }

    // terminals format 1 & 2 packet
    public void format1(int terminalId, byte[] b) {
        // Each record holds a timestamp, a byte whose low four bits are the cause, an index, the
        // config CRC and, unless the cause is 5, the callout id inside the config JSON. The tag
        // values follow in the order and widths the config lists.
        logger.trace("format 1 " + terminalId);

        // These hold only the per-call JSON statements and their latest result, which the finally
        // block closes; the prepared fields stay open.
        ResultSet rs = null;
        PreparedStatement ps = null;

        try {

            // need a bit buffer here
            BitBuffer bb = new BitBuffer(b);

            // format 1
            logger.trace("terminalId " + terminalId + " format 1 " + Hex.encodeHexString(b));

            while (bb.remaining() >= 40) {
                logger.trace("bit buffer " + bb.size() + " byte buffer " + (b.length) * 8 + " bit position " + bb.position());

                long t = (bb.getInt() & 0xFFFFFFFFL) * 1000l;

                // check if time stamp is reasonable
                long now = Instant.now().getEpochSecond() * 1000l;
                // 1800000 ms is 30 minutes, a narrower window than the one for format 0; a stamp
                // outside it becomes server time.
                if (t < (now - 1800000l) || t > now) {  // 30 mins in the past
                    t = now; // set to current time
                }

                int full = bb.getByte();
                // Only the low nibble is the cause, so a byte 0x25 gives cause 5; the upper bits
                // are not used.
                int cause = full & 0xF;
                int index = bb.getInt();
                // configId holds the config CRC: it is matched against config.crc and stored in
                // the callout's crc column.
                int configId = bb.getInt();
                int configCalloutId = 0;
                // Cause 5 records omit this field, so it must be skipped to keep the next record
                // aligned.
                if (cause != 5) configCalloutId = bb.getInt();

                // print received date and time
                LocalDateTime dt = LocalDateTime.ofInstant(Instant.ofEpochMilli(t), ZoneId.systemDefault());

                logger.debug("terminal id " + terminalId + " format 1 received " + dt.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
                        + " cause " + cause + " index " + index + " configId " + configId + " configCalloutId " + configCalloutId);

                // parse config json
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                Integer tagId[] = null;
                int nTags = 0;
                int configRow = 0;

                if (cause != 5) {
                    // lookup the callout calloutId in mysql json config data
                    String path = "SELECT JSON_SEARCH(json, 'one', ?, null, '$.callout[*].calloutId'), id FROM satscada.config WHERE terminalid=? AND crc=?";
                    if (ps != null) ps.close();
                    ps = conn.prepareStatement(path);
                    ps.setInt(1, configCalloutId);
                    ps.setInt(2, terminalId);
                    ps.setInt(3, configId);
                    rs = ps.executeQuery();

                    if (!rs.next()) throw new Exception("Callout not found in database");

                    path = rs.getString(1);
                    if (path == null || path.length() == 0) throw new Exception("Callout not in json");
                    // JSON_SEARCH returns a quoted path such as "$.callout[2].calloutId";
                    // stripping the quotes and swapping the last key gives $.callout[2].tags.
                    path = path.replace("\"", "").replace("calloutId", "tags");

                    logger.trace("path " + path);

                    // get the callout tags from json
                    configRow = rs.getInt(2);
                    // configRow, the config's primary key, is read before the statement closes,
                    // because closing a statement also closes its result set; it drives every
                    // later lookup for this record.
                    ps.close();
                    ps = conn.prepareStatement("SELECT JSON_EXTRACT(json, ?) FROM satscada.config WHERE id=?");
                    ps.setString(1, path);
                    ps.setInt(2, configRow);
                    rs = ps.executeQuery();

                    if (!rs.next()) throw new Exception("Tag id array not found in database");

                    // The extracted value is a JSON array of tag ids, such as [3,7,12], which sets
                    // both the read order and nTags.
                    String tags = rs.getString(1);

                    logger.trace("tags " + tags);

                    // and decode json to get array of tag id's
                    tagId = mapper.readValue(tags, Integer[].class);
                    logger.trace("tag id count " + tagId.length);
                    nTags = tagId.length;
                }

                // insert callout
                psCallout.setInt(1, terminalId);
                psCallout.setTimestamp(2, new Timestamp(t));
                psCallout.setInt(3, cause);
                psCallout.setInt(4, index);
                psCallout.setInt(5, nTags);
                // The CRC goes to the crc column; for cause 5, nTags stays 0.
                psCallout.setInt(6, configId);
                psCallout.setBoolean(7, true); // enable
                psCallout.executeUpdate();

                // and get its id for the tags...
                rs = psCallout.getGeneratedKeys();
                rs.next();
                int calloutId = rs.getInt(1);

                logger.trace("callout id " + calloutId);

                if (cause == 5) {
                    // A cause 5 record has no tag values; break ends the packet here, so records
                    // after it are not read.
                    break;
                }

                // for every tag
                for (Integer id : tagId) {
                    // lookup the tagId in the mysql json config data
                    String path = "SELECT JSON_SEARCH(json, 'one', ?, null, '$.tag[*].tagId') FROM satscada.config WHERE id=?";
                    if (ps != null) ps.close();
                    ps = conn.prepareStatement(path);
                    ps.setInt(1, id);
                    ps.setInt(2, configRow);
                    rs = ps.executeQuery();

                    if (!rs.next()) throw new Exception("Tag id not found in database");

                    path = rs.getString(1);

                    logger.trace("path before " + path);

                    // JSON_SEARCH gives a path such as "$.tag[4].tagId"; removing the quotes and
                    // ".tagId" leaves $.tag[4], the whole tag object.
                    path = path.replace("\"", "").replace(".tagId", "");

                    logger.trace("path after " + path);

                    // get the tag record from json config
                    ps.close();
                    ps = conn.prepareStatement("SELECT JSON_EXTRACT(json, ?) FROM satscada.config WHERE id=?");
                    ps.setString(1, path);
                    ps.setInt(2, configRow);
                    rs = ps.executeQuery();

                    if (!rs.next()) throw new Exception("Tag not found in database " + path);

                    String json = rs.getString(1);

                    logger.trace("tags " + json);

                    // and decode json to get the tag
                    com.velnedex.satscada.pojo.Tag tag = mapper.readValue(json, com.velnedex.satscada.pojo.Tag.class);

                    // Values appear in the order of the callout's tag id list, so each branch must
                    // consume exactly the bits of one tag; a tag that is neither analog nor
                    // digital consumes none.
                    logger.trace("tag type " + tag.getClass().getCanonicalName());
                    logger.trace("tag " + tag.name);

                    // process analog tag
                    if (tag instanceof TagAnalog) {

                        TagAnalog analog = (TagAnalog) tag;
                        int format = 0;

                        // Without an outbound section the format defaults to 0; NumericConverter
                        // gives both the width to read and the decoding for that format.
                        if (analog.outbound != null) {
                            format = analog.outbound.format;
                        }

                        // save tag data in tag callout table
                        psAnalogTag.setInt(1, calloutId);
                        psAnalogTag.setInt(2, analog.register);
                        byte[] val = bb.getBytes(NumericConverter.bytes(format));
                        double f = NumericConverter.convert(val, format);
                        // On a bind failure the alarm is still read to stay aligned, and this tag
                        // writes no rows.
                        try {
                            psAnalogTag.setDouble(3, f);
                        } catch (Exception e) {
                            logger.error("received value is NaN");
                            bb.get(); // alarm bit
                            continue;
                        }
                        // Here the itag column gets the config's tagId, whereas format0 stores the
                        // 1-based position.
                        psAnalogTag.setInt(4, tag.tagId);
                        boolean alarm = bb.get() == 1;
                        psAnalogTag.setBoolean(5, alarm);
                        psAnalogTag.executeUpdate();

                        logger.trace("config row " + configRow + " tag id " + tag.tagId);

                        // get the analog tag row id from the satscada db
                        psAnalogTagId.setInt(1, configRow);      // crc row
                        psAnalogTagId.setInt(2, tag.tagId);      // tag id number
                        rs = psAnalogTagId.executeQuery();
                        if (!rs.next()) {
                            throw new Exception("Couldn't get tag id");
                        }

                        // insert data in the table
                        id = rs.getInt(1);
                        // From here, id holds the database row id in place of the config tagId
                        // from the list.
                        psTagData.setInt(1, id);
                        psTagData.setDouble(2, (double) t / 1000.0);               // x axis in secs (from java epoch)
                        psTagData.setDouble(3, f);                                 // y axis
                        psTagData.setBoolean(4, alarm);                            // flag
                        psTagData.executeUpdate();

                        // update latest value table
                        psTagUpdate.setDouble(1, f);
                        psTagUpdate.setBoolean(2, alarm);
                        boolean critical = false; // check for outside of limits here
                        // The value is critical only when the tag is enabled and range-checked and
                        // it passes a limit; for example, hiHigh 100 and f 120 flag it, while a
                        // value equal to a limit does not.
                        if (analog.enable && analog.range && (f > analog.hiHigh || f < analog.loLow)) {
                            critical = true;
                        }
                        psTagUpdate.setBoolean(3, critical);
                        psTagUpdate.setTimestamp(4, new Timestamp(t));
                        psTagUpdate.setInt(5, id);
                        psTagUpdate.executeUpdate();
                    } else if (tag instanceof TagDigital) {

                        TagDigital digital = (TagDigital) tag;

                        // save tag data in tag callout table
                        psDigitalTag.setInt(1, calloutId);
                        psDigitalTag.setInt(2, digital.register);
                        boolean val = bb.get() == 1;
                        psDigitalTag.setBoolean(3, val);
                        psDigitalTag.setInt(4, tag.tagId);
                        boolean alarm = bb.get() == 1;
                        psDigitalTag.setBoolean(5, alarm);
                        psDigitalTag.executeUpdate();

                        // get the digital tag row id from the satscada db
                        psDigitalTagId.setInt(1, configRow);      // crc row
                        psDigitalTagId.setInt(2, tag.tagId);      // tag id number
                        rs = psDigitalTagId.executeQuery();
                        if (!rs.next()) {
                            throw new Exception();
                        }

                        // insert data in the table
                        id = rs.getInt(1);
                        psTagData.setInt(1, id);
                        psTagData.setDouble(2, (double) t / 1000.0);               // x axis in secs (from java epoch)
                        psTagData.setDouble(3, val ? 1.0 : 0.0);                   // y axis
                        psTagData.setBoolean(4, alarm);                            // flag
                        psTagData.executeUpdate();

                        // update latest value table too
                        psTagUpdate.setDouble(1, val ? 1.0 : 0.0);
                        psTagUpdate.setBoolean(2, alarm);
                        psTagUpdate.setBoolean(3, false); // non range tag value
                        psTagUpdate.setTimestamp(4, new Timestamp(t));
                        psTagUpdate.setInt(5, id);
                        psTagUpdate.executeUpdate();
                    }
                }

            } // end while processing callout packet

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        } finally {
            try {
                // Only the last per-call statement and result are closed here; earlier ones were
                // closed as ps was replaced.
                if (rs != null) rs.close();
                if (ps != null) ps.close();
            } catch (SQLException ignore) {
            }
        }

    }

}
