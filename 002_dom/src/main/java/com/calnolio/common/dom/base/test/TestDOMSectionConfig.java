/*
 * Configures a test DOM section: it names the section, supplies a fresh TestRootNode as each new
 * document, and uses the default XML stream handler to read and write it. It adds no menu
 * controllers and uses the DOM dialog bounds type.
 */
package com.calnolio.common.dom.base.test;

import com.calnolio.common.dom.base.DOMMenuController;
import com.calnolio.common.dom.base.io.DOMXMLStreamHandler;
import com.calnolio.common.dom.base.io.DefaultDOMXMLStreamHandler;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.section.AbstractDOMSectionConfig;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.test.node.TestRootNode;
import com.calnolio.lisa.application.viewconfig.DialogBoundsConfig;

import java.util.Collections;
import java.util.List;

import ln.base_data.text.Name;
import ln.base_data.text.NameData;

public class TestDOMSectionConfig extends AbstractDOMSectionConfig {

	public TestDOMSectionConfig() {
		// The identifier passed to the base class; it differs from the display name returned
		// below.
		super("TEST_DOM_SECTION");
	}

	@Override
	public NameData getDOMSectionName() {
		return Name.valueOf("DOM Test");
	}

	@Override
	public AbstractDOMRootNode createNewDOM() {
		return new TestRootNode();
	}

	@Override
	public String getFileExtension() {
		// Given without a leading dot.
		return "lntax";
	}

	@Override
	public List<DOMMenuController> createMenuControllerList(DOMExplorerDetailSection detailSection) {
		// The returned list is immutable, so callers cannot add controllers to it.
		return Collections.emptyList();
	}

	@Override
	public DOMXMLStreamHandler createDOMXMLStreamHandler() {
		return new DefaultDOMXMLStreamHandler();
	}

	@Override
	public DialogBoundsConfig.Type getDialogType() {
		return DialogBoundsConfig.Type.DOMDialog;
	}
}
