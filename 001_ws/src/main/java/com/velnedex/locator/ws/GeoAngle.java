/*
 * Splits a decimal-degree value into minutes and seconds, while degrees returns it whole; 56.5
 * gives 30 minutes and 0 seconds.
 */
package com.velnedex.locator.ws;

class GeoAngle
{
    private double angle; // DD.DDDD

    public GeoAngle(double angle) { this.angle=angle; }
    public double degrees() { return(this.angle); }
    public double minutes() { return((this.angle-(int)degrees())*60); }
    public double seconds() { return((minutes()-(int)minutes())*60); }
}
