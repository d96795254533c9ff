/*
 * FTP settings: disabled by default, with empty host, username and password, delay 100 and routing
 * Sat/Cell.
 */
package com.velnedex.satscada.pojo;

public class Ftp {
    public boolean enable;
    public String host;
    public String username;
    public String password;
    public int delay;
    public String routing;

    public Ftp() {
        enable = false;
        host = "";
        username = "";
        password = "";
        delay = 100;
        routing = "Sat/Cell";
    }
}
