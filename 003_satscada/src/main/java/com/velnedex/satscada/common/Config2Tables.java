/*
 * Stores one terminal's JSON configuration in the satscada config, tag, analog, digital and port
 * tables, using a JDBC connection the caller supplies. The caller sets conn and the terminal id
 * first, then calls set. set parses the JSON, archives the device's non-type-1 tags, finds or
 * inserts the config row keyed by terminal and configId, passes the parsed tags to processTags,
 * and then rebuilds the port rows. processTags matches each tag by terminal and itag across all of
 * that terminal's configs, so it updates an existing analog or digital row and moves it to the
 * current config instead of duplicating it. Analog and digital rows share their primary key with
 * the tag row they describe, and set relies on this when it unarchives tags and when it resolves
 * port entries.
 */
package com.velnedex.satscada.common;

import com.velnedex.satscada.pojo.Pojo;
import com.velnedex.satscada.pojo.PortTable;
import com.velnedex.satscada.pojo.Tag;
import com.velnedex.satscada.pojo.TagAnalog;
import com.velnedex.satscada.pojo.TagDigital;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Opens no connection and manages no transaction itself, so every statement runs under whatever
 * commit mode conn is in.
 */
public class Config2Tables {

    private static final Logger logger = LogManager.getLogger();

    /**
     * Must be assigned before set is called. It is used only to prepare statements and is never
     * closed here, so the caller owns its lifetime.
     */
    public Connection conn;

    /**
     * Written into tag.deviceid and config.terminalid. It stays 0 until setTerminalId is called,
     * and every query would then run with 0.
     */
    private int terminalId;

    public Config2Tables() {
    }

    /**
     * Must be called before set. The value persists across calls, so one instance can serve
     * another terminal by calling this again.
     */
    public void setTerminalId(int terminalId) {
        this.terminalId = terminalId;
    }

    /**
     * Every exception is caught and logged, so the caller cannot tell whether the config was
     * stored. If the terminal already has a config with the same configId, that row is reused.
     * Otherwise a new config row is inserted. Either way the tags are rewritten and the port table
     * is rebuilt.
     */
    public void set(String json) {
        logger.trace("terminal id " + terminalId);
        logger.trace("json config \n" + json);
        PreparedStatement psPortDelete = null;

        PreparedStatement psTagArchive = null;
        PreparedStatement psTagUnarchive = null;

        PreparedStatement psGetConfig = null;
        PreparedStatement psUpdateConfig = null;
        PreparedStatement psGetAnalog = null;
        PreparedStatement psGetDigital = null;

        PreparedStatement psInsertConfig = null;
        PreparedStatement psPort = null;
        PreparedStatement psGetId = null;

        ResultSet rs = null;
        ResultSet rsTag = null;
        ResultSet rsInsert = null;

        // All statements are prepared before anything executes, so a failure while preparing goes
        // straight to the catch with no rows written, and the finally block closes whichever
        // statements were created.
        try {
            // mark tags other than type 1 archived
            psTagArchive = conn.prepareStatement("UPDATE satscada.tag SET archived=true WHERE deviceid=? AND type != 1");
            // unmark all registers in config
            psTagUnarchive = conn.prepareStatement("UPDATE satscada.tag SET archived=false WHERE id=?");

            // get crc
            psGetConfig = conn.prepareStatement("SELECT id, crc FROM satscada.config WHERE terminalid=? AND crc=?");
            // Refreshes only the timestamp of the matching config row; its stored json column is
            // left as it was.
            psUpdateConfig = conn.prepareStatement("UPDATE satscada.config SET timestamp=CURRENT_TIMESTAMP WHERE id=?");

            // analog.id and digital.id equal the ids of their tag rows, because processTags
            // inserts them that way, so these results can be fed directly to psTagUnarchive as tag
            // ids.
            psGetAnalog = conn.prepareStatement("SELECT id FROM satscada.analog WHERE configid=?");
            psGetDigital = conn.prepareStatement("SELECT id FROM satscada.digital WHERE configid=?");

            // insert config
            psInsertConfig = conn.prepareStatement("INSERT INTO satscada.config (terminalid, crc, json) VALUES(?,?,?)", Statement.RETURN_GENERATED_KEYS);

            // Port rows point at tag ids; the digital row id found by psGetId is that tag id.
            psPort = conn.prepareStatement("INSERT INTO satscada.port (tagid, portid, mode) VALUES(?,?,?)");
            // Searches only digital rows of the current config, so a port entry whose tag number
            // exists only as an analog tag produces no port row.
            psGetId = conn.prepareStatement("SELECT id FROM satscada.digital WHERE configid=? AND itag=?");

            // Deletes by device rather than by config, so port rows created under any earlier
            // config of this terminal are dropped as well.
            psPortDelete = conn.prepareStatement("DELETE FROM satscada.port WHERE tagid IN " +
                    "(SELECT DISTINCT id FROM tag WHERE deviceid=? AND type != 1)");
            // A parse failure lands in the catch below, before anything is archived.
            Pojo pojo = JsonConverter.fromJson(json);

            // mark all analog and digital config archived
            psTagArchive.setInt(1, terminalId);
            // Every non-type-1 tag of the device stays archived unless one of the steps below
            // clears the flag again.
            psTagArchive.executeUpdate();

            // get config id from json config
            final int configId = pojo.configId;
            logger.trace("config id " + configId);
            // get config by id from db
            psGetConfig.setInt(1, terminalId);
            psGetConfig.setInt(2, configId);
            rs = psGetConfig.executeQuery();
            // 0 is the marker that no stored config matched; the block below uses it to decide
            // whether to insert a new config row.
            int id = 0;
            // If the terminal has several configs with the same crc, only the first row returned
            // is used.
            if (rs.next()) {
                // get crc from db
                final int crc = rs.getInt(2);
                logger.trace("configId " + configId + " crc " + crc);
                // db crc equals configuration id
                if (configId == crc) {
                    //mark registers as unarchived
                    id = rs.getInt(1);
                    // Example: if the terminal's config row 12 has crc 5 and the JSON has configId
                    // 5, id becomes 12, row 12 gets a new timestamp, and no new config row is
                    // inserted.
                    psUpdateConfig.setInt(1, id);
                    psUpdateConfig.executeUpdate();
                    // Example: if config 12 owns analog rows 40 and 41, tags 40 and 41 get
                    // archived=false again.
                    psGetAnalog.setInt(1, id);
                    rsTag = psGetAnalog.executeQuery();
                    while (rsTag.next()) {
                        psTagUnarchive.setInt(1, rsTag.getInt(1));
                        psTagUnarchive.executeUpdate();
                    }
                    psGetDigital.setInt(1, id);
                    rsTag = psGetDigital.executeQuery();
                    while (rsTag.next()) {
                        psTagUnarchive.setInt(1, rsTag.getInt(1));
                        psTagUnarchive.executeUpdate();
                    }

                    // An unchanged config still goes through processTags and the port rebuild
                    // below, because a config sent in between may have re-pointed shared registers
                    // and replaced the port rows.
                }
            }

            // configId does not exist
            // json config insert
            if (id == 0) {
                //terminalId -> devices.id
                psInsertConfig.setInt(1, terminalId);
                // The JSON configId is stored in the crc column, which is what psGetConfig matches
                // on when the same configId arrives again.
                psInsertConfig.setLong(2, configId);
                psInsertConfig.setString(3, json);
                psInsertConfig.executeUpdate();

                // The generated key becomes the config id that processTags writes into
                // analog.configid and digital.configid, and that the port lookup below filters on.
                rsInsert = psInsertConfig.getGeneratedKeys();
                rsInsert.next();
                id = rsInsert.getInt(1);
            }
            // terminalId -> devices.id
            processTags(terminalId, id, pojo.tag);

            // Runs after processTags, so the port entries below are resolved against digital rows
            // that already carry this config id.
            psPortDelete.setInt(1, terminalId);
            psPortDelete.executeUpdate();

            ArrayList<PortTable> portTable = pojo.getPortTable();
            // Example: entry tagId 3, port 2, mode 1, with digital row 42 having configid id and
            // itag 3, inserts port row (42, 2, 1). If no such digital row exists, the entry is
            // skipped.
            for (PortTable p : portTable) {
                logger.trace("id, " + id + " p.tagId " + p.tagId);
                psGetId.setInt(1, id);
                psGetId.setInt(2, p.tagId);
                rs = psGetId.executeQuery();
                if (rs.next()) {
                    final int tagId = rs.getInt(1);
                    logger.trace("tagId " + tagId);
                    psPort.setInt(1, tagId);
                    psPort.setInt(2, p.port);
                    psPort.setInt(3, p.mode);
                    psPort.executeUpdate();
                }
            }
        } catch (Exception e) {
            // Any failure, from parsing the JSON to inserting a port row, ends up here. Statements
            // that already executed are not undone by this method.
            logger.error(e.getMessage(), e);
        } finally {
            // Each close has its own try block, so a failing close does not stop the others; those
            // errors are logged with the message only.
            try {
                if (psPortDelete != null) {
                    psPortDelete.close();
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
            }

            try {
                if (psTagArchive != null) {
                    psTagArchive.close();
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
            try {
                if (psTagUnarchive != null) {
                    psTagUnarchive.close();
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
            }

            try {
                if (psGetConfig != null) {
                    psGetConfig.close();
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
            try {
                if (psUpdateConfig != null) {
                    psUpdateConfig.close();
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
            try {
                if (psGetAnalog != null) {
                    psGetAnalog.close();
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
            try {
                if (psGetDigital != null) {
                    psGetDigital.close();
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
            try {
                if (psInsertConfig != null) {
                    psInsertConfig.close();
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
            try {
                if (psPort != null) {
                    psPort.close();
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
            try {
                if (psGetId != null) {
                    psGetId.close();
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
            try {
                if (rsTag != null) {
                    rsTag.close();
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
            try {
                if (rsInsert != null) {
                    rsInsert.close();
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
        }
    }

    /**
     * Writes each tag into the tag table plus either digital or analog, keyed by the terminal-wide
     * itag, so a tag number reused in a new config updates its existing rows. configId here is the
     * config row id chosen by set, not the JSON configId. Tags that are neither TagDigital nor
     * TagAnalog are not written. The first exception stops the loop and is logged.
     */
    private void processTags(int terminalId, int configId, List<Tag> tags) {
        logger.trace("terminal id " + terminalId + " config id " + configId + " tags " + tags.size());
        PreparedStatement psTagArchive = null;
        PreparedStatement psTagInsert = null;
        PreparedStatement psTagUpdate = null;
        PreparedStatement psDigitalGet = null;
        PreparedStatement psDigitalInsert = null;
        PreparedStatement psDigitalUpdate = null;
        PreparedStatement psAnalogGet = null;
        PreparedStatement psAnalogInsert = null;
        PreparedStatement psAnalogUpdate = null;

        ResultSet rs = null;

        try {

            // Repeats the archive done in set, which also re-archives the tags set just unarchived
            // for a matching config. Only tags matched in the update branches below get
            // archived=false again; the insert statement does not set archived.
            psTagArchive = conn.prepareStatement("UPDATE satscada.tag SET archived=true WHERE deviceid=? AND type != 1");
            psTagInsert = conn.prepareStatement("INSERT INTO satscada.tag (deviceid, name, isdigital, units, digits, state0, state1, sup) VALUES(?,?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
            psTagUpdate = conn.prepareStatement("UPDATE satscada.tag SET name=?, isdigital=?, units=?, digits=?, state0=?, state1=?, sup=?, archived=false WHERE id=?");
            // Searches every config of the terminal, not just configId, and uses the first row
            // returned. Example: if config 7 stored digital itag 3 as row 42, a new config 8 that
            // again has itag 3 finds row 42, rewrites tag 42, and moves digital 42 to configid 8.
            psDigitalGet = conn.prepareStatement("SELECT d.id FROM satscada.config c, satscada.digital d WHERE c.id=d.configid AND c.terminalid=? AND d.itag=?");
            psDigitalInsert = conn.prepareStatement("INSERT INTO satscada.digital (id, configid, itag, reg, enable, aval, delay) VALUES(?,?,?,?,?,?,?)");
            // Rewriting configid moves the row to the current config; the port lookup in set only
            // finds rows that carry that config id.
            psDigitalUpdate = conn.prepareStatement("UPDATE satscada.digital SET configid=?, itag=?, reg=?, enable=?, aval=?, delay=? WHERE id=?");
            psAnalogGet = conn.prepareStatement("SELECT a.id FROM satscada.config c, satscada.analog a WHERE c.id=a.configid AND c.terminalid=? AND a.itag=?");
            psAnalogInsert = conn.prepareStatement("INSERT INTO satscada.analog (id, configid, itag, reg, scale, deci, loraw, hiraw, loeng, hieng, enable, lo, hi, delay) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            psAnalogUpdate = conn.prepareStatement("UPDATE satscada.analog SET configid=?, itag=?, reg=?, scale=?, deci=?, loraw=?, hiraw=?, loeng=?, hieng=?, enable=?, lo=?, hi=?, delay=? WHERE id=?");

            // mark tags other than type 1 archived
            psTagArchive.setInt(1, terminalId);
            psTagArchive.executeUpdate();

            for (Tag tag : tags) {
                // Tags of any other subclass match neither branch and are passed over.
                if (tag instanceof TagDigital) {
                    TagDigital digital = (TagDigital) tag;
                    logger.trace("digital tag id " + digital.tagId);
                    // check existing
                    psDigitalGet.setInt(1, terminalId);
                    psDigitalGet.setInt(2, digital.tagId);
                    rs = psDigitalGet.executeQuery();

                    if (rs.next()) {
                        // update existing tag
                        final int id = rs.getInt(1);
                        logger.trace("digital existing tag " + tag.tagId + " id " + id);

                        psTagUpdate.setString(1, tag.name);
                        psTagUpdate.setBoolean(2, true);
                        // Digital tags have no units and 0 digits, so units is bound as a null
                        // CHAR.
                        psTagUpdate.setNull(3, Types.CHAR);
                        psTagUpdate.setInt(4, 0);
                        psTagUpdate.setString(5, digital.state0);
                        psTagUpdate.setString(6, digital.state1);
                        psTagUpdate.setBoolean(7, digital.sup);
                        // The digital row's id serves as the tag id because both rows share one
                        // key.
                        psTagUpdate.setInt(8, id);
                        psTagUpdate.executeUpdate();

                        psDigitalUpdate.setInt(1, configId);
                        psDigitalUpdate.setInt(2, tag.tagId);
                        psDigitalUpdate.setInt(3, tag.register);
                        psDigitalUpdate.setBoolean(4, digital.enable);
                        // aval becomes a boolean: only the value 1 maps to true, and any other
                        // value, such as 0, 2 or -1, maps to false.
                        psDigitalUpdate.setBoolean(5, (digital.aval == 1));
                        psDigitalUpdate.setInt(6, digital.delay);
                        psDigitalUpdate.setInt(7, id);
                        psDigitalUpdate.executeUpdate();

                    } else {
                        //insert new tag
                        logger.trace("digital new tag " + tag.tagId);
                        psTagInsert.setInt(1, terminalId); // devices.id
                        psTagInsert.setString(2, tag.name);
                        psTagInsert.setBoolean(3, true);
                        psTagInsert.setNull(4, Types.CHAR);
                        psTagInsert.setInt(5, 0);
                        psTagInsert.setString(6, digital.state0);
                        psTagInsert.setString(7, digital.state1);
                        psTagInsert.setBoolean(8, digital.sup);
                        psTagInsert.executeUpdate();

                        // The new tag's generated key is reused as the digital row's id, which
                        // keeps the shared-key pairing that later updates, unarchiving and port
                        // lookups depend on.
                        rs = psTagInsert.getGeneratedKeys();
                        rs.next();
                        final int id = rs.getInt(1);
                        psDigitalInsert.setInt(1, id);
                        psDigitalInsert.setInt(2, configId);
                        psDigitalInsert.setInt(3, tag.tagId);
                        psDigitalInsert.setInt(4, tag.register);
                        psDigitalInsert.setBoolean(5, digital.enable);
                        psDigitalInsert.setBoolean(6, (digital.aval == 1));
                        psDigitalInsert.setInt(7, digital.delay);
                        psDigitalInsert.executeUpdate();
                    }
                } else if (tag instanceof TagAnalog) {
                    TagAnalog analog = (TagAnalog) tag;
                    logger.trace("analog tag id " + analog.tagId);
                    // check existing
                    psAnalogGet.setInt(1, terminalId);
                    psAnalogGet.setInt(2, tag.tagId);
                    rs = psAnalogGet.executeQuery();

                    if (rs.next()) {
                        // update existing tag
                        final int id = rs.getInt(1);
                        logger.trace("analog existing tag " + tag.tagId);

                        psTagUpdate.setString(1, tag.name);
                        psTagUpdate.setBoolean(2, false);
                        psTagUpdate.setString(3, analog.units);
                        // outbound is optional; without it, digits is stored as 0.
                        if (analog.outbound != null) {
                            psTagUpdate.setInt(4, analog.outbound.digits);
                        } else {
                            psTagUpdate.setInt(4, 0);
                        }

                        // state0 and state1 apply only to digital tags, so analog tags set them to
                        // null.
                        psTagUpdate.setNull(5, Types.CHAR);
                        psTagUpdate.setNull(6, Types.CHAR);
                        psTagUpdate.setBoolean(7, analog.sup);
                        psTagUpdate.setInt(8, id);
                        psTagUpdate.executeUpdate();

                        psAnalogUpdate.setInt(1, configId);
                        psAnalogUpdate.setInt(2, tag.tagId);
                        psAnalogUpdate.setInt(3, tag.register);

                        // scale and deci are written as 0, and loraw, hiraw, loeng and hieng as
                        // 0.0. Only enable, lo, hi and delay take their values from the tag.
                        psAnalogUpdate.setInt(4, 0);
                        psAnalogUpdate.setInt(5, 0);

                        psAnalogUpdate.setDouble(6, 0);
                        psAnalogUpdate.setDouble(7, 0);
                        psAnalogUpdate.setDouble(8, 0);
                        psAnalogUpdate.setDouble(9, 0);

                        psAnalogUpdate.setBoolean(10, analog.enable);
                        psAnalogUpdate.setDouble(11, analog.lo);
                        psAnalogUpdate.setDouble(12, analog.hi);
                        psAnalogUpdate.setInt(13, analog.delay);
                        psAnalogUpdate.setInt(14, id);

                        psAnalogUpdate.executeUpdate();
                    } else {
                        //insert new tag
                        logger.trace("analog new tag " + tag.tagId);
                        psTagInsert.setInt(1, terminalId); // devices.id
                        psTagInsert.setString(2, tag.name);
                        psTagInsert.setBoolean(3, false);
                        psTagInsert.setString(4, analog.units);

                        if (analog.outbound != null) {
                            psTagInsert.setInt(5, analog.outbound.digits);
                        } else {
                            psTagInsert.setInt(5, 0);
                        }

                        psTagInsert.setNull(6, Types.CHAR);
                        psTagInsert.setNull(7, Types.CHAR);
                        psTagInsert.setBoolean(8, analog.sup);
                        psTagInsert.executeUpdate();

                        // As in the digital branch, the tag's generated key becomes the analog
                        // row's id.
                        rs = psTagInsert.getGeneratedKeys();
                        rs.next();
                        final int id = rs.getInt(1);

                        psAnalogInsert.setInt(1, id);
                        psAnalogInsert.setInt(2, configId);
                        psAnalogInsert.setInt(3, tag.tagId);
                        psAnalogInsert.setInt(4, tag.register);

                        // These are the same fixed zeros as in the update branch, so new and
                        // updated analog rows hold identical values in these columns.
                        psAnalogInsert.setInt(5, 0);
                        psAnalogInsert.setInt(6, 0);

                        psAnalogInsert.setDouble(7, 0);
                        psAnalogInsert.setDouble(8, 0);
                        psAnalogInsert.setDouble(9, 0);
                        psAnalogInsert.setDouble(10, 0);

                        psAnalogInsert.setBoolean(11, analog.enable);
                        psAnalogInsert.setDouble(12, analog.lo);
                        psAnalogInsert.setDouble(13, analog.hi);
                        psAnalogInsert.setInt(14, analog.delay);

                        psAnalogInsert.executeUpdate();
                    }
                } // end tag
            } // end loop tags

        } catch (Exception e) {
            // Tags written before the failure keep their changes, and set() carries on with the
            // port table.
            logger.error("error processing tags " + terminalId, e);
        } finally {
            // Closed in separate try blocks, as in set, so one failed close only logs its message
            // and the remaining statements are still closed.
            try {
                if (psTagArchive != null) {
                    psTagArchive.close();
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
            try {
                if (psTagInsert != null) {
                    psTagInsert.close();
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
            }

            try {
                if (psTagUpdate != null) {
                    psTagUpdate.close();
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
            }

            try {
                if (psDigitalGet != null) {
                    psDigitalGet.close();
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
            try {
                if (psDigitalInsert != null) {
                    psDigitalInsert.close();
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
            try {
                if (psDigitalUpdate != null) {
                    psDigitalUpdate.close();
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
            }

            try {
                if (psAnalogGet != null) {
                    psAnalogGet.close();
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
            try {
                if (psAnalogInsert != null) {
                    psAnalogInsert.close();
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
            try {
                if (psAnalogUpdate != null) {
                    psAnalogUpdate.close();
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
            }

            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
        }
    }
}
