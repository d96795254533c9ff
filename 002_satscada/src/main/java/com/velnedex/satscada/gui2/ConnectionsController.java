/*
 * Builds a read-only summary table of the enabled port connections from the model when the view
 * loads. initialize gathers one SummaryEntry per enabled feature, such as the ASCII terminal,
 * polls, IP and serial muxes, slaves and virtual serial ports. It then sorts them and copies each
 * into a Connection row. The rows hold plain strings, so later model changes show only when the
 * view is loaded again. Ethernet-side mux and slave rows appear only when the system has local
 * Ethernet.
 */
package com.velnedex.satscada.gui2;

import com.velnedex.satscada.model.Model;
import com.velnedex.satscada.model.Poll;
import com.velnedex.satscada.model.PollExternal;

import java.util.ArrayList;
import java.util.Collections;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConnectionsController {
    private static final Logger logger = LogManager.getLogger();

    private Model model;

    @FXML
    private TableView<Connection> tableView;

    @FXML
    private TableColumn<Connection, String> endPoint;

    @FXML
    private TableColumn<Connection, String> mode;

    @FXML
    private TableColumn<Connection, String> otherEndPoint;

    /**
     * Row type for the table. PropertyValueFactory reads the getters, so their names must match
     * the strings given to the PropertyValueFactory of each column.
     */
    public static class Connection {
        private final SimpleStringProperty endPoint;
        private final SimpleStringProperty mode;
        private final SimpleStringProperty otherEndPoint;

        /**
         * The private constructor is still reachable from the enclosing controller, which is where
         * rows are created.
         */
        private Connection(String endPoint, String mode, String otherEndPoint) {
            this.endPoint = new SimpleStringProperty(endPoint);
            this.mode = new SimpleStringProperty(mode);
            this.otherEndPoint = new SimpleStringProperty(otherEndPoint);
        }

        public String getEndPoint() {
            return endPoint.get();
        }

        public String getMode() {
            return mode.get();
        }

        public String getOtherEndPoint() {
            return otherEndPoint.get();
        }
    }

    /**
     * Holds one summary row before it becomes a Connection. Ordering is by plain String comparison
     * of src, then mode, then dst. Example: COM10 sorts before COM2 because '1' is less than '2'.
     * For an equal src, Grab Serial comes before IP Mux since 'G' is less than 'I'.
     */
    public class SummaryEntry implements Comparable<Object> {
        public String src;
        public String dst;
        public String mode;

        public SummaryEntry(String src, String dst, String mode) {
            this.src = src;
            this.dst = dst;
            this.mode = mode;
        }

        @Override
        public int compareTo(Object o) {
            // The cast means only SummaryEntry objects may be compared; any other type throws
            // ClassCastException.
            SummaryEntry e = (SummaryEntry) o;
            if (src.compareTo(e.src) < 0) {
                return -1;
            } else if (src.compareTo(e.src) > 0) {
                return 1;
            } else if (mode.compareTo(e.mode) != 0) {
                return mode.compareTo(e.mode);
            } else if (dst.compareTo(e.dst) < 0) {
                return -1;
            } else if (dst.compareTo(e.dst) > 0) {
                return 1;
            }
            return 0;
        }
    }

    @FXML
    public void initialize() {
        logger.trace("Initialize connections controller");

        model = Model.getInstance();
        model.help = "gui2/connect.html";
        ArrayList<SummaryEntry> summary = new ArrayList<>();

        // The ASCII terminal is always listed on COM0, with no other end.
        if (model.asciiTerminal.enable.get()) {
            summary.add(new SummaryEntry("COM0", "", "ASCII Terminal"));
        }
        
        if (model.grabSerial.enable.get()) {
            summary.add(new SummaryEntry("COM" + model.grabSerial.port.get(), "", "Grab Serial"));
        }
        
        // A poll is listed once per external end, so a poll with both ends external yields two
        // rows. Each row names the opposite end through its toString.
        for (Poll p : model.poll) {
            if (!p.enable.get()) {
                continue;
            }
            if (p.src instanceof PollExternal) {
                PollExternal src = (PollExternal) p.src;
                summary.add(new SummaryEntry("COM" + src.port, p.dst.toString(), "Polls"));
            }
            if (p.dst instanceof PollExternal) {
                PollExternal dst = (PollExternal) p.dst;
                summary.add(new SummaryEntry("COM" + dst.port, p.src.toString(), "Polls"));
            }
        }
        
        // Assumes three entries each in ipMuxOta and ipSlaveOta, and in ipMuxEth and ipSlaveEth
        // when local Ethernet is present. virtualSerial and serialSlave need two entries each.
        for (int i = 0; i < 3; i ++) {
            if (model.ipMuxOta.get(i).enable.get()) {
                summary.add(new SummaryEntry("COM" + model.ipMuxOta.get(i).comPort.get(),
                        "OTA " + model.ipMuxOta.get(i).otaPort.get(), "IP Mux"));
            }
        }

        // Ethernet-side IP Mux rows are added only when the system reports local Ethernet, even if
        // an entry is enabled.
        if (model.system.hasLocalEthernet.get()) {
            logger.trace("has ethernet");
            for (int i = 0; i < 3; i ++) {
                if (model.ipMuxEth.get(i).enable.get()) {
                    summary.add(new SummaryEntry("COM" + model.ipMuxEth.get(i).comPort.get(),
                            "IP " + model.ipMuxEth.get(i).ipPort.get(), "IP Mux"));
                }
            }
        }

        // IP Slave rows list only their own port and leave the other end empty.
        for (int i = 0; i < 3; i ++) {
            if (model.ipSlaveOta.get(i).enable.get()) {
                summary.add(new SummaryEntry("OTA " + model.ipSlaveOta.get(i).otaPort.get(), "", "IP Slave"));
            }
        }

        if (model.system.hasLocalEthernet.get()) {
            logger.trace("has ethernet");
            for (int i = 0; i < 3; i ++) {
                if (model.ipSlaveEth.get(i).enable.get()) {
                    summary.add(new SummaryEntry("IP " + model.ipSlaveEth.get(i).ipPort.get(), "", "IP Slave"));
                }
            }
        }

        if (model.serialMux.enable.get()) {
            summary.add(new SummaryEntry("COM" + model.serialMux.srcPort.get(), "COM" + model.serialMux.dstPort.get(),
                    "Serial Mux"));
        }

        for (int i = 0; i < 2; i ++) {
            if (model.virtualSerial.get(i).enable.get()) {
                summary.add(new SummaryEntry("COM" + model.virtualSerial.get(i).comPort.get(),
                        "OTA " + model.virtualSerial.get(i).otaPort.get(), "Virtual Serial"));
            }
        }

        for (int i = 0; i < 2; i ++) {
            if (model.serialSlave.get(i).enable.get()) {
                summary.add(new SummaryEntry("COM" + model.serialSlave.get(i).port.get(), "",
                        "Serial Slave"));
            }
        }

        // Sort by src, then mode, then dst
        Collections.sort(summary);

        // These strings must match the getters getEndPoint, getMode and getOtherEndPoint, or the
        // cells stay blank.
        endPoint.setCellValueFactory(new PropertyValueFactory<>("endPoint"));
        mode.setCellValueFactory(new PropertyValueFactory<>("mode"));
        otherEndPoint.setCellValueFactory(new PropertyValueFactory<>("otherEndPoint"));

        // The list is given to the table before it is filled; because it is observable, the rows
        // added below still appear.
        ObservableList<Connection> connections = FXCollections.observableArrayList();
        tableView.setItems(connections);

        for (SummaryEntry s : summary) {
            // The Connection constructor takes src, mode, dst, while SummaryEntry stores src, dst,
            // mode, hence the reordered arguments.
            connections.add(new Connection(s.src, s.mode, s.dst));
        }
    }
}
