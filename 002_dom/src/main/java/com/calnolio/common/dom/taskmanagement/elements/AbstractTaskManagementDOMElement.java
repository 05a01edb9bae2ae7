/*
 * Common base for task management tree nodes. Each node acts as its own GUI controller and reports
 * V9_1 as the least DOM version it needs. Building a detail-panel section through it always
 * throws, since the exception message says that section is created directly in
 * TaskManagementDetailPanelController.
 */
package com.calnolio.common.dom.taskmanagement.elements;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;

import ln.xml.LNElement;

public abstract class AbstractTaskManagementDOMElement extends AbstractDOMNode implements DOMGUIController{

	protected AbstractTaskManagementDOMElement() {
		super();
	}

	protected AbstractTaskManagementDOMElement(DOMImportExportHandler handler, LNElement xmlElement) {
		super(handler, xmlElement);
	}

	@Override
	public final DOMGUIController getGUIController() {
		return this;
	}

	@Override
	public final DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel detailSectionModel, boolean tabbed, Mode contextMode, Options ... options) {
		// Declared final so subclasses cannot override it, and every call throws.
		throw new UnsupportedOperationException("snh: dpSection is created directly in TaskManagementDetailPanelController");
	}

	@Override
	protected DOMVersion doGetLeastAvailableVersion() {
		return DOMVersion.V9_1;
	}

}
