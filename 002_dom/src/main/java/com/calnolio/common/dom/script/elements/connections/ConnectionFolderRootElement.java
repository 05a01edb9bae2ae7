/*
 * Represents the top-level connections folder, named "Verbindungen" when created fresh. It
 * supplies the detail panel section shown for it and its context menu. Its new-node submenu
 * repeats the same entries, in the same order, as ConnectionFolderElement's. The remaining actions
 * come from the root-folder base class helper rather than being assembled here. The two-argument
 * constructor restores the node from XML instead of setting the fixed name.
 */
package com.calnolio.common.dom.script.elements.connections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMRootFolderDPSection;
import com.calnolio.common.dom.base.node.AbstractDOMRootFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions.NewNodeConfiguration;
import com.calnolio.common.dom.base.section.DOMUserActions.NewNodeUserActionList;
import com.calnolio.common.dom.base.section.DOMUserActions.NewNodeUserActionListEntry;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.useraction.UserActionList;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

public class ConnectionFolderRootElement extends AbstractDOMRootFolderNode {


	/**
	 * A freshly created root gets its fixed display name here; the XML constructor below takes
	 * whatever state the element holds instead.
	 */
	public ConnectionFolderRootElement() {
		super(UIName.DE("Verbindungen"));
	}

	public ConnectionFolderRootElement(DOMImportExportHandler handler, LNElement xmlElement) {
		super(handler, xmlElement);
	}
	
	/**
	 * The root folder gets the generic root-folder detail section, linked to the help topic
	 * "ScriptDesigner.Connection"; the mode and options arguments are forwarded unchanged.
	 */
	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel dpSectionModel, boolean headerVisible, DOMGUIController.Mode mode,
			DOMGUIController.Options... options) {
		return new DOMRootFolderDPSection(uiContext, dpSectionModel, HelpID.create("ScriptDesigner.Connection"), mode, options);
	}

	@Override
	protected UserActionList getUserActionList(DOMExplorerDetailSection explorerDetailSection) {

		// This entry list matches the one in ConnectionFolderElement entry for entry, so adding or
		// removing a connection type in only one of them would make the root and sub-folder menus
		// offer different choices.
		List<NewNodeUserActionListEntry> selectableNodes = new ArrayList<NewNodeUserActionListEntry>();
		// As in the folder menu, the RQL entry is included only while the REST preview flag is on.
		if (FeaturePreviewKey.REST.isActivated()) {
			selectableNodes.add(new NewNodeConfiguration(CalnoLioRQLConnectionElement.class, UIText.DE("CalnoLio-Server (RQL)"),
					Symbol.createCascadingSymbol(Symbol.LN_SERVER, Symbol.LOGO_CALNOLIO_16_SMALL)));
		}
		selectableNodes.add(new NewNodeConfiguration(CalnoLioMDXConnectionElement.class, UIText.DE("CalnoLio-Server (MDX)"),
				Symbol.createCascadingSymbol(Symbol.LN_SERVER, Symbol.LOGO_CALNOLIO_16_SMALL)));
		selectableNodes.add(new NewNodeConfiguration(CalnoLioHTTPConnectionElement.class, UIText.DE("CalnoLio-Server (HTTP)"),
				Symbol.createCascadingSymbol(Symbol.LN_SERVER, Symbol.LOGO_CALNOLIO_16_SMALL)));
		selectableNodes.add(new NewNodeConfiguration(JDBCConnectionElement.class, UIText.DE("SQL-Server"), Symbol.DATABASE_YELLOW));
		selectableNodes.add(new NewNodeConfiguration(MDXConnectionElement.class, UIText.DE("MDX-Verbindung"), Symbol.DATABASE_BLUE));
		selectableNodes.add(new NewNodeConfiguration(SMTPConnectionElement.class, UIText.DE("SMTP-Server"), Symbol.MAIL_SERVER));
		selectableNodes.add(new NewNodeConfiguration(HTTPConnectionElement.class, UIText.DE("HTTP-Server"), Symbol.DATABASE_GREEN));
		selectableNodes.add(new NewNodeConfiguration(MSAnalysisServicesConnectionElement.class, UIText.DE("MS Analysis Services"), Symbol.DATABASE_BLUE));
		selectableNodes.add(new NewNodeConfiguration(ExcelWorkbookConnectionElement.class, UIText.DE("Excel-Arbeitsmappe"),
				Symbol.createCascadingSymbol(Symbol.EXCEL_16, Symbol.SMALL_PLUG)));
		selectableNodes.add(new NewNodeConfiguration(FileSystemConnectionElement.class, UIText.DE("Dateisystem"), Symbol.DATABASE_WHITE));
		selectableNodes.add(NewNodeConfiguration.SEPARATOR);
		// The folder entry creates a ConnectionFolderElement, not another root, so a new
		// sub-folder made here has the ordinary folder menu.
		selectableNodes.add(new NewNodeConfiguration(ConnectionFolderElement.class, UIText.DE("Ordner"), Symbol.FOLDER_16));

		// The base helper builds the rest of the menu around the new-node list. The class array
		// names the same two node types that the folder's paste action is given, and null is
		// passed unchanged as the third argument.
		return defaultDOMRootFolderNodeUserActionList(explorerDetailSection, this, null, 
				new NewNodeUserActionList(explorerDetailSection, this, selectableNodes.toArray(new NewNodeUserActionListEntry[selectableNodes.size()])),
				new Class<?>[]{ConnectionFolderElement.class, ConnectionElement.class});
	}
}
