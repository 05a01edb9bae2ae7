/*
 * Receives notice when a node's caption text type changes.
 */
package com.calnolio.common.ide.nodes.ui.elements;

import com.calnolio.common.ide.IDEContext;

import calnolio.api.dashboard.configuration.TextType;

public interface IDECaptionOwnerNode {
	
	public void textTypeChanged(IDEContext ideContext, TextType textType);

}
