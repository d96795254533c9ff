package com.velnedex.locator.ws;

class TwpGrid {
    
    /**
     * Sections are numbered back and forth across rows of six:
     * even rows run left to right, odd rows right to left.
     * 
     * @return Section number
     */
    public static int getSec(int x, int y) {
        // x is the column 0-5; e.g. x=0 gives section 1 on row 0 but 12 on row 1.
        if (y % 2 == 0) {
            return x + 1 + y*6;
        } else {
            return 6 - x + y*6;
        }
    }
    
    /**
     * Inverse of getSec: section 12 gives row 1 and x 0.
     */
    public static int getX(int sec) {
        int y = getY(sec);
        if (y % 2 == 0) {
            return sec - y*6 - 1;
        } else {
            return -sec + y*6 + 6;
        }
    }
    
    public static int getY(int sec) {
        return (sec-1) / 6;
    }
}
