/*
 * Builds the context menu for a folder in the data model tree. The menu creates relational or OLAP
 * data models or further folders, then offers clipboard, sort, delete and rename actions. The
 * folder offers its own class as a child type, so folders can nest to any depth.
 */
package com.calnolio.common.dom.script.elements.datamodel;

import com.calnolio.common.dom.base.node.DOMFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCDataModelElement;
import com.calnolio.common.dom.script.elements.datamodel.olap.AnalysisServicesDataModelElement;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

public class DataModelFolderElement extends DOMFolderNode
{
	public DataModelFolderElement()
	{
	}

	/**
	 * The import handler and XML element are passed unchanged to DOMFolderNode.
	 */
	public DataModelFolderElement(DOMImportExportHandler domImpExpHandler, LNElement xmlElem)
	{
		super(domImpExpHandler, xmlElem);
	}

	@Override
	protected UserActionList getUserActionList(DOMExplorerDetailSection section)
	{

		UserActionList list = new UserActionList();

		// Entries appear in array order, and the SEPARATOR entry divides the two data model types
		// from the nested folder entry.
		list.addChildren(new DOMUserActions.NewNodeUserActionList(section, this,
			new DOMUserActions.NewNodeConfiguration[] {
				// Relationales Datenmodell
				new DOMUserActions.NewNodeConfiguration<>(JDBCDataModelElement.class,
					UIText.DE("Relationales Datenmodell"),
					Symbol.BUSINESSEVENT_FORM),
				// OLAP Datenmodell
				new DOMUserActions.NewNodeConfiguration<>(AnalysisServicesDataModelElement.class,
					UIText.DE("Analysis Services-Datenmodell"),
					Symbol.OLAP_DATAMODEL),
				// Separator
				DOMUserActions.NewNodeConfiguration.SEPARATOR,
				// Ordner
				new DOMUserActions.NewNodeConfiguration<>(DataModelFolderElement.class,
					UIText.DE("Ordner"),
					Symbol.FOLDER_16)
			}));

		list.addSeparator();

		// The boolean is the only difference between these two lines, so they yield two clipboard
		// entries for the same node.
		list.add(new DOMUserActions.CutOrCopyNodeUserAction(section, this, true));
		list.add(new DOMUserActions.CutOrCopyNodeUserAction(section, this, false));
		// Keep this class list in step with the create submenu above, otherwise a node type could
		// be created here but not pasted, or the reverse.
		list.add(new DOMUserActions.PasteUserAction(section, this, JDBCDataModelElement.class, AnalysisServicesDataModelElement.class, DataModelFolderElement.class));
		list.add(new DOMUserActions.SortChildrenUserAction(section, this));
		list.add(new DOMUserActions.DeleteNodeUserAction(section, this));

		list.addSeparator();

		list.add(new DOMUserActions.RenameUserAction(section, this));

		return list;
	}
}
