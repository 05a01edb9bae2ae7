/*
 * Adapts an AbstractIDEActionListener to IDEActionWrapper: the configuration is built from the
 * listener, and both update and execute are passed on to it unchanged.
 */
package com.calnolio.common.ide.action;

import com.calnolio.common.ide.IDEContext;

import java.awt.event.ActionEvent;

import org.jetbrains.annotations.NotNull;

public class SourceIDEActionListener extends IDEActionWrapper {

    private final AbstractIDEActionListener listener;

    public SourceIDEActionListener(IDEContext ideContext, AbstractIDEActionListener listener) {
        super(ideContext, new IDEActionConfiguration(listener));
        this.listener = listener;
    }

    @Override
    public void update(@NotNull IDEActionEvent event) {
        this.listener.update(event);
    }

    @Override
    public void execute(ActionEvent e) {
        this.listener.execute(e);
    }

}
