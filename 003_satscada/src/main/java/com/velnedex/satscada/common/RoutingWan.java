package com.velnedex.satscada.common;

/**
 * \brief network routing options
 */
public class RoutingWan {
	
	 /**
     * Routing options
     */
    public static final String routingListWan[] = {
            "WAN",
            "Sat/WAN",
            "Sat"
	};
    /**
     * Get routing option list
     * @return routing option List
     */
    public static String[] list() {
        // Same positions as Routing, with WAN in place of Cell.
        return routingListWan;
    }

}
