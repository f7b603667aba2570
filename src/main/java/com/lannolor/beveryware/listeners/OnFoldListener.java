package com.lannolor.beveryware.listeners;

// Listener interface for fold events
public interface OnFoldListener {
    void onStartFold();
    void onEndFold();
}
