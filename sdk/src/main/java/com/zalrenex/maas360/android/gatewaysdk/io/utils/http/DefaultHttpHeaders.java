/*
 * Stores headers in a LinkedHashMap keyed by the lower-cased name. Each entry holds the name as
 * first added and its values in order. Every lookup, set and remove goes through key(), so "Host"
 * and "HOST" share one entry. names() returns the first-seen spellings in insertion order.
 */
package com.zalrenex.maas360.android.gatewaysdk.io.utils.http;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Headers kept in the order their names were first added.
 */
public class DefaultHttpHeaders extends HttpHeaders {

    private static final class Header {
        final String name;
        final List<String> values = new ArrayList<String>(1);

        Header(String name) {
            this.name = name;
        }
    }

    /**
     * Keyed by the lower-case name.
     */
    private final Map<String, Header> m_headers = new LinkedHashMap<String, Header>();

    /**
     * @param validate whether names are to be checked; the proxy passes false, and names are not
     *            checked
     */
    public DefaultHttpHeaders(boolean validate) {
    }

    private static String key(String name) {
        // Locale.US keeps the lowering the same on every device locale; under a Turkish locale,
        // "I" would lower to a dotless i and miss the key.
        return name.toLowerCase(Locale.US);
    }

    @Override
    public void add(String name, String value) {
        Header header = m_headers.get(key(name));
        if (header == null) {
            header = new Header(name);
            m_headers.put(key(name), header);
        }
        header.values.add(value);
    }

    @Override
    public String get(String name) {
        Header header = m_headers.get(key(name));
        // A stored entry always has at least one value: add and set each add one, and remove drops
        // the whole entry.
        return header == null ? null : header.values.get(0);
    }

    @Override
    public List<String> getAll(String name) {
        Header header = m_headers.get(key(name));
        // A new list, so callers cannot change the stored values through it.
        return header == null ? new ArrayList<String>() : new ArrayList<String>(header.values);
    }

    @Override
    public void set(String name, String value) {
        Header header = m_headers.get(key(name));
        if (header == null) {
            // A name not yet present goes through add, which records this spelling as its first.
            add(name, value);
            return;
        }
        // The entry is kept, so the name keeps its first spelling and its position. For example,
        // add("X-A","1"), add("x-a","2"), set("X-a","3") leaves one header, X-A: 3.
        header.values.clear();
        header.values.add(value);
    }

    @Override
    public boolean contains(String name) {
        return m_headers.containsKey(key(name));
    }

    @Override
    public void remove(String name) {
        m_headers.remove(key(name));
    }

    @Override
    public Set<String> names() {
        Set<String> names = new LinkedHashSet<String>();
        for (Header header : m_headers.values()) {
            names.add(header.name);
        }
        return names;
    }
}
