/*
 * Stores a terminal's configuration in the satscada database and switches which of its tags are
 * archived. When the properties come from a Bentek unit, set archives the terminal's tags. It then
 * looks up a stored config by terminal id and by the CRC read from the properties. If one matches,
 * set refreshes that config's timestamp and unarchives the tags listed in its analog and digital
 * tables. Otherwise the properties are converted to a Pojo, serialised to JSON and inserted as a
 * new config, all within one transaction. The data source must be set before set is called.
 */
package com.velnedex.satscada.common;

import com.velnedex.satscada.pojo.Pojo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.mariadb.jdbc.MariaDbDataSource;

public class ConfigProperties {
    private static final Logger logger = LogManager.getLogger();

    private MariaDbDataSource dataSource;

    /**
     * Used both as the tag table's deviceid and the config table's terminalid, which links tags
     * and configs to one terminal; it stays 0 until setTerminalId is called.
     */
    private int terminalId;

    public void setDataSource(MariaDbDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setTerminalId(int terminalId) {
        this.terminalId = terminalId;
    }

    public void set(Properties properties) {

        Connection conn = null;

        logger.trace("terminal id " + terminalId);

        try {

            // Are these properties from a SAT Bentek?
            if (properties.get(210, 1) == null ||
                !properties.get(210, 1).equals("Bentek")) {
                // Any other source returns before a connection is opened, so no tag is archived.
                return;
            }

            conn = dataSource.getConnection();
            // With auto-commit off, the archive step and everything after it commit together, or
            // the rollback in the catch undoes all of them.
            conn.setAutoCommit(false);

            PreparedStatement psTagArchive = conn.prepareStatement(
                    "UPDATE satscada.tag SET archived=true WHERE deviceid=? AND type != 1");
            PreparedStatement psTagUnarchive = conn.prepareStatement(
                    "UPDATE satscada.tag SET archived=false WHERE id=?");

            PreparedStatement psGetConfig = conn.prepareStatement(
                    "SELECT id,crc FROM satscada.config WHERE terminalid=? AND crc=?");

            PreparedStatement psUpdateConfig = conn.prepareStatement(
                    "UPDATE satscada.config SET timestamp=CURRENT_TIMESTAMP WHERE id=?");

            PreparedStatement psGetAnalog = conn.prepareStatement(
                    "SELECT id FROM satscada.analog WHERE configid=?");
            PreparedStatement psGetDigital = conn.prepareStatement(
                    "SELECT id FROM satscada.digital WHERE configid=?");

            PreparedStatement psInsertConfig = conn.prepareStatement(
                    "INSERT INTO satscada.config (terminalid, crc, json) VALUES(?,?,?)",
                    Statement.RETURN_GENERATED_KEYS);

            // Archive all tags for this device
            psTagArchive.setInt(1, terminalId);
            // Every tag of the terminal except type 1 is archived first. Only tags belonging to a
            // matching stored config are unarchived below, so when a new config is inserted they
            // remain archived.
            psTagArchive.executeUpdate();

            // A missing or non-numeric value throws here, reaching the catch and rolling back the
            // archive update.
            long crc = Long.parseLong(properties.get(210, 18));
            logger.trace("config id " + crc);

            // See if we have a matching config
            psGetConfig.setInt(1, terminalId);
            psGetConfig.setLong(2, crc);
            ResultSet rs = psGetConfig.executeQuery();
            if (rs.next()) {
                long crcDb = rs.getLong(2);
                logger.trace("crc " + crc + " crcDb " + crcDb);
                if (crc == crcDb) {
                    // We have a matching config
                    // Update its timestamp and unarchive the associated tags

                    int configId = rs.getInt(1);

                    psUpdateConfig.setInt(1, configId);
                    psUpdateConfig.executeUpdate();

                    // Unarchive analog tags
                    psGetAnalog.setInt(1, configId);
                    ResultSet rsTag = psGetAnalog.executeQuery();
                    while (rsTag.next()) {
                        // Ids read from the analog and digital tables are used directly as tag
                        // ids.
                        psTagUnarchive.setInt(1, rsTag.getInt(1));
                        psTagUnarchive.executeUpdate();
                    }

                    // Unarchive digital tags
                    psGetDigital.setInt(1, configId);
                    rsTag = psGetDigital.executeQuery();
                    while (rsTag.next()) {
                        psTagUnarchive.setInt(1, rsTag.getInt(1));
                        psTagUnarchive.executeUpdate();
                    }

                    conn.commit();
                    // Returning inside the try still runs the finally block, which closes the
                    // connection.
                    return;
                }
            }

            // No matching config
            // Store a new config as json

            logger.trace("pin converter");
            Pojo pojo = PinConverter.fromPin(properties);

            logger.trace("json converter");
            String json = JsonConverter.toJson(pojo);
            logger.trace("json config " + json);

            psInsertConfig.setInt(1, terminalId);
            psInsertConfig.setLong(2, crc);
            psInsertConfig.setString(3, json);
            // The CRC is saved beside the JSON, so a later call with the same CRC takes the
            // matching path above instead of inserting again.
            psInsertConfig.executeUpdate();

            logger.trace("app version " + pojo.system.version);
            conn.commit();

        } catch (Exception ex) {
            // Failures, including a parse error or an unset data source (conn still null, so no
            // rollback), are logged and not rethrown, so the caller gets no sign of them.
            logger.error(ex.getMessage(), ex);
            try {
                if (conn != null) {
                    conn.rollback();
                }
            } catch (SQLException ignore) {}
        }
        finally {
            // Runs on every exit, including the early non-Bentek return, where conn is still null.
            try {
                if (conn != null) {
                    conn.close();
                }

            } catch (SQLException ignore) {}
        }

    }
}
