/*
 * Holds device-wide settings and a set of has* feature flags as JavaFX properties, together with
 * the hardware variant and the firmware version. The constructor builds every property and applies
 * the reset defaults, and only then attaches listeners. After that, any replacement of the variant
 * or version runs update. update rewrites the feature flags for variant codes 1 to 5, and for some
 * codes it also changes settings held in the shared Model. Within this package the class name
 * hides java.lang.System.
 */
package com.velnedex.satscada.model;

import com.velnedex.satscada.common.ApplicationVersion;
import com.velnedex.satscada.common.HardwareVariant;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class System
{
	private static final Logger logger = LogManager.getLogger();

	public ObjectProperty<HardwareVariant> variant;
	public IntegerProperty timeZoneHr;
	public IntegerProperty timeZoneMin;

	public BooleanProperty ledOn;
	public StringProperty powerMode;
	public BooleanProperty enableSat;
	public BooleanProperty enableLeo;
	public BooleanProperty powerSave;
	public ObjectProperty<ApplicationVersion> version;
	public StringProperty wakeup;
	public IntegerProperty bufferTimeout;
	public IntegerProperty gpsUpdate;

	public BooleanProperty hasCell;
	public BooleanProperty hasWan;
	public BooleanProperty hasLeo;
	public BooleanProperty hasFtp;
	public BooleanProperty hasAccelerometer;
	public BooleanProperty hasAsciiTerminal;
	public BooleanProperty hasRemoteEthernet;
	public BooleanProperty hasLocalEthernet;
	public BooleanProperty hasGrabSerial;
	public BooleanProperty hasOneShot;
	public BooleanProperty hasSsh;

	public System()
	{
		// The initial variant and version are created before any listener exists, so these
		// starting values do not run update.
		variant = new SimpleObjectProperty<HardwareVariant>(
		    new HardwareVariant("SAT140"));
		variant.get().setRawVariant(0);
		version = new SimpleObjectProperty<ApplicationVersion>(
		    new ApplicationVersion(2, 0, 2));

		timeZoneHr = new SimpleIntegerProperty();
		timeZoneMin = new SimpleIntegerProperty();

		ledOn = new SimpleBooleanProperty();
		powerMode = new SimpleStringProperty();
		enableSat = new SimpleBooleanProperty();
		enableLeo = new SimpleBooleanProperty();
		powerSave = new SimpleBooleanProperty();
		wakeup = new SimpleStringProperty();
		bufferTimeout = new SimpleIntegerProperty();
		gpsUpdate = new SimpleIntegerProperty();

		hasCell = new SimpleBooleanProperty();
		hasWan = new SimpleBooleanProperty();
		hasLeo = new SimpleBooleanProperty();
		hasFtp = new SimpleBooleanProperty();
		hasAccelerometer = new SimpleBooleanProperty();
		hasAsciiTerminal = new SimpleBooleanProperty();
		hasRemoteEthernet = new SimpleBooleanProperty();
		hasLocalEthernet = new SimpleBooleanProperty();
		hasGrabSerial = new SimpleBooleanProperty();
		hasOneShot = new SimpleBooleanProperty();
		hasSsh = new SimpleBooleanProperty();

		// reset never sets variant or version, so it cannot trigger update even after the
		// listeners are attached.
		reset();

		// Fires when a value not equal to the old one is set. Changing fields inside the same
		// HardwareVariant object does not fire it.
		variant.addListener(new ChangeListener<Object>()
		{
			@Override
			public void changed(ObservableValue observable,
			    Object oldValue, Object newValue)
			{
				update();
			}
		});

		// For example, setting version 1.4.5 while the variant is 4 runs update and turns
		// hasLocalEthernet on.
		version.addListener(new ChangeListener<Object>()
		{
			@Override
			public void changed(ObservableValue observable,
			    Object oldValue, Object newValue)
			{
				update();
			}
		});
	}

	/**
	 * These defaults turn on every feature flag except hasAccelerometer. reset does not call
	 * update, so the flags keep these defaults until variant or version changes or update is
	 * called.
	 */
	public void reset()
	{
		timeZoneHr.set(-7);
		timeZoneMin.set(0);
		ledOn.set(false);
		powerMode.set("MobilePowered");
		enableSat.set(true);
		enableLeo.set(false);
		powerSave.set(false);
		wakeup.set("5_seconds");
		bufferTimeout.set(10);
		gpsUpdate.set(0);

		hasCell.set(true);
		hasWan.set(true);
		hasLeo.set(true);
		hasFtp.set(true);
		hasAccelerometer.set(false);
		hasAsciiTerminal.set(true);
		hasRemoteEthernet.set(true);
		hasLocalEthernet.set(true);
		hasGrabSerial.set(true);
		hasOneShot.set(true);
		hasSsh.set(true);
	}

	// this can change at any time because of version
	public void update()
	{
		// The Model is needed only by the variant 2 and 5 branches, which change settings outside
		// this object.
		Model model = Model.getInstance();

		logger.trace("variant " + variant.get().getVariant());
		// Each branch sets the flags for its variant code. A code outside 1 to 5 matches no
		// branch, so the flags keep whatever values they already held.
		if (variant.get().getVariant() == 1) {
			hasSsh.set(false);
			hasCell.set(false);
			hasWan.set(false);
			hasLeo.set(true);
			hasFtp.set(false);
			hasAccelerometer.set(false);
			hasAsciiTerminal.set(true);
			hasRemoteEthernet.set(false);
			hasLocalEthernet.set(false);
			hasGrabSerial.set(true);
			hasOneShot.set(true);
		}
		else if (variant.get().getVariant() == 2) {
			hasSsh.set(false);
			hasCell.set(false);
			hasWan.set(false);
			hasLeo.set(true);
			hasFtp.set(false);
			hasAccelerometer.set(true);
			hasAsciiTerminal.set(true);
			hasRemoteEthernet.set(false);
			hasLocalEthernet.set(false);
			hasGrabSerial.set(true);
			hasOneShot.set(true);
			// Variant 2 also sets the onboard I/O entry at index 3 to "Disabled". No branch sets
			// it back, and model.onboardIo must hold at least four entries for this get to
			// succeed.
			model.onboardIo.get(3).type.set("Disabled");
		}
		else if (variant.get().getVariant() == 3) {
			// Variant 3 differs from variant 2 by having cellular and FTP, and it leaves the
			// onboard I/O untouched.
			hasSsh.set(false);
			hasCell.set(true);
			hasWan.set(false);
			hasLeo.set(true);
			hasFtp.set(true);
			hasAccelerometer.set(true);
			hasAsciiTerminal.set(true);
			hasRemoteEthernet.set(false);
			hasLocalEthernet.set(false);
			hasGrabSerial.set(true);
			hasOneShot.set(true);
		}
		else if (variant.get().getVariant() == 4) {
			hasSsh.set(true);
			hasCell.set(true);
			hasWan.set(false);
			hasLeo.set(true);
			hasFtp.set(true);
			hasAccelerometer.set(false);
			hasAsciiTerminal.set(true);
			hasRemoteEthernet.set(true);
			hasGrabSerial.set(true);
			hasOneShot.set(true);
			// Local Ethernet on variant 4 depends on firmware: 1.4.5 or later turns it on, and
			// anything earlier turns it off. This is why a version change also runs update.
			if (version.get().compareTo(new ApplicationVersion(1, 4, 5)) >= 0)
				hasLocalEthernet.set(true);
			else
				hasLocalEthernet.set(false);
		}
		else if (variant.get().getVariant() == 5) {
			hasSsh.set(true);
			hasCell.set(true);
			hasWan.set(true);
			// Variant 5 has no LEO, so the LEO enable setting is forced off along with the flag.
			enableLeo.set(false);
			hasLeo.set(false);
			hasFtp.set(true);
			hasAccelerometer.set(false);
			hasAsciiTerminal.set(true);
			hasRemoteEthernet.set(true);
			hasGrabSerial.set(true);
			hasOneShot.set(false);
			// Marking one-shot as absent also clears the Model's one-shot enable. No branch turns
			// it back on.
			model.oneShot.enable.set(false);
			// For example, the default version 2.0.2 compares at or above 2.0.0, so variant 5 gets
			// local Ethernet.
			if (version.get().compareTo(new ApplicationVersion(2, 0, 0)) >= 0)
				hasLocalEthernet.set(true);
			else
				hasLocalEthernet.set(false);
		}
	}
}
