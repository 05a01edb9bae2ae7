/*
 * Shows a synchronisation icon and tooltip in an explorer column for file-syncable nodes, but only
 * while an external editor synchronisation is active in the context.
 */
package com.calnolio.common.ide.externaleditor;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.columnsupport.AbstractColumnDataHandler;
import com.calnolio.common.ide.columnsupport.DefaultExplorerColumnManager;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

/**
 * Renders a synchronisation marker for {@link FileSyncableIDENode}s.
 */
public class FileSyncableIDENodeMarkerColumnDataHandler extends AbstractColumnDataHandler {

	/**
	 * Create the column data handler.
	 *
	 * @param columnKey the column key to use for this column data handler
	 */
	public FileSyncableIDENodeMarkerColumnDataHandler(final DefaultExplorerColumnManager.ColumnKeys columnKey) {
		super(columnKey);
	}

	@Override
	public Object getDataItem(final IDEContext ideContext, final IDENode ideNode) {
		if (isSynchronised(ideContext, ideNode)) {
			// Returning null leaves the cell empty for every node that is not synchronised.
			return Symbol.SYNCHRONIZE_16;
		} else {
			return null;
		}
	}

	@Override
	public Data getTooltip(final IDEContext ideContext, final IDENode ideNode) {
		if ((ideNode != null) && isSynchronised(ideContext, ideNode)) {
			return UIText.DE("Dateisystemsynchronisation");
		} else {
			return Text.NIL;
		}
	}

	private boolean isSynchronised(final IDEContext ideContext, final IDENode ideNode) {
		// instanceof is false for a null node, so getDataItem needs no separate null check.
		return (ideContext.getEditorSynchronisation() != null) && (ideNode instanceof FileSyncableIDENode);
	}

}
