/*
 * Lets an implementer answer whether a back navigation may proceed.
 */
package com.lannolor.beveryware.listeners;

public interface BackPressedListener {
    public boolean isAllowedToBack();
}
