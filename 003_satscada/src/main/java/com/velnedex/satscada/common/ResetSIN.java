/*
 * Builds the list of service numbers that support a reset for a hardware variant and application
 * version.
 */
package com.velnedex.satscada.common;

import java.util.ArrayList;

/**
 * Supported reset Service Identifiers (SIN)
 *
 *
 */
public class ResetSIN {

	public static ArrayList<Integer> getList(int variant, String appVersion) {

		ApplicationVersion version = new ApplicationVersion();
		// An unparseable version keeps the default-constructed one, which then decides the version
		// blocks below.
		try {
			version = new ApplicationVersion(appVersion);
		} catch (Exception e) {
			// Just let version be a default one.
		}

		ArrayList<Integer> sin = new ArrayList<Integer>();
		sin.add(16);
		sin.add(19);
		sin.add(20);
		sin.add(22);
		sin.add(23);
		sin.add(24);
		sin.add(26);
		sin.add(27);
		sin.add(32);
        // SAT130 takes 61 in place of 25, the same pair OnboardConfig.getSin uses.
        if (variant == HardwareVariant.SAT130) {
            sin.add(61);
        } else {
            sin.add(25);
        }
		sin.add(201);
		sin.add(202);
		sin.add(203);
		sin.add(204);
		sin.add(205);
		sin.add(207);
		sin.add(208);
		sin.add(210);
		sin.add(211);
		sin.add(212);
		sin.add(213);
		// Each block adds numbers only from its version on, so a version between 1.4.1 and 1.4.3
		// gets 214 to 218 but not 219 onward.
		if (version.compareTo(new ApplicationVersion(1,3,9)) >= 0) {
			sin.add(214);
			sin.add(215);
			sin.add(216);
		}
		if (version.compareTo(new ApplicationVersion(1,4,1)) >= 0) {
			sin.add(217);
			sin.add(218);
		}
		if (version.compareTo(new ApplicationVersion(1,4,3)) >= 0) {
			sin.add(219);
			sin.add(220);
			sin.add(221);
		}
		if (version.compareTo(new ApplicationVersion(1,4,5)) >= 0) {
			sin.add(223);
			sin.add(224);
			sin.add(225);
		}
 		return sin;

	}

}
