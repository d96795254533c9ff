/*
 * Drives a remote terminal by sending HTTP requests to a central server, one method per terminal
 * operation, each addressed by the terminal number given at construction. Actions go out as PUT
 * requests and queries as GET requests, all through the shared server object on the singleton
 * Model, with timeouts read from preferences when an instance is built. After every call the
 * server's recorded status is checked: anything other than 200 is logged and turned into an
 * Exception whose message depends on whether the status was 400, 401 or something else. Successful
 * replies are returned as text, parsed as integers, mapped to config or Info objects, or, for
 * onboard I/O, parsed line by line and checked against the model's current config id.
 */
package com.velnedex.satscada.gui2;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velnedex.satscada.common.JsonConverter;
import com.velnedex.satscada.model.Model;
import com.velnedex.satscada.pojo.Info;
import com.velnedex.satscada.pojo.OnboardIoStatus;
import com.velnedex.satscada.pojo.Pojo;

import java.io.BufferedReader;
import java.io.StringReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Eth2Interface extends EthInterface {
	
	private final static Logger logger = LogManager.getLogger();
	
	/**
	 * The timeout fields are static, so each new instance replaces the timeouts used by every
	 * existing instance. The terminal number belongs to each instance.
	 */
	private int terminalNum;
	
	private static int tServer;
	private static int tTerminal;
	private static int tFileRead;
	private static int tFileWrite;

	/**
	 * The singleton model supplies the preferences, the server client used by every request here,
	 * and the config id that onboard I/O replies are checked against.
	 */
	private Model model = Model.getInstance();
	
	/**
	 * Passes the credentials and terminal number on to EthInterface and keeps its own copy of the
	 * terminal number, which ends every request path. The static timeouts are assigned only here,
	 * so preference changes reach the requests only when another instance is created.
	 */
	public Eth2Interface(String userName, String passWord, int terminalNum) {
		super(userName, passWord, terminalNum);
		
		this.terminalNum = terminalNum;

		// Puts use tServer, gets use tTerminal, and file transfers use their own read and write
		// timeouts. The tTerminal setting is in milliseconds and the server calls take seconds.
		tServer = model.preferences.getInteger("server.timeout", 180);
		// With the default of 180000 the wait is 180 seconds. Integer division drops any fraction,
		// so 2500 gives 2 and any value under 1000 gives 0.
		tTerminal = model.preferences.getInt("ethinterface.waittime", 180000) / 1000;
		tFileRead = model.preferences.getInteger("fileread.timeout", 600);
		tFileWrite = model.preferences.getInteger("filewrite.timeout", 180);
	}
	
	@Override
	public void writePort(int port, int v) throws Exception {
		// The values travel as query parameters with an empty body, so port 3 and value 1 on
		// terminal 7 give /control2/writeport/7?port=3&value=1. The last argument is the timeout
		// in seconds.
		String s = model.server.put("/control2/writeport/" + terminalNum + "?port=" + port + "&value=" + v, 
				 "", "application/json", "application/json", tServer);
		
		// The status is read straight after the put, so it describes this request. A 400 reply has
		// its body appended in lower case, a 401 gets a fixed credentials message, and any other
		// non-200 status gets a generic message. The server's reason and the message are both
		// logged, and callers see only the message inside the thrown exception.
		if (model.server.getStatus() != 200) {
			if (model.server.getStatus() == 400) 
				s = "Couldn't write to port, " + s.toLowerCase();
			else if (model.server.getStatus() == 401)
				s = "Couldn't connect to server, check user/password or Internet connection";
			else
				s = "Couldn't write to port " + port;
			
			logger.error(model.server.getReason());
			logger.error(s);
			throw new Exception(s);
		}
		
	}

	@Override
	public void pulsePort(int port) throws Exception {
		// Follows the same request and error pattern as writePort, but only the port is sent, with
		// no value or duration.
		String s = model.server.put("/control2/pulseport/" + terminalNum + "?port=" + port, 
							 "", "application/json", "application/json", tServer);
		
		if (model.server.getStatus() != 200) {
			if (model.server.getStatus() == 400) 
				s = "Couldn't pulse port, " + s.toLowerCase();
			else if (model.server.getStatus() == 401)
				s = "Couldn't connect to server, check user/password or Internet connection";
			else
				s = "Couldn't pulse port " + port;
			
			logger.error(model.server.getReason());
			logger.error(s);
			throw new Exception(s);
		}
		
	}

	@Override
	public OnboardIoStatus getOnboardIoStatus() throws Exception {
		// Queries use tTerminal rather than tServer as their timeout.
		String s = model.server.get("/control2/onboardio/" + terminalNum, "application/json", tTerminal);
		
		if (model.server.getStatus() != 200) {
			if (model.server.getStatus() == 400) 
				s = "Couldn't get onboardio status, " + s.toLowerCase();
			else if (model.server.getStatus() == 401)
				s = "Couldn't connect to server, check user/password or Internet connection";
			else
				s = "Couldn't get onboardio status";
			
			logger.error(model.server.getReason());
			logger.error(s);
			throw new Exception(s);
		}
		
		// A 200 reply with an empty body counts as a failure. This also ensures that the first
		// readLine below returns a line rather than null.
		if (s.isEmpty())
			throw new Exception("Onboardio status is empty");
		
		logger.trace("\n" + s);

		// Parse the string
		BufferedReader reader = new BufferedReader(new StringReader(s));
		String r = reader.readLine();
		
		if (r.isEmpty()) 
			throw new Exception("Status has no config id");
		
		int configId = Integer.parseInt(r);
		
		// The reply is rejected unless its config id matches model.configId, so readings are
		// accepted only for the configuration the model currently holds.
		if (configId != model.configId) 
			throw new Exception("Onboardio is out of synch with terminal");
		
		OnboardIoStatus status = new OnboardIoStatus();
		status.configId = configId;
		
		while ((r = reader.readLine()) != null) {
			// Each line must split into exactly two fields, so a blank line or a third field
			// aborts the whole parse. Non-numeric fields make parseInt throw, and that exception
			// propagates too.
			String[] v = r.split(",");
			if (v.length != 2) 
				throw new Exception ("Status has invalid format");
			
			int port = Integer.parseInt(v[0].trim());
			int value = Integer.parseInt(v[1].trim());
			
			// Ports are numbered 1 to 4 in the reply and stored at index port - 1. Ports that are
			// not listed keep the value OnboardIoStatus starts with, and a repeated port keeps its
			// last value.
			if (port < 1 || port > 4) 
				throw new Exception("Port out of range");
			
			status.value[port - 1] = value;
		}
		
		return status;
	}

	@Override
	public void demandScan(int calloutId) throws Exception {
		// The callout id is sent as a query parameter, and errors are handled the same way as in
		// writePort.
		String s = model.server.put("/control2/scan/" + terminalNum + "?calloutid=" + calloutId, 
				 "", "application/json", "application/json", tServer);
		
		if (model.server.getStatus() != 200) {
			if (model.server.getStatus() == 400) 
				s = "Couldn't demand scan, " + s.toLowerCase();
			else if (model.server.getStatus() == 401)
				s = "Couldn't connect to server, check user/password or Internet connection";
			else
				s = "Couldn't demand scan " + calloutId;
			
			logger.error(model.server.getReason());
			logger.error(s);
			throw new Exception(s);
		}
		
	}

	@Override
	public void setDailyLimit(int limit) throws Exception {
		// No range check is done here. If the server answers 400, its reply text becomes part of
		// the exception message.
		String s = model.server.put("/control2/setdailylimit/" + terminalNum + "?limit=" + limit, 
				 "", "application/json", "application/json", tServer);
		
		if (model.server.getStatus() != 200) {
			if (model.server.getStatus() == 400) 
				s = "Couldn't set daily limit, " + s.toLowerCase();
			else if (model.server.getStatus() == 401)
				s = "Couldn't connect to server, check user/password or Internet connection";
			else
				s = "Couldn't set daily limit " + limit;
			
			logger.error(model.server.getReason());
			logger.error(s);
			throw new Exception(s);
		}
		
	}

	@Override
	public void resetCalloutCount() throws Exception {
		String s = model.server.put("/control2/resetcalloutcount/" + terminalNum, 
				 "", "application/json", "application/json", tServer);
		
		if (model.server.getStatus() != 200) {
			if (model.server.getStatus() == 400) 
				s = "Couldn't reset callout count, " + s.toLowerCase();
			else if (model.server.getStatus() == 401)
				s = "Couldn't connect to server, check user/password or Internet connection";
			else
				s = "Couldn't reset callout count";
			
			logger.error(model.server.getReason());
			logger.error(s);
			throw new Exception(s);
		}
		
	}

	@Override
	public int getCalloutCount() throws Exception {
		String s = model.server.get("/control2/getcalloutcount/" + terminalNum, "application/json", tTerminal);
		
		if (model.server.getStatus() != 200) {
			if (model.server.getStatus() == 400) 
				s = "Couldn't get callout count, " + s.toLowerCase();
			else if (model.server.getStatus() == 401)
				s = "Couldn't connect to server, check user/password or Internet connection";
			else
				s = "Couldn't get callout count";
			
			logger.error(model.server.getReason());
			logger.error(s);
			throw new Exception(s);
		}
		
		logger.trace(s);
		// The body must be bare integer text such as 12; anything else makes Integer.valueOf throw
		// NumberFormatException.
		return Integer.valueOf(s);
	}

	@Override
	public void pauseCallout(int pause) throws Exception {
		String s = model.server.put("/control2/pausecallout/" + terminalNum + "?pause=" + pause, 
				 "", "application/json", "application/json", tServer);
		
		if (model.server.getStatus() != 200) {
			if (model.server.getStatus() == 400) 
				s = "Couldn't pause callouts, " + s.toLowerCase();
			else if (model.server.getStatus() == 401)
				s = "Couldn't connect to server, check user/password or Internet connection";
			else
				s = "Couldn't pause callouts " + pause;
			
			logger.error(model.server.getReason());
			logger.error(s);
			throw new Exception(s);
		}
		
	}

	@Override
	public void resumeCallout() throws Exception {
		// Resuming is a pause request with value 0, so it shares pauseCallout's endpoint and error
		// messages.
		pauseCallout(0);
		
	}

	@Override
	public Pojo getConfig() throws Exception {
		String s = model.server.get("/control2/config/" + terminalNum, "application/json", tTerminal);
		
		if (model.server.getStatus() != 200) {
			if (model.server.getStatus() == 400) 
				s = "Couldn't get config, " + s.toLowerCase();
			else if (model.server.getStatus() == 401)
				s =  "Couldn't connect to server, check user/password or Internet connection";
			else
				s = "Couldn't get config";
			
			logger.error(model.server.getReason());
			logger.error(s);
			throw new Exception(s);
		}
		
		// The JSON body becomes a Pojo through JsonConverter; setConfig sends a Pojo the other way
		// through JsonConverter.toJson.
		return JsonConverter.fromJson(s);
	}

	@Override
	public void setConfig(Pojo pojo) throws Exception {
		// The whole Pojo is serialized and sent as the PUT body, whereas the other control2
		// commands carry their parameters in the query.
		String content = JsonConverter.toJson(pojo);
		String s = model.server.put("/control2/config/" + terminalNum, content, 
				 "application/json", "application/json", tServer);
		
		if (model.server.getStatus() != 200) {
			if (model.server.getStatus() == 400) 
				s = "Couldn't set config,  " + s.toLowerCase();
			else if (model.server.getStatus() == 401)
				s =  "Couldn't connect to server, check user/password or Internet connection";
			else
				s = "Couldn't set config";
			
			logger.error(model.server.getReason());
			logger.error(s);
			throw new Exception(s);
		}
		
	}

	@Override
	public void getPosition() throws Exception {
		// This request uses the /control prefix and text/plain content types instead of /control2
		// and JSON. Only success or failure comes back, and no fix data is returned to the caller.
		String s = model.server.put("/control/gpsfix/" + terminalNum, "", "text/plain", "text/plain", tServer);
		
		if (model.server.getStatus() != 200) {
			if (model.server.getStatus() == 400) 
				s = "Couldn't get a GPS fix, " + s.toLowerCase();
			else if (model.server.getStatus() == 401)
				s = "Couldn't connect to server, check user/password or Internet connection";
			else
				s = "Couldn't get a GPS fix";
			
			logger.error(model.server.getReason());
			logger.error(s);
			throw new Exception(s);
		}	
	}

	@Override
	public void writeFile(String path, String content) throws Exception {
		String url = "/file/write/" + terminalNum;
		
		// An empty path leaves out the query, so the request names only the terminal. A non-empty
		// path is appended exactly as given.
		if (!path.isEmpty())
			url += "?path=" + path;
		
		// The content is the raw request body, and the write uses its own tFileWrite timeout, 180
		// seconds by default.
		String s = model.server.put(url, content, "text/plain", "text/plain", tFileWrite);
		
		if (model.server.getStatus() != 200) {
			if (model.server.getStatus() == 400) 
				s = "Couldn't set properties,  " + s.toLowerCase();
			else if (model.server.getStatus() == 401)
				s =  "Couldn't connect to server, check user/password or Internet connection";
			else
				s = "Couldn't write file";
			
			logger.error(model.server.getReason());
			logger.error(s);
			throw new Exception(s);
		}
		
	}

	@Override
	public String readFile(String path) throws Exception {
		String url = "/file/read/" + terminalNum;
		String separator = "?";
		
		if (!path.isEmpty()) {
			url += separator + "path=" + path;
			separator = "&";
		}
	
		// Reads use the separate tFileRead timeout, 600 seconds by default, which is longer than
		// the other defaults.
		String s = model.server.get(url, "text/plain", tFileRead);
		
		if (model.server.getStatus() != 200) {
			if (model.server.getStatus() == 400) 
				s = "Couldn't get config, " + s.toLowerCase();
			else if (model.server.getStatus() == 401)
				s =  "Couldn't connect to server, check user/password or Internet connection";
			else
				s = "Couldn't get config";
			
			logger.error(model.server.getReason());
			logger.error(s);
			throw new Exception(s);
		}
		
		// Unlike the other getters, this one also treats an empty or null body after a 200 as a
		// failed read.
		if (s == null || s.length() == 0) 
			throw new Exception("Couldn't read file");
		
		logger.trace(s);
		return s;
	}
	
	@Override
	public void reset() throws Exception {
		// Like restart and init, this sends a command with no parameters and an empty body, and
		// handles errors as in writePort.
		String s = model.server.put("/control2/reset/" + terminalNum, 
				 "", "application/json", "application/json", tServer);
		
		if (model.server.getStatus() != 200) {
			if (model.server.getStatus() == 400) 
				s = "Couldn't reset terminal, " + s.toLowerCase();
			else if (model.server.getStatus() == 401)
				s = "Couldn't connect to server, check user/password or Internet connection";
			else
				s = "Couldn't reset terminal";
			
			logger.error(model.server.getReason());
			logger.error(s);
			throw new Exception(s);
		}
	}

	@Override
	public void restart() throws Exception {
		String s = model.server.put("/control2/restart/" + terminalNum, 
				 "", "application/json", "application/json", tServer);
		
		if (model.server.getStatus() != 200) {
			if (model.server.getStatus() == 400) 
				s = "Couldn't restart terminal, " + s.toLowerCase();
			else if (model.server.getStatus() == 401)
				s = "Couldn't connect to server, check user/password or Internet connection";
			else
				s = "Couldn't restart terminal";
			
			logger.error(model.server.getReason());
			logger.error(s);
			throw new Exception(s);
		}
	}

	@Override
	public Info getInfo() throws Exception {
		String s = model.server.get("/control2/info/" + terminalNum, "application/json", tTerminal);
		
		if (model.server.getStatus() != 200) {
			if (model.server.getStatus() == 400) 
				s = "Couldn't get info, " + s.toLowerCase();
			else if (model.server.getStatus() == 401)
				s = "Couldn't connect to server, check user/password or Internet connection";
			else
				s = "Couldn't get info";
			
			logger.error(model.server.getReason());
			logger.error(s);
			throw new Exception(s);
		}

		logger.trace(s);
		
		// Unknown JSON properties are ignored, so extra fields in the reply don't stop the
		// mapping.
		ObjectMapper mapper = new ObjectMapper();
		mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		Info info = mapper.readValue(s, Info.class);
        // The battery fields are overwritten with "None" and NaN whatever the reply contained.
        info.battConfig = "None";
        info.battTemp = Double.NaN;
        info.battVolts = Double.NaN;
        
		return info;
	}

	@Override
	public int getConfigId() throws Exception {
		String s = model.server.get("/control2/configid/" + terminalNum, "application/json", tTerminal);
		
		if (model.server.getStatus() != 200) {
			if (model.server.getStatus() == 400) 
				s = "Couldn't get config id, " + s.toLowerCase();
			else if (model.server.getStatus() == 401)
				s = "Couldn't connect to server, check user/password or Internet connection";
			else
				s = "Couldn't get config id";
			
			logger.error(model.server.getReason());
			logger.error(s);
			throw new Exception(s);
		}

		logger.trace(s);
		// Integer.valueOf throws on anything other than bare integer text, so a JSON-wrapped value
		// would fail here.
		return Integer.valueOf(s);
	}

	@Override
	public void init() throws Exception {
		String s = model.server.put("/control2/init/" + terminalNum, 
				 "", "application/json", "application/json", tServer);
		
		if (model.server.getStatus() != 200) {
			if (model.server.getStatus() == 400) 
				s = "Couldn't restart terminal, " + s.toLowerCase();
			else if (model.server.getStatus() == 401)
				s = "Couldn't connect to server, check user/password or Internet connection";
			else
				s = "Couldn't restart terminal";
			
			logger.error(model.server.getReason());
			logger.error(s);
			throw new Exception(s);
		}
	}

	@Override
	public void transferWait() {
		try {
			// Blocks the calling thread for 5 seconds. An interruption or any other exception ends
			// the wait early and is ignored.
			Thread.sleep(5000);
		} catch (Exception e) {}
		
	}

	@Override
	public String getTagStatus() throws Exception {
		// The reply body is returned unparsed, and getPollStatus below works the same way on its
		// own endpoint.
		String s = model.server.get("/control2/tagstatus/" + terminalNum, "application/json", tTerminal);
		
		if (model.server.getStatus() != 200) {
			if (model.server.getStatus() == 400) 
				s = "Couldn't get info, " + s.toLowerCase();
			else if (model.server.getStatus() == 401)
				s = "Couldn't connect to server, check user/password or Internet connection";
			else
				s = "Couldn't get info";
			
			logger.error(model.server.getReason());
			logger.error(s);
			throw new Exception(s);
		}

		logger.trace(s);
		return s;
	}

	@Override
	public String getPollStatus() throws Exception {
		String s = model.server.get("/control2/pollstatus/" + terminalNum, "application/json", tTerminal);
		
		if (model.server.getStatus() != 200) {
			if (model.server.getStatus() == 400) 
				s = "Couldn't get info, " + s.toLowerCase();
			else if (model.server.getStatus() == 401)
				s = "Couldn't connect to server, check user/password or Internet connection";
			else
				s = "Couldn't get info";
			
			logger.error(model.server.getReason());
			logger.error(s);
			throw new Exception(s);
		}

		logger.trace(s);
		return s;
	}

}
