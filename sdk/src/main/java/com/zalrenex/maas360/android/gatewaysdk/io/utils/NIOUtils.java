package com.zalrenex.maas360.android.gatewaysdk.io.utils;

import java.io.IOException;
import java.nio.channels.Channel;
import java.util.Arrays;
import java.util.List;

public final class NIOUtils {

    private NIOUtils() {
    }

    /**
     * Closes the channel, if any, ignoring errors.
     */
    public static void closeChannelSilently(Channel channel) {
        if (channel == null) {
            return;
        }
        try {
            channel.close();
        } catch (IOException e) {
            // Nothing to do: the channel is gone either way.
        }
    }

    /**
     * The parts one after another; null parts are skipped.
     */
    public static byte[] concat(byte[]... parts) {
        return concat(Arrays.asList(parts));
    }

    public static byte[] concat(List<byte[]> parts) {
        int length = 0;
        for (byte[] part : parts) {
            if (part != null) {
                length += part.length;
            }
        }
        // Null parts add nothing, so no parts or only null parts give an empty array.
        byte[] result = new byte[length];
        int offset = 0;
        for (byte[] part : parts) {
            if (part != null) {
                System.arraycopy(part, 0, result, offset, part.length);
                offset += part.length;
            }
        }
        return result;
    }

    /**
     * A new IV: the count added to the IV read as a big-endian counter, as AES-CTR counts its
     * blocks. The given IV is not changed.
     */
    public static byte[] addCountToIV(byte[] iv, long count) {
        byte[] result = iv.clone();
        long carry = count;
        // The loop stops once the carry is used up. A carry out of byte 0 is dropped, so the
        // counter wraps around within the IV's length.
        for (int i = result.length - 1; i >= 0 && carry != 0; i--) {
            // For example, an IV ending 00 FF plus count 1 gives FF + 01 = 0x100, so the byte
            // becomes 00 and 1 carries on, ending 01 00.
            long sum = (result[i] & 0xFF) + (carry & 0xFF);
            result[i] = (byte) sum;
            // The unsigned shift reads a negative count as a 64-bit unsigned number.
            carry = (carry >>> 8) + (sum >>> 8);
        }
        return result;
    }
}
