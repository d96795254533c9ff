/*
 * Holds the GUI's shared tag list and polling settings in static fields, merges edited digital and
 * analog tables into it, writes it out as Properties and reads live values back from the terminal.
 * setToDefault must run first, because tags is null until it is called. Edited tables pass through
 * updateDigital or updateAnalog, and both then call update() to drop blank tags and hand out
 * indices. set(Properties) serialises the padded tag groups. getValues works out which property
 * keys the current registers need, queries SatScadaUI.device, checks that the hardware variant and
 * config checksum match, decodes the values into each tag and refreshes the tags panel.
 */
package com.velnedex.satscada.gui;

import com.velnedex.satscada.common.ApplicationVersion;
import com.velnedex.satscada.common.HardwareVariant;
import com.velnedex.satscada.common.Properties;
import com.velnedex.satscada.common.Tag;
import com.velnedex.satscada.common.TagAnalog;
import com.velnedex.satscada.common.TagDigital;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class Tags {

	public static int interval;
	public static int nmax;
	public static int ncount;
	public static boolean alarm;
	/**
	 * Counted in units of interval rather than seconds, so setToDefault divides it by interval.
	 */
	public static int pause;
	public static boolean enable;
	
	public static DateTime dateTime;
	public static DateTime pingTime;
	public static int pingOut;
	public static int pingIn;
	/**
	 * The last index handed out by update(). Tags with a zero itag receive ++itag, so indices only
	 * ever increase.
	 */
	public static int itag; 
	
	public static ArrayList<Tag> tags;
	
	private static final Logger logger = LogManager.getLogger( );

	public static void setToDefault() {
		Tags.interval = 10;
		Tags.nmax = 24;
		Tags.ncount = 0;
		Tags.alarm = false;
		Tags.pause = 1800;
		// With the defaults, 1800 / 10 gives 180. The floor of 1 keeps the count positive if the
		// quotient truncates to zero.
		Tags.pause /= Tags.interval;
		if ( Tags.pause < 1 ) Tags.pause = 1;
		Tags.enable = true;
		Tags.dateTime = null;
		Tags.tags = new ArrayList<Tag>();
		Tags.pingTime = null;
		Tags.pingOut = 0;
		Tags.pingIn = 0;
		Tags.itag = 0;
	}
	
	public static void update() {
		logger.trace( "size " + size() );

		// The loop walks backwards so that each removal does not shift entries it has not yet
		// checked.
		for ( int i = size()-1; i >= 0; i-- )
			if ( tags.get( i ).name.trim().length() == 0 )
				remove( i );

		// This runs only when Tag.hasIndex() is true. Existing nonzero indices are kept. For
		// example, with itag at 5, two new tags receive 6 and 7.
		for ( int i = 0; i < size(); i++ )
			if ( Tag.hasIndex() && tags.get( i ).itag == 0 )
				tags.get( i ).itag = ++itag;
	}

	/**
	 * Reorders tags so each one sits at the position of its register in registers. Slots with no
	 * match stay null, and a tag whose register is absent is dropped. The result keeps the old
	 * list's size, so a matched index at or above tags.size() makes set throw
	 * IndexOutOfBoundsException.
	 */
	public static void update( ArrayList<Integer> registers ) {
		if ( registers.size() == 0 )
			return;

		ArrayList<Tag> sorted = new ArrayList<>( tags.size() );
		for ( int i = 0; i < tags.size(); i++ )
			sorted.add( null );

		for ( Tag tag : tags ) {
			int i = registers.indexOf( tag.getReg() );
			logger.trace( "register " + tag.getReg() + ", index " + i );
			if ( i > -1 )
				sorted.set( i, tag );
			}

		tags = sorted;
	}
	
	/**
	 * The type of the first update stands for the whole batch. An empty batch returns before
	 * anything is removed, so an empty table never clears the stored tags of that type.
	 */
	public static void updateDigital( ArrayList<TagDigital> updates ) {
		if ( updates.size() == 0 )
			return;

		//	remove tags of this type that are no longer in the updates
		for ( int j = tags.size()-1; j >= 0; j-- )
			if ( tags.get( j ).getType() == updates.get( 0 ).getType() )
				if ( findDigital( tags.get( j ), updates ) == -1 )
					remove( j );

		// Empty updates are skipped. Each other update replaces the first stored tag that
		// Tag.equals matches, or is appended when there is none.
		for ( Tag tag : updates ) {
			if ( tag.isEmpty() )
				continue;
			
			int i = find( tag );
			logger.trace( "find " + i + " name " + tag.name );
			if ( i < 0 )
				tags.add( tag );
			else
				tags.set( i, tag );
			}

		update();
	}

	/**
	 * Follows the same remove, replace or append sequence as updateDigital, applied to analog
	 * tags.
	 */
	public static void updateAnalog( ArrayList<TagAnalog> updates ) {
		if ( updates.size() == 0 )
			return;

		//	remove tags of this type that are no longer in the updates
		for ( int j = tags.size()-1; j >= 0; j-- )
			if ( tags.get( j ).getType() == updates.get( 0 ).getType() )
				if ( findAnalog( tags.get( j ), updates ) == -1 )
					remove( j );

		for ( Tag tag : updates ) {
			if ( tag.isEmpty() )
				continue;
			
			int i = find( tag );
			if ( i < 0 )
				tags.add( tag );
			else
				tags.set( i, tag );
			}

		update();
	}

	/**
	 * Returns the position of the first tag that Tag.equals matches, or -1 when none does.
	 */
	public static int find( Tag tag ) {
		for ( int i = 0; i < tags.size(); i++ )
			if ( tags.get( i ).equals( tag ) )
				return i;
		return -1;
	}

	/**
	 * Returns the first tag with this register, or null when no tag has it.
	 */
	public static Tag find( int reg ) {
		for ( int i = 0; i < tags.size(); i++ )
			if ( tags.get( i ).getReg() == reg )
				return tags.get( i );
		return null;
	}

	/**
	 * The name match is exact and case-sensitive, and the first match wins.
	 */
	public static Tag find( String name ) {
		for ( int i = 0; i < tags.size(); i++ )
			if ( tags.get( i ).name.equals( name ) )
				return tags.get( i );
		return null;
	}

	public static int findDigital( Tag tag, ArrayList<TagDigital> t ) {
		for ( int i = 0; i < t.size(); i++ )
			if ( t.get( i ).equals( tag ) )
				return i;
		return -1;
	}

	public static int findAnalog( Tag tag, ArrayList<TagAnalog> t ) {
		for ( int i = 0; i < t.size(); i++ )
			if ( t.get( i ).equals( tag ) )
				return i;
		return -1;
	}

	public static int size() {
		return tags.size();
	}

	public static boolean add( Tag tag ) {
		logger.trace( tag.name );
		return tags.add( tag );
	}

	public static void add( int i, Tag tag ) {
		logger.trace( tag.name );
		tags.add( i, tag );
	}
	
	public static Tag remove( int i ) {
		logger.trace( tags.get( i ).name );
		return tags.remove( i );
	}

	public static Tag get( int i ) {
		return tags.get( i );
	}

	public static void set( int i, Tag tag ) {
		logger.trace( tag.name );
		tags.set( i, tag );
	}

	public static void clear() {
		tags.clear();
	}
	
	/**
	 * Copies the digital input tags and pads the list with TagDigital(true) placeholders up to 16.
	 * If there are more than 16 inputs, all of them are kept and the list grows past 16.
	 */
	public static ArrayList<TagDigital> getStatus() {

		ArrayList<TagDigital> list = new ArrayList<>( 16 );

		for ( Tag tag : tags )
			if ( tag instanceof TagDigital )
				if ( tag.input )
					list.add( new TagDigital( (TagDigital) tag ) );
		for ( int i = list.size(); i < 16; i++ )
			list.add( new TagDigital( true ) );
		return list;
	}
	
	/**
	 * Copies the non-input digital tags and pads the list to at least 8 with TagDigital(false).
	 */
	public static ArrayList<TagDigital> getCoils() {
		
		ArrayList<TagDigital> list = new ArrayList<>( 8 );
		
		for ( Tag tag : tags )
			if ( tag instanceof TagDigital )
				if ( !tag.input )
					list.add( new TagDigital( (TagDigital) tag ) );
		for ( int i = list.size(); i < 8; i++ )
			list.add( new TagDigital( false ) );
		return list;
	}

	/**
	 * Copies the analog input tags and pads the list to at least 16 with TagAnalog(true).
	 */
	public static ArrayList<TagAnalog> getInputs() {

		ArrayList<TagAnalog> list = new ArrayList<>( 16 );
		
		for ( Tag tag : tags )
			if ( tag instanceof TagAnalog )
				if ( tag.input )
					list.add( new TagAnalog( (TagAnalog) tag ) );
		for ( int i = list.size(); i < 16; i++ )
			list.add( new TagAnalog( true ) );
		return list;
	}

	/**
	 * Copies the non-input analog tags and pads the list to at least 8 with TagAnalog(false).
	 */
	public static ArrayList<TagAnalog> getHoldings() {

		ArrayList<TagAnalog> list = new ArrayList<>( 8 );
		
		for ( Tag tag : tags )
			if ( tag instanceof TagAnalog )
				if ( !tag.input )
					list.add( new TagAnalog( (TagAnalog) tag ) );
		for ( int i = list.size(); i < 8; i++ )
			list.add( new TagAnalog( false ) );
		return list;
	}

	/**
	 * Rows with blank names are ignored. The first duplicate name or register within t, or a name
	 * that a stored tag of another type already uses, is reported on the status bar and returns
	 * false. For example, names "A", "", "A" fail on the pair at positions 0 and 2.
	 */
	public static boolean validTags( ArrayList<Tag> t ) {
		
		for ( int i = 0; i < t.size(); i++ ) {
			String ti = t.get( i ).name;
			int ri = t.get( i ).reg;

			if ( ti.trim().length() == 0 )
				continue;
			
			// Starting j at i+1 checks each pair only once.
			for ( int j = i+1; j < t.size(); j++ ) {
				String tj = t.get( j ).name;
				int rj = t.get( j ).reg;
	
				if ( tj.trim().length() == 0 )
					continue;
				
				if ( ti.equals( tj ) ) {
					StatusBar.set( StatusBar.ERR, "Tag name '" + ti + "' is duplicated" );
					return false;
				}
				if ( ri == rj ) {
					StatusBar.set( StatusBar.ERR, "Tag register number '" + ri + "' is duplicated" );
					return false;
				}
			}
			
			for ( int j = 0; j < tags.size(); j++ ) {
				if ( ti.equals( tags.get( j ).name ) )
					if ( t.get( i ).getType() != tags.get( j ).getType() ) {
						StatusBar.set( StatusBar.ERR, "Tag name '" + ti + "' is duplicated in another table" );
						return false;
					}
			}
		}
		
		return true;
	}
	
	public static boolean validDigitals( ArrayList<TagDigital> t ) {
		// The elements are copied because an ArrayList<TagDigital> cannot be passed where an
		// ArrayList<Tag> is expected.
		ArrayList<Tag> tagList = new ArrayList<>();
		for ( Tag tag : t )
			tagList.add( tag );
		return validTags( tagList );
	}

	public static boolean validAnalogs( ArrayList<TagAnalog> t ) {
		ArrayList<Tag> tagList = new ArrayList<>();
		for ( Tag tag : t )
			tagList.add( tag );
		return validTags( tagList );
	}
	
	/**
	 * Each group's padded list is written to consecutive keys under 204, starting at 20, 40, 50
	 * and 70. Its count is written to keys 15 to 18. For example, three status tags with non-empty
	 * encodings fill keys 20 to 22 and set key 15 to "3".
	 */
	public static void set( Properties p ) {
		String s;
		int i = 0;
		
		ArrayList<TagDigital> digitals = Tags.getStatus();
		for ( TagDigital tag : digitals ) {
			s = tag.toBase64();
			// i advances only for non-empty encodings, so the keys stay contiguous and the count
			// matches what was written.
			if ( s.length() == 0 )
				continue;
			
			p.add( 204, 20 + i, s, "data" );
			i++;
		}
		p.add( 204, 15, Integer.toString( i ) );

		i = 0;
		digitals = Tags.getCoils();
		for ( TagDigital tag : digitals ) {
			s = tag.toBase64();
			if ( s.length() == 0 )
				continue;
			
			p.add( 204, 40 + i, s, "data" );
			i++;
		}
		p.add( 204, 16, Integer.toString( i ) );

		i = 0;
		ArrayList<TagAnalog> analogs = Tags.getInputs();
		for ( TagAnalog tag : analogs ) {
			s = tag.toBase64();
			if ( s.length() == 0 )
				continue;
			
			p.add( 204, 50 + i, s, "data" );
			i++;
		}
		p.add( 204, 17, Integer.toString( i ) );

		i = 0;
		analogs = Tags.getHoldings();
		for ( TagAnalog tag : analogs ) {
			s = tag.toBase64();
			if ( s.length() == 0 )
				continue;
			
			p.add( 204, 70 + i, s, "data" );
			i++;
		}
		p.add( 204, 18, Integer.toString( i ) );
		
		// The index counter is written only for versions strictly above 1.3.9 and only when tags
		// carry indices.
		if ( General.appVersion.compareTo( new ApplicationVersion( 1, 3, 9 ) ) > 0 )
			if ( Tag.hasIndex() )
				p.add( 204, 92, Integer.toString( itag ) );

		p.add( 204,  7, Integer.toString( Tags.interval ) );
		p.add( 204,  8, Integer.toString( Tags.nmax ) );
		p.add( 204,  9, "0" );
		p.add( 204, 10, "false", "boolean" );
		p.add( 204, 11, "false", "boolean" );
		if ( Tags.enable )
			p.add( 204, 12, "true", "boolean" );
		else
			p.add( 204, 12, "false", "boolean" );
		p.add( 204, 13, "0" );
	}

	@SuppressWarnings("deprecation")
	public static void getValues() {

		// With no tags there is nothing to request, so dateTime and the settings stay unchanged.
		if ( Tags.tags.size() == 0 )	return;	
		
		// The read timestamp uses the configured fixed offset, and the same zone is reused below
		// for pingTime.
		DateTimeZone tz = DateTimeZone.forOffsetHoursMinutes( General.timeZoneHr, General.timeZoneMin );
		Tags.dateTime = new DateTime( tz );

		boolean[] pinWanted = new boolean[ 4 ];
		int[] ioPin = new int[ 4 ];
		boolean coils = false;
		boolean status = false;
		boolean inputs = false;
		boolean holdings = false;
		boolean flags = false;
		boolean motion = false;
		
		Arrays.fill( pinWanted, false );
		
		//	I/O pins are read from a different service on hardware variant 4
		int ioSin; if ( General.variant.getVariant() == 4 )	ioSin = 61;	else	ioSin = 25;

		// This first pass only decides which keys to request. Registers 1 to 4 and 10001 to 10004
		// each map to one of four pin slots with a key that depends on the hardware variant. When
		// both forms of a pin are present, the later tag in the list sets the key.
		for ( Tag tag : Tags.tags ) {

			if ( tag.getReg() == 1 ) {
				pinWanted[0] = true;
				if ( General.variant.getVariant() == 4 )	ioPin[0] = 92;
				else										ioPin[0] = 11;
				continue;
			}
			if ( tag.getReg() == 10001 ) {
				pinWanted[0] = true;
				if ( General.variant.getVariant() == 4 )	ioPin[0] = 12;
				else										ioPin[0] = 11;
				continue;
			}

			if ( tag.getReg() == 2 ) {
				pinWanted[1] = true;
				if ( General.variant.getVariant() == 4 )	ioPin[1] = 94;
				else										ioPin[1] = 22;
				continue;
			}
			if ( tag.getReg() == 10002 ) {
				pinWanted[1] = true;
				if ( General.variant.getVariant() == 4 )	ioPin[1] = 24;
				else										ioPin[1] = 22;
				continue;
			}

			if ( tag.getReg() == 3 ) {
				pinWanted[2] = true;
				if ( General.variant.getVariant() == 4 )	ioPin[2] = 0;
				else										ioPin[2] = 33;
				continue;
			}
			if ( tag.getReg() == 10003 ) {
				pinWanted[2] = true;
				if ( General.variant.getVariant() == 4 )	ioPin[2] = 36;
				else										ioPin[2] = 33;
				continue;
			}

			if ( tag.getReg() == 4 ) {
				pinWanted[3] = true;
				if ( General.variant.getVariant() == 4 )	ioPin[3] = 0;
				else										ioPin[3] = 44;
				continue;
			}
			if ( tag.getReg() == 10004 ) {
				pinWanted[3] = true;
				if ( General.variant.getVariant() == 4 )	ioPin[3] = 60;
				else										ioPin[3] = 44;
				continue;
			}

			if ( tag.getReg() == 10005 ) {
				motion = true;
				continue;
			}

			if ( tag.getReg() >= 40001 && tag.getReg() <= 40044 ) {
				holdings = true;
				continue;
			}
			if ( tag.getReg() >= 30001 && tag.getReg() <= 30004 ) {
				inputs = true;
				continue;
			}
			if ( tag.getReg() >= 100 && tag.getReg() <= 131 ) {
				coils = true;
				continue;
			}
			if ( tag.getReg() >= 10100 && tag.getReg() <= 10131 ) {
				status = true;
				continue;
			}
			if ( tag.getReg() >= 30100 && tag.getReg() <= 30131 ) {
				inputs = true;
				continue;
			}
			if ( tag.getReg() >= 40100 && tag.getReg() <= 40131 ) {
				holdings = true;
				continue;
			}
			if ( tag.getReg() == 30200 || tag.getReg() == 40200 ) {
				flags = true;
				continue;
			}
		}
		
		// Only the groups that the tags actually use are requested, and inputs and holdings share
		// the single key (204,14).
		Properties p = new Properties();
		if ( pinWanted[0] )		p.add( ioSin, ioPin[ 0 ] );
		if ( pinWanted[1] )		p.add( ioSin, ioPin[ 1 ] );
		if ( pinWanted[2] )		p.add( ioSin, ioPin[ 2 ] );
		if ( pinWanted[3] )		p.add( ioSin, ioPin[ 3 ] );
		if ( coils )		p.add( 208, 4 );
		if ( status )		p.add( 208, 3 );
		if ( motion )		p.add( 213, 2 );
		if ( inputs || holdings )	p.add( 204, 14 );
		if ( flags )		p.add( 208, 16 );
		
		p.add( 204, 7 );
		p.add( 204, 8 );
		p.add( 204, 9 );
		p.add( 204, 10 );
		p.add( 204, 19 );
		if ( General.appVersion.compareTo( new ApplicationVersion( 1, 3, 9 ) ) >= 0 ) {
			p.add( 204, 89 );
			p.add( 204, 90 );
			p.add( 204, 91 );
		}
		
		// The checksum and hardware variant requested here feed the two consistency checks that
		// run after the read.
		p.add( 210, 18 );
		p.add( 210, 25 );
		
		StatusBar.set( StatusBar.OK, "Reading tag values from terminal ..." );
		SatScadaUI.device.flush();
		try {
			SatScadaUI.device.getProperties( p );
		} catch( Exception e ) {
			// String.valueOf turns a null exception message into "null", so toLowerCase cannot
			// throw on it.
			StatusBar.set( StatusBar.ERR, "Error reading tag values from terminal, " + String.valueOf( e.getMessage() ).toLowerCase() );
			logger.trace( "Error reading tag values from terminal", e );
			return;
			}
		
		p = SatScadaUI.device.propertyValues();
		if ( p == null ) {
			StatusBar.set( StatusBar.ERR, "Couldn't get tag values from terminal" );
			return;
		}

		if ( General.variant.getVariant() != HardwareVariant.fromRaw( Integer.valueOf( p.get( 210, 25 ) ) ) ) {
			StatusBar.set( StatusBar.ERR, "Config hardware variant is out of synch with terminal - you need to read or write the config" );
			return;			
		}

		// Both consistency checks return before any tag is modified, so a mismatch leaves the
		// previous values in place, though dateTime has already been updated.
		int crc = Config.crc( Config.get( false ) );
		if ( crc != Integer.parseInt( p.get( 210, 18 ) ) ) {
			StatusBar.set( StatusBar.ERR, "Config is out of synch with terminal - you need to read or write the config" );
			return;
		}

		BitSet dout = null;
		BitSet din = null;
		Map<Integer, Float> aio = null;
		// Alarm bits are matched to tags by list position, so the order of tags must match the
		// order the terminal uses.
		BitSet alarms = Tags.toBitSet( Base64.decodeBase64( p.get( 204, 19 ) ) );
		int i = 0;
		for ( Tag tag : tags ) {
			tag.alarm = alarms.get( i++ );
			logger.trace( "tag.alarm " + tag.alarm );
			
			if ( tag.getReg() == 1 || tag.getReg() == 10001 ) {
				((TagDigital) tag).value = Integer.parseInt( p.get( ioSin, ioPin[0] ) );
				continue;
			}
			
			if ( tag.getReg() == 2 || tag.getReg() == 10002 ) {
				((TagDigital) tag).value = Integer.parseInt( p.get( ioSin, ioPin[1] ) );
				continue;
			}
			
			if ( tag.getReg() == 3 || tag.getReg() == 10003 ) {
				((TagDigital) tag).value = Integer.parseInt( p.get( ioSin, ioPin[2] ) );
				continue;
			}

			if ( tag.getReg() == 4 || tag.getReg() == 10004 ) {
				((TagDigital) tag).value = Integer.parseInt( p.get( ioSin, ioPin[3] ) );
				continue;
			}

			if ( tag.getReg() == 10005 ) {
				((TagDigital) tag).value = Integer.parseInt( p.get( 213, 2 ) );
				continue;
			}

			// The bit offset is the register minus 100, so register 105 reads bit 5. The bitmap is
			// decoded once and reused for the remaining coils.
			if ( tag.getReg() >= 100 && tag.getReg() <= 131 ) {

				if ( dout == null )
					dout = Tags.toBitSet( Base64.decodeBase64( p.get( 208, 4 ) ) );
				((TagDigital) tag).value = (dout.get( tag.reg - 100 ) ? 1 : 0);
				continue;
			}
			if ( tag.getReg() >= 10100 && tag.getReg() <= 10131 ) {

				if ( din == null )
					din = Tags.toBitSet( Base64.decodeBase64( p.get( 208,  3 ) ) );
				((TagDigital) tag).value = (din.get( tag.reg - 10100 ) ? 1 : 0);
				continue;
			}
			
			if ( (tag.getReg() >= 40001 && tag.getReg() <= 40044 ) ||
				 (tag.getReg() >= 30100 && tag.getReg() <= 30131 ) ||
				 (tag.getReg() >= 30001 && tag.getReg() <= 30004 ) ||
				 (tag.getReg() >= 40100 && tag.getReg() <= 40131 ) ) {

				// Analog values are looked up by getDst(). When no value is present for that key,
				// the tag's value becomes NaN instead of keeping its old value.
				if ( aio == null )
					aio = Tags.toHashMap( Base64.decodeBase64( p.get( 204, 14 ) ) );
				Float f = aio.get( tag.getDst() );
				logger.trace( "analog " + tag.getDst() + " : " + f );
				if ( f == null )
					((TagAnalog) tag).value = Double.NaN;
				else
					((TagAnalog) tag).value = f;
				continue;
			}

			if ( tag.getReg() == 30200 ) {
				((TagAnalog) tag).value = Integer.parseInt( p.get( 208, 16 ) ) & 0x0000FFFF;
				continue;
			}
		}

		Tags.interval = Integer.parseInt( p.get( 204,  7 ) );
		Tags.nmax = Integer.parseInt( p.get( 204,  8 ) );
		Tags.ncount = Integer.parseInt( p.get( 204,  9 ) );
		Tags.alarm = Boolean.parseBoolean( p.get( 204, 10 ) );
		
		if ( General.appVersion.compareTo( new ApplicationVersion( 1, 3, 9 ) ) >= 0 ) {
	        Tags.pingOut = Integer.parseInt( p.get( 204, 89, String.valueOf( Tags.pingOut ) ) );
	        Tags.pingIn = Integer.parseInt( p.get( 204, 90, String.valueOf( Tags.pingIn ) ) );
			// The terminal reports seconds, and DateTime expects milliseconds, so the value is
			// multiplied by 1000.
			if ( p.get( 204, 91 ) == null )
				Tags.pingTime = null;
			else
				Tags.pingTime = new DateTime( 1000L * Long.valueOf( p.get( 204, 91 ) ), tz );
		}

		StatusBar.set( StatusBar.OK, "Completed reading tag values from terminal" );
		
		// The tags panel is refreshed only after a complete, successful read.
		SatScadaUI.configPanel.tags.set();
	}

	/**
	 * Bits are read most significant first within each byte, so 0x80 in the first byte sets bit 0
	 * and 0x01 sets bit 7. Bit i comes from byte i/8.
	 */
	public static BitSet toBitSet( byte[] bytes ) {

		BitSet bits = new BitSet();
		
		for ( int i = 0; i < bytes.length * 8; i++ )
			if ( (bytes[ i / 8 ] & (1 << (7 - (i % 8) ))) > 0 )
				bits.set( i );
		
		return bits;
	}

	/**
	 * Reads 8-byte records, each a big-endian int key followed by a float, using ByteBuffer's
	 * default byte order. A later record with the same key overwrites an earlier one. If the
	 * length is not a multiple of 8, the final read throws BufferUnderflowException.
	 */
	public static HashMap<Integer, Float> toHashMap( byte[] bytes ) {

		ByteBuffer	b = ByteBuffer.wrap( bytes );
		HashMap<Integer, Float> map = new HashMap<Integer, Float>();
		
		while ( b.hasRemaining() ) {
			Integer reg = b.getInt();
			Float val = b.getFloat();
			logger.trace( "hash map (reg,val) " + reg + "," + val );
			map.put( reg, val );
		}
		return map;
	}
}
