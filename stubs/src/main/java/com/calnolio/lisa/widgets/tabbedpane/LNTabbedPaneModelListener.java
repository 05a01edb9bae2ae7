package com.calnolio.lisa.widgets.tabbedpane;

import com.calnolio.lisa.beans.VetoException;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.tabbedpane.LNTabbedPaneModelListener}.
 * <p>
 * Told before (and may veto) and after a change of a {@link DefaultLNTabbedPaneModel}.
 */
public interface LNTabbedPaneModelListener {

	/** Called before the change; throwing {@link VetoException} prevents it. */
	void modelWillChange(LNTabbedPaneModelEvent e) throws VetoException;

	/** Called after the change. */
	void modelChanged(LNTabbedPaneModelEvent e);
}
