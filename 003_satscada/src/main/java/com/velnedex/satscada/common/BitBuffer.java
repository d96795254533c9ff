/*
 * Growable bit sequence stored one bit per list element, most significant bit first. Writes append
 * to the end, while reads consume from a separate cursor, bitIndex, so the two are independent.
 * Reads past the end yield zero bits but still advance the cursor.
 */
package com.velnedex.satscada.common;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class BitBuffer {
    private ArrayList<Byte> bits;
    private int bitIndex;

    public BitBuffer() {
        bits = new ArrayList<>();
        bitIndex = 0;
    }

    public int remaining() {
        return bits.size() - bitIndex;
    }

    public BitBuffer(byte[] bytes) {
        this();
        put(bytes);
    }

    public byte get() {
        return get(bitIndex++);
    }

    public byte get(int index) {
        // An index past the end reads as 0, which pads short data with zeros.
        if (index > bits.size() - 1)
            return 0;
        else
            return bits.get(index);
    }

    public byte getByte() {
        return getByte(8);
    }

    public byte getByte(int n) {
        byte value = 0;
        for (int i=0; i<n; i++) {
            // Shift binds looser than subtraction, so bit i lands at position n-1-i: bits 1,0,1
            // with n=3 give 5.
            value |= get(i + bitIndex) << n - 1 - i;
        }
        bitIndex += n;
        return value;
    }

    public byte[] getBytes(int n) {
        byte[] result = new byte[n];
        for (int i=0; i<n; i++) {
            result[i] = getByte();
        }
        return result;
    }

    public int getInt() {
        return getInt(32);
    }
    public int getInt(int n) {
        int v = 0;
        for (int i=0; i<n; i++) {
            v |= get(i+bitIndex) << n - 1 - i;
        }
        bitIndex += n;
        return v;
    }

    // Reads n bits as a two's complement value and sign-extends it to 32 bits
    public int getSigned(int n) {
        int v = getInt(n);
        if (n == 32) return v;
        // Tests the sign bit: for n=4 and bits 1110, v is 14 with bit 3 set, so bits 4 to 31 are
        // filled, giving -2.
        if ((v & 1 << n-1) == 0) return v;
        // negative number
        for (int i=n; i<32; i++) {
            v |= 1 << i;
        }
        return v;
    }

    public byte[] array() {
        // Rounds up to whole bytes; for example, 10 bits give 2 bytes whose last six bits are
        // zero.
        byte[] result = new byte[(bits.size()+7)/8];
        for (int i=0; i< result.length; i++) {
            for (int j=0; j<8; j++) {
                result[i] |= get(i*8+j) << 7 - j;
            }
        }
        return result;
    }

    public void put(byte value) {
        put(value, 8);
    }

    public void put(byte value, int n) {
        for (int i=0; i<n; i++) {
            bits.add((byte)((value >> (n-i-1)) & 1));
        }
    }

    public void put(int v, int n) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.putInt(v);
        buffer.rewind();
        int currentByte = 0;
        // Walks bit positions 31 down to 0 over the big-endian bytes, loading the next byte at
        // positions 31, 23, 15 and 7 and appending only positions below n; v=5 with n=3 appends
        // 1,0,1.
        for (int i=31; i>-1; i--) {
            if ((i+1) % 8 == 0) currentByte = buffer.get();
            if (i <= n - 1) {
                int bitOffset = i % 8;
                bits.add((byte)((currentByte >> bitOffset) & 1));
            }
        }
    }

    public void put(BitBuffer other) {
        // Copies every bit of other, whatever its read cursor.
        for (int i=0; i<other.size(); i++) {
            bits.add(other.get(i));
        }
    }

    public void put(byte[] bytes) {
        for (int i=0; i<bytes.length; i++) {
            put(bytes[i]);
        }
    }

    public int size() {
        return bits.size();
    }

    public int position() {
        return bitIndex;
    }

}
