/*
 * Encrypts bytes written to it in 16-byte blocks and passes the ciphertext on to a wrapped stream.
 * Input collects in pendingQueue; each writeInternal call encrypts every whole block, gathers the
 * ciphertext in mByteArrayOutputStream, writes it in one call and truncates the used bytes, so
 * fewer than 16 bytes stay pending between calls. close pads the remainder into a final block,
 * encrypts it, closes the wrapped stream and stores the pad length in the EncryptionInfo, the
 * count MaaS360SecureInputStream strips from its last block.
 */
package com.zalrenex.maas360.android.dlpsdk.encrypt;

import android.util.Base64;

import com.zalrenex.maas360.util.Maas360Logger;
import com.zalrenex.openssl.MaaSCbcEncryption;
import com.zalrenex.openssl.MaaSEcbEncryption;
import com.zalrenex.secure.EncryptionInfo;

import java.io.IOException;
import java.io.OutputStream;

public class MaaS360SecureOutputStream extends OutputStream {
    private static final String TAG = MaaS360SecureOutputStream.class.getSimpleName();

    private static final int ONE_MB = 1024 * 1024;

    protected OutputStream originalOutputStream = null;

    private final EncryptionBlockQueue pendingQueue;

    private final MaaSByteArrayOutputStream mByteArrayOutputStream;

    protected EncryptionInfo mEncryptionInfo = null;

    protected byte[] key;

    /**
     * The working CBC IV, overwritten as blocks chain; originalInitVector is the copy that gets
     * restored.
     */
    protected byte[] initVector;

    protected byte[] originalInitVector;

    /**
     * One block of ciphertext, reused for every block and copied into initVector for chaining.
     */
    private byte[] outBuffer = new byte[EncryptionInfo.AES_BLOCK_SIZE];
    private long cbcBytesWritten;

    public MaaS360SecureOutputStream(OutputStream outputStream) throws IllegalStateException {
        this(outputStream, SDKKeyManager.getInstance().getEncryptionInfo());
    }

    /**
     * encryptionInfo must be non-null, since its key and IV are decoded here.
     */
    public MaaS360SecureOutputStream(OutputStream outputStream, EncryptionInfo encryptionInfo) {
        originalOutputStream = outputStream;

        pendingQueue = new EncryptionBlockQueue(EncryptionInfo.AES_BLOCK_SIZE);
        mByteArrayOutputStream = new MaaSByteArrayOutputStream();
        mEncryptionInfo = encryptionInfo;

        key = Base64.decode(encryptionInfo.getEncodedKey(), Base64.DEFAULT);

        originalInitVector = Base64.decode(encryptionInfo.getInitVector(), Base64.DEFAULT);

        initVector = new byte[originalInitVector.length];
        System.arraycopy(originalInitVector, 0, initVector, 0, originalInitVector.length);
        cbcBytesWritten = 0;
    }

    @Override
    public void write(final byte[] data, final int offset, final int len) throws IOException {
        // Splits writes over ONE_MB into chunks through one reused array, which bounds the
        // ciphertext gathered per writeInternal call; 2.5 MB goes as 1 MB, 1 MB and 0.5 MB.
        if (len > ONE_MB) {
            int off = 0;
            int tempLen = 0;
            byte[] arrayToWrite = new byte[ONE_MB];
            for (int i = len; i > 0; i = i - tempLen) {
                tempLen = (i > ONE_MB) ? ONE_MB : i;
                System.arraycopy(data, offset + off, arrayToWrite, 0, tempLen);
                writeInternal(arrayToWrite, 0, tempLen);
                off += tempLen;
            }

        } else {
            writeInternal(data, offset, len);
        }

    }

    private void writeInternal(final byte[] data, final int offset, final int len) throws IOException {
        pendingQueue.write(data, offset, len);

        int pendingSize = pendingQueue.getSize();
        int offsetInQueue = 0;
        try {
            // Blocks are encrypted straight from the queue's array at offsetInQueue; with 40 bytes
            // pending, offsets 0 and 16 are encrypted and 8 bytes wait.
            while (pendingSize >= pendingQueue.getBlockSize() && pendingQueue.doesBlockExist(offsetInQueue)) {
                if (mEncryptionInfo.getAlgo() == EncryptionInfo.EncryptionAlgo.AES_256_ECB_PKCS5
                        || mEncryptionInfo.getAlgo() == EncryptionInfo.EncryptionAlgo.AES_128_ECB_PKCS5) {
                    MaaSEcbEncryption.doEncrypt(pendingQueue.getUnderlyingBuffer(), offsetInQueue,
                            pendingQueue.getBlockSize(), key, outBuffer);
                } else {
                    MaaSCbcEncryption.doEncrypt(pendingQueue.getUnderlyingBuffer(), offsetInQueue,
                            pendingQueue.getBlockSize(), key, initVector, outBuffer);
                    cbcBytesWritten += pendingQueue.getBlockSize();
                    // The next IV is this ciphertext block, restored to the original every
                    // KILOBYTES_128 bytes for the 128 KB variant and after each block for any
                    // other non-ECB algorithm.
                    if (mEncryptionInfo.getAlgo() == EncryptionInfo.EncryptionAlgo.AES_256_CBC_PCKS7
                            || (mEncryptionInfo.getAlgo() == EncryptionInfo.EncryptionAlgo.AES_256_CBC_PCKS7_128KB
                                    && cbcBytesWritten % EncryptionInfo.KILOBYTES_128 != 0)) {
                        System.arraycopy(outBuffer, 0, initVector, 0, outBuffer.length);
                    } else {
                        System.arraycopy(originalInitVector, 0, initVector, 0, originalInitVector.length);
                    }
                }

                mByteArrayOutputStream.write(outBuffer);

                pendingSize -= pendingQueue.getBlockSize();
                offsetInQueue += pendingQueue.getBlockSize();
            }
            // Runs on every call, even when no block was complete, in which case it writes zero
            // bytes.
            originalOutputStream.write(mByteArrayOutputStream.getUnderlyingBuffer(), 0, mByteArrayOutputStream.size());

            // Drops the encrypted bytes so the queue keeps only the partial block.
            if (offsetInQueue != 0) {
                pendingQueue.truncate(offsetInQueue);
            }
        } catch (Exception e) {
            Maas360Logger.e(TAG, e, "Error while writing encrypted data.");
            throw e;
        } finally {
            // Reset in finally so a failed call leaves no ciphertext behind for the next one.
            mByteArrayOutputStream.reset();
        }
    }

    @Override
    public void write(byte[] data) throws IOException {
        write(data, 0, data.length);
    }

    public EncryptionInfo getEncryptionInfo() {
        return mEncryptionInfo;
    }

    /**
     * Zero until close has built the final block.
     */
    public int getPaddingLength() {
        return pendingQueue.getPaddingLength();
    }

    @Override
    public void close() throws IOException {
        close(true);
    }

    /**
     * getLastBlock drains the queue first, so with shouldPad false any pending bytes are discarded
     * and only flush and close reach the wrapped stream.
     */
    public void close(boolean shouldPad) throws IOException {
        byte[] lastAvailableBlock = pendingQueue.getLastBlock();

        try {
            if (lastAvailableBlock != null && shouldPad) {
                if (mEncryptionInfo.getAlgo() == EncryptionInfo.EncryptionAlgo.AES_256_ECB_PKCS5
                        || mEncryptionInfo.getAlgo() == EncryptionInfo.EncryptionAlgo.AES_128_ECB_PKCS5) {
                    MaaSEcbEncryption.doEncrypt(lastAvailableBlock, key, outBuffer);
                } else {
                    MaaSCbcEncryption.doEncrypt(lastAvailableBlock, key, initVector, outBuffer);
                    cbcBytesWritten += lastAvailableBlock.length;
                }

                // Exactly one block, since getLastBlock returns blockSize bytes.
                originalOutputStream.write(outBuffer, 0, pendingQueue.getBlockSize());
            }

            originalOutputStream.flush();
        } finally {
            // The wrapped stream is closed even if encrypting the last block throws.
            originalOutputStream.close();
        }
        // Runs only if nothing threw; 21 bytes written leave 5 pending, so 11 is stored.
        mEncryptionInfo.setPadding(pendingQueue.getPaddingLength());
    }

    @Override
    public void write(int d) throws IOException {
        // Only the low 8 bits of d are written.
        byte[] data = new byte[1];
        data[0] = (byte) d;
        write(data, 0, data.length);
    }

    public OutputStream getOriginalOutputStream() {
        return originalOutputStream;
    }

    public long getCbcBytesWritten() {
        return cbcBytesWritten;
    }

    public void setCbcBytesWritten(long cbcBytesWritten) {
        this.cbcBytesWritten = cbcBytesWritten;
    }
}
