package com.calnolio.common.ide.nodes.interfaces;

import com.calnolio.common.ide.IDEContext;

/**
 * Callback contract for nodes that take part in a kill, which may veto it and are told when it is
 * aborted or undone.
 */
public interface KillAwareNode
{
	/**
	 * This method is called on a node before it is about to be killed
	 * @param ideContext the context at the moment
	 * @return true, if the kill can be performed
	 */
	boolean prepareKill(IDEContext ideContext);

	/**
	 * Called if the kill action was aborted.
	 * @param context Context at the moment of the abortion
	 */
	void killAborted(IDEContext context);

	/**
	 * Called if a kill action was done but later was undone.
	 * @param ideContext Context at the moment of undoing the kill
	 */
	void killingUndone(IDEContext ideContext);
}
