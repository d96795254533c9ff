/*
 * Builds port lists from the first four entries of the shared Model's onboardIo, numbering them
 * "1" to "4". For example, types Disabled, Digital Output, some other type, Disabled give the
 * inputs {"2","3"} and the outputs {"2"}.
 */
package com.velnedex.satscada.model;

import java.util.ArrayList;

public class OnboardioUtil {
    public static String[] getInputPorts() {
        Model model = Model.getInstance();
        ArrayList<String> list = new ArrayList<String>();
        // Any type other than "Disabled" counts, so a digital output port also appears in the
        // input list.
        for(int i = 0; i < 4; i++) {
            if(!model.onboardIo.get(i).type.get().equals("Disabled")) {
                list.add(String.valueOf(i+1));
            }
        }
        return list.toArray(String[]::new);
    }

    public static String[] getOutputPorts() {
        Model model = Model.getInstance();
        ArrayList<String> list = new ArrayList<String>();
        for(int i = 0; i < 4; i++) {
            if(model.onboardIo.get(i).type.get().equals("Digital Output")) {
                list.add(String.valueOf(i+1));
            }
        }
        return list.toArray(String[]::new);
    }

    // port = 1..4
    public static boolean isInput(int port) {
        // Maps the 1-based port to index port - 1 and returns true for every type except
        // "Disabled", which matches getInputPorts.
        Model model = Model.getInstance();
        if(model.onboardIo.get(port - 1).type.get().equals("Disabled")) {
            return false;
        }
        return true;
    }
}
