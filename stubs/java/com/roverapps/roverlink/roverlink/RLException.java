package com.roverapps.roverlink.roverlink;

/**
 * Stand-in for RoverLink's RLException (the maker's gateway tunnel library, which cannot be had):
 * a failure of a gateway request, with its message.
 */
public class RLException extends Exception {

    public RLException(String message) {
        super(message);
    }
}
