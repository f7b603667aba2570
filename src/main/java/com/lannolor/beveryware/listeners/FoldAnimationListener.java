/*
 * Notifies an implementer when a fold animation starts and when it ends.
 */
package com.lannolor.beveryware.listeners;

public interface FoldAnimationListener {
    void foldAnimationStarted();
    void foldAnimationEnd();
}
