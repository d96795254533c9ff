/*
 * Drives a remote device over SSH by queuing shell command lines on outQ and matching the reply
 * lines taken from inQ, and moves files with SCP through in-memory buffers. Most commands follow
 * one pattern: writeString queues the command, wait(text, msec) discards incoming lines until one
 * contains the expected text, and readString then takes the next line as the command's output.
 * Generated data (config, tag status, poll status, info) is gzipped on the target, downloaded from
 * /root, deleted there and unpacked locally. writeFile and readFile use zlib streams and run no
 * target command. Unknown numbers come back as Integer.MAX_VALUE, or as 0 for the config ID.
 */
package com.velnedex.satscada.gui2;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.velnedex.satscada.common.ApplicationVersion;
import com.velnedex.satscada.common.JsonConverter;
import com.velnedex.satscada.pojo.Info;
import com.velnedex.satscada.pojo.OnboardIoStatus;
import com.velnedex.satscada.pojo.Pojo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

import net.schmizz.sshj.xfer.InMemoryDestFile;
import net.schmizz.sshj.xfer.InMemorySourceFile;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class communicates with the target via SSH2, using shell commands
 * and SCP file transfers.
 */
public class Ssh2Interface extends SshInterface {

    private static final Logger logger = LogManager.getLogger();

    public Ssh2Interface() {
        super();
    }
    
    @Override
    public void writePort(int port, int value) throws Exception {
        // The wait only checks that a line containing "controlio" arrived within writeTime ms. Its
        // content is not inspected, and on timeout the method still returns normally.
        writeString("sudo controlio -w -p"+port+" -v"+value);
        wait("controlio", writeTime);
    }

    @Override
    public void pulsePort(int port) throws Exception {
        writeString("controlio -w -p"+port+" -v1");
        wait("controlio", writeTime);
    }
    
    @Override
    public OnboardIoStatus getOnboardIoStatus() throws Exception {

        OnboardIoStatus status = new OnboardIoStatus();

        // The config ID is read first. Any lines its grep exchange leaves on the queues are
        // cleared by the flush at the start of each loop pass.
        status.configId = getConfigId();
        
        logger.trace("write time "+writeTime);
        for (int i=0;i<4;i++) {

            // Each pass clears both queues so that lines left from the previous port can't be
            // taken as this port's reply. Ports are queried as 1 to 4 but stored at indices 0 to
            // 3.
            flush();
            writeString("controlio -r -p"+(i+1));
            wait("root@cgate:", writeTime);
            String line = readString(3000);
            logger.trace(line);
            
            // Only all-digit lines are accepted. "12" gives 12, while "-1", " 1" or no reply
            // within 3000 ms leaves the Integer.MAX_VALUE marker. An all-digit value too large for
            // an int makes Integer.valueOf throw.
            if (line!=null && !line.isEmpty() && StringUtils.isNumeric(line)) {
                status.value[i] = Integer.valueOf(line);
            } else {
                // unknown
                status.value[i] = Integer.MAX_VALUE;
            }
        }
        
        return status;
    }

    @Override
    public void demandScan(int calloutId) throws Exception {
        // As with the other ctrlcallout commands, the wait result is ignored, so a missing reply
        // is not reported.
        writeString("ctrlcallout -c "+calloutId);
        wait("ctrlcallout", writeTime);
    }

    @Override
    public void setDailyLimit(int limit) throws Exception {
        writeString("ctrlcallout -s "+limit);
        wait("ctrlcallout", writeTime);
    }

    @Override
    public void resetCalloutCount() throws Exception {
        writeString("ctrlcallout -r");
        wait("ctrlcallout", writeTime);
    }

    @Override
    public int getCalloutCount() throws Exception {
        writeString("ctrlcallout -g");
        wait("ctrlcallout", writeTime);
        // A non-numeric reply line makes Integer.valueOf throw NumberFormatException out of this
        // method. Only a missing or empty line gives the Integer.MAX_VALUE marker.
        String line = readString(1000);
        if (line!=null && !line.isEmpty()) {
            return Integer.valueOf(line);
        }        
        // unknown
        return Integer.MAX_VALUE;
    }

    @Override
    public void pauseCallout(int pause) throws Exception {
        writeString("ctrlcallout -p "+pause);
        wait("ctrlcallout", writeTime);
    }

    @Override
    public void resumeCallout() throws Exception {
        pauseCallout(0);
    }
    
    @Override
    public void getPosition() {
        // does nothing
    }
    
    @Override
    public void writeFile(final String path, final String content) throws Exception {

        logger.trace("Write file "+path);
        
        // content - ZLIB compressed
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // DeflaterOutputStream writes the zlib format, which readFile's InflaterInputStream
        // expects. close finishes the stream and writes its trailer, so the buffer is complete
        // only after it.
        final DeflaterOutputStream deflater = new DeflaterOutputStream(buffer);
        deflater.write(content.getBytes("UTF-8"));
        deflater.flush();
        deflater.close();

        final byte[] data = buffer.toByteArray();
        // SCP sends the file size before the data, so the in-memory source reports the exact
        // compressed length. It hands out a fresh stream over the same bytes on each
        // getInputStream call.
        InMemorySourceFile source = new InMemorySourceFile() {

            @Override
            public String getName() {
                return path;
            }

            @Override
            public long getLength() {
                return data.length;
            }

            @Override
            public InputStream getInputStream() throws IOException {
                return new ByteArrayInputStream(data);
            }
        };

        // The file is stored in /root under the name given by path. No target command runs, so it
        // stays compressed there.
        sshClient.newSCPFileTransfer().upload(source, "/root");        
    }
    
    @Override
    public String readFile(final String path) throws Exception {

        logger.trace("Read file "+path);
        
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        InMemoryDestFile dest = new InMemoryDestFile() {
            @Override
            public OutputStream getOutputStream() throws IOException {
                return out;
            }
        };

        // read the files
        sshClient.newSCPFileTransfer().download("/root/"+path, dest);
        final byte[] bytes = out.toByteArray();

        // zlib content
        InflaterInputStream inflater = new InflaterInputStream(new ByteArrayInputStream(bytes));
        // The downloaded bytes must be zlib data such as writeFile produces; other content makes
        // the inflater throw an IOException while reading.
        return new String(IOUtils.toByteArray(inflater), "UTF-8");
    }
    
    @Override
    public void setConfig(Pojo pojo) throws Exception {

        // content - GZIP compressed
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // GZIP is used here, not zlib as in writeFile, because the target unpacks the upload with
        // gunzip.
        final GZIPOutputStream deflater = new GZIPOutputStream(buffer);
        String content = JsonConverter.toJson(pojo);
        deflater.write(content.getBytes("UTF-8"));
        deflater.flush();
        deflater.close();

        final byte[] data = buffer.toByteArray();
        InMemorySourceFile source = new InMemorySourceFile() {

            @Override
            public String getName() {
                return "config.gz";
            }

            @Override
            public long getLength() {
                return data.length;
            }

            @Override
            public InputStream getInputStream() throws IOException {
                return new ByteArrayInputStream(data);
            }
        };

        // After the upload, the gunzip and rm commands are only queued. Neither reply is waited
        // for, so the method can return before config.json is written on the target.
        sshClient.newSCPFileTransfer().upload(source, "/root");        

        // uncompress on target
        writeString("gunzip -c config.gz >config.json");

        // remove zip from target
        writeString("rm config.gz");
    }

    @Override
    public Pojo getConfig() throws Exception {

        // compress on target
        writeString("gzip -c config.json >config.gz");
        // A null result means no line containing "gzip -c" arrived within writeTime ms; the method
        // then throws without attempting the download.
        if (wait("gzip -c", writeTime)==null) {
            throw new Exception("Couldn't compress");
        }
        Thread.sleep(1000);
        
        // read and download the file
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        InMemoryDestFile dest = new InMemoryDestFile() {
            @Override
            public OutputStream getOutputStream() throws IOException {
                return out;
            }
        };
        
        sshClient.newSCPFileTransfer().download("/root/config.gz", dest);
        final byte[] bytes = out.toByteArray();
        
        // remove zip from target
        writeString("rm config.gz");

        // gzip content
        GZIPInputStream inflater = new GZIPInputStream(new ByteArrayInputStream(bytes));
        // Decompression happens here, after the remote copy has been removed. An empty or non-gzip
        // download makes GZIPInputStream throw before any JSON is parsed.
        return JsonConverter.fromJson(new String(IOUtils.toByteArray(inflater), "UTF-8"));        
    }
    
    @Override
    public void reset() {
        // flush runs first so that replies left from earlier commands can't satisfy the following
        // wait. The trailing wait(1000) returns as soon as any line is queued, so it is a pause of
        // at most 1 s, not a fixed delay.
        flush();
        writeString("ttmv -c resetman -r reset");
        wait("ttmv -c", writeTime);        
        wait(1000);
    }
    
    @Override
    public void restart() {
        flush();
        // The running process is stopped before a new one is started. Each step gets the same text
        // wait and up-to-1 s pause as reset.
        writeString("sudo killall control");
        wait("killall", writeTime);        
        wait(1000);
        writeString("sudo control");
        wait("control", writeTime);
        wait(1000);
    }
    
    @Override
    public void init() throws Exception {
        flush();
        // -f makes the removal succeed even when config.json is absent, so init can be repeated.
        writeString("rm -f config.json");
        wait("rm -f", writeTime);
        wait(1000);
    }
    
    @Override
    public void writeString(String s) {
        // Only appends the line to outQ; it returns at once and reports no failure.
        outQ.add(s);
    }

    @Override
    public String readString(int msec) {
        // Waits up to msec ms for anything on inQ, then takes one line, or null if none arrived.
        // readString() alone never waits.
        wait(msec);
        return readString();
    }
    
    @Override
    public String readString() {
        String s; 
        if (inQ.isEmpty()) {
            s = null;
        } else {
            s = inQ.remove();
        }
        return s;
    }

    /**
     * Returns true at once if a line is already queued; otherwise it polls about once per
     * millisecond for msec tries. It never removes lines. An interruption restores the thread's
     * interrupt flag and returns false.
     */
    @Override
    public boolean wait(int msec) {
        
        if (!inQ.isEmpty()) return true;
        
        try {
            for (int i=0;i<msec;i++) {
                Thread.sleep(1);
                if (!inQ.isEmpty()) return true;
            }
            return false;
        } catch(InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        return false;
    }

    @Override
    public String wait(String text, int msec) {        
        // wait looking for string
        try {
            // Every line found is removed, matching or not, so lines before the match are lost to
            // later reads. The first line containing text is returned. After about msec tries, or
            // on interruption (flag restored), the result is null. With writeTime 100, for
            // example, a reply arriving later than roughly 100 ms counts as a timeout.
            for (int i=0;i<msec;i++) {
                Thread.sleep(1);
                if (!inQ.isEmpty()) {
                    String received = inQ.remove();
                    if (received.contains(text)) {
                        return received;
                    }
                }
            }
            return null;
        } catch(InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        return null;
    }

    /**
     * Flush the output and input queues
     */
    @Override
    public void flush() {
        // Clearing outQ drops any command queued but not yet taken from it; clearing inQ discards
        // unread replies.
        outQ.clear();
        inQ.clear();
    }

    @Override
    public String getTagStatus() throws Exception {

        // generate the file on the target
        writeString("tagstatus");
        // A line containing "tagstatus" must arrive within writeTime ms. The CSV is then
        // compressed, downloaded from /root, deleted remotely and decompressed here.
        if (wait("tagstatus", writeTime)==null) {
            throw new Exception("Couldn't generate tag status");
        }
        
        // compress on the target
        writeString("gzip -c tagstatus.csv >tagstatus.gz");
        if (wait("gzip -c", writeTime)==null) {
            throw new Exception("Couldn't compress tag status");
        }
        Thread.sleep(500);
        
        // read and download the file
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        InMemoryDestFile dest = new InMemoryDestFile() {
            @Override
            public OutputStream getOutputStream() throws IOException {
                return out;
            }
        };
        
        sshClient.newSCPFileTransfer().download("/root/tagstatus.gz", dest);
        final byte[] bytes = out.toByteArray();

        // remove zip from target
        writeString("rm tagstatus.gz");

        // gzip content
        GZIPInputStream inflater = new GZIPInputStream(new ByteArrayInputStream(bytes));
        // Decoded with the platform default charset, unlike the UTF-8 used for config data.
        return new String(IOUtils.toByteArray(inflater));
    }
    
    @Override
    public int getConfigId() throws Exception {
        // wait consumes lines up to and including the one containing "grep", so readString then
        // takes the next line as grep's output.
        writeString("grep configId config.json");
        wait("grep", writeTime);
        String line = readString(1000);
        if (line!=null && !line.isEmpty()) {
            // Expects a JSON line such as "configId": 12, — splitting on ':' or ',' gives
            // ["\"configId\"", " 12"], and index 1 trimmed is 12. Returns 0 when there is no
            // reply.
            return Integer.valueOf(line.split("[:,]")[1].trim());
        }        
        // unknown
        return 0;
    }

    @Override
    public String getPollStatus() throws Exception {

        // generate the file on the target
        writeString("pollstatus");
        // Same generate, compress, download, delete and decompress sequence as getTagStatus,
        // applied to pollstatus.csv.
        if (wait("pollstatus", writeTime)==null) {
            throw new Exception("Couldn't generate tag status");
        }
        
        // compress on the target
        writeString("gzip -c pollstatus.csv >pollstatus.gz");
        if (wait("gzip -c", writeTime)==null) {
            throw new Exception("Couldn't compress tag status");
        }
        Thread.sleep(500);
        
        // read and download the file
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        InMemoryDestFile dest = new InMemoryDestFile() {
            @Override
            public OutputStream getOutputStream() throws IOException {
                return out;
            }
        };
        
        sshClient.newSCPFileTransfer().download("/root/pollstatus.gz", dest);
        final byte[] bytes = out.toByteArray();

        // remove zip from target
        writeString("rm pollstatus.gz");

        // gzip content
        GZIPInputStream inflater = new GZIPInputStream(new ByteArrayInputStream(bytes));
        return new String(IOUtils.toByteArray(inflater));
    }

    @Override
    public Info getInfo() throws Exception {

        // generate the file on the target
        writeString("sudo info");
        if (wait("info", writeTime)==null) {
            throw new Exception("Couldn't generate info");
        }
        Thread.sleep(1000);
        
        // compress on the target
        writeString("gzip -c info.json >info.gz");
        // Lines that arrive during these sleeps stay on inQ and are still scanned by the following
        // wait, so the pauses don't make it miss the expected line.
        Thread.sleep(1000);
        if (wait("gzip -c", writeTime)==null) {
            throw new Exception("Couldn't compress info");
        }

        Thread.sleep(500);
        
        // read and download the file
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        InMemoryDestFile dest = new InMemoryDestFile() {
            @Override
            public OutputStream getOutputStream() throws IOException {
                return out;
            }
        };
        
        sshClient.newSCPFileTransfer().download("/root/info.gz", dest);
        final byte[] bytes = out.toByteArray();

        // remove zip from target
        writeString("rm info.gz");

        // gzip content
        GZIPInputStream inflater = new GZIPInputStream(new ByteArrayInputStream(bytes));
        String json = new String(IOUtils.toByteArray(inflater));
        
        // read info JSON
        logger.trace(json);
        ObjectMapper mapper = new ObjectMapper();
        // Jackson maps the decoded JSON onto Info; a parse failure propagates as an exception.
        Info info = mapper.readValue(json, Info.class);

        // battery fields get fixed defaults
        info.battConfig = "None";
        info.battTemp = Double.NaN;
        info.battVolts = Double.NaN;

        return info;
    }
    
    public String getVersion() throws Exception {

        writeString("grep appversion mainproxy.ini");
        wait("grep", writeTime);
        // Allows up to 5000 ms for grep's output line. substring(11) drops the 11 characters of
        // "appversion=", so "appversion=2.1.3" passes "2.1.3" to ApplicationVersion.toVersion.
        // This assumes the key starts the line.
        String line = readString(5000);
        if (line==null || !line.contains("appversion=")) {
            throw new Exception("Couldn't read app version");
        }
        
        return ApplicationVersion.toVersion(line.substring(11));
    }
           
}
