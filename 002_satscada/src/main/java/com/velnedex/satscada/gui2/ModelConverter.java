/*
 * Copies device configuration in both directions between the plain Pojo data objects and the Model
 * singleton, whose fields are JavaFX-style properties. toModel writes a Pojo into
 * Model.getInstance(): it sets fixed sections and fixed-size lists in place, and rebuilds the tag,
 * call-out and poll lists from scratch. fromModel reads the same singleton and builds a new Pojo
 * section by section. A few values change form on the way: a register of 0 becomes a cleared
 * regEnable flag, call-out seconds become hour/minute/second fields with -1 meaning disabled, an
 * analog format index becomes a format string, and two scaling booleans become one scaling string.
 * Both methods index the repeated sections by fixed counts, so either list side must hold at least
 * that many entries.
 */
package com.velnedex.satscada.gui2;

import com.velnedex.satscada.common.ApplicationVersion;
import com.velnedex.satscada.common.HardwareVariant;
import com.velnedex.satscada.model.Callout;
import com.velnedex.satscada.model.Model;
import com.velnedex.satscada.model.Poll;
import com.velnedex.satscada.model.TransformAnalog;
import com.velnedex.satscada.model.TransformDigital;
import com.velnedex.satscada.pojo.Accelerometer;
import com.velnedex.satscada.pojo.AlarmIO;
import com.velnedex.satscada.pojo.AsciiTerminal;
import com.velnedex.satscada.pojo.CalloutControl;
import com.velnedex.satscada.pojo.Cell;
import com.velnedex.satscada.pojo.ComEthernet;
import com.velnedex.satscada.pojo.ComSerial;
import com.velnedex.satscada.pojo.Ftp;
import com.velnedex.satscada.pojo.GrabSerial;
import com.velnedex.satscada.pojo.IpMuxEth;
import com.velnedex.satscada.pojo.IpMuxOta;
import com.velnedex.satscada.pojo.IpSlaveEth;
import com.velnedex.satscada.pojo.IpSlaveOta;
import com.velnedex.satscada.pojo.OnboardIo;
import com.velnedex.satscada.pojo.OneShot;
import com.velnedex.satscada.pojo.PingControl;
import com.velnedex.satscada.pojo.Pojo;
import com.velnedex.satscada.pojo.PollBuiltin;
import com.velnedex.satscada.pojo.PollExternal;
import com.velnedex.satscada.pojo.PollOnboard;
import com.velnedex.satscada.pojo.PollTag;
import com.velnedex.satscada.pojo.SerialMux;
import com.velnedex.satscada.pojo.SerialSlave;
import com.velnedex.satscada.pojo.TagAnalog;
import com.velnedex.satscada.pojo.TagDigital;
import com.velnedex.satscada.pojo.VirtualSerial;
import com.velnedex.satscada.pojo.Wan;
import com.velnedex.satscada.pojo.Warmup;

import java.util.ArrayList;

import javafx.beans.property.SimpleIntegerProperty;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds only static conversion methods and keeps no per-call state; all state lives in the Model
 * singleton.
 */
public class ModelConverter {
  private static final Logger logger = LogManager.getLogger();

  /**
   * Overwrites the singleton in place, so a failure partway leaves the earlier sections already
   * updated. Every Pojo section must be non-null. The fixed-size Model lists (comSerial,
   * comEthernet, onboardIo and the like) must already hold their entries, because this method
   * calls get(i) on them and never adds to them.
   */
  public static void toModel( Pojo pojo ) throws Exception {
    // Convert POJO class to Model class.
    Model m = Model.getInstance();
    m.configId = pojo.configId;
    // The variant is rebuilt from its string form first, and only then is the raw sub-variant
    // applied to whatever m.system.variant holds.
    m.setHardwareVariant( new HardwareVariant( pojo.system.variant ) );
    // Integer.valueOf throws NumberFormatException when subVariant is not a decimal integer, and
    // the conversion stops there. fromModel writes the raw variant back with String.valueOf, so a
    // raw value of 3 travels as "3" and returns as 3.
    m.system.variant.get().setRawVariant( Integer.valueOf( pojo.system.subVariant ) );
    // The version string is parsed into an ApplicationVersion; fromModel writes it back through
    // getFullVersion.
    m.system.version.set( new ApplicationVersion( pojo.system.version ) );
    m.system.timeZoneHr.set( pojo.system.timeZoneHr );
    m.system.timeZoneMin.set( pojo.system.timeZoneMin );
    m.system.ledOn.set( pojo.system.ledOn );
    m.system.powerMode.set( pojo.system.powerMode );
    m.system.enableSat.set( pojo.system.enableSat );
    m.system.enableLeo.set( pojo.system.enableLeo );
    m.system.wakeup.set( pojo.system.wakeup );
    m.system.bufferTimeout.set( pojo.system.bufferTimeout );
    m.system.gpsUpdate.set( pojo.system.gpsUpdate );

    m.cell.enable.set( pojo.cell.enable );
    m.cell.apn.set( pojo.cell.apn );
    m.cell.address.set( pojo.cell.address );
    m.cell.port.set( pojo.cell.port );
    m.cell.delay.set( pojo.cell.delay );
    m.cell.restart.set( pojo.cell.restart );
    m.cell.interval.set( pojo.cell.interval );

    m.wan.enable.set( pojo.wan.enable );
    m.wan.address.set( pojo.wan.address );
    m.wan.port.set( pojo.wan.port );

    m.ftp.enable.set( pojo.ftp.enable );
    m.ftp.host.set( pojo.ftp.host );
    m.ftp.username.set( pojo.ftp.username );
    m.ftp.password.set( pojo.ftp.password );
    m.ftp.delay.set( pojo.ftp.delay );
    m.ftp.routing.set( pojo.ftp.routing );

    m.accelerometer.enable.set( pojo.accelerometer.enable );
    m.accelerometer.threshold.set( pojo.accelerometer.threshold );
    m.accelerometer.checkInterval.set( pojo.accelerometer.checkInterval );
    m.accelerometer.debounceCount.set( pojo.accelerometer.debounceCount );

    m.asciiTerminal.enable.set( pojo.asciiTerminal.enable );
    m.asciiTerminal.delay.set( pojo.asciiTerminal.delay );
    m.asciiTerminal.autoScroll.set( pojo.asciiTerminal.autoScroll );

    // Exactly two serial ports are copied. A Pojo list shorter than two throws
    // IndexOutOfBoundsException, and any extra entries are ignored.
    for ( int i = 0; i < 2; i++ ) {
      m.comSerial.get( i ).baudRate.set( pojo.comSerial.get( i ).baudRate );
      m.comSerial.get( i ).parity.set( pojo.comSerial.get( i ).parity );
      m.comSerial.get( i ).data.set( pojo.comSerial.get( i ).data );
      m.comSerial.get( i ).stop.set( pojo.comSerial.get( i ).stop );
      m.comSerial.get( i ).timeout.set( pojo.comSerial.get( i ).timeout );
      m.comSerial.get( i ).delay.set( pojo.comSerial.get( i ).delay );
    }
    // Exactly three Ethernet entries are copied, by index, into the existing Model elements.
    for ( int i = 0; i < 3; i++ ) {
      m.comEthernet.get( i ).protocol.set( pojo.comEthernet.get( i ).protocol );
      m.comEthernet.get( i ).ipAddress.set( pojo.comEthernet.get( i ).ipAddress );
      m.comEthernet.get( i ).port.set( pojo.comEthernet.get( i ).port );
      m.comEthernet.get( i ).timeout.set( pojo.comEthernet.get( i ).timeout );
    }
    // Exactly four onboard I/O entries are copied; entries beyond index 3 in the Pojo are ignored.
    for ( int i = 0; i < 4; i++ ) {
      m.onboardIo.get( i ).type.set( pojo.onboardIo.get( i ).type );
      m.onboardIo.get( i ).mode.set( pojo.onboardIo.get( i ).mode );
      m.onboardIo.get( i ).invert.set( pojo.onboardIo.get( i ).invert );
      m.onboardIo.get( i ).base.set( pojo.onboardIo.get( i ).base );
      m.onboardIo.get( i ).duration.set( pojo.onboardIo.get( i ).duration );
    }

    m.warmup.enable.set( pojo.warmup.enable );
    m.warmup.doPort.set( pojo.warmup.doPort );
    m.warmup.alwaysOn.set( pojo.warmup.alwaysOn );
    m.warmup.warmupTime.set( pojo.warmup.warmupTime );
    m.warmup.postPollDelay.set( pojo.warmup.postPollDelay );

    // Only the individual alarm flags and ports are loaded here. The combined pojo.system.alarmio
    // flag that fromModel derives is never read back.
    m.alarmIO.beacon.set( pojo.alarmIO.beacon );
    m.alarmIO.beaconPort.set( pojo.alarmIO.beaconPort );
    m.alarmIO.horn.set( pojo.alarmIO.horn );
    m.alarmIO.hornPort.set( pojo.alarmIO.hornPort );
    m.alarmIO.ack.set( pojo.alarmIO.ack );
    m.alarmIO.ackPort.set( pojo.alarmIO.ackPort );
    m.alarmIO.bypass.set( pojo.alarmIO.bypass );
    m.alarmIO.bypassInput.set( pojo.alarmIO.bypassInput );
    m.alarmIO.hasOutput.set( pojo.alarmIO.hasOutput );
    m.alarmIO.bypassOutput.set( pojo.alarmIO.bypassOutput );

    m.grabSerial.enable.set( pojo.grabSerial.enable );
    m.grabSerial.port.set( pojo.grabSerial.port );
    m.grabSerial.delay.set( pojo.grabSerial.delay );
    m.grabSerial.maxSize.set( pojo.grabSerial.maxSize );
    m.grabSerial.flowControl.set( pojo.grabSerial.flowControl );
    m.grabSerial.prefix.set( pojo.grabSerial.prefix );
    m.grabSerial.metaData.set( pojo.grabSerial.metaData );

    m.oneShot.enable.set( pojo.oneShot.enable );
    m.oneShot.port.set( pojo.oneShot.port );
    m.oneShot.invert.set( pojo.oneShot.invert );
    m.oneShot.delay.set( pojo.oneShot.delay );
    m.oneShot.interval.set( pojo.oneShot.interval );

    // Three OTA mux entries and, below, three Ethernet mux entries are copied by index. The
    // Ethernet variant also carries a delay field.
    for ( int i = 0; i < 3; i++ ) {
      m.ipMuxOta.get( i ).enable.set( pojo.ipMuxOta.get( i ).enable );
      m.ipMuxOta.get( i ).protocol.set( pojo.ipMuxOta.get( i ).protocol );
      m.ipMuxOta.get( i ).otaPort.set( pojo.ipMuxOta.get( i ).otaPort );
      m.ipMuxOta.get( i ).comPort.set( pojo.ipMuxOta.get( i ).comPort );
      m.ipMuxOta.get( i ).rtuEnable.set( pojo.ipMuxOta.get( i ).rtuEnable );
      m.ipMuxOta.get( i ).rtuId.set( pojo.ipMuxOta.get( i ).rtuId );
    }
    for ( int i = 0; i < 3; i++ ) {
      m.ipMuxEth.get( i ).enable.set( pojo.ipMuxEth.get( i ).enable );
      m.ipMuxEth.get( i ).protocol.set( pojo.ipMuxEth.get( i ).protocol );
      m.ipMuxEth.get( i ).ipPort.set( pojo.ipMuxEth.get( i ).ipPort );
      m.ipMuxEth.get( i ).comPort.set( pojo.ipMuxEth.get( i ).comPort );
      m.ipMuxEth.get( i ).rtuEnable.set( pojo.ipMuxEth.get( i ).rtuEnable );
      m.ipMuxEth.get( i ).rtuId.set( pojo.ipMuxEth.get( i ).rtuId );
      m.ipMuxEth.get( i ).delay.set( pojo.ipMuxEth.get( i ).delay );
    }

    m.serialMux.enable.set( pojo.serialMux.enable );
    m.serialMux.srcPort.set( pojo.serialMux.srcPort );
    m.serialMux.dstPort.set( pojo.serialMux.dstPort );
    m.serialMux.rtuEnable.set( pojo.serialMux.rtuEnable );
    m.serialMux.rtuId.set( pojo.serialMux.rtuId );

    // Two virtual serial entries are copied, including the override flag and its value.
    for ( int i = 0; i < 2; i++ ) {
      m.virtualSerial.get( i ).enable.set( pojo.virtualSerial.get( i ).enable );
      m.virtualSerial.get( i ).otaPort.set( pojo.virtualSerial.get( i ).otaPort );
      m.virtualSerial.get( i ).ipPort.set( pojo.virtualSerial.get( i ).ipPort );
      m.virtualSerial.get( i ).comPort.set( pojo.virtualSerial.get( i ).comPort );
      m.virtualSerial.get( i ).routing.set( pojo.virtualSerial.get( i ).routing );
      m.virtualSerial.get( i ).overrideEnable.set( pojo.virtualSerial.get( i ).overrideEnable );
      m.virtualSerial.get( i ).override.set( pojo.virtualSerial.get( i ).override );
    }

    // The slave sections follow the same fixed counts: three OTA, three Ethernet and two serial.
    // Each is copied field by field into the existing Model elements.
    for ( int i = 0; i < 3; i++ ) {
      m.ipSlaveOta.get( i ).enable.set( pojo.ipSlaveOta.get( i ).enable );
      m.ipSlaveOta.get( i ).protocol.set( pojo.ipSlaveOta.get( i ).protocol );
      m.ipSlaveOta.get( i ).otaPort.set( pojo.ipSlaveOta.get( i ).otaPort );
      m.ipSlaveOta.get( i ).rtuId.set( pojo.ipSlaveOta.get( i ).rtuId );
    }
    for ( int i = 0; i < 3; i++ ) {
      m.ipSlaveEth.get( i ).enable.set( pojo.ipSlaveEth.get( i ).enable );
      m.ipSlaveEth.get( i ).protocol.set( pojo.ipSlaveEth.get( i ).protocol );
      m.ipSlaveEth.get( i ).ipPort.set( pojo.ipSlaveEth.get( i ).ipPort );
      m.ipSlaveEth.get( i ).rtuId.set( pojo.ipSlaveEth.get( i ).rtuId );
      m.ipSlaveEth.get( i ).delay.set( pojo.ipSlaveEth.get( i ).delay );
    }
    for ( int i = 0; i < 2; i++ ) {
      m.serialSlave.get( i ).enable.set( pojo.serialSlave.get( i ).enable );
      m.serialSlave.get( i ).port.set( pojo.serialSlave.get( i ).port );
      m.serialSlave.get( i ).rtuId.set( pojo.serialSlave.get( i ).rtuId );
    }

    // populate tags.
    m.tag.clear();
    // Tags are rebuilt from scratch. An entry that is neither a TagAnalog nor a TagDigital is
    // skipped without error, so after such a skip a Model index no longer matches the Pojo index
    // of the same tag.
    for ( int i = 0; i < pojo.tag.size(); i++ ) {
      if ( pojo.tag.get( i ) instanceof TagAnalog ) {
        TagAnalog tp = (TagAnalog) pojo.tag.get( i );
        com.velnedex.satscada.model.TagAnalog tm = new com.velnedex.satscada.model.TagAnalog();
        tm.tagId.set( tp.tagId );
        tm.alarm.set( tp.alarm );
        tm.change.set( tp.change );
        tm.delay.set( tp.delay );
        tm.enable.set( tp.enable );
        tm.hi.set( tp.hi );
        tm.hiHigh.set( tp.hiHigh );
        tm.lo.set( tp.lo );
        tm.loLow.set( tp.loLow );
        tm.name.set( tp.name );
        tm.range.set( tp.range );
        // Any register value of 0 or below means no register. For example, a Pojo register of 0
        // gives regEnable false with register 40001 in the property. fromModel then writes 0 back
        // while regEnable is false, so 40001 does not reach the Pojo.
        if ( tp.register > 0 ) {
          tm.regEnable.set( true );
          tm.register.set( tp.register );
        } else {
          tm.regEnable.set( false );
          tm.register.set( 40001 );
        }
        tm.sup.set( tp.sup );
        // A null inbound transform leaves tm.inbound as the freshly built model tag has it.
        if ( tp.inbound != null ) {
          tm.inbound = new TransformAnalog();
          tm.inbound.clip.set( tp.inbound.clip );
          tm.inbound.clipMax.set( tp.inbound.clipMax );
          tm.inbound.clipMin.set( tp.inbound.clipMin );
          tm.inbound.deci.set( tp.inbound.deci );
          tm.inbound.digits.set( tp.inbound.digits );
          // The stored format is an index into formatList. A value outside the array throws
          // ArrayIndexOutOfBoundsException. fromModel turns the string back into an index with
          // ArrayUtils.indexOf.
          tm.inbound.format.set( TransformAnalog.formatList[tp.inbound.format] );
          tm.inbound.formatter.set( tp.inbound.formatter );
          tm.inbound.hiEng.set( tp.inbound.hiEng );
          tm.inbound.hiRaw.set( tp.inbound.hiRaw );
          // Scaling starts as "None", and linear is checked before infer. So linear=true with
          // infer=true yields "Linear", and fromModel then saves linear=true, infer=false.
          tm.inbound.scaling.set( "None" );
          if ( tp.inbound.linear )
            tm.inbound.scaling.set( "Linear" );
          else if ( tp.inbound.infer )
            tm.inbound.scaling.set( "Infer" );
          tm.inbound.loEng.set( tp.inbound.loEng );
          tm.inbound.loRaw.set( tp.inbound.loRaw );
        }
        // Outbound uses the same mapping as inbound, including the format lookup and the
        // linear-before-infer rule.
        if ( tp.outbound != null ) {
          tm.outbound = new TransformAnalog();
          tm.outbound.clip.set( tp.outbound.clip );
          tm.outbound.clipMax.set( tp.outbound.clipMax );
          tm.outbound.clipMin.set( tp.outbound.clipMin );
          tm.outbound.deci.set( tp.outbound.deci );
          tm.outbound.digits.set( tp.outbound.digits );
          tm.outbound.format.set( TransformAnalog.formatList[tp.outbound.format] );
          tm.outbound.formatter.set( tp.outbound.formatter );
          tm.outbound.hiEng.set( tp.outbound.hiEng );
          tm.outbound.hiRaw.set( tp.outbound.hiRaw );
          tm.outbound.scaling.set( "None" );
          if ( tp.outbound.linear )
            tm.outbound.scaling.set( "Linear" );
          else if ( tp.outbound.infer )
            tm.outbound.scaling.set( "Infer" );
          tm.outbound.loEng.set( tp.outbound.loEng );
          tm.outbound.loRaw.set( tp.outbound.loRaw );
        }
        tm.units.set( tp.units );
        m.tag.add( tm );
      } else if ( pojo.tag.get( i ) instanceof TagDigital ) {
        TagDigital tp = (TagDigital) pojo.tag.get( i );
        com.velnedex.satscada.model.TagDigital tm = new com.velnedex.satscada.model.TagDigital();
        tm.tagId.set( tp.tagId );
        tm.alarm.set( tp.alarm );
        tm.aval.set( tp.aval );
        tm.delay.set( tp.delay );
        tm.enable.set( tp.enable );
        tm.name.set( tp.name );
        tm.range.set( tp.range );
        tm.change.set( tp.change );
        // Digital tags use the same register rule as analog tags, but the value kept while
        // disabled is 1. Saving with regEnable false still writes 0.
        if ( tp.register > 0 ) {
          tm.regEnable.set( true );
          tm.register.set( tp.register );
        } else {
          tm.regEnable.set( false );
          tm.register.set( 1 );
        }
        tm.state0.set( tp.state0 );
        tm.state1.set( tp.state1 );
        tm.sup.set( tp.sup );
        // Digital transforms carry only the ibit and invert fields. Null transforms leave the
        // model tag's own defaults.
        if ( tp.inbound != null ) {
          tm.inbound = new TransformDigital();
          tm.inbound.ibit.set( tp.inbound.ibit );
          tm.inbound.invert.set( tp.inbound.invert );
        }
        if ( tp.outbound != null ) {
          tm.outbound = new TransformDigital();
          tm.outbound.ibit.set( tp.outbound.ibit );
          tm.outbound.invert.set( tp.outbound.invert );
        }
        m.tag.add( tm );
      }
    }

    // Call-out settings.
    m.calloutControl.enable.set( pojo.calloutControl.enable );
    // Call-out control values are copied straight across, with no checks on range.
    m.calloutControl.interval.set( pojo.calloutControl.interval );
    m.calloutControl.limit.set( pojo.calloutControl.limit );

    // Call-out List.
    m.callout.clear();
    // The list was just cleared, so get(i) is always the Callout appended at the top of this
    // iteration.
    for ( int i = 0; i < pojo.callout.size(); i++ ) {
      m.callout.add( new Callout() );
      m.callout.get( i ).calloutId.set( pojo.callout.get( i ).calloutId );
      m.callout.get( i ).name.set( pojo.callout.get( i ).name );
      int time = pojo.callout.get( i ).time;
      // The time is a count of seconds, and -1 disables it while leaving the hour, minute and
      // second properties at their Callout defaults. For example, 3725 gives 1 h 2 m 5 s. There is
      // no wrap at 24 hours, so 90000 gives 25 h 0 m 0 s. A negative value other than -1, such as
      // -5, gives 0 h 0 m -5 s under Java's truncating division.
      if ( time == -1 ) {
        m.callout.get( i ).timeEnable.set( false );
      } else {
        int hr = time / 3600;
        int min = (time % 3600) / 60;
        int sec = (time % 60);
        m.callout.get( i ).timeEnable.set( true );
        m.callout.get( i ).timeHr.set( hr );
        m.callout.get( i ).timeMin.set( min );
        m.callout.get( i ).timeSec.set( sec );
      }
      int interval = pojo.callout.get( i ).interval;
      // The interval is split the same way, and -1 again means disabled. For example, 90 gives 0 h
      // 1 m 30 s.
      if ( interval == -1 ) {
        m.callout.get( i ).intervalEnable.set( false );
      } else {
        int hr = interval / 3600;
        int min = (interval % 3600) / 60;
        int sec = interval % 60;
        m.callout.get( i ).intervalEnable.set( true );
        m.callout.get( i ).intervalHr.set( hr );
        m.callout.get( i ).intervalMin.set( min );
        m.callout.get( i ).intervalSec.set( sec );
      }
      // Each tag number is wrapped in its own SimpleIntegerProperty and appended in order to the
      // new Callout's tag list.
      for ( int j = 0; j < pojo.callout.get( i ).tags.size(); j++ ) {
        m.callout.get( i ).tags.add( new SimpleIntegerProperty( pojo.callout.get( i ).tags.get( j ) ) );
      }
    }

    // Poll List.
    m.poll.clear();
    // Polls are rebuilt from scratch. The enable, pollId and statusId values go through
    // properties, while pollInterval and startTime are copied by plain assignment.
    for ( int i = 0; i < pojo.poll.size(); i++ ) {
      Poll p = new Poll();
      p.enable.set( pojo.poll.get( i ).enable );
      p.pollId.set( pojo.poll.get( i ).pollId );
      p.statusId.set( pojo.poll.get( i ).statusId );
      p.pollInterval = pojo.poll.get( i ).pollInterval;
      p.startTime = pojo.poll.get( i ).startTime;

      // The source is rebuilt according to its runtime type. A type matching none of the four
      // branches, or null, leaves p.src as the new Poll sets it.
      if ( pojo.poll.get( i ).src instanceof PollBuiltin ) {
        com.velnedex.satscada.model.PollBuiltin m2 = new com.velnedex.satscada.model.PollBuiltin();
        PollBuiltin p2 = (PollBuiltin) pojo.poll.get( i ).src;
        m2.id = p2.id;
        p.src = m2;
      } else if ( pojo.poll.get( i ).src instanceof PollOnboard ) {
        com.velnedex.satscada.model.PollOnboard m2 = new com.velnedex.satscada.model.PollOnboard();
        PollOnboard p2 = (PollOnboard) pojo.poll.get( i ).src;
        m2.pin = p2.pin;
        p.src = m2;
      } else if ( pojo.poll.get( i ).src instanceof PollExternal ) {
        com.velnedex.satscada.model.PollExternal m2 = new com.velnedex.satscada.model.PollExternal();
        PollExternal p2 = (PollExternal) pojo.poll.get( i ).src;
        m2.fc = p2.fc;
        m2.numReg = p2.numReg;
        m2.port = p2.port;
        m2.reg = p2.reg;
        m2.regLen = p2.regLen;
        m2.rtuId = p2.rtuId;
        m2.slvReg = p2.slvReg;
        m2.timeout = p2.timeout;
        m2.tries = p2.tries;
        p.src = m2;
      } else if ( pojo.poll.get( i ).src instanceof PollTag ) {
        // The PollTag tag numbers are added one by one to the list that the new model PollTag
        // holds.
        PollTag p2 = (PollTag) pojo.poll.get( i ).src;
        com.velnedex.satscada.model.PollTag m2 = new com.velnedex.satscada.model.PollTag();
        m2.analog = p2.analog;
        for ( Integer iTag : p2.tagId )
          m2.tagId.add( iTag );
        p.src = m2;
      }
      // The destination has no built-in branch, so a built-in destination is treated like any
      // unmatched type and p.dst keeps the new Poll's default.
      if ( pojo.poll.get( i ).dst instanceof PollOnboard ) {
        com.velnedex.satscada.model.PollOnboard m2 = new com.velnedex.satscada.model.PollOnboard();
        PollOnboard p2 = (PollOnboard) pojo.poll.get( i ).dst;
        m2.pin = p2.pin;
        p.dst = m2;
      } else if ( pojo.poll.get( i ).dst instanceof PollExternal ) {
        com.velnedex.satscada.model.PollExternal m2 = new com.velnedex.satscada.model.PollExternal();
        PollExternal p2 = (PollExternal) pojo.poll.get( i ).dst;
        m2.fc = p2.fc;
        m2.numReg = p2.numReg;
        m2.port = p2.port;
        m2.reg = p2.reg;
        m2.regLen = p2.regLen;
        m2.rtuId = p2.rtuId;
        m2.slvReg = p2.slvReg;
        m2.timeout = p2.timeout;
        m2.tries = p2.tries;
        p.dst = m2;
      } else if ( pojo.poll.get( i ).dst instanceof PollTag ) {
        PollTag p2 = (PollTag) pojo.poll.get( i ).dst;
        com.velnedex.satscada.model.PollTag m2 = new com.velnedex.satscada.model.PollTag();
        m2.analog = p2.analog;
        for ( Integer iTag : p2.tagId )
          m2.tagId.add( iTag );
        p.dst = m2;
      }
      m.poll.add( p );
    }
    // Only pingMax is taken from the ping section.
    m.pingControl.pingMax.set( pojo.pingControl.pingMax );
  }

  /**
   * Builds a new Pojo on each call, reading only the singleton; every section object and list is
   * created here. The fixed-size Model lists must hold at least the counts used below, and the
   * variant and version properties must hold non-null values.
   */
  public static Pojo fromModel() throws Exception {
    // Convert Model class to POJO class.
    Model m = Model.getInstance();

    Pojo pojo = new Pojo();
    pojo.configId = m.configId;
    pojo.system = new com.velnedex.satscada.pojo.System();
    // The variant is saved as its string form and the raw sub-variant as a decimal string. These
    // are the two inputs toModel rebuilds them from.
    pojo.system.variant = m.system.variant.get().toString();
    pojo.system.subVariant = String.valueOf( m.system.variant.get().getRawVariant() );
    // getFullVersion gives the string that toModel passes to the ApplicationVersion constructor.
    pojo.system.version = m.system.version.get().getFullVersion();
    pojo.system.timeZoneHr = m.system.timeZoneHr.get();
    pojo.system.timeZoneMin = m.system.timeZoneMin.get();
    pojo.system.ledOn = m.system.ledOn.get();
    pojo.system.powerMode = m.system.powerMode.get();
    pojo.system.enableSat = m.system.enableSat.get();
    pojo.system.enableLeo = m.system.enableLeo.get();
    pojo.system.wakeup = m.system.wakeup.get();
    pojo.system.bufferTimeout = m.system.bufferTimeout.get();
    pojo.system.gpsUpdate = m.system.gpsUpdate.get();

    pojo.cell = new Cell();
    pojo.cell.enable = m.cell.enable.get();
    pojo.cell.apn = m.cell.apn.get();
    pojo.cell.address = m.cell.address.get();
    pojo.cell.port = m.cell.port.get();
    pojo.cell.delay = m.cell.delay.get();
    pojo.cell.restart = m.cell.restart.get();
    pojo.cell.interval = m.cell.interval.get();

    pojo.wan = new Wan();
    pojo.wan.enable = m.wan.enable.get();
    pojo.wan.address = m.wan.address.get();
    pojo.wan.port = m.wan.port.get();

    pojo.ftp = new Ftp();
    pojo.ftp.enable = m.ftp.enable.get();
    pojo.ftp.host = m.ftp.host.get();
    pojo.ftp.username = m.ftp.username.get();
    pojo.ftp.password = m.ftp.password.get();
    pojo.ftp.delay = m.ftp.delay.get();
    pojo.ftp.routing = m.ftp.routing.get();

    pojo.accelerometer = new Accelerometer();
    pojo.accelerometer.enable = m.accelerometer.enable.get();
    pojo.accelerometer.threshold = m.accelerometer.threshold.get();
    pojo.accelerometer.checkInterval = m.accelerometer.checkInterval.get();
    pojo.accelerometer.debounceCount = m.accelerometer.debounceCount.get();

    pojo.asciiTerminal = new AsciiTerminal();
    pojo.asciiTerminal.enable = m.asciiTerminal.enable.get();
    pojo.asciiTerminal.delay = m.asciiTerminal.delay.get();
    pojo.asciiTerminal.autoScroll = m.asciiTerminal.autoScroll.get();

    // Lists are built in a different order than toModel reads them. Each section is independent,
    // so the order does not matter.
    pojo.comEthernet = new ArrayList<ComEthernet>();
    for ( int i = 0; i < 3; i++ ) {
      ComEthernet eth = new ComEthernet();
      eth.protocol = m.comEthernet.get( i ).protocol.get();
      eth.ipAddress = m.comEthernet.get( i ).ipAddress.get();
      eth.port = m.comEthernet.get( i ).port.get();
      eth.timeout = m.comEthernet.get( i ).timeout.get();
      pojo.comEthernet.add( eth );
    }
    pojo.comSerial = new ArrayList<ComSerial>();
    for ( int i = 0; i < 2; i++ ) {
      ComSerial serial = new ComSerial();
      serial.baudRate = m.comSerial.get( i ).baudRate.get();
      serial.parity = m.comSerial.get( i ).parity.get();
      serial.data = m.comSerial.get( i ).data.get();
      serial.stop = m.comSerial.get( i ).stop.get();
      serial.timeout = m.comSerial.get( i ).timeout.get();
      serial.delay = m.comSerial.get( i ).delay.get();
      pojo.comSerial.add( serial );
    }
    pojo.onboardIo = new ArrayList<OnboardIo>();
    for ( int i = 0; i < 4; i++ ) {
      OnboardIo io = new OnboardIo();
      io.type = m.onboardIo.get( i ).type.get();
      io.mode = m.onboardIo.get( i ).mode.get();
      io.invert = m.onboardIo.get( i ).invert.get();
      io.base = m.onboardIo.get( i ).base.get();
      io.duration = m.onboardIo.get( i ).duration.get();
      pojo.onboardIo.add( io );
    }

    pojo.warmup = new Warmup();
    pojo.warmup.enable = m.warmup.enable.get();
    pojo.warmup.doPort = m.warmup.doPort.get();
    pojo.warmup.alwaysOn = m.warmup.alwaysOn.get();
    pojo.warmup.warmupTime = m.warmup.warmupTime.get();
    pojo.warmup.postPollDelay = m.warmup.postPollDelay.get();

    pojo.alarmIO = new AlarmIO();
    pojo.alarmIO.beacon = m.alarmIO.beacon.get();
    pojo.alarmIO.beaconPort = m.alarmIO.beaconPort.get();
    pojo.alarmIO.horn = m.alarmIO.horn.get();
    pojo.alarmIO.hornPort = m.alarmIO.hornPort.get();
    pojo.alarmIO.ack = m.alarmIO.ack.get();
    pojo.alarmIO.ackPort = m.alarmIO.ackPort.get();
    pojo.alarmIO.bypass = m.alarmIO.bypass.get();
    pojo.alarmIO.bypassInput = m.alarmIO.bypassInput.get();
    pojo.alarmIO.hasOutput = m.alarmIO.hasOutput.get();
    pojo.alarmIO.bypassOutput = m.alarmIO.bypassOutput.get();
    // The summary flag is true when any of beacon, horn or bypass is set; ack and hasOutput do not
    // affect it. For example, beacon false, horn false and bypass true gives true.
    pojo.system.alarmio = pojo.alarmIO.beacon || pojo.alarmIO.horn || pojo.alarmIO.bypass;

    pojo.grabSerial = new GrabSerial();
    pojo.grabSerial.enable = m.grabSerial.enable.get();
    pojo.grabSerial.port = m.grabSerial.port.get();
    pojo.grabSerial.delay = m.grabSerial.delay.get();
    pojo.grabSerial.maxSize = m.grabSerial.maxSize.get();
    pojo.grabSerial.flowControl = m.grabSerial.flowControl.get();
    pojo.grabSerial.prefix = m.grabSerial.prefix.get();
    pojo.grabSerial.metaData = m.grabSerial.metaData.get();

    pojo.oneShot = new OneShot();
    pojo.oneShot.enable = m.oneShot.enable.get();
    pojo.oneShot.port = m.oneShot.port.get();
    pojo.oneShot.invert = m.oneShot.invert.get();
    pojo.oneShot.delay = m.oneShot.delay.get();
    pojo.oneShot.interval = m.oneShot.interval.get();

    // Three Ethernet mux entries are written here, including delay, and three OTA mux entries
    // below.
    pojo.ipMuxEth = new ArrayList<IpMuxEth>();
    for ( int i = 0; i < 3; i++ ) {
      IpMuxEth eth = new IpMuxEth();
      eth.enable = m.ipMuxEth.get( i ).enable.get();
      eth.protocol = m.ipMuxEth.get( i ).protocol.get();
      eth.ipPort = m.ipMuxEth.get( i ).ipPort.get();
      eth.comPort = m.ipMuxEth.get( i ).comPort.get();
      eth.rtuEnable = m.ipMuxEth.get( i ).rtuEnable.get();
      eth.rtuId = m.ipMuxEth.get( i ).rtuId.get();
      eth.delay = m.ipMuxEth.get( i ).delay.get();
      pojo.ipMuxEth.add( eth );
    }
    pojo.ipMuxOta = new ArrayList<IpMuxOta>();
    for ( int i = 0; i < 3; i++ ) {
      IpMuxOta ota = new IpMuxOta();
      ota.enable = m.ipMuxOta.get( i ).enable.get();
      ota.protocol = m.ipMuxOta.get( i ).protocol.get();
      ota.otaPort = m.ipMuxOta.get( i ).otaPort.get();
      ota.comPort = m.ipMuxOta.get( i ).comPort.get();
      ota.rtuEnable = m.ipMuxOta.get( i ).rtuEnable.get();
      ota.rtuId = m.ipMuxOta.get( i ).rtuId.get();
      pojo.ipMuxOta.add( ota );
    }

    pojo.serialMux = new SerialMux();
    pojo.serialMux.enable = m.serialMux.enable.get();
    pojo.serialMux.srcPort = m.serialMux.srcPort.get();
    pojo.serialMux.dstPort = m.serialMux.dstPort.get();
    pojo.serialMux.rtuEnable = m.serialMux.rtuEnable.get();
    pojo.serialMux.rtuId = m.serialMux.rtuId.get();

    // Two virtual serial entries are written, with the override flag and value.
    pojo.virtualSerial = new ArrayList<VirtualSerial>();
    for ( int i = 0; i < 2; i++ ) {
      VirtualSerial vs = new VirtualSerial();
      vs.enable = m.virtualSerial.get( i ).enable.get();
      vs.otaPort = m.virtualSerial.get( i ).otaPort.get();
      vs.ipPort = m.virtualSerial.get( i ).ipPort.get();
      vs.comPort = m.virtualSerial.get( i ).comPort.get();
      vs.routing = m.virtualSerial.get( i ).routing.get();
      vs.overrideEnable = m.virtualSerial.get( i ).overrideEnable.get();
      vs.override = m.virtualSerial.get( i ).override.get();
      pojo.virtualSerial.add( vs );
    }

    // The slave sections are written with the same fixed counts that toModel reads: three
    // Ethernet, three OTA and two serial.
    pojo.ipSlaveEth = new ArrayList<IpSlaveEth>();
    for ( int i = 0; i < 3; i++ ) {
      IpSlaveEth eth = new IpSlaveEth();
      eth.enable = m.ipSlaveEth.get( i ).enable.get();
      eth.protocol = m.ipSlaveEth.get( i ).protocol.get();
      eth.ipPort = m.ipSlaveEth.get( i ).ipPort.get();
      eth.rtuId = m.ipSlaveEth.get( i ).rtuId.get();
      eth.delay = m.ipSlaveEth.get( i ).delay.get();
      pojo.ipSlaveEth.add( eth );
    }
    pojo.ipSlaveOta = new ArrayList<IpSlaveOta>();
    for ( int i = 0; i < 3; i++ ) {
      IpSlaveOta ota = new IpSlaveOta();
      ota.enable = m.ipSlaveOta.get( i ).enable.get();
      ota.protocol = m.ipSlaveOta.get( i ).protocol.get();
      ota.otaPort = m.ipSlaveOta.get( i ).otaPort.get();
      ota.rtuId = m.ipSlaveOta.get( i ).rtuId.get();
      pojo.ipSlaveOta.add( ota );
    }
    pojo.serialSlave = new ArrayList<SerialSlave>();
    for ( int i = 0; i < 2; i++ ) {
      SerialSlave serial = new SerialSlave();
      serial.enable = m.serialSlave.get( i ).enable.get();
      serial.port = m.serialSlave.get( i ).port.get();
      serial.rtuId = m.serialSlave.get( i ).rtuId.get();
      pojo.serialSlave.add( serial );
    }

    // populate tags.
    pojo.tag = new ArrayList<>();
    // Only analog and digital model tags are written; a tag of any other type is left out of the
    // Pojo.
    for ( int i = 0; i < m.tag.size(); i++ ) {
      if ( m.tag.get( i ) instanceof com.velnedex.satscada.model.TagAnalog ) {
        com.velnedex.satscada.model.TagAnalog tm = (com.velnedex.satscada.model.TagAnalog) m.tag.get( i );
        TagAnalog tp = new TagAnalog();
        tp.tagId = tm.tagId.get();
        tp.alarm = tm.alarm.get();
        tp.change = tm.change.get();
        tp.delay = tm.delay.get();
        tp.enable = tm.enable.get();
        tp.hi = tm.hi.get();
        tp.hiHigh = tm.hiHigh.get();
        tp.lo = tm.lo.get();
        tp.loLow = tm.loLow.get();
        tp.name = tm.name.get();
        tp.range = tm.range.get();
        // A disabled register is always saved as 0, whatever the property holds, so toModel reads
        // it back as disabled.
        if ( tm.regEnable.get() ) {
          tp.register = tm.register.get();
        } else {
          tp.register = 0;
        }
        tp.sup = tm.sup.get();
        if ( tm.inbound != null ) {
          tp.inbound = new com.velnedex.satscada.pojo.TransformAnalog();
          tp.inbound.clip = tm.inbound.clip.get();
          tp.inbound.clipMax = tm.inbound.clipMax.get();
          tp.inbound.clipMin = tm.inbound.clipMin.get();
          tp.inbound.deci = tm.inbound.deci.get();
          tp.inbound.digits = tm.inbound.digits.get();
          // ArrayUtils.indexOf uses equals and returns the first matching index, or -1 when the
          // string is not in formatList.
          tp.inbound.format = ArrayUtils.indexOf( TransformAnalog.formatList, tm.inbound.format.get() );
          tp.inbound.formatter = tm.inbound.formatter.get();
          tp.inbound.hiEng = tm.inbound.hiEng.get();
          tp.inbound.hiRaw = tm.inbound.hiRaw.get();
          // The scaling string becomes two flags, and at most one of them is true. "None", or any
          // other string, leaves both false, which toModel maps back to "None".
          tp.inbound.infer = tm.inbound.scaling.get().equals( "Infer" );
          tp.inbound.linear = tm.inbound.scaling.get().equals( "Linear" );
          tp.inbound.loEng = tm.inbound.loEng.get();
          tp.inbound.loRaw = tm.inbound.loRaw.get();
        }
        // Outbound is saved with the same format and scaling rules as inbound.
        if ( tm.outbound != null ) {
          tp.outbound = new com.velnedex.satscada.pojo.TransformAnalog();
          tp.outbound.clip = tm.outbound.clip.get();
          tp.outbound.clipMax = tm.outbound.clipMax.get();
          tp.outbound.clipMin = tm.outbound.clipMin.get();
          tp.outbound.deci = tm.outbound.deci.get();
          tp.outbound.digits = tm.outbound.digits.get();
          tp.outbound.format = ArrayUtils.indexOf( TransformAnalog.formatList, tm.outbound.format.get() );
          tp.outbound.formatter = tm.outbound.formatter.get();
          tp.outbound.hiEng = tm.outbound.hiEng.get();
          tp.outbound.hiRaw = tm.outbound.hiRaw.get();
          tp.outbound.infer = tm.outbound.scaling.get().equals( "Infer" );
          tp.outbound.linear = tm.outbound.scaling.get().equals( "Linear" );
          tp.outbound.loEng = tm.outbound.loEng.get();
          tp.outbound.loRaw = tm.outbound.loRaw.get();
        }
        tp.units = tm.units.get();
        pojo.tag.add( tp );
      } else if ( m.tag.get( i ) instanceof com.velnedex.satscada.model.TagDigital ) {
        com.velnedex.satscada.model.TagDigital tm = (com.velnedex.satscada.model.TagDigital) m.tag.get( i );
        TagDigital tp = new TagDigital();
        tp.tagId = tm.tagId.get();
        tp.alarm = tm.alarm.get();
        tp.aval = tm.aval.get();
        tp.delay = tm.delay.get();
        tp.enable = tm.enable.get();
        tp.name = tm.name.get();
        // The digital register follows the same rule: 0 is saved when regEnable is false.
        if ( tm.regEnable.get() ) {
          tp.register = tm.register.get();
        } else {
          tp.register = 0;
        }
        tp.state0 = tm.state0.get();
        tp.state1 = tm.state1.get();
        tp.sup = tm.sup.get();
        tp.range = tm.range.get();
        tp.change = tm.change.get();
        // A null model transform leaves the Pojo transform as the new TagDigital sets it.
        if ( tm.inbound != null ) {
          tp.inbound = new com.velnedex.satscada.pojo.TransformDigital();
          tp.inbound.ibit = tm.inbound.ibit.get();
          tp.inbound.invert = tm.inbound.invert.get();
        }
        if ( tm.outbound != null ) {
          tp.outbound = new com.velnedex.satscada.pojo.TransformDigital();
          tp.outbound.ibit = tm.outbound.ibit.get();
          tp.outbound.invert = tm.outbound.invert.get();
        }
        pojo.tag.add( tp );
      }
    }

    // Save the Call-out Settings.
    pojo.calloutControl = new CalloutControl();
    // Call-out control values are copied with no checks on range.
    pojo.calloutControl.enable = m.calloutControl.enable.get();
    pojo.calloutControl.interval = m.calloutControl.interval.get();
    pojo.calloutControl.limit = m.calloutControl.limit.get();

    // Call-outs.
    pojo.callout = new ArrayList<com.velnedex.satscada.pojo.Callout>();
    // Each call-out is appended before it is filled, so get(i) refers to the entry just added.
    for ( int i = 0; i < m.callout.size(); i++ ) {
      pojo.callout.add( new com.velnedex.satscada.pojo.Callout() );
      pojo.callout.get( i ).calloutId = m.callout.get( i ).calloutId.get();
      pojo.callout.get( i ).name = m.callout.get( i ).name.get();
      boolean timeEnable = m.callout.get( i ).timeEnable.get();
      // Hours, minutes and seconds are joined into one count of seconds, with no range check. For
      // example, 1 h 2 m 5 s gives 3725, and 25 h gives 90000. When disabled, -1 is written and
      // the stored fields are ignored.
      if ( timeEnable ) {
        int hr = m.callout.get( i ).timeHr.get();
        int min = m.callout.get( i ).timeMin.get();
        int sec = m.callout.get( i ).timeSec.get();
        pojo.callout.get( i ).time = (hr * 3600) + (min * 60) + sec;
      } else {
        pojo.callout.get( i ).time = -1;
      }
      boolean intervalEnable = m.callout.get( i ).intervalEnable.get();
      // The interval is joined the same way, and -1 marks it disabled. For example, 0 h 1 m 30 s
      // gives 90.
      if ( intervalEnable ) {
        int hr = m.callout.get( i ).intervalHr.get();
        int min = m.callout.get( i ).intervalMin.get();
        int sec = m.callout.get( i ).intervalSec.get();
        pojo.callout.get( i ).interval = (hr * 3600) + (min * 60) + sec;
      } else {
        pojo.callout.get( i ).interval = -1;
      }
      // A new list holds the tag numbers unwrapped from their properties, in the same order.
      pojo.callout.get( i ).tags = new ArrayList<Integer>();
      for ( int j = 0; j < m.callout.get( i ).tags.size(); j++ ) {
        pojo.callout.get( i ).tags.add( m.callout.get( i ).tags.get( j ).get() );
      }
    }

    // Polls.
    pojo.poll = new ArrayList<com.velnedex.satscada.pojo.Poll>();
    // The poll header fields are copied the same way toModel reads them: properties through get,
    // and pollInterval and startTime by plain assignment.
    for ( int i = 0; i < m.poll.size(); i++ ) {
      com.velnedex.satscada.pojo.Poll poll = new com.velnedex.satscada.pojo.Poll();
      poll.enable = m.poll.get( i ).enable.get();
      poll.pollId = m.poll.get( i ).pollId.get();
      poll.statusId = m.poll.get( i ).statusId.get();
      poll.pollInterval = m.poll.get( i ).pollInterval;
      poll.startTime = m.poll.get( i ).startTime;

      // A source type that matches none of the four branches, or null, leaves poll.src as the new
      // Pojo Poll sets it.
      if ( m.poll.get( i ).src instanceof com.velnedex.satscada.model.PollBuiltin ) {
        com.velnedex.satscada.model.PollBuiltin m2 = (com.velnedex.satscada.model.PollBuiltin) m.poll.get( i ).src;
        PollBuiltin p2 = new PollBuiltin();
        p2.id = m2.id;
        poll.src = p2;
      } else if ( m.poll.get( i ).src instanceof com.velnedex.satscada.model.PollOnboard ) {
        com.velnedex.satscada.model.PollOnboard m2 = (com.velnedex.satscada.model.PollOnboard) m.poll.get( i ).src;
        PollOnboard p2 = new PollOnboard();
        p2.pin = m2.pin;
        poll.src = p2;
      } else if ( m.poll.get( i ).src instanceof com.velnedex.satscada.model.PollExternal ) {
        com.velnedex.satscada.model.PollExternal m2 = (com.velnedex.satscada.model.PollExternal) m.poll.get( i ).src;
        PollExternal p2 = new PollExternal();
        p2.fc = m2.fc;
        p2.numReg = m2.numReg;
        p2.port = m2.port;
        p2.reg = m2.reg;
        p2.regLen = m2.regLen;
        p2.rtuId = m2.rtuId;
        p2.slvReg = m2.slvReg;
        p2.timeout = m2.timeout;
        p2.tries = m2.tries;
        poll.src = p2;
      } else if ( m.poll.get( i ).src instanceof com.velnedex.satscada.model.PollTag ) {
        com.velnedex.satscada.model.PollTag m2 = (com.velnedex.satscada.model.PollTag) m.poll.get( i ).src;
        PollTag p2 = new PollTag();
        p2.analog = m2.analog;
        // A new list receives the tag numbers. Each one is unboxed to int, so a null element
        // throws NullPointerException.
        p2.tagId = new ArrayList<Integer>();
        for ( int iTag : m2.tagId )
          p2.tagId.add( iTag );
        poll.src = p2;
      }
      // As in toModel, the destination has no built-in branch, so only onboard, external and tag
      // destinations are written.
      if ( m.poll.get( i ).dst instanceof com.velnedex.satscada.model.PollOnboard ) {
        com.velnedex.satscada.model.PollOnboard m2 = (com.velnedex.satscada.model.PollOnboard) m.poll.get( i ).dst;
        PollOnboard p2 = new PollOnboard();
        p2.pin = m2.pin;
        poll.dst = p2;
      } else if ( m.poll.get( i ).dst instanceof com.velnedex.satscada.model.PollExternal ) {
        com.velnedex.satscada.model.PollExternal m2 = (com.velnedex.satscada.model.PollExternal) m.poll.get( i ).dst;
        PollExternal p2 = new PollExternal();
        p2.fc = m2.fc;
        p2.numReg = m2.numReg;
        p2.port = m2.port;
        p2.reg = m2.reg;
        p2.regLen = m2.regLen;
        p2.rtuId = m2.rtuId;
        p2.slvReg = m2.slvReg;
        p2.timeout = m2.timeout;
        p2.tries = m2.tries;
        poll.dst = p2;
      } else if ( m.poll.get( i ).dst instanceof com.velnedex.satscada.model.PollTag ) {
        // The tag destination gets its own new list, filled element by element from the model
        // list.
        com.velnedex.satscada.model.PollTag m2 = (com.velnedex.satscada.model.PollTag) m.poll.get( i ).dst;
        PollTag p2 = new PollTag();
        p2.analog = m2.analog;
        p2.tagId = new ArrayList<Integer>();
        for ( int iTag : m2.tagId )
          p2.tagId.add( iTag );
        poll.dst = p2;
      }
      pojo.poll.add( poll );
    }

    // The ping section is created new and carries only pingMax.
    pojo.pingControl = new PingControl();
    pojo.pingControl.pingMax = m.pingControl.pingMax.get();
    // The returned Pojo holds every section built above. The Model singleton is only read, never
    // changed, by this method.
    return pojo;
  }
}
