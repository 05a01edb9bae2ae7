/*
 * Groups table columns in a folder node that sits beneath a table or another such folder. It
 * offers editor actions to create subfolders and input, sum and formula columns, and to cut, copy,
 * paste, sort, delete and rename. getParentTable climbs through nested folders to the enclosing
 * table. Whenever a child is added, every formula column in the folder's subtree is repointed to
 * that table so its variables resolve against it.
 */
package com.calnolio.common.dom.taxonomy.elements.table;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.enums.ColumnType;
import com.calnolio.lisa.useraction.UserActionList;

import java.util.Iterator;
import java.util.Map;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Ordner in einem taxonomy-Tabellenspaltenbaum.
 */
public class TableColumnFolderElement extends DOMFolderNode implements DOMUserActions.CutCopyPasteContext.ExtendedPasteContextProvider {
	
	/**
	 * Creates an empty folder. The XML constructor below restores one through the import handler
	 * instead.
	 */
	public TableColumnFolderElement() {
		// Empty
	}
	
	public TableColumnFolderElement(DOMImportExportHandler importExportHandler, LNElement xml) {
		super(importExportHandler, xml);
	}
	
	// ========================================================================
	// Benutzeraktionen
	// ========================================================================

	// NewNodeUserActions
	
	public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIG = new DOMUserActions.NewNodeConfiguration<>(TableColumnFolderElement.class, UIText.DE("Ordner"), Symbol.FOLDER_16);

	// ========================================================================
	// DOMNode

	@Override
	public DOMDPSection createDOMDPSection(final DOMUIContext parent, final DOMDPSectionModel model, final boolean enabled, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
		return super.createDOMDPSection(parent, model, enabled, mode, options);
	}
	
	// ============================================================================
	// public Methoden
	
	@Nullable
	public TableElement getParentTable() {
		
		// Recurses one level per nested folder until it reaches a TableElement, and returns null
		// for a folder that has no parent. A parent that is neither a table nor a folder trips the
		// assertion when assertions are enabled, and otherwise fails the cast with
		// ClassCastException.
		@Nullable AbstractDOMNode parent = getParent();

		if (parent == null) {
			return null;
		} else if (parent instanceof TableElement) {
			return (TableElement) parent;
		} else {
			assert parent instanceof TableColumnFolderElement;
			TableColumnFolderElement tableColumnFolderElement = (TableColumnFolderElement) parent;

			return tableColumnFolderElement.getParentTable();
		}

	}

	// ========================================================================
	// DOMNode: Benutzeraktionen

	@Override
	protected UserActionList getUserActionList(DOMExplorerDetailSection parentSection) {
		// Separators split the actions into navigation, node creation, clipboard and structure,
		// and rename.
		UserActionList result = new UserActionList();

		result.add(new DOMUserActions.AsRootUserAction(parentSection, this, false));
		result.add(new DOMUserActions.OneFolderUpUserAction(parentSection, false));
		result.addSeparator();
		// New nodes are either subfolders, through NEW_NODE_CONFIG, or columns of the three column
		// types, each shown with its type's symbol.
		result.addChildren(new DOMUserActions.NewNodeUserActionList(parentSection, this, NEW_NODE_CONFIG,
				new TableColumnElement.ColumnElementNodeConfiguration(UIText.DE("Eingabespalte"), ColumnType.INPUT_COLUMN.getSymbol(), ColumnType.INPUT_COLUMN),
				new TableColumnElement.ColumnElementNodeConfiguration(UIText.DE("Summenspalte"), ColumnType.SUM_COLUMN.getSymbol(), ColumnType.SUM_COLUMN),
				new TableColumnElement.ColumnElementNodeConfiguration(UIText.DE("Formel"), ColumnType.FORMULA_COLUMN.getSymbol(), ColumnType.FORMULA_COLUMN)));
		result.addSeparator();
		result.add(new DOMUserActions.CutOrCopyNodeUserAction(parentSection, this, true));
		result.add(new DOMUserActions.CutOrCopyNodeUserAction(parentSection, this, false));
		// Paste is given the column class and the folder class as the node types it may insert.
		result.add(new DOMUserActions.PasteUserAction(parentSection, this, TableColumnElement.class, TableColumnFolderElement.class));
		result.add(new DOMUserActions.SortChildrenUserAction(parentSection, this));
		result.add(new DOMUserActions.DeleteNodeUserAction(parentSection, this));
		result.addSeparator();
		result.add(new DOMUserActions.RenameUserAction(parentSection, this));

		return result;
	}

	// ========================================================================
	// public Methoden: CutCopyPasteSupport
	
	@Override
	public void updateContextBeforePaste(@NotNull Map<UUID, Object> context) {
		//Nothing to do
	}

	// ========================================================================
	// protected Methoden
	
	@Override
	protected void childAdded(DOMExecutionContext executionContext, AbstractDOMNode child) {
		// The base handling runs first. Then the whole subtree is scanned, not only the added
		// child, so formula columns inside a pasted or moved folder are updated too.
		super.childAdded(executionContext, child);

		Iterator<AbstractDOMNode> iterator = getTreeIterator();
		
		// Formelspalten auf die (ggf. neue) übergeordnete Tabelle umstellen
		while (iterator.hasNext()) {
			AbstractDOMNode node =  iterator.next();
			// The getParent check skips the update while the folder is detached, but
			// getParentTable can still return null if no table lies above. The cast requires every
			// formula column to hold a FormulaColumnContainer.
			if (node instanceof TableColumnElement && ((TableColumnElement) node).isFormula() && getParent() != null) {

				((FormulaColumnContainer) ((TableColumnElement) node).getColumnContainer()).getFormulaContainer().updateVariableDelegatesForDifferentParentTable(getParentTable());
			}
		}
	}
	
}
