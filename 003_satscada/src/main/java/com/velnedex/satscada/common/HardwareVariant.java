package com.velnedex.satscada.common;

/**
 *
 * Hardware variant of the SAT
 */
public class HardwareVariant { 
	/**
	 * Hardware Variant
	 * SAT100, SAT110, SAT120, SAT130, SAT140
	 */
	private int variant;
	/**
	 * Raw Hardware variant
	 */
	private int rawVariant;
	/**
	 * Hardware variants
	 */
	public static final int UNKNOWN = 0, SAT100 = 1, SAT110 = 2, SAT120 = 3, SAT130 = 4, SAT140 = 5;

	/**
	 * These are raw modem hardware codes, separate from the variant codes above. fromRaw maps
	 * several raw codes onto one variant.
	 */
	public static final int IDP690 = 1, IDP782 = 4, IDP800 = 3, SG7100 = 5, ST6100 = 7, ST9100 = 10;
	
	/**
	 * Constructor with no hardware variant
	 */
	public HardwareVariant() {
		// Without an argument the variant defaults to SAT140, not UNKNOWN. rawVariant stays 0
		// until setRawVariant is called.
		this.variant = SAT140;
		this.rawVariant = 0;
	}
	/**
	 * Constructor
	 * @param variant
	 */
	public HardwareVariant(int variant) {
		this.variant = variant;
		this.rawVariant = 0;
	}
	/**
	 * Constructor
	 * @param variant
	 */
	public HardwareVariant(String variant) {
		this.variant = HardwareVariant.fromString(variant);
		this.rawVariant = 0;
	}
	public int getVariant() {
		return this.variant;
	}
	public int getRawVariant() {
		return this.rawVariant;
	}	
	public void setRawVariant(int variant) {
		this.rawVariant = variant;
	}
	
	public static String getString(int var) {
		String []s = {"UNKNOWN", "SAT100","SAT110","SAT120","SAT130","SAT140"};
		// var indexes the names directly, so it must be 0..5 (UNKNOWN..SAT140).
		return s[var];
	}
	
	@Override
	public String toString() {
		return HardwareVariant.getString(this.variant);
	}
	/**
	 * Convert the string name to hardware variant code
	 * @param variant - variant to convert
	 * @return hardware variant code
	 */
	public static int fromString(String variant) {
		// The bound 6 is the length of the names in getString, and a new variant needs both
		// updated. The match is case-sensitive.
		for (int i=0;i<6;i++) {
			if (variant.equals(HardwareVariant.getString(i))) {
				return i;
			}
		}
		return UNKNOWN;
	}
	/**
	 * Convert the raw hardware variant to hardware variant code
	 *
	 * 0x01 - IDP690 - SAT100
	 * 0x03 - IDP800 - SAT110
	 * 0x04 - IDP782 - SAT120
	 * 0x05 - SG7100 - SAT130
	 * 0x07 - ST6100 - SAT100
	 * 0x0a - ST9100 - SAT120
	 *
	 * @param rvar - raw variant to convert
	 * @return hardware variant code
	 */
	public static int fromRaw(int rvar) {
		// Example: raw 4 (IDP782) and raw 10 (ST9100) both give SAT120, and raw 1 and raw 7 both
		// give SAT100.
		if (rvar == IDP690) {
			return SAT100; // IDP690
		} else if (rvar == IDP800) {
			return SAT110;
		} else if ((rvar == IDP782) || (rvar == ST9100)) {
			return SAT120;
		} else if (rvar == SG7100) {
			return SAT130;
		} else if (rvar == ST6100) {
			return SAT100;
		} else {
			return UNKNOWN;
		} 		
	}	
	
	public boolean hasAccelerometer() {
		if (this.variant == SAT110) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * UNKNOWN and any code not listed fall to default and report false.
	 */
	public boolean hasCell() {
		switch (this.variant) {
			case SAT120:
			case SAT130:
			case SAT140:
				return true;
			case UNKNOWN:
			case SAT100:
			case SAT110:
			default:
				return false;
		}
	}
	public boolean hasWan() {
		if (this.variant == SAT140) {
			return true;
		} else {
			return false;
		}
	}
	public boolean hasFtp() {
		switch (this.variant) {
			case SAT120:
			case SAT130:
			case SAT140:
				return true;
			case UNKNOWN:
			case SAT100:
			case SAT110:
			default:
				return false;
		}
	}
	public boolean hasEthernet() {
	    switch (this.variant) {
            case SAT130:
            case SAT140:
                return true;
            case UNKNOWN:
            case SAT100:
            case SAT110:
            case SAT120:
            default:
                return false;
        }
	}
    @Override
    public boolean equals(Object obj) {
        // Only variant is compared; rawVariant is ignored.
        if (!(obj instanceof HardwareVariant)) {
            return false;
        }
        HardwareVariant hv = (HardwareVariant) obj;
        return this.variant == hv.variant; 
    }
    @Override
    public int hashCode() {
        return this.variant;
    }
    // Restart times
    public int restart() {
        // SAT130 and SAT140 have their own values. Every other code, UNKNOWN included, gets the
        // SAT100 figure.
        if (this.variant == SAT130) {
            return 120;
        } else if (this.variant == SAT140) {
            return 10;
        } else {
            return 45; // SAT100 variants
        }
    }
    // Reset times
    public int reset() {
        if (this.variant == SAT130) {
            return 180;
        } else if (this.variant == SAT140) {
            return 210;
        } else {
            return 75; // SAT100 variants
        }
    }    
    // Init times
    public int init() {
        if (this.variant == SAT130) {
            return 180;
        } else if (this.variant == SAT140) {
            return 10;
        } else {
            return 75; // SAT100 variants
        }
    }        
    /**
     * For these limits SAT110 is smallest and SAT100 is middle. All other codes, UNKNOWN included,
     * get the largest.
     */
    public int tags() {
        if (this.variant == SAT110) {
            return 64;
        } else if (this.variant == SAT100) {
            return 128;
        } else {
            return 256;
        }      
    }
    public int callouts() {
        if (this.variant == SAT110) {
            return 4;
        } else if (this.variant == SAT100) {
            return 8;
        } else {
            return 32;
        }      
    }    
    public int polls() {
        if (this.variant == SAT110) {
            return 32;
        } else if (this.variant == SAT100) {
            return 64;
        } else {
            return 256;
        }      
    }
}
