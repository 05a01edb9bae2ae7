/*
 * Folder node that groups dimensions, cubes and further folders inside an Analysis Services data
 * model. Its only behaviour is the context menu, built as a fresh list on each call. The menu
 * matches the one the data model element's edit controller builds: it creates a dimension, a cube
 * or a folder, offers cut, copy and paste limited to the same three types, and sorts, deletes and
 * renames. Because a folder can create and accept another folder, folders can nest to any depth.
 */
package com.calnolio.common.dom.script.elements.datamodel.olap;

import com.calnolio.common.dom.base.node.DOMFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.elements.datamodel.olap.cube.AnalysisServicesCubeElement;
import com.calnolio.common.dom.script.elements.datamodel.olap.dimension.AnalysisServicesDimensionElement;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

/**
 * Node representing a folder in OLAP data models
 */
public class AnalysisServicesDataModelFolderElement extends DOMFolderNode {
	public AnalysisServicesDataModelFolderElement() {
		super();
	}

	public AnalysisServicesDataModelFolderElement(final DOMImportExportHandler importExportHandler, final LNElement xml) {
		super(importExportHandler, xml);
	}

	@Override
	protected UserActionList getUserActionList(final DOMExplorerDetailSection section) {
		final UserActionList list = new UserActionList();
		// The dimension entry takes its configuration from the section's UI context, while cube
		// and folder use plain class, label and symbol configurations.
		list.addChildren(new DOMUserActions.NewNodeUserActionList(section, this,
				new AnalysisServicesDimensionElement.NewAnalysisServicesDimensionElementNodeConfiguration(section.getUIContext()),
				new DOMUserActions.NewNodeConfiguration<AnalysisServicesCubeElement>(AnalysisServicesCubeElement.class,
						(Data) UIText.DE("Cube"), Symbol.BII_CUBES_BLUE),
				DOMUserActions.NewNodeConfiguration.SEPARATOR,
				new DOMUserActions.NewNodeConfiguration<AnalysisServicesDataModelFolderElement>(AnalysisServicesDataModelFolderElement.class,
						(Data) UIText.DE("Ordner"), Symbol.FOLDER_16)));

		list.addSeparator();
		// The same cut-or-copy action is added twice, once with true and once with false, giving
		// the two separate entries.
		list.add(new DOMUserActions.CutOrCopyNodeUserAction(section, this, true));
		list.add(new DOMUserActions.CutOrCopyNodeUserAction(section, this, false));
		// Restricting paste to these three classes keeps other node types out of the folder.
		list.add(new DOMUserActions.PasteUserAction(section, this, AnalysisServicesDataModelFolderElement.class,
				AnalysisServicesDimensionElement.class,
				AnalysisServicesCubeElement.class));
		// Sorting and deletion act on this folder through the section.
		list.add(new DOMUserActions.SortChildrenUserAction(section, this));
		list.add(new DOMUserActions.DeleteNodeUserAction(section, this));
		list.addSeparator();
		// Rename stays after the second separator, apart from the structural actions.
		list.add(new DOMUserActions.RenameUserAction(section, this));
		return list;
	}
}
