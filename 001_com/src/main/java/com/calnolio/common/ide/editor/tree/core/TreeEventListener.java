/*
 * Single-method callback through which tree events are delivered to the code that registered it.
 */
package com.calnolio.common.ide.editor.tree.core;

@FunctionalInterface
public interface TreeEventListener {

	void treeModified(TreeEvent event);
}
