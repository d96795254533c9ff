/*
 * Holds a battery charger state code (0 to 6) and maps it to and from a name such as
 * "TopOffCharge". Each state constant must equal the position of its name in getString's array.
 */
package com.velnedex.satscada.gui2;

public class BatteryCharger {
    private int chargerState;
    public static final int DISABLED = 0;
    public static final int PRECONDITIONING = 1;
    public static final int CHARGING = 2;
    public static final int TOPOFFCHARGE = 3;
    public static final int CHARGECOMPLETE = 4;
    public static final int SUSPENDED = 5;
    public static final int FAULT = 6;
    
    public BatteryCharger() {
        this.chargerState = DISABLED;
    }
    public BatteryCharger(int chargerState) {
        this.chargerState = chargerState;
    }
    /**
     * Returns the raw state code, not its name.
     */
    public int getConfig() {
        return chargerState;
    }
    public static String getString(int state) {
        String strStates[] = {
            "Disabled", "PreConditioning", "Charging", 
            "TopOffCharge", "ChargeComplete", "Suspended", "Fault"
        };
        // A state outside 0..6 throws ArrayIndexOutOfBoundsException instead of returning a name.
        return strStates[state];
    }

    @Override
    public String toString() {
        return(getString(chargerState));
    }
        
    public static int fromString( String config) {
        // Compares upper-cased forms, so "chargecomplete" returns 4. The loop bound 7 must equal
        // the name count, and unmatched text yields DISABLED.
        for( int i = 0; i < 7; i++ ) 
            if( config.toUpperCase().equals(getString(i).toUpperCase())) 
                return i;
        return DISABLED;
       
    }
}
