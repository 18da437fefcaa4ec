/*
 * Callback for connection state changes, reported per policy id as one of seven states covering
 * connecting, connected and failure cases.
 */
package com.zalrenex.maas360.android.rover.services;

public interface RoverListener {

    enum RoverState {
        STATE_DISCONNECTED,
        STATE_CONNECTING,
        STATE_CONNECTED,
        STATE_FAILED_AUTH,
        STATE_FAILED_BLOCKED,
        STATE_FAILED_NO_CONNECTION,
        STATE_REQUEST_TIMED_OUT
    }

    public void onRoverStateChanged(String policyId, RoverState roverState);
}
