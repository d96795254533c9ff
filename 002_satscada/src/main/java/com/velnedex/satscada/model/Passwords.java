/*
 * Holds the SSH and OTA password strings as properties that start empty; reset empties both again.
 */
package com.velnedex.satscada.model;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class Passwords {

    public StringProperty ssh = new SimpleStringProperty("");
    public StringProperty ota = new SimpleStringProperty("");

    public void reset() {
        ssh.set("");
        ota.set("");
    }
}
