/*
 * Reports a message-tab tap, flagging whether the message list was chosen.
 */
package com.lannolor.beveryware.listeners;

public interface MessageTabClickListener {
    public void messageTabClick(boolean isMessageList);
}
