/*
 * Supplies the context menu for a folder inside a relational data model. The menu creates table
 * definitions, 1:n relations or further folders, then offers clipboard, sort, delete and rename
 * actions. Its layout follows DataModelFolderElement, and because it lists its own class, folders
 * can nest without limit.
 */
package com.calnolio.common.dom.script.elements.datamodel.jdbc;

import com.calnolio.common.dom.base.node.DOMFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

/**
 * A class representing a folder node inside a Datamodel.
 * <p/>
 * The main difference to the {@link com.calnolio.common.dom.script.elements.datamodel.DataModelFolderElement} is that this one has a different set of children.
 */
public class JDBCDataModelFolderElement extends DOMFolderNode
{
	public JDBCDataModelFolderElement()
	{
	}

	public JDBCDataModelFolderElement(DOMImportExportHandler domImpExpHandler, LNElement xmlElem)
	{
		super(domImpExpHandler, xmlElem);
	}

	@Override
	protected UserActionList getUserActionList(DOMExplorerDetailSection section)
	{

		UserActionList list = new UserActionList();

		// Array order sets the menu order, and the SEPARATOR keeps the folder entry apart from the
		// two content types.
		list.addChildren(new DOMUserActions.NewNodeUserActionList(section, this,
			new DOMUserActions.NewNodeConfiguration[] {
				// Tabellendefinitionen
				new DOMUserActions.NewNodeConfiguration<>(JDBCDataModelTableElement.class,
					UIText.DE("Tabellendefinition"),
					Symbol.TABLE_16),
				// 1:n Tabellenbeziehungen
				new DOMUserActions.NewNodeConfiguration<>(JDBCTableRelationElement.class,
					UIText.DE("1:n-Beziehung"),
					Symbol.ONE_TO_N_RELATION),
				// Separator
				DOMUserActions.NewNodeConfiguration.SEPARATOR,
				// Ordner
				new DOMUserActions.NewNodeConfiguration<>(JDBCDataModelFolderElement.class,
					UIText.DE("Ordner"),
					Symbol.FOLDER_16)
			}));

		list.addSeparator();

		// The two entries differ only in the boolean, which selects the clipboard variant of the
		// same action.
		list.add(new DOMUserActions.CutOrCopyNodeUserAction(section, this, true));
		list.add(new DOMUserActions.CutOrCopyNodeUserAction(section, this, false));
		// These classes must match the create submenu, so that any child made here can also be
		// pasted here.
		list.add(new DOMUserActions.PasteUserAction(section, this, JDBCDataModelTableElement.class, JDBCTableRelationElement.class, JDBCDataModelFolderElement.class));
		list.add(new DOMUserActions.SortChildrenUserAction(section, this));
		list.add(new DOMUserActions.DeleteNodeUserAction(section, this));

		list.addSeparator();

		list.add(new DOMUserActions.RenameUserAction(section, this));

		return list;
	}
}
