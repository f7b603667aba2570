/*
 * Lets an implementer identify itself by returning a String.
 */
package com.lannolor.beveryware.listeners;

public interface WhoIam {
    public String whoIAm();
}
