/*
 * An unchecked exception that holds only the message passed to RuntimeException.
 */
package com.lannolor.beveryware.nineoldandroids.util;

public class NoSuchPropertyException extends RuntimeException {
    public NoSuchPropertyException(String message) {
        super(message);
    }
}
