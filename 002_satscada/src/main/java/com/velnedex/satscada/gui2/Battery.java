/*
 * Wraps a battery configuration code (0 to 2) and converts between the code and its display name.
 * getString and fromString use the same table order, so each name maps back to its index.
 */
package com.velnedex.satscada.gui2;

public class Battery {

    private int batteryConfig;
    public static final int NONE = 0;
    public static final int PRIMARY = 1;
    public static final int NIMH = 2;
    
    public Battery() {
        this.batteryConfig = NONE;
    }
    public Battery(int batteryConfig) {
        this.batteryConfig = batteryConfig;
    }
    public int getConfig() {
        return batteryConfig;
    }
    public static String getString(int config) {
        String strConfigs[] = {
            "None", "Primary", "NiMH"
        };
        // A config outside 0..2 throws ArrayIndexOutOfBoundsException.
        return strConfigs[config];
    }

    @Override
    public String toString() {
        return(getString(batteryConfig));
    }
        
    public static int fromString( String config) {
        // The match ignores case, so "nimh" returns 2. Unknown text falls back to NONE.
        for( int i = 0; i < 3; i++ ) 
            if( config.toUpperCase().equals(getString(i).toUpperCase())) 
                return i;
        return NONE;
       
    }
}
