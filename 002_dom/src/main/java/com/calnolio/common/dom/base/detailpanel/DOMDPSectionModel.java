package com.calnolio.common.dom.base.detailpanel;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.lisa.panelwidgets.PanelModel;

/**
 * Model for a DOM Detail Panel section. Every DP section is
 * a model for the current node.
 * 
 */
public interface DOMDPSectionModel extends PanelModel {

	/**
	 * @return the node that is currently being edited in the DP section or
	 *         viewed in the DP sections for viewing nodes.
	 */
	AbstractDOMNode getCurrentNode();

}
