/*
 * Serves three plain-text GET endpoints: /latlng turns a DLS or BCNTS coordinate into
 * latitude/longitude, and /bcnts and /dls turn a latitude/longitude into a grid coordinate. Each
 * call re-reads server.properties into the static config, builds a MariaDB data source, opens a
 * connection for a new LocatorDB and, for the "mobile" account, counts requests per client
 * address. After converting, insert writes a requestlog row and the text is returned; exceptions
 * become 400 responses carrying their message. conn, db and dataSource are per-call instance
 * fields that the private helpers use directly, so each endpoint must open conn before calling
 * them.
 */
package com.velnedex.locator.ws;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.fluent.Configurations;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.mariadb.jdbc.MariaDbDataSource;

@Path("/")
public class LocationService {

    /**
     * Logged at info level at the start of every endpoint call.
     */
    String version = "Location Service 1.0.7 -- Build Date 5 June 2018";

    /**
     * Stored in requestlog.reqtype to record what each call returned: /latlng logs REQTYPE_LATLNG,
     * /bcnts logs REQTYPE_BCNTS and /dls logs REQTYPE_DLS.
     */
    public static final int REQTYPE_UNKNOWN = 0; // 0=Unknown
    public static final int REQTYPE_DLS = 1;     // 1=DLS
    public static final int REQTYPE_BCNTS = 2;   // 2=B.C. Northern Townships
    public static final int REQTYPE_LATLNG = 3;  // 3=Lat/Lng

    /**
     * Stored in requestlog.gridtype. /latlng logs the grid of its input, while the other two
     * endpoints log the grid they produced.
     */
    public static final int GRID_UNKNOWN = 0;  // 0=Unknown
    public static final int GRID_DLS = 1;      // 1=DLS
    public static final int GRID_BCNTS = 2;    // 2=B.C. Northern Townships

    private static final Logger logger = LogManager.getLogger();

    // Database connection
    static PropertiesConfiguration config;
    /**
     * Rebuilt on each call; insert takes a connection from it only when conn is null.
     */
    MariaDbDataSource dataSource;
    LocatorDB db;
    /**
     * Opened by each endpoint and closed in its finally block; insert and checkMobileUserIsValid
     * use it without opening their own.
     */
    private Connection conn;

    /**
     * Injected by the JAX-RS runtime. The context resolves the properties file path, and the
     * request supplies the principal, the headers and the client address.
     */
    @Context
    private ServletContext servletContext;
    @Context
    private HttpServletRequest request;

    // ------------------------------------------------------------------------------------
    // Return the latitude/longitude when given a DLS or BCNTS grid coordinate.
    // e.g. http://localhost:8083/locator/latlng?dls=16-11-051-10w4
    @GET
    @Path("/latlng")
    @Produces("text/plain")
    public Response latlng(
            @DefaultValue("")
            @QueryParam("dls") String dlsQ,
            @DefaultValue("")
            @QueryParam("bcnts") String bcntsQ) {

        logger.info(version);

        // The "mobile" account is refused outright when an ORIGIN header is present, before any
        // configuration or database work.
        if (request.getUserPrincipal().getName().equals("mobile") && request.getHeader("ORIGIN") != null)
        {
            return Response.status(Response.Status.BAD_REQUEST).entity("Invalid account, contact Northwind customer support").build();
        }

        // ---- Read the server.properties file.
        try {
            Configurations configs = new Configurations();
            // The file is found through the deployed web application's real path. A read failure
            // answers 500, unlike the 400 used for every later error.
            config = configs.properties(servletContext.getRealPath("/WEB-INF/classes/server.properties"));
        } catch (Exception e) {
            logger.error("Can't read properties file", e);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity("Can't read properties file").build();
        }

        // ---- Initialize the database connection parameters.
        String usr = config.getString("server.db.username", "root");
        String psw = config.getString("server.db.password", "admin");
        String host = config.getString("server.db.host", "localhost");
        String port = config.getString("server.db.port", "3306");
        String dbname = config.getString("server.db.dbname", "satscada");
        dataSource = new MariaDbDataSource();
        dataSource.setServerName(host);
        dataSource.setPortNumber(Integer.valueOf(port));
        dataSource.setDatabaseName(dbname);
        dataSource.setUser(usr);
        dataSource.setPassword(psw);

        // Reset so that the finally block closes only a connection opened by this call.
        conn = null;
        int gridType = GRID_UNKNOWN;
        String grid = "";

        try {
            db = new LocatorDB();
            // The connection must exist before the rate check, because checkMobileUserIsValid
            // queries through it.
            conn = dataSource.getConnection();
            db.connect(conn);

            //check if user account is valid based on request count
            if (request.getUserPrincipal().getName().equals("mobile")) {
                if (!checkMobileUserIsValid()) {
                    // The text comes from limit.message when that key is set; the finally block
                    // still closes the connection on this early return.
                    return Response.status(Response.Status.BAD_REQUEST).entity(config.getString("limit.message", "Daily Limit Reached, please contact Northwind Systems at 555-010-0199")).build();
                }
            }

            GeoLocation geo = null;
            // dls wins when both parameters are given, and bcnts is read only when dls is empty.
            // With neither, the thrown message becomes the 400 body.
            if (dlsQ.length() > 0 ) {
                gridType = GRID_DLS;
                grid = dlsQ;
                DlsLocation dls = new DlsLocation();
                // The LocatorDB must be attached before getGeoLocation, which delegates to it.
                // Range errors from setDLS reach the client as the 400 message.
                dls.setConn(this.db);
                dls.setDLS(dlsQ);
                geo = dls.getGeoLocation();
            } else if (bcntsQ.length() > 0) {
                gridType = GRID_BCNTS;
                grid = bcntsQ;
                BcntsLocation bcnts = new BcntsLocation();
                bcnts.setBCNTS(bcntsQ);
                geo = bcnts.getGeoLocation();
            } else {
                throw(new Exception("No grid coordinate was provided"));
            }

            String latlng = geo.getLatLng();

            // Logs the computed coordinates with the caller's input string. Because this runs
            // before the return, a failed insert sends the client a 400 with the database error
            // instead of the result.
            insert(geo.getLatitude(), geo.getLongitude(), REQTYPE_LATLNG, gridType, grid);
            // The finally block closes conn again; JDBC defines close on an already closed
            // Connection as a no-op.
            conn.close();

            return (Response.ok().entity(latlng).build());

        } catch (Exception e) {

            // Failures are logged only at trace level, below the info level used for the version
            // line.
            logger.trace(e.getMessage(), e);
            return (Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build());

        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    // ------------------------------------------------------------------------------------
    // Return the bcnts grid coordinate when given a latitude/longitude.
    // e.g. http://localhost:8083/locator/bcnts?latlng=56-41.431-121-34.209
    // or   http://localhost:8083/locator/bcnts?latlng=56.690504,-121.570014
    @GET
    @Path("/bcnts")
    @Produces("text/plain")
    public Response bcnts(
            @DefaultValue("")
            @QueryParam("latlng") String latlng) {

        logger.info(version);
        if (request.getUserPrincipal().getName().equals("mobile") && request.getHeader("ORIGIN") != null)
        {
            return Response.status(Response.Status.BAD_REQUEST).entity("Invalid account, contact Northwind customer support").build();
        }

        // ---- Read the server parameters file
        try {
            Configurations configs = new Configurations();
            config = configs.properties(servletContext.getRealPath("/WEB-INF/classes/server.properties"));
        } catch (Exception e) {
            logger.error("Can't read properties file", e);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity("Can't read properties file").build();
        }

        // ---- Initialize the database connection parameters.
        String usr = config.getString("server.db.username", "root");
        String psw = config.getString("server.db.password", "admin");
        String host = config.getString("server.db.host", "localhost");
        String port = config.getString("server.db.port", "3306");
        String dbname = config.getString("server.db.dbname", "satscada");
        dataSource = new MariaDbDataSource();
        dataSource.setServerName(host);
        dataSource.setPortNumber(Integer.valueOf(port));
        dataSource.setDatabaseName(dbname);
        dataSource.setUser(usr);
        dataSource.setPassword(psw);

        conn = null;
        try {

            // An empty latlng is rejected before any connection is opened, so the finally block
            // has nothing to close.
            if (latlng.length() == 0) {
                throw (new Exception("No lat/lng coordinate was provided"));
            }

            db = new LocatorDB();
            conn = dataSource.getConnection();
            db.connect(conn);

            if (request.getUserPrincipal().getName().equals("mobile")) {
                if (!checkMobileUserIsValid()) {
                    return Response.status(Response.Status.BAD_REQUEST).entity(config.getString("limit.message", "Daily Limit Reached, please contact Northwind Systems at 555-010-0199")).build();
                }
            }

            GeoLocation geo = new GeoLocation();
            // geo gets no LocatorDB in this path, unlike /dls, which calls setConn before
            // converting.
            geo.setLatLng(latlng);
            BcntsLocation bcnts = geo.getBcntsLocation();
            String rsp = bcnts.getBCNTS();

            // Here the logged grid string is the BCNTS result rather than an input.
            insert(geo.getLatitude(), geo.getLongitude(), REQTYPE_BCNTS, GRID_BCNTS, rsp);
            conn.close();
            return (Response.ok().entity(rsp).build());

        } catch (Exception e) {
            logger.trace(e.getMessage(), e);
            return (Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build());
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    // ------------------------------------------------------------------------------------
    // Return the nearest DLS grid coordinate when given a latitude/longitude.
    // e.g. http://localhost:8083/locator/dls?latlng=56.690504,-121.570014
    // or   http://localhost:8083/locator/dls?latlng=56-41.431-121-34.209
    @GET
    @Path("/dls")
    @Produces("text/plain")
    public Response dls(
            @DefaultValue("")
            @QueryParam("latlng") String latlng) {

        logger.info(version);
        if (request.getUserPrincipal().getName().equals("mobile") && request.getHeader("ORIGIN") != null)
        {
            return Response.status(Response.Status.BAD_REQUEST).entity("Invalid account, contact Northwind customer support").build();
        }

        // ---- Read the server parameters file
        try {
            Configurations configs = new Configurations();
            config = configs.properties(servletContext.getRealPath("/WEB-INF/classes/server.properties"));
        } catch (Exception e) {
            logger.error("Can't read properties file", e);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity("Can't read properties file").build();
        }

        // ---- Initialize the database connection parameters.
        String usr = config.getString("server.db.username", "root");
        String psw = config.getString("server.db.password", "admin");
        String host = config.getString("server.db.host", "localhost");
        String port = config.getString("server.db.port", "3306");
        String dbname = config.getString("server.db.dbname", "satscada");
        dataSource = new MariaDbDataSource();
        dataSource.setServerName(host);
        dataSource.setPortNumber(Integer.valueOf(port));
        dataSource.setDatabaseName(dbname);
        dataSource.setUser(usr);
        dataSource.setPassword(psw);

        conn = null;
        try {

            if (latlng.length() == 0) {
                throw (new Exception("No lat/lng coordinate was provided"));
            }

            //create Location Database
            db = new LocatorDB();

            //Create database connection
            conn = dataSource.getConnection();
            //Connect to location database
            db.connect(conn);

            //check if user account is valid based on request count
            if (request.getUserPrincipal().getName().equals("mobile")) {
                if (!checkMobileUserIsValid()) {
                    return Response.status(Response.Status.BAD_REQUEST).entity(config.getString("limit.message", "Hourly Limit Reached\nPlease contact Northwind Systems at 555-010-0199")).build();
                }
            }

            //Create GeoLocation and get DLS
            GeoLocation geo = new GeoLocation();
            geo.setConn(this.db);
            geo.setLatLng(latlng);
            DlsLocation dls = geo.getDlsLocation();
            String rsp = dls.getDLS();

            //Insert new location entry
            insert(geo.getLatitude(), geo.getLongitude(), REQTYPE_DLS, GRID_DLS, rsp);
            conn.close();
            return (Response.ok().entity(rsp).build());

        } catch (Exception e) {
            logger.trace(e.getMessage(), e);
            return (Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build());
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Writes one requestlog row per successful conversion. The client address is the
     * X-FORWARDED-FOR header as received, or the socket address when that header is absent. A
     * missing ORIGIN header is replaced by a fixed placeholder. Longitude is stored negated, so a
     * lng of 121.57 is written as -121.57, and the trace line shows the same negated value.
     */
    private void insert(Double lat, Double lng, int reqtype, int gridType, String grid) throws Exception {
        String ipAddress = request.getHeader("X-FORWARDED-FOR");
        if (ipAddress == null) {
            ipAddress = request.getRemoteAddr();
        }

        //Determine the calling software by the origin header.
        String usr = request.getUserPrincipal().getName();
        String origin = request.getHeader("ORIGIN");
        if (origin == null) {
            origin = "https://locator.example";
        }
        logger.trace("ip address " + ipAddress +
                " latlng " + lat + "," + -lng +
                " grid " + grid + " usr " + usr +
                " origin " + origin);
        if (conn == null) {
            conn = dataSource.getConnection();
        }

        PreparedStatement psRequest = conn.prepareStatement("INSERT INTO requestlog " +
                "(ipaddr, reqtype, lat, lng, gridtype, grid, usr, origin) " +
                "VALUES(?,?,?,?,?,?,?,?)");

        psRequest.setString(1, ipAddress);
        psRequest.setInt(2, reqtype);
        psRequest.setDouble(3, lat);
        psRequest.setDouble(4, -lng);
        psRequest.setInt(5, gridType);
        psRequest.setString(6, grid);
        psRequest.setString(7, usr);
        psRequest.setString(8, origin);

        psRequest.executeUpdate();

    }

    /**
     * Returns whether a mobile caller may proceed. It first clears ipcount when the hour count
     * from lastcountpurge exceeds 1. It then increments the caller's per-address counter and
     * compares the count read before the increment with max.requests, which defaults to 20.
     */
    private boolean checkMobileUserIsValid() {
        //periodically clear the per-IP request counts
        try {
            PreparedStatement lastcountpurge = conn.prepareStatement(
                    "SELECT TIMESTAMPDIFF(SECOND, lastpurge, NOW()) / 3600 FROM lastcountpurge");
            ResultSet lastpurge = lastcountpurge.executeQuery();
            if (lastpurge.first()) {
                int hours = lastpurge.getInt(1);
                // The seconds since lastpurge divided by 3600 give the hours. The table is
                // truncated and the timestamp reset only when that value, read as an int, is above
                // 1.
                if (hours > 1) {
                    conn.prepareStatement("TRUNCATE TABLE ipcount").execute();
                    conn.prepareStatement("UPDATE lastcountpurge SET lastpurge = NOW()").execute();
                }
            }
        } catch (Exception e) {
            // Purge errors are only logged, and the counting below still runs.
            logger.error("Problem purging ip counts.");
        }

        // Uses the same address rule as insert, so counts and log rows key on the same string.
        String ipAddress = request.getHeader("X-FORWARDED-FOR");
        if (ipAddress == null) {
            ipAddress = request.getRemoteAddr();
        }
        try {
            PreparedStatement ipcount = conn.prepareStatement(
                    "SELECT requests FROM ipcount WHERE ip = ?"
            );
            ipcount.setString(1, ipAddress);
            ResultSet getCount = ipcount.executeQuery();
            // First request from an address: a row with count 1 is created and the call is
            // allowed.
            if (!getCount.first()) {
                PreparedStatement insertIP = conn.prepareStatement(
                        "INSERT INTO ipcount (ip, requests) VALUES (?,?)"
                );
                insertIP.setString(1, ipAddress);
                insertIP.setInt(2, 1);
                insertIP.execute();
                return true;
            } else { //update
                int count = getCount.getInt(1);
                PreparedStatement updateCount = conn.prepareStatement(
                        "UPDATE ipcount SET requests = ? WHERE ip = ?"
                );
                updateCount.setInt(1, count + 1);
                updateCount.setString(2, ipAddress);
                updateCount.execute();
                // The check uses the count from before this request. With max.requests 20, a new
                // address passes 21 requests (no row, then stored counts 1 to 20), and the 22nd,
                // which sees 21, is blocked until the next purge.
                if (count <= config.getInt("max.requests", 20)) {
                    return true;
                } else {
                    logger.info("BLOCKED USER: " + ipAddress);
                    return false;
                }
            }
        } catch (Exception e) {
            // Any database error while counting lets the request through.
            logger.error("Error checking IP Count. ", e);
            return true;
        }
    }

}
