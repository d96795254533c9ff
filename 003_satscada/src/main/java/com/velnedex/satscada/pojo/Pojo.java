/*
 * Root configuration model that gathers every settings section and the tag, callout, tag group and
 * poll lists, and answers how each COM port index is used. The constructor fills fixed-size lists:
 * 2 serial, 3 Ethernet, 4 onboard pins, 3 of each IP mux and IP slave kind, 2 virtual serial and 2
 * serial slave entries. The port queries index these lists with hard-coded loop bounds. isUsed
 * combines the per-role tests, several of which parse system.version or system.variant on each
 * call. getPortTable turns polls fed by onboard digital outputs into tag-to-pin rows.
 */
package com.velnedex.satscada.pojo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.velnedex.satscada.common.ApplicationVersion;
import com.velnedex.satscada.common.HardwareVariant;

import java.util.ArrayList;
import java.util.List;

/** Top level configuration data model. */
public class Pojo {
    public int configId;

    public System           system;
    public Cell				cell;
    public Wan              wan;
    public Ftp				ftp;
    public Accelerometer    accelerometer;
    public AsciiTerminal    asciiTerminal;
    public java.util.List<ComSerial>          comSerial;
    public java.util.List<ComEthernet>        comEthernet;
    public java.util.List<OnboardIo>          onboardIo;
    public Warmup           warmup;
    public AlarmIO          alarmIO;
    public GrabSerial       grabSerial;
    public OneShot          oneShot;
    public java.util.List<IpMuxOta>           ipMuxOta;
    public java.util.List<IpMuxEth>           ipMuxEth;
    public SerialMux        serialMux;
    public java.util.List<VirtualSerial>      virtualSerial;
    public java.util.List<IpSlaveOta>         ipSlaveOta;
    public java.util.List<IpSlaveEth>         ipSlaveEth;
    public java.util.List<SerialSlave>        serialSlave;
    public java.util.List<Tag>                tag;
    public CalloutControl       calloutControl;
    public java.util.List<Callout>            callout;
    public java.util.List<TagGroupPojo>       tagGroup;
    public PingControl      pingControl;
    public java.util.List<Poll>               poll;

    @JsonIgnore
    public int ntags;
    @JsonIgnore
    public int npolls;
    @JsonIgnore
    public int ncallouts;

    /**
     * The list sizes built here must stay in step with the loop bounds in isMux, isOverride,
     * isDedicated, isInput and usesEthernet. Those methods call get(i) directly and throw
     * IndexOutOfBoundsException on a shorter list.
     */
    public Pojo() {
        this.system = new System();
        this.cell = new Cell();
        this.wan = new Wan();
        this.ftp = new Ftp();
        this.accelerometer = new Accelerometer();
        this.asciiTerminal = new AsciiTerminal();
        this.comSerial = new ArrayList<>();
        for (int i=0; i<2; i++) this.comSerial.add(new ComSerial());
        this.comEthernet = new ArrayList<>();
        for (int i=0; i<3; i++) this.comEthernet.add(new ComEthernet());
        this.grabSerial = new GrabSerial();
        this.onboardIo = new ArrayList<>();
        for (int i=0; i<4; i++) this.onboardIo.add(new OnboardIo());
        this.warmup = new Warmup();
        this.alarmIO = new AlarmIO();
        this.oneShot = new OneShot();
        this.ipMuxOta = new ArrayList<>();
        for (int i=0; i<3; i++) this.ipMuxOta.add(new IpMuxOta());
        this.ipMuxEth = new ArrayList<>();
        for (int i=0; i<3; i++) this.ipMuxEth.add(new IpMuxEth());
        this.serialMux = new SerialMux();
        this.virtualSerial = new ArrayList<>();
        for (int i=0; i<2; i++) this.virtualSerial.add(new VirtualSerial());
        this.ipSlaveOta = new ArrayList<>();
        for (int i=0; i<3; i++) this.ipSlaveOta.add(new IpSlaveOta());
        this.ipSlaveEth = new ArrayList<>();
        for (int i=0; i<3; i++) this.ipSlaveEth.add(new IpSlaveEth());
        this.serialSlave = new ArrayList<>();
        for (int i=0; i<2; i++) this.serialSlave.add(new SerialSlave());
        this.tag = new ArrayList<>();
        this.calloutControl = new CalloutControl();
        this.callout = new ArrayList<>();
        this.tagGroup = new ArrayList<>();
        this.pingControl = new PingControl();
        this.poll = new ArrayList<>();
    }

    /**
     * Replaces the contents of the existing tag list in place, so the list object itself is kept.
     * A null argument throws only after the old tags are cleared. Passing this.tag itself leaves
     * it empty.
     */
    public void setTags(List<Tag> tags) {
        this.tag.clear();
        for (Tag t : tags) {
            this.tag.add(t);
        }
    }

    /**
     * Same in-place replacement as setTags, applied to the callout list.
     */
    public void setCallouts(List<Callout> callouts) {
        this.callout.clear();
        for (Callout c : callouts) {
            this.callout.add(c);
        }
    }

    /**
     * Same in-place replacement as setTags, applied to the poll list.
     */
    public void setPolls(List<Poll> polls) {
        this.poll.clear();
        for (Poll p : polls) {
            this.poll.add(p);
        }
    }

    /**
     * True if any of isPoll, isMux, isDedicated, isInput, isOverride or isLeo holds. For example,
     * index 0 with enableLeo set counts as used even with no polls or muxes.
     */
    public boolean isUsed(int comIndex) {
        if (isPoll(comIndex) || isMux(comIndex) || isDedicated(comIndex) || isInput(comIndex) || isOverride(comIndex)) {
            return true;
        }
        if (isMux(comIndex) || isDedicated(comIndex) || isInput(comIndex) || isOverride(comIndex) || isLeo(comIndex)) {
            return true;
        }
        return false;
    }

    /**
     * Only COM index 0 can be the Leo port, and only while system.enableLeo is set.
     */
    public boolean isLeo(int comIndex) {
        return comIndex == 0 && this.system.enableLeo;
    }

    public boolean isMux(int comIndex) {
        // A LEO port always counts as muxed
        if (isLeo(comIndex)) return true;

        // The Leo check runs first, so a Leo port is still muxed when system.version fails to
        // parse; any other index then returns false.
        ApplicationVersion version;
        try {
            version = new ApplicationVersion(this.system.version);
        } catch (Exception e) {
            return false;
        }
        for (int i=0; i<3; i++) {
            if (this.ipMuxOta.get(i).enable && this.ipMuxOta.get(i).comPort == comIndex) return true;
        }
        for (int i=0; i<3; i++) {
            if (this.ipMuxEth.get(i).enable && this.ipMuxEth.get(i).comPort == comIndex) return true;
        }
        if (this.serialMux.enable && this.serialMux.dstPort == comIndex) return true;
        // Strictly after 1.3.4: on 1.3.5 a polled port counts as muxed, while on 1.3.4 isDedicated
        // claims it instead.
        if (isPoll(comIndex) && version.compareTo(new ApplicationVersion(1, 3, 4)) > 0) return true;
        return false;
    }

    /**
     * True only on a variant with cell or WAN, when an enabled virtual serial entry on this index
     * has overrideEnable set.
     */
    public boolean isOverride(int comIndex) {
        HardwareVariant variant = new HardwareVariant(this.system.variant);
        for (int i=0; i<2; i++) {
            if ((variant.hasCell() || variant.hasWan()) && this.virtualSerial.get(i).enable && this.virtualSerial.get(i).comPort == comIndex) {
                if (this.virtualSerial.get(i).overrideEnable) return true;
            }
        }
        return false;
    }

    /**
     * Unlike isMux, an unparsable version returns false before the Leo check, so even a Leo port
     * is then not reported as dedicated.
     */
    public boolean isDedicated(int comIndex) {
        ApplicationVersion version;
        try {
            version = new ApplicationVersion(this.system.version);
        } catch (Exception e) {
            return false;
        }
        // Leo is always dedicated
        if (isLeo(comIndex)) return true;

        // Before 1.3.5 a polled port is dedicated to polling
        if (isPoll(comIndex) && version.compareTo(new ApplicationVersion(1, 3, 5)) < 0) return true;

        // Any enabled virtual serial entry on the index makes it dedicated, with no variant check,
        // unlike isOverride.
        for (int i=0; i<2; i++) {
            if (this.virtualSerial.get(i).enable && this.virtualSerial.get(i).comPort == comIndex) return true;
        }
        return false;
    }

    /**
     * Only indexes 0 and 1 can be inputs. It is true when the enabled serial mux has this index as
     * srcPort or an enabled serial slave uses it.
     */
    public boolean isInput(int comIndex) {
        if (!isSerial(comIndex)) return false;
        if (this.serialMux.enable && this.serialMux.srcPort == comIndex) return true;
        for (int i=0; i<2; i++) {
            if (this.serialSlave.get(i).enable && this.serialSlave.get(i).port == comIndex) return true;
        }
        return false;
    }

    /**
     * Any index other than 0 or 1, including a negative one, counts as non-serial.
     */
    public boolean isSerial(int comIndex) {
        if (comIndex == 0 || comIndex == 1) return true;
        return false;
    }

    /**
     * Variant 5 always has Ethernet; variant 4 has it only from 1.4.3 on, so 1.4.2 gives false. An
     * unparsable version gives false even for variant 5, because the parse comes first.
     */
    public boolean hasEthernet() {
        HardwareVariant variant = new HardwareVariant(this.system.variant);
        ApplicationVersion version;
        try {
            version = new ApplicationVersion(this.system.version);
        } catch (Exception e) {
            return false;
        }
        if (variant.getVariant() == 4 && version.compareTo(new ApplicationVersion(1, 4, 3)) >= 0) return true;
        if (variant.getVariant() == 5) return true;
        return false;
    }

    /**
     * True when Ethernet is present and an enabled IP mux or the enabled serial mux targets any
     * index other than 0 or 1.
     */
    public boolean usesEthernet() {
        if (!hasEthernet()) return false;
        for (int i=0; i<3; i++) {
            if (this.ipMuxOta.get(i).enable && !isSerial(this.ipMuxOta.get(i).comPort)) return true;
        }
        for (int i=0; i<3; i++) {
            if (this.ipMuxEth.get(i).enable && !isSerial(this.ipMuxEth.get(i).comPort)) return true;
        }
        if (this.serialMux.enable && !isSerial(this.serialMux.dstPort)) return true;
        return false;
    }

    /**
     * Only enabled polls count, and only through a PollExternal source or destination whose port
     * matches. A null end fails instanceof and never matches.
     */
    public boolean isPoll(int comIndex) {
        for (Poll p : this.poll) {
            if (!p.enable) continue;
            if (p.src instanceof PollExternal && ((PollExternal) p.src).port == comIndex) return true;
            if (p.dst instanceof PollExternal && ((PollExternal) p.dst).port == comIndex) return true;
        }
        return false;
    }

    @JsonIgnore

    public ArrayList<PortTable> getPortTable() {
        ArrayList<PortTable> portTable = new ArrayList<>();
        for (Poll p : this.poll) {
            if (p.src instanceof PollOnboard) {
                int port = ((PollOnboard) p.src).pin;
                int mode = 0; // On/Off
                // Pins are 1-based: pin 1 reads onboardIo.get(0). Pin 0, or a pin above the list
                // size, throws.
                if (!this.onboardIo.get(port-1).type.equals("Digital Output")) {
                    continue;
                }
                if (this.onboardIo.get(port-1).mode.equals("On/Off"))   mode = 0;
                else if (this.onboardIo.get(port-1).mode.equals("Pulse")) mode = 1;
                else if (this.onboardIo.get(port-1).mode.equals("Failsafe")) mode = 2;

                // dst is cast to PollTag unchecked, so such polls need a tag destination. Each tag
                // id gets its own row; for example, tags [7, 9] on pin 2 in Pulse mode give
                // (7,2,1) and (9,2,1).
                for (Integer tagId : ((PollTag)p.dst).tagId) {
                    PortTable entry = new PortTable(tagId, port, mode);
                    portTable.add(entry);
                }
            }
        }
        return portTable;
    }

}
