/*
 * Collects raw bytes and splits them into frames, each a 2-byte unsigned length followed by that
 * many encrypted bytes, and returns each frame decrypted. Callers append data, check isAvailable,
 * then call get; the buffer stays in write mode between calls.
 */
package com.velnedex.satscada.common;

import java.nio.ByteBuffer;

public class DecryptBuffer {
    private ByteBuffer bb;
    private Encryptor encryptor;

    public DecryptBuffer(int capacity, String key) throws Exception {
        bb = ByteBuffer.allocate(capacity);
        encryptor = new Encryptor(key);
    }

    public boolean isAvailable() {
        int bbsize = bb.position();

        if(bbsize < 2) {
            return false;
        }

        // Peeks at the length without consuming it and then restores the write position; for
        // example, a header of 16 needs 18 buffered bytes.
        bb.rewind();

        int n = bb.getShort() & 0xFFFF;

        bb.position(bbsize);

        // a frame that can never fit is reported by get()
        if((n + 2) > bb.capacity()) {
            return true;
        }

        if(bbsize < (n + 2)) {
            return false;
        }

        return true;
    }

    public ByteBuffer get() throws Exception {
        // flip buffer to read mode
        bb.flip();

        // first get encrypt size
        int n = bb.getShort() & 0xFFFF;

        if((n + 2) > bb.capacity()) {
            bb.clear();
            throw new Exception("encrypted frame of " + n + " bytes exceeds buffer capacity " + bb.capacity());
        }

        byte[] b = new byte[n];

        bb.get(b);

        bb.compact();

        return ByteBuffer.wrap(encryptor.decrypt(b));
    }

    public void append(ByteBuffer b) {
        bb.put(b);
    }
}
