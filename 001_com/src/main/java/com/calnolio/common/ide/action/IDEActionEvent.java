/*
 * ActionEvent that also carries the IDEActionListener it is meant for and, when a keystroke raised
 * it, the originating KeyEvent.
 */
package com.calnolio.common.ide.action;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import org.jetbrains.annotations.NotNull;

public class IDEActionEvent extends ActionEvent {

    private final KeyEvent keyEvent;
    private final IDEActionListener actionListener;

    public IDEActionEvent(Object source, IDEActionListener actionListener) {
        // Non-key variant with the fixed ACTION_PERFORMED id and a null command; getKeyEvent
        // returns null.
        super(source, ActionEvent.ACTION_PERFORMED, null);
        this.actionListener = actionListener;
        this.keyEvent = null;
    }

    public IDEActionEvent(@NotNull KeyEvent event, int id, IDEActionListener actionListener) {
        // Source and modifiers are taken from the key event, while the id comes from the caller.
        super(event.getSource(), id, null, event.getModifiers());
        this.keyEvent = event;
        this.actionListener = actionListener;
    }

    public KeyEvent getKeyEvent() {
        return keyEvent;
    }

    public IDEActionListener getActionListener() {
        return actionListener;
    }
}
