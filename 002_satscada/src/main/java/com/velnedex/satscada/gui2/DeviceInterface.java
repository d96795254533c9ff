/*
 * Talks to a terminal over a text command link whose transport is left to subclasses. Subclasses
 * supply connect, raw string I/O, property get and set, file transfer and the reply buffer, while
 * this class builds property requests and parses replies. Most reads follow the same order: build
 * a Properties request, flush, call getProperties, then take the reply from propertyValues, where
 * null means no reply. Configuration moves both ways between the shared Model and the terminal, as
 * pin properties plus three JSON files. A single-permit semaphore lets callers serialize access,
 * though only getPosition takes it itself.
 */
package com.velnedex.satscada.gui2;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velnedex.satscada.common.ApplicationVersion;
import com.velnedex.satscada.common.HardwareVariant;
import com.velnedex.satscada.common.OnboardConfig;
import com.velnedex.satscada.common.PinConverter;
import com.velnedex.satscada.common.Properties;
import com.velnedex.satscada.model.Model;
import com.velnedex.satscada.pojo.AlarmIO;
import com.velnedex.satscada.pojo.Callout;
import com.velnedex.satscada.pojo.CalloutArray;
import com.velnedex.satscada.pojo.Info;
import com.velnedex.satscada.pojo.OnboardIoStatus;
import com.velnedex.satscada.pojo.Pojo;
import com.velnedex.satscada.pojo.Poll;
import com.velnedex.satscada.pojo.PollArray;
import com.velnedex.satscada.pojo.Tag;
import com.velnedex.satscada.pojo.TagArray;
import com.velnedex.satscada.pojo.Warmup;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Semaphore;

import javafx.application.Platform;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class DeviceInterface {
	
	private static final Logger logger = LogManager.getLogger();
	
	/**
	 * A single permit, so callers that use acquire or tryAcquire with release get the link to
	 * themselves.
	 */
	protected Semaphore sem = new Semaphore( 1 );
	/**
	 * Set by stop() and reported by isStopped(); nothing else in this class reads it.
	 */
	protected boolean stop;

	protected Model model = Model.getInstance();
	
	/**
	 * readTime is the timeout passed to readString after the reset and restart commands; writeTime
	 * is the pause in milliseconds after each port write.
	 */
	protected int readTime;
	protected int writeTime;
	
	/**
	 * Reply to the last getProperties request, or null when none is available; every caller here
	 * treats null as a failed read.
	 */
	public abstract Properties propertyValues();
	
	public abstract void connect() throws Exception;
	public abstract void disconnect();
	public abstract void flush();
	public abstract void writeString( String cmd ); 
	public abstract String readString( int timeout );
	public abstract String readString();
	
    /**
     * Writes value v with save to sin 210 at pin 2 + (port - 1) * 4, so port 1 maps to pin 2 and
     * port 3 to pin 10, then sleeps writeTime so that back-to-back writes are spaced.
     */
    public void writePort( int port, int v ) throws Exception {
		int sin = 210;
		int pin = 2 + ( port - 1 ) * 4;
	    writeString( String.format( "prop set save %d %d %d\r\n", sin, pin, v ));
	    Thread.sleep( writeTime );
    }

	
    /**
     * Uses the same pin mapping as writePort but always writes 1.
     */
    public void pulsePort( int port ) throws Exception {
		int sin = 210;
		int pin = 2 + ( port - 1 ) * 4;
	    writeString( String.format( "prop set save %d %d 1\r\n", sin, pin ));
	    Thread.sleep( writeTime );
    }
    
	public OnboardIoStatus getOnboardIoStatus() throws Exception {
		
		Properties p = new Properties();
		OnboardIoStatus status = new OnboardIoStatus();
		// The model's hardware variant is pushed into OnboardConfig before any of its sin and pin
		// lookups below.
		OnboardConfig.setHardwareVariant( ( HardwareVariant ) model.system.variant.get() );
		// Requests the value pin of each of the four channels whose type is not Disabled, plus
		// 210/18, which is parsed into configId.
		for( int i = 0; i < 4; i++ ) {		
			if( !( ( String ) model.onboardIo.get( i ).type.get() ).equals( "Disabled" ) ){
				p.add( OnboardConfig.getSin(), OnboardConfig.valuePin( i + 1, OnboardConfig.toIndex( ( String ) model.onboardIo.get( i ).type.get() )));
			}
		}
		p.add( 210, 18 );
		Platform.runLater( () -> model.status.info( "Reading onboard I/O values from terminal ..." ) );
		flush();
		getProperties( p );
		p = propertyValues();
		if( p == null ) 
			throw new Exception( "Onboard I/O values are not available yet - try again" );
		status.configId = Integer.parseInt( p.get( 210, 18, "0") );
		for( int i = 0; i < 4; i++ ) {		
			if( ( ( String ) model.onboardIo.get( i ).type.get() ).equals( "Disabled" ) ){
				// Integer.MAX_VALUE marks a disabled channel in the result.
				status.value[ i ] = Integer.MAX_VALUE;
			} else {
				String input = p.get( OnboardConfig.getSin(), OnboardConfig.valuePin( i + 1, OnboardConfig.toIndex( ( String ) model.onboardIo.get( i ).type.get() )));
				// An enabled channel with no value in the reply aborts the whole read.
				if( input == null )
					throw new Exception();
				// Analog inputs go through OnboardConfig.scale; every other type is trimmed and
				// parsed as an integer.
				if( ( ( String ) model.onboardIo.get( i ).type.get() ).equals( "Analog Input" ) ) {
		    		status.value[ i ] = Integer.valueOf( OnboardConfig.scale( input ) );
				} else {
					status.value[ i ] = Integer.valueOf( input.trim() );
				}
			}
		}
		return status;
	}
	
	public void demandScan( int calloutId ) throws Exception {
		Properties p = new Properties();
		// The callout id is sent as a signed int to 204/93.
		p.add( 204, 93, String.valueOf( calloutId ), "signedint" );
		setProperties( p );
	}

	public void setDailyLimit( int limit ) throws Exception {
		Properties p = new Properties();
		p.add( 204, 8, String.valueOf( limit ) );
		setProperties( p );
	}
	
	public void resetCalloutCount() throws Exception {
		Properties p = new Properties();
		p.add( 204, 9, "0" );
		// Goes through model.device, the device held by the shared model, rather than through this
		// instance.
		model.device.setProperties( p );
	}

	public int getCalloutCount() throws Exception {
		Properties p = new Properties();
		p.add( 204, 9 );
		model.device.flush();
		model.device.getProperties( p );
		p = model.device.propertyValues();
		if( p == null ) {
			throw new Exception();
		} else {
			String s = p.get( 204, 9, "0" );
			// An empty or null value comes back as Integer.MAX_VALUE; a non-numeric one throws
			// NumberFormatException.
			if( s == null || s.isEmpty() ) {
				return Integer.MAX_VALUE;
			} else {
				return Integer.valueOf( s );
			}
		}
	}
	
	/**
	 * resumeCallout writes 0 to the same 204/13 property.
	 */
	public void pauseCallout( int delay ) throws Exception {
		Properties p = new Properties();
		p.add( 204, 13, String.valueOf( delay ) );
		setProperties( p );
	}
	
	public void resumeCallout() throws Exception {
		Properties p = new Properties();
		p.add( 204, 13, "0" );
		model.device.setProperties( p );
	}
	
	public abstract void getProperties( Properties p ) throws Exception;

	public Pojo getConfig() throws Exception {
		// The pin list is derived from the current model; the reply then replaces the pojo
		// entirely through fromPin.
		Pojo pojo = ModelConverter.fromModel();
		Properties p = PinConverter.pinList( pojo );
	    flush();
		getProperties( p );
		p = propertyValues();
		if( p == null ) {
			throw new Exception( "Config couldn't be read from the terminal"  );
		}
		pojo = PinConverter.fromPin( p );
		// Each JSON file is read only when its count is positive (the callout file also when alarm
		// I/O is on). An empty file leaves that part of the pojo as fromPin built it, and unknown
		// JSON fields are ignored.
		if( pojo.ntags > 0) {
			String s = readFile( "tag.zlib" );
			if( !s.isEmpty() ) {
				logger.trace( s );
				ObjectMapper mapper = new ObjectMapper();
				mapper.disable( DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES );
				TagArray tagArray = mapper.readValue( s, TagArray.class );
				pojo.setTags( tagArray.tag );
			}
		}
		if( pojo.npolls > 0) {
			String s = readFile( "poll.zlib" );
			if( !s.isEmpty() ) {
				logger.trace( s );
				ObjectMapper mapper = new ObjectMapper();
				mapper.disable( DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES );
				PollArray pollArray = mapper.readValue( s, PollArray.class );
				// Warmup and alarm I/O settings travel inside the poll and callout files, so they
				// are rebuilt only when those files are read.
				pojo.warmup = new Warmup( pollArray.warmup );
				pojo.setPolls( pollArray.poll );
			}
		}
		if( pojo.ncallouts > 0 || pojo.system.alarmio ) {
			String s = readFile( "callout.zlib" );
			if( !s.isEmpty() ) {
				logger.trace( s );
				ObjectMapper mapper = new ObjectMapper();
				mapper.disable( DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES );
				CalloutArray calloutArray = mapper.readValue( s, CalloutArray.class );
				pojo.alarmIO = new AlarmIO( calloutArray.alarmIO );
				pojo.setCallouts( calloutArray.callout );
			}
		}
		return pojo;
		}
	
	/**
	 * Sends the report command while holding the semaphore. Any failure is logged at trace and
	 * swallowed, and the permit is released in finally.
	 */
	public void getPosition() throws Exception {
		try {
			acquire();
			flush();
			writeString( "report 19 1" );
		} catch( Exception e ) {
			logger.trace( "Get position failed" );
		} finally {
			release();
		}
	}
	
	public void reset() throws Exception {
			// Flushes, sends the command, waits up to readTime for a reply that is discarded, and
			// flushes again so that the reply does not reach the next read.
			flush();
	    	writeString( "stop reset now" );
	    	readString( readTime );
	    	flush();
	}
	
	public void restart() throws Exception {
			// Same sequence as reset, with the start command.
			flush();
	    	writeString( "stop start" );
	    	readString( readTime );
	    	flush();
	}
	
	public abstract void init() throws Exception;
	public abstract void setProperties( Properties p ) throws Exception;
	public abstract void setProperties( Properties p, boolean save ) throws Exception;
	
	public void setConfig( Pojo pojo ) throws Exception {
		// All three JSON documents are serialized before any file is written, so a serialization
		// error stops the method before anything is transferred.
		Properties properties = PinConverter.toPin( pojo );
		String tagString = "";
		String pollString = "";
		String calloutString = "";
		
		// Whether a document is built is decided by the model's sizes, while its contents come
		// from the pojo.
		if( model.tag.size() > 0 ) {
			TagArray tagArray = new TagArray();
			tagArray.configId = pojo.configId;
			for( Tag t : pojo.tag ) {
				tagArray.tag.add( t );
			}
			ObjectMapper mapper = new ObjectMapper();
			mapper.disable( DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES );
			tagString = mapper.writerWithDefaultPrettyPrinter().writeValueAsString( tagArray );
		}

		if( model.poll.size() > 0 ) {
			PollArray pollArray = new PollArray();
			pollArray.configId = pojo.configId;
			// statusId is the id of the model tag named "poll status".
			pollArray.statusId = model.tag.find( "poll status" ).tagId.get();
			pollArray.warmup = new Warmup( pojo.warmup );
			for( Poll p : pojo.poll ) {
				pollArray.poll.add( p );
			}
			ObjectMapper mapper = new ObjectMapper();
			mapper.disable( DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES );
			pollString = mapper.writerWithDefaultPrettyPrinter().writeValueAsString( pollArray );
		}

		if( model.callout.size() > 0 || model.alarmIO.beacon.get() || model.alarmIO.horn.get() || model.alarmIO.bypass.get() ) {
			CalloutArray calloutArray = new CalloutArray();
			calloutArray.configId = pojo.configId;
			calloutArray.alarmIO = new AlarmIO( pojo.alarmIO );
			for( Callout c : pojo.callout ) {
				calloutArray.callout.add( c );
			}
			ObjectMapper mapper = new ObjectMapper();
			mapper.disable( DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES );
			calloutString = mapper.writerWithDefaultPrettyPrinter().writeValueAsString( calloutArray );
		}

		// Each document is written to the terminal and also to a local JSON file in the working
		// directory, overwriting any earlier copy.
		if( model.tag.size() > 0 ) {
			writeFile( "tag.zlib", tagString );
			try (BufferedWriter fout = new BufferedWriter(new FileWriter(new File("tag.json")))) {
				fout.write( tagString );
			}
		}
		
		if( model.poll.size() > 0 ) {
			writeFile( "poll.zlib", pollString );
			try (BufferedWriter fout = new BufferedWriter(new FileWriter(new File("poll.json")))) {
				fout.write( pollString );
			}
		}
		
		if( model.callout.size() > 0 || model.alarmIO.beacon.get() || model.alarmIO.horn.get() || model.alarmIO.bypass.get() ) {
			writeFile( "callout.zlib", calloutString );
			try (BufferedWriter fout = new BufferedWriter(new FileWriter(new File("callout.json")))) {
				fout.write( calloutString );
			}
		}
		// Properties are sent only after the files, and transferWait runs last.
		setProperties( properties );
		transferWait();
	}

	public abstract void transferWait();
	
	public abstract String getConfigXml() throws Exception;
	
	public abstract String getConfigJson() throws Exception;
	
	public abstract void writeFile( String name, String data ) throws Exception;
	
	public abstract String readFile( String name ) throws Exception;
	
	public String getTagStatus() throws Exception {
		// Sets 230/1 to true and 230/2 to the model's configId without saving, waits a fixed 10
		// seconds, then reads tagstatus.zlib.
		Properties p = new Properties();
		p.add( 230, 1, "true", "boolean" );
		p.add( 230, 2, String.valueOf( model.configId ), "signedint" );
		setProperties( p, false );
		Thread.sleep( 10000 );
		String s = readFile( "tagstatus.zlib" );
		return s;
	}
	
	public int getConfigId() throws Exception {
		Properties p = new Properties();
		p.add( 210, 18 );
	    flush();
		getProperties( p );
		p = propertyValues();
		if( p == null ) {
			throw new Exception( "Config couldn't be read from the terminal"  );
		}
		// Throws NumberFormatException if 210/18 is missing or not numeric.
		return Integer.parseInt( p.get( 210, 18 ) );
	}
	
	public String getPollStatus() throws Exception {
		// Same sequence as getTagStatus, using 232/1, 232/2 and pollstatus.zlib.
		Properties p = new Properties();
		p.add( 232, 1, "true", "boolean" );
		p.add( 232, 2, String.valueOf( model.configId ), "signedint" );
		setProperties( p, false );
		Thread.sleep( 10000 );
		String s = readFile( "pollstatus.zlib" );
		return s;
	}
	
	public Info getInfo() throws Exception {
		Info info = new Info();
		Properties p = new Properties();
		// Each of the two phases, building and sending the request and then parsing the reply,
		// logs any exception and returns null, so a partly filled Info is never returned.
		try {
			p.add( 27, 3 );
			// Variant 4 requests the system version from 210/19 to 210/21. Other variants request
			// 25/58 and 25/51, which are later read as supply volts and device temperature.
			if( model.system.variant.get().getVariant() == 4 ) {
				p.add( 210, 19 );
				p.add( 210, 20 );
				p.add( 210, 21 );
			} else {
				p.add( 25, 58 );
				p.add( 25, 51 );
			}
			p.add( 210, 27 );
			p.add( 204, 85 );
			p.add( 204, 86 );
			p.add( 204, 87 );
			p.add( 20, 6 );
			p.add( 20, 7 );
			p.add( 20, 8 );
			// Cell properties are requested only when model.system.hasCell is true, and are parsed
			// under the same condition.
			if( model.system.hasCell.get() ) {
				p.add( 29, 18 );
				p.add( 29, 25 );
				p.add( 29, 40 );
				p.add( 29, 42 );
			}
			p.add( 204, 83 );
			p.add( 204, 84 );
			p.add( 210, 22 );
			p.add( 210, 23 );
			p.add( 210, 24 );
			p.add( 210, 25 );
			p.add( 210, 30 );
			// 210/35 is requested only from application version 2.0.2 on; otherwise its default
			// empty string drops the build suffix.
			if( (( ApplicationVersion )model.system.version.get() ).compareTo(new ApplicationVersion( 2, 0, 2 ) ) >= 0 ) {
				p.add( 210, 35 );
			}
			flush();
			getProperties( p );
		} catch( Exception e ) {
			logger.fatal( "Couldn't read info from terminal", e );
			return null;
		}

		try {
			p = propertyValues();
			if( p == null) {
				throw new Exception();
			} else {
				info.mobileId = p.get( 27, 3 );
				String packageVersion = "";
				if( ( ( HardwareVariant )model.system.variant.get() ).getVariant() == 4 ) {
					String sysMajor = p.get( 210, 19 );
					String sysMinor = p.get( 210, 20 );
					String sysPatch = p.get( 210, 21 );
					packageVersion = sysMajor + "." + sysMinor + "." + sysPatch;
					// An all-zero system version falls back to 210/30.
					if( packageVersion.equals( "0.0.0") ) {
						packageVersion = p.get( 210, 30, "" );
					}
				} else {
					packageVersion = p.get( 210, 30 );
				}
				info.sysVersion = packageVersion;
				String appMajor = p.get( 210, 22 );
				String appMinor = p.get( 210, 23 );
				String appPatch = p.get( 210, 24 );
				String appBuild = p.get( 210, 35, "" );
				info.appVersion = appMajor + "." + appMinor + "." + appPatch;
				if( !appBuild.isEmpty()) {
					info.appVersion += ( "." + appBuild );
				}
				int variant = HardwareVariant.fromRaw( Integer.valueOf( p.get( 210, 25 ) ) );
				info.variant = HardwareVariant.getString( variant );
				info.rawVariant = p.get( 210, 25 );
				( ( HardwareVariant ) model.system.variant.get() ).setRawVariant( Integer.valueOf( info.rawVariant ));
				if( ( ( HardwareVariant ) model.system.variant.get() ).getVariant() != 4 ) {
					info.deviceTemp = Double.valueOf( p.get( 25, 51 ) );
					// Raw 12500 gives 12.5.
					info.supplyVolts = Double.valueOf( p.get( 25, 58 ) ) * 0.001;
				}
				if( !model.system.hasCell.get() ) {
					info.cellRssi = 0.0;
					info.apnConnected = false;
					info.cellPower = false;
				}
				else {
					// RSSI and ICCID are reported only while connected; otherwise they are 0.0 and
					// an empty string.
					if( Boolean.parseBoolean( p.get( 29, 18 ) ) ) {
						info.apnConnected = true;
						info.cellRssi = toLinear( p.get( 29, 40 ) );
						info.cellIccid = p.get( 29, 25 );
					}
					else {
						info.apnConnected = false;
						info.cellRssi = 0.0;
						info.cellIccid = "";
					}
					info.cellPower = Boolean.parseBoolean( p.get( 29, 42 ) );
				}
				// The battery configuration from 210/27 decides which of 204/85 to 204/87 are
				// parsed.
				Battery battery = new Battery( Integer.valueOf ( p.get( 210, 27 ) ) );
				info.battConfig = battery.toString();
				// Absent battery readings are NaN. Any other configuration leaves the
				// fields as constructed.
				switch( battery.getConfig() ) {
				case Battery.NONE:
					info.battCharger = "";
					info.battTemp = Double.NaN;
					info.battVolts = Double.NaN;
					break;
				case Battery.PRIMARY:
					info.battCharger = "";
					info.battTemp = Double.NaN;
					info.battVolts = Float.valueOf( p.get( 204, 86 ) ) * 0.001;
					break;
				case Battery.NIMH:
					BatteryCharger charger = new BatteryCharger( Integer.valueOf( p.get( 204, 85 ) ) );
					info.battCharger = charger.toString();
					info.battTemp = Double.valueOf( p.get( 204, 87 ) );
					info.battVolts = Float.valueOf( p.get( 204, 86 ) ) * 0.001;
					break;
				default:
					break;
				}
				// A raw latitude of exactly 5400000 sets latitude, longitude and altitude to NaN.
				// Otherwise raw 3000000 gives 3000000 * 0.001 / 60 = 50.0, and altitude is the raw
				// value times 0.1.
				if( p.get( 20, 6 ).equals( "5400000" ) ) {
					info.lat = Double.NaN;
					info.lng = Double.NaN;
					info.altitude = Double.NaN;
				} else {
					info.lat = Float.valueOf( p.get( 20, 6 )) * 0.001 / 60;
					info.lng = Float.valueOf( p.get( 20, 7 )) * 0.001 / 60;
					info.altitude = Float.valueOf( p.get( 20, 8 )) * 0.1;
				}
				info.deviceTime = Integer.valueOf( p.get( 204, 84 ));
				info.upTime = Integer.valueOf( p.get( 204, 83 ));
			}
			return info;
		} catch( Exception e ) {
			logger.fatal( "Couldn't read info from terminal", e );
			return null;
			}
		}

	/**
	 * Rounds the string to an index and maps 0 to -113, 1 to -111 and 31 to -51. Indexes 2 to 30
	 * use integer arithmetic, so 16 gives -109 + 56 * 14 / 28 = -81, and anything else gives NaN.
	 */
	private double toLinear( String s ) throws Exception {
		int rssi = Math.round( Float.valueOf( s ) );
		if( rssi == 0 )
			return -113.0;
		if( rssi == 1 )
			return -111.0;
		if( rssi > 1 && rssi < 31)
			return Math.round( -109 + 56 * ( rssi - 2 ) / 28 );
		if( rssi == 31 )
			return -51.0;
		return Double.NaN;

	}
	
	public void acquire() {
		try {
			// If interrupted, this logs, waits on for the permit and keeps the interrupt status.
			sem.acquire();
		} catch( InterruptedException e ) {
			logger.fatal("Can't acquire device semaphore");
			sem.acquireUninterruptibly();
			Thread.currentThread().interrupt();
		}
	}
	
	/**
	 * Returns at once, with false when the permit is already held.
	 */
	public boolean tryAcquire() {
		try {
			return sem.tryAcquire();
		} catch( Exception e ) {
			logger.fatal("Can't acquire device semaphore");
			return false;
		}
	}
    
	/**
	 * Must follow a successful acquire or tryAcquire, because a Semaphore does not check ownership
	 * and an extra release adds a permit.
	 */
	public void release() {
		sem.release();
	}
	
    public void stop() {
    	stop = true;
    }
    
    public boolean isStopped() {
    	return stop;
    }
}
