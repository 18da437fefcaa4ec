/*
 * Three choices for handling untrusted certificates, each paired with a fixed int returned by
 * getValue.
 */
package com.zalrenex.maas360.android.utilities;

public enum UntrustedCertHandlingConfig {
    ACCEPT_ALL(1),
    REJECT_ALL(2),
    PROMPT(3);

    private final int id;

    UntrustedCertHandlingConfig(int id){
        this.id = id;
    }

    public int getValue(){
        return id;
    }
}
