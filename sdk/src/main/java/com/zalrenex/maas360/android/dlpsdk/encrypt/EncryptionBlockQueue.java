/*
 * Queues bytes written in any sizes so whole fixed-size blocks can be taken from the front, and
 * turns what is left into one padded final block. Callers check doesBlockExist for each offset,
 * read those blocks from getUnderlyingBuffer, then truncate what they used; getLastBlock drains
 * the remainder and records the pad length.
 */
package com.zalrenex.maas360.android.dlpsdk.encrypt;

public class EncryptionBlockQueue {
    private int blockSize;

    private MaaSByteArrayOutputStream buffer;

    private int paddingSize;

    public EncryptionBlockQueue(int blockSize) {
        this.blockSize = blockSize;
        buffer = new MaaSByteArrayOutputStream();
    }

    public void write(byte[] input, int offset, int len) {
        buffer.write(input, offset, len);
    }

    public boolean doesBlockExist(int offset) {
        return (offset + blockSize <= buffer.size());
    }

    public int getBlockSize() {
        return blockSize;
    }

    public byte[] getLastBlock() {
        if (buffer.size() == 0) {
            // An empty queue yields a block made entirely of padding, each byte equal to
            // blockSize.
            paddingSize = blockSize;
            byte[] tempArray = new byte[blockSize];
            for (int i = 0; i < paddingSize; i++) {
                tempArray[i] = (byte) paddingSize;
            }
            return tempArray;
        } else {
            byte[] tempArray = new byte[blockSize];
            int remainingSize = buffer.size();
            for (int i = 0; i < remainingSize; i++) {
                tempArray[i] = buffer.getUnderlyingBuffer()[i];
            }

            buffer.reset();

            // Expects fewer than blockSize bytes left; with 16 and 5 left, bytes 5 to 15 become 11
            // and getPaddingLength returns 11.
            paddingSize = blockSize - remainingSize;
            for (int i = remainingSize; i < blockSize; i++) {
                tempArray[i] = (byte) paddingSize;
            }

            return tempArray;
        }
    }

    public int getPaddingLength() {
        return paddingSize;
    }

    public byte[] getUnderlyingBuffer() {
        return buffer.getUnderlyingBuffer();
    }

    public void truncate(int offset) {
        buffer.truncate(offset);
    }

    public int getSize() {
        return buffer.size();
    }
}
