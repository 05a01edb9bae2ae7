/*
 * Top-level folder of the variable section, named "Variablen" and created either directly or from
 * XML. Its detail panel is the generic root-folder section, tied to the variables help ID. Its
 * action menu reuses VariableFolderElement's static helpers with forScript false, so the root
 * offers the same creation entries and paste classes as a plain variable folder.
 */
package com.calnolio.common.dom.script.elements.properties;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMRootFolderDPSection;
import com.calnolio.common.dom.base.node.AbstractDOMRootFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.i18n.UIName;
import ln.xml.LNElement;

/**
 * DOM root object for variable section which is the highest folder for all variables.
 */
public class VariableFolderRootElement extends AbstractDOMRootFolderNode {
	/**
	 * Constructor used for programmatic creation.
	 */
	public VariableFolderRootElement() {
		super(UIName.DE("Variablen"));
	}


	/**
	 * DE-Serialisation Constructor.
	 *
	 * @param importExportHandler Import/Export handler.
	 * @param rootElement         XML root element.
	 */
	public VariableFolderRootElement(DOMImportExportHandler importExportHandler, LNElement rootElement) {
		// Deserializes the root folder from its XML element through the import/export handler.
		super(importExportHandler, rootElement);
	}


	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel detailPanelSectionModel,
																				 boolean tabbed,
																				 DOMGUIController.Mode defaultGUIMode,
																				 DOMGUIController.Options... options) {
		// The help ID string selects the help page shown for this section.
		return new DOMRootFolderDPSection(uiContext, detailPanelSectionModel, HelpID.create(
				"ScriptDesigner.Variables"), defaultGUIMode, options);
	}


	@Override
	protected UserActionList getUserActionList(DOMExplorerDetailSection detailSection) {
		// The new-node entries and paste classes come from VariableFolderElement. The
		// non-dashboard paste list with VariableFolderElement as folder class means plain variable
		// folders, input fields, script tables and property elements can be pasted into the root.
		return defaultDOMRootFolderNodeUserActionList(
            detailSection, this, null,
				new DOMUserActions.NewNodeUserActionList(detailSection, this,
																								 VariableFolderElement.getSupportedNewNodeConfigurations(
																									 detailSection, this, false,
																									 VariableFolderElement.NEW_NODE_CONFIGURATION
																								 )), VariableFolderElement.getPasteSupportedClasses(false,
																																																			VariableFolderElement.class));
	}
}
