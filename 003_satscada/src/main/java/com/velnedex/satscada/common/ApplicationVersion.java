/*
 * Models a three-part numeric version with an optional text build suffix. Each number must lie in
 * 0..99 and the build may not contain a space. When the numeric constructors get invalid input,
 * they fall back to 0.0.0, and isAvailable treats 0.0.0 as "no version", so that value doubles as
 * an unset marker. The string constructor instead throws on bad input, while the static toVersion
 * returns "0.0.0". compareTo orders versions by the three numbers alone.
 */
package com.velnedex.satscada.common;

public class ApplicationVersion implements Comparable<Object> {
    private int major;
    private int minor;
    private int revision;
    private String build;

    public ApplicationVersion() {
        major = 0;
        minor = 0;
        revision = 0;
        build = "";
    }

    public ApplicationVersion(int major, int minor, int revision) {
        this.major = major;
        this.minor = minor;
        this.revision = revision;
        this.build = "";

        // If any number is outside 0..99, all three reset to zero; for example (1, 100, 0) becomes
        // 0.0.0.
        if (!inRange()) {
            this.major = 0;
            this.minor = 0;
            this.revision = 0;
        }
    }

    public ApplicationVersion(int major, int minor, int revision, String build) {
        this(major, minor, revision);
        setBuild(build);
        // The check runs again after setBuild because the build can now fail it: a build of "rc 1"
        // contains a space, so the whole version, build included, resets.
        if (!inRange()) {
            this.major = 0;
            this.minor = 0;
            this.revision = 0;
            this.build = "";
        }
    }

    public ApplicationVersion(String version) throws Exception{
        this();
        try {
            // Splitting on a literal dot, "2.10.5" yields major 2, minor 10, revision 5 and an
            // empty build, and "2.10.5.b7" also sets build "b7"; two parts or five parts are
            // rejected.
            String[] sequence = version.trim().split("\\.");
            if (sequence.length < 3 || sequence.length > 4)
                throw new Exception();
            major = Integer.valueOf(sequence[0]);
            minor = Integer.valueOf(sequence[1]);
            revision = Integer.valueOf(sequence[2]);
            if (sequence.length == 4) build = sequence[3];

            if (!inRange()) throw new Exception();
        } catch (Exception e) {
            throw new Exception("Invalid application version " + version, e);
        }
    }

    private boolean inRange() {
        if (major < 0 || major > 99) return false;
        if (minor < 0 || minor > 99) return false;
        if (revision < 0 || revision > 99) return false;
        return !build.contains(" ");
    }

    public boolean isAvailable() {
        if (major == 0 && minor == 0 && revision == 0)
            return false;
        else
            return true;
    }

    @Override
    public String toString() {
        return getFullVersion();
    }

    /**
     * Unlike the string constructor, this never throws and skips the range check: "1.2.3.x" gives
     * "1.2.3", "1.2" gives "0.0.0", and "1.200.3" gives "1.200.3".
     */
    public static String toVersion(String fullVersion) throws Exception {
        try {
            int major = 0;
            int minor = 0;
            int revision = 0;
            String[] sequence = fullVersion.trim().split("\\.");
            if (sequence.length < 3 || sequence.length > 4)
                throw new Exception();
            major = Integer.valueOf(sequence[0]);
            minor = Integer.valueOf(sequence[1]);
            revision = Integer.valueOf(sequence[2]);
            return String.format("%d.%d.%d", major, minor, revision);
        } catch (Exception e) {
            return "0.0.0";
        }
    }

    public String getVersion(){
        return String.format("%d.%d.%d", major, minor, revision);
    }

    /**
     * The build is appended only when it is non-empty, so 1.2.3 with build "b7" prints "1.2.3.b7".
     */
    public String getFullVersion() {
        if (build.isEmpty())
            return String.format("%d.%d.%d", major, minor, revision);
        else
            return String.format("%d.%d.%d.%s", major, minor, revision, build);
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRevision() {
        return revision;
    }

    public String getBuild() {
        return build;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    @Override
    public int compareTo(Object o) {
        // A non-ApplicationVersion argument throws ClassCastException; the build is not compared,
        // so 1.2.3.a and 1.2.3.b compare equal.
        ApplicationVersion av = (ApplicationVersion) o;
        if (this.major > av.getMajor())
            return 1;
        else if (this.major < av.getMajor())
            return -1;
        else {
            if (this.minor > av.getMinor())
                return 1;
            else if (this.minor < av.getMinor())
                return  -1;
            else {
                if (this.revision > av.getRevision())
                    return 1;
                else if (this.revision < av.getRevision())
                    return -1;
                else
                    return 0;
            }
        }
    }
}
