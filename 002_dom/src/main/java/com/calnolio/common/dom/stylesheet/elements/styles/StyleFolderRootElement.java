/*
 * The top folder of the style tree, given a UIName when created new or restored from XML. Its
 * actions come from the shared root-folder helper. It passes the same create-style and
 * create-folder entries as StyleFolderElement, plus the two node classes that StyleFolderElement
 * gives its paste action.
 */
package com.calnolio.common.dom.stylesheet.elements.styles;

import com.calnolio.common.dom.base.node.AbstractDOMRootFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.i18n.UIName;
import ln.xml.LNElement;

public class StyleFolderRootElement extends AbstractDOMRootFolderNode {
	
	public StyleFolderRootElement() {
		super(UIName.DE("Stile"));
	}
	
	public StyleFolderRootElement(DOMImportExportHandler helper, LNElement xmlElement) {
		super(helper, xmlElement);
	}
	
	@Override
	protected UserActionList getUserActionList(DOMExplorerDetailSection explorer) {
		return defaultDOMRootFolderNodeUserActionList(explorer, this, null,
				new DOMUserActions.NewNodeUserActionList(explorer, this, StyleConfigElement.NEW_NODE_CONFIGURATION, DOMUserActions.NewNodeConfiguration.SEPARATOR, StyleFolderElement.FOLDER_NODE_CONFIGURATION),
				new Class<?>[] { StyleConfigElement.class, StyleFolderElement.class });
	}
	
}
