/*
 * Lets callers pull an untyped ArrayList from whatever object implements it.
 */
package com.lannolor.beveryware.listeners;

import java.util.ArrayList;

public interface BusinessMapListListener {
    public ArrayList getBusinessArrayList();
}
