/*
 * Extends a DLS location with leading and trailing text fields, so it can parse and format a
 * three-part slash-separated identifier whose middle part goes to the inherited DLS parser.
 * Parsing and the field constructors uppercase these fields and strip their spaces, but the plain
 * setters store values as given.
 */
package com.velnedex.locator.ws;

import java.io.FileReader;

public class UwiLocation extends DlsLocation {
    private String le;
    private String es;
    
    public void setUWI(String uwi) throws Exception {
        // The split limit of three keeps any further slashes in the last field: "ab/x/y/z" gives
        // le "AB", middle "X" and es "Y/Z".
        String[] fields = uwi.replaceAll(" ", "").toUpperCase().split("/", 3);
        if (fields.length != 3) throw new Exception("UWI must have three fields separated by the '/' character.");
        le = fields[0].trim();
        setDLS(fields[1].trim());
        es = fields[2].trim();
    }
    
    public String getUWI() {
        // Needs le and es to be set by setUWI or a field constructor, since the no-argument
        // constructor leaves them null.
        return String.format("%s/%s/%s", le.trim(), getDLS(), es.trim());
    }
    
    public UwiLocation() {
    }
    public UwiLocation(int mrd, int rng, int twp, int sec, int lsd) {
        super(mrd, rng, twp, sec, lsd);
        le = "";
        es = "";
    }
    public UwiLocation(String le, int mrd, int rng, int twp, int sec, int lsd, String es) {
        super(mrd, rng, twp, sec, lsd);
        this.le = le.replaceAll(" ", "").toUpperCase().trim();
        this.es = es.replaceAll(" ", "").toUpperCase().trim();
    }
    public UwiLocation(String le, DlsLocation dls, String es) {
        super(dls.getMrd(), dls.getRng(), dls.getTwp(), dls.getSec(), dls.getLsd());
        this.le = le.replaceAll(" ", "").toUpperCase().trim();
        this.es = es.replaceAll(" ", "").toUpperCase().trim();
    }
    
    static String getLabel() {
        return "XX/LL-SS-TTT-RRWM/E";
    }

    static String getToolTip() throws Exception {
        try (FileReader fr = new FileReader("uwi-tip.txt")) {
            char[] buffer = new char[4096];
            int len;
            // Only one read is made, so at most 4096 characters are returned, and an empty file
            // gives the default text.
            if ((len = fr.read(buffer)) != -1) {
                return new String(buffer, 0, len);
            } else {
                return "UWI grid coordinate.";
            }
        }
    }
    
    public String getLe() {
        return le;
    }

    public void setLe(String le) {
        this.le = le;
    }

    public String getEs() {
        return es;
    }

    public void setEs(String es) {
        this.es = es;
    }
}
