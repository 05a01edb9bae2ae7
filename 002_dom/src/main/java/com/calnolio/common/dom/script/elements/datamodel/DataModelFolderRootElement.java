/*
 * Defines the top folder of the data model tree, with a detail panel tied to its own help topic.
 * Its context menu is assembled by the shared root-folder helper rather than built by hand. Its
 * create submenu and paste classes match DataModelFolderElement. The same three node types can
 * therefore sit at the root or in any folder below it.
 */
package com.calnolio.common.dom.script.elements.datamodel;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMRootFolderDPSection;
import com.calnolio.common.dom.base.node.AbstractDOMRootFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCDataModelElement;
import com.calnolio.common.dom.script.elements.datamodel.olap.AnalysisServicesDataModelElement;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

public class DataModelFolderRootElement extends AbstractDOMRootFolderNode
{

	/**
	 * Constructor for the instantiation of an element of this type.
	 */
	public DataModelFolderRootElement()
	{
		// Only freshly created roots get this fixed display name here; the import constructor
		// passes the handler and XML element straight to the superclass.
		super(UIName.DE("Datenmodelle"));
	}

	/**
	 * Constructor for the import of an element based on a XML element
	 */
	public DataModelFolderRootElement(DOMImportExportHandler domImpExpHandler, LNElement xmlElem)
	{
		super(domImpExpHandler, xmlElem);
	}

	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode type, DOMGUIController.Options... options)
	{
		// Only context, model, mode and options are forwarded, so the tabbed flag has no effect on
		// the panel built here.
		return new DOMRootFolderDPSection(context, model, HelpID.create("ScriptDesigner.Datamodels"), type, options);
	}

	@Override
	protected UserActionList getUserActionList(DOMExplorerDetailSection section)
	{

		// The configurations go to NewNodeUserActionList as varargs instead of an explicit array.
		// The three trailing classes are the same types the submenu creates, and they are passed
		// to the helper together with the null argument. Keep both lists in step when adding a
		// node type.
		return defaultDOMRootFolderNodeUserActionList(section, this, null,
			new DOMUserActions.NewNodeUserActionList(section, this,
				// Relationales Datenmodell
				new DOMUserActions.NewNodeConfiguration<>(JDBCDataModelElement.class,
					UIText.DE("Relationales Datenmodell"),
					Symbol.BUSINESSEVENT_FORM),
				// OLAP-Datenmodell
				new DOMUserActions.NewNodeConfiguration<>(AnalysisServicesDataModelElement.class,
					UIText.DE("Analysis Services-Datenmodell"),
					Symbol.OLAP_DATAMODEL),
				// Separator
				DOMUserActions.NewNodeConfiguration.SEPARATOR,
				// Ordner
				new DOMUserActions.NewNodeConfiguration<>(DataModelFolderElement.class,
					UIText.DE("Ordner"),
					Symbol.FOLDER_16)
			), JDBCDataModelElement.class, AnalysisServicesDataModelElement.class, DataModelFolderElement.class);
	}
}
