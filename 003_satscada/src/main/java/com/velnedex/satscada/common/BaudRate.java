/*
 * Maps serial baud rates to a numeric code and to a delay value through two parallel arrays; code
 * 8 stands for 1200, and codes 0 to 7 stand for 2400 through 115200.
 */
package com.velnedex.satscada.common;

import org.apache.commons.lang3.ArrayUtils;

public class BaudRate {
    private static final Integer[] baudRateList = { 1200, 2400, 4800, 9600, 14400, 19200, 38400, 57600, 115200 };
    private static final Integer[] delayList = { 30, 15, 8, 4, 3, 2, 1, 1, 1 };

    public static Integer[] list() {
        return baudRateList;
    }

    public static int code2baud(int code) {
        return baudRateList[code2index(code)];
    }

    public static int baud2code(int baudRate) {
        // A rate that is not in the list gives index -1, which throws
        // ArrayIndexOutOfBoundsException.
        return index2code(ArrayUtils.indexOf(baudRateList, baudRate));
    }

    public static int baud2delay(int baudRate) {
        return delayList[ArrayUtils.indexOf(baudRateList, baudRate)];
    }

    public static int index2code(int index) {
        int[] code = { 8, 0, 1, 2, 3, 4, 5, 6, 7 };
        return code[index];
    }

    public static int code2index(int code) {
        // Inverse of index2code: code 3 gives index 4, which is 14400 baud.
        int[] index = { 1, 2, 3, 4, 5, 6, 7, 8, 0 };
        return index[code];
    }
}
