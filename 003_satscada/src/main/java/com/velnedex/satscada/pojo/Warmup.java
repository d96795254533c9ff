package com.velnedex.satscada.pojo;

/**
 * Network warmup option
 */
public class Warmup {
    /**
     * Enable network warmup functionality
     */
    public boolean enable = false;

    /**
     * Port to be tied to network warmup
     */
    public int doPort = 1;

    /**
     * Network remains on unless disabled
     */
    public boolean alwaysOn = false;

    /**
     * Warmup time
     */
    public int warmupTime = 10;

    /**
     * Delay to power down network after last poll
     */
    public int postPollDelay = 10;

    /**
     * Declared explicitly because the copy constructor removes Java's implicit no-argument
     * constructor. The fields keep their declared defaults.
     */
    public Warmup() {
    }

    /**
     * Copy constructor
     */
    public Warmup(Warmup warmup) {
        // Any new field must also be copied here. A null argument throws NullPointerException.
        this.enable = warmup.enable;
        this.doPort = warmup.doPort;
        this.alwaysOn = warmup.alwaysOn;
        this.warmupTime = warmup.warmupTime;
        this.postPollDelay = warmup.postPollDelay;
    }
}
