/*
 * Shows a pivot tree table for a cube and hands the editor for the focused cell to the shared
 * value editor holder. The constructor builds the table model, then a format model over it;
 * initTreeTable installs both on the table and createTreeTableSelectionListener supplies the
 * selection listener. activate hooks dimension changes, the table model and value entry events,
 * and deactivate undoes these and marks the panel disposed. Selection changes and value changes
 * both go through getFocusedValueEditor, and the chosen editor is passed to the holder later on
 * the event queue, together with the focused cell's read-only state.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot;

import com.calnolio.common.dom.dashboard.widgets.helper.focus.OriginalConceptElementFocusHelper;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueEntryListener;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.AbstractCubeTablePanel;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.LNTreeTableCell;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelectionEvent;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelectionListener;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import ln.base_data.other.UUID;

/**
 * The value editor panel implementation on top of a tree table with pivot
 * columns containing value editors for the selected dimension values and
 * concept elements.
 */
final class PivotCubeValueEditPanel extends AbstractCubeTablePanel implements
		InstanceDocumentValueEntryListener {

	private static final long serialVersionUID = 1365396023965569577L;

	private final PivotCubeTableModel treeTableModel;
	private final PivotCubeFormatModel formatModel;
	private final PivotCubeContext cubeContext;

	/**
	 * True while the focused cell has its own editor. valueChanged then leaves the holder alone,
	 * so a value edit does not replace the editor in use.
	 */
	private boolean editorShown;
	/**
	 * Set by deactivate. Queued selection updates check it so they no longer touch the holder
	 * afterwards.
	 */
	private boolean disposed;
	/**
	 * Set once any cell has produced an editor and never cleared. From then on, cells without an
	 * editor show the no-details panel instead of null.
	 */
	private boolean hasValueEditor;

	PivotCubeValueEditPanel(PivotCubeContext cubeContext, ValueEditorHolder valueEditorHolder,
			OriginalConceptElementFocusHelper originalConceptElementFocusHelper) {
		super(valueEditorHolder, cubeContext);
		this.cubeContext = cubeContext;

		treeTableModel = new PivotCubeTableModel(cubeContext, originalConceptElementFocusHelper);
		// The format model is built over the table model, so the table model has to be created
		// first.
		formatModel = new PivotCubeFormatModel(cubeContext, treeTableModel);

		// Kept after the model assignments, because initTreeTable needs both models to be non-null
		// when it installs them.
		initGUI();
	}

	/**
	 * Reacts only while no cell editor is shown. It computes the focused editor at once, then
	 * reads the focused cell again on the event queue to decide read-only before handing both to
	 * the holder.
	 */
	@Override
	public void valueChanged(String messageKey, UUID field) {
		if (!editorShown) {
			final Object valueEditor = getFocusedValueEditor();
			LNSwingUtilities.invokeLater(() -> {
				LNTreeTableSelection selection = getTreeTable().getSelectionModel().getSelection();
				LNTreeTableCell selectedCell = selection.getFocusedCell();

				getValueEditorHolder().setValueEditor(valueEditor, isCellReadOnly(selectedCell));
			});
		}
	}

	@Override
	protected int getFirsValueColumnIndex() {
		return treeTableModel.getFirstDimensionColumnIndex();
	}

	/**
	 * Registers the dimension listener, activates the table model and subscribes to value entry
	 * events. deactivate removes the same three.
	 */
	void activate() {
		getCubeContext().getDimensionModel()
				.getPropertyChangeFacade()
				.addPropertyChangeListener(dimensionListener);
		treeTableModel.activate();
		getCubeContext().getValueManager().addValueEntryListener(this);
	}

	/**
	 * Reverses activate, table model first, and sets disposed so that pending queued updates are
	 * dropped.
	 */
	void deactivate() {
		treeTableModel.deactivate();

		getCubeContext().getDimensionModel()
				.getPropertyChangeFacade()
				.removePropertyChangeListener(dimensionListener);
		getCubeContext().getValueManager().removeValueListener(this);
		disposed = true;

	}

	/**
	 * The constructor passes a PivotCubeContext to the base class, and this cast relies on that.
	 */
	@Override
	protected PivotCubeContext getCubeContext() {
		return (PivotCubeContext) super.getCubeContext();
	}

	@Override
	protected void initTreeTable(LNTreeTable treeTable) {
		super.initTreeTable(treeTable);
		treeTable.setModel(treeTableModel);
		treeTable.setControlModel(treeTableModel);
		treeTable.setFormatModel(formatModel);
	}

	/**
	 * Passes the current hasValueEditor flag into the model and latches it to true once a non-null
	 * editor comes back. For example, the first cell with an editor flips it, and a later cell
	 * without one still leaves it true.
	 */
	@Override
	protected Object createValueEditor(Object rowObject, int columnIndex) {
		final Object result = treeTableModel.createCellValueEditor(rowObject, columnIndex,
				hasValueEditor);
		hasValueEditor |= result != null;
		return result;
	}

	@Override
	protected LNTreeTableSelectionListener createTreeTableSelectionListener() {
		return selectionListener;
	}

	/**
	 * Rebuilds the model from scratch, optionally clears the selection, then revalidates and
	 * repaints the panel.
	 */
	private void refresh(boolean reInitSelection) {
		treeTableModel.update(true);
		if (reInitSelection) {
			getTreeTable().getSelectionModel().clearSelection(true);
		}
		LNSwingUtilities.validateAndRepaint(this);
	}

	/*
	 * Returns the value editor of the focused cell. The "no details" panel is
	 * only returned once a value editor has been created before.
	 */
	private Object getFocusedValueEditor() {
		final LNTreeTableSelection selection = getTreeTable().getSelectionModel().getSelection();
		// The selection itself may be null here, which is treated like having no focused cell.
		final LNTreeTableCell focusedCell = selection == null ? null : selection.getFocusedCell();
		if (focusedCell == null) {
			editorShown = false;
			// With no focused cell the result is null until some editor has existed, and the
			// no-details panel after that.
			return hasValueEditor ? getNoDetailsPanel() : null;
		} else {
			final Object cellValueEditor = createValueEditor(focusedCell.getNode(), focusedCell.getColumn());
			editorShown = cellValueEditor != null;
			// A focused cell without an editor yields the no-details panel once any editor exists,
			// otherwise null. editorShown only reflects whether this cell has its own editor.
			return hasValueEditor && cellValueEditor == null ? getNoDetailsPanel() : cellValueEditor;
		}
	}

	/**
	 * A null cell counts as editable. Otherwise the cell is read-only if any of five checks
	 * reports a lock: the row in this column, the column's element (null for a sum column), a
	 * write-protected field, a locked dimension key, or no unlocked alternative.
	 */
	private boolean isCellReadOnly(LNTreeTableCell focusedCell) {
		if (focusedCell != null) {
			
			Object rowObject = focusedCell.getTreePath().getLastPathComponent();
			int columnIndex = focusedCell.getColumn();
			
			return treeTableModel.isRowLocked(columnIndex, rowObject) || 
					PivotUtil.isElementLocked(cubeContext, treeTableModel.isSumColumn(columnIndex) ? null : treeTableModel.getColumnElement(columnIndex)) || treeTableModel.isFieldWriteProtected(rowObject) || 
					treeTableModel.isDimensionKeyLocked(focusedCell.getNode(), focusedCell.getColumn()) || 
					treeTableModel.isNoUnlockedAlternative(focusedCell.getNode(), focusedCell.getColumn());
		}

		return false;
	}

	/**
	 * Any dimension model change rebuilds the table and clears the selection.
	 */
	private final PropertyChangeListener dimensionListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			refresh(true);
		}
	};
	private final LNTreeTableSelectionListener selectionListener = new LNTreeTableSelectionListener() {
		public void selectionWillChange(LNTreeTableSelectionEvent e) {
		}

		public void selectionChanged(final LNTreeTableSelectionEvent e) {
			// The editor is computed at once, while the selection still matches the event; only
			// the holder update is deferred.
			final Object focusedValueEditor = getFocusedValueEditor();

			// updated focused cell
			LNTreeTableSelection selection = getTreeTable().getSelectionModel().getSelection();
			// Captured now so that the deferred read-only check uses the cell that fired this
			// event.
			LNTreeTableCell selectedCell = selection.getFocusedCell();

			LNSwingUtilities.invokeLater(() -> {
				if (!disposed) {
					getValueEditorHolder().setValueEditor(focusedValueEditor, isCellReadOnly(selectedCell));
				}
			});
		}
	};
}
