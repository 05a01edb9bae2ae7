/*
 * Defines a connection folder node and builds its context menu in the explorer view. The menu has
 * a "new node" submenu that lists each connection type a user can create here, followed by a
 * nested folder entry. Cut, copy, paste, sort, delete and rename actions come after it. Which
 * connection types the submenu offers depends on a feature preview flag, which is checked each
 * time the menu is requested. Both constructors hand off to the folder base class, and the
 * two-argument one restores the node from an XML element.
 */
package com.calnolio.common.dom.script.elements.connections;

import com.calnolio.common.dom.base.node.DOMFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions.CutOrCopyNodeUserAction;
import com.calnolio.common.dom.base.section.DOMUserActions.DeleteNodeUserAction;
import com.calnolio.common.dom.base.section.DOMUserActions.NewNodeConfiguration;
import com.calnolio.common.dom.base.section.DOMUserActions.NewNodeUserActionList;
import com.calnolio.common.dom.base.section.DOMUserActions.NewNodeUserActionListEntry;
import com.calnolio.common.dom.base.section.DOMUserActions.PasteUserAction;
import com.calnolio.common.dom.base.section.DOMUserActions.RenameUserAction;
import com.calnolio.common.dom.base.section.DOMUserActions.SortChildrenUserAction;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.useraction.UserActionList;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

public class ConnectionFolderElement extends DOMFolderNode {

	public ConnectionFolderElement() {
		// empty constructor
	}

	public ConnectionFolderElement(DOMImportExportHandler handler, LNElement xmlElement) {
		super(handler, xmlElement);
	}

	@Override
	protected UserActionList getUserActionList(DOMExplorerDetailSection explorerDetailSection) {
		UserActionList userActionList = new UserActionList();

		List<NewNodeUserActionListEntry> selectableNodes = new ArrayList<NewNodeUserActionListEntry>();
		// The RQL server entry appears only while the REST preview is activated; with the flag off
		// the submenu starts with the MDX server entry and holds one entry fewer.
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
		// The separator divides the connection types from the folder entry. Listing this same
		// class lets folders be nested inside folders to any depth.
		selectableNodes.add(NewNodeConfiguration.SEPARATOR);
		selectableNodes.add(new NewNodeConfiguration(ConnectionFolderElement.class, UIText.DE("Ordner"), Symbol.FOLDER_16));

		// The entries are copied into an array sized exactly to the list and passed in the order
		// they were added, with the separator and folder entry last.
		userActionList.addChildren(new NewNodeUserActionList(explorerDetailSection, this,
				selectableNodes.toArray(new NewNodeUserActionListEntry[selectableNodes.size()])));
		userActionList.addSeparator();
		// The same action class is added twice, differing only in its boolean flag, which gives
		// two separate menu entries for this node.
		userActionList.add(new CutOrCopyNodeUserAction(explorerDetailSection, this, true));
		userActionList.add(new CutOrCopyNodeUserAction(explorerDetailSection, this, false));
		// The paste action is given this folder class and ConnectionElement as the node types it
		// works with, so both folders and connections are named as pasteable here.
		userActionList.add(new PasteUserAction(explorerDetailSection, this, ConnectionFolderElement.class, ConnectionElement.class));
		userActionList.add(new SortChildrenUserAction(explorerDetailSection, this));
		userActionList.add(new DeleteNodeUserAction(explorerDetailSection, this));
		userActionList.addSeparator();
		userActionList.add(new RenameUserAction(explorerDetailSection, this));
		return userActionList;
	}
}
