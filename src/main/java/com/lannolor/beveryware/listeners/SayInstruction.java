/*
 * Single callback telling an implementer that a tab should close.
 */
package com.lannolor.beveryware.listeners;

public interface SayInstruction {
    void onCloseTab ();
}
