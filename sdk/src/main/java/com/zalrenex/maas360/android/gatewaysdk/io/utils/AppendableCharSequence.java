/*
 * A growable char buffer. append writes at m_length and doubles the array when it is full. reset
 * rewinds the length so the same array is reused. toString and toASCIIBytes read only the first
 * m_length chars.
 */
package com.zalrenex.maas360.android.gatewaysdk.io.utils;

import java.util.Arrays;

/**
 * A reusable text buffer for building and parsing HTTP lines.
 */
public final class AppendableCharSequence {

    private char[] m_chars;
    private int m_length;

    public AppendableCharSequence(int capacity) {
        m_chars = new char[capacity];
    }

    public AppendableCharSequence append(char c) {
        if (m_length == m_chars.length) {
            // The buffer grows only when full. Math.max stops a capacity-0 buffer from staying at
            // 0, so it goes 0 → 16, then 16 → 32.
            m_chars = Arrays.copyOf(m_chars, Math.max(16, m_chars.length * 2));
        }
        m_chars[m_length++] = c;
        return this;
    }

    /**
     * Like Appendable, a null sequence appends "null".
     */
    public AppendableCharSequence append(CharSequence csq) {
        if (csq == null) {
            csq = "null";
        }
        for (int i = 0; i < csq.length(); i++) {
            append(csq.charAt(i));
        }
        return this;
    }

    public int length() {
        return m_length;
    }

    public void reset() {
        // The array is kept, so later appends overwrite the old chars without allocating.
        m_length = 0;
    }

    /**
     * One byte per char, its low eight bits.
     */
    public byte[] toASCIIBytes() {
        byte[] bytes = new byte[m_length];
        for (int i = 0; i < m_length; i++) {
            // A char above 0xFF keeps only its low byte, so 0x20AC becomes 0xAC.
            bytes[i] = (byte) m_chars[i];
        }
        return bytes;
    }

    @Override
    public String toString() {
        return new String(m_chars, 0, m_length);
    }
}
