/*
 * Reads a byte array forward through a cursor, either a byte at a time or in chunks. Chunk reads
 * return a copy, except that a read covering the whole array from position 0 returns the wrapped
 * array itself.
 */
package com.zalrenex.maas360.android.gatewaysdk.io.utils;

public final class ByteWrapper {
    int currPos = 0;
    byte[] array;

    public ByteWrapper(byte[] arr) {
        array = arr;
    }

    public int length() {
        return array.length;
    }

    public int getCurrPos() {
        return currPos;
    }

    public void rewind() {
        currPos--;
    }

    public byte getCurrValue() {
        return array[currPos++];
    }

    public int remaining() {
        int rem = array.length - currPos;
        if (rem < 0) {
            rem = 0;
        }
        return rem;
    }

    public boolean hasRemaining() {
        return currPos < array.length;
    }

    public void discard() {
        currPos = array.length;
    }

    /**
     * Returns null once the cursor is at or past the end, and clamps the request to what is left;
     * for example, with length 10 and currPos 6, getBytes(8) copies bytes 6 to 9 and leaves
     * currPos at 10.
     */
    public byte[] getBytes(int toRead) {
        if (currPos >= array.length) {
            return null;
        }

        if (currPos + toRead > array.length) {
            toRead = array.length - currPos;
        }

        if (currPos == 0 && toRead == array.length) {
            currPos = array.length;
            return array;
        } else {
            byte[] packet = new byte[toRead];
            System.arraycopy(array, currPos, packet, 0, toRead);
            currPos += toRead;
            return packet;
        }
    }

    /**
     * Returns the whole backing array without copying when nothing has been read yet, and null
     * when everything has been consumed.
     */
    public byte[] residue() {
        if (currPos == 0) {
            currPos = array.length;
            return array;
        } else if (currPos >= array.length) {
            return null;
        } else {
            byte[] packet = new byte[array.length - currPos];
            System.arraycopy(array, currPos, packet, 0, array.length - currPos);
            currPos = array.length;
            return packet;
        }
    }
}
