package com.velnedex.locator.ws;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.FragmentConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Deploys the packaged webapp (001_ws/target/locator: web.xml, server.properties, jetty-env.xml)
 * at /locator in an embedded Jetty with the shipped realm, for this module's tests and the GUIs'.
 * web.xml's listener is common's ServletContextClass, which is built after this module (common
 * depends on it), so web.xml is deployed without that listener.
 */
public class LocatorServer {

    private static Server server;

    /**
     * @param ws the folder of 001_ws
     * @param httpsPort also listen with HTTPS and the top-level keystore.p12 on 127.0.0.1 at this port; 0: not
     * @return the webapp; its server's URI is the plain HTTP address on 127.0.0.1
     */
    public static WebAppContext start(String ws, int httpsPort) throws Exception {
        server = new Server();
        ServerConnector http = new ServerConnector(server);
        http.setHost("127.0.0.1");
        server.addConnector(http);
        if (httpsPort > 0) {
            SslContextFactory.Server ssl = new SslContextFactory.Server();
            ssl.setKeyStorePath(ws + "/../keystore.p12");
            ssl.setKeyStorePassword("changeit");
            ServerConnector https = new ServerConnector(server, ssl);
            https.setHost("127.0.0.1");
            https.setPort(httpsPort);
            try {
                https.open();
            } catch (IOException e) {
                throw new IllegalStateException("the locator needs 127.0.0.1:" + httpsPort + ", which is taken", e);
            }
            server.addConnector(https);
        }
        Configuration.ClassList.setServerDefault(server).addAfter(FragmentConfiguration.class.getName(),
                EnvConfiguration.class.getName(), PlusConfiguration.class.getName());
        server.addBean(new HashLoginService("locator", ws + "/src/main/jetty/realm.properties"));
        WebAppContext webapp = new WebAppContext(ws + "/target/locator", "/locator");
        Path webXml = Paths.get("target/web-test.xml");
        Files.writeString(webXml, Files.readString(Paths.get(ws, "target/locator/WEB-INF/web.xml"))
                .replaceAll("(?s)<listener>.*?</listener>", ""));
        webapp.setDescriptor(webXml.toString());
        webapp.setThrowUnavailableOnStartupException(true);
        server.setHandler(webapp);
        try {
            server.start();
        } catch (Exception e) {
            stop();
            throw e;
        }
        return webapp;
    }

    public static void stop() throws Exception {
        if (server != null)
            server.stop();
        server = null;
    }
}
