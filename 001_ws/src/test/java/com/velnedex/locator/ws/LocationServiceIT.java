/*
 * Drives the deployed locator webapp over plain HTTP and checks both the replies and what each
 * request leaves in the database. start builds the server once for the class and keeps three
 * statics that every test reads: the base address, a direct JDBC connection, and the webapp's
 * class loader. get sends one request with optional Basic credentials and hands back the status
 * and body. lastLog reads the newest requestlog row through the direct connection, so an assertion
 * on it must come straight after the request that wrote it.
 */
package com.velnedex.locator.ws;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The packaged webapp deployed by LocatorServer, against MariaDB started by bin/mariadb-start.sh.
 * LocatorServer leaves out web.xml's listener (common's ServletContextClass), so the test looks
 * the pool up itself.
 */
public class LocationServiceIT {

    private static String base;
    private static Connection db;
    private static ClassLoader loader;

    @BeforeClass
    public static void start() throws Exception {
        // The port argument of 0 adds no HTTPS connector, so only the plain HTTP one is used; "."
        // must be the 001_ws folder, because start resolves target/locator and the realm file
        // against it.
        WebAppContext webapp = LocatorServer.start(".", 0);
        base = webapp.getServer().getURI().toString();
        // This connection goes straight to MariaDB rather than through the webapp's pool; the
        // tests use it to read requestlog and to set ipcount and lastcountpurge.
        db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/satscada", "satscada", "satscada");
        // poolForCommon needs this loader to reach the webapp's JNDI environment.
        loader = webapp.getClassLoader();
    }

    @AfterClass
    public static void stop() throws Exception {
        db.close();
        LocatorServer.stop();
    }

    /**
     * user is "name:password", sent Base64-encoded as a Basic Authorization header; null sends no
     * header. The result is {status, body}.
     */
    private static String[] get(String user, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        if (user != null) {
            c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8)));
        }
        int status = c.getResponseCode();
        // getInputStream throws for an error status, so the error stream is read instead; it can
        // be null, which gives an empty body.
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String[] {String.valueOf(status), in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8)};
        }
    }

    // The newest requestlog row: reqtype, gridtype, grid, usr, lat, lng
    private static String lastLog() throws Exception {
        // The highest id is taken as the newest row. Latitude and longitude are rounded to 4
        // places so the expected strings do not depend on trailing digits.
        try (ResultSet rs = db.createStatement().executeQuery(
                "SELECT reqtype, gridtype, grid, usr, ROUND(lat, 4), ROUND(lng, 4) FROM requestlog ORDER BY id DESC LIMIT 1")) {
            rs.next();
            return rs.getInt(1) + " " + rs.getInt(2) + " " + rs.getString(3) + " " + rs.getString(4) + " " + rs.getString(5) + " " + rs.getString(6);
        }
    }

    @Test
    public void routes() throws Exception {
        // Going by these assertions, reqtype is 1 for /dls, 2 for /bcnts and 3 for /latlng, and
        // gridtype is 1 for DLS and 2 for BCNTS. Only the name before the colon is logged.
        String[] r = get("user:PASSWORD", "/dls?latlng=53.5461,-113.4938");
        assertEquals("200 05-04-053-24W4", r[0] + " " + r[1]);
        assertEquals("1 1 05-04-053-24W4 user 53.5461 -113.4938", lastLog());

        // In degrees-minutes form, 56 + 41.431/60 = 56.69052 and 121 + 34.209/60 = 121.57015,
        // which are logged as 56.6905 and -121.5702.
        r = get("USERNAME:PASSWORD", "/bcnts?latlng=56-41.431-121-34.209");
        assertEquals("200 C-26-I/94-A-12", r[0] + " " + r[1]);
        assertEquals("2 2 C-26-I/94-A-12 USERNAME 56.6905 -121.5702", lastLog());

        // The reverse route returns the centre of the legal subdivision and logs that centre, not
        // the point used in the first request.
        r = get("user:PASSWORD", "/latlng?dls=05-04-053-24W4");
        assertEquals("200 53.545440,-113.492115", r[0] + " " + r[1]);
        assertEquals("3 1 05-04-053-24W4 user 53.5454 -113.4921", lastLog());

        r = get("user:PASSWORD", "/latlng?bcnts=C-26-I/94-A-12");
        assertEquals("200 56.689583,-121.571875", r[0] + " " + r[1]);
        assertEquals("3 2 C-26-I/94-A-12 user 56.6896 -121.5719", lastLog());
    }

    @Test
    public void errors() throws Exception {
        // With no comma the string is taken as degrees-minutes, and splitting it on '-' gives only
        // two fields, so the format message comes back as a 400 body.
        String[] r = get("user:PASSWORD", "/dls?latlng=56.6;-121.5");
        assertEquals("400 Lat/Lng must be dd.dddddd,-ddd.dddddd or dd-mm.mmm-ddd-mm.mmm.", r[0] + " " + r[1]);
        r = get("user:PASSWORD", "/latlng?bcnts=A-2-F");
        assertEquals("400 BCNTS must have two parts separated by the '/' character.", r[0] + " " + r[1]);
        r = get("user:PASSWORD", "/latlng");
        assertEquals("400 No grid coordinate was provided", r[0] + " " + r[1]);
        // A request with no credentials and one with a wrong password are both refused with 401.
        assertEquals("401", get(null, "/dls?latlng=53.5461,-113.4938")[0]);
        assertEquals("401", get("user:wrong", "/dls?latlng=53.5461,-113.4938")[0]);
    }

    @Test
    public void mobileUserIsLimitedPerAddress() throws Exception {
        // The count for the loopback address is preset to 20, so one more request succeeds and the
        // next is refused.
        try (PreparedStatement ps = db.prepareStatement("REPLACE INTO ipcount (ip, requests) VALUES (?, ?)")) {
            // the counts are cleared when the last purge is over an hour old
            db.createStatement().executeUpdate("UPDATE lastcountpurge SET lastpurge = NOW()");
            ps.setString(1, "127.0.0.1");
            ps.setInt(2, 20);
            ps.executeUpdate();
            assertEquals("200", get("mobile:mobile", "/dls?latlng=53.5461,-113.4938")[0]);
            String[] r = get("mobile:mobile", "/dls?latlng=53.5461,-113.4938");
            assertEquals("400 Daily Limit Reached, please contact Northwind Systems at 555-010-0199", r[0] + " " + r[1]);
        } finally {
            // The row is deleted even if an assertion fails, so the limit does not carry over to
            // other tests sending from 127.0.0.1.
            try (PreparedStatement ps = db.prepareStatement("DELETE FROM ipcount WHERE ip = ?")) {
                ps.setString(1, "127.0.0.1");
                ps.executeUpdate();
            }
        }
    }

    @Test
    public void poolForCommon() throws Exception {
        // what ServletContextClass looks up: the container's tomcat-jdbc pool on satscada
        ClassLoader old = Thread.currentThread().getContextClassLoader();
        // java:comp/env resolves through the thread's context class loader, so the webapp's loader
        // is set here. That reaches the environment LocatorServer enables with EnvConfiguration
        // and PlusConfiguration.
        Thread.currentThread().setContextClassLoader(loader);
        try {
            DataSource ds = (DataSource) new InitialContext().lookup("java:comp/env/jdbc/satscada");
            assertEquals("org.apache.tomcat.jdbc.pool.DataSource", ds.getClass().getName());
            try (Connection c = ds.getConnection(); ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM lastcountpurge")) {
                rs.next();
                // Exactly one lastcountpurge row is expected; the mobile test updates that same
                // row.
                assertEquals(1, rs.getInt(1));
            }
        } finally {
            // The old loader is put back so later code on this thread does not resolve JNDI names
            // in the webapp's environment.
            Thread.currentThread().setContextClassLoader(old);
        }
    }
}
