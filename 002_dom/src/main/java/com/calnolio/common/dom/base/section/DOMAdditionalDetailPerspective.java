/*
 * Defines an extra perspective in a DOM detail area. It reports its initial location in the
 * perspective pane and its key, receives the current node and section model (either may be null)
 * through setCurrentNode, and is released by kill.
 */
package com.calnolio.common.dom.base.section;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.lisa.widgets.perspective.Perspective;
import com.calnolio.lisa.widgets.perspective.PerspectivePaneModel;

import org.jetbrains.annotations.Nullable;

public interface DOMAdditionalDetailPerspective extends Perspective {
	PerspectivePaneModel.Location getInitialPerspectiveLocation();

	String getDetailPerspectiveKey();

	void setCurrentNode(DOMUIContext uiContext, @Nullable final AbstractDOMNode currentNode, 
			@Nullable final DOMDPSectionModel sectionModel);

	void kill();

}
