/*
 * Declares a callback interface with one method that reports a boolean visibility state for a
 * fragment.
 */
package com.lannolor.services;

public class ActionListeners {

    public interface FragmentStatus{
        boolean isVisibleFragment();
    }

}
