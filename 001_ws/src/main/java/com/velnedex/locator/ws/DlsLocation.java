/*
 * Holds one grid coordinate as five integers, lsd, sec, twp, rng and mrd, set by the constructor,
 * the setters or by parsing text in setDLS, and written back by getDLS. Parsing range-checks each
 * part and throws an Exception that names the failing part. getMrdLng, getRngLng and getTwpLat
 * give edge longitudes and latitudes. goNorth, goSouth, goEast and goWest build neighbouring
 * coordinates from lookup tables, and goNext combines them into eight directions. getGeoLocation
 * delegates to the LocatorDB passed to setConn, so setConn must be called first.
 */
package com.velnedex.locator.ws;

import java.io.FileReader;

public class DlsLocation {

    /**
     * The navigation and longitude methods index arrays with lsd-1, sec-1 and mrd-1, so they need
     * lsd 1–16, sec 1–36 and mrd 1–8.
     */
    private int mrd;
    private int rng;
    private int twp;
    private int sec;
    private int lsd;
    private LocatorDB db;

    public DlsLocation(int mrd, int rng, int twp, int sec, int lsd) {
        this.mrd = mrd;
        this.rng = rng;
        this.twp = twp;
        this.sec = sec;
        this.lsd = lsd;
        this.db = null;
    }

    /**
     * Every part starts at 0, which is outside each valid range, so calling navigation or
     * getMrdLng before setDLS or the setters would index -1 and throw.
     */
    public DlsLocation() {
        this.mrd = 0;
        this.rng = 0;
        this.twp = 0;
        this.sec = 0;
        this.lsd = 0;
        this.db = null;
    }

    public void setConn(LocatorDB db) {
        this.db = db;
    }

    /**
     * Parses text such as "16-11-051-10w4": spaces are removed and letters uppercased, giving dash
     * fields lsd 16, sec 11, twp 51 and "10W4", which becomes rng 10 and mrd 4. Each part is
     * stored as soon as it is parsed, so a failure part-way leaves the earlier parts changed.
     */
    public void setDLS(String dls) throws Exception {

        String[] fields = dls.replaceAll(" ", "").toUpperCase().split("-");
        if (fields.length != 4) {
            throw (new Exception("DLS must have four fields separated by the '-' character."));
        }

        // LSD
        try {
            // A non-numeric field and an out-of-range value both land in the catch, so the caller
            // only sees the range message.
            lsd = Integer.valueOf(fields[0].trim());
            if (lsd < 1 || lsd > 16) {
                throw (new Exception());
            }
        } catch (Exception e) {
            throw (new Exception("LSD must be in the range 1 to 16."));
        }

        // Section.
        try {
            sec = Integer.valueOf(fields[1].trim());
            if (sec < 1 || sec > 36) {
                throw (new Exception());
            }
        } catch (Exception e) {
            throw (new Exception("Sec must be in the range 1 to 36."));
        }

        // Township
        try {
            twp = Integer.valueOf(fields[2].trim());
            if (twp < 1 || twp > 126) {
                throw (new Exception());
            }
        } catch (Exception e) {
            throw (new Exception("Twp must be in the range 1 to 126."));
        }

        // --------- Range and Meridian should be fields separated by a 'W'.
        fields = fields[3].split("W");
        if (fields.length != 2) {
            throw (new Exception("Rng and Mrd must be separated by a 'W'."));
        }

        // Meridian.
        try {
            mrd = Integer.valueOf(fields[1].trim());
            if (mrd < 1 || mrd > 8) {
                throw (new Exception());
            }
        } catch (Exception e) {
            throw (new Exception("Mrd must be in the range 1 to 8."));
        }

        // Range; the allowed maximum depends on the meridian.
        try {
            rng = Integer.valueOf(fields[0].trim());
            if (mrd != 1 && (rng < 1 || rng > 30)) {
                throw (new Exception());
            }
            if (mrd == 1 && (rng < 1 || rng > 34)) {
                throw (new Exception());
            }
        } catch (Exception e) {
            // mrd is valid by this point, so the message matches the limit that failed: for
            // example rng 33 passes with mrd 1 but gives the 1-to-30 message with mrd 4.
            if (mrd != 1) {
                throw (new Exception("Rng must be in the range 1 to 30."));
            } else if (mrd == 1) {
                throw (new Exception("Rng must be in the range 1 to 34."));
            }
        }
    }

    /**
     * Zero-padded, with an uppercase W: lsd 6, sec 11, twp 51, rng 10, mrd 4 gives
     * "06-11-051-10W4".
     */
    public String getDLS() {
        return (String.format("%02d-%02d-%03d-%02dW%1d",lsd,sec,twp,rng,mrd));
    }

    static String getLabel () {
        return ("LL-SS-TTT-RRWM");
    }

    /**
     * Reads dls-tip.txt from the working directory and returns the characters of one read call, at
     * most 4096. An empty file yields the fallback text, and a missing file throws.
     */
    static String getToolTip () throws Exception {
        try (FileReader fr = new FileReader("dls-tip.txt")) {
            char[] buffer = new char[4096];
            int len;
            if  ((len=fr.read(buffer)) != -1) {
                return (new String(buffer,0,len));
            }
            return ("DLS grid coordinate.");
        }
    }

    public int getMrd() {
        return (mrd);
    }

    public void setMrd(int mrd) {
        this.mrd = mrd;
    }

    public int getRng() {
        return (rng);
    }

    public void setRng(int rng) {
        this.rng = rng;
    }

    public int getTwp() {
        return (twp);
    }

    public void setTwp(int twp) {
        this.twp = twp;
    }

    public int getSec() {
        return (sec);
    }

    public void setSec(int sec) {
        this.sec = sec;
    }

    public int getLsd() {
        return (lsd);
    }

    public void setLsd(int lsd) {
        this.lsd = lsd;
    }

    // Longitude of the meridian.
    double getMrdLng() {
        double[] lng = {97.45788889, 102.0, 106.0, 110.00506248, 114.00191933, 118.00020192, 122.0, 122.761};
        return (lng[mrd-1]);
    }

    // Longitude at left edge of Range-Township-section trio.
    double getRngLng() {
        // A range is six times the magnitude of LocatorDB.getDxLng(twp) wide, so its width depends
        // on twp. rng 1 sits exactly on the meridian and rng 3 sits two widths past it.
        double dRng = 6.0 * Math.abs(LocatorDB.getDxLng(twp));
        return ((rng - 1) * dRng + getMrdLng());
    }

    // Latitude of bottom edge of township.
    double getTwpLat() {
        // Each township row is a fixed 0.087321 degrees tall. For example, twp 51 gives 50 ×
        // 0.087321 + 48.99928996 = 53.36533996.
        double dTwp = 0.087321;
        return ((twp - 1) * dTwp + 48.99928996);
    }

    public GeoLocation getGeoLocation() throws Exception {
        return (db.getGeoLocation(this));
    }

    // Create a new DLS Location moved to the WEST of the current location.
    DlsLocation goWest() {

        // toLsd steps one lsd west, wrapping inside the section. ifSec flags lsd 4, 5, 12 and 13,
        // whose step leaves the section, so toSec picks the next section west. ifRng flags
        // sections 6, 7, 18, 19, 30 and 31, where that step also enters the next range. For
        // example, lsd 4 in sec 6 becomes lsd 1 in sec 1 with rng + 1.
        int[] toLsd = {2, 3, 4, 1, 8, 5, 6, 7, 10, 11, 12, 9, 16, 13, 14, 15};
        int[] ifSec = {0,0,0,1,1,0,0,0, 0, 0, 0, 1, 1, 0, 0,  0}; // Nominal
        int[] toSec = {2,3,4,5,6,1,12,7,8,9,10,11,14,15,16,17,18,13,24,19,20,21,22,23,26,27,28,29,30,25,36,31,32,33,34,35};
        int[] ifRng = {0,0,0,0,0,1,1,0,0,0, 0, 0, 0, 0, 0,  0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0}; // Nominal

        int sec = this.sec;
        if (ifSec[this.lsd-1] == 1 ) {
            sec = toSec[this.sec-1];
        }
        int lsd = toLsd[this.lsd-1];

        int rng = this.rng;
        if (ifSec[this.lsd-1] == 1 && ifRng[this.sec-1] == 1 ) {
            rng = rng + 1;
        }
        return (new DlsLocation(this.mrd,rng,this.twp,sec,lsd));
    }

    // Create a new DLS Location moved to the EAST of the current location.
    DlsLocation goEast() {

        // Mirrors goWest. ifSec flags lsd 1, 8, 9 and 16, ifRng flags sections 1, 12, 13, 24, 25
        // and 36, and crossing lowers rng. For example, lsd 1 in sec 1 becomes lsd 4 in sec 6 with
        // rng - 1.
        int[] toLsd = {4, 1, 2, 3, 6, 7,  8,  5, 12,  9, 10, 11, 14, 15, 16, 13};
        int[] ifSec = {1,0,0,0, 0, 0,  0,  1,  1,  0,  0,  0,  0,  0,  0, 1}; // Nominal
        int[] toSec = {6,1,2,3,4,5,8,9,10,11,12,7,18,13,14,15,16,17,20,21,22,23,24,19,30,25,26,27,28,29,32,33,34,35,36,31};
        int[] ifRng = {1,0,0,0,0,0,0,0, 0, 0, 0, 1,  1,  0,  0,  0, 0, 0, 0, 0, 0, 0, 0, 1,  1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1}; // Nominal

        int sec = this.sec;
        if (ifSec[this.lsd-1] == 1 ) {
            sec = toSec[this.sec-1];
        }
        int lsd = toLsd[this.lsd-1];

        int rng = this.rng;
        if (ifSec[this.lsd-1] == 1 && ifRng[this.sec-1] ==1 ) {
            rng = rng - 1;
        }
        return (new DlsLocation(this.mrd,rng,this.twp,sec,lsd));
    }

    // Create a new DLS Location moved to the NORTH of the current location.
    DlsLocation goNorth() {

        // lsd 13 to 16 leave the section and sections 31 to 36 leave the township, so twp rises.
        // For example, lsd 13 in sec 31 becomes lsd 4 in sec 6, while lsd 1 just becomes lsd 8.
        int[] toLsd = {8,7,6,5,12,11, 10, 9,16, 15, 14, 13, 4,3,2,1};
        int[] ifSec = {0,0,0,0, 0,  0, 0, 0, 0,  0,  0,  0,  1,1,1,1}; // Nominal
        int[] toSec = {12,11,10,9,8,7,18,17,16,15,14,13,24,23,22,21,20,19,30,29,28,27,26,25,36,35,34,33,32,31,6,5,4,3,2,1};
        int[] ifTwp = {0, 0, 0, 0, 0, 0, 0, 0, 0,  0,  0,  0, 0,  0, 0, 0, 0,  0, 0,  0,  0,  0,  0, 0,  0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1}; // Nominal

        int sec = this.sec;
        if (ifSec[this.lsd-1] == 1 ) {
            sec = toSec[this.sec-1];
        }
        int lsd = toLsd[this.lsd-1];

        int twp = this.twp;
        if (ifSec[this.lsd-1] == 1 && ifTwp[this.sec-1] == 1 ) {
            twp += 1;
        }
        return (new DlsLocation(this.mrd,this.rng,twp,sec,lsd));
    }

    // Create a new DLS Location moved to the SOUTH of the current location.
    DlsLocation goSouth() {

        // lsd 1 to 4 leave the section and sections 1 to 6 leave the township, so twp drops. For
        // example, lsd 1 in sec 1 becomes lsd 16 in sec 36.
        int[] toLsd = {16,15, 14, 13, 4,3, 2,1, 8, 7,  6,  5, 12, 11, 10, 9};
        int[] ifSec = { 1, 1, 1, 1, 0, 0, 0, 0, 0, 0,  0,  0,  0,  0,  0, 0}; // Nominal
        int[] toSec = {36,35,34,33,32,31,6,5,4,3,2,1,12,11,10,9,8,7,18,17,16,15,14,13,24,23,22,21,20,19,30,29,28,27,26,25};
        int[] ifTwp = { 1, 1, 1, 1, 1, 1, 0, 0, 0, 0,  0,  0,  0,  0,  0, 0,  0,  0, 0,  0,  0,  0,  0, 0,  0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}; // Nominal

        int sec = this.sec;
        if (ifSec[this.lsd-1] == 1 ) {
            sec = toSec[this.sec-1];
        }
        int lsd = toLsd[this.lsd-1];

        int twp = this.twp;
        if (ifSec[this.lsd-1] == 1 && ifTwp[this.sec-1] == 1 ) {
            twp -= 1;
        }
        return (new DlsLocation(this.mrd,this.rng,twp,sec,lsd));
    }

    // Neighbour in the given direction: 1=N, 2=NE, 3=E, 4=SE, 5=S, 6=SW, 7=W, 8=NW.
    DlsLocation goNext(int side) {
        switch (side) {
            case 1: return(this.goNorth());
            case 2: {DlsLocation dls; return((dls=this.goNorth())==null?null:dls.goEast());}
            case 3: return(this.goEast());
            case 4: {DlsLocation dls; return((dls=this.goSouth())==null?null:dls.goEast());}
            case 5: return(this.goSouth());
            case 6: {DlsLocation dls; return((dls=this.goSouth())==null?null:dls.goWest());}
            case 7: return(this.goWest());
            case 8: {DlsLocation dls; return((dls=this.goNorth())==null?null:dls.goWest());}
            default: return(null);
        }
    }
}
