/*
 * Decrypts a wrapped stream 16 bytes at a time with ECB or CBC, as the EncryptionInfo algorithm
 * says, or passes bytes through unchanged when there is no EncryptionInfo. read() keeps one
 * ciphertext block of lookahead in nextBuffer, so it knows whether the block it decrypts is the
 * last and can hide that block's trailing padding, whose count comes from
 * EncryptionInfo.getPadding. Decrypted bytes come back as signed values, so -1 is real data and
 * Integer.MIN_VALUE marks the end; read(byte[], int, int) turns that into -1.
 */
package com.zalrenex.maas360.android.dlpsdk.encrypt;

import android.util.Base64;

import com.zalrenex.openssl.MaaSCbcEncryption;
import com.zalrenex.openssl.MaaSEcbEncryption;
import com.zalrenex.secure.EncryptionInfo;

import java.io.IOException;
import java.io.InputStream;

public class MaaS360SecureInputStream extends InputStream {
    protected InputStream is = null;
    protected EncryptionInfo mEncryptionInfo = null;
    private byte[] mKey;
    private byte[] mInitVector;
    private byte[] mOriginalInitVector;

    /**
     * Decrypted plaintext of the current block, read from index 0 upward.
     */
    private byte[] buffer = new byte[EncryptionInfo.AES_BLOCK_SIZE];
    private byte[] nextBuffer = null;
    private int nextBufferCount = 0;
    /**
     * Unread bytes in buffer minus one; the byte index is 15 minus it, so 15 gives index 0 and 0
     * gives index 15.
     */
    private int currentBufferPosition = -1;
    private boolean nextBufferIsLastBuffer = false;
    /**
     * Trailing bytes of the current block that are never returned; reading stops once
     * currentBufferPosition drops below it.
     */
    private int paddingOffset = 0;
    private long cbcBytesRead;

    public MaaS360SecureInputStream(InputStream inputStream, int padding) throws IllegalStateException {
        this.is = inputStream;
        initialize(SDKKeyManager.getInstance().getEncryptionInfo(padding));
    }

    public MaaS360SecureInputStream(InputStream inputStream) throws IllegalStateException {
        this.is = inputStream;
        initialize(SDKKeyManager.getInstance().getEncryptionInfo());
    }

    public MaaS360SecureInputStream(InputStream inputStream, EncryptionInfo encryptionInfo) {
        this.is = inputStream;
        initialize(encryptionInfo);
    }

    protected void initialize(EncryptionInfo encryptionInfo) {
        mEncryptionInfo = encryptionInfo;
        if (mEncryptionInfo != null) {
            mKey = Base64.decode(mEncryptionInfo.getEncodedKey(), Base64.DEFAULT);
            mOriginalInitVector = Base64.decode(mEncryptionInfo.getInitVector(), Base64.DEFAULT);
            // A working copy, so chaining can overwrite mInitVector while mOriginalInitVector
            // stays available for restores.
            mInitVector = new byte[mOriginalInitVector.length];
            System.arraycopy(mOriginalInitVector, 0, mInitVector, 0, mOriginalInitVector.length);
        }
    }

    @Override
    public int available() throws IOException {
        return is.available();
    }

    @Override
    public int read(final byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        if (b == null) {
            throw new NullPointerException();
        } else if (off < 0 || len < 0 || len > b.length - off) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return 0;
        }

        // The first byte is read outside the try, so end of stream gives -1 and an IOException
        // reaches the caller; later exceptions are swallowed and the bytes gathered so far are
        // returned.
        int c = read();
        if (c == Integer.MIN_VALUE) {
            return -1;
        }
        b[off] = (byte) c;

        int i = 1;
        try {
            for (; i < len; i++) {
                c = read();
                if (c == Integer.MIN_VALUE) {
                    break;
                }
                b[off + i] = (byte) c;
            }
        } catch (IOException ee) {
            /*
             * nop
             */
        }
        return i;
    }

    @Deprecated
    @Override
    public int read() throws IOException {

        // The first call primes the lookahead; an empty wrapped stream ends at once.
        if (nextBuffer == null) {
            nextBuffer = new byte[EncryptionInfo.AES_BLOCK_SIZE];
            currentBufferPosition = -1;

            int readCount = readNextBuffer();
            // With encryption, ciphertext must come in whole blocks; readNextBuffer returns fewer
            // than 16 only at the end, so a 20-byte stream fails on its 4-byte tail.
            if (readCount % EncryptionInfo.AES_BLOCK_SIZE != 0 && readCount != -1 && mEncryptionInfo != null) {
                throw new IllegalStateException("Found only " + readCount + ". Expected "
                        + EncryptionInfo.AES_BLOCK_SIZE + "");
            }

            if (readCount == -1) {
                nextBufferIsLastBuffer = true;
                return Integer.MIN_VALUE;
            }
        }

        // The current block is used up, so the lookahead block is decrypted into buffer.
        if (currentBufferPosition - paddingOffset < 0) {

            if (nextBufferIsLastBuffer) {
                return Integer.MIN_VALUE;
            }

            if (mEncryptionInfo != null) {
                if (mEncryptionInfo.getAlgo() == EncryptionInfo.EncryptionAlgo.AES_256_ECB_PKCS5
                        || mEncryptionInfo.getAlgo() == EncryptionInfo.EncryptionAlgo.AES_128_ECB_PKCS5) {
                    MaaSEcbEncryption.doDecrypt(nextBuffer, mKey, buffer);
                } else {
                    MaaSCbcEncryption.doDecrypt(nextBuffer, mKey, mInitVector, buffer);
                    cbcBytesRead += nextBuffer.length;

                    // The next IV is this ciphertext block, except that the 128 KB variant
                    // restores the original IV each time cbcBytesRead reaches a multiple of
                    // KILOBYTES_128, and any other non-ECB algorithm restores it after every
                    // block.
                    if (mEncryptionInfo.getAlgo() == EncryptionInfo.EncryptionAlgo.AES_256_CBC_PCKS7
                            || (mEncryptionInfo.getAlgo() == EncryptionInfo.EncryptionAlgo.AES_256_CBC_PCKS7_128KB
                                    && cbcBytesRead % EncryptionInfo.KILOBYTES_128 != 0)) {
                        System.arraycopy(nextBuffer, 0, mInitVector, 0, nextBuffer.length);
                    } else {
                        System.arraycopy(mOriginalInitVector, 0, mInitVector, 0, mOriginalInitVector.length);
                    }
                }
            } else {
                // Plain pass-through: the block as read, of which only the bytes read count.
                System.arraycopy(nextBuffer, 0, buffer, 0, EncryptionInfo.AES_BLOCK_SIZE);
                // Hides the unfilled tail of a short block: 5 bytes read gives 11, so positions 15
                // down to 11 return 5 bytes.
                paddingOffset = EncryptionInfo.AES_BLOCK_SIZE - nextBufferCount;
            }

            currentBufferPosition = 15;
            int readCount = 0;
            // Refilling the lookahead only after decrypting tells whether buffer now holds the
            // last block.
            if (!nextBufferIsLastBuffer) {
                readCount = readNextBuffer();
                if (readCount % EncryptionInfo.AES_BLOCK_SIZE != 0 && readCount != -1 && mEncryptionInfo != null) {
                    throw new IllegalStateException("Found only " + readCount + ". Excepted "
                            + EncryptionInfo.AES_BLOCK_SIZE + "");
                }
            }

            if (readCount == 0 || readCount == -1) {
                nextBufferIsLastBuffer = true;
            }

            if (nextBufferIsLastBuffer && mEncryptionInfo != null) {
                // Hides the last block's padding: padding 11 leaves positions 15 down to 11, five
                // bytes, and padding 16 hides the whole block.
                paddingOffset = mEncryptionInfo.getPadding();
            }
        }

        if (currentBufferPosition - paddingOffset < 0) {
            return Integer.MIN_VALUE;
        }

        return buffer[EncryptionInfo.AES_BLOCK_SIZE - currentBufferPosition-- - 1];
    }

    /**
     * Fills nextBuffer with up to 16 bytes, over as many reads of the wrapped stream as that takes.
     *
     * @return the bytes read, or -1 at the end of the wrapped stream.
     */
    private int readNextBuffer() throws IOException {
        nextBufferCount = 0;
        int count;
        // Loops because the wrapped stream may return fewer bytes than asked; a read of 0 or -1
        // stops the fill.
        while (nextBufferCount < EncryptionInfo.AES_BLOCK_SIZE
                && (count = is.read(nextBuffer, nextBufferCount, EncryptionInfo.AES_BLOCK_SIZE - nextBufferCount)) > 0) {
            nextBufferCount += count;
        }
        return nextBufferCount == 0 ? -1 : nextBufferCount;
    }

    @Override
    public void close() throws IOException {
        is.close();
    }

    public long getCbcBytesRead() {
        return cbcBytesRead;
    }

    public void setCbcBytesRead(long cbcBytesRead) {
        this.cbcBytesRead = cbcBytesRead;
    }

    public InputStream getOriginalInputStream() {
        return is;
    }
}
