/*
 * Collects service and pin pairs, optionally with a value and type string, in parallel lists and
 * looks values up by pair. Entries are appended in call order and never replaced, and the two set
 * methods report the distinct services, or one service's pins, in ascending order.
 */
package com.velnedex.satscada.common;

import java.util.ArrayList;
import java.util.TreeSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Properties {
	// Get/Set Values
	 public ArrayList<Integer> sin = new ArrayList<Integer>();
	 public ArrayList<Integer> pin = new ArrayList<Integer>();
	 // set
	 public ArrayList<String> value = new ArrayList<String>();
	 public ArrayList<String> type = new ArrayList<String>();
	 private final static Logger logger = LogManager.getLogger();    
	 public void add(int service, int property){
		logger.trace("add: "+ service +" pin: " + property );
		sin.add(service);
		pin.add(property);
	 }
	 public void add(int service, int property, String val){
		logger.trace("add: "+ service +" pin: " + property +  " val: " + val );
		sin.add(service);
		pin.add(property);
		value.add(val);
		type.add("unsignedint");
	 }
	 public void add(int service, int property, String val, String ty){
		logger.trace("add: "+ service +" pin: " + property  +  " val: " + val  + " type: " + ty );
		sin.add(service);
		pin.add(property);
		value.add(val);
		type.add(ty);
	 }	 
	 public String get(int service, int property){
		 for (int i=0; i<sin.size(); i++){
			// Comparing an Integer with an int unboxes it, so this matches by number; the first
			// matching entry wins when a pair was added twice.
			if (sin.get(i)==service){
				if (pin.get(i)==property){
					String val = value.get(i);
					logger.trace("get: "+ service +" pin: " + property  +  " val: " + val );
					return val;
				}
			}
		}
		return null;
	 }	
	 public String get(int service, int property, String def){
		 for (int i=0; i<sin.size(); i++){
			if (sin.get(i)==service){
				if (pin.get(i)==property){
					String val = value.get(i);
					logger.trace("get: "+ service +" pin: " + property  +  " val: " + val );
					return val;
				}
			}
		}
		// Differs from get above only in returning def instead of null when no entry matches.
		return def;
	 }		 
	 public TreeSet<Integer> getSinSet(){
		TreeSet<Integer> set = new TreeSet<Integer>();
		for (int i=0; i<sin.size(); i++){
			set.add(sin.get(i));
		}
		return set;
	 }
	 public TreeSet<Integer> getPinSet(int service){
		 TreeSet<Integer> set = new TreeSet<Integer>();
		 for (int i=0; i<sin.size(); i++){
			if (sin.get(i)==service){
				set.add(pin.get(i));
			}
		 }
		 return set;
	 }
}
